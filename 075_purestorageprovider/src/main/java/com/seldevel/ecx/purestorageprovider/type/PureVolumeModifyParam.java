/*
 * Body for changing a volume; null fields are omitted, so one object can carry a single change,
 * such as only name, giving {"name":"vol2"}.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Resizes (truncate allows shrinking), renames or acts on a volume.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureVolumeModifyParam {
	private Long size;
	private Boolean truncate;
	/**
	 * Unlike name in the create request, this name is a normal property and is written into the
	 * body, which is how a rename is sent.
	 */
	private String name;
	private String action;

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Boolean getTruncate() {
		return truncate;
	}

	public void setTruncate(Boolean truncate) {
		this.truncate = truncate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
