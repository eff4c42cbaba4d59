/*
 * Mutable bean describing one storage node: its connection settings, owning user and certificate
 * as href objects, site, type and status flags. The SSH user and SSH keys have no fields of their
 * own; they live in the free-form properties map under the keys "SSHUser" and "SSHKeys", and their
 * setters create that map on first use. User ids are derived from hrefs through UserUtil.
 * getUserId and getSshUserId throw IllegalStateException when no non-empty href is present, so
 * callers check hasUser or hasSshUser first. getEndpoint packages the current connection fields
 * into a new StorageEndpointDescriptor.
 */
package com.seldevel.ecx.serviceprovider.common.storage.store;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKeys;
import com.seldevel.ecx.serviceprovider.common.storage.StorageStatistics;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.commons.utility.UserUtil;

import java.util.HashMap;
import java.util.Map;

public class StorageDescriptor {

	private String id;

	private String name;

	private String hostAddress;

	private String comment;

	private ObjWithHref user;

	private ObjWithHref certificate;

	private boolean sslConnection = false;

	private int portNumber = 0;

	/**
	 * May be null: the SSH getters then return null and the SSH setters create a HashMap;
	 * setProperties replaces the whole map, SSH entries included.
	 */
	private Map<String, Object> properties;

	private String hostId;

	private String siteId; // site ID

	private String storageType;

	private String version;

	/**
	 * Free-form status string; markOffline writes the OFFLINE translation key here.
	 */
	private String initalizedStatus;

	private boolean addToCatJob = false;

	private boolean isLogicallyDeleted = false;

	private StorageStatistics statistics;

	private boolean demo;

	private Integer maxStreams;

	private String regionName;
	
	private String registrationKey;

	public StorageDescriptor() {
		// Does nothing
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
	}

	/**
	 * Null when no user is set; an empty href is returned as is, unlike hasUser, which treats it
	 * as absent.
	 */
	public String getUserHref() {
		if (user != null) {
			return user.getHref();
		}

		return null;
	}

	/**
	 * Checks if a valid user @see {@link StorageDescriptor#user} is present on the storage descriptor
	 * @return true if a user is present, false otherwise
	 */
	public boolean hasUser() {
		// An empty href counts as missing, so getUserId and isUserKey treat it like a null user.
		return user != null && user.getHref() != null && !user.getHref().isEmpty();
	}

	/**
	 * Convenience method that returns the user id taken from the user
	 * {@link #user} href
	 * 
	 * @return the user id
	 */
	public String getUserId() {
		if (hasUser()) {
			return UserUtil.extractUserIdFromHref(this.getUser().getHref());
		}
		// Reached when the user or its href is null or empty; no null is returned.
		throw new IllegalStateException("No user HREF specified in storage descriptor");
	}

	public ObjWithHref getSshUser() {
		if (this.properties == null) {
			return null;
		}

		Object userobj = this.properties.get("SSHUser");
		if (userobj == null) {
			return null;
		}

		// An ObjWithHref put by setSshUser comes back as stored; any other form below is converted
		// into a new object on each call and never written back to the map.
		if (userobj instanceof ObjWithHref) {
			return (ObjWithHref) userobj;
		}

		// Read back from JSON the user is a map with its href; the property may also hold the href as a plain value
		return new ObjWithHref(userobj instanceof Map ? String.valueOf(((Map<?, ?>) userobj).get("href")) : userobj.toString());
	}

	public void setSshUser(ObjWithHref sshuser) {
		if (this.properties == null) {
			this.properties = new HashMap<String, Object>();
		}

		// A null argument stores a null entry, which getSshUser then reports as no SSH user.
		this.properties.put("SSHUser", sshuser);
	}

	public String getSshUserHref() {
		ObjWithHref obj = getSshUser();
		if (obj != null) {
			return obj.getHref();
		}

		return null;
	}

	public boolean hasSshUser() {
		ObjWithHref obj = getSshUser();
		// Same test as hasUser, applied to the SSH user resolved by getSshUser, including its map
		// or plain-value forms.
		return obj != null && obj.getHref() != null && !obj.getHref().isEmpty();
	}

	/**
	 * Convenience method that returns the ssh user id taken from the ssh user
	 * {@link #getSshUser()} href
	 * 
	 * @return the ssh user id
	 */
	public String getSshUserId() {
		if (this.hasSshUser()) {
			return UserUtil.extractUserIdFromHref(this.getSshUser().getHref());
		}
		// Thrown when hasSshUser fails, so an empty SSH href is rejected here too.
		throw new IllegalStateException("No SSH user HREF specified in storage descriptor");
	}

	public StorageSshKeys getSshKeys() {
		if (this.properties == null) {
			return null;
		}

		// No conversion as in getSshUser: a stored value of another type makes this cast throw
		// ClassCastException.
		return (StorageSshKeys) this.properties.get("SSHKeys");
	}

	public void setSshKeys(StorageSshKeys sshKeys) {
		if (this.properties == null) {
			this.properties = new HashMap<String, Object>();
		}

		this.properties.put("SSHKeys", sshKeys);
	}

	public ObjWithHref getCertificate() {
		return certificate;
	}

	public void setCertificate(ObjWithHref certificate) {
		this.certificate = certificate;
	}

	public String getCertificateHref() {
		if (certificate != null) {
			return certificate.getHref();
		}

		return null;
	}

	public boolean getSslConnection() {
		return sslConnection;
	}

	public void setSslConnection(boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public Map<String, Object> getProperties() {
		return this.properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getSiteId() {
		return this.siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getNodeId() {
		// The node id is the same value as the storage id.
		return getId();
	}

	public boolean getAddToCatJob() {
		return this.addToCatJob;
	}

	public void setAddToCatJob(boolean addToCatJob) {
		this.addToCatJob = addToCatJob;
	}

	public String getStorageType() {
		return this.storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	public StorageEndpointDescriptor getEndpoint() {
		// Built fresh on each call from the current host, port, name, region and SSL values, and
		// handed this descriptor as well.
		return new StorageEndpointDescriptor(hostAddress, portNumber, name, regionName, sslConnection, this);
	}
	
	public boolean isLogicallyDeleted() {
		return this.isLogicallyDeleted;
	}

	public void setLogicallyDeleted(boolean isLogicallyDeleted) {
		this.isLogicallyDeleted = isLogicallyDeleted;
	}

	public void setAsLogicallyDeleted() {
		// Same effect as setLogicallyDeleted(true); unsetAsLogicallyDeleted is the false
		// counterpart.
		this.isLogicallyDeleted = true;
	}

	public void unsetAsLogicallyDeleted() {
		this.isLogicallyDeleted = false;
	}

	public String getInitalizedStatus() {
		return initalizedStatus;
	}

	public void setInitalizedStatus(String initalizedStatus) {
		this.initalizedStatus = initalizedStatus;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public StorageStatistics getStatistics() {
		return statistics;
	}

	public void setStatistics(StorageStatistics statistics) {
		this.statistics = statistics;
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

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public boolean isUserKey() {
		// True only for a user href containing "/key/"; hasUser runs first, so a missing user or
		// href gives false instead of a NullPointerException.
		return hasUser() && getUser().getHref().contains("/key/");
	}

	public void markOffline() {
		// The status stores the translation key string, not the enum itself.
		this.initalizedStatus = Storage.Status.OFFLINE.getTranslationKey();
	}

	public String getRegistrationKey() {
		return registrationKey;
	}

	public void setRegistrationKey(String registrationKey) {
		this.registrationKey = registrationKey;
	}
}
