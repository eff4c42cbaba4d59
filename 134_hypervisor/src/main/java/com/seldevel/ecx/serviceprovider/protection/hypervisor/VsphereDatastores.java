/*
 * Jackson model for a JSON list of datastores, each with a name, access mode, morVal, metadata
 * path, id, and self and VMs links. Unknown properties are ignored. The accessors for nested
 * values return null when any level is missing, instead of throwing.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VsphereDatastores {
	@JsonProperty
	private List<Datastore> datastores;
	
	public List<Datastore> getDatastores() {
		return datastores;
	}
	
	@Override
	public String toString() {
		return "VsphereDatastores [datastores=" + datastores + "]";
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Datastore {
		@JsonProperty
		private Links links;	
		@JsonProperty
		private String name;
		@JsonProperty
		private String accessMode;
		@JsonProperty
		private String morVal;
		@JsonProperty
		private Metadata metadata;
		@JsonProperty
		private String id;
		
		public String getName() {
			return name;
		}



		/**
		 * A missing access mode defaults to "readWrite" and is stored back into the field, so
		 * later reads see the same value.
		 */
		public String getAccessMode() {
			if (accessMode == null) {
				accessMode = "readWrite";
			}
			return accessMode;
		}



		public String getMorVal() {
			return morVal;
		}
		
		/**
		 * Returns null when the metadata is absent, and also when the metadata has no path.
		 */
		public String getMetadataPath() {
			if (metadata != null) {
				return metadata.getPath();
			}
			else {
				return null;
			}
		}

		/**
		 * Example: links with a self link but no VMs link make getSelfUrl return the href and
		 * getVmsUrl return null.
		 */
		public String getSelfUrl() {
			if (links != null && links.getSelfLink() != null) {
				return links.getSelfLink().getHref();
			}
			else {
				return null;
			}
		}

		public String getVmsUrl() {
			if (links != null && links.getVmsLink() != null) {
				return links.getVmsLink().getHref();
			}
			else {
				return null;
			}
		}
		
		public String getId() {
			return id;
		}

		/**
		 * The only setter, so the id can be assigned or replaced after parsing.
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * Shows only the name and morVal, leaving out links, access mode, metadata and id.
		 */
		@Override
		public String toString() {
			return "Datastore [name=" + name+", morVal="+morVal+"]";
		}
		
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Metadata {
		
		@JsonProperty
		private String path;

		public String getPath() {
			return path;
		}
		
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		
		@JsonProperty
		private Link self;
		
		@JsonProperty
		private Link vms;

		public Link getSelfLink() {
			return self;
		}
		public Link getVmsLink() {
			return vms;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		
		@JsonProperty
		private String href;

		public String getHref() {
			return href;
		}
	}
}
