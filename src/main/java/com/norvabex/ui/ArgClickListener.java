/*
 * Forwards a click to a static handler together with a target and one extra argument, both fixed
 * at construction and cast on each click to the handler's parameter types.
 */
package com.norvabex.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.norvabex.auth.User;

public final class ArgClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final Object argument;

    /**
     * The target comes before the code here, which is the reverse of the ActionClickListener
     * constructor.
     */
    public ArgClickListener(Object target, int type, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        Object argument = this.argument;
        Object target = this.target;
        // Only code 0 reaches the network save handler; every other code deletes the user held as
        // argument, as with the 1 that UserAdapter passes.
        switch (type) {
            case 0:
                SettingsActivity.onSaveNetworkClick((SettingsActivity) target, (AutoCompleteTextView) argument, view);
                return;
            default:
                UserAdapter.onDeleteClicked((UserAdapter) target, (User) argument, view);
                return;
        }
    }
}
