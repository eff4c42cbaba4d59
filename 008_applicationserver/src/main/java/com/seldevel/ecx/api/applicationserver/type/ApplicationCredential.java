/*
 * Mutable bean describing one application credential on an application server. It holds the
 * credential's own id, the owning server's id, a link to the application user, the credential
 * type, the instance name, a comment and whether the credential applies to all instances.
 */
package com.seldevel.ecx.api.applicationserver.type;

import com.syncsort.dp.xsb.commons.type.ObjWithHref;

public class ApplicationCredential {

	private String id;
	private String appServerId;
	private ObjWithHref appuser;
	private String credentialType;
	private String instanceName;
	private String comment;
	/**
	 * Primitive, so an unset flag reads as false. The create-parameter classes use a nullable
	 * Boolean instead, so copying from them must handle null.
	 */
	private boolean useForAllInstances;
	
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
	
	public boolean getUseForAllInstances(){
		return this.useForAllInstances;
	}
	
	public void setUseForAllInstances(boolean useForAllInstances){
		this.useForAllInstances = useForAllInstances;
	}
	
}
