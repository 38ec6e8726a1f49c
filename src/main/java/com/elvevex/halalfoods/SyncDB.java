package com.elvevex.halalfoods;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background download of restaurants and products into the Global lists and the local .db files,
 * then notifies MainActivity.
 */
public class SyncDB extends AsyncTask<Void, Void, Void> {
    MainActivity ctx;
    /**
     * Fill with table name and page number; pages of up to 500 rows are read until one comes back
     * empty.
     */
    String JsonStringUrl = "https://api.foodguide.example/?table=%s&page=%d&description=Y&limit=500";
    JSONArray dataJsonArr = null;

    @Override
    protected Void doInBackground(Void... voids) {
        // // // Sync Local DB with Server // // //

        String URL;
        boolean DONE;
        int page;
        JSONObject json;
        JSONObject c;
        JsonParser jParser = new JsonParser();
        Vector<String> to_file = new Vector<>();
        Vector<String> to_ingredients_file = new Vector<>();
        Vector<String> to_enumbers_file = new Vector<>();
        Vector<Product> temp_products = new Vector<>();
        Vector<Product> temp_ingredients = new Vector<>();
        Vector<Product> temp_enumbers = new Vector<>();
        Vector<Restaurant> temp_restaurants = new Vector<>();
        // On a first sync products are published page by page so the lists are not empty while
        // downloading.
        boolean empty_global;

        // If local db is empty
        if (Global.products.size() == 0)
            empty_global = true;
        else
            empty_global = false;


        // // // Start Syncing Restaurants // // //
        System.out.println("Starting Restaurants DB Sync from Server");
        page = 0;
        DONE = false;

        // The loop only ends through break, on a null response, an answer without the restaurants
        // array or an empty page; DONE is never set. A JSONException on a page skips it and moves
        // to the next page.
        while (!DONE) {
            page++;
            try {
                // Get Restaurants Data for current page
                URL = String.format(JsonStringUrl, "restaurants", page);
                json = jParser.getJSONFromUrl(URL);
                // A failed request drops the pages read so far, so the stored restaurants stay whole
                if (json == null || !json.has("restaurants")) {
                    to_file.clear();
                    break;
                }

                // Stop if current page contains 0 restaurants
                dataJsonArr = json.getJSONArray("restaurants");
                if (dataJsonArr.length() == 0)
                    break;

                // Add current Restaurants raw data to temp list
                to_file.add(dataJsonArr.toString());

                for (int i = 0; i < dataJsonArr.length(); i++) {
                    c = dataJsonArr.getJSONObject(i);

                    // Storing each json item in variable
                    // Using replace("\\","") to strip backslashes from the text
                    String name;
                    String restaurant_name;
                    String category;
                    String descrip;
                    int status;
                    boolean restaurant_found = false;

                    if (c.has("restaurant"))
                        restaurant_name = c.getString("restaurant").replace("\\", "");
                    else
                        restaurant_name = "";

                    if (c.has("name"))
                        name = c.getString("name").replace("\\", "");
                    else
                        name = "";

                    if (c.has("category"))
                        category = c.getString("category").replace("\\", "");
                    else
                        category = "";

                    if (c.has("descrip"))
                        descrip = c.getString("descrip");
                    else
                        descrip = "";

                    if (c.has("status"))
                        status = c.getInt("status");
                    else
                        status = Global.STATUS_UNKNOWN;

                    // If restaurant already registered (append new item to its items vector)
                    for (Restaurant c_restaurant : temp_restaurants) {
                        // Items are grouped by exact restaurant name; items with no name all go
                        // under "".
                        if (c_restaurant.name.equals(restaurant_name)) {
                            c_restaurant.items.add(new Product(name, "", category, restaurant_name, descrip, status));
                            restaurant_found = true;
                            break;
                        }
                    }

                    // Else, create a new restaurant instance and add it to logged list
                    if (!restaurant_found)
                        temp_restaurants.add(new Restaurant(restaurant_name, new Product(name, "", category, restaurant_name, descrip, status)));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        System.out.println("Done with Restaurants DB Sync");

        // If Server is empty (or there is a problem in its side),
        // the length will be zero and no need to overwrite local data
        if (to_file.size() != 0) {
            Global.restaurants = (Vector<Restaurant>)temp_restaurants.clone();
            Global.sort(Global.restaurants);

            System.out.println("Writing Restaurants to File");
            save("restaurants.db", to_file);
            System.out.println("Done Writing Restaurants to File");
        }


        // // // Start Syncing Products // // //
        to_file.clear();

        System.out.println("Starting Products DB Sync from Server");
        // Every table in Global.APIs is merged into products; ingredients and enumbers are also
        // kept apart for their own lists.
        for (String API : Global.APIs) {
            DONE = false;
            page = 0;

            while (!DONE) {
                page++;
                try {
                    // Get Products Data for current page
                    URL = String.format(JsonStringUrl, API, page);
                    json = jParser.getJSONFromUrl(URL);

                    // A failed request ends the sync before the products are saved, so the stored
                    // products, ingredients and E-numbers stay whole
                    if (json == null || !json.has(API))
                        return null;


                    // Stop if current page contains 0 products
                    dataJsonArr = json.getJSONArray(API);
                    if (dataJsonArr.length() == 0)
                        break;

                    // Add current Products raw data to temp list
                    to_file.add(dataJsonArr.toString());
                    if (API.equals("ingredients"))
                        to_ingredients_file.add(dataJsonArr.toString());
                    else if (API.equals("enumbers"))
                        to_enumbers_file.add(dataJsonArr.toString());

                    for (int i = 0; i < dataJsonArr.length(); i++) {
                        c = dataJsonArr.getJSONObject(i);

                        // Storing each json item in local variable
                        // Using replace("\\","") to strip backslashes from the text
                        String name;
                        String upc;
                        String category;
                        String brand;
                        String descrip;
                        int status;

                        if (c.has("name"))
                            name = c.getString("name").replace("\\", "");
                        else
                            name = "";
                        // A "num" field is put before the name, e.g. num "100" and name "Curcumin"
                        // give "100 - Curcumin".
                        if (c.has("num"))
                            name = c.getString("num") + " - " + name;

                        if (c.has("category"))
                            category = c.getString("category").replace("\\", "");
                        else
                            category = "";

                        if (c.has("brand"))
                            brand = c.getString("brand").replace("\\", "");
                        else
                            brand = "";

                        if (c.has("upc"))
                            upc = c.getString("upc");
                        else
                            upc = "";

                        if (c.has("descrip"))
                            descrip = c.getString("descrip");
                        else
                            descrip = "";

                        if (c.has("status"))
                            status = c.getInt("status");
                        else
                            status = Global.STATUS_UNKNOWN;

                        Product p = new Product(name, upc, category, brand, descrip, status);
                        temp_products.add(p);

                        if (API.equals("ingredients"))
                            temp_ingredients.add(p);
                        else if (API.equals("enumbers"))
                            temp_enumbers.add(p);
                    }

                    // If it is the first time to sync
                    // Show partial products immediately
                    if (empty_global) {
                        // Clones, so screens that already hold a list do not see it change under
                        // them.
                        Global.products = (Vector<Product>) temp_products.clone();
                        Global.ingredients = (Vector<Product>) temp_ingredients.clone();
                        Global.enumbers = (Vector<Product>) temp_enumbers.clone();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // If Server is empty (or there is a problem in its side),
        // the length will be zero and no need to overwrite local data
        if (to_file.size() != 0) {
            Global.products = (Vector<Product>)temp_products.clone();
            Global.ingredients = (Vector<Product>)temp_ingredients.clone();
            Global.enumbers = (Vector<Product>)temp_enumbers.clone();
            System.out.println("Done with Products DB Sync");

            System.out.println("Writing Products to File");
            save("products.db", to_file);
            save("ingredients.db", to_ingredients_file);
            save("enumbers.db", to_enumbers_file);
            System.out.println("Done Writing Products to File");

            // Save last update which determines whether to force
            // local DB update again or not in next app launch
            long current_timestamp = System.currentTimeMillis();
            SharedPreferences.Editor editor = Global.settings.edit();
            editor.putLong("LAST_UPDATE_TIMESTAMP", current_timestamp);
            editor.apply();
        }

        return null;
    }

    /**
     * Writes the Vector of raw JSON page strings as one Java-serialized object to app-private
     * storage, replacing any earlier file; errors are only printed.
     */
    public void save(String name, Vector<String> vector) {
        try {
            File file = new File(ctx.getFilesDir().getPath() + "/" + name);
            if (!file.exists())
                file.createNewFile();

            try (FileOutputStream fos = ctx.openFileOutput(name, Context.MODE_PRIVATE);
                 ObjectOutputStream os = new ObjectOutputStream(fos)) {
                os.writeObject(vector);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the UI thread after the download, so MainActivity can update its views.
     */
    @Override
    protected void onPostExecute(Void unused) {
        // Inform the UI thread of the finishing of update
        ctx.updateDone();
    }
}
