/*
 * Request to register or update an array; it is both read from client JSON and written out, and
 * null fields are omitted on output.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

/**
 * Registers an array or, in an update, changes the fields given. A port of 0 means the default
 * (443) or, in an update, no change.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureStorageCreateParams {
	private String name;
	private String hostAddress;
	private ObjWithHref user;
	private String comment;
	/**
	 * A primitive int, so it can never be null: a missing port reads as 0, and the value is always
	 * written, even when it is 0.
	 */
	private int portNumber;
	/**
	 * Boxed, unlike portNumber, so an absent value stays null and is left out.
	 */
	private Boolean sslConnection;
	private String siteId;
	/**
	 * Jackson derives the property name api_token from the getter getApi_token, so the JSON key
	 * matches the field name.
	 */
	private String api_token;
	/**
	 * Defaults to false, so a request without this key still carries false rather than null, and
	 * the value is written out. Only an explicit JSON null clears it and drops it from the output.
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

	public String getApi_token() {
		return api_token;
	}

	public void setApi_token(String api_token) {
		this.api_token = api_token;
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
