/*
 * Shows the app's settings screen. onCreate sets up the toolbar with an up arrow and adds
 * SettingsFragment only on first creation, then reports a "Settings" screen view to the analytics
 * tracker. SettingsFragment loads its preferences from XML and fills the notification sound list
 * through setListPreferenceData. Its listener on the notifications switch subscribes to or
 * unsubscribes from the Firebase messaging topics and records the choice in shared preferences.
 * The up arrow and the back key both go through onBackPressed, which returns to MainActivity.
 */
package com.melneno.aapp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.afollestad.materialdialogs.prefs.MaterialListPreference;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jenzz.materialpreference.SwitchPreference;
import com.melneno.aapp.config.AppController;
import com.melneno.aapp.util.CommonUtils;
import com.melneno.aapp.util.SharedPreferenceUtility;

import java.util.ArrayList;
import java.util.List;

public class PreferenceActivity extends AppCompatActivity {

    /**
     * Toolbar
     */
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        // Setup toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.settings));

        // A restored activity already has its fragment back from the fragment manager, so adding
        // it again on recreation would stack a second settings fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content, new SettingsFragment())
                    .commit();
        }

        // Obtain the shared Tracker instance.
        AppController application = (AppController) getApplication();
        // The tracker comes from the application object so every screen reports through the same
        // instance.
        Tracker mTracker = application.getDefaultTracker();
        // Start tracking
        mTracker.setScreenName("Settings");
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow is routed through onBackPressed so it returns to MainActivity
            // exactly as the back key does.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds two parallel arrays, display titles and stored values, kept index for index. Index 0
     * is silent with an empty value, index 1 is the bundled notification sound, and each system
     * ringtone follows. For example, with 3 system ringtones each array holds 5 entries.
     */
    protected static void setListPreferenceData(Context ctx, MaterialListPreference lp) {
        RingtoneManager manager = new RingtoneManager(ctx);
        manager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = manager.getCursor();

        List<CharSequence> list = new ArrayList<>();
        List<CharSequence> listValue = new ArrayList<>();

        // The bundled sound is addressed as an android.resource URI built from the package name
        // and the raw resource id, stored as a string so it compares with the saved preference
        // value.
        String defaultValue = String.valueOf(Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.notification));
        list.add(ctx.getResources().getString(R.string.notification_silent));
        listValue.add("");
        list.add("Example Creator");
        listValue.add(defaultValue);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            // The ringtone URI is looked up by the cursor's current position, so each URI matches
            // the title read from the same row.
            listValue.add(String.valueOf(manager.getRingtoneUri(cursor.getPosition())));
        }
        // The cursor is closed only after every row has been read into the two lists.
        cursor.close();
        CharSequence[] entries = list.toArray(new CharSequence[list.size()]);
        CharSequence[] entryValues = listValue.toArray(new CharSequence[listValue.size()]);

        lp.setEntries(entries);
        lp.setEntryValues(entryValues);
        // The bundled sound is the default, so a user who never picks one keeps the value from
        // index 1.
        lp.setDefaultValue(defaultValue);
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.prefs);

            // The keys passed to findPreference must match the keys declared in the prefs XML
            // resource, or the cast receives null.
            MaterialListPreference lp = (MaterialListPreference) findPreference("notification_sound");
            setListPreferenceData(getActivity(), lp);

            SwitchPreference sw = (SwitchPreference) getPreferenceManager().findPreference("notifications");

            sw.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the Boolean the switch is changing to, compared through its
                    // string form.
                    if (newValue.toString().equals("true")) {
                        FirebaseMessaging.getInstance().subscribeToTopic("videos");
                        FirebaseMessaging.getInstance().subscribeToTopic("blogs");
                        FirebaseMessaging.getInstance().subscribeToTopic("portfolio");
                        FirebaseMessaging.getInstance().subscribeToTopic("products");
                        FirebaseMessaging.getInstance().subscribeToTopic("news");
                        // The "fcm_topics" key is set to 2 after subscribing and to 1 after
                        // unsubscribing.
                        SharedPreferenceUtility.putInt(getActivity(), "fcm_topics", 2);
                        // The twitchVideos topic and its own flag are only touched when the
                        // locally stored API version is above 1.
                        if (CommonUtils.getLocalApiVersion(getActivity()) > 1) {
                            FirebaseMessaging.getInstance().subscribeToTopic("twitchVideos");
                            SharedPreferenceUtility.putInt(getActivity(), "fcm_topics_twitch_videos", 2);
                        }
                    } else {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("videos");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("blogs");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("portfolio");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("products");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
                        SharedPreferenceUtility.putInt(getActivity(), "fcm_topics", 1);
                        if (CommonUtils.getLocalApiVersion(getActivity()) > 1) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("twitchVideos");
                            SharedPreferenceUtility.putInt(getActivity(), "fcm_topics_twitch_videos", 1);
                        }
                    }

                    // Returning true accepts the change, so the switch stores its new state.
                    return true;
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The normal back handling runs first. CLEAR_TOP then brings an existing MainActivity to
        // the front and removes activities above it. The slide animation plays, and this activity
        // finishes.
        super.onBackPressed();
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();

    }
}
