/*
 * JSON view of a cloud provider resource. Name and provider come from the top level and connection
 * settings from the nested properties object. Each settings getter returns null when properties or
 * the wanted entry is absent, instead of failing.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.cloud;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudProvider {
	@JsonProperty
	private String id;
	@JsonProperty
	private String name;
	@JsonProperty
	private String type;
	@JsonProperty	
	private Catalog.Link accesskey;
	@JsonProperty
	private Properties properties;
	@JsonProperty
	private String provider;

	/**
	 * Nested connection settings; hostname, port and ssl are used to build an endpoint only when
	 * neither region nor endpoint is set.
	 */
	public static class Properties {
		@JsonProperty
		private String type;
		@JsonProperty
		private Catalog.Link certificate;
		@JsonProperty
		private String hostname;
		@JsonProperty
		private Integer port;
		@JsonProperty
		private Boolean ssl;
		@JsonProperty
		private String bucket;
		@JsonProperty
		private String endpoint;
		@JsonProperty
		private String region;
		@JsonProperty
		private String archiveBucket;
	}

	public String getName() {
		return this.name;
	}
	
	public String getProvider() {
		return this.provider;
	}

	public String getHostname() {
		return (properties != null) ? properties.hostname : null;
	}

	public Integer getPort() {
		return ((properties != null) && (properties.port != null)) ? properties.port : null;
	}

	public Boolean isSsl() {
		return ((properties != null) && (properties.ssl != null)) ? properties.ssl : null;
	}

	public String getBucket() {
		return (properties != null) ? properties.bucket : null ;
	}
	
	public String getArchiveBucket(){
	    return (properties != null) ? properties.archiveBucket : null;
	}

	public String getEndpoint() {
		return (properties != null) ? properties.endpoint : null;
	}

	/**
	 * Either properties or its certificate link may be missing, which gives null; getCertificate
	 * treats that as no certificate.
	 */
	public String getCertificateHref() {
		return ((properties != null) && (properties.certificate != null)) ? properties.certificate.getHref() : null;
	}

	public String getAccessKeyHref() {
		return (accesskey != null) ? accesskey.getHref() : null;
	}

	public String getRegion() {
		return (properties != null) ? properties.region : null;
	}

	/**
	 * Reads the type inside properties, not the top-level type field, which no getter exposes.
	 */
	public String getType() {
		return (properties != null) ? properties.type : null;
	}
}
