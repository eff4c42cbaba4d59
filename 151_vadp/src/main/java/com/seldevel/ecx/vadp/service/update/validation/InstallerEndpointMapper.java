/*
 * Builds the InstallerEndpoint an update would connect to by laying the request's non-null fields
 * over the stored Vadp. Credentials are never taken from the request directly. The identity id,
 * taken from the request or else from the stored Vadp, is looked up through UserManager, and that
 * identity's username and cleartext password are used.
 */
package com.seldevel.ecx.vadp.service.update.validation;

import com.seldevel.ecx.vadp.common.domain.UpdateRequest;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.common.error.IdentityNotFoundException;
import com.seldevel.ecx.vadp.remote.installer.InstallerEndpoint;
import com.seldevel.ecx.vadp.service.impl.VadpUserIdentity;
import com.seldevel.ecx.vadp.service.user.UserManager;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import org.springframework.stereotype.Component;

@Component
public class InstallerEndpointMapper {

	private final UserManager userManager;

	public InstallerEndpointMapper(UserManager userManager) {
		this.userManager = Objects.requireNonNull(userManager);
	}

	public InstallerEndpoint toEndpoint(UpdateRequest request, Vadp existing) {
		Objects.requireNonNull(request);
		Objects.requireNonNull(existing);

		VadpUserIdentity user = findIdentityId(request, existing);

		InstallerEndpoint endpoint = new InstallerEndpoint();

		// Example: a request with a null host address and a stored host name of h1 yields h1. An
		// empty string in the request is non-null, so it replaces the stored value.
		String hostAddress = getOrUse(request.getHostAddress(), existing::getHostName);
		String password = user.getCleartextPassword();
		String username = user.getUsername();
		String keyType = getOrUse(request.getKeyType(), existing::getKeyType);
		String keyFingerprint = getOrUse(request.getKeyFingerprint(), existing::getKeyFingerprint);
		String key = getOrUse(request.getKey(), existing::getKey);

		endpoint.setHostAddress(hostAddress);
		endpoint.setUsername(username);
		endpoint.setPassword(password);
		endpoint.setKeyType(keyType);
		endpoint.setKeyFingerprint(keyFingerprint);
		endpoint.setKey(key);

		return endpoint;
	}

	private VadpUserIdentity findIdentityId(UpdateRequest request, Vadp existing) {
		long identityId = getOrUse(request.getIdentityId(), existing::getIdentityId);
		return userManager
				.findById(identityId)
				.orElseThrow(IdentityNotFoundException::new);
	}

	/**
	 * The alternative supplier is called only when the value is null, so the stored getter is
	 * skipped when the request supplies a value.
	 */
	private static <T> T getOrUse(T value, Supplier<T> alternative) {
		return Optional
				.ofNullable(value)
				.orElseGet(alternative);
	}
}
