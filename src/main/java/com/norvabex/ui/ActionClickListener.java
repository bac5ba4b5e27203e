package com.norvabex.ui;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import p2.t_2;

public final class ActionClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public ActionClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        PasswordTransformationMethod passwordTransformationMethod;
        int type = this.type;
        Object target = this.target;
        // Case 3 is still matched for type 3 even though it follows the default label. Only types
        // 0, 1 and 3 avoid the default branch.
        switch (type) {
            case 0:
                SettingsActivity.onRegenCertClick((SettingsActivity) target, view);
                return;
            case 1:
                UserEditDialogFragment.onCancelClicked((UserEditDialogFragment) target, view);
                return;
            default:
                t_2 toggleDelegate = (t_2) target;
                TextView textView = toggleDelegate.f;
                if (textView != null) {
                    // The caret position is read before the transformation changes and is put back
                    // afterwards. A value of -1, meaning no selection, is not restored.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView currentView = toggleDelegate.f;
                    // Toggle between hidden and visible password text
                    if (currentView == null || !(currentView.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordTransformationMethod = PasswordTransformationMethod.getInstance();
                    } else {
                        passwordTransformationMethod = null;
                    }
                    toggleDelegate.f.setTransformationMethod(passwordTransformationMethod);
                    if (selectionEnd >= 0) {
                        toggleDelegate.f.setSelection(selectionEnd);
                    }
                    toggleDelegate.q();
                    return;
                }
                return;
            case 3:
                p2.e_2 clearDelegate = (p2.e_2) target;
                // If the delegate has no edit text, nothing is cleared and q is not called.
                EditText editText = clearDelegate.i;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearDelegate.q();
                    return;
                }
                return;
        }
    }
}
