/*
 * Callback that receives the four-digit string once PinLockView's entry completes.
 */
package com.cyrovio.cm.lib.Lock;

public interface PinFinishListener {
    public void onFinish(String pin);
}
