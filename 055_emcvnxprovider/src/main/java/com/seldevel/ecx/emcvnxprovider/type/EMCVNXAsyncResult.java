/*
 * Extends EMCVNXJob with client data, an instance id, an output status code and an owner. These
 * are plain get/set pairs with no checks or mapping annotations of their own.
 */
package com.seldevel.ecx.emcvnxprovider.type;

public class EMCVNXAsyncResult extends EMCVNXJob {

	private String clientData;
	
	private String instanceId;
	
	/**
	 * Boxed, so a status that was never set is null rather than 0, and callers must check for null
	 * before unboxing it.
	 */
	private Integer statusCodeOut;
	
	private String owner;

	public String getClientData() {
		return clientData;
	}

	public void setClientData(String clientData) {
		this.clientData = clientData;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public Integer getStatusCodeOut() {
		return statusCodeOut;
	}

	public void setStatusCodeOut(Integer statusCodeOut) {
		this.statusCodeOut = statusCodeOut;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
