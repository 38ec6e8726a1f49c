/*
 * Checks ProductsActivity as opened from the main screen's list buttons after a synced start. It
 * covers the list titles and rows, the search box and status filter, the detail popup with its
 * share intent, and the help popup from the menu. Rows are read by asking the adapter for a new
 * view per position, so the asserts see what the list would draw, including the badge drawable's
 * resource. Filters are driven as a user would: by setting the search text and by clicking the
 * view tagged with a status number.
 */
package com.elvevex.halalfoods;

import static com.elvevex.halalfoods.TestApp.click;
import static com.elvevex.halalfoods.TestApp.find;
import static com.elvevex.halalfoods.TestApp.open;
import static com.elvevex.halalfoods.TestApp.syncedMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductsActivityTest {

    /**
     * Each call syncs a new MainActivity against ApiStub, taps the named button and builds the
     * ProductsActivity from the intent that was started. Tests can therefore open several lists
     * one after another.
     */
    static ProductsActivity openList(String button) throws Exception {
        MainActivity main = syncedMain();
        click(main, button);
        return open(main, ProductsActivity.class);
    }

    /** A row as the list shows it: name, category, brand and the badge's drawable id. */
    static String[] row(ProductsActivity products, int position) {
        // Passing null as the recycled view makes the adapter build a new cell, so no old cell's
        // text can show up.
        View cell = products.list_view.getAdapter().getView(position, null, products.list_view);
        return new String[]{
                ((TextView) cell.findViewById(R.id.product_name)).getText().toString(),
                ((TextView) cell.findViewById(R.id.product_category)).getText().toString(),
                ((TextView) cell.findViewById(R.id.product_brand)).getText().toString(),
                String.valueOf(shadowOf(((ImageView) cell.findViewById(R.id.status)).getDrawable()).getCreatedFromResId())};
    }

    /**
     * Names of every row the adapter now holds, that is, after any search and status filter.
     */
    static String[] shown(ProductsActivity products) {
        String[] names = new String[products.list_view.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = row(products, i)[0];
        return names;
    }

    static void search(ProductsActivity products, String text) {
        // Setting the text alone refilters the list; the tests read the shorter list right after
        // it, with no submit step.
        products.product_search.setText(text);
    }

    static void status(ProductsActivity products, int status) {
        // Status views are found under R.id.main by a tag holding the status number as text. Each
        // Global status constant therefore matches the view whose tag is its decimal string.
        products.findViewById(R.id.main).findViewWithTag(String.valueOf(status)).performClick();
    }

    @Test
    public void listsAreTitledAndShowEachRow() throws Exception {
        ProductsActivity all = openList("All Products");
        assertEquals("All Products", all.getTitle());
        assertEquals(11, all.list_view.getAdapter().getCount());
        // Row 2 has no brand, shown as "-", and has the halal-if badge. Row 4 has no category and
        // no status, so it shows "-" and the unknown badge.
        assertArrayEquals(new String[]{"Vanilla Cake", "Bakery", "-", "" + R.drawable.badge_halal_if}, row(all, 2));
        assertArrayEquals(new String[]{"Cheese Puffs", "-", "Snack Town", "" + R.drawable.badge_unknown}, row(all, 4));

        ProductsActivity ingredients = openList("Ingredients");
        assertEquals("Ingredients", ingredients.getTitle());
        assertArrayEquals(new String[]{"Gelatin", "Thickener", "-", "" + R.drawable.badge_not_halal}, row(ingredients, 0));
        assertEquals(2, ingredients.list_view.getAdapter().getCount());

        ProductsActivity enumbers = openList("E-Numbers");
        assertEquals("E-Numbers", enumbers.getTitle());
        assertArrayEquals(new String[]{"E100 - Curcumin", "Colour", "-", "" + R.drawable.badge_halal}, row(enumbers, 0));
        assertEquals(3, enumbers.list_view.getAdapter().getCount());
    }

    @Test
    public void searchAndStatusFilterTheListAndClearShowsAll() throws Exception {
        ProductsActivity products = openList("All Products");
        // The clear button shows only while there is search text.
        assertEquals(View.GONE, products.clear_search.getVisibility());
        search(products, "gumm");
        assertArrayEquals(new String[]{"Kid's Gummies"}, shown(products));
        assertEquals(View.VISIBLE, products.clear_search.getVisibility());

        products.clear_search.performClick();
        assertEquals("", products.product_search.getText().toString());
        assertEquals(View.GONE, products.clear_search.getVisibility());
        assertEquals(11, shown(products).length);
        // Clearing brings back all 11 rows before the status filter is applied. Certified Halal
        // alone then leaves only Beef Franks.
        status(products, Global.STATUS_CERT_HALAL);
        assertArrayEquals(new String[]{"Beef Franks"}, shown(products));
    }

    // The filter's rules: any case, in name, category or brand, together with the status.
    @Test
    public void filterMatchesNameCategoryOrBrandWithTheStatus() throws Exception {
        ProductsActivity products = openList("All Products");
        search(products, "CRUNCH");
        assertArrayEquals(new String[]{"Oat Crunch"}, shown(products));
        // "candy" matches no name, only Kid's Gummies' category. "Crescent" matches Beef Franks
        // through its brand.
        search(products, "candy");
        assertArrayEquals(new String[]{"Kid's Gummies"}, shown(products));
        search(products, "Crescent");
        assertArrayEquals(new String[]{"Beef Franks"}, shown(products));

        // Search and status combine: of the rows matching "e", only the three not-halal ones
        // remain. STATUS_ALL drops the status filter but keeps "e", and all 11 rows still show, so
        // each one has an e in its name, category or brand.
        search(products, "e");
        status(products, Global.STATUS_NOT_HALAL);
        assertArrayEquals(new String[]{"Kid's Gummies", "Gelatin", "E120 - Carmine"}, shown(products));
        status(products, Global.STATUS_ALL);
        assertEquals(11, shown(products).length);
        search(products, "no such product");
        assertEquals(0, shown(products).length);
    }

    @Test
    public void tappingARowShowsItsDetailWhichSharesAndCloses() throws Exception {
        ProductsActivity products = openList("All Products");
        search(products, "cake");
        // The tap goes to the cell returned by getView, not through the ListView's item click, so
        // the cell itself must carry the click handler.
        products.list_view.getAdapter().getView(0, null, products.list_view).performClick();

        View popup = products.popup.getContentView();
        assertTrue(products.popup.isShowing());
        assertEquals("Vanilla Cake", ((TextView) popup.findViewById(R.id.product_name)).getText().toString());
        assertEquals("Bakery", ((TextView) popup.findViewById(R.id.product_category)).getText().toString());
        // The popup shows "-" for the missing brand, while the shared text below leaves Brand
        // empty and spells the status out as its label.
        assertEquals("-", ((TextView) popup.findViewById(R.id.product_brand)).getText().toString());
        assertEquals("Vanilla flavor", ((TextView) popup.findViewById(R.id.product_comments)).getText().toString());
        assertEquals(R.drawable.badge_halal_if, shadowOf(((ImageView) popup.findViewById(R.id.status)).getDrawable()).getCreatedFromResId());

        popup.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(products).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Name: Vanilla Cake\nStatus: Halal if no Alcohol is Used in Flavor\nCategory: Bakery\nBrand: \nComments: Vanilla flavor",
                share.getStringExtra(Intent.EXTRA_TEXT));

        click(popup, "Close");
        assertFalse(products.popup.isShowing());
    }

    @Test
    public void helpFromTheMenuExplainsTheStatusesAndCloses() throws Exception {
        ProductsActivity products = openList("All Products");
        // Builds the options menu into a MenuBuilder and fires the help item by its id; the call
        // returns true when the item is handled.
        MenuBuilder menu = new MenuBuilder(products);
        products.onCreateOptionsMenu(menu);
        assertTrue(menu.performIdentifierAction(R.id.help, 0));

        View help = products.popup.getContentView();
        assertTrue(products.popup.isShowing());
        // find throws when no view shows the text, so each status name must appear in the help
        // popup.
        for (String status : new String[]{"Halal", "Not Halal", "Mashbooh or Unknown", "Halal if no Alcohol is Used in Flavor", "Certified Halal"})
            find(help, status);
        click(help, "Close");
        assertFalse(products.popup.isShowing());
    }
}
