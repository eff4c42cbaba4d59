package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.util;

/**
 * Utility methods related to time.
 */
public class Time {

    private Time() {}

    /**
     * Causes the currently executing thread to sleep for the specified number of milliseconds. Catches and resets the
     * interrupted flag if the thread sleeping is interrupted.
     *
     * @param time The amount of time to sleep, in milliseconds.
     * @see Thread#sleep(long)
     */
    public static void sleepForMs(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it. The sleep ends early, and
            // no exception reaches the caller.
            Thread.currentThread().interrupt();
        }
    }
}
