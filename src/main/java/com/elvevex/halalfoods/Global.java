/*
 * Holds app-wide state as static fields, shared between activities: the API table names, the
 * status codes, the product, ingredient, E-number and restaurant lists, and the preferences
 * handle. The lists and settings stay null until MainActivity.onCreate assigns them.
 */
package com.elvevex.halalfoods;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class Global
{
    static final List<String> APIs = Arrays.asList("products", "nonfoodproducts", "ingredients", "enumbers");

    /**
     * 86,400,000 ms fits in an int; callers add it to a long timestamp, so the sum is done in long
     * arithmetic.
     */
    static final int _24_HOURS = 24*60*60*1000; //86400000;
    static SharedPreferences settings;

    //status
    static final int STATUS_ALL = 0;
    static final int STATUS_HALAL = 1;
    static final int STATUS_NOT_HALAL = 2;
    static final int STATUS_UNKNOWN = 3;
    static final int STATUS_HALAL_IF = 4;
    static final int STATUS_CERT_HALAL = 5;

    static Vector<Product> products;
    static Vector<Product> ingredients;
    static Vector<Product> enumbers;

    static Vector<Restaurant> restaurants;

    /**
     * Sorts in place by String.compareTo, so order is case-sensitive: "Zed" comes before "abc".
     */
    public static void sort(Vector<Restaurant> restaurants_list)
    {
        Collections.sort(restaurants_list, new Comparator<Restaurant> ()
        {
            @Override
            public int compare(Restaurant o1, Restaurant o2) {
                return o1.name.compareTo(o2.name);
            }
        });
    }
}
