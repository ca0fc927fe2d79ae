/*
 * Thin wrappers over AlertDialog.Builder that build and show a dialog in one call; each listener
 * goes straight to its button, and a null listener lets the button close the dialog with no
 * callback.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Plain alert dialogs: a message with an OK button, or a question with two buttons.
 */
public class DialogUtils {
    public static void showDialog(Activity activity, String title, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener).show();
    }

    /**
     * The two strings become the button labels exactly as given, so the caller supplies any
     * localized text.
     */
    public static void showDialog(Activity activity, String title, String message, String positive, String negative,
                                  DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positive, positiveListener).setNegativeButton(negative, negativeListener).show();
    }
}
