/*
 * Holds a VADP proxy's data for reading from JSON and for copying. Jackson fills it through the
 * setters and skips unknown keys, and the id comes from ProxyInfo. Most members are plain
 * properties: getName falls back to displayName, clone makes a shallow copy, and the nested
 * Dynamic class holds load figures. Primitive fields read 0 or false when their key is absent,
 * while object fields, including selectedRestoreOnlyMode, stay null.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyInfo;

/**
 * A VADP proxy as the VADP API (/api/vadp, "vadps") lists it, with what the proxy itself and vCenter
 * report about it (its VM, host, datastores, transport modes, work load) and the tasks assigned to it here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VadpProxyInfo extends ProxyInfo implements Cloneable {

	/**
	 * name may be absent from the data. Readers get displayName through getName, while
	 * getDisplayName still returns the raw display name.
	 */
	private String name;
	private String displayName;
	private String hostName;
	private String ipAddr;
	private String url;
	private String type;
	/**
	 * port and securePort read 0 when absent. The matching enabled flags read false, so a missing
	 * flag counts as disabled.
	 */
	private int port;
	private int securePort;
	private boolean portEnabled;
	private boolean securePortEnabled;
	private String siteId;
	private String siteName;
	/**
	 * state and version are strings kept as received; this class does not check their values.
	 */
	private String state;
	private String version;
	private String apiToken;
	/**
	 * local, physical and hotaddReady default to false when the data omits them.
	 */
	private boolean local;
	private boolean physical;
	private boolean hotaddReady;
	private String selectedTransportModes;
	/**
	 * This is boxed so that a missing value (null) stays distinct from false. Callers must check
	 * for null before unboxing, or they get a NullPointerException.
	 */
	private Boolean selectedRestoreOnlyMode;
	private String transportModesToUse;
	/**
	 * These limits read 0 when absent, and this class checks no range on them.
	 */
	private int maxAllowedCores;
	private int maxAllowedNumOfScsiNodes;
	/**
	 * tasksAssigned is a plain counter with no bounds, set from outside. A clone gets its own copy
	 * of the value, so changing it on the clone leaves the original unchanged.
	 */
	private int tasksAssigned;
	private String liveProxyState;
	/**
	 * liveProxyFailedCount is a plain int; nothing here resets or caps it.
	 */
	private int liveProxyFailedCount;
	private String localVsnapVersion;
	private String requesterId;
	private String[] macAddresses;
	private String[] ipv4Addresses;
	private String vmUuid;
	private String vmUniqueId;
	/**
	 * The hypervisor ids and names are plain strings and arrays; this class neither links them to
	 * each other nor checks them.
	 */
	private String hypervisorManagementServerId;
	private String hypervisorHostId;
	private String hypervisorHostName;
	private String hypervisorClusterId;
	private String hypervisorClusterName;
	private String[] hypervisorHostDatastoreMorKeys;
	/**
	 * dynamic is null until the data includes it, so callers reading load figures must check for
	 * null first.
	 */
	private Dynamic dynamic;

	/** The proxy's name; the listing names it by its display name where it has no name of its own. */
	public String getName() {
		// Only null falls back, so an empty name is returned as is, and the result is null when
		// both fields are null. If this bean is serialised through its getters, the output carries
		// displayName as name, and reading it back stores that value in name.
		return name != null ? name : displayName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getSecurePort() {
		return securePort;
	}

	public void setSecurePort(int securePort) {
		this.securePort = securePort;
	}

	public boolean isPortEnabled() {
		return portEnabled;
	}

	public void setPortEnabled(boolean portEnabled) {
		this.portEnabled = portEnabled;
	}

	public boolean isSecurePortEnabled() {
		return securePortEnabled;
	}

	public void setSecurePortEnabled(boolean securePortEnabled) {
		this.securePortEnabled = securePortEnabled;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getApiToken() {
		return apiToken;
	}

	public void setApiToken(String apiToken) {
		this.apiToken = apiToken;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public boolean isPhysical() {
		return physical;
	}

	public void setPhysical(boolean physical) {
		this.physical = physical;
	}

	public boolean isHotaddReady() {
		return hotaddReady;
	}

	public void setHotaddReady(boolean hotaddReady) {
		this.hotaddReady = hotaddReady;
	}

	public String getSelectedTransportModes() {
		return selectedTransportModes;
	}

	public void setSelectedTransportModes(String selectedTransportModes) {
		this.selectedTransportModes = selectedTransportModes;
	}

	public Boolean getSelectedRestoreOnlyMode() {
		return selectedRestoreOnlyMode;
	}

	public void setSelectedRestoreOnlyMode(Boolean selectedRestoreOnlyMode) {
		this.selectedRestoreOnlyMode = selectedRestoreOnlyMode;
	}

	public String getTransportModesToUse() {
		return transportModesToUse;
	}

	public void setTransportModesToUse(String transportModesToUse) {
		this.transportModesToUse = transportModesToUse;
	}

	public int getMaxAllowedCores() {
		return maxAllowedCores;
	}

	public void setMaxAllowedCores(int maxAllowedCores) {
		this.maxAllowedCores = maxAllowedCores;
	}

	public int getMaxAllowedNumOfScsiNodes() {
		return maxAllowedNumOfScsiNodes;
	}

	public void setMaxAllowedNumOfScsiNodes(int maxAllowedNumOfScsiNodes) {
		this.maxAllowedNumOfScsiNodes = maxAllowedNumOfScsiNodes;
	}

	public int getTasksAssigned() {
		return tasksAssigned;
	}

	/**
	 * Accepts any value, including negative ones; callers have to keep the count consistent.
	 */
	public void setTasksAssigned(int tasksAssigned) {
		this.tasksAssigned = tasksAssigned;
	}

	public String getLiveProxyState() {
		return liveProxyState;
	}

	public void setLiveProxyState(String liveProxyState) {
		this.liveProxyState = liveProxyState;
	}

	public int getLiveProxyFailedCount() {
		return liveProxyFailedCount;
	}

	public void setLiveProxyFailedCount(int liveProxyFailedCount) {
		this.liveProxyFailedCount = liveProxyFailedCount;
	}

	public String getLocalVsnapVersion() {
		return localVsnapVersion;
	}

	public void setLocalVsnapVersion(String localVsnapVersion) {
		this.localVsnapVersion = localVsnapVersion;
	}

	public String getRequesterId() {
		return requesterId;
	}

	public void setRequesterId(String requesterId) {
		this.requesterId = requesterId;
	}

	/**
	 * The array getters return the stored reference, so changing an element through one changes
	 * this object and every clone that shares the array.
	 */
	public String[] getMacAddresses() {
		return macAddresses;
	}

	public void setMacAddresses(String[] macAddresses) {
		this.macAddresses = macAddresses;
	}

	public String[] getIpv4Addresses() {
		return ipv4Addresses;
	}

	public void setIpv4Addresses(String[] ipv4Addresses) {
		this.ipv4Addresses = ipv4Addresses;
	}

	public String getVmUuid() {
		return vmUuid;
	}

	public void setVmUuid(String vmUuid) {
		this.vmUuid = vmUuid;
	}

	public String getVmUniqueId() {
		return vmUniqueId;
	}

	public void setVmUniqueId(String vmUniqueId) {
		this.vmUniqueId = vmUniqueId;
	}

	public String getHypervisorManagementServerId() {
		return hypervisorManagementServerId;
	}

	public void setHypervisorManagementServerId(String hypervisorManagementServerId) {
		this.hypervisorManagementServerId = hypervisorManagementServerId;
	}

	public String getHypervisorHostId() {
		return hypervisorHostId;
	}

	public void setHypervisorHostId(String hypervisorHostId) {
		this.hypervisorHostId = hypervisorHostId;
	}

	public String getHypervisorHostName() {
		return hypervisorHostName;
	}

	public void setHypervisorHostName(String hypervisorHostName) {
		this.hypervisorHostName = hypervisorHostName;
	}

	public String getHypervisorClusterId() {
		return hypervisorClusterId;
	}

	public void setHypervisorClusterId(String hypervisorClusterId) {
		this.hypervisorClusterId = hypervisorClusterId;
	}

	public String getHypervisorClusterName() {
		return hypervisorClusterName;
	}

	public void setHypervisorClusterName(String hypervisorClusterName) {
		this.hypervisorClusterName = hypervisorClusterName;
	}

	public String[] getHypervisorHostDatastoreMorKeys() {
		return hypervisorHostDatastoreMorKeys;
	}

	public void setHypervisorHostDatastoreMorKeys(String[] hypervisorHostDatastoreMorKeys) {
		this.hypervisorHostDatastoreMorKeys = hypervisorHostDatastoreMorKeys;
	}

	public Dynamic getDynamic() {
		return dynamic;
	}

	public void setDynamic(Dynamic dynamic) {
		this.dynamic = dynamic;
	}

	/**
	 * A shallow copy: arrays and the dynamic data stay shared until replaced.
	 */
	@Override
	public VadpProxyInfo clone() {
		try {
			// Object.clone copies every field, including the id inherited from ProxyInfo, so the
			// copy has the same id.
			return (VadpProxyInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable because the class implements Cloneable. The exception is wrapped as
			// unchecked so that clone() declares no checked exception and can return
			// VadpProxyInfo.
			throw new IllegalStateException(e);
		}
	}

	/** What the proxy reports of its current load (system/workinfo). */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Dynamic {
		/**
		 * The Dynamic fields read 0 when absent, so a missing figure cannot be told apart from a
		 * real zero.
		 */
		private int tasksActual;
		/**
		 * memoryInMbActual is a long, while the other two figures are int.
		 */
		private long memoryInMbActual;
		private int availableCores;

		public int getTasksActual() {
			return tasksActual;
		}

		public void setTasksActual(int tasksActual) {
			this.tasksActual = tasksActual;
		}

		public long getMemoryInMbActual() {
			return memoryInMbActual;
		}

		public void setMemoryInMbActual(long memoryInMbActual) {
			this.memoryInMbActual = memoryInMbActual;
		}

		public int getAvailableCores() {
			return availableCores;
		}

		public void setAvailableCores(int availableCores) {
			// availableCores is stored as given; nothing here compares it with maxAllowedCores.
			this.availableCores = availableCores;
		}

	}
}
