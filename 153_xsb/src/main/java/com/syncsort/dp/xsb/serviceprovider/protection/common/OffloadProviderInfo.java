package com.syncsort.dp.xsb.serviceprovider.protection.common;

/**
 * The cloud side of an offload as the copy handlers hand it to a backup storage server: the cloud
 * provider, the partner the storage server set up for it, the partner type and the href of the
 * sub-policy's destination.
 */
public class OffloadProviderInfo {

	private final String providerId;
	private final String partnerId;
	private final String url;
	private final String provider;
	private final String type;
	private final String logicalName;
	private final String bucket;
	private final String endPoint;

	public OffloadProviderInfo(CloudProvider cloudProvider, String partnerId, String partnerType, String url) {
		CloudProvider.Properties properties = cloudProvider.getProperties();
		this.providerId = cloudProvider.getId();
		this.partnerId = partnerId;
		this.url = url;
		this.provider = cloudProvider.getProvider();
		this.type = partnerType;
		this.logicalName = cloudProvider.getName();
		if (properties == null) {
			this.bucket = null;
			this.endPoint = null;
		} else {
			this.bucket = "archive".equalsIgnoreCase(partnerType) ? properties.getArchiveBucket() : properties.getBucket();
			this.endPoint = properties.getEndpoint();
		}
	}

	public String getProviderId() {
		return providerId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getUrl() {
		return url;
	}

	public String getProvider() {
		return provider;
	}

	public String getType() {
		return type;
	}

	public String getLogicalName() {
		return logicalName;
	}

	public String getBucket() {
		return bucket;
	}

	public String getEndPoint() {
		return endPoint;
	}
}
