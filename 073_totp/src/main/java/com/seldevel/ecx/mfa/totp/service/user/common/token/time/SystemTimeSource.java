/*
 * Supplies the current system clock time as whole seconds since the epoch, dropping any fraction
 * of a second.
 */
package com.seldevel.ecx.mfa.totp.service.user.common.token.time;

import java.time.Instant;

import org.springframework.stereotype.Component;

@Component
public class SystemTimeSource
	implements TimeSource {

	@Override
	public long findSecondsSinceEpoch() {
		return Instant.now().getEpochSecond();
	}

}
