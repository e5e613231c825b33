/*
 * Finishes the AccountActivity passed to the constructor whenever the attached view is clicked, so
 * each tap dismisses the account screen.
 */
package com.nornezo.activity;

import android.view.View;

/*package*/ final class AccountDismissListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        accountActivity.finish();
    }

    AccountDismissListener(AccountActivity accountactivity) {
        accountActivity = accountactivity;
    }

    private AccountActivity accountActivity;
}
