/*
 * Response body for one storage array registration: the domain object's fields appear flattened at
 * the top level, next to a fixed resourceType of purestorage and the rbacPath set by the
 * assembler.
 */
package com.seldevel.ecx.api.purestorage.resource;

import com.seldevel.ecx.api.purestorage.domain.PureStorage;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class PureStorageResource extends BaseResourceSupport {
	@JsonUnwrapped
	private PureStorage pure;
	private final String resourceType = "purestorage";
	private String rbacPath;

	public PureStorage getPure() {
		return pure;
	}

	public void setPure(PureStorage pure) {
		this.pure = pure;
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
