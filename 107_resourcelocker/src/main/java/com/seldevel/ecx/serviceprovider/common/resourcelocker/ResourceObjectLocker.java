package com.seldevel.ecx.serviceprovider.common.resourcelocker;

/**
 * 
 * This represents one lockable resource in the resource locker. The instantiation
 * has been separated from locking itself so that it is possible to check if it is
 * already locked without performing lock attempt.
 *
 */
public interface ResourceObjectLocker {

	/**
	 * Returns null when the wait for the lock is interrupted.
	 */
	public ResourceLock lock();

	public boolean isLocked();
	
	public ResourceObjectLocker forceOwnership();
	
}
