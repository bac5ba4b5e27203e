package com.norvabex.ui;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

/**
 * Type 0 expects the SettingsActivity SSL switch. Any other value expects a Chip as the target.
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
        switch (type) {
            case 0:
                SettingsActivity.onSslSwitchChanged((SettingsActivity) target, compoundButton, isChecked);
                return;
            default:
                // The change is forwarded to the chip's listener field i only when it is set.
                // Otherwise it is ignored.
                CompoundButton.OnCheckedChangeListener listener = ((Chip) target).i;
                if (listener != null) {
                    listener.onCheckedChanged(compoundButton, isChecked);
                }
                return;
        }
    }
}
