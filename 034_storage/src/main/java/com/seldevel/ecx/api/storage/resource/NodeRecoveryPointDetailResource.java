/*
 * Wraps one StorageRecoveryPoint as a resource whose JSON shows the point's fields at top level,
 * plus a fixed resourceType and a caller-set id.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageRecoveryPoint;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes={StorageRecoveryPoint.class,DTOProviderBaseIgnoreMixin.class})
public class NodeRecoveryPointDetailResource extends BaseResourceSupport {
	// Unwrapped, so the point's properties appear beside resourceType and id rather than as a
	// nested object.
	@JsonUnwrapped
    private StorageRecoveryPoint recoveryPoint;

	private final String resourceType="recoverypoint";

	private String id;

	public NodeRecoveryPointDetailResource(StorageRecoveryPoint recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}

	// Delegates to the wrapped point, so it needs a non-null recoveryPoint.
	public String getName() {
		return recoveryPoint.getName();
	}

	public String getComment() {
		return recoveryPoint.getComment();
	}

	public StorageRecoveryPoint getRecoveryPoint() {
		return recoveryPoint;
	}
	
	public void setRecoveryPoint(StorageRecoveryPoint recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResourceType() {
		return resourceType;
	}
	// Prefixes each sort property except "id" (in any case) with "recoveryPoint.". For example,
	// "name" becomes "recoveryPoint.name". Null sorters does nothing, and a second call on the
	// same sorters adds the prefix again.
	public static void setSortWrapper(Sorters sorters){
		if(sorters!= null){
			for(Sorter sortItem : sorters.getSorters()){
				if(!"id".equalsIgnoreCase(sortItem.getProperty())){
					sortItem.setProperty("recoveryPoint." + sortItem.getProperty());
				}
			}
		}
	}
}
