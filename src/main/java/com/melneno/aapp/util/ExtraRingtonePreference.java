/*
 * List preference whose entry values are ringtone URI strings; its MaterialDialog previews each
 * tone as it is tapped. showDialog reads titles and URIs from the entries, preselects the stored
 * value and records the tapped choice in newRingtone. The positive button or onDialogClosed then
 * saves that choice through callChangeListener and setValue. A single ringtonePreview is stopped
 * before each new preview and on every way out of the dialog, and getSummary maps the stored URI
 * back to its title using arrays that showDialog fills.
 */
package com.melneno.aapp.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.prefs.MaterialListPreference;

import java.util.Arrays;
import java.util.List;

public class ExtraRingtonePreference extends MaterialListPreference {

    /**
     * Kept so the dialog callbacks can build the dialog and resolve ringtones.
     */
    private Context context;
    private MaterialDialog.Builder mBuilder;
    /**
     * Only one preview exists at a time; each callback stops it before replacing it or leaving.
     */
    private Ringtone ringtonePreview;

    private String defaultTone, currentTone, newRingtone;
    private CharSequence[] toneTitles, toneUris;

    public ExtraRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ExtraRingtonePreference(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void showDialog(Bundle state) {
        toneTitles = getEntries();
        toneUris = getEntryValues();
        currentTone = getValue();
        // OK without a tap keeps the stored tone.
        newRingtone = currentTone;
        int selectedIndex = -1;
        if(currentTone != null){
            final List<CharSequence> uriList = Arrays.asList(toneUris);
            // indexOf compares with equals, so the stored value must match an entry value exactly;
            // with no match the index stays -1 and nothing is preselected.
            selectedIndex = uriList.indexOf(currentTone);
        }

        mBuilder = new MaterialDialog.Builder(context);
        mBuilder.title(getTitle()).icon(getDialogIcon());
        mBuilder.positiveText(getPositiveButtonText()).negativeText(getNegativeButtonText());
        mBuilder.items(getEntries());
        // Outside taps don't close the dialog, so it ends through its buttons or back.
        mBuilder.canceledOnTouchOutside(false);
        mBuilder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Covers dismissals that skip the button callbacks, such as back.
                if (ringtonePreview != null)
                    ringtonePreview.stop();
            }
        });
        mBuilder.itemsCallbackSingleChoice(selectedIndex,
                new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view,
                                               int which, CharSequence text) {
                        if (ringtonePreview != null)
                            ringtonePreview.stop();
                        // Entry values are cast to String. An empty value skips the preview but
                        // still becomes the selection.
                        Uri ringtoneUri = Uri.parse((String) toneUris[which]);
                        if (ringtoneUri != null) {
                            if (ringtoneUri.toString().length() > 0) {
                                // getRingtone can return null, so play is guarded.
                                ringtonePreview = RingtoneManager.getRingtone(context, ringtoneUri);
                                if (ringtonePreview != null)
                                    ringtonePreview.play();
                            }
                            newRingtone = (String) toneUris[which];
                        } else {
                            newRingtone = null;
                        }
                        return true;
                    }
                });
        // Makes onSelection run on every tap rather than only on confirm, which is what drives the
        // live preview.
        mBuilder.alwaysCallSingleChoiceCallback();
        mBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (ringtonePreview != null) ringtonePreview.stop();
                // The change listener may veto the value; notifyChanged refreshes the displayed
                // summary.
                if (callChangeListener(newRingtone)) {
                    setValue(newRingtone);
                    notifyChanged();
                }
            }
        });
        mBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (ringtonePreview != null) ringtonePreview.stop();
            }
        });
        // A custom view from the base class replaces the plain message when present.
        View contentView = onCreateDialogView();
        if (contentView != null){
            onBindDialogView(contentView);
            mBuilder.customView(contentView, false);
        } else {
            mBuilder.content(getDialogMessage());
        }
        mBuilder.show();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (ringtonePreview != null) ringtonePreview.stop();
        // Mirrors the positive callback for closes that go through the base dialog path.
        if (positiveResult && callChangeListener(newRingtone)) {
            setValue(newRingtone);
            notifyChanged();
        }
        super.onDialogClosed(positiveResult);
    }

    @Override
    public CharSequence getSummary() {
        String newRingtoneName = null;
        // toneUris and toneTitles are filled only by showDialog. Until it has been shown, or while
        // the stored tone is not among them, the base summary is shown.
        if(getValue() != null && toneUris != null && toneTitles != null) {
            final List<CharSequence> uriList = Arrays.asList(toneUris);
            int index = uriList.indexOf(getValue());
            newRingtoneName = index >= 0 ? (String) toneTitles[index] : null;
        }
        final CharSequence summary = super.getSummary();
        // A matched title takes precedence over the base summary.
        return (newRingtoneName != null) ? newRingtoneName : summary;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is read as a plain string, so a URI can be given in XML.
        return a.getString(index);
    }

}
