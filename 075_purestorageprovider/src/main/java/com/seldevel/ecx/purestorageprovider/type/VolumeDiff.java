/*
 * One changed extent, given by its starting offset and its length; both are Long, so a missing
 * value stays null, and the extent ends at offset plus length.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * One changed block range between a volume and its base.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VolumeDiff {
	private Long offset;
	private Long length;

	public Long getOffset() {
		return offset;
	}

	public void setOffset(Long offset) {
		this.offset = offset;
	}

	public Long getLength() {
		return length;
	}

	public void setLength(Long length) {
		this.length = length;
	}

}
