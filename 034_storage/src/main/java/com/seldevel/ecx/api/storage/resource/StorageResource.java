/*
 * Holds the storage description that the API hands to clients, filled in by
 * StorageResourceAssembler.toResource from a Storage and serialised with unknown incoming
 * properties ignored. Apart from the fixed resource type and the derived id and first-key
 * accessors, each field is read and written through its own getter and setter. The SSH-key getters
 * read the stored key list without changing it, and the primitive fields read 0 or false until
 * they are set.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKey;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

@SuppressWarnings("restriction")
@ECDefaultVisibility
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageResource extends BaseResourceSupport {

	public StorageResource() {
	}

	/**
	 * Fixed to "storage" and has no setter, so every instance reports the same resource type
	 * through getResourceType.
	 */
	private final String resourceType = "storage";
	private String type;
	private String typeDisplayName;
	private String site;
	private String name;
	private String storageId;
	private ObjWithHref user;
	private ObjWithHref sshUser;
	private List<StorageSshKey> sshKeys;
	private ObjWithHref certificate;
	private String rbacPath;
	private String hostAddress;
	/**
	 * Unset primitives read as 0 and false, so an unset port or SSL flag cannot be told apart from
	 * an explicit 0 or false; the boxed maxStreams and isReady below stay null until set.
	 */
	private int portNumber;
	private boolean sslConnection;

	/**
	 * Initialization status property returned to client
	 */
	private String initializeStatus;

	/**
	 * Display name of initialization status for client
	 */
	private String initializeStatusDisplayName;

	private List<String> storageProfiles;
	private String version;
	
	/**
	 * The assembler fills these from the storage's "capacity" and "activeDirectoryInfo" properties
	 * and leaves them null when the property is absent.
	 */
	private JSONObject capacity;
	private JSONObject activeDirectoryInfo;

	private boolean demo;
	
	private Integer maxStreams;
	
	private Boolean isReady;

	private StorageStatisticsResource statistics;

	public JSONObject getCapacity() {
		return capacity;
	}

	public void setCapacity(JSONObject capacity) {
		this.capacity = capacity;
	}

	public JSONObject getActiveDirectoryInfo() {
		return activeDirectoryInfo;
	}

	public void setActiveDirectoryInfo(JSONObject activeDirectoryInfo) {
		this.activeDirectoryInfo = activeDirectoryInfo; 
	}


	/**
	 * There is no separate id field: getId and getStorageId both return storageId, so setting the
	 * storage id also sets the id clients see.
	 */
	public String getId() {
		return storageId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeDisplayName() {
		return typeDisplayName;
	}

	public void setTypeDisplayName(String name) {
		this.typeDisplayName = name;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStorageId() {
		return storageId;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
	}

	public ObjWithHref getSshUser() {
		return sshUser;
	}

	public void setSshUser(ObjWithHref sshUser) {
		this.sshUser = sshUser;
	}

	public List<StorageSshKey> getSshKeys() {
		// A null list yields a new empty list that is not stored in the field, so anything added
		// to that returned list is lost; callers must use setSshKeys to attach keys.
		if (sshKeys == null) {
			return new ArrayList<StorageSshKey>();
		}
		return sshKeys;
	}

	public void setSshKeys(List<StorageSshKey> sshKeys) {
		this.sshKeys = sshKeys;
	}

	/**
	 * Only the first key in the list is reported, and the result is null when the list is null or
	 * empty. For example, with keys [A, B] this returns A's key and ignores B; getKeyType and
	 * getKeyFingerprint follow the same rule.
	 */
	public String getKey() {
		if (sshKeys == null || sshKeys.size() == 0)
			return null;
		return this.sshKeys.get(0).getKey();
	}

	public String getKeyType() {
		if (sshKeys == null || sshKeys.size() == 0)
			return null;
		return this.sshKeys.get(0).getKeyType();
	}

	public String getKeyFingerprint() {
		if (sshKeys == null || sshKeys.size() == 0)
			return null;
		return this.sshKeys.get(0).getKeyFingerprint();
	}

	public ObjWithHref getCertificate() {
		return certificate;
	}

	public void setCertificate(ObjWithHref certificate) {
		this.certificate = certificate;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public String getResourceType() {
		return resourceType;
	}

	public List<String> getStorageProfiles() {
		return storageProfiles;
	}

	public String getInitializeStatus() {
		return initializeStatus;
	}

	public void setInitializeStatus(String initalizeStatus) {
		this.initializeStatus = initalizeStatus;
	}

	public String getInitializeStatusDisplayName() {
		return initializeStatusDisplayName;
	}

	public void setInitializeStatusDisplayName(String initializeStatusDisplayName) {
		this.initializeStatusDisplayName = initializeStatusDisplayName;
	}

	public void setStorageProfiles(List<String> storageProfiles) {
		this.storageProfiles = storageProfiles;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public boolean isSslConnection() {
		return sslConnection;
	}

	public void setSslConnection(boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isDemo() {
		return demo;
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
	}

	public Integer getMaxStreams() {
		return maxStreams;
	}

	public void setMaxStreams(Integer maxStreams) {
		this.maxStreams = maxStreams;
	}

	public Boolean getIsReady() {
		return isReady;
	}

	public void setIsReady(Boolean isReady) {
		this.isReady = isReady;
	}

	public StorageStatisticsResource getStatistics() {
		return statistics;
	}

	public void setStatistics(StorageStatisticsResource statistics) {
		this.statistics = statistics;
	}
}
