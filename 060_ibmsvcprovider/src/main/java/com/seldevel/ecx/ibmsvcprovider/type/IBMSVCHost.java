/*
 * Data object for a host, extending DTOProviderBase with an id, port and iogrp counts, mask,
 * status, host cluster id and name, and an array of nested Port entries. The four constants are
 * port type strings that Port.type can be compared with, but this class never checks type against
 * them.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class IBMSVCHost extends DTOProviderBase {
	/**
	 * Compare with equals exactly as written: 'Fibre Channel' contains a space and 'iSCSI' is
	 * mixed case.
	 */
	public static final String PORT_TYPE_UNKNOWN = "unknown";
	public static final String PORT_TYPE_ISCSI = "iSCSI";
	public static final String PORT_TYPE_FC = "Fibre Channel";
	public static final String PORT_TYPE_SAS = "SAS";
	private String ibmSvcHostId;
	/**
	 * Stored separately from the ports array, so it need not equal ports.length; nothing here
	 * keeps the two in step.
	 */
	private Integer portCount;
	private String mask;
	private Integer iogrpCount;
	private String status;
	/**
	 * The host links to an IBMSVCHostCluster only through these id and name strings.
	 */
	private String hostClusterId;
	private String hostClusterName;
	private Port[] ports;

	/**
	 * One port of the host. iscsiName, wwpn and sasWwpn are separate nullable fields, and nothing
	 * here enforces which of them is set for a given type.
	 */
	public static class Port {
		private String type;
		private String iscsiName;
		private String wwpn;
		private String sasWwpn;
		private Integer nodeLoggedInCount;
		private String state;
		private String initiatorName;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getIscsiName() {
			return iscsiName;
		}

		public void setIscsiName(String iscsiName) {
			this.iscsiName = iscsiName;
		}

		public String getWwpn() {
			return wwpn;
		}

		public void setWwpn(String wwpn) {
			this.wwpn = wwpn;
		}

		public String getSasWwpn() {
			return sasWwpn;
		}

		public void setSasWwpn(String sasWwpn) {
			this.sasWwpn = sasWwpn;
		}

		public Integer getNodeLoggedInCount() {
			return nodeLoggedInCount;
		}

		public void setNodeLoggedInCount(Integer nodeLoggedInCount) {
			this.nodeLoggedInCount = nodeLoggedInCount;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getInitiatorName() {
			return initiatorName;
		}

		public void setInitiatorName(String initiatorName) {
			this.initiatorName = initiatorName;
		}
	}

	public String getIbmSvcHostId() {
		return ibmSvcHostId;
	}

	public void setIbmSvcHostId(String ibmSvcHostId) {
		this.ibmSvcHostId = ibmSvcHostId;
	}

	public Integer getPortCount() {
		return portCount;
	}

	public void setPortCount(Integer portCount) {
		this.portCount = portCount;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public Integer getIogrpCount() {
		return iogrpCount;
	}

	public void setIogrpCount(Integer iogrpCount) {
		this.iogrpCount = iogrpCount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns the stored array itself, so changes to its elements affect this host.
	 */
	public Port[] getPorts() {
		return ports;
	}

	public void setPorts(Port[] ports) {
		this.ports = ports;
	}

	public String getHostClusterId() {
		return hostClusterId;
	}

	public void setHostClusterId(String hostClusterId) {
		this.hostClusterId = hostClusterId;
	}

	public String getHostClusterName() {
		return hostClusterName;
	}

	public void setHostClusterName(String hostClusterName) {
		this.hostClusterName = hostClusterName;
	}
}
