/*
 * Background body of the install download. The thread started by
 * UpdateDialogFragment.onInstallClick invokes it, and it hands the update info to UpdateChecker
 * along with a ProgressCallback and an ErrorCallback that report back into the dialog's views.
 */
package com.norvabex.updater;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DownloadAction extends Lambda implements Function0 {
    final UpdateDialogFragment fragment;
    final UpdateInfo info;
    final ProgressBar progressBar;
    final TextView statusView;
    final AlertDialog dialog;

    public DownloadAction(UpdateDialogFragment fragment,
                   UpdateInfo info,
                   ProgressBar progressBar,
                   TextView statusView, AlertDialog dialog) {
        super(0);
        this.fragment = fragment;
        this.info = info;
        this.progressBar = progressBar;
        this.statusView = statusView;
        this.dialog = dialog;
    }

    /**
     * Kotlin's thread helper calls this zero-argument Function0 entry; the Unit result carries no
     * value.
     */
    @Override
    public Object invoke() {
        this.download();
        return Unit.INSTANCE;
    }

    public final void download() {
        UpdateChecker checker = UpdateChecker.INSTANCE;
        // This runs on the background thread, and requireContext throws IllegalStateException if
        // the fragment is no longer attached when the thread gets here.
        Context context = this.fragment.requireContext();
        checker.downloadAndInstall(context, this.info,
                new ProgressCallback(this.fragment, this.progressBar, this.statusView),
                new ErrorCallback(this.fragment, this.statusView, this.dialog));
    }
}
