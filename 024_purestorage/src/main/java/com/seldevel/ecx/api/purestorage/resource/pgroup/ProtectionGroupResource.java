/*
 * Wraps one protection group as a REST resource. @JsonUnwrapped puts the group's own properties at
 * the top level of the JSON. The links, a fixed resource type and an RBAC path are set by
 * ProtectionGroupResourceAssembler.
 */
package com.seldevel.ecx.api.purestorage.resource.pgroup;

import com.seldevel.ecx.api.purestorage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroup;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { PureProtectionGroup.class, DTOProviderBaseIgnoreMixin.class })
public class ProtectionGroupResource extends BaseResourceSupport {
    // Unwrapped, so the group's fields are not nested under a pg key in the output.
    @JsonUnwrapped
    private PureProtectionGroup pg;

    // Constant tag returned by getResourceType for every instance.
    private final String resourceType = "protectiongroup";

    private String rbacPath;

    public PureProtectionGroup getPg() {
        return pg;
    }

    public void setPg( PureProtectionGroup pg ) {
        this.pg = pg;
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
