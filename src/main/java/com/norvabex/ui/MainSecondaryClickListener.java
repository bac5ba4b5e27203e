/*
 * Sends a click on the main screen to its open-in-browser handler for code 0, or to its share-URL
 * handler for any other code, and always passes the stored activity.
 */
package com.norvabex.ui;

import android.view.View;

public final class MainSecondaryClickListener implements View.OnClickListener {
    public final int type;
    public final MainActivity activity;

    public MainSecondaryClickListener(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        MainActivity activity = this.activity;
        switch (type) {
            case 0:
                MainActivity.onOpenBrowserClick(activity, view);
                return;
            default:
                MainActivity.onShareUrlClick(activity, view);
                return;
        }
    }
}
