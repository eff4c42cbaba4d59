/*
 * Jackson maps a cloud provider record onto this class and its nested Link and Properties classes,
 * skipping unknown JSON fields at each of the three levels. Properties holds the connection and
 * bucket settings and Link holds one href. CommonProtectionUtils reads the properties to pick a
 * bucket and build an S3 endpoint.
 */
package com.syncsort.dp.xsb.serviceprovider.protection.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A registered cloud provider (object storage) as /api/cloud gives it: {"id", "name", "type",
 * "provider", "accesskey": {"href"}, "properties": {"type", "hostname", "port", "ssl", "bucket",
 * "archiveBucket", "backupBucket", "endpoint", "region", "deepArchiveEnabled", "certificate": {"href"}}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudProvider {

	/** A link to another resource. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		/**
		 * Stays null when the JSON object has no "href".
		 */
		private String href;

		public String getHref() {
			return href;
		}

		public void setHref(String href) {
			this.href = href;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Properties {
		private String type;
		private String hostname;
		/**
		 * Boxed, so a missing port stays null; getEndPoint then leaves the ":port" part out.
		 */
		private Integer port;
		/**
		 * A null value counts as true in getEndPoint, so the endpoint scheme is https unless ssl
		 * is explicitly false.
		 */
		private Boolean ssl;
		private String bucket;
		private String archiveBucket;
		private String backupBucket;
		private String endpoint;
		/**
		 * Also becomes the signing region of the S3 client, which falls back to us-east-1 when
		 * this is null.
		 */
		private String region;
		private Link certificate;
		private Boolean deepArchiveEnabled;

		public Boolean getDeepArchiveEnabled() {
			return deepArchiveEnabled;
		}

		public void setDeepArchiveEnabled(Boolean deepArchiveEnabled) {
			this.deepArchiveEnabled = deepArchiveEnabled;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getHostname() {
			return hostname;
		}

		public void setHostname(String hostname) {
			this.hostname = hostname;
		}

		public Integer getPort() {
			return port;
		}

		public void setPort(Integer port) {
			this.port = port;
		}

		public Boolean getSsl() {
			return ssl;
		}

		public void setSsl(Boolean ssl) {
			this.ssl = ssl;
		}

		public String getBucket() {
			return bucket;
		}

		public void setBucket(String bucket) {
			this.bucket = bucket;
		}

		public String getArchiveBucket() {
			return archiveBucket;
		}

		public void setArchiveBucket(String archiveBucket) {
			this.archiveBucket = archiveBucket;
		}

		public String getBackupBucket() {
			return backupBucket;
		}

		public void setBackupBucket(String backupBucket) {
			this.backupBucket = backupBucket;
		}

		public String getEndpoint() {
			return endpoint;
		}

		public void setEndpoint(String endpoint) {
			this.endpoint = endpoint;
		}

		public String getRegion() {
			return region;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public Link getCertificate() {
			return certificate;
		}

		public void setCertificate(Link certificate) {
			this.certificate = certificate;
		}
	}

	private String id;
	private String name;
	private String type;
	private String provider;
	private Link accesskey;
	/**
	 * Null when the JSON has no "properties"; getBucketName and getEndPoint then return null.
	 */
	private Properties properties;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public Link getAccesskey() {
		return accesskey;
	}

	public void setAccesskey(Link accesskey) {
		this.accesskey = accesskey;
	}

	/** Whether archives go to the provider's deep archive class (its properties' "deepArchiveEnabled"). */
	public Boolean getDeepArchiveEnabled() {
		// The result is null, not false, when properties or the flag is missing, so unboxing it
		// straight into a boolean would throw a NullPointerException.
		return properties == null ? null : properties.getDeepArchiveEnabled();
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}
}
