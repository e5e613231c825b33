/*
 * Wires save and close to listeners holding this activity; onChannelSubmitted opens the host
 * dialog.
 */
package com.nornezo.activity;

import android.app.Activity;
import android.os.Bundle;

import nornezo.live.dashcam.youtube.R;

/**
 * The custom RTMP channel screen; its save button asks for the host and key in HostDialog.
 */
public final class CustomActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        findViewById(R.id.custom_save).setOnClickListener(new CustomSaveListener(this));
        findViewById(R.id.custom_close).setOnClickListener(new CustomCloseListener(this));
    }

    void onChannelSubmitted() {
        // The listener is static on HostDialog and read when the dialog submits, so it must be set
        // before the dialog is made; a later dialog replaces it.
        HostDialog.listener = new HostDialogListener(this);
        new HostDialog(this);
    }
}
