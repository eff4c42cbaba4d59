/*
 * Rejects an update unless the endpoint it would produce can be reached. The stored Vadp is loaded
 * and merged with the request by InstallerEndpointMapper. The PublicKeyVerifier then checks the
 * host key, and only after that is a live connection tried through a newly created installer.
 */
package com.seldevel.ecx.vadp.service.update.validation;

import com.seldevel.ecx.vadp.common.domain.UpdateRequest;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.common.domain.security.key.PublicKeyVerifier;
import com.seldevel.ecx.vadp.common.error.AuthenticationFailedException;
import com.seldevel.ecx.vadp.common.error.RemoteInstallerException;
import com.seldevel.ecx.vadp.common.error.VadpNotFoundException;
import com.seldevel.ecx.vadp.remote.installer.InstallerEndpoint;
import com.seldevel.ecx.vadp.remote.installer.RemoteVadpInstallerFactory;
import com.seldevel.ecx.vadp.repository.VadpRepository;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ConnectionTestingConfigurationUpdateValidator implements ConfigurationUpdateValidator {

	private static final Logger logger = LoggerFactory
			.getLogger(ConnectionTestingConfigurationUpdateValidator.class);

	private final VadpRepository repository;
	private final RemoteVadpInstallerFactory installerFactory;
	private final InstallerEndpointMapper mapper;
	private final PublicKeyVerifier verifier;

	public ConnectionTestingConfigurationUpdateValidator(VadpRepository repository,
			RemoteVadpInstallerFactory installerFactory, InstallerEndpointMapper mapper,
			PublicKeyVerifier verifier) {
		this.repository = Objects.requireNonNull(repository);
		this.installerFactory = Objects.requireNonNull(installerFactory);
		this.mapper = Objects.requireNonNull(mapper);
		this.verifier = Objects.requireNonNull(verifier);
	}

	@Override
	public String getName() {
		return "Connection Testing Validator";
	}

	@Override
	public void validate(long id, UpdateRequest request) {
		// An unknown id fails here with VadpNotFoundException, before any remote work is done.
		Vadp existing = repository.findById(id)
				.orElseThrow(VadpNotFoundException::new);
		InstallerEndpoint endpoint = mapper.toEndpoint(request, existing);
		// Key verification runs before the connection test, so if the verifier throws, no
		// connection carrying the credentials is attempted.
		verifier.verify(endpoint.getHostAddress(), endpoint.getPublicKey());
		testConnection(endpoint);
	}

	private void testConnection(InstallerEndpoint endpoint) {
		try {
			logger.info("Testing connection to endpoint...");
			installerFactory.createInstaller().testConnection(endpoint);
			logger.info("Connection successful.");
		} catch (AuthenticationFailedException e) {
			logger.error("Connection test failed due to authentication error.", e);
			throw e;
		} catch (Exception e) {
			logger.error("Connection test failed", e);
			throw new RemoteInstallerException("Connection test failed: " + e.getMessage(), e);
		}
	}
}
