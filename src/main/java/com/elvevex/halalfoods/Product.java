/*
 * Holds one product, ingredient, E-number or restaurant item; comments receives the descrip field,
 * and status holds one of Global's STATUS codes.
 */
package com.elvevex.halalfoods;

public class Product {
    String name;
    String upc;
    String category;
    String brand;
    String comments;
    int status;

    Product(String name, String upc, String category, String brand, String comments, int status)
    {
        this.name = name;
        this.upc = upc;
        this.category = category;
        this.brand = brand;
        this.comments = comments;
        this.status = status;
    }
}
