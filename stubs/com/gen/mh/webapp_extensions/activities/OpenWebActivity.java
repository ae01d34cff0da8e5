/*
 * Stand-in for the web-app SDK's web page screen: it shows the page at the "open_url" extra in a web
 * view. (The SDK also applies "web_user_agent" and the "web_user_config" map to its page.)
 */
package com.gen.mh.webapp_extensions.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class OpenWebActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("open_url"));
    }
}
