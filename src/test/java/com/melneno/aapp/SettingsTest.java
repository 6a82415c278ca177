/*
 * Checks PreferenceActivity. It covers the notifications switch subscribing to and leaving six
 * messaging topics, the notification sound picker shown as a MaterialDialog list, and back or up
 * returning to MainActivity. The helpers find the settings fragment, open the sound dialog by
 * calling the preference's click handler through reflection, and press dialog buttons the same
 * way. Each idles the main looper afterwards, so the dialog work is done before the checks.
 */
package com.melneno.aapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jenzz.materialpreference.SwitchPreference;
import com.melneno.aapp.util.ExtraRingtonePreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.TreeSet;

public class SettingsTest extends AppHost {

    /**
     * The settings fragment is the one placed in the activity's R.id.content container.
     */
    private static PreferenceFragment settings(PreferenceActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
    }

    private static MaterialDialog soundDialog(ExtraRingtonePreference sound) {
        // The preference's onClick is called directly, and the looper is idled so the dialog gets
        // shown. The latest dialog is then taken to be the sound picker.
        ReflectionHelpers.callInstanceMethod(sound, "onClick");
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(MaterialDialog dialog, DialogAction button) {
        // Calls the dialog's own onClick with the chosen action button's view, as a tap on that
        // button would.
        ReflectionHelpers.callInstanceMethod(dialog, "onClick", ReflectionHelpers.ClassParameter.from(
                View.class, dialog.getActionButton(button)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationsSwitchSubscribesAndUnsubscribesTheTopics() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        SwitchPreference notifications = (SwitchPreference) settings(start(PreferenceActivity.class, new Intent()))
                .findPreference("notifications");

        ReflectionHelpers.callInstanceMethod(notifications, "onClick");
        assertTrue(notifications.isChecked());
        // Turning the switch on subscribes to all six topics.
        assertEquals(new TreeSet<>(Arrays.asList("blogs", "news", "portfolio", "products", "twitchVideos", "videos")),
                FirebaseMessaging.getInstance().getSubscribedTopics());
        // Both stored topic states read 2 while subscribed and 1 after unsubscribing. The default
        // of 0 would mean the key was never written.
        assertEquals(2, preferences.getInt("fcm_topics", 0));
        assertEquals(2, preferences.getInt("fcm_topics_twitch_videos", 0));

        ReflectionHelpers.callInstanceMethod(notifications, "onClick");
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().isEmpty());
        assertEquals(1, preferences.getInt("fcm_topics", 0));
        assertEquals(1, preferences.getInt("fcm_topics_twitch_videos", 0));
    }

    @Test
    public void notificationSoundListsSilentTheBundledSoundAndRingtonesAndKeepsAChoice() {
        ExtraRingtonePreference sound = (ExtraRingtonePreference) settings(start(PreferenceActivity.class, new Intent()))
                .findPreference("notification_sound");
        // The bundled sound is addressed by an android.resource URI ending in the raw resource id.
        String bundled = "android.resource://com.melneno.aapp/" + R.raw.notification;
        // Entries and values line up one to one: Silent maps to an empty value and the second
        // entry to the bundled sound.
        assertEquals(sound.getEntries().length, sound.getEntryValues().length);
        assertArrayEquals(new CharSequence[] {"Silent", "Example Creator"}, Arrays.copyOf(sound.getEntries(), 2));
        assertArrayEquals(new CharSequence[] {"", bundled}, Arrays.copyOf(sound.getEntryValues(), 2));

        MaterialDialog dialog = soundDialog(sound);
        assertTrue(dialog.isShowing());
        // Tapping the second item selects it. OK then stores its value, and the summary shows its
        // label.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, dialog.getSelectedIndex());
        press(dialog, DialogAction.POSITIVE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(bundled, preferences.getString("notification_sound", null));
        assertEquals("Example Creator", sound.getSummary());

        // reopened, the kept choice is selected; a previewed tone is dropped on cancel
        dialog = soundDialog(sound);
        assertEquals(1, dialog.getSelectedIndex());
        // Tapping Silent only changes the selection in the open dialog.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        press(dialog, DialogAction.NEGATIVE);
        assertEquals("Example Creator", sound.getSummary());
        // OK with no tap keeps the stored tone
        press(soundDialog(sound), DialogAction.POSITIVE);
        assertEquals(bundled, preferences.getString("notification_sound", null));
    }

    @Test
    public void backAndUpGoToMainActivity() {
        // The loop runs twice: pass 0 presses back and pass 1 taps the home button.
        for (int up = 0; up < 2; up++) {
            PreferenceActivity activity = start(PreferenceActivity.class, new Intent());
            if (up == 1) {
                shadowOf(activity).clickMenuItem(android.R.id.home);
            } else {
                activity.onBackPressed();
            }
            Intent main = next(activity);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP, so activities above an
            // existing MainActivity are closed rather than a new one being stacked.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            assertTrue(activity.isFinishing());
        }
    }
}
