/*
 * Holds a restaurant's name and its menu items as Product objects, built either from a ready
 * vector or from a single first item.
 */
package com.elvevex.halalfoods;

import java.util.Vector;

public class Restaurant {
    String name;
    Vector<Product> items;

    Restaurant(String name, Vector items) {
        this.name = name;
        this.items = items;
    }

    Restaurant(String name, Product item) {
        this.name = name;
        this.items = new Vector<>();
        this.items.add(item);
    }
}
