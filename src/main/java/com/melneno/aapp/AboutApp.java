/*
 * Shows the about screen: the toolbar serves as the action bar with an up arrow, and one text view
 * shows the version string filled with the version name and version code from CommonUtils. Tapping
 * the up arrow acts like the back key.
 */
package com.melneno.aapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.melneno.aapp.util.CommonUtils;

/**
 * The app's name, version name and version code.
 */
public class AboutApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_app);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Must come after setSupportActionBar, which gives getSupportActionBar the toolbar to
        // return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.about);

        ((TextView) findViewById(R.id.version)).setText(getString(R.string.version,
                CommonUtils.getVersionName(this), CommonUtils.getVersionCode(this)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow's id; any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
