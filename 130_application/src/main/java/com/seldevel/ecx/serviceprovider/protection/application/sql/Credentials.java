/*
 * Jackson binding for a JSON object holding a list of per-VM credential entries; unknown
 * properties are ignored at both levels, so extra fields do not fail parsing.
 */
package com.seldevel.ecx.serviceprovider.protection.application.sql;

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
		 * Reads the JSON property username despite the getter's capitalisation.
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
		
		public boolean getUseSystemCredentialsForApps() {
			return useSystemCredentialsForApps;
		}

	}
}
