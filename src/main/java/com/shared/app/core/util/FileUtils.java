package com.shared.app.core.util;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

/**
 * A short progress message over the current screen, and a directory check.
 */
public final class FileUtils {

    private static Toast message;

    public static void showMessage(Context context, String text) {
        hideMessage();
        message = Toast.makeText(context, text, Toast.LENGTH_LONG);
        message.show();
    }

    public static void hideMessage() {
        if (message != null) {
            message.cancel();
            message = null;
        }
    }

    public static boolean directoryExists(String path) {
        return new File(path).isDirectory();
    }
}
