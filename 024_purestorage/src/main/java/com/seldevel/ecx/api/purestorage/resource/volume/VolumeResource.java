/*
 * Serialized form of one volume. The volume's own fields are flattened into the top level, and
 * alongside them go the source volume name, the id of that source volume, the RBAC path and the
 * constant resource type "volume". Links come from the base class and are set by the assembler.
 */
package com.seldevel.ecx.api.purestorage.resource.volume;

import com.seldevel.ecx.api.purestorage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.purestorageprovider.type.PureVolume;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes={PureVolume.class, DTOProviderBaseIgnoreMixin.class})
public class VolumeResource extends BaseResourceSupport {
    // @JsonUnwrapped writes the PureVolume's properties directly into this object's JSON instead
    // of nesting them under "volume".
    @JsonUnwrapped
    private PureVolume  volume;

    private String      sourceVolume;
    
	// The value is fixed, so every serialized volume reports "volume" as its type.
	private final String resourceType = "volume";
    
    private String 		rbacPath;

    public PureVolume getVolume() {
        return volume;
    }

    public String getSourceVolume() {
        return sourceVolume;
    }

    public void setSourceVolume(String sourceVolume) {
        this.sourceVolume = sourceVolume;
    }

    public void setVolume(PureVolume volume) {
        this.volume = volume;
    }

    // This reads through to the wrapped volume, so it throws a NullPointerException if setVolume
    // was never called.
    public String getSourceVolumeId() {
        return volume.getSourceVolId();
    }

    public String getRbacPath() {
    	return rbacPath;
    }
    
    public void setRbacPath(String path) {
    	this.rbacPath = path;
    }


	public String getResourceType() {
		return resourceType;
	}    
}
