/*
 * Exposes TOTP enable, disable and delete actions and their state checks for a user looked up by
 * id. Every method finds the user again through UserService and then delegates to the object
 * reached by user.mfa().totp(). An unknown id ends in UserNotFoundException. No state is kept
 * between calls.
 */
package com.seldevel.ecx.mfa.totp.service.defaults.ops;

import com.seldevel.ecx.mfa.totp.domain.error.UserNotFoundException;
import com.seldevel.ecx.mfa.totp.domain.user.Requester;
import com.seldevel.ecx.mfa.totp.domain.user.User;
import com.seldevel.ecx.mfa.totp.service.TotpConfigurationOperations;
import com.seldevel.ecx.mfa.totp.service.user.UserService;

import static java.util.Objects.requireNonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultTotpConfigurationOperations implements TotpConfigurationOperations {
	private final UserService userService;

	@Autowired
	public DefaultTotpConfigurationOperations(UserService userService) {
		this.userService = requireNonNull(userService);
	}

	@Override
	public void enable(long userId, Requester requester) {
		// The requester is checked before the user lookup, so a null requester fails with
		// NullPointerException even when the id is unknown.
		requireNonNull(requester);

		findById(userId).mfa().totp().enable(requester);
	}

	/**
	 * Turns an empty Optional from UserService into UserNotFoundException.forId(id), so the public
	 * methods never see a missing user.
	 */
	private User findById(long id) {
		return userService.findById(id).orElseThrow(() -> UserNotFoundException.forId(id));
	}

	@Override
	public boolean isEnabled(long userId) {
		return findById(userId).mfa().totp().isEnabled();
	}

	@Override
	public boolean canEnable(long userId, Requester requester) {
		requireNonNull(requester);

		return findById(userId).mfa().totp().canEnable(requester);
	}

	@Override
	public void disable(long userId, Requester requester) {
		requireNonNull(requester);

		findById(userId).mfa().totp().disable(requester);
	}

	@Override
	public boolean isDisabled(long userId) {
		return findById(userId).mfa().totp().isDisabled();
	}

	@Override
	public boolean canDisable(long userId, Requester requester) {
		requireNonNull(requester);

		return findById(userId).mfa().totp().canDisable(requester);
	}

	/**
	 * Unlike enable and disable, delete takes no requester, so there is nothing to null-check
	 * before the lookup.
	 */
	@Override
	public void delete(long userId) {
		findById(userId).mfa().totp().delete();
	}
}
