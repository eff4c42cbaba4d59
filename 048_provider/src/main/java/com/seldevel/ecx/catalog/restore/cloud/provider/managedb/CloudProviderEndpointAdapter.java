package com.seldevel.ecx.catalog.restore.cloud.provider.managedb;

import com.seldevel.ecx.managedb.client.cloud.domain.AccessKey;
import com.seldevel.ecx.managedb.client.cloud.domain.CloudEndpoint;
import com.seldevel.ecx.serviceprovider.cloud.domain.CloudProvider;

import java.util.Objects;
import java.util.Optional;

/**
 * Represents an adapter class that allows a non-null
 * {@link com.seldevel.ecx.serviceprovider.cloud.domain.CloudProvider} instance to
 * be seen as a {@link CloudEndpoint}.
 * 
 *
 */
public class CloudProviderEndpointAdapter implements CloudEndpoint {

	private final CloudProvider provider;

	/**
	 * Default ctor.
	 * 
	 * @param provider
	 *            The non-null {@link CloudProvider} instance being adapted.
	 */
	public CloudProviderEndpointAdapter(CloudProvider provider) {
		// A null provider is rejected here, so every getter can delegate without checks.
		this.provider = Objects.requireNonNull(provider);
	}

	@Override
	public AccessKey getAccessKey() {
		// A new adapter is built on each call. If the provider has no access key, the adapter
		// constructor throws NullPointerException here.
		return new AccessKeyAdapter(provider.getAccessKey());
	}

	@Override
	public String getHref() {
		// The provider's endpoint is what the Manage DB client sees as the href.
		return provider.getEndpoint();
	}

	@Override
	public String getBackupBucket() {
		return provider.getBackupBucket();
	}

	@Override
	public String getProviderType() {
		return provider.getProviderType();
	}

	@Override
	public Optional<Long> getCertificateId() {
		return provider.getCertificateId();
	}

}
