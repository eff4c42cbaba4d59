/*
 * Response resource for a single recovery point. @JsonUnwrapped flattens the wrapped
 * EMCVNXRecoveryPoint's properties into the resource's JSON, next to a fixed resourceType of
 * recoverypoint and an id set by the assembler.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRecoveryPoint;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes={EMCVNXRecoveryPoint.class,DTOProviderBaseIgnoreMixin.class})
public class NodeRecoveryPointDetailResource extends BaseResourceSupport{
	
	@JsonUnwrapped
	private EMCVNXRecoveryPoint recoveryPoint;
	private final String resourceType = "recoverypoint"; //$NON-NLS-1$
	private String id;
	
	public NodeRecoveryPointDetailResource(EMCVNXRecoveryPoint recoveryPoint){
		this.recoveryPoint = recoveryPoint;
	}
	
	// Delegates to the wrapped recovery point, so it needs a non-null one.
	public String getName(){
		return recoveryPoint.getName();
	}
	
	public String getComment(){
		return recoveryPoint.getComment();
	}
	
	public EMCVNXRecoveryPoint getRecoveryPoint() {
		return recoveryPoint;
	}

	public void setRecoveryPoint(EMCVNXRecoveryPoint recoveryPoint) {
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
	
	/**
	 * Set sort wrapper for the query options.
	 * @param sorters Sorters
	 */
	public static void setSortWrapper(Sorters sorters) {
		// Rewrites each sorter property in place to a path under recoveryPoint, except id in any
		// case: name becomes recoveryPoint.name, while ID stays as it is. A second call on the
		// same sorters prefixes them again. Null sorters are ignored.
		if (sorters != null){
			for(Sorter sortItem : sorters.getSorters()){
				if (!"id".equalsIgnoreCase(sortItem.getProperty())){ //$NON-NLS-1$
					sortItem.setProperty("recoveryPoint."+sortItem.getProperty());
				}
			}
		}
	}
}
