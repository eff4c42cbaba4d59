/*
 * Wraps an application server VM description as a REST resource. @JsonUnwrapped makes the VM's
 * properties appear directly in the resource's JSON, beside the inherited links, instead of under
 * a "vm" field.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class AppServerVmResource extends BaseResourceSupport {
    @JsonUnwrapped
    private AppServerVmInfo vm;

    /**
     * @return the vm
     */
    public AppServerVmInfo getVm() {
        return vm;
    }

    /**
     * @param vm the vm to set
     */
    public void setVm(AppServerVmInfo vm) {
        this.vm = vm;
    }

}
