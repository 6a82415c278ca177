/*
 * Checks the CommonUtils helpers and the WebView update path. The first test covers number
 * abbreviation, dates from epoch seconds, trailing-whitespace trimming, fonts from assets, version
 * values and the share intent. The second installs a system WebView package at versions on either
 * side of a threshold. A Twitch live intent starts nothing at the default SDK level, but with
 * SDK_INT forced to M and an old WebView it finishes the player and opens UpdateWebview, whose
 * button opens the WebView store page.
 */
package com.melneno.aapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.melneno.aapp.util.CommonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class CommonUtilsTest extends AppHost {

    /**
     * Registers a package under the Android System WebView name with the given version code in
     * Robolectric's package manager. The test relies on a second call replacing the first, so it
     * can step the version down by one.
     */
    private static void installWebview(int versionCode) {
        PackageInfo webview = new PackageInfo();
        webview.packageName = "com.google.android.webview";
        webview.versionCode = versionCode;
        webview.applicationInfo = new ApplicationInfo();
        webview.applicationInfo.packageName = webview.packageName;
        webview.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(webview);
    }

    @Test
    public void formatsFontsAndVersions() {
        Context context = RuntimeEnvironment.getApplication();
        // Values below 1000 stay whole; larger ones get K, M or B with one decimal that is dropped
        // when it is zero. For example, 1500 gives 1.5K, 2000 gives 2K and 12345 gives 12K.
        assertEquals("999 1.5K 12K 2K 1.5M 2.5B", CommonUtils.coolNumberFormat(999, 0) + " " + CommonUtils.coolNumberFormat(1500, 0)
                + " " + CommonUtils.coolNumberFormat(12345, 0) + " " + CommonUtils.coolNumberFormat(2000, 0) + " "
                + CommonUtils.coolNumberFormat(1500000, 0) + " " + CommonUtils.coolNumberFormat(2500000000D, 0));
        // 1700049600 seconds is noon UTC on 15 November 2023, so the day reads 15 or 16 depending
        // on the default time zone.
        assertTrue(CommonUtils.getDate(1700049600).matches("Nov 1[56], 2023"));
        assertEquals("ab", CommonUtils.trimTrailingWhitespace("ab \n\n").toString());
        // Null gives an empty string, and input that is only whitespace trims down to empty.
        assertEquals("", CommonUtils.trimTrailingWhitespace(null));
        assertEquals("", CommonUtils.trimTrailingWhitespace(" \t").toString());

        assertNotNull(CommonUtils.getFont(context, "fonts/Roboto-Bold.ttf"));
        // A font file missing from assets yields null, not an exception.
        assertNull(CommonUtils.getFont(context, "fonts/Missing.ttf"));
        assertEquals("1.0", CommonUtils.getVersionName(context));
        assertEquals(1, CommonUtils.getVersionCode(context));
        assertEquals(2, CommonUtils.getLocalApiVersion(context));
        assertEquals(0, CommonUtils.TransparentStatusBarFlag(context));
        Intent share = CommonUtils.getShareIntent(context);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.melneno.aapp"));
    }

    @Test
    public void anOldWebviewBelowAndroidNOpensItsUpdateScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // With no WebView package installed, no update is required.
        assertFalse(CommonUtils.isWebviewUpdateRequired(context));
        installWebview(288309100);
        // Version 288309100 passes and 288309099 fails, so 288309100 is the lowest version
        // accepted.
        assertFalse(CommonUtils.isWebviewUpdateRequired(context));
        installWebview(288309099);
        assertTrue(CommonUtils.isWebviewUpdateRequired(context));

        Intent live = extras("recordId", "301", "type", "3", "yt_id", "example_channel");
        // At the default SDK level, the old WebView does not stop the player from starting, and
        // nothing else is started.
        assertNull(next(start(TwitchPlayer.class, live)));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered only around this start and restored in finally, so a failing start
        // can't leave later code running at the wrong level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        TwitchPlayer player;
        try {
            player = start(TwitchPlayer.class, live);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(player.isFinishing());
        Intent update = next(player);
        assertEquals(UpdateWebview.class.getName(), update.getComponent().getClassName());

        onlyBrowserAnswers("https://play.google.com/store/apps/details?id=com.google.android.webview");
        UpdateWebview screen = start(UpdateWebview.class, update);
        screen.findViewById(R.id.updateButton).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.webview", next(screen).getDataString());
    }
}
