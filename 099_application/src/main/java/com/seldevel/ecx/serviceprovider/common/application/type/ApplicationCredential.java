/*
 * Holds one application credential: an id, a server id, a user reference, a credential type, an
 * instance name, a comment and an all-instances flag. Values are only stored and returned through
 * plain accessors, with no checks or conversion.
 */
package com.seldevel.ecx.serviceprovider.common.application.type;

import com.syncsort.dp.xsb.commons.type.ObjWithHref;

public class ApplicationCredential {
	private String			id;
	private String			appServerId;
	/**
	 * Kept as an ObjWithHref reference rather than an embedded user record, so only what that
	 * reference type holds is carried here.
	 */
	private	ObjWithHref		appuser;
	private String			credentialType;
	private String			instanceName;
	private String			comment;
	/**
	 * Primitive boolean, so it defaults to false and can never be absent, unlike the boxed Boolean
	 * in ApplicationCredentialCreateParams.
	 */
	private	boolean			useForAllInstances;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAppServerId() {
		return appServerId;
	}
	public void setAppServerId(String appServerId) {
		this.appServerId = appServerId;
	}
	public ObjWithHref getAppuser() {
		return appuser;
	}
	public void setAppuser(ObjWithHref appuser) {
		this.appuser = appuser;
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
	public boolean getUseForAllInstances() {
		return useForAllInstances;
	}
	public void setUseForAllInstances(boolean useForAllInstances) {
		this.useForAllInstances = useForAllInstances;
	}
}
