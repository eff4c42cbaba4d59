/*
 * Jackson model of a vSphere registration. It holds connection details (host address, port, SSL
 * flag, username and password), identifiers, an rbacPath and optional application credentials.
 * getVsphereURI reads the vsphere link's href through package-visible Links fields and returns
 * null when links or that link is absent. rbacPath, username and password have setters, so callers
 * can change them after parsing.
 */
package com.seldevel.ecx.serviceprovider.catalog.application;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VsphereNode {
	@JsonProperty private String id;
	@JsonProperty private String name;
	@JsonProperty private String hostAddress;
	@JsonProperty private String username;
	@JsonProperty private String password;
	/**
	 * Primitive fields default to false and 0 when the JSON omits them, so a missing port reads as
	 * 0 rather than null.
	 */
	@JsonProperty private boolean sslConnection;
	@JsonProperty private int     portNumber;
	@JsonProperty private String  uniqueId;
	@JsonProperty private String  siteId;
	@JsonProperty private String  rbacPath;
	/**
	 * Stays null when the JSON has no appCredentials entry.
	 */
	@JsonProperty private AppCredentials appCredentials;

	@JsonProperty Links       links;

	public String getRbacPath() { return rbacPath; }
	public void setRbacPath(String rbacPath) { this.rbacPath = rbacPath; }

	@JsonIgnoreProperties(ignoreUnknown = true)
	static class Links {
		@JsonProperty Link vsphere;

		@JsonIgnoreProperties(ignoreUnknown = true)
		static class Link {
			@JsonProperty String rel;
			@JsonProperty String href;
		}
	}

	public String getId() { return id; }
	public String getName() { return name; }

	public String getHostAddress() { return hostAddress; }

	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }

	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }

	public boolean getSslConnection() { return sslConnection; }

	public int getPortNumber() { return portNumber; }

	public String getVsphereURI() {
		if (links != null) {
			if (links.vsphere != null) {
				return links.vsphere.href;
			}
		}

		return null;
	}

	public String getUniqueId() { return uniqueId; }
	public String getSiteId() { return siteId; }

	public AppCredentials getAppCredentials() { return appCredentials; }

	/**
	 * useVsphereCredentials is a primitive, so it reads false when not set, while user may be
	 * null.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class AppCredentials {
		private	boolean useVsphereCredentials;
		private List<User> user;

		public boolean isUseVsphereCredentials() { return useVsphereCredentials; }
		public List<User> getUser() { return user; }
	}

	/**
	 * Each entry pairs a credential type with an href.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class User {
		private String credentialType;
		private String href;

		public String getCredentialType() { return credentialType; }
		public String getHref() { return href; }
	}
}
