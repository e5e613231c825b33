/*
 * Builds and shows a dialog as soon as it is constructed; the object itself is only handed to the
 * button listeners.
 */
package com.nornezo.activity;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import nornezo.live.dashcam.youtube.R;

/**
 * Asks for an RTMP host and key; a valid submit goes to the static listener.
 */
public final class HostDialog {

    /**
     * One listener for all dialogs: whoever sets it last gets every submit.
     */
    static HostEventListener listener;

    HostDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle("Custom RTMP channel");
        dialog.setContentView(R.layout.host_dialog);
        EditText host = dialog.findViewById(R.id.host_dialog_host);
        EditText key = dialog.findViewById(R.id.host_dialog_key);
        // The submit listener gets both fields and the dialog, so it can read the text and close
        // the dialog.
        dialog.findViewById(R.id.host_dialog_submit)
                .setOnClickListener(new DialogSubmitListener(this, host, key, dialog));
        dialog.findViewById(R.id.host_dialog_cancel)
                .setOnClickListener(new DialogDismissListener(this, dialog));
        dialog.show();
    }
}
