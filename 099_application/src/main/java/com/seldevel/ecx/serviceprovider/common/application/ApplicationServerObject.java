/*
 * Plain data holder for an application server as the REST API exposes it, with connection details,
 * catalog eligibility, OS credentials and per-application credentials. Its AppId view maps the
 * node id to the id field and the type to applicationType, and the site id and site name are
 * always empty strings.
 */
package com.seldevel.ecx.serviceprovider.common.application;

import com.syncsort.dp.xsb.api.commons.job.AppId;
import com.syncsort.dp.xsb.resourceprovider.misc.CredentialWithHRef;

import java.util.List;

/**
 * Represents object as it is exposed in REST API.
 */
public class ApplicationServerObject implements AppId {
	private String id;
	private String name;
	private String hostAddress;
	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int portNumber;
	private String comment;
	/**
	 * Boolean wrapper, so this and useKeyAuthentication can be null as well as true or false.
	 */
	private Boolean catalogEligible;
	private String serverType;
	private String vsphereId;
	private String applicationType;
	private String osType;
	private Boolean useKeyAuthentication;
	private CredentialWithHRef oskey;
	private CredentialWithHRef osuser;
	private List<ApplicationServerCredential> appCredentials;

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

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int port) {
		this.portNumber = port;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Always returns an empty string; this object holds no site.
	 */
	public String getSiteId() {
		return "";
	}

	public String getSiteName() {
		return "";
	}

	public Boolean getCatalogEligible() {
		return catalogEligible;
	}

	public void setCatalogEligible(Boolean catalogEligible) {
		this.catalogEligible = catalogEligible;
	}

	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public Boolean getUseKeyAuthentication() {
		return useKeyAuthentication;
	}

	public void setUseKeyAuthentication(Boolean useKeyAuthentication) {
		this.useKeyAuthentication = useKeyAuthentication;
	}

	public CredentialWithHRef getOskey() {
		return oskey;
	}

	public void setOskey(CredentialWithHRef oskey) {
		this.oskey = oskey;
	}

	public CredentialWithHRef getOsuser() {
		return osuser;
	}

	public void setOsuser(CredentialWithHRef osuser) {
		this.osuser = osuser;
	}

	public List<ApplicationServerCredential> getAppCredentials() {
		return appCredentials;
	}

	public void setAppCredentials(List<ApplicationServerCredential> appCredentials) {
		this.appCredentials = appCredentials;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	/**
	 * Aliases the id field for AppId, so the node id and id always match.
	 */
	public String getNodeId() {
		return this.getId();
	}

	/**
	 * Aliases applicationType, not serverType.
	 */
	public String getType() {
		return this.getApplicationType();
	}

}
