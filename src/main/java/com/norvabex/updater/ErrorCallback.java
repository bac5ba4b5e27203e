/*
 * Reports a failed download. Given a message from the download, it posts to the UI thread, writes
 * the message into the status view through the update_error string and re-enables the install
 * button so the user can try again.
 */
package com.norvabex.updater;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvabex.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ErrorCallback extends Lambda implements Function1 {
    final UpdateDialogFragment fragment;
    final TextView statusView;
    final AlertDialog dialog;

    public ErrorCallback(UpdateDialogFragment fragment,
                  TextView statusView,
                  AlertDialog dialog) {
        super(1);
        this.fragment = fragment;
        this.statusView = statusView;
        this.dialog = dialog;
    }

    /**
     * Erased Function1 entry: it casts the argument to String, so an argument of any other type
     * throws ClassCastException.
     */
    @Override
    public Object invoke(Object value) {
        this.invoke((String) value);
        return Unit.INSTANCE;
    }

    public final void invoke(String msg) {
        // Same detach rule as ProgressCallback: nothing is shown once the fragment is gone.
        Activity activity = this.fragment.getActivity();
        if (activity == null) return;
        final UpdateDialogFragment fragment = this.fragment;
        final String message = msg;
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                if (!fragment.isAdded()) return;
                statusView.setText(fragment.getString(R.string.update_error, message));
                // The button was disabled when the download started in onInstallClick; enabling it
                // here is what allows a retry.
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setEnabled(true);
            }
        });
    }
}
