/*
 * On the main screen, this check invokes the activity's openPanelListener with a null view when
 * the app status is PENDING_START. On a first run with storage not ready, it also shows a notice
 * about account verification.
 */
package com.nornezo.activity;


import com.nornezo.application.AppUtils;
import com.nornezo.common.AccountStatus;
import com.nornezo.common.AppStatus;

/*package*/ final class MainAuthorizationCheckRunnable implements Runnable {

    @Override
    public final void run() {
        MainActivity activity = mainActivity;
        if (AppStatus.current == AccountStatus.PENDING_START)
            activity.openPanelListener.onClick(null);
        // Show the verification notice only once
        if (AppUtils.firstRun && !AppUtils.storageReady) {
            // Cleared before the alert is shown, so later runs in this process skip the notice.
            AppUtils.firstRun = false;
            String msg = "YouTube requires your account to be verified in order 'Stream Now' feature to be enabled. \n\nIf you don't like to verify your account with YouTube, please use the custom channel option.";
            AppUtils.showAlert(activity, "Information", msg);
        }
    }

    MainAuthorizationCheckRunnable(MainActivity mainactivity) {
        mainActivity = mainactivity;
    }

    private MainActivity mainActivity;
}
