/*
 * Shows the account layout and wires its close and dismiss buttons, each to its own listener that
 * is given this activity.
 */
package com.nornezo.activity;

import android.app.Activity;
import android.os.Bundle;

import nornezo.live.dashcam.youtube.R;

/**
 * Explains that YouTube refused the account's live streaming request.
 */
public final class AccountActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        findViewById(R.id.account_close).setOnClickListener(new AccountCloseListener(this));
        findViewById(R.id.account_dismiss).setOnClickListener(new AccountDismissListener(this));
    }
}
