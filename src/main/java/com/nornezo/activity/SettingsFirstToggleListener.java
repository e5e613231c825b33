/*
 * Writes the switch's new checked state straight to DisplaySettings as the map overlay setting on
 * every change; the activity argument is not used.
 */
package com.nornezo.activity;

import android.widget.CompoundButton;

import com.nornezo.application.DisplaySettings;

/*package*/ final class SettingsFirstToggleListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton buttonview, boolean checked) {
        DisplaySettings.setMapOverlay(checked);
    }

    SettingsFirstToggleListener(MettingsActivity mettingsactivity) {
    }
}
