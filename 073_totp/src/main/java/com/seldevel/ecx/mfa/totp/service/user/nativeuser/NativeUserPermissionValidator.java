package com.seldevel.ecx.mfa.totp.service.user.nativeuser;

import com.seldevel.ecx.mfa.totp.domain.error.TotpOperationNotPermittedException;
import com.seldevel.ecx.mfa.totp.domain.user.Requester;

import java.util.Objects;

import org.springframework.stereotype.Component;

/**
 * Enable, disable and expire share one rule: only a super user may modify TOTP state, for any user
 * including themselves. The target user ID only selects which denial message is used.
 */
@Component
public class NativeUserPermissionValidator {

	/**
	 * Asserts that the user is permitted to enable TOTP MFA for the user with
	 * the supplied user ID.
	 *
	 * @param userId The user to whom TOTP would be enabled
	 * @param requester The user performing the enable TOTP operation
	 * @throws TotpOperationNotPermittedException If not permitted to enable TOTP
	 */
	public void assertHasPermissionToEnable(long userId, Requester requester) {
		assertHasPermissionToModify(userId, requester);
	}

	private void assertHasPermissionToModify(long userId, Requester requester) {
		// userId is a primitive, so only the requester needs a null check.
		Objects.requireNonNull(requester);
		if (doesNotHavePermissionToModify(userId, requester)) {
			// Either branch refuses the operation. The only difference is whether the requester is
			// the target user.
			if (requester.hasId(userId))
				throw new TotpOperationNotPermittedException(
					"A user cannot enable TOTP for himself."
				);
			else
				throw new TotpOperationNotPermittedException(
					"A non-super user cannot enable TOTP for another user."
				);
		}
	}

	private static boolean doesNotHavePermissionToModify(long userId, Requester requester) {
		return !hasPermissionToModify(userId, requester);
	}

	/**
	 * userId is ignored here. Permission depends solely on whether the requester is a super user.
	 */
	private static boolean hasPermissionToModify(long userId, Requester requester) {
		return requester.isSuperUser();
	}

	/**
	 * Asserts that the user is permitted to disable TOTP MFA for the user with
	 * the supplied user ID.
	 *
	 * @param userId The user whose TOTP would be disabled
	 * @param requester The user performing the disable TOTP operation
	 * @throws TotpOperationNotPermittedException If not permitted to disable TOTP
	 */
	public void assertHasPermissionToDisable(long userId, Requester requester) {
		assertHasPermissionToModify(userId, requester);
	}

	/**
	 * Asserts that the user is permitted to expire the TOTP secret for the user
	 * with the supplied user ID.
	 *
	 * @param userId The user whose TOTP secret would be expired
	 * @param requester The user performing the expire TOTP operation
	 * @throws TotpOperationNotPermittedException If not permitted to expire the TOTP secret
	 */
	public void assertHasPermissionToExpire(long userId, Requester requester) {
		assertHasPermissionToModify(userId, requester);
	}

	/**
	 * Determines whether the specified user is permitted to enable TOTP MFA for
	 * the user with the supplied user ID.
	 *
	 * @param userId The user to whom TOTP would be enabled
	 * @param requester The user performing the enable TOTP operation
	 * @return <code>true</code> if permitted to enable TOTP
	 *         <code>false</code> otherwise
	 */
	public boolean hasPermissionToEnable(long userId, Requester requester) {
		// Same rule as the assert methods, but it returns false instead of throwing. A null
		// requester throws NullPointerException when isSuperUser is called.
		return hasPermissionToModify(userId, requester);
	}

	/**
	 * Determines whether the specified user is permitted to disable TOTP MFA
	 * for a specific user.
	 *
	 * @param userId The user whose TOTP would be disabled
	 * @param requester The user performing the disable TOTP operation
	 * @return <code>true</code> if permitted to disable TOTP,
	 *         <code>false</code> otherwise
	 */
	public boolean hasPermissionToDisable(long userId, Requester requester) {
		return hasPermissionToModify(userId, requester);
	}

	/**
	 * Determines whether the specified user is permitted to expire the TOTP
	 * secret for a specific user.
	 *
	 * @param userId The user whose TOTP secret would be expired
	 * @param requester The user performing the expire TOTP operation
	 * @return <code>true</code> if permitted to expire TOTP secret,
	 *         <code>false</code> otherwise
	 */
	public boolean hasPermissionToExpireSecret(long userId, Requester requester) {
		return hasPermissionToModify(userId, requester);
	}

}
