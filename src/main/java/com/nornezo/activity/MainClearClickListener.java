/*
 * Clears the stored account name by setting it to an empty string, then refreshes the main
 * screen's sign-in state to match.
 */
package com.nornezo.activity;

import android.view.View;

import com.nornezo.tube.TubeApi;

/*package*/ final class MainClearClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        TubeApi.getInstance().setAccountName("");
        mainActivity.updateSignInState();
    }

    MainClearClickListener(MainActivity mainactivity) {
        mainActivity = mainactivity;
    }

    private MainActivity mainActivity;
}
