/*
 * Holds the values of a storage-server registration request and describes them twice: as Bean
 * Validation constraints, and as ECSchema parameters and form controls whose order attributes lay
 * the form out from name (1) to max streams (10). Setters store what they are given, except for
 * name and host address, which are trimmed first. The has* methods let callers check whether the
 * user, user id, storage type or site id was supplied before using it. Jackson's @JsonIgnore keeps
 * four internal fields out of JSON binding, so those are set only through code.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.syncsort.dp.xsb.commons.annotations.ECSchemaClass;
import com.syncsort.dp.xsb.commons.annotations.ECSchemaControls;
import com.syncsort.dp.xsb.commons.annotations.ECSchemaParameter;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.ArrayList;
import java.util.Map;

import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * Fields without ECSchema annotations, such as the region and key fields, are left out of the
 * described schema and form. They still bind as ordinary bean properties through their getters and
 * setters.
 */
@ECSchemaClass(schemaType="ecschemaparameter", title = "Registration of Storage Server")
public class StorageSaveRequest {

	/**
	 * Property which represents name of the registered storage. <br>
	 * required <br>
	 * The property can have size from 1 to 128 characters.<br>
	 * The name should contain at least one non-whitespace character.
	 */
	@Size(min = 1, max = 128)
	@Pattern(regexp = "^(?=\\s*\\S).*$")
	@ECSchemaParameter(required = true, promptText="Name",helpText="Enter name of the storage system.", type="string")
	@ECSchemaControls(value= "", required=true, order = 1)
	private String name;

	/**
	 * Property which represents host address of the storage server.<br>
	 * required
	 */
	@Size(max = 256)
	@ECSchemaParameter(required = true, promptText="Address",helpText="Enter storage resolvable network address.", type="string")
	@ECSchemaControls(label= "Address", value="", required=true, order = 2)
	private String hostAddress;

	/**
	 * Property which represents whether to use SSL for communication with the
	 * storage server.<br>
	 * required
	 */
	@ECSchemaParameter(required = true, promptText="Use SSL",helpText="Use SSL connection.", type="boolean")
	@ECSchemaControls( controlType = "checkbox", label= "Use SSL", value="true", required=true, order = 3)
	private Boolean sslConnection;

	/**
	 * Property which represents the port number on which the storage server is
	 * listening.<br>
	 * required
	 */
	@ECSchemaParameter(required = true, promptText="Port Number",helpText="Enter port number.", type="number")
	@ECSchemaControls(label= "Port Number", value="443", required=true, order = 4)
	private int portNumber;

	/**
	 * Property which represents registration comment.<br>
	 * optional <br>
	 * The property can have size from 0 to 256 characters.
	 */
	@Size(max = 256)
	@ECSchemaParameter(required = false, promptText="Comment",helpText="Enter comment.", type="string")
	@ECSchemaControls(label= "Comment", value="", required=false, order = 5)
	private String comment;

	/**
	 * Property which represents whether to add to the Catalog Job.<br>
	 * optional
	 */
	@ECSchemaParameter(required = true, promptText="Index storage",helpText="Run Inventory Job After Registration", type="boolean")
	@ECSchemaControls(controlType = "checkbox", label= "Run Inventory Job After Registration", value="false", required=false, order = 6)
	private Boolean addToCatJob = false;

	/**
	 * Property which represents siteId.<br>
	 * optional
	 */
	@Size(min = 1, max = 128)
	@ECSchemaParameter(required = true, promptText="Site ID",helpText="Enter site.", type="string")
	@ECSchemaControls(controlType="dropdown", key="siteId", label= "Site ID", value="1000",  required=false, order = 7)
	private String siteId;

	/**
	 * Property which represents username for authentication. <br>
	 * required
	 */
	@ECSchemaParameter(required = true, promptText="User Identity",helpText="", type="object")
	@ECSchemaControls(ignored=true)
	private ObjWithHref user;
	
	/**
	 * The user is described in two ways. The ObjWithHref user is a schema parameter with no
	 * control, while userId is a dropdown control at order 8 with no schema parameter. hasUser and
	 * hasUserId test each form separately.
	 */
	@ECSchemaParameter(ignored=true)
	@ECSchemaControls(controlType="dropdown", label= "User Identity", value="", required=true, order = 8)
	private String userId;

	/**
	 * Property which represents storage type. <br>
	 * required
	 */
	@ECSchemaParameter(required = true, promptText="Storage Type",helpText="", type="list")
	@ECSchemaControls(controlType="dropdown", label= "Storage Type", value="", required=true, order = 9)
	private String type;
	/**
	 * Property which represents max streams. <br>
	 * required
	 */
	@ECSchemaParameter(required = true, promptText="Max Streams",helpText="Enter max streams", type="number")
	@ECSchemaControls(label= "Max Streams", value="", required=true, order = 10)
	private Integer maxStreams;
	
