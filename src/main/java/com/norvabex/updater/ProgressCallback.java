/*
 * Reports download progress: each value is posted to the UI thread, where it moves the progress
 * bar and rewrites the status text with the update_downloading_pct string.
 */
package com.norvabex.updater;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvabex.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ProgressCallback extends Lambda implements Function1 {
    final UpdateDialogFragment fragment;
    final ProgressBar progressBar;
    final TextView statusView;

    public ProgressCallback(UpdateDialogFragment fragment,
                     ProgressBar progressBar,
                     TextView statusView) {
        super(1);
        this.fragment = fragment;
        this.progressBar = progressBar;
        this.statusView = statusView;
    }

    /**
     * Erased Function1 entry: the value is taken as any Number and truncated by intValue, so a
     * Long or Double percentage also works, while a non-Number throws ClassCastException.
     */
    @Override
    public Object invoke(Object value) {
        this.invoke(((Number) value).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(int progress) {
        // Progress arriving after the dialog was dismissed, here or on the UI thread, has no screen
        // left to show it.
        Activity activity = this.fragment.getActivity();
        if (activity == null) return;
        final UpdateDialogFragment fragment = this.fragment;
        // View updates are posted to the UI thread because invoke is called from the download's
        // background thread.
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                if (!fragment.isAdded()) return;
                progressBar.setProgress(progress);
                statusView.setText(fragment.getString(R.string.update_downloading_pct, progress));
            }
        });
    }
}
