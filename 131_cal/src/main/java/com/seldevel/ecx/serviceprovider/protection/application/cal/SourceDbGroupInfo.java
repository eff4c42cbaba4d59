/*
 * Represents one database group on a source, identified by its id. During a job it gathers the
 * group's databases, its application servers, the cluster nodes seen active, the instance service
 * accounts and each cluster host's network addresses. Equality and hashing rest only on the id,
 * which lets a registry keep a single stored object per group. The add methods are synchronized so
 * several threads can fill the collections, while the getters return the stored sets themselves.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SourceDbGroupInfo {

    private String name;

    private String id;

    private String type;

    // source discovered DbGroupInfo
    private DatabaseGroupInfo discoverDbGroupInfo;

    private Set<SourceDatabaseInfo> sourceDatabases = new HashSet<SourceDatabaseInfo>();

    /**
     * Starts as the immutable empty set, so servers must be given through setAppServers; adding to
     * the default set throws UnsupportedOperationException.
     */
    private Set<AppServerInfo> appServers = Collections.emptySet();

    // cluster IPs keyed by lower-case host name
    private Map<String, Set<String>> clusterHostNameAddrMap = new HashMap<String, Set<String>>();

    // Stores the active cluster nodes.
    private Set<AppServerInfo> activeServers = new HashSet<AppServerInfo>();

    // Stores the cluster instance service account names
    private Set<String> instanceServiceAccounts = new HashSet<String>();

    public SourceDbGroupInfo(String name, String id, String type) {
	this.name = name;
	this.id = id;
	this.type = type;
    }

    public String getName() {
	return this.name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getId() {
	return this.id;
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

    public Set<AppServerInfo> getAppServers() {
	return appServers;
    }

    public void setAppServers(Set<AppServerInfo> servers) {
	this.appServers = servers;
    }

    public Set<SourceDatabaseInfo> getSourceDatabases() {
	return sourceDatabases;
    }

    public void addSourceDatabase(SourceDatabaseInfo db) {
	sourceDatabases.add(db);
    }

    public DatabaseGroupInfo getDiscoverDbGroupInfo() {
	return discoverDbGroupInfo;
    }

    public void setDiscoverDbGroupInfo(DatabaseGroupInfo discoverDbGroupInfo) {
	this.discoverDbGroupInfo = discoverDbGroupInfo;
    }

    /**
     * Lower-cases the requested name to match how keys are stored, so "Node1" and "NODE1" find the
     * same entry; returns null for a host never added, and the name must not be null.
     */
    public Set<String> getclusterHostAddrs(String hostName) {
	hostName = hostName.toLowerCase();
	return clusterHostNameAddrMap.get(hostName);
    }

    public Set<AppServerInfo> getActiveServers() {
	return activeServers;
    }

    public synchronized void addToActiveServers(AppServerInfo appServer) {
	activeServers.add(appServer);
    }

    public Set<String> getInstanceServiceAccounts() {
	return instanceServiceAccounts;
    }

    public synchronized void addToInstanceServiceAccounts(String serviceAccount) {
	// Null, empty and whitespace-only names are skipped; a name that passes is stored untrimmed.
	if (serviceAccount == null || serviceAccount.trim().length() == 0) {
	    return;
	}
	instanceServiceAccounts.add(serviceAccount);
    }

    /**
     * Merges addresses into the host's set, creating the set on first use; "Node1" with [a, b] and
     * then "NODE1" with [b, c] leave "node1" mapped to {a, b, c}. A null host or a null or empty
     * list is ignored, so this method never stores an empty set.
     */
    public synchronized void addToClusterHostNameAddrMap(String hostName, List<String> addrs) {
	if (hostName == null || addrs == null || addrs.size() == 0) {
	    return;
	}
	hostName = hostName.toLowerCase();
	Set<String> hostAddrs = clusterHostNameAddrMap.get(hostName);
	if (hostAddrs == null) {
	    hostAddrs = new HashSet<String>();
	    clusterHostNameAddrMap.put(hostName, hostAddrs);
	}
	hostAddrs.addAll(addrs);
    }

    @Override
    public boolean equals(Object obj) {
	if (obj == null)
	    return false;
	if (!(obj instanceof SourceDbGroupInfo))
	    return false;
	if (obj == this)
	    return true;

	SourceDbGroupInfo rhs = (SourceDbGroupInfo) obj;
	// Only ids are compared, so equal groups may still differ in name and type.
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

}
