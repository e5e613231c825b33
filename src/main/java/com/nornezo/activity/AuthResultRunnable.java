/*
 * Runs on the UI thread after an authorization result and branches on the result code. Code 1
 * launches the supplied intent for a result to ask for authorization, and code 2 opens the account
 * screen for a result. For any other code, a non-empty stream link starts the recording screen,
 * while an empty one shows an error alert.
 */
package com.nornezo.activity;

import android.content.Intent;

import com.shared.app.core.util.FileUtils;
import com.nornezo.application.AppUtils;
import com.nornezo.tube.TubeApi;

/*package*/ final class AuthResultRunnable implements Runnable {
    @Override
    public final void run() {
        owner.mainActivity.log("onHauled_22");
        // Clears the progress message left by the request before a branch shows its own.
        FileUtils.hideMessage();
        if (resultCode == 1) {
            owner.mainActivity.log("onHauled: Asking authorization");
            FileUtils.showMessage(owner.mainActivity, "Asking authorization...");
            // 54323 is the request code under which this authorization result comes back to the
            // activity.
            owner.mainActivity.startActivityForResult(data, 54323);
        } else if (resultCode == 2) {
            owner.mainActivity.log("onHauled: TubeApi.ERROR_FETCHING - starting account activity");
            Intent intent = new Intent(owner.mainActivity, AccountActivity.class);
            owner.mainActivity.startActivityForResult(intent, 11);
        } else if (!TubeApi.getInstance().getStreamLink().isEmpty()) {
            owner.mainActivity.log("onHauled: success");
            FileUtils.showMessage(owner.mainActivity, "Loading...");
            // Set before starting the recording screen; this branch returns early, so the sign-in
            // state is not refreshed here.
            RecordActivity.pendingStart = true;
            owner.mainActivity.startActivity(new Intent(owner.mainActivity, RecordActivity.class));
            return;
        } else {
            AppUtils.showAlert(owner.mainActivity, "YouTube settings",
                    "Error fetching stream url");
        }
        owner.mainActivity.updateSignInState();
        owner.mainActivity.log("onHauled_99");
    }

    AuthResultRunnable(MainAuthCallback callback, int resultCode, Intent intent) {
        owner = callback;
        this.resultCode = resultCode;
        data = intent;
    }

    private MainAuthCallback owner;
    private int resultCode;
    private Intent data;
}
