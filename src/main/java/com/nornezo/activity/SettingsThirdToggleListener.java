/*
 * Writes the switch's new checked state straight to DisplaySettings as the speed-in-miles setting
 * on every change; the activity argument is not used.
 */
package com.nornezo.activity;

import android.widget.CompoundButton;

import com.nornezo.application.DisplaySettings;

/*package*/ final class SettingsThirdToggleListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton buttonview, boolean checked) {
        DisplaySettings.setSpeedMiles(checked);
    }

    SettingsThirdToggleListener(MettingsActivity mettingsactivity) {
    }

}
