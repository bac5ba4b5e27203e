/*
 * Passes a dialog button press, together with the dialog and its which-button value, to a static
 * handler on the owning activity chosen by an integer code.
 */
package com.norvabex.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final AppCompatActivity activity;

    public DialogClickListener(AppCompatActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int type = this.type;
        AppCompatActivity activity = this.activity;
        // Code 0 calls the all-files grant handler on MainActivity, and every other code confirms
        // certificate regeneration, so the stored activity must match its branch or the cast
        // fails.
        switch (type) {
            case 0:
                MainActivity.onAllFilesGrantClick((MainActivity) activity, dialogInterface, which);
                return;
            default:
                SettingsActivity.onRegenerateCertConfirmed((SettingsActivity) activity, dialogInterface, which);
                return;
        }
    }
}
