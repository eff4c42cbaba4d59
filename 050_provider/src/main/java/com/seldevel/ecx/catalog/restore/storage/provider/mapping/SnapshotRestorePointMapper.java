package com.seldevel.ecx.catalog.restore.storage.provider.mapping;

import com.seldevel.ecx.catalog.restore.domain.DeferredRestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.seldevel.ecx.catalog.restore.provider.id.UniqueIdMapper;
import com.seldevel.ecx.catalog.restore.restoration.Restorer;
import com.seldevel.ecx.catalog.restore.restoration.job.JobRestorerFactory;
import com.seldevel.ecx.catalog.restore.restoration.job.factory.PolicyFactory;
import com.seldevel.ecx.catalog.restore.storage.provider.mapping.id.SnapshotUniqueIdExtractor;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.CatalogBackupSnapshotName;

import java.util.Date;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * A class responsible for mapping {@link StorageSnapshot} objects to
 * {@link RestorePoint}.
 */
@Component
public class SnapshotRestorePointMapper {

	private final JobRestorerFactory factory;
	private final PolicyFactory policyFactory;

	/**
	 * Autowired constructor.
	 * 
	 * @param factory - the {@code JobRestorerFactory} used to create new {@code Restorer} instances
	 * @param policyFactory - the {@code PolicyFactory} used to construct Policy instances
	 */
	@Autowired
	public SnapshotRestorePointMapper(JobRestorerFactory factory, @Qualifier("storageCatalogRestorePolicyFactory") PolicyFactory policyFactory) {
		this.factory = Objects.requireNonNull(factory);
		this.policyFactory = Objects.requireNonNull(policyFactory);
	}
	
	/**
	 * Maps a {@code StorageSnapshot} to a {@code RestorePoint} object.
	 * 
	 * @param source - the {@code RestorePointSource} object that the {@code StorageSnapshot}
	 *        belongs to
	 * @param snapshot - the {@code StorageSnapshot} object to be mapped
	 * @return the {@code RestorePoint}
	 * @throws NullPointerException if any of the parameters are null
	 */
	public RestorePoint toRestorePoint(RestorePointSource source, StorageSnapshot snapshot) {
		// Both checks run before anything is built, so a null never reaches the ID extractor or
		// the restorer factory.
		Objects.requireNonNull(source);
		Objects.requireNonNull(snapshot);
		
		UniqueIdMapper<StorageSnapshot> idMapper = new UniqueIdMapper<>(new SnapshotUniqueIdExtractor());
		CatalogBackupSnapshotName snapshotName = new CatalogBackupSnapshotName(snapshot.getName());

		// The restore point ID joins the storage, server, volume and snapshot IDs: 5, 2, 9 and 41
		// give "storage:5-2-9-41". The repository matches restore point IDs against this same
		// form, so the two must stay in step.
		String id = idMapper.toId(snapshot);
		String name = snapshot.getName();
		Date creationTime = snapshot.getCreationTime();
		// Null when the snapshot name carries no SLA policy name.
		String slaName = snapshotName.getSlaPolicyName().orElse(null);
		// Each call creates a fresh Restorer from the shared policy factory.
		Restorer restorer = factory.create(policyFactory);
		
		return new DeferredRestorePoint(source, id, name, creationTime, slaName, restorer);
	}
}
