/*
 * Wraps an IdentityKey as a resource carrying an RBAC path and the fixed type "key".
 */
package com.seldevel.ecx.api.identitymanagement.resource;

import com.seldevel.ecx.identitymanagementprovider.type.IdentityKey;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class IdentityKeyResource extends BaseResourceSupport{
    
	private final String resourceType = "key";
	
    /**
     * Unwrapped, so the key's properties sit at this resource's top level rather than nested.
     */
    @JsonUnwrapped
	private IdentityKey key;
	
	private String rbacPath;
	
	/**
	 * Delegates to key, so it throws NullPointerException before setKey.
	 */
	public String getName() {
        return key.getName();
    }
	
    public String getKeytype() {
        return key.getKeytype();
    }

	public IdentityKey getKey() {
		return key;
	}

	public void setKey(IdentityKey key) {
		this.key = key;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
	
	public String getResourceType() {
		return resourceType;
	}
	
}