	/**
	 * Returns the field itself, so changes the caller makes to the list also change this request.
	 */
	public ArrayList<String> getRegionList() {
		return regionList;
	}

	public void setRegionList(ArrayList<String> regionList) {
		this.regionList = regionList;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	private String regionName;
	

	/**
	 * Starts as an empty list, so getRegionList returns a non-null list unless setRegionList(null)
	 * is called.
	 */
	private ArrayList<String> regionList = new ArrayList<String>();
	
	@JsonIgnore
	@ECSchemaParameter(ignored=true)
	@ECSchemaControls(ignored=true)
	private String uniqueId;

	@JsonIgnore
	@ECSchemaParameter(ignored=true)
	@ECSchemaControls(ignored=true)
	private String propertiesJson;

	@JsonIgnore
	@ECSchemaParameter(ignored=true)
	@ECSchemaControls(ignored=true)
	private String api_token;
	
	@JsonIgnore
	@ECSchemaParameter(ignored=true)
	@ECSchemaControls(ignored=true)
	private String disableUser;
	
	private Map<String, Object> properties;
	private String hostId;
	private String hostName;
	
	private String registrationKey;
	private String poolId;
	private String key;
	private String keyType;
	private String keyFingerprint;

	private ObjWithHref certificate;
	
	/**
	 * The getter is named getIsFromTofu, so the bean property name is "isFromTofu" rather than
	 * "fromTofu".
	 */
	private boolean isFromTofu = false;

	private boolean skipSshKeys = false;

	public void setUserId(String id) {
		this.userId = id;
	}
	
	public String getUserId() {
		return userId;
	}
	
	/**
	 * Returns false for null or "" but true for "  ", because the id is never trimmed.
	 */
	public boolean hasUserId() {
		return userId != null && !userId.isEmpty();
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (name == null) {
			this.name = null;
		} else {
			this.name = name.trim();
		}
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		if (hostAddress == null ) {
			this.hostAddress = null;
		} else {
			this.hostAddress = hostAddress.trim();
		}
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
	 * Requires a non-null user whose href is also non-null and non-empty. A user object with an
	 * empty href counts as absent.
	 */
	public boolean hasUser() {
		return user != null && user.getHref() != null && !user.getHref().isEmpty();
	}

	public String getApi_token() {
		return api_token;
	}

	public void setApi_token(String api_token) {
		this.api_token = api_token;
	}

	/**
	 * Can return null. The "true" default exists only in the form control, not in the field.
	 */
	public Boolean getSslConnection() {
		return sslConnection;
	}

	public void setSslConnection(Boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	/**
	 * Because the field is a primitive int, an unset port reads as 0, not null. The 443 default is
	 * only the form control's initial value.
	 */
	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	/**
	 * The field starts as false, but the setter accepts null, so this can return null after
	 * setAddToCatJob(null).
	 */
	public Boolean getAddToCatJob() {
		return addToCatJob;
	}

	public void setAddToCatJob(Boolean addToCatJob) {
		this.addToCatJob = addToCatJob;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getPropertiesJson() {
		return propertiesJson;
	}

	public void setPropertiesJson(String propertiesJson) {
		this.propertiesJson = propertiesJson;
	}

	/**
	 * These accessors expose the field "type" under the bean property name "storageType", so JSON
	 * binding sees "storageType" and not "type".
	 */
	public String getStorageType() {
		return type;
	}

	public void setStorageType(String storageType) {
		this.type = storageType;
	}

	/**
	 * Checks only for null, so an empty type string counts as present, unlike hasSiteId.
	 */
	public boolean hasStorageType() {
		return type != null;
	}
	
	/**
	 * Calls the getter twice and needs a non-empty value. For example, "1000" gives true, while ""
	 * and null give false.
	 */
	public boolean hasSiteId() {
		return getSiteId() != null && !getSiteId().isEmpty();
	}

	public Integer getMaxStreams() {
		return maxStreams;
	}

	public void setMaxStreams(Integer maxStreams) {
		this.maxStreams = maxStreams;
	}

	/**
	 * Returns and stores the map reference as given. The class makes no copy.
	 */
	public Map<String, Object> getProperties() {
		return properties;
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

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getRegistrationKey() {
		return registrationKey;
	}

	public void setRegistrationKey(String registrationKey) {
		this.registrationKey = registrationKey;
	}

	public String getPoolId() {
		return poolId;
	}

	public void setPoolId(String poolId) {
		this.poolId = poolId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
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

	public ObjWithHref getCertificate() {
		return certificate;
	}

	public void setCertificate(ObjWithHref certificate) {
		this.certificate = certificate;
	}

	public boolean getIsFromTofu() {
		return isFromTofu;
	}

	public void setIsFromTofu(boolean isFromTofu) {
		this.isFromTofu = isFromTofu;
	}

	public boolean getSkipSshKeys() {
		return skipSshKeys;
	}

	public void setSkipSshKeys(boolean skipSshKeys) {
		this.skipSshKeys = skipSshKeys;
	}
}
