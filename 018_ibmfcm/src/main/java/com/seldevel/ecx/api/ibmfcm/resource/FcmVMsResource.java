/*
 * Collects a node's identity and the VMs of one of its backups into a single response. The list
 * can be replaced whole with setVms or filled one entry at a time with addVm.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The VMs of one backup of a node, with the node's id, name and address.
 */
public class FcmVMsResource extends BaseResourceSupport {
	private Long nodeId;
	private String nodeName;
	private String nodeAddress;
	/**
	 * Starts as an empty ArrayList, so addVm works on a fresh instance and the list is empty
	 * rather than null when no VM is added.
	 */
	private List<FcmVMResource> vms = new ArrayList<FcmVMResource>();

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

	public String getNodeAddress() {
		return nodeAddress;
	}

	public void setNodeAddress(String nodeAddress) {
		this.nodeAddress = nodeAddress;
	}

	public List<FcmVMResource> getVms() {
		return vms;
	}

	public void setVms(List<FcmVMResource> vms) {
		// Replaces the current list, which discards any VMs added earlier with addVm.
		this.vms = vms;
	}

	/**
	 * Appends to whichever list is current. After setVms(null), this throws NullPointerException.
	 */
	public void addVm(FcmVMResource vm) {
		this.vms.add(vm);
	}
}
