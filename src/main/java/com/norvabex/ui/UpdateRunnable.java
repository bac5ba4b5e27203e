/*
 * Delivers an update-check result to the screen that asked for it, as a Runnable whose code is set
 * by whichever constructor was used.
 */
package com.norvabex.ui;

import com.norvabex.updater.UpdateInfo;

import androidx.appcompat.app.AppCompatActivity;

public final class UpdateRunnable implements Runnable {
    public final int type;
    public final AppCompatActivity activity;
    public final UpdateInfo updateInfo;

    /**
     * Code 0 means the About screen's result is shown through UpdateCheckAction.
     */
    public UpdateRunnable(AboutActivity activity, UpdateInfo updateInfo) {
        this.type = 0;
        this.activity = activity;
        this.updateInfo = updateInfo;
    }

    /**
     * Code 1 means the main screen's manual-update handler receives the result.
     */
    public UpdateRunnable(MainActivity activity, UpdateInfo updateInfo) {
        this.type = 1;
        this.updateInfo = updateInfo;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int type = this.type;
        UpdateInfo updateInfo = this.updateInfo;
        AppCompatActivity activity = this.activity;
        // Only the constructors set the final code, so each branch's cast always matches the
        // activity that was stored.
        switch (type) {
            case 0:
                UpdateCheckAction.showUpdateResult((AboutActivity) activity, updateInfo);
                return;
            default:
                MainActivity.onManualUpdateResult((MainActivity) activity, updateInfo);
                return;
        }
    }
}
