/*
 * Sends a view click either to the About screen's update-check handler or to the Settings add-user
 * handler, picked by an integer code.
 */
package com.norvabex.ui;

import android.view.View;

public final class DispatchClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public DispatchClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        Object target = this.target;
        // Codes other than 0 and 1 leave the click unhandled, and a target of the wrong class
        // fails the cast.
        switch (type) {
            case 0:
                AboutActivity.dispatchCheckUpdatesClick((AboutActivity) target, view);
                return;
            case 1:
                SettingsActivity.onAddUserClick((SettingsActivity) target, view);
                return;
        }
    }
}
