package com.elvevex.halalfoods;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Vector;

/**
 * Shows the news or the alerts table, fetched by GetNewsAlerts each time the screen opens.
 */
public class NewsActivity extends AppCompatActivity {
    ListView list_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        setTitle(getIntent().getStringExtra("TITLE"));

        list_view = (ListView) findViewById(R.id.list_view);

        GetNewsAlerts getNewsAlerts = new GetNewsAlerts();
        getNewsAlerts.ctx = this;
        // The extra defaults to true, so an intent without IS_NEWS shows the news table.
        getNewsAlerts.execute(getIntent().getBooleanExtra("IS_NEWS", true) ? "news" : "alerts");
    }

    /**
     * Called by GetNewsAlerts on the main thread; an empty list when the API could not be read.
     */
    public void doneSyncing(Vector<NewsAlert> results) {
        // Each row is the title and the date on two lines of one simple_list_item_1 text.
        Vector<String> items = new Vector<>();
        for (NewsAlert item : results)
            items.add(item.title + "\n" + item.date);
        // The adapter is set even for an empty result, so a failed fetch shows no rows rather than
        // leaving the list without an adapter; tests wait for this adapter.
        list_view.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }
}
