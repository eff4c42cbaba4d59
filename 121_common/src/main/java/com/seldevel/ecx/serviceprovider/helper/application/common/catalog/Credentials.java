/*
 * Jackson fills this from JSON as a list of per-VM credential entries, each with a type, username,
 * id, instance name and a system-credentials flag. Unknown keys are ignored at both levels, and
 * the private fields are set directly because there are no setters.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Credentials {

	@JsonProperty
	private List<VmCredentials> vmCredentials;

	public List<VmCredentials> getVmCredentials() {
		return this.vmCredentials;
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
		/**
		 * Stays false when the JSON omits this key.
		 */
		@JsonProperty
		private boolean useSystemCredentialsForApps;

		public String getType() {
			return type;
		}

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
			return this.useSystemCredentialsForApps;
		}
	}
}
