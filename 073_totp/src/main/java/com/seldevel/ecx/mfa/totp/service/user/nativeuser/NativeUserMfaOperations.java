/*
 * Exposes one user's TOTP operations through the UserMfaOperations interface and returns the same
 * instance on every totp() call. NativeUserProvider creates one of these with new for each user it
 * looks up.
 */
package com.seldevel.ecx.mfa.totp.service.user.nativeuser;

import com.seldevel.ecx.mfa.totp.domain.user.UserMfaOperations;
import com.seldevel.ecx.mfa.totp.domain.user.UserTotpOperations;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

public class NativeUserMfaOperations
	implements UserMfaOperations {

	private final NativeUserTotpOperations totpOperations;

	@Autowired
	public NativeUserMfaOperations(NativeUserTotpOperations totpOperations) {
		this.totpOperations = Objects.requireNonNull(totpOperations);
	}

	@Override
	public UserTotpOperations totp() {
		return totpOperations;
	}

}
