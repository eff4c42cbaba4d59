/*
 * Builds a catalog-recovery Policy for restoring one cloud restore point. It first resolves the
 * source's cloud provider through the repository and fails if none exists. It then fills a
 * PolicyBuilder chain with the name, the cloud subtype, a fixed version, one source entry, test
 * mode and a single sub-policy. The source entry holds an href to the restore point together with
 * the provider's ID and backup bucket. The repository is the only state and is read once per call.
 */
package com.seldevel.ecx.catalog.restore.cloud.provider.policy;

import com.seldevel.ecx.catalog.restore.cloud.provider.repository.CloudProviderSourceRepository;
import com.seldevel.ecx.catalog.restore.domain.RestoreOptions;
import com.seldevel.ecx.catalog.restore.domain.RestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.seldevel.ecx.catalog.restore.domain.error.RestorePointSourceNotFoundException;
import com.seldevel.ecx.catalog.restore.restoration.job.PolicyBuilder;
import com.seldevel.ecx.catalog.restore.restoration.job.factory.PolicyFactory;
import com.seldevel.ecx.serviceprovider.cloud.domain.CloudProvider;
import com.syncsort.dp.xsb.service.policy.domain.Policy;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Represents the default policy factory for cloud restore policies.
 * 
 *
 */
@Component
public class CloudCatalogRestorePolicyFactory implements PolicyFactory {

	private final CloudProviderSourceRepository repository;

	/**
	 * Holds the literal values and option keys written into every policy this factory creates.
	 */
	static final class Constants {
		public static final String SUB_TYPE_CLOUD = "cloud";
		public static final String POLICY_VERSION = "3.1";
		public static final String CLOUD_PROVIDER_ID_KEY = "cloudProviderId";
		public static final String BUCKET_NAME_KEY = "bucketName";

		private Constants() {
			// Intentionally blank
		}

	}

	/**
	 * Default ctor.
	 * 
	 * @param repository
	 *            The repository for cloud providers.
	 */
	@Autowired
	public CloudCatalogRestorePolicyFactory(CloudProviderSourceRepository repository) {
		this.repository = Objects.requireNonNull(repository);
	}

	@Override
	public Policy create(String name, RestorePointSource source, RestorePoint restorePoint, RestoreOptions options) {

		// All four arguments must be non-null, and these checks throw before any repository
		// access.
		Objects.requireNonNull(name);
		Objects.requireNonNull(source);
		Objects.requireNonNull(restorePoint);
		Objects.requireNonNull(options);

		// An unknown source ID fails here, so no partial policy is ever built.
		final CloudProvider provider = repository.findBySourceId(source.getId())
				.orElseThrow(() -> new RestorePointSourceNotFoundException(
						"Could not find cloud provider with source ID " + source.getId()));

		// Each and() steps back out one builder level, so the number of and() calls must match the
		// nesting depth opened by the with...() and add() calls.
		return PolicyBuilder.newCatalogRecoveryPolicy()
				.withName(name)
				.withSubType(Constants.SUB_TYPE_CLOUD)
				.withDescription("")
				.withVersion(Constants.POLICY_VERSION)
				.withSpec()
				.withSources()
				.add()
				.withHref(sourceHref(source, restorePoint))
				.with(Constants.CLOUD_PROVIDER_ID_KEY, String.valueOf(provider.getId()))
				.with(Constants.BUCKET_NAME_KEY, provider.getBackupBucket())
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
	 * Joins a fixed local API base with the source and restore point IDs. For example, source
	 * "abc" and restore point "r1" end in ".../source/abc/restorepoint/r1".
	 */
	static String sourceHref(RestorePointSource source, RestorePoint restorePoint) {
		return "https://localhost:8443/api/catalog/restore/source/" + source.getId() + "/restorepoint/"
				+ restorePoint.getId();
	}

}
