/*
 * Accepts a token if it matches the token generated for any time step in a window around the
 * current step. The current step is the seconds since the epoch divided by the configured period.
 * The window runs from the current step minus the "before" discrepancy to the current step plus
 * the "after" discrepancy. The check returns on the first match.
 */
package com.seldevel.ecx.mfa.totp.service.user.common.token.defaults;

import com.seldevel.ecx.mfa.totp.domain.secret.Base32EncodedSecret;
import com.seldevel.ecx.mfa.totp.service.config.TotpConfiguration;
import com.seldevel.ecx.mfa.totp.service.user.common.token.TokenGenerator;
import com.seldevel.ecx.mfa.totp.service.user.common.token.TokenValidator;
import com.seldevel.ecx.mfa.totp.service.user.common.token.time.TimeSource;

import static java.util.Objects.requireNonNull;

import org.springframework.stereotype.Component;

/**
 * Default implementation for {@link TokenValidator}.
 */
@Component
public class DefaultTokenValidator implements TokenValidator {
	private final TotpConfiguration config;
	private final TimeSource timeSource;
	private final TokenGenerator generator;

	public DefaultTokenValidator(TotpConfiguration config, TimeSource timeSource,
			TokenGenerator generator) {
		this.config = requireNonNull(config);
		this.timeSource = requireNonNull(timeSource);
		this.generator = requireNonNull(generator);
	}

	@Override
	public boolean isValid(Base32EncodedSecret secret, String token) {
		requireNonNull(secret);
		requireNonNull(token);
		
		// Integer division truncates. For example, 1,000,000 seconds with a 30-second period gives
		// step 33333. A period of zero would throw ArithmeticException.
		long currentStep = timeSource.findSecondsSinceEpoch() / config.getTokenTimePeriod();
		long startStep = currentStep - config.getTokenDiscrepancyBefore();
		long endStep = currentStep + config.getTokenDiscrepancyAfter();

		// Both bounds are inclusive, so before+after+1 steps are tried. With before 1 and after 1,
		// steps 33332 to 33334 are checked.
		for (long step = startStep; step <= endStep; step++) {
			if (matchesTokenForStep(step, secret, token)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean matchesTokenForStep(long step, Base32EncodedSecret secret, String token) {
		// The comparison with the user's input is left to Token.matches.
		return generator.generate(secret, step).matches(token);
	}
}
