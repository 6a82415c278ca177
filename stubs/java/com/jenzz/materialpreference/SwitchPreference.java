/*
 * Stand-in for com.jenzz.materialpreference.SwitchPreference, a material-styled switch preference
 * that no registry serves: the platform's SwitchPreference, usable from res/xml/prefs.xml.
 */
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchPreference extends android.preference.SwitchPreference {

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
