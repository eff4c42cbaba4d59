/*
 * Jackson model for a JSON list of storage controllers held under the "netapps" key, each with a
 * name, a type and a self link. Unknown properties are ignored at every level.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageControllers {
	@JsonProperty
	private List<Controller> netapps;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Controller {
		@JsonProperty
		private Links links;
		@JsonProperty
		private String name;
		@JsonProperty
		private String type;
		/**
		 * Has no annotation, but the public getter and setter make it bindable by Jackson; callers
		 * can also set it after parsing.
		 */
		private String address;

		/**
		 * Throws NullPointerException when the JSON lacks links or a self link.
		 */
		public String getHRef() {
			return links.self.href;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		@JsonProperty
		protected Link self;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty
		protected String rel;
		@JsonProperty
		protected String href;
	}

	/**
	 * Returns null when the JSON has no "netapps" key.
	 */
	public List<Controller> getNetAppControllers() {
		return netapps;
	}
}
