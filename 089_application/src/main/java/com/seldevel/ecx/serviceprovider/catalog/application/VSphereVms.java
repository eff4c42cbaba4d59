/*
 * Jackson model of a list of vSphere VMs: VSphereVms wraps the vms array, and each VSphereVm reads
 * links, config, runtime, metadata and guest details from nested static classes. The VM getters
 * hide those layers and return null, or an empty set, when a layer is absent, so callers need no
 * null checks of their own. Each VM is identified by its uuid for equality and hashing. It also
 * carries an appServer field that callers attach through its setter.
 */
package com.seldevel.ecx.serviceprovider.catalog.application;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VSphereVms
{
	/**
	 * Starts as an empty list, so a response without vms yields an empty list rather than null.
	 */
	@JsonProperty private final List<VSphereVm> vms = new ArrayList<VSphereVm>();

	public List<VSphereVm> getVMs() { return vms; }

	@Override
	public String toString()
	{
		return vms.toString();
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class VSphereVm
	{
		@JsonProperty private Links links;
		@JsonProperty private String name;
		@JsonProperty private String uuid;
		@JsonProperty private Metadata metadata;
		@JsonProperty private String hostId;
		@JsonProperty private Config config;
		@JsonProperty private RunTimeInfo runTimeInfo;
		@JsonProperty private String guestFullName;
		@JsonProperty private GuestInfo guestInfo;

		/**
		 * Starts null; getAppServer returns null until setAppServer has been called.
		 */
		private AppServer appServer;

		public String getName() { return name; }

		/**
		 * Returns null when runTimeInfo is absent, as the config-based getters do when config is
		 * absent.
		 */
		public String getPowerState()
		{
			if (null != runTimeInfo) {
				return runTimeInfo.getPowerState();
			}
			return null;
		}

		public String getUuid() { return uuid; }

		public String getMetadataPath() {
			return metadata != null ? metadata.getPath() : null;
		}

		public String getMetadataParentVmFolderId() {
			return metadata != null ? metadata.getParentVmFolderId() : null;
		}

		public String getGuestId() {
			String guestId = null;

			if (null != config) {
				guestId = config.getGuestId();
			}

			return guestId;
		}

		public String getInstanceUuid()
		{
			String instanceUuid = null;
			if (null != config) {
				instanceUuid = config.getInstanceUuid();
			}

			return instanceUuid;
		}

		/**
		 * Each link getter returns null when links or that particular link is missing, and
		 * otherwise returns that link's href.
		 */
		public String getSelfUrl() {
			if (null != links && null != links.getSelf()) {
				return links.getSelf().getHref();
			}

			return null;
		}

		public String getDatastoresUrl() {
			if (null != links && null != links.getDatastores()) {
				return links.getDatastores().getHref();
			}

			return null;
		}

		public String getVsphereUrl() {
			if (null != links && null != links.getVsphere()) {
				return links.getVsphere().getHref();
			}

			return null;
		}

		/**
		 * Merges the ipAddress lists of all network entries into one set, so an address listed on
		 * two interfaces appears once. A missing guestInfo, net list or per-entry list is skipped,
		 * and the result is then empty, never null. Lists [a, b] and [b] give {a, b}.
		 */
		public Set<String> getAllIpAddresses()
		{
			Set<String> allIps = new HashSet<String>();
			if (guestInfo == null) {
				return allIps;
			}

			List<NetworkInfo> networkInfos = guestInfo.getNet();
			if (networkInfos == null) {
				return allIps;
			}

			for (NetworkInfo networkInfo: networkInfos) {
				List<String> ips = networkInfo.getIpAddress();
				if (ips == null) {
					continue;
				}
				allIps.addAll(ips);
			}
			return allIps;
		}

		/**
		 * Equality rests on uuid alone: two VMs with the same uuid are equal whatever their names,
		 * while a VM with a null uuid equals only itself.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (obj == null) {
				return false;
			}

			if (!(obj instanceof VSphereVm)) {
				return false;
			}

			if (obj == this) {
				return true;
			}

			VSphereVm rhs = (VSphereVm) obj;
			return this.uuid != null && this.uuid.equals(rhs.getUuid());
		}

		/**
		 * Matches equals: the uuid hash when uuid is present, otherwise the identity hash, since
		 * such a VM equals only itself.
		 */
		@Override
		public int hashCode()
		{
			return (uuid == null) ? super.hashCode() : uuid.hashCode();
		}

		public String getCredentialsUrl()
		{
			if (null != links && null != links.getCredentials()) {
				return links.getCredentials().getHref();
			}

			return null;
		}

		public String getHostId() { return hostId; }

		public String getGuestFullName() { return guestFullName; }
		public GuestInfo getGuestInfo() { return guestInfo; }

		public AppServer getAppServer() { return appServer; }
		public void setAppServer(AppServer appServer) { this.appServer = appServer; }

		/**
		 * Lists name, uuid and metadata path; the path follows the Metadatapath label with no
		 * separator.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("Name:");
			sb.append(name);
			sb.append(" Uuid:");
			sb.append(uuid);
			sb.append(" Metadatapath");
			sb.append(getMetadataPath());

			return sb.toString();
		}

		/**
		 * Returns the value of the first extraConfig entry whose key is seldevel.vm.mode. Returns
		 * null when config, the list or such an entry is absent.
		 */
		public String getSeldevelVmType()
		{
			if (config != null) {
				List<ExtraConfig> extra  = config.getExtraConfig();
				if (extra != null) {
					for (ExtraConfig e: extra) {
						if (e.getKey().equals("seldevel.vm.mode")) {
							return e.getValue();
						}
					}
				}
			}

			return null;
		}
	}

	/**
	 * Unlike Source's metadata, this type carries parentVmFolderId, which
	 * getMetadataParentVmFolderId reads.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Metadata {
		@JsonProperty private  String path;
		@JsonProperty private String parentVmFolderId;

		public String getPath() {
			return path;
		}

		public String getParentVmFolderId() {
			return parentVmFolderId;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links
	{
		@JsonProperty private Link self;
		@JsonProperty private Link datastores;
		@JsonProperty private Link vsphere;
		@JsonProperty private Link credentials;

		public Link getSelf() { return self; }
		public Link getDatastores() { return datastores; }
		public Link getVsphere() { return vsphere; }
		public Link getCredentials() { return credentials; }
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link
	{
		@JsonProperty private String href;

		public String getHref() { return href; }
	}

	/**
	 * extraConfig is the key/value list that getSeldevelVmType searches; guestId and instanceUuid
	 * back the VM getters of the same names.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Config
	{
		@JsonProperty private String guestId;
		@JsonProperty private String instanceUuid;
		@JsonProperty private List<ExtraConfig> extraConfig;

		public String getGuestId() { return guestId; }
		public String getInstanceUuid() { return instanceUuid; }
		public List<ExtraConfig> getExtraConfig() { return extraConfig; }
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RunTimeInfo
	{
		@JsonProperty private String powerState;

		public String getPowerState() { return powerState; }
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ExtraConfig
	{
		@JsonProperty private String key;
		@JsonProperty private String value;

		public String getKey() { return key; }
		public String getValue() { return value; }
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class GuestInfo
	{
		@JsonProperty private String hostName;
		@JsonProperty private List<NetworkInfo> net;

		public String getHostName() { return hostName; }
		public List<NetworkInfo> getNet() { return net; }
	}

	/**
	 * One guest network entry; getAllIpAddresses reads only its ipAddress list.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class NetworkInfo
	{
		@JsonProperty private List<String> ipAddress;

		public List<String> getIpAddress() { return ipAddress; }
	}
}
