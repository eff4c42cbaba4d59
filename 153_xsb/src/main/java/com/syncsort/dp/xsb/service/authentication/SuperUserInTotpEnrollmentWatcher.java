package com.syncsort.dp.xsb.service.authentication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Told when the super user's sessions were ended for a TOTP enrolment change.
 */
public class SuperUserInTotpEnrollmentWatcher {

	private static final Logger logger = LoggerFactory.getLogger(SuperUserInTotpEnrollmentWatcher.class);

	private volatile long lastNotice;

	public void notifyInEnrollment() {
		lastNotice = System.currentTimeMillis();
		logger.info("The super user's sessions were ended for a TOTP enrollment change");
	}

	public long getLastNotice() {
		return lastNotice;
	}
}
