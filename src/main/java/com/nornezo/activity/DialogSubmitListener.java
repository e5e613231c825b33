package com.nornezo.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

/*package*/ final class DialogSubmitListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        String key = firstInput.getText().toString();
        // Both fields need at least 3 characters. The first field that fails gets the error, and
        // the dialog stays open.
        if (key.length() < 3)
            firstInput.setError("Too short");
        else {
            String sec = secondInput.getText().toString();
            if (sec.length() < 3) secondInput.setError("Too short");
            else {
                // Dismisses first, then notifies. With no listener set, the input is dropped.
                dialog.dismiss();
                if (HostDialog.listener != null)
                    HostDialog.listener.onHostSubmitted(key, sec);
            }
        }
    }

    DialogSubmitListener(HostDialog hostDialog, EditText edittext, EditText edittext1, Dialog dialog1) {
        firstInput = edittext;
        secondInput = edittext1;
        dialog = dialog1;
    }

    private EditText firstInput;
    private EditText secondInput;
    private Dialog dialog;
}
