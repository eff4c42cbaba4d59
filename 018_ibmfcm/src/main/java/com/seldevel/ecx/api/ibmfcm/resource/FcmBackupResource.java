/*
 * Data holder that Jackson turns into the JSON of one backup. It carries a summary (id, name,
 * status, size, target set, time, usability states and owning node) plus optional detail values
 * and lists. It has no logic beyond accessors, so what appears in the output depends only on which
 * setters the caller invoked. The same type therefore serves both the summary view and the
 * detailed view.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * A backup of a node as returned by the API. Type, mode, start, end, VMs and operations are only
 * set for a backup read with its details; NON_NULL leaves them out otherwise.
 */
@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class FcmBackupResource extends BaseResourceSupport {
	private String backupId;
	private String name;
	private String status;
	/**
	 * Boxed rather than long, so an unknown size can stay null and be dropped from the JSON
	 * instead of showing as 0.
	 */
	private Long totalBytes;
	/**
	 * Boxed for the same reason as totalBytes: unset means absent from the output, not 0.
	 */
	private Integer targetSet;
	private Long time;
	/**
	 * NON_NULL drops only null, so an empty list is still written as [] while an unset list is
	 * left out.
	 */
	private List<String> usabilityStates;
	private Long nodeId;
	private String nodeName;
	private String nodeHostAddress;
	private String type;
	private String mode;
	/**
	 * start and end are plain strings; no format is parsed or checked here.
	 */
	private String start;
	private String end;
	/**
	 * Not initialised, unlike the list in FcmVMsResource, so it stays out of the JSON until setVms
	 * is called.
	 */
	private List<FcmVMResource> vms;
	/**
	 * Also starts null. Each element is an immutable FcmOperationResource.
	 */
	private List<FcmOperationResource> operations;

	public String getBackupId() {
		return backupId;
	}

	public void setBackupId(String backupId) {
		this.backupId = backupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(Long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public Integer getTargetSet() {
		return targetSet;
	}

	public void setTargetSet(Integer targetSet) {
		this.targetSet = targetSet;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public List<String> getUsabilityStates() {
		return usabilityStates;
	}

	public void setUsabilityStates(List<String> usabilityStates) {
		this.usabilityStates = usabilityStates;
	}

	public Long getNodeId() {
		return nodeId;
	}

	public void setNodeId(Long nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeHostAddress() {
		return nodeHostAddress;
	}

	public void setNodeHostAddress(String nodeHostAddress) {
		this.nodeHostAddress = nodeHostAddress;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public List<FcmVMResource> getVms() {
		return vms;
	}

	/**
	 * Stores the reference as given; passing null removes the vms key from the output again.
	 */
	public void setVms(List<FcmVMResource> vms) {
		this.vms = vms;
	}

	public List<FcmOperationResource> getOperations() {
		return operations;
	}

	public void setOperations(List<FcmOperationResource> operations) {
		this.operations = operations;
	}
}
