/*
 * Serves user lookups by passing each one straight to NativeUserProvider, which turns a missing
 * user into an empty Optional instead of an exception.
 */
package com.seldevel.ecx.mfa.totp.service.user.defaults;

import com.seldevel.ecx.mfa.totp.domain.user.User;
import com.seldevel.ecx.mfa.totp.service.user.UserService;
import com.seldevel.ecx.mfa.totp.service.user.nativeuser.NativeUserProvider;

import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultUserService
	implements UserService {

	private final NativeUserProvider nativeUserProvider;

	@Autowired
	public DefaultUserService(NativeUserProvider nativeUserProvider) {
		this.nativeUserProvider = Objects.requireNonNull(nativeUserProvider);
	}

	@Override
	public Optional<User> findByUsername(String username) {
		// A null username fails here with NullPointerException before the provider or its DAO is
		// reached.
		Objects.requireNonNull(username);
		return nativeUserProvider.findByUsername(username);
	}

	@Override
	public Optional<User> findById(long id) {
		return nativeUserProvider.findById(id);
	}

}
