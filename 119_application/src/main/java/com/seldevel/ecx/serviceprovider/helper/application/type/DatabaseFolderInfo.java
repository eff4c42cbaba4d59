/*
 * Extends ApplicationObjectDTO with a subtype string, a list of label primary-key strings and an
 * untyped metadata object, each held by reference and null until set.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

public class DatabaseFolderInfo extends ApplicationObjectDTO {
	
	private String subType;
	private List<String> labelPks;
	private Object metadata;

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}
	public List<String> getLabelPks() {
		return labelPks;
	}

	public void setLabelPks(List<String> labelPks) {
		this.labelPks = labelPks;
	}
	public Object getMetadata() {
		return metadata;
	}

	public void setMetadata(Object metadata) {
		this.metadata = metadata;
	}
	
	

}
