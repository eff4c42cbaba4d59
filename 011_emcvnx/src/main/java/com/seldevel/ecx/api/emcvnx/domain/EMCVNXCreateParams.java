/*
 * Nine fields behind plain getters and setters; no method validates or derives anything.
 * portNumber is a primitive int, so a body that leaves it out reads 0, the value the class comment
 * gives a special meaning.
 */
package com.seldevel.ecx.api.emcvnx.domain;

import com.seldevel.ecx.api.applicationserver.domain.ObjWithHref;

/**
 * Registers an array or, in an update, changes the fields given. A port of 0 means the default or,
 * in an update, no change.
 */
public class EMCVNXCreateParams {

	private String name;
	private String hostAddress;
	private ObjWithHref user;
	private String comment;
	/**
	 * 0 cannot be told apart from an explicit 0 sent by the client.
	 */
	private int portNumber;
	/**
	 * No default, unlike the two flags below, so it stays null when omitted.
	 */
	private Boolean sslConnection;
	private String siteId;
	/**
	 * Both flags start false, so a body that leaves them out asks for neither. An explicit JSON
	 * null still overwrites them with null, and unboxing that would throw NullPointerException.
	 */
	private Boolean addToCatJob = false;
	private Boolean startCatalog = false;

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

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public Boolean getAddToCatJob() {
		return addToCatJob;
	}

	public void setAddToCatJob(Boolean addToCatJob) {
		this.addToCatJob = addToCatJob;
	}

	public Boolean getStartCatalog() {
		return startCatalog;
	}

	public void setStartCatalog(Boolean startCatalog) {
		this.startCatalog = startCatalog;
	}

}
