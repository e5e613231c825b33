/*
 * Writes the switch's new checked state straight to DisplaySettings as the speed info setting on
 * every change; the activity argument is not used.
 */
package com.nornezo.activity;

import android.widget.CompoundButton;

import com.nornezo.application.DisplaySettings;

/*package*/ final class SettingsSecondToggleListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton buttonview, boolean checked) {
        DisplaySettings.setSpeedInfo(checked);
    }

    SettingsSecondToggleListener(MettingsActivity mettingsactivity) {
    }
}
