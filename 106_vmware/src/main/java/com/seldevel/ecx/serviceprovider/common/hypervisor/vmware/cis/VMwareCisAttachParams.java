/*
 * Jackson-mapped body pairing a CIS object with a tag id under the JSON names object_id and
 * tag_id; the no-argument constructor lets Jackson build an instance before it sets the fields.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cis;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VMwareCisAttachParams {
	@JsonProperty("object_id")
	private VMwareCisObject objectId;
	
	@JsonProperty("tag_id")
	private String tagId;
	
	public VMwareCisAttachParams() {

	}

	public VMwareCisAttachParams(VMwareCisObject objectId, String tagId) {
		this.objectId = objectId;
		this.tagId = tagId;
	}

	public VMwareCisObject getObjectId() {
		return objectId;
	}

	public void setObjectId(VMwareCisObject objectId) {
		this.objectId = objectId;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}
}
