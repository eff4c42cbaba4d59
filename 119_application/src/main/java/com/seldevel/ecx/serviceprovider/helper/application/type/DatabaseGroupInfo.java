/*
 * Extends ApplicationObjectDTO with group membership and network data: primary and secondary
 * instance keys, peer host names and addresses, preferred nodes, cluster hosts, VM details, a
 * server type, a vsphereId string, untyped metadata and a listener record. Each accessor only
 * reads or writes its field, except that the primary instance key answers to two accessor pairs.
 * All fields start null, so readers must handle missing values.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;
import java.util.Map;

public class DatabaseGroupInfo extends ApplicationObjectDTO {
	/**
	 * Read and written both through get/setPrimaryInstancePk and through get/setHostInstancePk, so
	 * the two names always give the same value.
	 */
	private String primaryInstancePk;
	private String version;
	private List<String> secondaryInstancePks;
	private List<String> peerhostnames;
	/**
	 * Maps a string key to a list of address strings. Nothing here enforces how the keys relate to
	 * the entries in peerhostnames.
	 */
	private Map<String, List<String>> peerAddresses;
	private List<String> preferredNodes;
	private Map<String, List<String>> clusterHosts;
	private List<AppServerVmInfo> appServerVmInfos;
	/**
	 * Typed as Object, so any value can be stored and readers must cast it.
	 */
	private Object  metadata;
	private String servertype;
	/**
	 * Stored and returned as the same array, not a copy, so element changes made through either
	 * side are seen by the other.
	 */
	private DiscoverResult.VmInfo[] vmInfos;
	private String vsphereId;
	/**
	 * Null until setDbListener runs, so callers that read the listener's DNS name or address must
	 * check for null first.
	 */
	private DbGroupListener dbListener;
	
	public String getPrimaryInstancePk() {
		return primaryInstancePk;
	}

	public void setPrimaryInstancePk(String primaryInstancePk) {
		this.primaryInstancePk = primaryInstancePk;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getHostInstancePk() {
		return primaryInstancePk;
	}

	public void setHostInstancePk(String hostInstancePk) {
		this.primaryInstancePk = hostInstancePk;
	}

	public List<String> getSecondaryInstancePks() {
		return secondaryInstancePks;
	}

	public void setSecondaryInstancePks(List<String> secondaryInstancePks) {
		this.secondaryInstancePks = secondaryInstancePks;
	}

	public List<String> getPeerhostnames() {
		return peerhostnames;
	}

	public void setPeerhostnames(List<String> peerhostnames) {
		this.peerhostnames = peerhostnames;
	}
	
	
	public Map<String, List<String>> getPeerAddresses() {
		return peerAddresses;
	}
 
	public void setPeerAddresses(Map<String, List<String>> peerAddresses) {
		this.peerAddresses = peerAddresses;
	}
	public List<AppServerVmInfo> getAppServerVmInfos() {
		return appServerVmInfos;
	}

	public void setAppServerVmInfos(List<AppServerVmInfo> infos) {
		this.appServerVmInfos = infos;
	}

	public List<String> getPreferredNodes() {
		return preferredNodes;
	}

	public void setPreferredNodes(List<String> preferredNodes) {
		this.preferredNodes = preferredNodes;
	}
	
	public Map<String, List<String>> getClusterHosts() {
		return clusterHosts;
	}

	public void setClusterHosts(Map<String, List<String>> clusterHosts) {
		this.clusterHosts = clusterHosts;
	}
	


	/**
	 * Listener record. The fields have package access and start as null. The group's dbListener holds it.
	 */
	public static class DbGroupListener extends DTOProviderBase {
		String listenerDnsName = null;
		String ipAddress = null; 
		
		public String getListenerDnsName() {
			return listenerDnsName;
		}
		public void setListenerDnsName(String listenerDnsName) {
			this.listenerDnsName = listenerDnsName;
		}
		public String getIpAddress() {
			return ipAddress;
		}
		public void setIpAddress(String ipAddress) {
			this.ipAddress = ipAddress;
		}
	}

	public String getServertype() {
		return servertype;
	}

	public void setServertype(String servertype) {
		this.servertype = servertype;
	}

	public DiscoverResult.VmInfo[] getVmInfos() {
		return vmInfos;
	}

	public void setVmInfos(DiscoverResult.VmInfo[] vmInfos) {
		this.vmInfos = vmInfos;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

	public DbGroupListener getDbListener() {
		return dbListener;
	}

	public void setDbListener(DbGroupListener dbListener) {
		this.dbListener = dbListener;
	}

	public Object getMetadata() {
		return metadata;
	}

	public void setMetadata(Object metadata) {
		this.metadata = metadata;
	}
}
