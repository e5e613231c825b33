/*
 * Receives an authorization status and intent, logs the event, and hands both to an
 * AuthResultRunnable run on the main activity's UI thread.
 */
package com.nornezo.activity;

import android.content.Intent;

import com.nornezo.tube.ResultListener;

/*package*/ final class MainAuthCallback implements ResultListener {
    @Override
    public final void onAuthResult(int status, Intent intent) {
        mainActivity.log("onHauled_11");
        mainActivity.runOnUiThread(new AuthResultRunnable(this, status, intent));
    }

    MainAuthCallback(MainActivity activity) {
        mainActivity = activity;
    }

    /**
     * Package-visible so AuthResultRunnable can reach the activity through this callback.
     */
    final MainActivity mainActivity;
}
