/*
 * Drives MainActivity under Robolectric through each of these steps: loading the saved lists at
 * start, syncing from ApiStub with Update Now, syncs that fail, the automatic sync on resume, and
 * the dialog that holds back News and Alerts while a sync runs. Each test builds new activities
 * with start(). The lists live in the static Global fields, so the asserts read Global after each
 * start or sync rather than the activity. The end of a sync is awaited with TestApp.await, which
 * idles the main looper and polls is_updating.
 */
package com.elvevex.halalfoods;

import static com.elvevex.halalfoods.TestApp.await;
import static com.elvevex.halalfoods.TestApp.click;
import static com.elvevex.halalfoods.TestApp.syncedMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import api.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() creates, starts and resumes the activity and makes it visible. Whatever MainActivity
     * does at start or resume, such as loading files or starting a sync, has therefore happened
     * when this returns.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sets the active network to a connected WiFi network. Before this call, the resume check in
     * resumeUpdatesOnlyOnWifiAfterADay sees no WiFi and only warns.
     */
    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Flattens a product list to its names in order, so whole lists can be compared with
     * assertArrayEquals.
     */
    static String[] names(Vector<Product> products) {
        String[] names = new String[products.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = products.get(i).name;
        return names;
    }

    // Load, with the rules it rests on: backslashes stripped, num put before the name, status 3
    // when missing, restaurant items grouped and sorted by name, a bad chunk skipped.
    @Test
    public void startLoadsSavedListsAndShowsTheLastUpdate() {
        // A SyncDB with only its context set writes the .db files through save. This happens
        // before the MainActivity under test starts and reads them.
        SyncDB sync = new SyncDB();
        sync.ctx = start();
        // Three chunks for products. In the first, the Java literal makes the JSON hold Kid\\'s,
        // which parses to Kid\'s and must lose its backslash to give Kid's. The second is not JSON
        // and must be skipped. The third has no status, so its product gets STATUS_UNKNOWN.
        sync.save("products.db", new Vector<>(Arrays.asList("[{\"name\":\"Kid\\\\'s Gummies\",\"upc\":\"036000291452\",\"status\":2}]", "not json", "[{\"name\":\"Cheese Puffs\"}]")));
        sync.save("ingredients.db", new Vector<>(Arrays.asList("[{\"name\":\"Gelatin\",\"status\":2}]")));
        // num and name are joined with " - ", so E100 and Curcumin load as E100 - Curcumin.
        sync.save("enumbers.db", new Vector<>(Arrays.asList("[{\"num\":\"E100\",\"name\":\"Curcumin\",\"status\":1}]")));
        // Rows arrive flat, each with a restaurant field. Loading groups them under one Restaurant
        // per name, and Arabian Grill, second in the file, comes first. Within a group, items keep
        // file order: Fries stays before Bacon Melt.
        sync.save("restaurants.db", new Vector<>(Arrays.asList("[{\"restaurant\":\"Burger Place\",\"name\":\"Fries\"},{\"restaurant\":\"Arabian Grill\",\"name\":\"Falafel\",\"status\":1},{\"restaurant\":\"Burger Place\",\"name\":\"Bacon Melt\",\"status\":2}]")));

        MainActivity main = start();

        assertArrayEquals(new String[]{"Kid's Gummies", "Cheese Puffs"}, names(Global.products));
        assertEquals("036000291452", Global.products.get(0).upc);
        assertEquals(Global.STATUS_UNKNOWN, Global.products.get(1).status);
        assertArrayEquals(new String[]{"Gelatin"}, names(Global.ingredients));
        assertArrayEquals(new String[]{"E100 - Curcumin"}, names(Global.enumbers));
        assertEquals("Arabian Grill", Global.restaurants.get(0).name);
        assertArrayEquals(new String[]{"Fries", "Bacon Melt"}, names(Global.restaurants.get(1).items));
        assertEquals(Global.STATUS_UNKNOWN, Global.restaurants.get(1).items.get(0).status);

        assertFalse(main.getSupportActionBar().isShowing());
        // No sync has been recorded, so the time shown is that of timestamp 0, formatted in the
        // default locale. The button text is that time line and the Update Now line joined by a
        // newline.
        assertEquals("Last Update " + new SimpleDateFormat("yyyy-M-d h:mm a", Locale.getDefault()).format(new Date(0)) + "\n↻ Update Now",
                main.updating_button.getText().toString());
        // click throws when no view shows the label, so every label must be on screen. After the
        // loop, the latest toast must be the not-available message.
        for (String label : new String[]{"Scan Barcode", "All Products", "Ingredients", "E-Numbers", "Chain Restaurants", "Q&A", "About Us", "News", "Alerts"})
            click(main, label);
        assertEquals("sorry, but this feature is not available yet", ShadowToast.getTextOfLatestToast());
    }

    // Sync: every table paged from the stand-in into the lists and the files, read back at the
    // next start.
    @Test
    public void updateNowSyncsEveryTableAndTheNextStartReadsItBack() throws Exception {
        // ApiStub must be up before the click, because the sync pages every table from it.
        ApiStub.start();
        final MainActivity main = start();
        long before = System.currentTimeMillis();
        // The click swaps the button for the progress bar at once, before the background sync
        // finishes.
        main.updating_button.performClick();
        assertEquals(View.VISIBLE, main.updating_bar.getVisibility());
        assertEquals(View.GONE, main.updating_button.getVisibility());
        await(() -> !main.is_updating);

        // After a sync, Global.products holds the products, then the ingredients, then the
        // E-numbers as num - name: 11 names in this order.
        String[] products = {"Oat Crunch", "Kid's Gummies", "Vanilla Cake", "Beef Franks", "Cheese Puffs", "Mint Toothpaste",
                "Gelatin", "Soy Lecithin", "E100 - Curcumin", "E120 - Carmine", "E471 - Mono- and diglycerides"};
        assertArrayEquals(products, names(Global.products));
        // Cheese Puffs comes back without a status and becomes STATUS_UNKNOWN.
        assertEquals(Global.STATUS_UNKNOWN, Global.products.get(4).status);
        assertArrayEquals(new String[]{"Gelatin", "Soy Lecithin"}, names(Global.ingredients));
        assertArrayEquals(new String[]{"E100 - Curcumin", "E120 - Carmine", "E471 - Mono- and diglycerides"}, names(Global.enumbers));
        assertEquals(2, Global.restaurants.size());
        assertEquals("Arabian Grill", Global.restaurants.get(0).name);
        assertArrayEquals(new String[]{"Lamb Shawarma", "Falafel Plate"}, names(Global.restaurants.get(0).items));
        // Falafel Plate, the second item under Arabian Grill, has no status.
        assertEquals(Global.STATUS_UNKNOWN, Global.restaurants.get(0).items.get(1).status);
        assertArrayEquals(new String[]{"Chicken Burger", "Bacon Melt"}, names(Global.restaurants.get(1).items));
        // The sync stores its finish time under LAST_UPDATE_TIMESTAMP. It must be no earlier than
        // the click, and it is the time the button shows.
        long updated = Global.settings.getLong("LAST_UPDATE_TIMESTAMP", 0);
        assertTrue(updated >= before);
        assertEquals(View.VISIBLE, main.updating_button.getVisibility());
        assertEquals(View.GONE, main.updating_bar.getVisibility());
        assertTrue(main.updating_button.getText().toString().startsWith(
                "Last Update " + new SimpleDateFormat("yyyy-M-d h:mm a", Locale.getDefault()).format(new Date(updated))));

        // A new start reloads from the files, so getting the same lists here proves the sync wrote
        // them.
        start();
        assertArrayEquals(products, names(Global.products));
        assertEquals(3, Global.enumbers.size());
        assertArrayEquals(new String[]{"Chicken Burger", "Bacon Melt"}, names(Global.restaurants.get(1).items));
    }

    // The API down, or answering a table with an error object: the sync ends and keeps the
    // stored lists, files and time of what failed.
    @Test
    public void updateWithTheApiDownOrFailingKeepsListsFilesAndTime() throws Exception {
        // Each pass starts from a completed sync, records the saved state, then makes one thing
        // fail. A null stops ApiStub entirely; a table name makes ApiStub answer that table with
        // an error object.
        final MainActivity main = syncedMain();
        File products = new File(main.getFilesDir(), "products.db");
        for (String failing : new String[]{null, "restaurants", "ingredients"}) {
            byte[] saved = Files.readAllBytes(products.toPath());
            long updated = Global.settings.getLong("LAST_UPDATE_TIMESTAMP", 0);
            Vector<Product> list = Global.products;
            Vector<Restaurant> restaurants = Global.restaurants;
            if (failing == null)
                ApiStub.stop();
            ApiStub.failing = failing;
            try {
                main.updating_button.performClick();
                await(() -> !main.is_updating);
            } finally {
                ApiStub.failing = null;
                ApiStub.start();
            }
            assertEquals(View.VISIBLE, main.updating_button.getVisibility());
            // The restaurants list is not checked when ingredients fail, and the product checks
            // are skipped when restaurants fail. The remaining list checks use ==, so a kept list
            // must be the same Vector object, not an equal new one.
            if (!"ingredients".equals(failing))
                assertTrue(restaurants == Global.restaurants);
            if (!"restaurants".equals(failing)) {
                assertTrue(list == Global.products);
                // Two ingredients are what the earlier sync loaded.
                assertEquals(2, Global.ingredients.size());
                // A byte-for-byte match proves products.db was not rewritten.
                assertArrayEquals(saved, Files.readAllBytes(products.toPath()));
                assertEquals(updated, Global.settings.getLong("LAST_UPDATE_TIMESTAMP", 0));
            }
        }
    }

    // A resume syncs on WiFi after 24 hours, warns on mobile data, and does nothing within
    // 24 hours.
    @Test
    public void resumeUpdatesOnlyOnWifiAfterADay() throws Exception {
        ApiStub.start();
        // No WiFi network has been set yet, so this resume only shows the WiFi-only toast and
        // starts no sync.
        MainActivity mobile = start();
        assertFalse(mobile.is_updating);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("WiFi only"));

        onWifi();
        // On WiFi, with no recent update, the resume starts a sync by itself.
        final MainActivity wifi = start();
        assertTrue(wifi.is_updating);
        await(() -> !wifi.is_updating);
        assertEquals(11, Global.products.size());

        // Clears earlier toasts, so a count of 0 below shows that this resume made none.
        ShadowToast.reset();
        // The sync just finished is under 24 hours old, so this resume neither syncs nor warns.
        MainActivity recent = start();
        assertFalse(recent.is_updating);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // News and Alerts wait while a sync runs.
    @Test
    public void newsAndAlertsShowTheUpdatingDialogWhileASyncRuns() throws Exception {
        ApiStub.start();
        final MainActivity main = start();
        main.updating_button.performClick();
        // The taps come right after the click and before await lets the sync finish. Each must
        // open the Updating dialog and start no activity.
        for (String label : new String[]{"News", "Alerts"}) {
            click(main, label);
            assertEquals("Updating ...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            assertEquals(null, shadowOf(main).getNextStartedActivity());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        await(() -> !main.is_updating);
        // Once the sync has ended, News starts NewsActivity instead of the dialog.
        click(main, "News");
        assertEquals(NewsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
