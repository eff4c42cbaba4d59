/*
 * Checks a TOTP token at login by finding the user by username and passing the token to
 * user.mfa().totp().authenticate. The method returns nothing, so the outcome is whatever that call
 * does.
 */
package com.seldevel.ecx.mfa.totp.service.defaults.ops;

import com.seldevel.ecx.mfa.totp.domain.error.UserNotFoundException;
import com.seldevel.ecx.mfa.totp.service.TotpLoginOperations;
import com.seldevel.ecx.mfa.totp.service.user.UserService;

import static java.util.Objects.requireNonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultTotpLoginOperations implements TotpLoginOperations {

	private final UserService userService;

	@Autowired
	public DefaultTotpLoginOperations(UserService userService) {
		this.userService = requireNonNull(userService);
	}

	@Override
	public void authenticate(String username, String token) {
		// Only the username is null-checked. The token is passed on as given.
		requireNonNull(username);

		userService.findByUsername(username)
				.orElseThrow(() -> UserNotFoundException.forUsername(username))
				.mfa()
				.totp()
				.authenticate(token);
	}
}
