/*
 * Groups the four TOTP operation sets (secret, enrollment, configuration and login) behind one
 * TotpService Spring component. Each accessor returns the instance injected at construction, so
 * every caller of this service works with the same collaborators. The constructor rejects nulls,
 * so no accessor can ever return null.
 */
package com.seldevel.ecx.mfa.totp.service.defaults;

import com.seldevel.ecx.mfa.totp.service.TotpConfigurationOperations;
import com.seldevel.ecx.mfa.totp.service.TotpEnrollmentOperations;
import com.seldevel.ecx.mfa.totp.service.TotpLoginOperations;
import com.seldevel.ecx.mfa.totp.service.TotpSecretOperations;
import com.seldevel.ecx.mfa.totp.service.TotpService;

import static java.util.Objects.requireNonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultTotpService implements TotpService {
	private final TotpSecretOperations secretOps;
	private final TotpEnrollmentOperations enrollmentOps;
	private final TotpConfigurationOperations configOps;
	private final TotpLoginOperations loginOps;

	@Autowired
	public DefaultTotpService(TotpSecretOperations secretOps, TotpEnrollmentOperations enrollmentOps,
			TotpConfigurationOperations configOps, TotpLoginOperations loginOps) {
		// Each dependency goes through requireNonNull, so a missing collaborator fails with
		// NullPointerException while the bean is being built rather than on first use.
		this.secretOps = requireNonNull(secretOps);
		this.enrollmentOps = requireNonNull(enrollmentOps);
		this.configOps = requireNonNull(configOps);
		this.loginOps = requireNonNull(loginOps);
	}

	@Override
	public TotpSecretOperations secret() {
		return this.secretOps;
	}

	@Override
	public TotpEnrollmentOperations enrollment() {
		return this.enrollmentOps;
	}

	@Override
	public TotpConfigurationOperations configuration() {
		return this.configOps;
	}

	@Override
	public TotpLoginOperations login() {
		return this.loginOps;
	}

}
