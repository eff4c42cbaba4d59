package com.seldevel.ecx.serviceprovider.common.hypervisor;

import com.syncsort.dp.xsb.api.commons.job.NodeId;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import java.util.Map;

/**
 * A registered hypervisor (or management server) as the hypervisor store keeps it: where it is,
 * how it is reached, the user it is reached with, and what the registration found out about it.
 */
public class HypervisorCommon implements NodeId {

	private String id;

	private String name;

	private String type;

	private String hostAddress;

	private int portNumber;

	private Boolean sslConnection;

	private ObjWithHref user;

	private String comment;

	private String uniqueId;

	private String regionName;

	private String accountName;

	private HypervisorCertificateHref certificate;

	private HypervisorOpProperties opProperties;

	private Map<String, Object> properties;

	private String propertiesJson;

	private Map<String, String> additionalInfo;

	private boolean logicalDelete;

	private boolean directHost;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public Boolean getSslConnection() {
		return sslConnection;
	}

	public void setSslConnection(Boolean sslConnection) {
		this.sslConnection = sslConnection;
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

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public HypervisorCertificateHref getCertificate() {
		return certificate;
	}

	public void setCertificate(HypervisorCertificateHref certificate) {
		this.certificate = certificate;
	}

	public HypervisorOpProperties getOpProperties() {
		return opProperties;
	}

	public void setOpProperties(HypervisorOpProperties opProperties) {
		this.opProperties = opProperties;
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

	public Map<String, String> getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(Map<String, String> additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public boolean isLogicalDelete() {
		return logicalDelete;
	}

	public void setLogicalDelete(boolean logicalDelete) {
		this.logicalDelete = logicalDelete;
	}

	public boolean isDirectHost() {
		return directHost;
	}

	public void setDirectHost(boolean directHost) {
		this.directHost = directHost;
	}

	/**
	 * Id of the user, the last segment of the user's href ("/3" or ".../user/3" give "3"); null
	 * when no user href is set.
	 */
	public String getUserId() {
		if (user == null || user.getHref() == null) {
			return null;
		}
		String href = user.getHref();
		return href.substring(href.lastIndexOf('/') + 1);
	}

	/**
	 * As a catalog job node, a hypervisor is known by its id.
	 */
	@Override
	public String getNodeId() {
		return id;
	}

	/**
	 * A hypervisor record carries no site; null.
	 */
	@Override
	public String getSiteId() {
		return null;
	}

	/**
	 * A hypervisor record carries no site; null.
	 */
	@Override
	public String getSiteName() {
		return null;
	}
}
