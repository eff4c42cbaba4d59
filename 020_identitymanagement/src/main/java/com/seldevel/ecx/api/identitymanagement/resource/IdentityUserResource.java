package com.seldevel.ecx.api.identitymanagement.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class IdentityUserResource extends BaseResourceSupport {

	private final String resourceType = "user";

	private String id;
	private String name;
	private String username;
	private String type;
	private String ostype;
	private String comment;
	private String keyid;
	private String realm;
	private String rbacPath;
	private String password;

	/**
	 * @return the credential id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the credential id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name associated with the credential
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name The name to associate with the credential
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the credential's user name field
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username the user name as defined in the credential
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return The credential type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the credential type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return The OS type associated with the credential
	 */
	public String getOstype() {
		return ostype;
	}

	/**
	 * @param ostype the Operating System Type
	 */
	public void setOstype(String ostype) {
		this.ostype = ostype;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment the comment
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the key id
	 */
	public String getKeyid() {
		return keyid;
	}

	/**
	 * @param keyid the key id
	 */
	public void setKeyid(String keyid) {
		this.keyid = keyid;
	}

	/**
	 * @return the realm
	 */
	public String getRealm() {
		return realm;
	}

	/**
	 * @param realm the realm
	 */
	public void setRealm(String realm) {
		this.realm = realm;
	}

	/**
	 * @return the resource type
	 */
	public String getResourceType() {
		return this.resourceType;
	}

	/**
	 * @return the rbac path of the credential
	 */
	public String getRbacPath() {
		return rbacPath;
	}

	/**
	 * @param rbacPath the rbac path of the credential
	 */
	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password
	 */
	public void setPassword(String password) {
		this.password = password;
	}
}
