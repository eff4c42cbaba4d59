/*
 * Eight fields behind plain getters and setters, extended by EMCVNXDetailResource. Java code uses
 * getEmcvnxId and setEmcvnxId while the JSON key is id, so renaming the field leaves the wire
 * format alone, but removing the annotation would change the key to emcvnxId.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A registered array, or an array node of the catalog, as a list entry.
 */
public class EMCVNXResource extends BaseResourceSupport {

	/** Answered as "id", which the jobs' node readers (SourceNode) read. */
	@JsonProperty("id")
	private String emcvnxId;
	private String name;
	private String hostAddress;
	private String type;
	private String version;
	/**
	 * The site id and name are kept separately, with no check here that they belong together.
	 */
	private String siteId;
	private String siteName;
	/**
	 * Stored as given; nothing in this class builds or checks the path.
	 */
	private String rbacPath;

	public String getEmcvnxId() {
		return emcvnxId;
	}

	public void setEmcvnxId(String emcvnxId) {
		this.emcvnxId = emcvnxId;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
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

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

}
