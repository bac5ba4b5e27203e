/*
 * Routes a click that carries a target and an argument either to the adapter's edit handler or to
 * the edit dialog's save handler.
 */
package com.norvabex.ui;

import android.view.View;

import com.norvabex.auth.User;
import com.norvabex.auth.UserManager;

public final class UserClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final Object argument;

    public UserClickListener(Object target, int type, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        Object argument = this.argument;
        Object target = this.target;
        // UserAdapter uses code 0 with a User argument, and UserEditDialogFragment uses 1 with a
        // UserManager argument, so the argument's class depends on the branch and a mismatch fails
        // the cast.
        switch (type) {
            case 0:
                UserAdapter.onEditClicked((UserAdapter) target, (User) argument, view);
                return;
            default:
                UserEditDialogFragment.onSaveClicked((UserEditDialogFragment) target, (UserManager) argument, view);
                return;
        }
    }
}
