/*
 * Request body for creating a storage entry, checked by Bean Validation constraints on its fields.
 * Name and host address are trimmed as they are set. Jackson ignores uniqueId and propertiesJson,
 * so they can only be filled in through their setters.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.commons.utility.AbstractCreateParams;

import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

public class StorageCreateParams extends AbstractCreateParams {

	@Size(min = 1, max = 128)
	@Pattern(regexp = "^(?=\\s*\\S).*$")
	private String name;
	// hostAddress is the in-band address of the storage
	@Size (max = 256)
	private String hostAddress;
	@Size (max = 256) // FREETEXT
	private String comment;
	private ObjWithHref identityUrl;
	private String api_token;
	private Boolean sslConnection;
	/**
	 * Primitive field, so an absent port reads as 0 rather than null.
	 */
	private int portNumber = 0;
	@Size(min = 1, max = 128)
	private String siteId;
	@JsonIgnore
	private String uniqueId;
	@JsonIgnore
	private String propertiesJson;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Trims the argument, so "  a  " is stored as "a", and a null name throws
		// NullPointerException.
		this.name = name.trim();
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		// Trims the same way as setName, and a null address throws NullPointerException.
		this.hostAddress = hostAddress.trim();
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public ObjWithHref getIdentityUrl() {
		return identityUrl;
	}

	public void setIdentityUrl(ObjWithHref identityUrl) {
		this.identityUrl = identityUrl;
	}

	public String getApi_token() {
		return api_token;
	}

	public void setApi_token(String api_token) {
		this.api_token = api_token;
	}

	public Boolean getSslConnection() {
		return sslConnection;
	}

	public void setSslConnection(Boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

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

}
