/*
 * Stamps the current time in milliseconds and an expiry moment timeout seconds later, then reports
 * whether that moment has passed and how many milliseconds remain.
 */
package com.seldevel.ecx.serviceprovider.common.resourcelocker.impl;

public class LockInfo {
    private final long time;
    private final long expire;

    public LockInfo(int timeout) {
        time = System.currentTimeMillis();
        // Seconds become milliseconds: a timeout of 30 sets expire to time plus 30000.
        expire = time + (timeout * 1000);
    }

    public long getTime() {
        return time;
    }

    public long getWaitTime() {
        long time = System.currentTimeMillis();
        if (time > expire)
            return 0;

        return expire - time;
    }

    public boolean isExpired() {
        long time = System.currentTimeMillis();
        return (time > expire);
    }
}
