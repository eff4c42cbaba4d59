/*
 * Gathers the facts of one node: its type, system id, serial number, model, OS and API versions,
 * processor count and memory, and the UUID of its cluster. All are get/set properties over
 * DTOProviderBase. The cluster data sits in the nested ClusterProperties, so it is a separate
 * object that stays null until set.
 */
package com.syncsort.dp.xsb.netappprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/** System information of one node of a NetApp system (or of the cluster as a whole). */
public class NetappNodeInfo extends DTOProviderBase {

	/** Properties of the cluster a node belongs to. */
	public static class ClusterProperties {

		/**
		 * The cluster's UUID, kept as a string that is neither parsed nor checked.
		 */
		private String uuid;

		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
	}

	private String nodeType;
	private String systemId;
	private String serialNumber;
	private String model;
	private String osVersion;
	private String apiVersion;
	/**
	 * Boxed like memorySize, so null means the value was not set, not zero.
	 */
	private Integer processorCount;
	/** Memory size in MB. */
	private Long memorySize;
	/**
	 * Null until setClusterProperties is called, so readers must check it before asking for the
	 * uuid.
	 */
	private ClusterProperties clusterProperties;

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public Integer getProcessorCount() {
		return processorCount;
	}

	public void setProcessorCount(Integer processorCount) {
		this.processorCount = processorCount;
	}

	public Long getMemorySize() {
		return memorySize;
	}

	public void setMemorySize(Long memorySize) {
		this.memorySize = memorySize;
	}

	public ClusterProperties getClusterProperties() {
		return clusterProperties;
	}

	public void setClusterProperties(ClusterProperties clusterProperties) {
		this.clusterProperties = clusterProperties;
	}
}
