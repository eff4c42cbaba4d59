package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize()
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureSnapshot extends PureVolume {
	
    /**
     * Jackson neither reads nor writes this field, so only code fills it in.
     */
    @JsonIgnore
	private String sourceArrayId;

	public String getSourceArrayId() {
		return sourceArrayId;
	}

	public void setSourceArrayId(String sourceArrayId) {
		this.sourceArrayId = sourceArrayId;
	}

    /**
     * The offload target ("target:array") a snapshot found on an offload target was read from;
     * filled in by code only, like sourceArrayId.
     */
    @JsonIgnore
	private String offloadTarget;

	public String getOffloadTarget() {
		return offloadTarget;
	}

	public void setOffloadTarget(String offloadTarget) {
		this.offloadTarget = offloadTarget;
	}
}
