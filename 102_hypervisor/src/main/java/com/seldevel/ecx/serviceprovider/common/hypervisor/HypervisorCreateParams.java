/*
 * Request bean with getters and setters only; compared with HypervisorCommon it has no id,
 * properties, properties JSON, logical delete or direct host flag, and adds regionList and
 * addToCatJob. Nothing here validates a field, so checks happen where the parameters are used.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import java.util.List;
import java.util.Map;

/**
 * Request body for registering or changing a hypervisor. Region list is for providers (such as
 * AWS) registered once per region; the certificate may ask for the hypervisor's own certificate
 * to be fetched (get = true).
 */
public class HypervisorCreateParams {

	private String name;

	private String type;

	private String hostAddress;

	/**
	 * Primitive int, so a port left out of the request reads as 0 rather than null.
	 */
	private int portNumber;

	/**
	 * Boxed Boolean: null means not given, unlike false.
	 */
	private Boolean sslConnection;

	/**
	 * User given as an object with an href; HypervisorCommon derives the user id from the last
	 * segment of such an href.
	 */
	private ObjWithHref user;

	private String comment;

	private String uniqueId;

	private String regionName;

	/**
	 * Kept beside the single regionName; nothing here reconciles the two, so a request may carry
	 * either or both.
	 */
	private List<String> regionList;

	private String accountName;

	private HypervisorCertificateHref certificate;

	private HypervisorOpProperties opProperties;

	/**
	 * Map of string pairs, held as given; HypervisorCommon keeps a map of the same shape.
	 */
	private Map<String, String> additionalInfo;

	/**
	 * Starts as false, so a request that leaves the field out reads as false; the setter still
	 * accepts null, after which the getter returns null.
	 */
	private Boolean addToCatJob = false;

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

	public List<String> getRegionList() {
		return regionList;
	}

	public void setRegionList(List<String> regionList) {
		this.regionList = regionList;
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

	public Map<String, String> getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(Map<String, String> additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public Boolean getAddToCatJob() {
		return addToCatJob;
	}

	public void setAddToCatJob(Boolean addToCatJob) {
		this.addToCatJob = addToCatJob;
	}

}
