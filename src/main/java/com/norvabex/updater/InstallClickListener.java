/*
 * Click handler for the update dialog's install button. It holds the dialog's views and info and
 * passes them, together with the clicked view, to UpdateDialogFragment.onInstallClick, which
 * decides between asking for install permission and starting the download.
 */
package com.norvabex.updater;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class InstallClickListener implements View.OnClickListener {
    private final UpdateDialogFragment fragment;
    private final ProgressBar progressBar;
    private final TextView statusView;
    private final UpdateInfo info;
    private final AlertDialog dialog;

    public InstallClickListener(UpdateDialogFragment fragment,
                         UpdateInfo info,
                         ProgressBar progressBar,
                         TextView statusView,
                         AlertDialog dialog) {
        this.fragment = fragment;
        this.progressBar = progressBar;
        this.statusView = statusView;
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        // The clicked view is passed on as the button that onInstallClick disables.
        UpdateDialogFragment.onInstallClick(this.fragment, this.progressBar,
                this.statusView, this.info, this.dialog, it);
    }
}
