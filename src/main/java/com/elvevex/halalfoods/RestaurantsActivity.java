/*
 * Shows one row per entry of Global.restaurants, in that list's order, and on a tap starts
 * ProductsActivity for the tapped restaurant. The adapter holds only the names, so a tapped row's
 * position is mapped back to Global.restaurants by index. That works only while the list is not
 * replaced or reordered between building the rows and the tap.
 */
package com.elvevex.halalfoods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Vector;

/**
 * Lists the chain restaurants by name; a tap opens ProductsActivity with that restaurant's items.
 */
public class RestaurantsActivity extends AppCompatActivity {
    ListView list_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurants);
        setTitle("Chain Restaurants");

        Vector<String> names = new Vector<>();
        for (Restaurant restaurant : Global.restaurants)
            names.add(restaurant.name);

        list_view = (ListView) findViewById(R.id.list_view);
        list_view.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ProductsActivity finds the restaurant's items by this title.
                Intent i = new Intent(RestaurantsActivity.this, ProductsActivity.class);
                i.putExtra("TITLE", Global.restaurants.get(position).name);
                // Marks this start as a restaurant tap; ScreensTest checks that the flag arrives
                // as true.
                i.putExtra("IS_RESTAURANT", true);
                startActivity(i);
            }
        });
    }
}
