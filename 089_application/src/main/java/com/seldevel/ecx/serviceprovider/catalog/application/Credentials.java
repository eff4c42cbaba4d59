/*
 * Jackson binding for the body that getVmCredentials returns: a list of per-VM credential entries,
 * with unknown JSON properties ignored at both levels.
 */
package com.seldevel.ecx.serviceprovider.catalog.application;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Credentials {
	@JsonProperty
	private List<VmCredentials> vmCredentials;

	public List<VmCredentials> getVmCredentials(){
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
		 * A primitive, so it stays false when the JSON omits it.
		 */
		@JsonProperty
		private boolean useSystemCredentialsForApps;
		
		public String getType() {
			return type;
		}

		/**
		 * Exposes the JSON field "username" under the name getUserName.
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
			return this.useSystemCredentialsForApps;
		}
	}
	
}
