/*
 * Covers the smaller screens reached from the main screen: the restaurant list and a restaurant's
 * items, the News and Alerts feeds read from ApiStub, Q&A in the browser and in QAActivity's
 * WebView, and the About Us links. Each test taps a labelled view and checks the intent that the
 * tap started. When the target screen itself is checked, TestApp.open builds it from that intent.
 */
package com.elvevex.halalfoods;

import static com.elvevex.halalfoods.TestApp.await;
import static com.elvevex.halalfoods.TestApp.click;
import static com.elvevex.halalfoods.TestApp.open;
import static com.elvevex.halalfoods.TestApp.syncedMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * A browser link is checked as an ACTION_VIEW intent carrying the URL as its data; nothing is
     * actually opened.
     */
    static void assertBrowserOpened(Activity from, String url) {
        Intent browser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    static ListAdapter newsFeed(String button) throws Exception {
        // No sync is needed, because NewsActivity fetches its own table. The feed reaches the list
        // on the main thread, so await idles the looper until the adapter is set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, button);
        final NewsActivity news = open(main, NewsActivity.class);
        assertEquals(button, news.getTitle());
        await(() -> news.list_view.getAdapter() != null);
        return news.list_view.getAdapter();
    }

    @Test
    public void chainRestaurantsListByNameAndOpenTheirItems() throws Exception {
        MainActivity main = syncedMain();
        click(main, "Chain Restaurants");
        RestaurantsActivity restaurants = open(main, RestaurantsActivity.class);
        ListAdapter names = restaurants.list_view.getAdapter();
        assertEquals(2, names.getCount());
        assertEquals("Arabian Grill", names.getItem(0));
        assertEquals("Burger Place", names.getItem(1));

        // Position 1 is Burger Place. The view can be null because the listener only reads the
        // position.
        restaurants.list_view.performItemClick(null, 1, 1);
        ProductsActivity items = open(restaurants, ProductsActivity.class);
        assertEquals("Burger Place", items.getTitle());
        assertTrue(items.getIntent().getBooleanExtra("IS_RESTAURANT", false));
        // Burger Place has two items, with Bacon Melt second.
        assertEquals(2, items.list_view.getAdapter().getCount());
        assertEquals("Bacon Melt", ProductsActivityTest.row(items, 1)[0]);
    }

    // News and Alerts: each item's title and date from the stand-in; nothing when the API is down.
    @Test
    public void newsAndAlertsListTheirFeeds() throws Exception {
        ApiStub.start();
        ListAdapter news = newsFeed("News");
        assertEquals(2, news.getCount());
        // Each row is an item's title and date joined by a newline, as NewsActivity builds it.
        assertEquals("New certified brands added\n2026-11-02", news.getItem(0));
        assertEquals("Ramadan opening hours\n2026-10-15", news.getItem(1));
        assertEquals("Gummies recalled: undeclared pork gelatin\n2026-12-01", newsFeed("Alerts").getItem(0));

        // With the server down, JsonParser returns null, yet the screen still gets an adapter. The
        // list is just empty, so await ends and the count is 0.
        ApiStub.stop();
        try {
            assertEquals(0, newsFeed("News").getCount());
        } finally {
            ApiStub.start();
        }
    }

    @Test
    public void questionsAndAnswersOpenInTheBrowserAndInTheirScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "Q&A");
        // From the main screen, Q&A goes to the browser, while QAActivity loads its page in its
        // own WebView.
        assertBrowserOpened(main, "http://productdirectory.example/question_answer.php");

        QAActivity qa = Robolectric.buildActivity(QAActivity.class).setup().get();
        assertEquals("https://foodguide.example/question_answer.php", shadowOf(qa.web_view).getLastLoadedUrl());
        // WebClient loads each tapped link in the same WebView and returns true, so the link
        // becomes the last loaded URL.
        assertTrue(shadowOf(qa.web_view).getWebViewClient().shouldOverrideUrlLoading(qa.web_view, "https://foodguide.example/q.php?id=7"));
        assertEquals("https://foodguide.example/q.php?id=7", shadowOf(qa.web_view).getLastLoadedUrl());

        MenuBuilder menu = new MenuBuilder(qa);
        qa.onCreateOptionsMenu(menu);
        // The home item loads the Q&A start page again.
        assertTrue(menu.performIdentifierAction(R.id.home, 0));
        assertEquals("https://foodguide.example/question_answer.php", shadowOf(qa.web_view).getLastLoadedUrl());
    }

    @Test
    public void aboutUsLinksOpenTheBrowser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "About Us");
        AboutUsActivity about = open(main, AboutUsActivity.class);
        assertEquals("About Us", about.getTitle());
        click(about, "Contact Us");
        assertBrowserOpened(about, "http://productdirectory.example/contact_us.html");
        click(about, "Developer's Site");
        assertBrowserOpened(about, "http://devstudio.example");
    }
}
