/*
 * Maps each lock name to a LockInfo entry, guarded by the map's monitor. A lock call takes the
 * name when it is free, when its entry is expired, or when ownership is forced, and returns that
 * entry's time as the token unlock must present; otherwise it waits on the holder's entry and
 * retries.
 */
package com.seldevel.ecx.serviceprovider.common.resourcelocker.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class powers the ResourceLocker.
 *
 */
public class LockMap {

	private final Map<String, LockInfo> map;

	public LockMap() {
		map = new HashMap<>();
	}

	public long lock(String name, int timeout, boolean forceOwnership) throws InterruptedException {
		LockInfo existing = null;
		LockInfo expired = null;
		LockInfo li = null;
		synchronized (map) {
			LockInfo lockInfo = map.get(name);
			if(forceOwnership){
				expired = lockInfo;
				li = new LockInfo(timeout);
				map.put(name, li);
			}else{
				if (lockInfo == null || lockInfo.isExpired()) {
					expired = lockInfo;
					li = new LockInfo(timeout);
					map.put(name, li);
				} else {
					existing = lockInfo;
				}
			}
		}
		if (existing != null) {
			// The entry is rechecked while holding its monitor, so an unlock that removes it
			// either happens first and the wait is skipped, or must wait for this monitor and its
			// notifyAll then reaches the waiter.
			synchronized (existing) {
				boolean current;
				synchronized (map) {
					current = map.get(name) == existing;
				}
				long waitTime = existing.getWaitTime();
				if (current && waitTime > 0) {
					existing.wait(waitTime);
				}
			}
			return lock(name, timeout, false);
		} else {
			if (expired != null) {
				synchronized (expired) {
					expired.notifyAll();
				}
			}
			return li.getTime();
		}
	}

	public void unlock(String name, long time) {
		LockInfo removed = null;
		synchronized (map) {
			LockInfo lockInfo = map.get(name);
			if (lockInfo != null) {
				if (lockInfo.getTime() == time) {
					removed = lockInfo;
					map.remove(name);
				}
			}
		}
		if (removed != null) {
			synchronized (removed) {
				removed.notifyAll();
			}
		}
	}

	public boolean isLocked(String name) {
		boolean value = false;
		synchronized (map) {
			LockInfo lockInfo = map.get(name);
			if (lockInfo != null && !lockInfo.isExpired()) {
				value = true;
			}
		}
		return value;
	}
}
