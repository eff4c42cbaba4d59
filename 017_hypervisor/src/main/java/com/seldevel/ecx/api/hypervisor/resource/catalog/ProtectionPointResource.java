/*
 * API view of a protection point that can carry links through BaseResourceSupport;
 * @JsonInclude(NON_NULL) leaves any field still null out of the JSON.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * One protection point (copy) of a hypervisor object: its id, name, copy time, SLA policy, site,
 * recovery point and the hypervisor it belongs to.
 */
@JsonInclude(Include.NON_NULL)
public class ProtectionPointResource extends BaseResourceSupport {

	/**
	 * The id is kept as a String, unlike storageProfileId below, which is a number.
	 */
	private String id;
	private String name;
	/**
	 * copyTime and storageProfileId are boxed Longs, so an unset value stays null and its key is
	 * omitted from the output instead of being written as 0.
	 */
	private Long copyTime;
	private Long storageProfileId;
	/**
	 * Like hypervisorId, a plain String that is simply copied into the JSON when set.
	 */
	private String siteId;
	private String recoveryPoint;
	private String hypervisorId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getCopyTime() {
		return copyTime;
	}

	public void setCopyTime(Long copyTime) {
		this.copyTime = copyTime;
	}

	public Long getStorageProfileId() {
		return storageProfileId;
	}

	public void setStorageProfileId(Long storageProfileId) {
		this.storageProfileId = storageProfileId;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getRecoveryPoint() {
		return recoveryPoint;
	}

	public void setRecoveryPoint(String recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}

	public String getHypervisorId() {
		return hypervisorId;
	}

	public void setHypervisorId(String hypervisorId) {
		this.hypervisorId = hypervisorId;
	}
}
