package com.seldevel.ecx.catalog.restore.cloud.provider.mapping;

import com.seldevel.ecx.catalog.restore.domain.DeferredRestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.seldevel.ecx.catalog.restore.restoration.Restorer;
import com.seldevel.ecx.catalog.restore.restoration.job.JobRestorerFactory;
import com.seldevel.ecx.catalog.restore.restoration.job.factory.PolicyFactory;
import com.seldevel.ecx.managedb.client.cloud.ManageDbCloudRestorePoint;

import java.util.Date;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Represents a mapper class for mapping
 * {@link com.seldevel.ecx.managedb.client.cloud.ManageDbCloudRestorePoint} instances
 * to {@link RestorePoint}s.
 * 
 *
 */
@Component
public class ManageDbCloudRestorePointMapper {

	private final JobRestorerFactory restorerFactory;

	private final PolicyFactory policyFactory;

	/**
	 * Default ctor.
	 * 
	 * @param restorerFactory
	 *            Used to create the {@link Restorer} instances associated with
	 *            the {@link RestorePoint}s.
	 * @param policyFactory
	 *            Used to create
	 *            {@link com.syncsort.dp.xsb.service.policy.domain.Policy}
	 *            instances for the {@link Restorer} instances of the
	 *            {@link RestorePoint}s.
	 */
	@Autowired
	public ManageDbCloudRestorePointMapper(JobRestorerFactory restorerFactory, @Qualifier("cloudCatalogRestorePolicyFactory") PolicyFactory policyFactory) {
		this.restorerFactory = Objects.requireNonNull(restorerFactory);
		this.policyFactory = Objects.requireNonNull(policyFactory);
	}

	/**
	 * Maps the provided
	 * {@link com.seldevel.ecx.managedb.client.cloud.ManageDbCloudRestorePoint}
	 * instance into a {@link RestorePoint} instance.
	 * 
	 * @param source
	 *            The {@link RestorePointSource} instance the
	 *            {@link RestorePoint} will come from.
	 * @param restorePoint
	 *            The non-null
	 *            {@link com.seldevel.ecx.managedb.client.cloud.ManageDbCloudRestorePoint}
	 *            instance to be mapped.
	 * @return The mapped {@link RestorePoint} instance.
	 */
	public RestorePoint map(RestorePointSource source, ManageDbCloudRestorePoint restorePoint) {

		// Both arguments are required. The source is embedded in the result so it can be restored
		// later.
		Objects.requireNonNull(source);
		Objects.requireNonNull(restorePoint);

		// The timestamp is given in seconds
		final long timestamp = Long.valueOf(restorePoint.getTimestamp());
		// Each restore point gets its own restorer, built from the injected policy factory.
		final Restorer restorer = restorerFactory.create(policyFactory);
		// The uid fills both the second and third arguments. The timestamp is scaled to
		// milliseconds, so 1500000000 seconds becomes new Date(1500000000000L).
		return new DeferredRestorePoint(source, restorePoint.getUid(),
				restorePoint.getUid(),
				new Date(timestamp * 1000L),
				restorePoint.getSla(),
				restorer);
	}
}
