/*
 * Jackson-mapped record that ties one file interface's id and IP address to the NAS server that
 * owns it; since unknown keys are ignored, any other fields in the array's JSON are dropped on
 * read instead of failing deserialization.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A file interface of a NAS server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXFileInterface {

	private String id;
	private ObjectReferenceWithId nasServer;
	private String ipAddress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ObjectReferenceWithId getNasServer() {
		return nasServer;
	}

	public void setNasServer(ObjectReferenceWithId nasServer) {
		this.nasServer = nasServer;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

}
