package com.nornezo.activity;

import com.nornezo.tube.TubeApi;

/**
 * Receives the two submitted values, stores them as the custom RTMP channel and closes the custom
 * screen.
 */
public final class HostDialogListener implements HostEventListener {

    @Override
    public final void onHostSubmitted(String host, String key) {
        TubeApi.saveRtmp(host, key);
        customActivity.finish();
    }

    public HostDialogListener(CustomActivity customactivity) {
        customActivity = customactivity;
    }

    private CustomActivity customActivity;
}
