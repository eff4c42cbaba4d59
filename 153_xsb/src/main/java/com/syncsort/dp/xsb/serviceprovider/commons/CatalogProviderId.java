/*
 * An immutable identity of a catalog object's provider node, made only through the nested Builder.
 * The host name is required by the Builder constructor, and the other three ids are optional
 * chained setters. build() copies the current builder values into final fields.
 */
package com.syncsort.dp.xsb.serviceprovider.commons;

/**
 * Identifies the provider node a catalog object was read from: host name, site, node id and the
 * provider's unique id.
 */
public class CatalogProviderId {

	/**
	 * Each setter returns this builder so calls chain, and any id left unset stays null. The
	 * builder can be reused: each build() makes a new instance from its current values.
	 */
	public static class Builder {
		private final String hostName;
		private String siteId;
		private String nodeId;
		private String uniqueId;

		public Builder(String hostName) {
			this.hostName = hostName;
		}

		public Builder siteId(String siteId) {
			this.siteId = siteId;
			return this;
		}

		public Builder nodeId(String nodeId) {
			this.nodeId = nodeId;
			return this;
		}

		public Builder uniqueId(String uniqueId) {
			this.uniqueId = uniqueId;
			return this;
		}

		public CatalogProviderId build() {
			return new CatalogProviderId(this);
		}
	}

	private final String hostName;
	private final String siteId;
	private final String nodeId;
	private final String uniqueId;

	/**
	 * Private, so instances come only from Builder.build().
	 */
	private CatalogProviderId(Builder builder) {
		this.hostName = builder.hostName;
		this.siteId = builder.siteId;
		this.nodeId = builder.nodeId;
		this.uniqueId = builder.uniqueId;
	}

	public String getHostName() {
		return hostName;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getUniqueId() {
		return uniqueId;
	}
}
