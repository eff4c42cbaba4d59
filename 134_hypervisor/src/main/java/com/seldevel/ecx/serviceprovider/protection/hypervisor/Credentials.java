/*
 * Maps a JSON credentials document onto a list of per-VM credential entries, each with a type,
 * username, id, instance name and a flag for using system credentials with applications. Unknown
 * JSON keys are skipped at both levels.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Credentials {

	@JsonProperty
	private List<VmCredentials> vmCredentials;

	public List<VmCredentials> getVmCredentials() {
		return vmCredentials;
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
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
		 * A primitive boolean, so an entry that omits this key reads as false.
		 */
		@JsonProperty
		private boolean useSystemCredentialsForApps;

		public String getType() {
			return type;
		}

		/**
		 * Reads the field bound from the JSON key "username".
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
