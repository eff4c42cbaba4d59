/*
 * Adapts a StorageRepository to RegistrationContext by forwarding refresh of a Storage to the
 * repository by its id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.repository;

import com.seldevel.ecx.serviceprovider.common.storage.RegistrationContext;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;

import java.util.Objects;

public class StorageRepositoryRegistrationContext implements RegistrationContext {

	private final StorageRepository repository;

	public StorageRepositoryRegistrationContext(final StorageRepository repository) {
		super();
		// A null repository fails here with NullPointerException.
		this.repository = Objects.requireNonNull(repository);
	}

	public void refresh(final Storage storage) {
		// A null storage or storage id makes refresh a no-op.
		if (storage != null && storage.getStorageId() != null)
			repository.refresh(storage.getStorageId());
	}

}
