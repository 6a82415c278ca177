/*
 * Static helpers used across the app: a share intent pointing to the app's store page, a cache of
 * asset typefaces, text trimming, date and compact number formatting, a reflective lookup of
 * vendor status-bar flags, and package, version and WebView checks through PackageManager. The
 * typeface cache is the only shared state and is guarded by synchronizing on it. Package lookups
 * catch NameNotFoundException and fall back to null, 0 or false.
 */
package com.melneno.aapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

public class CommonUtils {

    /**
     * Keyed by asset path and kept for the life of the process, so each font file is loaded at
     * most once.
     */
    private final static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
    /**
     * Index 0 stands for thousands, and each recursion step in coolNumberFormat moves one place
     * along.
     */
    private static char[] suffixes = { 'K', 'M', 'B', 'T' };


    public static Intent getShareIntent(Context mContext) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The package name is appended as the store id; if the lookup fails, the literal text null
        // is appended.
        share.putExtra(Intent.EXTRA_TEXT,
                "Enjoy MY MATE NATE on your Android device now. Download for free from Google Play Store: https://play.google.com/store/apps/details?id=" + getPackageName(mContext));
        return share;
    }

    public static Typeface getFont(Context context, String name) {
        synchronized (cache) {
            // A failed load is not cached, so every later call retries the asset and returns null
            // again if it still fails.
            if (!cache.containsKey(name)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(),
                            name);
                    cache.put(name, t);
                } catch (Exception e) {
                    return null;
                }
            }
            return cache.get(name);
        }
    }

    public static CharSequence trimTrailingWhitespace(CharSequence source) {
        if (source == null)
            return "";
        int i = source.length();
        // Walks back from the end until i is the last non-whitespace index, or -1 for
        // all-whitespace input, which gives an empty result.
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }
        return source.subSequence(0, i + 1);
    }

    public static String getDate(long timeStamp) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // The timestamp is taken in seconds and converted to milliseconds.
        cal.setTimeInMillis(timeStamp * 1000);
        String date = DateFormat.format("MMM dd, yyyy", cal).toString();
        return date;
    }

    public static String coolNumberFormat(double value, int i) {
        // Worked examples: 1234 truncates to 12, so d is 1.2 and the result is 1.2K; 2000 gives d
        // 2.0, which has no fraction, so the result is 2K; 45678 gives d 45.6, which is above
        // 9.99, so the result is 45K; 1500000 gives d 1500, which recurses with i 1 to give 1.5M;
        // 999 and below return the integer part.
        long truncated = (long) value;
        truncated /= 100;
        double d = (double) truncated / 10;
        boolean div10Flag = ((d * 10) % 10) == 0;

        // (int) d binds before * 10 / 10, so this keeps only the whole part of d.
        return (value > 999D) ? ((d < 1000) ? (((d > 99.9d || div10Flag || (!div10Flag && d > 9.99d)) ? (int) d * 10 / 10
                : d + "")
                + "" + suffixes[i]) : coolNumberFormat(d, i + 1))
                : String.valueOf((int )value);
    }

    /**
     * Returns the int value of a View flag chosen by which system shared library is present, read
     * by reflection. The result is 0 when no library matches, the field is absent or the field is
     * not an int.
     */
    public static int TransparentStatusBarFlag(Context context) {
        String flag = null;
        PackageManager pkgmgr = context.getPackageManager();
        String[] libs = pkgmgr.getSystemSharedLibraryNames();
        if (libs == null)
            return 0;
        // If both library kinds appear, the later one in the array decides the flag.
        for (String lib : libs) {
            if (lib.equals("touchwiz"))
                flag = "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND";
            else if (lib.startsWith("com.sonyericsson.navigationbar"))
                flag = "SYSTEM_UI_FLAG_TRANSPARENT";
        }
        if (flag == null)
            return 0;
        try {
            Field f = View.class.getField(flag);
            if (f.getType() == int.class) {
                // The field is static, so the instance argument is null.
                return f.getInt(null);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Asks PackageManager for the name the context already reports, and returns null if that
     * lookup throws.
     */
    public static String getPackageName(Context mContext) {
        String packName = null;
        try {
            packName = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return packName;
    }

    public static int getVersionCode(Context mContext) {
        int versionCode = 0;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionCode;
    }

    public static String getVersionName(Context mContext) {
        String versionName = null;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionName;
    }

    public static boolean isWebviewUpdateRequired(Context mContext) {
        PackageManager manager = mContext.getPackageManager();
        try {
            String webviewPack = "com.google.android.webview";
            PackageInfo info = manager.getPackageInfo(webviewPack, 0);
            ApplicationInfo aInfo = manager.getApplicationInfo(webviewPack, 0);
            // True only when the WebView package is installed and enabled and its versionCode is
            // below the fixed threshold; a missing package gives false.
            return aInfo.enabled && info.versionCode < 288309100;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getLocalApiVersion(Context mContext) {
        // Returns 2 from API 21 onward and 1 below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return 2;
        }
        return 1;
    }

}
