/*
 * Shows an available update and drives its install. newInstance stores the UpdateInfo, and
 * onCreateDialog builds the dialog and attaches a DialogShowListener whose button listener routes
 * clicks back to onInstallClick. That method either opens the unknown-sources settings screen or
 * disables the button and starts a background DownloadAction, whose callbacks update the progress
 * bar and status text.
 */
package com.norvabex.updater;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvabex.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UpdateDialogFragment
        extends DialogFragment {
    /**
     * Set only by newInstance and not written to the arguments or saved state, so an instance the
     * framework recreates starts with null here.
     */
    private UpdateInfo info;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        UpdateInfo info = this.info;
        // With no info there is nothing to show, so the fragment dismisses itself and falls back
        // to the default dialog.
        if (info == null) {
            this.dismiss();
            return super.onCreateDialog(savedInstanceState);
        } else {
            // Inflated with no parent because setView attaches the view to the dialog later. The
            // date line joins the date, the time and the bracketed channel with two spaces between
            // each.
            View view = LayoutInflater.from(this.requireContext()).inflate(
                    R.layout.dialog_update, null, false);
            ((TextView) view.findViewById(R.id.tvUpdateVersion)).setText(
                    this.getString(
                            R.string.update_version, info.getVersionName(),
                            info.getVersionCode()));
            ((TextView) view.findViewById(R.id.tvUpdateDate)).setText(
                    info.getReleaseDate() + "  " + info.getReleaseTime() + "  [" + info.getChannel() + ']');
            ((TextView) view.findViewById(R.id.tvChangelog)).setText(
                    info.getChangelog());
            ProgressBar progressBar =
                    (ProgressBar) view.findViewById(R.id.updateProgress);
            TextView statusView = (TextView) view.findViewById(R.id.tvUpdateStatus);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.requireContext());
            // The positive button gets a null listener here; its working handler is installed by
            // DialogShowListener after show.
            builder.setTitle(R.string.update_available).setView(view).setPositiveButton(
                    R.string.update_install, null).
                    setNegativeButton(R.string.update_later, null);
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogShowListener(
                    this, info, progressBar, statusView, dialog));
            return dialog;
        }
    }

    /**
     * Before Android O there is no per-app permission to install packages, so this returns true.
     * From O on, it asks the package manager.
     */
    private final boolean canInstall() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? true :
                this.requireContext().getPackageManager().canRequestPackageInstalls();
    }

    public static void onInstallClick(UpdateDialogFragment fragment, ProgressBar progressBar, TextView statusView,
            UpdateInfo info, AlertDialog dialog, View button) {
        // Without permission the button stays enabled and nothing downloads, so the user can tap
        // again after granting it in settings.
        if (!fragment.canInstall()) {
            fragment.promptInstallPermission();
        } else {
            // Disabling the button first stops further clicks while this download runs. The thread
            // is started at once as a non-daemon thread, with the default name and priority (the
            // -1).
            button.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(fragment.getString(R.string.update_downloading));
            // start the download in the background
            ThreadsKt.thread(true, false, null, null, -1, new DownloadAction(fragment, info,
                    progressBar, statusView, dialog));
        }

    }

    private final void promptInstallPermission() {
        // The settings screen exists only from O on; below that canInstall is already true, so
        // onInstallClick does not come here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            String packageUri = "package:" + this.requireContext().getPackageName();
            intent.setData(Uri.parse(packageUri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        }

    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        public UpdateDialogFragment newInstance(UpdateInfo info) {
            UpdateDialogFragment fragment = new UpdateDialogFragment();
            fragment.info = info;
            return fragment;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
