/*
 * Data object for a host cluster, extending DTOProviderBase with an id, status, protocol, and
 * host, mapping and port counts.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class IBMSVCHostCluster extends DTOProviderBase {
	private String ibmSvcHostClusterId;
	private String status;
	/**
	 * The counts are stored values, not derived from IBMSVCHost objects, and as Integer wrappers
	 * they may be null.
	 */
	private Integer hostCount;
	private Integer mappingCount;
	private Integer portCount;
	/**
	 * protocol is a free String; unlike IBMSVCHost.Port.type, no constants for it are defined
	 * here.
	 */
	private String protocol;

	public String getIbmSvcHostClusterId() {
		return ibmSvcHostClusterId;
	}

	public void setIbmSvcHostClusterId(String ibmSvcHostClusterId) {
		this.ibmSvcHostClusterId = ibmSvcHostClusterId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getHostCount() {
		return hostCount;
	}

	public void setHostCount(Integer hostCount) {
		this.hostCount = hostCount;
	}

	public Integer getMappingCount() {
		return mappingCount;
	}

	public void setMappingCount(Integer mappingCount) {
		this.mappingCount = mappingCount;
	}

	public Integer getPortCount() {
		return portCount;
	}

	public void setPortCount(Integer portCount) {
		this.portCount = portCount;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
}
