/*
 * Wraps one offload target as a REST resource. Jackson's @JsonUnwrapped flattens the target's own
 * properties into the resource JSON, beside the inherited links, a fixed resource type and an RBAC
 * path that OffloadTargetResourceAssembler fills in.
 */
package com.seldevel.ecx.api.purestorage.resource.offload;

import com.seldevel.ecx.api.purestorage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.purestorageprovider.type.PureOffloadTarget;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { PureOffloadTarget.class, DTOProviderBaseIgnoreMixin.class })
public class OffloadTargetResource extends BaseResourceSupport {

    // Unwrapped, so the target's fields appear at the top level of the JSON instead of nested
    // under an offloadTarget key.
    @JsonUnwrapped
    private PureOffloadTarget offloadTarget;

    // Constant tag returned by getResourceType; it is the same for every instance.
    private final String resourceType = "offloadtarget";

    private String rbacPath;

    public PureOffloadTarget getOffloadTarget() {
        return offloadTarget;
    }

    public void setOffloadTarget( PureOffloadTarget offloadTarget ) {
        this.offloadTarget = offloadTarget;
    }

    public String getRbacPath() {
        return rbacPath;
    }

    public void setRbacPath( String rbacPath ) {
        this.rbacPath = rbacPath;
    }

    public String getResourceType() {
        return resourceType;
    }

}
