/*
 * API view of a recovery point that can carry links through BaseResourceSupport. Every field is a
 * nullable object, and @JsonInclude(NON_NULL) drops any field still unset, so a partly filled
 * instance serializes only what was given.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * One recovery point of a hypervisor object, built from a HypervisorRecoveryPoint: the policy run
 * that made it and when, and the hypervisor it belongs to. Its snapshot lists are links.
 */
@JsonInclude(Include.NON_NULL)
public class RecoverypointResource extends BaseResourceSupport {

	private String id;
	private String hypervisorId;
	private String policyName;
	/**
	 * policyId, protectionTime and sessionId are boxed Longs. Null means "not set", and the key is
	 * then left out; a primitive would have been written as 0.
	 */
	private Long policyId;
	/**
	 * policyType and subPolicyName are free text, passed through as given with no check on their
	 * values.
	 */
	private String policyType;
	private String subPolicyName;
	private Long protectionTime;
	/**
	 * A session id, kept separate from policyId so a reader can tell which run made the point as
	 * well as which policy.
	 */
	private Long sessionId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHypervisorId() {
		return hypervisorId;
	}

	public void setHypervisorId(String hypervisorId) {
		this.hypervisorId = hypervisorId;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public Long getPolicyId() {
		return policyId;
	}

	public void setPolicyId(Long policyId) {
		this.policyId = policyId;
	}

	public String getPolicyType() {
		return policyType;
	}

	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}

	public String getSubPolicyName() {
		return subPolicyName;
	}

	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	public Long getProtectionTime() {
		return protectionTime;
	}

	public void setProtectionTime(Long protectionTime) {
		this.protectionTime = protectionTime;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}
}
