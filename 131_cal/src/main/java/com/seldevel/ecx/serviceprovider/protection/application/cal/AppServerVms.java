/*
 * Jackson binding for a list of app-server-to-VM entries, each carrying a server id and link
 * objects; unknown JSON fields are ignored at every level. The href accessors unwrap the nested
 * links and return null when either the links object or the specific link is absent.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppServerVms {
	
	@JsonProperty
	private List<AppServerVm> appservervms;

	public List<AppServerVm> getAppServerVms() {
		return appservervms;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class AppServerVm {
		@JsonProperty
		private String appServerId;
		@JsonProperty
		private Links links;
		
		public String appServerId() {
			return this.appServerId;
		}
		
		/**
		 * Null when the entry had no links or no server link, so callers must check before use.
		 */
		public String getAppServerHRef() {
			if (links != null && links.server != null) {
				return links.server.href;
			} else {
				return null;
			}
		}
		
		public String getVmHRef() {
			if (links != null && links.vm != null) {
				return links.vm.href;
			} else {
				return null;
			}
		}
		
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		@JsonProperty
		protected Link server;
		@JsonProperty
		protected Link vm;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty
		protected String rel;
		@JsonProperty
		protected String href;
	}

}
