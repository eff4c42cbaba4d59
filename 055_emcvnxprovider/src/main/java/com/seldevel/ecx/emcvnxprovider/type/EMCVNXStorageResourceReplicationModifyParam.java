/*
 * Carries the settings for a modify request on a replication session. Every field is a reference
 * type, so any field left null is omitted from the JSON and only the values a caller assigns are
 * sent.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(value = Include.NON_NULL)
public class EMCVNXStorageResourceReplicationModifyParam {

	/**
	 * Integer here, unlike the int in the create and session classes, so an unset limit is omitted
	 * rather than sent as 0.
	 */
	private Integer maxTimeOutOfSync;
	private String name;
	/**
	 * The interface references follow the same rule: leave one null to keep it out of the request.
	 */
	private ObjectReferenceWithId srcSPAInterface;
	private ObjectReferenceWithId srcSPBInterface;
	private ObjectReferenceWithId dstSPAInterface;
	private ObjectReferenceWithId dstSPBInterface;

	public Integer getMaxTimeOutOfSync() {
		return maxTimeOutOfSync;
	}

	public void setMaxTimeOutOfSync(Integer maxTimeOutOfSync) {
		this.maxTimeOutOfSync = maxTimeOutOfSync;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ObjectReferenceWithId getSrcSPAInterface() {
		return srcSPAInterface;
	}

	public void setSrcSPAInterface(ObjectReferenceWithId srcSPAInterface) {
		this.srcSPAInterface = srcSPAInterface;
	}

	public ObjectReferenceWithId getSrcSPBInterface() {
		return srcSPBInterface;
	}

	public void setSrcSPBInterface(ObjectReferenceWithId srcSPBInterface) {
		this.srcSPBInterface = srcSPBInterface;
	}

	public ObjectReferenceWithId getDstSPAInterface() {
		return dstSPAInterface;
	}

	public void setDstSPAInterface(ObjectReferenceWithId dstSPAInterface) {
		this.dstSPAInterface = dstSPAInterface;
	}

	public ObjectReferenceWithId getDstSPBInterface() {
		return dstSPBInterface;
	}

	public void setDstSPBInterface(ObjectReferenceWithId dstSPBInterface) {
		this.dstSPBInterface = dstSPBInterface;
	}

}
