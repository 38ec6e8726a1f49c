package com.elvevex.halalfoods;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of a page inside the WebView that shows it.
 */
public class WebClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the URL is handled here, so no browser opens.
        view.loadUrl(url);
        return true;
    }
}
