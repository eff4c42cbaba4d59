package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.syncsort.dp.xsb.api.commons.job.NodeId;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.Map;

/**
 * A registered NetApp storage system as the storage provider keeps it (stored in NetappDTO): address,
 * identity (the user href), port and SSL, site, the node type and unique id the system reported, and its
 * system information as properties.
 */
public class NetAppStorageParams implements NodeId {

	private String id;
	private String name;
	private String hostAddress;
	private ObjWithHref user;
	private String comment;
	private int portNumber;
	private Boolean sslConnection;
	private String siteId;
	private String siteName;
	private String type;
	private String uniqueId;
	private String version;
	private Map<String, Object> properties;
	private String propertiesJson;

	/** The id under which the catalog job of this system is made. */
	@Override
	public String getNodeId() {
		return id;
	}

	/** The identity as its href. */
	public void setUser(String userHref) {
		ObjWithHref href = null;
		if (userHref != null) {
			href = new ObjWithHref();
			href.setHref(userHref);
		}
		this.user = href;
	}

	/** The port as the stored record keeps it, as text; no port (null or empty) leaves it 0. */
	public void setPortNumber(String portNumber) {
		this.portNumber = (portNumber == null || portNumber.isEmpty()) ? 0 : Integer.parseInt(portNumber);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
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

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public Boolean getSslConnection() {
		return sslConnection;
	}

	public void setSslConnection(Boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	@Override
	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	@Override
	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public String getPropertiesJson() {
		return propertiesJson;
	}

	public void setPropertiesJson(String propertiesJson) {
		this.propertiesJson = propertiesJson;
	}
}
