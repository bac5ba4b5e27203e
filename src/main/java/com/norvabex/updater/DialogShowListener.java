/*
 * Wires the update dialog's positive button once the dialog is on screen, handing it an
 * InstallClickListener built from the same fragment, update info, progress views and dialog.
 */
package com.norvabex.updater;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    private final AlertDialog dialog;
    private final UpdateDialogFragment fragment;
    private final ProgressBar progressBar;
    private final TextView statusView;
    private final UpdateInfo info;

    public DialogShowListener(
            UpdateDialogFragment fragment, UpdateInfo info,
            ProgressBar progressBar, TextView statusView, AlertDialog dialog) {
        this.dialog = dialog;
        this.fragment = fragment;
        this.progressBar = progressBar;
        this.statusView = statusView;
        this.info = info;
    }

    /**
     * Runs after show because getButton returns the button only once the dialog has been created.
     * Replacing the button's own click listener here also keeps a click from dismissing the
     * dialog, which the builder's null listener would still do.
     */
    @Override
    public final void onShow(DialogInterface dx) {
        Button btn = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setOnClickListener(new InstallClickListener(this.fragment, this.info,
                this.progressBar, this.statusView, this.dialog));
    }
}
