/*
 * Deserializes a list of per-VM credential entries, ignoring unknown properties; with no setters,
 * values come only from the JSON.
 */
package com.seldevel.ecx.serviceprovider.protection.application.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Credentials {

	@JsonProperty
	private List<VmCredentials> vmCredentials;

	public List<VmCredentials> getVmCredentials() {
		return vmCredentials;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class VmCredentials {
		@JsonProperty
		private String type;

		@JsonProperty
		private String username;

		@JsonProperty
		private String id;

		@JsonProperty
		private String instanceName;

		@JsonProperty
		private boolean useSystemCredentialsForApps;

		public String getType() {
			return type;
		}

		/**
		 * Reads the JSON key username; the getter's casing differs from the field name.
		 */
		public String getUserName() {
			return username;
		}

		public String getId() {
			return id;
		}

		public String getInstanceName() {
			return instanceName;
		}

		/**
		 * False when the key is absent, since the field is primitive.
		 */
		public boolean getUseSystemCredentialsForApps() {
			return useSystemCredentialsForApps;
		}
	}
}
