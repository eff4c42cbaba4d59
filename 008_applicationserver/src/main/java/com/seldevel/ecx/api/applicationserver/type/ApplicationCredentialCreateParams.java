/*
 * Request-side carrier for one credential supplied when an application server is created.
 * ApplicationServerCreateParams holds a list of these in appCredentials. The fields are stored as
 * given, with no validation here.
 */
package com.seldevel.ecx.api.applicationserver.type;

import com.syncsort.dp.xsb.commons.type.ObjWithHref;

public class ApplicationCredentialCreateParams {

	private String id;
	private String credentialType;
	private String comment;
	private String instanceName;
	private ObjWithHref appuser;
	/**
	 * Boxed Boolean, so null can mean the caller left the flag out, as distinct from an explicit
	 * false.
	 */
	private Boolean useForAllInstances;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCredentialType() {
		return credentialType;
	}

	public void setCredentialType(String credentialtype) {
		this.credentialType = credentialtype;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public ObjWithHref getAppuser() {
		return appuser;
	}

	public void setAppuser(ObjWithHref appuser) {
		this.appuser = appuser;
	}

	public Boolean getUseForAllInstances() {
		return useForAllInstances;
	}

	public void setUseForAllInstances(Boolean useForAllInstances) {
		this.useForAllInstances = useForAllInstances;
	}
	

}
