/*
 * Lock handle that keeps a lock name and time and passes both to a shared LockMap when released.
 */
package com.seldevel.ecx.serviceprovider.common.resourcelocker.impl;

import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLock;

/**
 * ResourceLockImpl - impl of ResourceLock interface.
 * 
 */
public class ResourceLockImpl implements ResourceLock {
    private final String name;
    private final long time;
    private final LockMap lockMap;

    public ResourceLockImpl(String name, long time, LockMap lockMap) {
        this.name = name;
        this.time = time;
        this.lockMap = lockMap;
    }

    @Override
    public void release() {
        // Unlock gets the same name and time pair given at construction.
        lockMap.unlock(name, time);
    }
}
