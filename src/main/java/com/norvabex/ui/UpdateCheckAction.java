/*
 * Runs the update check for AboutActivity as a no-argument Kotlin function that the activity
 * starts on a background thread. checkForUpdates asks UpdateChecker for the channel saved in
 * settings and passes the result to the UI thread through UpdateRunnable. onUpdateResult restores
 * the button's enabled state and label. It then shows an update dialog when an UpdateInfo exists,
 * or a short "up to date" toast when the result is null.
 */
package com.norvabex.ui;

import android.widget.Toast;

import com.norvabex.R;
import com.norvabex.databinding.ActivityAboutBinding;
import com.norvabex.settings.AppSettings;
import com.norvabex.updater.UpdateChecker;
import com.norvabex.updater.UpdateDialogFragment;
import com.norvabex.updater.UpdateInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class UpdateCheckAction extends Lambda implements Function0 {
    final AboutActivity this$0;

    public UpdateCheckAction(AboutActivity aboutActivity) {
        // The arity 0 passed to Lambda matches Function0's no-argument invoke.
        super(0);
        this.this$0 = aboutActivity;
    }

    /**
     * Static entry point that forwards to the private result handler.
     */
    public static void showUpdateResult(AboutActivity activity, UpdateInfo updateInfo) {
        onUpdateResult(activity, updateInfo);
    }

    private static final void onUpdateResult(AboutActivity this$0, UpdateInfo updateInfo) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ActivityAboutBinding activityAboutBinding = this$0.binding;
        if (activityAboutBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Re-enabling here undoes the disable done in onCheckUpdatesClick, so a new check can
        // start.
        activityAboutBinding.btnCheckUpdates.setEnabled(true);
        ActivityAboutBinding activityAboutBinding2 = this$0.binding;
        if (activityAboutBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityAboutBinding2.btnCheckUpdates.setText(this$0.getString(R.string.update_check_now));
        if (updateInfo != null) {
            // A non-null result opens the dialog under the fragment tag "update".
            UpdateDialogFragment.Companion.newInstance(updateInfo).show(this$0.getSupportFragmentManager(), "update");
            return;
        }
        Toast.makeText(this$0, R.string.update_up_to_date, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Object invoke() {
        checkForUpdates();
        return Unit.INSTANCE;
    }

    public final void checkForUpdates() {
        UpdateChecker updateChecker = UpdateChecker.INSTANCE;
        // Read on the background thread; onCreate must already have assigned it, or the
        // uninitialized-property exception below is thrown.
        AppSettings appSettings = this.this$0.settings;
        if (appSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
        }
        final UpdateInfo updateInfo = updateChecker.check(appSettings.getUpdateChannel());
        final AboutActivity aboutActivity = this.this$0;
        // The update views may only be touched on the UI thread, so the result is posted there.
        aboutActivity.runOnUiThread(new UpdateRunnable(aboutActivity, updateInfo));
    }
}
