/*
 * Closes the account screen on each click by finishing the AccountActivity passed to the
 * constructor.
 */
package com.nornezo.activity;

import android.view.View;

/*package*/ final class AccountCloseListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        accountActivity.finish();
    }

    AccountCloseListener(AccountActivity accountactivity) {
        accountActivity = accountactivity;
    }

    private AccountActivity accountActivity;
}
