package com.syncsort.dp.xsb.service.authentication;

import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

/**
 * Told when the native admin's password changes, so that logins made with the old one are
 * known to be stale.
 */
@Component
public class PasswordChangeWatcher {

	private final AtomicLong lastChange = new AtomicLong();

	public void notifyNativeAdminUserPasswordChanged() {
		lastChange.set(System.currentTimeMillis());
	}

	/**
	 * @return when the native admin's password last changed (ms since the epoch), 0 if never
	 */
	public long getLastNativeAdminUserPasswordChange() {
		return lastChange.get();
	}
}
