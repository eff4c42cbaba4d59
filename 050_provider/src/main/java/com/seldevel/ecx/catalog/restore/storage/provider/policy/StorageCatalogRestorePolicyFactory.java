/*
 * Builds a catalog recovery policy for a restore point held as a storage snapshot. create checks
 * its four arguments for null, then fills the builder with the name, the catalog sub-type and
 * policy version, a single source whose href points at the snapshot, test mode, and one sub-policy
 * under the same name. The href comes from sourceHref, which asks the repository for the snapshot,
 * so the snapshot must still be listed under its source when the policy is built.
 */
package com.seldevel.ecx.catalog.restore.storage.provider.policy;

import com.seldevel.ecx.catalog.restore.domain.RestoreOptions;
import com.seldevel.ecx.catalog.restore.domain.RestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.seldevel.ecx.catalog.restore.domain.error.RestorePointNotFoundException;
import com.seldevel.ecx.catalog.restore.restoration.job.PolicyBuilder;
import com.seldevel.ecx.catalog.restore.restoration.job.factory.PolicyFactory;
import com.seldevel.ecx.catalog.restore.storage.provider.repository.CatalogBackupStorageRepository;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.syncsort.dp.xsb.service.policy.domain.Policy;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds the policy required to restore backup data stored as a
 * Storage {@link StorageSnapshot}.
 */
@Component
public class StorageCatalogRestorePolicyFactory implements PolicyFactory {

	/**
	 * Used only by sourceHref to resolve a restore point back to its snapshot.
	 */
	private final CatalogBackupStorageRepository repository;
	
	/**
	 * Autowired constructor.
	 * 
	 * @param repository - the {@code CatalogBackupStorageRepository} object
	 *        used to retrieve the backup data objects
	 * @throws NullPointerException if repository is null
	 */
	@Autowired
	public StorageCatalogRestorePolicyFactory(CatalogBackupStorageRepository repository) {
		this.repository = Objects.requireNonNull(repository);
	}
	
	/** {@inheritDoc} */
	@Override
	public Policy create(String name, RestorePointSource source, RestorePoint restorePoint, RestoreOptions options) {
		// Every argument is checked first, so a null fails before any repository lookup happens in
		// sourceHref.
		Objects.requireNonNull(name);
		Objects.requireNonNull(source);
		Objects.requireNonNull(restorePoint);
		Objects.requireNonNull(options);
		
		// The description is always empty and test mode is always enabled, whatever the options
		// hold.
		return PolicyBuilder.newCatalogRecoveryPolicy()
				.withName(name)
				.withSubType(Constants.SUB_TYPE_CATALOG)
				.withDescription("")
				.withVersion(Constants.POLICY_VERSION)
				.withSpec()
					.withSources()
						.add()
							.withHref(sourceHref(source, restorePoint))
						.and()
					.and()
					.withOptions()
						.enableTestMode()
					.and()
					.withSubPolicies()
						.add()
							.withName(name)
						.and()
					.and()
				.and()
				.build();
	}

	/**
	 * The restore point ID must equal the snapshot's unique ID, such as storage:5-2-9-7, because
	 * the repository matches it that way; if no snapshot matches, RestorePointNotFoundException is
	 * thrown.
	 */
	String sourceHref(RestorePointSource source, RestorePoint restorePoint) {
		// Look up the snapshot by source ID and restore point ID
		StorageSnapshot snapshot = repository.findSnapshotBySourceIdAndRestorePointId(source.getId(), restorePoint.getId())
			.orElseThrow(RestorePointNotFoundException::new);
		
		String storageId = snapshot.getStorageId();
		String serverId = snapshot.getStorageServerId();
		String volumeId = snapshot.getVolumeId();
		String snapshotId = snapshot.getId();
		
		// For storage 5, server 2, volume 9 and snapshot 7, the path ends in
		// /storage/5/server/2/volume/9/snapshot/7.
		return "https://localhost/api/storage/" + storageId + "/server/" + serverId
				+ "/volume/" + volumeId + "/snapshot/" + snapshotId;
	}
	
	/**
	 * Fixed values written into every policy this factory builds.
	 */
	static final class Constants {
		public static final String SUB_TYPE_CATALOG = "catalog";
		public static final String POLICY_VERSION = "3.1";
		
		private Constants() { }
	}
}
