/*
 * Presents one storage pool as a resource. The pool's properties are unwrapped into the top-level
 * JSON, and the name and free size are read straight from the wrapped pool.
 */
package com.seldevel.ecx.api.emcvnx.resource.pool;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceSupport;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPool;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { EMCVNXPool.class, DTOProviderBaseTypeIgnoreMixin.class})
public class PoolResource extends EMCVNXBaseResourceSupport {

	private final String resourceType = "pool";
	@JsonUnwrapped
	private EMCVNXPool pool;

	public String getName() {
		return pool.getName();
    }

    public EMCVNXPool getPool() {
    	return pool;
    }

    public void setPool(EMCVNXPool pool) {
    	this.pool = pool;
    }

	public String getResourceType() {
		return resourceType;
	}

    // Returns 0 when no pool is set. Otherwise it returns the pool's free size converted with
    // longValue, which drops any fraction the source number may hold.
    public Long getSizeFree() {
    	if (this.pool == null) {
    		return 0L;
    	} else  {
    		return this.pool.getSizeFree().longValue();
		}
    }
}
