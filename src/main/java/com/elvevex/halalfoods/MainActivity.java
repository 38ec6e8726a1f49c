/*
 * Acts as the home screen. On creation it rebuilds the shared lists in Global from four serialized
 * cache files. On each resume it starts a SyncDB task if the last recorded update is more than a
 * day old and the active network is Wi-Fi. The is_updating flag is set by updateNow and cleared by
 * updateDone; it stops a second automatic refresh and blocks the News and Alerts screens while a
 * sync runs. Other handlers open list screens with intent extras, or open external web pages.
 */
package com.elvevex.halalfoods;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{
    ProgressBar updating_bar;
    TextView updating_text;
    Button updating_button;
    boolean is_updating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Must be assigned before updateDone and onResume read LAST_UPDATE_TIMESTAMP, and before
        // other classes use Global.settings.
        Global.settings = getSharedPreferences("MAIN", Context.MODE_PRIVATE);

        updating_button = (Button) findViewById(R.id.updating_button);
        updating_bar = (ProgressBar) findViewById(R.id.updating_bar);
        updating_text = (TextView) findViewById(R.id.updating_text);

        // New empty vectors replace any earlier ones, so recreating the activity reloads from the
        // files rather than adding duplicates to the old lists.
        Global.products = new Vector<>();
        Global.ingredients = new Vector<>();
        Global.enumbers = new Vector<>();
        Global.restaurants = new Vector<>();

        //read DBs from files
        load("products.db");
        load("ingredients.db");
        load("enumbers.db");
        load("restaurants.db");

        updateDone();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skips the check while a sync is running, so resuming mid-update does not start a second
        // one.
        if (!is_updating)
        {
            long last_update_timestamp = Global.settings.getLong("LAST_UPDATE_TIMESTAMP", 0);

            // With no stored timestamp, the default 0 sets the threshold 86,400,000 ms after the
            // epoch, so a first launch always qualifies. Otherwise the refresh waits until a full
            // day has passed since the saved time.
            if (System.currentTimeMillis() > last_update_timestamp + Global._24_HOURS)
            {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                if (activeNetwork != null)
                {
                    // Only Wi-Fi starts an automatic update. On mobile data the long toast is
                    // queued four times in a row, so the message stays up for four toast
                    // durations. Any other network type does nothing.
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                        updateNow(null);
                    else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                        for (int i=0; i < 4; i++)
                            Toast.makeText(this, "automatic updates happens over WiFi only. if you wish to update over cellular data, please tap on the (\u21bb Update Now) on top", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void ScanBarcode(View view) {
        Toast.makeText(this, "sorry, but this feature is not available yet", Toast.LENGTH_LONG).show();
    }

    /**
     * Sends a TITLE extra and one boolean flag extra. Here IS_RESTAURANT is false; the two
     * handlers below set IS_INGREDIENTS or IS_E_NUMBERS to true instead.
     */
    public void OpenProductsList(View view) {
        Intent i = new Intent(this, ProductsActivity.class);
        i.putExtra("TITLE", "All Products");
        i.putExtra("IS_RESTAURANT", false);
        startActivity(i);
    }

    public void OpenIngredients(View view) {
        Intent i = new Intent(this, ProductsActivity.class);
        i.putExtra("TITLE", "Ingredients");
        i.putExtra("IS_INGREDIENTS", true);
        startActivity(i);
    }

    public void OpenENumbers(View view) {
        Intent i = new Intent(this, ProductsActivity.class);
        i.putExtra("TITLE", "E-Numbers");
        i.putExtra("IS_E_NUMBERS", true);
        startActivity(i);
    }

    public void OpenChainRestaurants(View view) {
        Intent i = new Intent(this, RestaurantsActivity.class);
        startActivity(i);
    }

    public void OpenQA(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://productdirectory.example/question_answer.php"));
        startActivity(browserIntent);
    }

    public void OpenAboutUs(View view) {
        Intent i = new Intent(this, AboutUsActivity.class);
        startActivity(i);
    }

    /**
     * While a sync runs, a dismiss-only dialog appears instead of the screen. Otherwise
     * NewsActivity opens with IS_NEWS true; OpenAlerts below does the same with IS_NEWS false.
     */
    public void OpenNews(View view) {
        if (is_updating) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Updating ...");
            alertDialog.setMessage("Please wait for the app to finish updating before accessing the News section");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Dismiss", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            Intent i = new Intent(this, NewsActivity.class);
            i.putExtra("TITLE", "News");
            i.putExtra("IS_NEWS", true);
            startActivity(i);
        }
    }

    public void OpenAlerts(View view) {
        if (is_updating) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Updating ...");
            alertDialog.setMessage("Please wait for the app to finish updating before accessing the Alerts section");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Dismiss", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            Intent i = new Intent(this, NewsActivity.class);
            i.putExtra("TITLE", "Alerts");
            i.putExtra("IS_NEWS", false);
            startActivity(i);
        }
    }

    /**
     * Reads one cache file from internal storage as a serialized Vector of JSON array strings and
     * appends its rows to the matching Global list. The file name alone picks both the list and
     * the parsing rules. Any failure to open or deserialize the file, such as a missing file
     * before the first sync, is caught and printed, and that list stays as it was.
     */
    public void load(String file_name)
    {
        try (FileInputStream fis = new FileInputStream (new File(getFilesDir().getPath() + "/" + file_name));
             ObjectInputStream ois = new ObjectInputStream (fis))
        {
            Vector<String> jsonStrArray = (Vector<String>) ois.readObject();

            if (file_name.equals("products.db") || file_name.equals("ingredients.db") || file_name.equals("enumbers.db"))
            {
                System.out.println("Reading Products/Ingredients/E-Numbers from File");
                // Each string is parsed on its own, so a malformed string is skipped with its
                // JSONException while rows from the other strings still load. Rows parsed before
                // the error in that string are kept too.
                for (String jsonString : jsonStrArray) {
                    try {
                        JSONArray dataJsonArr = new JSONArray(jsonString);
                        for (int i = 0; i < dataJsonArr.length(); i++) {
                            JSONObject c = dataJsonArr.getJSONObject(i);
                            String name = c.has("name") ? c.getString("name").replace("\\", "") : "";
                            // A row with a num field gets it as a prefix: num "100" and name "X"
                            // give "100 - X".
                            if (c.has("num")) name = c.getString("num") + " - " + name;
                            String category = c.has("category") ? c.getString("category").replace("\\", "") : "";
                            String brand = c.has("brand") ? c.getString("brand").replace("\\", "") : "";
                            String upc = c.has("upc") ? c.getString("upc") : "";
                            String descrip = c.has("descrip") ? c.getString("descrip") : "";
                            // Missing text fields become empty strings, and a missing status
                            // becomes STATUS_UNKNOWN (3).
                            int status = c.has("status") ? c.getInt("status") : Global.STATUS_UNKNOWN;

                            if (file_name.equals("products.db")) {
                                Global.products.add(new Product(name, upc, category, brand, descrip, status));
                            } else if (file_name.equals("ingredients.db")) {
                                Global.ingredients.add(new Product(name, upc, category, brand, descrip, status));
                            } else if (file_name.equals("enumbers.db")) {
                                Global.enumbers.add(new Product(name, upc, category, brand, descrip, status));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println("Done Reading Products/Ingredients/E-Numbers from File");
            }
            else if (file_name.equals("restaurants.db"))
            {
                System.out.println("Reading Restaurants from File");
                for (String jsonString : jsonStrArray) {
                    try {
                        JSONArray dataJsonArr = new JSONArray(jsonString);
                        for (int i = 0; i < dataJsonArr.length(); i++) {
                            JSONObject c = dataJsonArr.getJSONObject(i);
                            String restaurant_name = c.has("restaurant") ? c.getString("restaurant").replace("\\", "") : "";
                            String name = c.has("name") ? c.getString("name").replace("\\", "") : "";
                            String category = c.has("category") ? c.getString("category").replace("\\", "") : "";
                            String descrip = c.has("descrip") ? c.getString("descrip") : "";
                            int restaurantStatus = c.has("status") ? c.getInt("status") : Global.STATUS_UNKNOWN;

                            // Groups items by restaurant name with a linear scan. The first
                            // Restaurant whose name matches exactly gets the item; if none
                            // matches, a new Restaurant is created holding it.
                            boolean restaurant_found = false;
                            for (Restaurant c_restaurant : Global.restaurants) {
                                if (c_restaurant.name.equals(restaurant_name)) {
                                    // Restaurant items store no UPC and use the restaurant name as
                                    // their brand.
                                    c_restaurant.items.add(new Product(name, "", category, restaurant_name, descrip, restaurantStatus));
                                    restaurant_found = true;
                                    break;
                                }
                            }
                            if (!restaurant_found) {
                                Global.restaurants.add(new Restaurant(restaurant_name, new Product(name, "", category, restaurant_name, descrip, restaurantStatus)));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Sorting runs after every string has been read, so restaurants end up in name
                // order whatever order the file had.
                Global.sort(Global.restaurants);
                System.out.println("Done Reading Restaurants from File");
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag and swaps the button for the progress indicator before starting the task, so
     * checks made meanwhile see an update in progress. The task gets this activity as ctx.
     */
    public void updateNow(View view) {
        is_updating = true;
        updating_button.setVisibility(View.GONE);
        updating_text.setVisibility(View.VISIBLE);
        updating_bar.setVisibility(View.VISIBLE);
        SyncDB syncDB = new SyncDB();
        syncDB.ctx = this;
        syncDB.execute();
    }

    /**
     * Restores the idle header and shows the stored time in the button label. The default locale
     * and time zone apply: no leading zeros on month or day, and a 12-hour clock with AM/PM. With
     * no stored timestamp, the epoch instant is shown.
     */
    public void updateDone() {
        is_updating = false;
        updating_button.setVisibility(View.VISIBLE);
        updating_text.setVisibility(View.GONE);
        updating_bar.setVisibility(View.GONE);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d h:mm a", Locale.getDefault());
        String date = formatter.format(new Date(Global.settings.getLong("LAST_UPDATE_TIMESTAMP", 0)));

        updating_button.setText("Last Update " + date + "\n↻ Update Now");
    }
}
