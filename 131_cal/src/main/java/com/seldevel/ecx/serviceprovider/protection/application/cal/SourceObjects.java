/*
 * Registers the source objects a job works on: instances and database groups, each holding its own
 * databases, plus volumes, per-server log-backup entries to disable, the prior protected database
 * count and the job type. Instances and groups sit in maps whose key and value are the same
 * object, so a lookup with any object of equal id returns the one first registered, and later
 * additions land in that stored object. An instance must be registered through
 * addInstanceAndDatabase before the update methods can attach folders, labels or storage classes
 * to it. The aggregate getters build fresh sets on each call.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SourceObjects {
    /*
     * Hosts the source objects:
     * 
     * instances -> source instances. Contains dbs
     * 
     * db groups -> source db groups. Contains dbs
     * 
     * volumes -> source volumes
     */

    // source instances, each mapped to itself; holds their databases
    private Map<SourceInstanceInfo, SourceInstanceInfo> instances = new HashMap<SourceInstanceInfo, SourceInstanceInfo>();

    // source database groups, each mapped to itself; holds their databases
    private Map<SourceDbGroupInfo, SourceDbGroupInfo> databaseGroups = new HashMap<SourceDbGroupInfo, SourceDbGroupInfo>();

    // per server, the database ids whose log backup is to be disabled
    private Map<AppServerInfo, Map<LogBackupInfo, Set<String>>> dbLogsToDisbale = new HashMap<AppServerInfo, Map<LogBackupInfo, Set<String>>>();

    // source volumes/mount points
    private Set<SourceVolumeInfo> sourceVolumes = new HashSet<SourceVolumeInfo>();

    public void addVolume(SourceVolumeInfo volumeInfo) {
	sourceVolumes.add(volumeInfo);
    }

    /**
     * Registers the instance on first sight and adds the database to the stored object, not to the
     * argument; instance A (id "i1") with d1, then a separate A2 with id "i1" and d2, leave A
     * holding d1 and d2 while A2 is dropped.
     */
    public void addInstanceAndDatabase(SourceInstanceInfo sourceInstance, SourceDatabaseInfo sourceDatabase) {
	SourceInstanceInfo instance = instances.get(sourceInstance);
	if (instance == null) {
	    instance = sourceInstance;
	    instances.put(instance, instance);
	}
	instance.addSourceDatabase(sourceDatabase);
    }

    /**
     * Same pattern as for instances: the first group with a given id is kept and receives the
     * databases of any later equal group.
     */
    public void addDatabaseGroupAndDatabase(SourceDbGroupInfo sourceDbGroup, SourceDatabaseInfo database) {
	SourceDbGroupInfo dbGroup = databaseGroups.get(sourceDbGroup);
	if (dbGroup == null) {
	    dbGroup = sourceDbGroup;
	    databaseGroups.put(dbGroup, dbGroup);
	}
	dbGroup.addSourceDatabase(database);
    }

    /**
     * Creates the server's inner map when absent; for the same server and LogBackupInfo, a later
     * call replaces the earlier id set instead of merging with it.
     */
    public void addDbsToDisable(AppServerInfo appServerInfo, LogBackupInfo logBackupInfo, Set<String> dbIds) {
	Map<LogBackupInfo, Set<String>> logbackupDbs = dbLogsToDisbale.containsKey(appServerInfo)
		? dbLogsToDisbale.get(appServerInfo) : new HashMap<LogBackupInfo, Set<String>>();
	logbackupDbs.put(logBackupInfo, dbIds);
	dbLogsToDisbale.put(appServerInfo, logbackupDbs);

    }

    /**
     * Returns the map's live key set, so removing from it also removes the instance from this
     * registry.
     */
    public Set<SourceInstanceInfo> getInstances() {
	return this.instances.keySet();
    }

    public Set<SourceDbGroupInfo> getDatabaseGroups() {
	return this.databaseGroups.keySet();
    }

    /**
     * Unions the databases of every instance and every group into a new set; a database held by
     * both an instance and a group is kept once, as judged by its own equals.
     */
    public Set<SourceDatabaseInfo> getDatabases() {
	Set<SourceDatabaseInfo> dbs = new HashSet<SourceDatabaseInfo>();
	if (instances != null) {
	    dbs.addAll(instances.keySet().stream().flatMap(p -> p.getSourceDatabases().stream())
		    .collect(Collectors.toSet()));
	}
	if (databaseGroups != null) {
	    dbs.addAll(databaseGroups.keySet().stream().flatMap(p -> p.getSourceDatabases().stream())
		    .collect(Collectors.toSet()));
	}
	return dbs;
    }

    /**
     * Folders come only from instances, since database groups hold none.
     */
    public Set<SourceDatabaseFolderInfo> getFolders() {
	Set<SourceDatabaseFolderInfo> folders = new HashSet<SourceDatabaseFolderInfo>();
	if (instances != null) {
	    folders.addAll(instances.keySet().stream().flatMap(p -> p.getDatabaseFolders().stream())
		    .collect(Collectors.toSet()));
	}
	return folders;
    }

    public Set<SourceVolumeInfo> getSourceVolumes() {
	return sourceVolumes;
    }

    private int prevProtectedDbsCount = 0;

    private String jobType;

    public int getPreviousProtectedDbsCount() {
	return prevProtectedDbsCount;
    }

    public void setPreviousProtectedDbsCount(int prevProtectedDbCounts) {
	this.prevProtectedDbsCount = prevProtectedDbCounts;
    }

    public String getJobType() {
	return jobType;
    }

    public void setJobType(String jobType) {
	this.jobType = jobType;
    }

    public Map<AppServerInfo, Map<LogBackupInfo, Set<String>>> getDbLogsToDisbale() {
	return dbLogsToDisbale;
    }

    public Map<LogBackupInfo, Set<String>> getDbLogToDisable(AppServerInfo appServerInfo) {
	return dbLogsToDisbale.get(appServerInfo);
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append(" instance(s) and db(s):" + instances.toString());
	sb.append(" db group(s) and db(s):" + databaseGroups.toString());
	sb.append(" volume(s):" + sourceVolumes.toString());
	return sb.toString();
    }

    /**
     * Finds the stored instance by id; a folder for an instance never registered is silently
     * dropped, and the label and storage class updates below follow the same rule.
     */
    public void updateDatabaseFolderInfo(SourceInstanceInfo sourceInstanceInfo,
	    SourceDatabaseFolderInfo sourceDbFolderInfo) {
	SourceInstanceInfo instance = instances.get(sourceInstanceInfo);
	if (instance == null) {
	    return;
	}
	instance.addDatabaseFolderInfo(sourceDbFolderInfo);
    }

    public void updateDatabaseLabelInfo(SourceInstanceInfo sourceInstanceInfo,
	    SourceDatabaseLabelInfo sourceDbLabelInfo) {
	SourceInstanceInfo instance = instances.get(sourceInstanceInfo);
	if (instance == null) {
	    return;
	}
	instance.addDatabaseLabelInfo(sourceDbLabelInfo);
    }

    public void updateStorageClassInfo(SourceInstanceInfo sourceInstanceInfo,
	    SourceStorageClassInfo sourcStorageClassInfo) {
	SourceInstanceInfo instance = instances.get(sourceInstanceInfo);
	if (instance == null) {
	    return;
	}
	instance.addStorageClassInfo(sourcStorageClassInfo);
    }

}
