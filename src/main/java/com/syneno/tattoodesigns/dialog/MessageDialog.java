/*
 * Offers two ways to show text: a titled alert whose OK button only dismisses it, and a short
 * toast.
 */
package com.syneno.tattoodesigns.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Shows the app's messages: a dialog with an OK button, or a short toast.
 */
public class MessageDialog {

    public void showDialog(Context context, String title, String message, boolean cancelable) {
        // A null listener on OK still dismisses the dialog; cancelable decides whether back or an
        // outside tap also closes it.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
