// Stand-in for PinLockView's PinLockListener (com.andrognito:pinlockview): what the keypad reports.
package com.andrognito.pinlockview;

/**
 * Callbacks for a completed PIN, a change with the PIN's length, or an emptied entry.
 */
public interface PinLockListener {
    void onComplete(String pin);

    void onPinChange(int pinLength, String intermediatePin);

    void onEmpty();
}
