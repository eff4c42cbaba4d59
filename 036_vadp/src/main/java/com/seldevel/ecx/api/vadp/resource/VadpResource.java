/*
 * Data holder for one proxy: setters fill it, getters expose it, and the class annotation leaves
 * every null field out of the JSON. Most fields are boxed types, so an unset value is dropped
 * rather than written as 0 or false; ossmEnabled is the exception and is written even when false.
 * clone gives a field-by-field copy, so a caller can reassign fields on the copy without touching
 * the original, while nested objects stay shared.
 */
package com.seldevel.ecx.api.vadp.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxy;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

/**
 * One registered VADP proxy in the API's answers. Null fields are left out of the JSON; the VADP
 * proxy allocator (088) reads this listing back as its VadpProxyInfo.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class VadpResource extends BaseResourceSupport implements Cloneable {

	private Long id;
	private String displayName;
	private String hostName;
	private String ipAddr;
	/**
	 * port and securePort are separate boxed values; nothing here picks one over the other.
	 */
	private Integer port;
	private Integer securePort;
	private Long siteId;
	private String siteName;
	private String state;
	private String stateDisplayName;
	private String rbacPath;
	private Boolean demo;
	private ObjWithHref user;
	/**
	 * apiToken, keyType, keyFingerprint and key are plain Strings that are written to the JSON
	 * whenever they are non-null; no field here is marked to be skipped.
	 */
	private String apiToken;
	private String keyType;
	private String keyFingerprint;
	private String key;
	private String version;
	private OssmProxy ossmProxy;
	/**
	 * Primitive boolean, so unlike the other fields it is never null and the NON_NULL rule does
	 * not drop it; it reads false until set.
	 */
	private boolean ossmEnabled;
	/**
	 * Nested resources such as tasksInfo, ossmProxy and proxyOptions are held by reference, so a
	 * clone shares them with the original.
	 */
	private TasksResource tasksInfo;
	/**
	 * Boxed, so an unknown core count or memory figure is left out of the JSON instead of showing
	 * 0.
	 */
	private Integer corecount;
	private Long availablememory;
	private ConfigurationResource proxyOptions;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public Integer getSecurePort() {
		return securePort;
	}

	public void setSecurePort(Integer securePort) {
		this.securePort = securePort;
	}

	public Long getSiteId() {
		return siteId;
	}

	public void setSiteId(Long siteId) {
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

	public String getStateDisplayName() {
		return stateDisplayName;
	}

	public void setStateDisplayName(String stateDisplayName) {
		this.stateDisplayName = stateDisplayName;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public Boolean getDemo() {
		return demo;
	}

	public void setDemo(Boolean demo) {
		this.demo = demo;
	}

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
	}

	public String getApiToken() {
		return apiToken;
	}

	public void setApiToken(String apiToken) {
		this.apiToken = apiToken;
	}

	public String getKeyType() {
		return keyType;
	}

	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	public String getKeyFingerprint() {
		return keyFingerprint;
	}

	public void setKeyFingerprint(String keyFingerprint) {
		this.keyFingerprint = keyFingerprint;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public OssmProxy getOssmProxy() {
		return ossmProxy;
	}

	public void setOssmProxy(OssmProxy ossmProxy) {
		this.ossmProxy = ossmProxy;
	}

	public boolean isOssmEnabled() {
		return ossmEnabled;
	}

	public void setOssmEnabled(boolean ossmEnabled) {
		this.ossmEnabled = ossmEnabled;
	}

	public TasksResource getTasksInfo() {
		return tasksInfo;
	}

	public void setTasksInfo(TasksResource tasksInfo) {
		this.tasksInfo = tasksInfo;
	}

	public Integer getCorecount() {
		return corecount;
	}

	public void setCorecount(Integer corecount) {
		this.corecount = corecount;
	}

	public Long getAvailablememory() {
		return availablememory;
	}

	public void setAvailablememory(Long availablememory) {
		this.availablememory = availablememory;
	}

	public ConfigurationResource getProxyOptions() {
		return proxyOptions;
	}

	public void setProxyOptions(ConfigurationResource proxyOptions) {
		this.proxyOptions = proxyOptions;
	}

	/**
	 * A shallow copy: the copy shares the links object and the nested resources until they are replaced.
	 */
	@Override
	public VadpResource clone() {
		// super.clone copies every field, references included, and returns an object of the same
		// runtime class, so the cast holds.
		try {
			return (VadpResource) super.clone();
		} catch (CloneNotSupportedException e) {
			// Wraps the checked exception in an unchecked one, so clone can override without a
			// throws clause and callers never need to catch CloneNotSupportedException.
			throw new IllegalStateException(e);
		}
	}
}
