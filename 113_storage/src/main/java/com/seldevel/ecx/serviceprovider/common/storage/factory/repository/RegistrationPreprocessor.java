/*
 * Prepares a StorageDescriptor for registration by changing it in place. process resolves the
 * provider factory by storage type, defaults the site id, verifies the site, fills host id and
 * properties from metadata (discovering it through a provider when none is given), and finally
 * checks for duplicate nodes. Checked failures from these steps become
 * RegistrationFailedException, or StorageExistsException for a duplicate host.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.repository;

import com.seldevel.ecx.serviceprovider.common.storage.StorageMetadata;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProviderFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProviderFactoryCollection;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKey;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKeys;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.exception.AuthenticationDataNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RegistrationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCommonDuplicateHostException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCommonSiteDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageIdentityNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageProviderFactoryNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.factory.util.Assertion;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

final class RegistrationPreprocessor {

	private final StorageStore store;
	private final StorageProviderFactoryCollection providerFactories;
	private final Authenticator authenticator;

	RegistrationPreprocessor(StorageStore store,
							 StorageProviderFactoryCollection providerFactories,
							 Authenticator authenticator) {
		this.store = store;
		this.providerFactories = providerFactories;
		this.authenticator = authenticator;
	}

	public void process(StorageDescriptor descriptor, StorageMetadata metadata, StorageSshKey userInputSSHKey)
			throws StorageExistsException, RegistrationFailedException {

		try {
			// Resolved before the descriptor is touched, since configureStorageMetadata needs it
			// to create a provider.
			final StorageProviderFactory providerFactory =
					providerFactories.getStorageProviderFactory(descriptor.getStorageType());

			// Order matters: the site id must be filled before verifySite, and
			// configureStorageMetadata must set the host id before checkForDuplicateNodes reads
			// it.
			this.configureSiteId(descriptor);
			this.store.verifySite(descriptor.getSiteId());
			this.configureStorageMetadata(descriptor, metadata, providerFactory, userInputSSHKey);
			this.store.checkForDuplicateNodes(descriptor, descriptor.getHostId());

		} catch (StorageCommonSiteDoesNotExistException e) {
			throw new RegistrationFailedException("Cannot register storage: Site ID " + descriptor.getSiteId()
					+ " does not exist");
		} catch (StorageCommonDuplicateHostException e) {
			// Reports the host id that configureStorageMetadata set on the descriptor.
			throw StorageExistsException.forHostId(descriptor.getHostId());
		} catch (StorageIdentityNotFoundException e) {
			throw new RegistrationFailedException("Cannot register storage: The user provided does not exist");
		} catch (StorageConnectionException | AuthenticationDataNotSupportedException |
				StorageProviderFactoryNotFoundException | IllegalStateException e) {
			// Also covers the IllegalStateException raised when no provider is created, passing
			// its message through.
			throw new RegistrationFailedException("Cannot register storage: " + e.getMessage());
		}
	}

	/**
	 * A null or empty site id is replaced by the store's default; any other value is kept as
	 * given.
	 */
	private void configureSiteId(StorageDescriptor descriptor) {
		if (descriptor.getSiteId() == null || descriptor.getSiteId().isEmpty())
			descriptor.setSiteId(this.store.getDefaultSiteId());
	}

	/**
	 * When metadata is supplied, discovery is skipped and only host id and properties are copied
	 * onto the descriptor.
	 */
	private void configureStorageMetadata(StorageDescriptor descriptor, StorageMetadata metadata, StorageProviderFactory providerFactory, StorageSshKey userInputSSHKey)
			throws StorageConnectionException, AuthenticationDataNotSupportedException, StorageIdentityNotFoundException, IllegalStateException {

		if (metadata == null) {
			final UsernamePasswordAuthenticationData authData =
					this.authenticator.createUsernamePasswordAuthenticationData( descriptor);

			final StorageProvider storageProvider =
					providerFactory.createStorageProvider(descriptor.getEndpoint(), authData);

			// A null provider becomes IllegalStateException, which process turns into
			// RegistrationFailedException.
			Assertion.notNullOrThrow(
					storageProvider,
					new IllegalStateException(
							"No storage provider found for given endpoint and user"));

			metadata = storageProvider.getMetadata();

			StorageSshKeys sshKeys = storageProvider.getSshKeys(userInputSSHKey);
			// SSH keys are recorded only when the provider returned at least one key and the
			// metadata has a property map to hold them.
			if (sshKeys != null && sshKeys.getKeys() != null && sshKeys.getKeys().size() != 0 &&
					metadata.getProperties() != null) {
				// A user-supplied key that differs from the first discovered key takes precedence
				if (userInputSSHKey != null && !sshKeys.getKeys().get(0).equals(userInputSSHKey)) {
					List<StorageSshKey> userInputKeys = new ArrayList<>();
					userInputKeys.add(userInputSSHKey);
					StorageSshKeys newKeys = new StorageSshKeys(userInputKeys);
					metadata.getProperties().put("SSHKeys", newKeys);
				} else {
					// Reached when no user key was given or it equals the first discovered key;
					// every discovered key is then stored.
					metadata.getProperties().put("SSHKeys", sshKeys);
				}
			}
		}

		descriptor.setHostId(metadata.getHostId());
		// Copying into a new HashMap keeps the descriptor from sharing the metadata's map; null
		// properties become an immutable empty map.
		descriptor.setProperties(metadata.getProperties() != null ?
				new HashMap<>(metadata.getProperties()) : Collections.emptyMap());
	}
}
