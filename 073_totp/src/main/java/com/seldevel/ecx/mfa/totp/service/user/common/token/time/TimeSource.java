/*
 * Abstracts the clock as a count of whole seconds since the epoch.
 */
package com.seldevel.ecx.mfa.totp.service.user.common.token.time;

public interface TimeSource {
	long findSecondsSinceEpoch();
}
