/*
 * Sends a click on the main screen to its toggle handler for code 0, or to its copy-URL handler
 * for any other code, and always passes the same stored activity.
 */
package com.norvabex.ui;

import android.view.View;

public final class MainClickListener implements View.OnClickListener {
    public final int type;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        MainActivity activity = this.activity;
        switch (type) {
            case 0:
                MainActivity.onToggleClick(activity, view);
                return;
            default:
                MainActivity.onCopyUrlClick(activity, view);
                return;
        }
    }
}
