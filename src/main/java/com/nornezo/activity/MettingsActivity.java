/*
 * Reads the three display switches from DisplaySettings and gives each its own change listener,
 * then fills a spinner with the record sizes of the first back camera that reports any, selecting
 * the size saved in PreferenceWriter. The labels stay in the resolutions field.
 */
package com.nornezo.activity;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.nornezo.application.DisplaySettings;
import com.nornezo.camera.CameraProfile;
import com.nornezo.camera.PreferenceWriter;
import com.nornezo.media.Resolution;
import com.nornezo.media.SizeList;

import nornezo.live.dashcam.youtube.R;

/**
 * Settings: map overlay, speed info, miles, and the recording resolution among those of the
 * app's list that the back camera supports.
 */
public final class MettingsActivity extends Activity {

    /**
     * The spinner's labels in row order, as built from the chosen camera's size list.
     */
    String[] resolutions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        CompoundButton mapOverlay = findViewById(R.id.settings_map_overlay);
        mapOverlay.setChecked(DisplaySettings.isMapOverlay());
        mapOverlay.setOnCheckedChangeListener(new SettingsFirstToggleListener(this));
        CompoundButton speedInfo = findViewById(R.id.settings_speed_info);
        speedInfo.setChecked(DisplaySettings.isSpeedInfo());
        speedInfo.setOnCheckedChangeListener(new SettingsSecondToggleListener(this));
        CompoundButton speedMiles = findViewById(R.id.settings_speed_miles);
        speedMiles.setChecked(DisplaySettings.isSpeedMiles());
        speedMiles.setOnCheckedChangeListener(new SettingsThirdToggleListener(this));

        // Starts empty, so with no back camera or a camera access error the spinner has no rows.
        SizeList sizes = new SizeList();
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                // Each camera is profiled against the app's preferred sizes; the first back camera
                // whose list is not null wins and the loop stops.
                CameraProfile profile = new CameraProfile(id, manager, PreferenceWriter.getResolutions());
                if (profile.back && profile.getRecordSizes() != null) {
                    sizes = profile.getRecordSizes();
                    break;
                }
            }
        } catch (CameraAccessException e) {
            // No camera to ask: no size is offered.
        }
        resolutions = sizes.toStrings();
        Spinner spinner = findViewById(R.id.settings_resolution);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, resolutions));
        // A negative index, for a saved size not in the list, is clamped to the first row.
        spinner.setSelection(Math.max(0, sizes.indexOf(Resolution.parse(PreferenceWriter.getResolution()))));
        spinner.setOnItemSelectedListener(new SettingsSpinnerListener(this));
        findViewById(R.id.settings_close).setOnClickListener(new SettingsCloseListener(this));
    }
}
