/*
 * Plain request body for registering or updating a server. Each field has a getter and setter so a
 * JSON mapper can bind it, and no checks or defaults are applied here.
 */
package com.seldevel.ecx.api.ibmsvc.domain;

import com.syncsort.dp.xsb.commons.type.ObjWithHref;

/**
 * Body of a register or update request. On update, unset (null, or 0 for the port) values keep
 * the stored ones.
 */
public class IBMSVCCreateParams {
	private String name;
	private String hostAddress;
	private String comment;
	private ObjWithHref user;
	/**
	 * An int, so a port absent from the body binds as 0 and cannot be told apart from an explicit
	 * 0.
	 */
	private int portNumber;
	/**
	 * Boxed, so an absent value stays null instead of becoming false.
	 */
	private Boolean sslConnection;
	/**
	 * IBMSVCStore.verifySite parses a site id as a long. A non-numeric or unknown id raises
	 * IBMSVCSiteDoesNotExistException.
	 */
	private String siteId;
	/**
	 * addToCatJob and startCatalog are primitive booleans, so either one defaults to false when
	 * absent from the body.
	 */
	private boolean addToCatJob;
	private boolean startCatalog;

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

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	/**
	 * Uses a get prefix rather than is, which still yields the bean property names addToCatJob and
	 * startCatalog.
	 */
	public boolean getAddToCatJob() {
		return addToCatJob;
	}

	public void setAddToCatJob(boolean addToCatJob) {
		this.addToCatJob = addToCatJob;
	}

	public boolean getStartCatalog() {
		return startCatalog;
	}

	public void setStartCatalog(boolean startCatalog) {
		this.startCatalog = startCatalog;
	}
}
