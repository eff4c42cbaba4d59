/*
 * Binds a JSON list of virtual machines, each with identity fields, hypervisor keys, a links
 * block, metadata, config and guest info. VM's getters unwrap the nested link, metadata and config
 * objects and return null when any level is absent, so callers read flat values without their own
 * checks. Unknown JSON keys are skipped at every level.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class HypervisorVms {

	/**
	 * Starts as an empty list, so a response without a vms key yields an empty list rather than
	 * null; getVMs hands out this same list, so changes made through it change this object.
	 */
	@JsonProperty
	private final List<VM> vms = new ArrayList<VM>();

	public List<VM> getVMs() {
		return vms;
	}
	
	/**
	 * Delegates to List.toString, which calls each VM's toString, e.g. "[Name:web1 Uuid:42
	 * Metadatapath/dc/web1]".
	 */
	@Override
	public String toString() {
	  return vms.toString();
	}

	/**
	 * Fields whose keys are missing from the JSON stay null, and template stays false.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class VM {
		
		@JsonProperty
		private Links links;
		
		@JsonProperty
		private String name;

		@JsonProperty
		private String hypervisorType;

		@JsonProperty
		private String hypervisorKey;

		@JsonProperty
		private String id;
		
		@JsonProperty
		private String siteId;

		@JsonProperty
		private String hypervisorManagementServerID;

		@JsonProperty
		private String uuid;
		
		@JsonProperty
		private Metadata metadata;
		
		@JsonProperty
		private String hostId;

		@JsonProperty
		private Config config;
		
		@JsonProperty
		private String guestFullName;
		
		@JsonProperty
		private GuestInfo guestInfo;
		
		@JsonProperty
		private boolean template;

		public boolean getTemplate() {
			return template;
		}
		
		public String getName() {
			return name;
		}

		public String getUuid() {
			return uuid;
		}
		
		/**
		 * Returns null when the metadata block is absent; getMetadataParentVmFolderId below
		 * follows the same rule.
		 */
		public String getMetadataPath() {
			if (metadata != null) {
				return metadata.getPath();
			}
			return null;
		}
		
		public String getMetadataParentVmFolderId() {
			if (metadata != null) {
				return metadata.getParentVmFolderId();
			}
			return null;
		}

		/**
		 * Checks both the links block and the single link before reading href, so a VM with links
		 * but no self entry gets null instead of an exception; the datastores, hypervisor and
		 * credentials getters below follow the same pattern.
		 */
		public String getSelfUrl() {
			if ((links != null) && (links.getSelf() != null)) {
				return links.getSelf().getHref();
			}
			return null;
		}

		public String getDatastoresUrl() {
			if ((links != null) && (links.getDatastores() != null)) {
				return links.getDatastores().getHref();
			}
			return null;
		}

		public String getHypervisorUrl() {
			if ((links != null) && (links.getHypervisor() != null)) {
				return links.getHypervisor().getHref();
			}
			return null;
		}

		public String getCredentialsUrl() {
			if ((links != null) && (links.getCredentials() != null)) {
				return links.getCredentials().getHref();
			}
			return null;
		}

		public String getHostId() {
			return hostId;
		}

		public String getGuestFullName() {
			return guestFullName;
		}
		
		/**
		 * Returned as is and may be null, so callers must check it before reading the host name.
		 */
		public GuestInfo getGuestInfo() {
			return guestInfo;
		}

		/**
		 * Read from the config block, which is separate from the top-level uuid returned by
		 * getUuid.
		 */
		public String getInstanceUuid() {
			if (config != null) {
				return config.getInstanceUuid();
			}
			return null;
		}
		
		/**
		 * The path goes through getMetadataPath, so a VM named "db1" with uuid "7" and no metadata
		 * prints "Name:db1 Uuid:7 Metadatapathnull".
		 */
		@Override
		public String toString() {
		  
		  StringBuilder sb = new StringBuilder();
		  sb.append("Name:");
		  sb.append(name);
		  sb.append(" Uuid:");
		  sb.append(uuid);
		  sb.append(" Metadatapath");
		  sb.append(this.getMetadataPath());
		  return sb.toString();
		}
		
		/**
		 * Returns the value of the first extraConfig entry keyed seldevel.vm.mode. Null when
		 * config, extraConfig or the key is missing; every entry must have a non-null key.
		 */
		public String getSeldevelVmType() {
			if (config != null) {
				List<ExtraConfig> extra = config.getExtraConfig();
				if (extra != null) {
					for (ExtraConfig e : extra) {
						if (e.getKey().equals("seldevel.vm.mode")) {
							return e.getValue();
						}
					}
				}
			}
			return null;
		}
		public String getHypervisorType() {
			return hypervisorType;
		}
		/**
		 * These setters let callers fill or override identity values after binding.
		 */
		public void setHypervisorType(String hypervisorType) {
			this.hypervisorType = hypervisorType;
		}
		public String getHypervisorKey() {
			return hypervisorKey;
		}
		public void setHypervisorKey(String hypervisorKey) {
			this.hypervisorKey = hypervisorKey;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getHypervisorManagementServerID() {
			return hypervisorManagementServerID;
		}
		public void setHypervisorManagementServerID(String hypervisorManagementServerId) {
			this.hypervisorManagementServerID = hypervisorManagementServerId;
		}
		public String getSiteId() {
			return siteId;
		}
		public void setSiteId(String siteId) {
			this.siteId = siteId;
		}
		
	}
	 
	/**
	 * Read only through VM's null-safe getters getMetadataPath and getMetadataParentVmFolderId.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Metadata {

		@JsonProperty
		private String path;

		@JsonProperty
		// The id of the VM folder that contains this VM.
		private String parentVmFolderId;

		public String getPath() {
			return path;
		}

		public String getParentVmFolderId() {
			return parentVmFolderId;
		}

	}

	/**
	 * VM reads only the self, datastores, hypervisor and credentials links; snapshots, vdisks,
	 * vnics and site are reachable only through the accessors here.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Links {

		@JsonProperty
		private Link self;

		@JsonProperty
		private Link datastores;
		
		@JsonProperty
		private Link credentials;
		
		@JsonProperty
		private Link hypervisor;
		
		@JsonProperty
		private Link snapshots;
		
		@JsonProperty
		private Link vdisks;
		
		@JsonProperty
		private Link vnics;
		
		@JsonProperty
		private Link site;

		public Link getSelf() {
			return self;
		}

		public Link getDatastores() {
			return datastores;
		}

		public Link getCredentials() {
			return credentials;
		}

		public Link getHypervisor() {
			return hypervisor;
		}

		public void setHypervisor(Link hypervisor) {
			this.hypervisor = hypervisor;
		}

		public Link getSnapshots() {
			return snapshots;
		}

		public void setSnapshots(Link snapshots) {
			this.snapshots = snapshots;
		}

		public Link getVdisks() {
			return vdisks;
		}

		public void setVdisks(Link vdisks) {
			this.vdisks = vdisks;
		}

		public Link getVnics() {
			return vnics;
		}

		public void setVnics(Link vnics) {
			this.vnics = vnics;
		}

		public Link getSite() {
			return site;
		}

		public void setSite(Link site) {
			this.site = site;
		}
		
	}

	/**
	 * Keeps only href; any other keys in a link object are skipped.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Link {

		@JsonProperty
		private String href;

		public String getHref() {
			return href;
		}

	}
	
	/**
	 * extraConfig may be absent and then reads as null; getSeldevelVmType handles that case.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Config {
		
		@JsonProperty
		private List<ExtraConfig> extraConfig;
		
		/**
		 * Bound from the config object's instanceUuid key and exposed to callers through
		 * VM.getInstanceUuid.
		 */
		@JsonProperty
		private String instanceUuid;

		public List<ExtraConfig> getExtraConfig() {
			return extraConfig;
		}

		public String getInstanceUuid() {
			return instanceUuid;
		}

	}
	
	/**
	 * getSeldevelVmType matches key with String.equals, so the match is case-sensitive and
	 * "Seldevel.VM.Mode" would not match.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class ExtraConfig {

		@JsonProperty
		private String key;

		@JsonProperty
		private String value;
		
		public String getKey() {
			return key;
		}
		
		public String getValue() {
			return value;			
		}

	}
	
	/**
	 * Keeps only the guest host name; any other guest keys are skipped.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class GuestInfo {

		@JsonProperty
		private String hostName;

		public String getHostName() {
			return hostName;
		}
	}
}
