/*
 * Presents a user's MFA operations behind the User interface. The object holds nothing else, and
 * mfa() returns the same instance it was built with on every call.
 */
package com.seldevel.ecx.mfa.totp.service.user.nativeuser;

import com.seldevel.ecx.mfa.totp.domain.user.User;
import com.seldevel.ecx.mfa.totp.domain.user.UserMfaOperations;

import java.util.Objects;

public class NativeUser
	implements User {

	private final NativeUserMfaOperations mfaOperations;

	public NativeUser(NativeUserMfaOperations mfaOperations) {
		this.mfaOperations = Objects.requireNonNull(mfaOperations);
	}

	@Override
	public UserMfaOperations mfa() {
		return mfaOperations;
	}

}
