/*
 * Presents a cloud provider as an API resource. The CloudProviderInfo fields are unwrapped into
 * this object's JSON, next to capacity and the RBAC path. The id, type and name getters read
 * through to the wrapped info.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderinfo;

import com.seldevel.ecx.api.cloud.domain.CloudCapacity;
import com.seldevel.ecx.api.cloud.domain.CloudProviderInfo;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class CloudProviderInfoResource extends BaseResourceSupport {

    @JsonUnwrapped
    private CloudProviderInfo cloudProviderInfo;
    private CloudCapacity capacity;
    /**
     * Set separately by the caller; nothing here derives it from the info.
     */
    private String rbacPath;

    /**
     * Throws NullPointerException if no info has been set, and getType and getName do the same.
     */
    public String getId() {
        return cloudProviderInfo.getId();
    }

    public String getType() {
        return cloudProviderInfo.getType();
    }

    public String getName() {
        return cloudProviderInfo.getName();
    }

    public CloudProviderInfo getCloudProviderInfo() {
        return cloudProviderInfo;
    }

    public void setCloudProviderInfo(CloudProviderInfo cloudProviderInfo) {
        this.cloudProviderInfo = cloudProviderInfo;
    }

    public String getRbacPath() {
        return rbacPath;
    }

    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }

	/**
	 * The bean property takes its name from these accessors, cloudCapacity, not from the field
	 * name capacity.
	 */
	public CloudCapacity getCloudCapacity() {
		return capacity;
	}

	public void setCloudCapacity(CloudCapacity capacity) {
		this.capacity = capacity;
	}
}
