package com.nornezo.activity;

/**
 * Receives the two submitted values and closes the custom screen; nothing is stored here.
 */
public final class HostDialogListener implements HostEventListener {

    @Override
    public final void onHostSubmitted(String s, String s1) {
        (new StringBuilder("HostDialogEventer: ")).append(s);
        customActivity.finish();
    }

    public HostDialogListener(CustomActivity customactivity) {
        customActivity = customactivity;
    }

    private CustomActivity customActivity;
}
