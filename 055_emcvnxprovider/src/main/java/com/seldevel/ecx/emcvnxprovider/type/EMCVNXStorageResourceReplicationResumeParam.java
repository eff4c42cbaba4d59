/*
 * Holds the optional settings for a resume request: four interface references and a forceFullCopy
 * flag. Each field is a reference type, so a null value is omitted when Jackson writes the object
 * and only assigned values are sent.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Unlike the session class, this one does not set ignoreUnknown. Reading JSON with extra
 * properties into it follows the mapper's own unknown-property setting.
 */
@JsonSerialize
@JsonInclude(value = Include.NON_NULL)
public class EMCVNXStorageResourceReplicationResumeParam {

	private ObjectReferenceWithId srcSPAInterface;
	private ObjectReferenceWithId srcSPBInterface;
	private ObjectReferenceWithId dstSPAInterface;
	private ObjectReferenceWithId dstSPBInterface;
	private Boolean forceFullCopy;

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

	public Boolean getForceFullCopy() {
		return forceFullCopy;
	}

	public void setForceFullCopy(Boolean forceFullCopy) {
		this.forceFullCopy = forceFullCopy;
	}

}
