/*
 * Represents one pod as a REST resource. The provider's pod object is flattened into the
 * resource's JSON, next to the pod's source name, an RBAC path and a fixed resource type.
 * PodResourceAssembler fills it in. getSourcePodId reads from the wrapped pod, so setPod must be
 * called first.
 */
package com.seldevel.ecx.api.purestorage.resource.pod;

import com.seldevel.ecx.api.purestorage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.purestorageprovider.type.PurePod;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {PurePod.class, DTOProviderBaseIgnoreMixin.class})
public class PodResource extends BaseResourceSupport {
	// @JsonUnwrapped writes the pod's own properties at the top level of this resource instead of
	// nesting them under a "pod" key.
	@JsonUnwrapped
	private PurePod pod;
	private String sourcePod;
	// Constant "pod", returned by getResourceType.
	private final String resourceType = "pod";
	private String rbacPath;

	public PurePod getPod() {
		return pod;
	}
	public void setPod(PurePod pod) {
		this.pod = pod;
	}
	public String getSourcePod() {
		return sourcePod;
	}
	public void setSourcePod(String src) {
		this.sourcePod = src;
	}
	// Reads straight from the wrapped pod, so it throws NullPointerException if setPod has not
	// been called.
	public String getSourcePodId() {
		return pod.getSourcePodId();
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
}
