/*
 * Dismisses the Dialog passed to the constructor when the attached view is clicked, closing it
 * without submitting any input.
 */
package com.nornezo.activity;

import android.app.Dialog;
import android.view.View;

/*package*/ final class DialogDismissListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }

    DialogDismissListener(HostDialog hostDialog, Dialog dialog) {
        this.dialog = dialog;
    }

    private Dialog dialog;
}
