package com.syncsort.dp.xsb.netappprovider.type;

/** A logical network interface (LIF) of a vserver, with its cluster view where the system is clustered. */
public class NetappNetInterface {

	/** The interface as the node reports it. */
	public static class NetworkInterfaceInfo {

		private String address;
		private Boolean adminStatusEnabled;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Boolean isAdminStatusEnabled() {
			return adminStatusEnabled;
		}

		public void setAdminStatusEnabled(Boolean adminStatusEnabled) {
			this.adminStatusEnabled = adminStatusEnabled;
		}
	}

	/** The interface as the cluster reports it: the data protocols it serves. */
	public static class ClusterNetworkInterfaceInfo {

		private String[] dataProtocols;

		public String[] getDataProtocols() {
			return dataProtocols;
		}

		public void setDataProtocols(String[] dataProtocols) {
			this.dataProtocols = dataProtocols;
		}
	}

	private String vserver;
	private NetworkInterfaceInfo netInterface;
	private ClusterNetworkInterfaceInfo clusterNetInterface;

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public NetworkInterfaceInfo getNetInterface() {
		return netInterface;
	}

	public void setNetInterface(NetworkInterfaceInfo netInterface) {
		this.netInterface = netInterface;
	}

	public ClusterNetworkInterfaceInfo getClusterNetInterface() {
		return clusterNetInterface;
	}

	public void setClusterNetInterface(ClusterNetworkInterfaceInfo clusterNetInterface) {
		this.clusterNetInterface = clusterNetInterface;
	}
}
