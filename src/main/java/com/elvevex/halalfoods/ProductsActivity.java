/*
 * Lists one catalogue in a ListView, narrowed by a search box and a row of status buttons, with a
 * detail popup per row that can share the product as text. Intent extras pick the catalogue:
 * restaurant menu items, ingredients, E-numbers or general products. local_products is the single
 * working list: getLocalProducts builds a fresh copy of the global data, filterResults rebuilds
 * local_products from it on every search or status change, and the adapter, the popup and the
 * share action all index into it. The popup field holds whichever popup was opened last.
 */
package com.elvevex.halalfoods;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ProductsActivity extends AppCompatActivity {
    ListView list_view;
    boolean is_restaurant;
    boolean is_ingredients;
    boolean is_e_numbers;
    EditText product_search;
    Vector<Product> local_products;
    PopupWindow popup;
    LayoutInflater inflater;
    ImageButton clear_search;
    /**
     * Status filter in effect, kept so that new search text keeps the chosen status and a status
     * change keeps the typed text.
     */
    int current_status = Global.STATUS_ALL;
    /**
     * Maps badge keys to drawable ids; filled in onCreate and read by both the list rows and the
     * detail popup.
     */
    Map<String, Integer> badgeMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_products);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Intent i = getIntent();

        // The title must be set before getLocalProducts runs, because for restaurants it finds the
        // restaurant by the activity title.
        setTitle(i.getStringExtra("TITLE"));
        is_ingredients = i.getBooleanExtra("IS_INGREDIENTS", false);
        is_e_numbers = i.getBooleanExtra("IS_E_NUMBERS", false);
        is_restaurant = i.getBooleanExtra("IS_RESTAURANT", false);

        // The first list is the unfiltered copy; with none of the three flags set it comes from
        // Global.products.
        local_products = getLocalProducts();

        badgeMap.put("halal", R.drawable.badge_halal);
        badgeMap.put("halal_if", R.drawable.badge_halal_if);
        badgeMap.put("cert_halal", R.drawable.badge_cert_halal);
        badgeMap.put("not_halal", R.drawable.badge_not_halal);
        badgeMap.put("unknown", R.drawable.badge_unknown);

        clear_search = (ImageButton)findViewById(R.id.clear_search);

        product_search = (EditText)findViewById(R.id.product_search);
        product_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable search_text) {
                // Runs after every edit, so each keystroke rebuilds the list from the full data
                // using the current status filter.
                filterResults(search_text.toString(), current_status);
            }
        });


        list_view = (ListView)findViewById(R.id.list_view);
        // The adapter reads local_products directly and keeps no observers, so changes appear only
        // when filterResults calls invalidateViews.
        list_view.setAdapter(new ListAdapter() {
            @Override
            public boolean areAllItemsEnabled() {
                return true;
            }

            @Override
            public boolean isEnabled(int position) {
                return true;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver dataSetObserver) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

            }

            @Override
            public int getCount() {
                // Follows local_products as it is now, since filterResults may have replaced or
                // refilled it.
                return local_products.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public View getView(final int position, View view, ViewGroup parent) {
                // Reuses a recycled row when one is given and inflates cell_product only
                // otherwise.
                if (view == null) {
                    view = inflater.inflate(R.layout.cell_product, parent, false);
                }


                Product product = local_products.get(position);

                TextView product_name = (TextView) view.findViewById(R.id.product_name);
                TextView product_category = (TextView) view.findViewById(R.id.product_category);
                TextView product_brand = (TextView) view.findViewById(R.id.product_brand);
                ImageView product_status = (ImageView) view.findViewById(R.id.status);

                product_name.setText(product.name);
                // An empty category or brand is shown as "-" so the cell never looks blank.
                product_category.setText(product.category.equals("") ? "-" : product.category);
                product_brand.setText(product.brand.equals("") ? "-":  product.brand);

                // A status outside these five cases leaves the image view unchanged.
                switch (product.status) {
                    case Global.STATUS_HALAL:
                        product_status.setImageResource(badgeMap.get("halal"));
                        break;
                    case Global.STATUS_NOT_HALAL:
                        product_status.setImageResource(badgeMap.get("not_halal"));
                        break;
                    case Global.STATUS_UNKNOWN:
                        product_status.setImageResource(badgeMap.get("unknown"));
                        break;
                    case Global.STATUS_HALAL_IF:
                        product_status.setImageResource(badgeMap.get("halal_if"));
                        break;
                    case Global.STATUS_CERT_HALAL:
                        product_status.setImageResource(badgeMap.get("cert_halal"));
                        break;
                }

                // The listener captures this row's position, which is read as an index into
                // local_products when the row is clicked.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPopup(position);
                    }
                });
                return view;
            }

            @Override
            public int getItemViewType(int i) {
                return 1;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }
        });

    }

    /**
     * Fills the detail popup for the product at index in local_products and shows it full screen
     * over the main layout. The popup is created focusable, so it takes key and touch input until
     * it is dismissed.
     */
    public void showPopup(int index) {
        View popupView = inflater.inflate(R.layout.popup_product, null, false);
        Product product = local_products.get(index);

        TextView product_name = (TextView) popupView.findViewById(R.id.product_name);
        TextView product_category = (TextView) popupView.findViewById(R.id.product_category);
        TextView product_brand = (TextView) popupView.findViewById(R.id.product_brand);
        TextView product_comments = (TextView) popupView.findViewById(R.id.product_comments);
        ImageView product_status = (ImageView) popupView.findViewById(R.id.status);
        ImageButton share_button = (ImageButton) popupView.findViewById(R.id.share_button);


        product_name.setText(product.name);
        product_category.setText(product.category.equals("") ? "-" : product.category);
        product_brand.setText(product.brand.equals("") ? "-":  product.brand);
        product_comments.setText(product.comments.equals("") ? "-":  product.comments);
        // The index reaches shareProduct through the share button's content description, stored as
        // a decimal string.
        share_button.setContentDescription(index + "");

        switch (product.status) {
            case Global.STATUS_HALAL:
                product_status.setImageResource(badgeMap.get("halal"));
                break;
            case Global.STATUS_NOT_HALAL:
                product_status.setImageResource(badgeMap.get("not_halal"));
                break;
            case Global.STATUS_UNKNOWN:
                product_status.setImageResource(badgeMap.get("unknown"));
                break;
            case Global.STATUS_HALAL_IF:
                product_status.setImageResource(badgeMap.get("halal_if"));
                break;
            case Global.STATUS_CERT_HALAL:
                product_status.setImageResource(badgeMap.get("cert_halal"));
                break;
        }

        // Creating popup
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // show the popup
        popup.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
    }

    /**
     * The View argument is not used; popup must already hold a window opened by showPopup or
     * showHelp.
     */
    public void dismissPopup(View view) {
        popup.dismiss();
    }

    /**
     * Handles a tap on one status button. All the buttons must share one LinearLayout parent, and
     * each must carry a String tag holding an integer status. The tapped button is highlighted and
     * becomes the filter.
     */
    public void statusSegmentChanged(View view) {
        LinearLayout parentView = (LinearLayout) view.getParent();
        View currentButton;


        // Calculate padding in pixels
        Resources r = getResources();
        float scale = r.getDisplayMetrics().density;
        // Converts 5dp to pixels with rounding; at density 2.0 this is (int)(10 + 0.5) = 10 px.
        int padding_dp = (int) (5 * scale + 0.5f);

        // Set alpha for all buttons to default (0.3f)
        // Reset padding for all buttons and font size for the All button
        for (int index = 0; index < parentView.getChildCount(); index ++) {
            currentButton = parentView.getChildAt(index);
            currentButton.setAlpha(0.3f);
            currentButton.setPadding(padding_dp, padding_dp, padding_dp, padding_dp);

            // Every child needs a non-null tag, since getTag() is dereferenced here; the button
            // tagged "0" also gets its text size reset.
            if (currentButton.getTag().equals("0"))
                ((Button)currentButton).setTextSize(14.0f);
        }

        // Enable alpha for selected button, remove its padding and set text size (only for All button)
        view.setAlpha(1.0f);
        // Only the selected button loses its padding, so it draws larger than the rest.
        view.setPadding(0,0,0,0);
        if (view.getTag().equals("0"))
            ((Button)view).setTextSize(20.0f);

        // Parses the tag, for example "2" gives status 2, which filterResults compares with
        // product.status.
        current_status = Integer.parseInt((String)view.getTag());
        filterResults(product_search.getText().toString(), current_status);
    }

    /**
     * Rebuilds local_products from a fresh copy of the source list. It keeps products whose status
     * matches, or every status when the filter is STATUS_ALL. When text is given, it then keeps
     * those whose name, category or brand contains the text, ignoring case; for example "MILK"
     * matches a product named "Skim Milk".
     */
    private void filterResults(String search_text, int status) {
        Vector<Product> temp_products;

        // Clear Search Icon
        clear_search.setVisibility(search_text.equals("") ? View.GONE : View.VISIBLE);

        // With no text and no status filter, the full copy replaces the list outright.
        if (search_text.equals("") && status == Global.STATUS_ALL) {
            local_products = getLocalProducts();
        } else {
            temp_products = getLocalProducts();
            // Clears the current list object before refilling it; that object is itself a copy, so
            // the global vectors stay untouched.
            local_products.clear();

            for (Product product : temp_products) {
                // The status test runs first, so text matching only runs on products of the chosen
                // status.
                if (status != product.status && status != Global.STATUS_ALL)
                    continue;

                if (search_text.equals(""))
                    local_products.add(product);
                else if (product.name.toLowerCase().contains(search_text.toLowerCase()))
                    local_products.add(product);
                else if (product.category.toLowerCase().contains(search_text.toLowerCase()))
                    local_products.add(product);
                else if (product.brand.toLowerCase().contains(search_text.toLowerCase()))
                    local_products.add(product);
            }
        }

        // Forces the visible rows to be redrawn from the updated list.
        list_view.invalidateViews();
    }

    /**
     * Returns a new Vector on each call. Vector.clone copies the list but shares the Product
     * objects, so filtering never changes the global lists. For a restaurant it uses the items of
     * the last restaurant whose name equals the title, ignoring case; with no match the result is
     * empty.
     */
    private Vector<Product> getLocalProducts() {
        Vector<Product> result = new Vector<>();

        if (is_restaurant) {
            String restaurant_name = getTitle().toString();

            for (Restaurant restaurant : Global.restaurants) {
                if (restaurant.name.equalsIgnoreCase(restaurant_name)) {
                    result = (Vector<Product>) restaurant.items.clone();
                }
            }
        } else if (is_ingredients) {
            result = (Vector<Product>) Global.ingredients.clone();
        } else if (is_e_numbers) {
            result = (Vector<Product>) Global.enumbers.clone();
        } else { // Products
            result = (Vector<Product>) Global.products.clone();
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_products, menu);
        return true;
    }

    /**
     * Hides the search box's keyboard first, then shows the help layout as a full-screen popup;
     * the MenuItem argument is not used.
     */
    public void showHelp(MenuItem item) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(product_search.getWindowToken(), 0);

        View popupView = inflater.inflate(R.layout.popup_help, null, false);
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // show the popup
        popup.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
    }

    /**
     * Empties the box and reapplies the current status filter over all products.
     */
    public void clearSearch(View view) {
        product_search.setText("");
        filterResults("", current_status);
    }

    /**
     * Recovers the product index from the content description set in showPopup, maps the status to
     * a label, and passes the text to a chooser of apps that accept plain text. A status outside
     * the five cases leaves the label empty.
     */
    public void shareProduct(View view) {
        int index = Integer.parseInt(view.getContentDescription().toString());
        Product product = local_products.get(index);

        String share_text;
        String status = "";

        switch (product.status) {
            case Global.STATUS_HALAL:
                status = "Halal";
                break;
            case Global.STATUS_NOT_HALAL:
                status = "Not Halal";
                break;
            case Global.STATUS_UNKNOWN:
                status = "Mashbooh or Unknown";
                break;
            case Global.STATUS_HALAL_IF:
                status = "Halal if no Alcohol is Used in Flavor";
                break;
            case Global.STATUS_CERT_HALAL:
                status = "Certified Halal";
                break;
        }

        share_text = "Name: " + product.name + "\nStatus: " + status + "\nCategory: " + product.category + "\nBrand: " + product.brand + "\nComments: " + product.comments;

        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, share_text);
        i.setType("text/plain");
        startActivity(Intent.createChooser(i, "Share Product..."));
    }
}
