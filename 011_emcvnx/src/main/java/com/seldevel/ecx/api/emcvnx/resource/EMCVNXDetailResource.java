/*
 * Adds six registration fields with plain accessors to the fields inherited from EMCVNXResource,
 * so a detail answer carries everything a list entry does plus these.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.applicationserver.domain.ObjWithHref;

import java.util.Map;

/**
 * A registered array with its registration details.
 */
public class EMCVNXDetailResource extends EMCVNXResource {

	private ObjWithHref user;
	private String comment;
	/**
	 * Primitive int, so the port is always present and reads 0 when never set.
	 */
	private int portNumber;
	/**
	 * The properties map is shown as is; unlike EMCVNX, this class keeps no raw JSON text form
	 * beside it.
	 */
	private Map<String,Object> properties;
	private Boolean sslConnection;
	private String uniqueId;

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

	public Map<String,Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String,Object> properties) {
		this.properties = properties;
	}

	public Boolean getSslConnection() {
		return sslConnection;
	}

	public void setSslConnection(Boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

}
