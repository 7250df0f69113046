/*
 * Loads the intent's data URL into an in-app WebView titled by EXTRA_TITLE, both as put there by
 * BasicActivity.launchWebViewWithUrl.
 */
package com.quamelia;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the intent's URL in a web view, under the intent's title. */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        WebView webView = new WebView(this);
        // With a WebViewClient set, links followed in the page load in this WebView instead of
        // going to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getDataString());
    }
}
