/*
 * A plain holder with getters and setters only: no field is checked, defaulted or derived, so
 * every field starts null and callers decide what an unset value means.
 */
package com.seldevel.ecx.serviceprovider.common.application;

import com.syncsort.dp.xsb.resourceprovider.misc.CredentialWithHRef;

/**
 * One application credential of a server being validated: which instance it is for and the
 * identity user that holds the login.
 */
public class ApplicationServerCredential {

	/**
	 * Kept as a string like the other identifying fields; nothing here parses it.
	 */
	private String id;
	private String credentialType;
	private String instanceName;
	private String comment;
	/**
	 * Boxed Boolean with three states: null when not given, then true or false; unboxing a null
	 * value into a boolean throws NullPointerException.
	 */
	private Boolean useForAllInstances;
	private CredentialWithHRef appuser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCredentialType() {
		return credentialType;
	}

	public void setCredentialType(String credentialType) {
		this.credentialType = credentialType;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Boolean getUseForAllInstances() {
		return useForAllInstances;
	}

	public void setUseForAllInstances(Boolean useForAllInstances) {
		this.useForAllInstances = useForAllInstances;
	}

	public CredentialWithHRef getAppuser() {
		return appuser;
	}

	public void setAppuser(CredentialWithHRef appuser) {
		this.appuser = appuser;
	}
}
