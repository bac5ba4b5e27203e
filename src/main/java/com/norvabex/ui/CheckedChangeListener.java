/*
 * Relays a compound button's checked change, together with its new state, to a static handler
 * chosen by an integer code.
 */
package com.norvabex.ui;

import android.view.KeyEvent;
import android.widget.CompoundButton;

/**
 * Type 0 expects the SettingsActivity as the target and handles its SSL switch.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    public final KeyEvent.Callback target;

    public CheckedChangeListener(KeyEvent.Callback target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int type = this.type;
        KeyEvent.Callback target = this.target;
        // Any code other than 0 ignores the change; the target is stored only as a
        // KeyEvent.Callback and is cast to the handler's class when code 0 fires.
        switch (type) {
            case 0:
                SettingsActivity.onSslSwitchChanged((SettingsActivity) target, compoundButton, isChecked);
                return;
        }
    }
}
