/*
 * Presents one application-server volume as a JSON resource. `@JsonUnwrapped` flattens the wrapped
 * volume's fields into this object, and null properties are left out. The id, primary key, name
 * and size getters all read from the wrapped volume, so `setVolume` must be called before these
 * getters or serialization, or they throw `NullPointerException`.
 */
package com.seldevel.ecx.api.applicationserver.resource.volume;

import com.seldevel.ecx.api.applicationserver.type.ApplicationServerVolumeInfo;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.seldevel.ecx.api.application.resource.DTOProviderBaseIgnoreMixin;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@JsonInclude(JsonInclude.Include.NON_NULL)
@ECDefaultVisibility
@ECMixIn(classes = {ApplicationServerVolumeInfo.class, DTOProviderBaseIgnoreMixin.class})
public class ApplicationVolumeResource extends BaseResourceSupport {

    // Fixed type tag returned by `getResourceType`; it is not settable.
    private final String resourceType = "volume";

    @JsonUnwrapped
    private ApplicationServerVolumeInfo volume;


    private String rbacPath;


    public ApplicationServerVolumeInfo getVolume() {
        return volume;
    }

    public void setVolume(ApplicationServerVolumeInfo volume) {
        this.volume = volume;
    }

    public String getRbacPath() {
        return rbacPath;
    }

    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }

    @Override
    public String getResourceType() {
        return resourceType;
    }


    // `getId`, `getPrimaryKey` and `getPk` all return the same volume id under three property
    // names.
    public String getId() {
        return volume.getVolumeId();
    }

    public String getPrimaryKey() {
        return volume.getVolumeId();
    }

    public String getPk() {
        return volume.getVolumeId();
    }

    public String getName() {
        return volume.getName();
    }

    public Long getTotalSize() {
        return volume.getTotalSize();
    }

    public Long getUsedSize() {
        return volume.getUsedSize();
    }

}
