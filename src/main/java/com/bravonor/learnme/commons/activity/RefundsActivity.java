/*
 * Displays the refund information page in a WebView. The back button closes the screen, and a
 * loading indicator shows while the page loads.
 */
package com.bravonor.learnme.commons.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.wang.avi.AVLoadingIndicatorView;

public class RefundsActivity extends BaseActivity {
    WebView webView;
    AVLoadingIndicatorView progressBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refunds);

        progressBar = findViewById(R.id.loading_bar);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView = findViewById(R.id.web);
        // JavaScript is enabled before the fixed refund page is requested, so scripts on that page
        // run from its first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://web-portal.example/refund");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The indicator is made visible on every progress callback and hidden once
                // progress reaches 100, so a later navigation inside the page shows it again.
                progressBar.setVisibility(View.VISIBLE);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

    }
}
