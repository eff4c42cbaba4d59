/*
 * Holds one array record and, through NodeId, acts as the node of a catalog job. The port arrives
 * either as an int or, from the stored record, as text that the String overload of setPortNumber
 * parses; both overloads write the same field. JsonIgnore keeps propertiesJson and getNodeId out
 * of the JSON, and NON_NULL drops each unset object field. portNumber is a primitive, so it is
 * never dropped.
 */
package com.seldevel.ecx.api.emcvnx.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.seldevel.ecx.api.applicationserver.domain.ObjWithHref;
import com.syncsort.dp.xsb.api.commons.job.NodeId;

import java.util.Map;

/**
 * A registered EMC VNX/Unity array as the API shows it. The stored properties JSON is not written out;
 * properties holds the array's system information read at registration.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EMCVNX implements NodeId {

	private String id;
	private String name;
	private String hostAddress;
	private ObjWithHref user;
	private String comment;
	/**
	 * Primitive int, which is 0 both before any port is set and after an empty or null stored
	 * port.
	 */
	private int portNumber;
	/**
	 * Boxed Boolean, so an unset value stays null and is left out of the output.
	 */
	private Boolean sslConnection;
	private String siteId;
	private String siteName;
	private String uniqueId;
	private String version;
	private String model;
	private String platform;
	private String macAddress;
	/**
	 * Map form of the properties; nothing in this class keeps it in step with propertiesJson.
	 */
	private Map<String,Object> properties;
	@JsonIgnore
	private String propertiesJson;

	/**
	 * The port as the stored record keeps it, as text; no port (null or empty) leaves it 0.
	 */
	public void setPortNumber(String portNumber) {
		// Any other text goes to Integer.parseInt, so "443" gives 443. Text with spaces or letters
		// throws NumberFormatException, which escapes the setter uncaught.
		this.portNumber = (portNumber == null || portNumber.isEmpty()) ? 0 : Integer.parseInt(portNumber);
	}
	
	/**
	 * The id under which the catalog job of this array is made.
	 */
	@JsonIgnore
	@Override
	public String getNodeId() {
		// Returns the same field as getId, so the node id follows any later setId.
		return id;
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

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getPortNumber() {
		return portNumber;
	}

	/**
	 * The int overload stores any value unchanged, with no parsing and no mapping to 0.
	 */
	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public Boolean getSslConnection() {
		return sslConnection;
	}

	public void setSslConnection(Boolean sslConnection) {
		this.sslConnection = sslConnection;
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

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public Map<String,Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String,Object> properties) {
		this.properties = properties;
	}

	/**
	 * JsonIgnore on the field also hides this getter and setter from Jackson, so the text is
	 * neither written to nor read from JSON; only Java callers reach it.
	 */
	public String getPropertiesJson() {
		return propertiesJson;
	}

	public void setPropertiesJson(String propertiesJson) {
		this.propertiesJson = propertiesJson;
	}

}
