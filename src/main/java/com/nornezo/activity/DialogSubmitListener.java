/*
 * On click, checks both dialog inputs. When each holds at least three characters, it dismisses the
 * dialog and reports the pair to HostDialog's static listener.
 */
package com.nornezo.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

/*package*/ final class DialogSubmitListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        String host = firstInput.getText().toString();
        // Fields are checked in turn, so a short first field is flagged and the second is not
        // examined; "ab" fails and "abc" passes.
        if (host.length() < 3)
            firstInput.setError("Too short");
        else {
            String key = secondInput.getText().toString();
            if (key.length() < 3) secondInput.setError("Too short");
            else {
                dialog.dismiss();
                // With a null listener, the dialog still closes but the values go nowhere.
                if (HostDialog.listener != null)
                    HostDialog.listener.onHostSubmitted(host, key);
            }
        }
    }

    DialogSubmitListener(HostDialog hostDialog, EditText firstInput, EditText secondInput, Dialog dialog) {
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.dialog = dialog;
    }

    private EditText firstInput;
    private EditText secondInput;
    private Dialog dialog;
}
