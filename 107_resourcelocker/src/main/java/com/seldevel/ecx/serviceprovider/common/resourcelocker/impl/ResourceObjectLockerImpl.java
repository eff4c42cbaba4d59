/*
 * Binds one lock name and timeout to the shared LockMap and turns a successful lock call into a
 * ResourceLockImpl holding the name and the returned time.
 */
package com.seldevel.ecx.serviceprovider.common.resourcelocker.impl;

import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLock;
import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceObjectLocker;

public class ResourceObjectLockerImpl implements ResourceObjectLocker {

	private final LockMap lockMap;
	private final String name;
	private final int timeout;
	private boolean forceOwnership;

	public ResourceObjectLockerImpl(LockMap lockMap, String name, int timeout) {
		this.lockMap = lockMap;
		this.name = name;
		this.timeout = timeout;
		forceOwnership = false;
	}
	
	@Override
	public ResourceLock lock() {
		long lockTime;
		try {
			lockTime = lockMap.lock(name, timeout, forceOwnership);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		return new ResourceLockImpl(name, lockTime, lockMap);
	}

	@Override
	public boolean isLocked() {
		return lockMap.isLocked(name);
	}

	@Override
	public ResourceObjectLocker forceOwnership() {
		this.forceOwnership = true;
		return this;
	}

}
