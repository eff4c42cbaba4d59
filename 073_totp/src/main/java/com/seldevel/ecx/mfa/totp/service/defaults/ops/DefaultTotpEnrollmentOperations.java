/*
 * Handles TOTP enrollment. enroll finds the user by the username carried in an EnrollmentRequest
 * and passes that request's secret, wrapped in a TotpEnrollmentRequest, to the user's TOTP object.
 * isEnrolled, expire and canExpireSecret instead look the user up by id. Every path raises
 * UserNotFoundException when no user matches.
 */
package com.seldevel.ecx.mfa.totp.service.defaults.ops;

import com.seldevel.ecx.mfa.totp.domain.enrollment.EnrollmentRequest;
import com.seldevel.ecx.mfa.totp.domain.error.UserNotFoundException;
import com.seldevel.ecx.mfa.totp.domain.user.Requester;
import com.seldevel.ecx.mfa.totp.domain.user.User;
import com.seldevel.ecx.mfa.totp.service.TotpEnrollmentOperations;
import com.seldevel.ecx.mfa.totp.service.user.UserService;
import com.seldevel.ecx.mfa.totp.service.user.mfa.totp.TotpEnrollmentRequest;

import static java.util.Objects.requireNonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultTotpEnrollmentOperations implements TotpEnrollmentOperations {
	private final UserService userService;

	@Autowired
	public DefaultTotpEnrollmentOperations(UserService userService) {
		this.userService = requireNonNull(userService);
	}

	@Override
	public void enroll(EnrollmentRequest request) {
		// A null request fails here, before its username or secret is read.
		requireNonNull(request);

		String username = request.getUsername();
		String secret = request.getSecret();

		// An unknown username ends in UserNotFoundException.forUsername, so no
		// TotpEnrollmentRequest is built for a missing user.
		User user = userService.findByUsername(username).orElseThrow(() -> UserNotFoundException.forUsername(username));
		// Only the secret is carried into the user-level request. The username serves solely to
		// find the user.
		TotpEnrollmentRequest userEnrollmentRequest = new TotpEnrollmentRequest(secret);

		user.mfa().totp().enroll(userEnrollmentRequest);
	}

	@Override
	public boolean isEnrolled(long userId) {
		return findUserById(userId).mfa().totp().isEnrolled();
	}

	private User findUserById(long userId) {
		return userService.findById(userId).orElseThrow(() -> UserNotFoundException.forId(userId));
	}

	@Override
	public void expire(long userId, Requester requester) {
		requireNonNull(requester);

		findUserById(userId).mfa().totp().expire(requester);
	}

	@Override
	public boolean canExpireSecret(long userId, Requester requester) {
		requireNonNull(requester);

		return findUserById(userId).mfa().totp().canExpireSecret(requester);
	}
}
