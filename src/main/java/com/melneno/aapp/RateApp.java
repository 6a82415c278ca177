/*
 * Shows a prompt asking the user to rate the app. It offers three buttons, all handled by onClick.
 * Each button writes to the private "APP_SETTINGS" shared preferences and then closes the prompt.
 * Rate and ignore set the "rate_dontshowagain" flag, with rate also opening the store page. Later
 * instead removes the stored first-launch date and launch count.
 */
package com.melneno.aapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class RateApp extends Activity implements View.OnClickListener {

    Button rate_btn, later_btn,ignore_btn ;
    TextView  app_version ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar has to be removed before setContentView; requesting a window feature after
        // the content is set throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_app);
        rate_btn = (Button)findViewById(R.id.rateButton);	rate_btn.setOnClickListener(this);
        later_btn = (Button)findViewById(R.id.laterButton);	later_btn.setOnClickListener(this);
        ignore_btn = (Button)findViewById(R.id.ignoreButton);	ignore_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        switch (view.getId()) {
            case R.id.rateButton:
                if(preferences != null){
                    SharedPreferences.Editor editor = preferences.edit();
                    // The flag is written with commit, which writes synchronously, before the
                    // store is opened and the activity finishes.
                    editor.putInt("rate_dontshowagain", 1);
                    editor.commit();

                    // The market URI needs an installed store app. If none can handle it,
                    // ActivityNotFoundException leads to the same page opened over https.
                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                    try {
                        startActivity(goToMarket);
                        ((Activity) view.getContext()).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    }

                }
                // Every button ends by finishing the activity, whether or not the preferences
                // could be read.
                finish();
                break;
            case R.id.laterButton:
                if(preferences != null){
                    SharedPreferences.Editor editor = preferences.edit();
                    // Only the stored launch date and launch count are removed here; the
                    // don't-show-again flag is left unchanged.
                    editor.remove("rate_date_firstlaunch");
                    editor.remove("rate_launch_count");
                    editor.commit();
                }
                finish();
                break;
            case R.id.ignoreButton:
                if(preferences != null){
                    SharedPreferences.Editor editor = preferences.edit();
                    // Ignore sets the same flag as rate but opens nothing.
                    editor.putInt("rate_dontshowagain", 1);
                    editor.commit();
                }
                finish();
                break;
        }
    }
}
