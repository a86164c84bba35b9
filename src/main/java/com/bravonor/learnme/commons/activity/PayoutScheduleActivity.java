/*
 * Shows the payout schedule as a web page inside the app. A back button closes the screen, and a
 * loading indicator follows the page's progress.
 */
package com.bravonor.learnme.commons.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravonor.learnme.R;
import com.wang.avi.AVLoadingIndicatorView;

public class PayoutScheduleActivity extends AppCompatActivity {
    WebView webView;
    AVLoadingIndicatorView progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout_schedule);
        progressBar = findViewById(R.id.loading_bar);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView = findViewById(R.id.web);
        // JavaScript is turned on for the loaded page. The WebChromeClient is attached right after
        // loadUrl and reports progress from that point on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://web-portal.example/payoutschedule");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every progress update shows the indicator and only a value of 100 hides it, so
                // it stays visible for as long as the page is loading.
                progressBar.setVisibility(View.VISIBLE);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
