/*
 * Shows the questions and answers web page in a WebView; opening the screen and the menu's home
 * action both load the same fixed page.
 */
package com.elvevex.halalfoods;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

public class QAActivity extends AppCompatActivity {
    WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);

        setTitle("Questions & Answers");

        // Initialize Webview
        web_view = (WebView) findViewById(R.id.web_view);
        web_view.setWebViewClient(new WebClient());
        // goHome ignores its MenuItem, so passing null loads the start page here.
        goHome(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_qa, menu);
        return true;
    }

    public void goHome(MenuItem item) {
        web_view.loadUrl("https://foodguide.example/question_answer.php");
    }
}
