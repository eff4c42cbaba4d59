/*
 * Represents one application instance on a source and collects what a job finds under it. That
 * covers its databases, database folders, labels and storage classes, its application servers and
 * the nodes seen active, and a map of cluster addresses per host. It can be built from a catalog
 * instance record, which supplies name, id, application type and cluster type, or from those four
 * values directly. The id is its identity for equals and hashCode and is what
 * IdentifiableSourceInfo exposes. Used size is summed from the databases on each call rather than
 * stored.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SourceInstanceInfo implements IdentifiableSourceInfo {

	private String name;

	private String id;

	private String type;

	private InstanceInfo discoverInstanceInfo;

	private InstanceInfo catalogInstanceInfo;

	/**
	 * Defaults to the immutable empty set; servers must be given through setAppServers, since
	 * adding to the default set throws UnsupportedOperationException.
	 */
	private Set<AppServerInfo> appServers = Collections.emptySet();

	private Set<AppServerInfo> activeServers = new HashSet<AppServerInfo>();

	private boolean instanceSelection;

	private Set<SourceDatabaseInfo> sourceDatabases = new HashSet<SourceDatabaseInfo>();

	// cluster IPs keyed by lower-case host name
	private Map<String, Set<String>> clusterHostNameAddrMap = new HashMap<String, Set<String>>();

	private String clusterType;

	/**
	 * Hash sets, so a folder, label or storage class equal to one already held is not added again;
	 * folders are compared by id.
	 */
	private Set<SourceDatabaseFolderInfo> databaseFolders = new HashSet<SourceDatabaseFolderInfo>();

	private Set<SourceDatabaseLabelInfo> databaseLabels = new HashSet<SourceDatabaseLabelInfo>();

	private Set<SourceStorageClassInfo> storageClasses = new HashSet<SourceStorageClassInfo>();

	private Object discoveryMetadata;

	/**
	 * Copies the four identity values from the record, then keeps the record itself; the record
	 * must not be null, because its getters are called first.
	 */
	public SourceInstanceInfo(InstanceInfo catalogInstanceInfo) {
		this(catalogInstanceInfo.getName(), catalogInstanceInfo
				.getPrimaryKey(), catalogInstanceInfo.getApplicationType(),
				catalogInstanceInfo.getClusterType());
		this.catalogInstanceInfo = catalogInstanceInfo;
	}

	public SourceInstanceInfo(String name, String id, String type,
			String clusterType) {
		this.name = name;
		this.id = id;
		this.type = type;
		this.clusterType = clusterType;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public InstanceInfo getCatalogInstanceInfo() {
		return catalogInstanceInfo;
	}

	public void setCatalogInstanceInfo(InstanceInfo catalogInstanceInfo) {
		this.catalogInstanceInfo = catalogInstanceInfo;
	}

	public InstanceInfo getDiscoverInstanceInfo() {
		return this.discoverInstanceInfo;
	}

	public void setDiscoverInstanceInfo(InstanceInfo instance) {
		this.discoverInstanceInfo = instance;
	}

	public Set<AppServerInfo> getAppServers() {
		return this.appServers;
	}

	public void setAppServers(Set<AppServerInfo> servers) {
		this.appServers = servers;
	}

	public Set<AppServerInfo> getActiveServers() {
		return activeServers;
	}

	/**
	 * Synchronized so concurrent adders do not corrupt the HashSet; getActiveServers hands back
	 * this same set.
	 */
	public synchronized void addToActiveServers(AppServerInfo appServer) {
		activeServers.add(appServer);
	}

	public boolean isInstanceSelection() {
		return instanceSelection;
	}

	public void setInstanceSelection(boolean selection) {
		this.instanceSelection = selection;
	}

	public Set<SourceDatabaseInfo> getSourceDatabases() {
		return sourceDatabases;
	}

	public void addSourceDatabase(SourceDatabaseInfo db) {
		this.sourceDatabases.add(db);
	}

	/**
	 * Lower-cases the lookup name to match the stored keys; returns null for an unknown host, and
	 * the name must not be null.
	 */
	public Set<String> getclusterHostAddrs(String hostName) {
		hostName = hostName.toLowerCase();
		return this.clusterHostNameAddrMap.get(hostName);
	}

	public String getClusterType() {
		return this.clusterType;
	}

	public void setClusterType(String type) {
		this.clusterType = type;
	}

	public Set<SourceDatabaseFolderInfo> getDatabaseFolders() {
		return this.databaseFolders;
	}

	public void addDatabaseFolderInfo(SourceDatabaseFolderInfo folderInfo) {
		this.databaseFolders.add(folderInfo);
	}

	public Set<SourceDatabaseLabelInfo> getDatabaseLabels() {
		return this.databaseLabels;
	}

	public void addDatabaseLabelInfo(SourceDatabaseLabelInfo labelInfo) {
		this.databaseLabels.add(labelInfo);
	}

	/**
	 * Sums the used size of every database, e.g. databases of 100 and 250 give 350 and an empty
	 * set gives 0; the total is recomputed on every call.
	 */
	public Long getUsedSize() {
		Long size = 0L;
		if (this.sourceDatabases != null) {
			size = this.sourceDatabases.stream().mapToLong(p -> p.getUsedSize())
					.sum();
		}
		return size;
	}

	public Object getDiscoveryMetadata() {
		return discoveryMetadata;
	}

	public void setDiscoveryMetadata(Object discoveryMetadata) {
		this.discoveryMetadata = discoveryMetadata;
	}

	/**
	 * Merges addresses by lower-cased host name: "Node1" with [a, b] and then "node1" with [b, c]
	 * leave {a, b, c} under "node1". A null host, a null list or an empty list is ignored.
	 */
	public synchronized void addToClusterHostNameAddrMap(String hostName,
			List<String> addrs) {
		if (hostName == null || addrs == null || addrs.size() == 0) {
			return;
		}
		hostName = hostName.toLowerCase();
		Set<String> hostAddrs = this.clusterHostNameAddrMap.get(hostName);
		if (hostAddrs == null) {
			hostAddrs = new HashSet<String>();
			this.clusterHostNameAddrMap.put(hostName, hostAddrs);
		}
		hostAddrs.addAll(addrs);
	}

	/**
	 * Returns a new set that merges the addresses of every host; an address listed under two hosts
	 * appears once, and changing the result leaves the map untouched.
	 */
	public Set<String> getAllClusterHostIps() {
		Set<String> allClusterHostIps = new HashSet<String>();
		for (Map.Entry<String, Set<String>> entry : this.clusterHostNameAddrMap
				.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			allClusterHostIps.addAll(entry.getValue());
		}
		return allClusterHostIps;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof SourceInstanceInfo))
			return false;
		if (obj == this)
			return true;

		SourceInstanceInfo rhs = (SourceInstanceInfo) obj;
		// Compares ids only; name, type and the collected sets play no part.
		return this.id.equals(rhs.getId());
	}

	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	@Override
	public String toString() {
		return this.name + " (" + this.id + ")";
	}

	public Set<SourceStorageClassInfo> getStorageClasses() {
		return storageClasses;
	}

	public void addStorageClassInfo(SourceStorageClassInfo storageClass) {
		this.storageClasses.add(storageClass);
	}

}
