/*
 * Shows a static About Us screen. Its two button handlers each open an external web page through
 * an ACTION_VIEW intent, which the device's browser app handles.
 */
package com.elvevex.halalfoods;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Sets the screen title at runtime, so it replaces any label the activity has when it
        // starts.
        this.setTitle("About Us");
    }

    public void ContactUs(View view)
    {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://productdirectory.example/contact_us.html"));
        startActivity(browserIntent);
    }

    public void gotoAtaBytes(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://devstudio.example"));
        startActivity(browserIntent);
    }

}
