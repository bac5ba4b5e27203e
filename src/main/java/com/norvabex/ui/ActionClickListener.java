/*
 * Routes a view click to one of two static handlers, picked by an integer code fixed at
 * construction, and passes the stored target cast to that handler's class.
 */
package com.norvabex.ui;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public ActionClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        Object target = this.target;
        // Only codes 0 and 1 are handled; any other code makes the click do nothing, and a target
        // of the wrong class fails the cast.
        switch (type) {
            case 0:
                SettingsActivity.onRegenCertClick((SettingsActivity) target, view);
                return;
            case 1:
                UserEditDialogFragment.onCancelClicked((UserEditDialogFragment) target, view);
                return;
        }
    }
}
