/*
 * Stores the resolution chosen in the settings spinner by indexing the activity's resolutions
 * array with the selected position and passing that string to PreferenceWriter.
 */
package com.nornezo.activity;

import android.view.View;
import android.widget.AdapterView;

import com.nornezo.camera.PreferenceWriter;

/*package*/ final class SettingsSpinnerListener implements AdapterView.OnItemSelectedListener {

    @Override
    public final void onItemSelected(AdapterView<?> adapterview, View view, int position, long l) {
        // Spinner positions must line up with resolutions indices; position 0 picks the first
        // entry.
        String resolution = settingsActivity.resolutions[position];
        PreferenceWriter.setResolution(resolution);
    }

    /**
     * Losing the selection leaves the stored resolution unchanged.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterview) {
    }

    SettingsSpinnerListener(MettingsActivity mettingsactivity) {
        settingsActivity = mettingsactivity;
    }

    private MettingsActivity settingsActivity;
}
