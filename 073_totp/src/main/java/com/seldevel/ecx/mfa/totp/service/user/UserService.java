package com.seldevel.ecx.mfa.totp.service.user;

import com.seldevel.ecx.mfa.totp.domain.user.User;

import java.util.Optional;

/**
 * Wrapper interface that serves user information to others.
 *
 * @see UserProvider
 */
public interface UserService {
	/**
	 * Retrieves the user associated with the provided username.
	 * 
	 * @param username
	 *            is the username.
	 * @return If the user was found, then an Optional describing the user.
	 */
	Optional<User> findByUsername(String username);

	/**
	 * Retrieves the user associated with the provided identifier.
	 * 
	 * @param id
	 *            is the user identifier.
	 * @return an Optional describing the User if the user exists, or an empty
	 *         Optional if the user does not exist.
	 */
	Optional<User> findById(long id);
}
