/*
 * Shows a screen with one button that opens the store listing of the Android System WebView
 * package and then closes this screen.
 */
package com.melneno.aapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Says that Android System WebView, which the players need, must be updated, and opens its store
 * page.
 */
public class UpdateWebview extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_webview);
        findViewById(R.id.updateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Package name shared by both store addresses below.
                String webviewPack = "com.google.android.webview";
                try {
                    // The market: scheme reaches an installed store app; when no activity handles
                    // it, startActivity throws ActivityNotFoundException and the same listing
                    // opens as a web address instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + webviewPack)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + webviewPack)));
                }
                // Runs once either start succeeds, so this screen closes whether the store app or
                // the browser opened.
                finish();
            }
        });
    }
}
