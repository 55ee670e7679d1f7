/*
 * Builds and shows a three-button alert explaining a boost. The caller supplies the
 * OperationCallback, and the OK and "Don't show again" buttons both run it. Only the second also
 * writes a false show flag through Utils.setShowInfoDialog, which getShowInfoDialog reports on
 * later calls.
 */
package com.ralvanix.rambooster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralvanix.rambooster.callbacks.OperationCallback;

/**
 * Tells what a boost does before the first one. Confirm boosts, "Don't show again" boosts and
 * turns the dialog off, cancel does nothing.
 */
public class InfoDialog {
    private final Activity activity;
    private final OperationCallback callback;

    public InfoDialog(Activity activity, OperationCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Each call builds and shows a new dialog; the activity must still be alive when this runs.
     */
    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("Boost")
                .setMessage("Boost closes the background processes of running apps to free memory.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSuccess();
                    }
                })
                .setNeutralButton("Don't show again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply() updates the in-memory preferences at once, so a
                        // getShowInfoDialog call made by the callback already reads false.
                        Utils.setShowInfoDialog(activity, false);
                        callback.onSuccess();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
