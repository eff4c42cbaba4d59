/*
 * A mutable holder for everything gathered about one application server: its instances, databases,
 * groups, disks, volumes, OS clusters, folders, labels and storage classes. It also carries what
 * is needed to run that work, namely the remote executor, temp, remote and local directories,
 * discovery status and metadata. Most list fields start as shared immutable empty lists, so
 * getters return non-null until a setter replaces them. Setters store whatever they are given,
 * including null. getAppObjects regroups most of the lists by DTO class for callers that walk
 * every kind generically.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationObjectDTO;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InitiatorsInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.OSCluster;
import com.seldevel.ecx.serviceprovider.helper.application.type.StorageClass;
import com.seldevel.ecx.serviceprovider.helper.application.type.SystemInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plain bean with no validation or copying: getters hand out the stored references and setters
 * overwrite them.
 */
public class AppServerObjects {
	
	private AppServer appServer;
	private SystemInfo systemInfo;
	/**
	 * Collections.emptyList() is immutable, so adding to the list a getter returns throws
	 * UnsupportedOperationException until a setter installs a real list; the same holds for every
	 * list field initialised this way.
	 */
	private List<InstanceInfo> instances = Collections.emptyList();	
	private List<DatabaseInfo> databases = Collections.emptyList();
	private List<DatabaseGroupInfo> databaseGroups = Collections.emptyList();
	private List<DisksInfo> disksInfo = Collections.emptyList();
	private List<OSCluster> osClusters = Collections.emptyList();
	private List<VolumeInfo> volumes = Collections.emptyList();
	/**
	 * Unlike the lists, this starts as a mutable HashMap, so callers can add entries directly
	 * through getFileNameToPath without calling the setter first.
	 */
	private Map<String, String> fileNameToPath = new HashMap<> ();
	/**
	 * Has no default, so it stays null until setApplicationTypes is called.
	 */
	private Set<String> applicationTypes;
	private String tempDirectoryPath;
	/**
	 * Null until set.
	 */
	private XSBStatus discoveryStatus;
	private RemoteExecutor remoteExecutor;
   private InitiatorsInfo initiatorsInfo;
   private String remoteFileDir;
   private String localFileDir;
   private List<DatabaseFolderInfo> folders = Collections.emptyList();
   private List<DatabaseLabelInfo> labels = Collections.emptyList();
	
   /**
    * Starts as a fresh instance, so getDiscoveryMetadata returns non-null unless a setter passes
    * null.
    */
   private DiscoveryMetadata discoveryMetadata = new DiscoveryMetadata();
	
	private List<StorageClass> storageClasses = Collections.emptyList();
	
	public List<DatabaseFolderInfo> getFolders() {
		return folders;
	}

	/**
	 * Replaces the list reference outright; a null argument makes getFolders and getAppObjects
	 * return null for folders.
	 */
	public void setFolders(List<DatabaseFolderInfo> folders) {
		this.folders = folders;
	}

	public List<DatabaseLabelInfo> getLabels() {
		return labels;
	}

	public void setLabels(List<DatabaseLabelInfo> labels) {
		this.labels = labels;
	}

	public List<InstanceInfo> getInstances() {
		return instances;
	}
	
	public void setInstances(List<InstanceInfo> instances) {
		this.instances = instances;
	}
	
	public List<DatabaseInfo> getDatabases() {
		return databases;
	}
	
	public void setDatabases(List<DatabaseInfo> databases) {
		this.databases = databases;
	}
	
	public List<DisksInfo> getDisksInfo() {
		return disksInfo;
	}
	
	public void setDisksInfo(List<DisksInfo> disksInfo) {
		this.disksInfo = disksInfo;
	}
	
	public List<OSCluster> getOsClusters() {
		return osClusters;
	}
	
	public void setOsClusters(List<OSCluster> osClusters) {
		this.osClusters = osClusters;
	}
	
	public List<VolumeInfo> getVolumes() {
		return volumes;
	}
	
	public void setVolumes(List<VolumeInfo> volumes) {
		this.volumes = volumes;
	}
	
	public List<DatabaseGroupInfo> getDatabaseGroups() {
		return databaseGroups;
	}
	
	public void setDatabaseGroups(List<DatabaseGroupInfo> databaseGroups) {
		this.databaseGroups = databaseGroups;
	}
	
	public AppServer getAppServer() {
		return appServer;
	}
	
	public void setAppServer(AppServer appServer) {
		this.appServer = appServer;
	}
	
	public Map<String, String> getFileNameToPath() {
		return fileNameToPath;
	}
	
	public Set<String> getApplicationTypes() {
	   return applicationTypes;
	}
	
	public void setApplicationTypes(Set<String> applicationTypes) {
	   this.applicationTypes = applicationTypes;
	}
	
	/**
	 * Replaces the whole map, so entries added earlier through the getter are no longer visible
	 * here.
	 */
	public void setFileNameToPath(Map<String, String> fileNameToPath) {
		this.fileNameToPath = fileNameToPath;
	}
	
	public String getTempDirectoryPath() {
		return tempDirectoryPath;
	}
	
	public void setTempDirectoryPath(String tempDirectoryPath) {
		this.tempDirectoryPath = tempDirectoryPath;
	}
	
	public RemoteExecutor getRemoteExecutor() {
		return remoteExecutor;
	}

	public void setRemoteExecutor(RemoteExecutor remoteExecutor) {
		this.remoteExecutor = remoteExecutor;
	}

	public XSBStatus getDiscoveryStatus() {
		return discoveryStatus;
	}

	public void setDiscoveryStatus(XSBStatus discoveryStatus) {
		this.discoveryStatus = discoveryStatus;
	}

	public SystemInfo getSystemInfo() {
		return systemInfo;
	}

	public void setSystemInfo(SystemInfo systemInfo) {
		this.systemInfo = systemInfo;
	}
	
	public InitiatorsInfo getInitiatorsInfo() {
       return initiatorsInfo;
   }

   public void setInitiatorsInfo(InitiatorsInfo initiatorsInfo) {
       this.initiatorsInfo = initiatorsInfo;
   }

   public String getRemoteFileDir() {
       return remoteFileDir;
   }

   public void setRemoteFileDir(String remoteFileDir) {
       this.remoteFileDir = remoteFileDir;
   }

   public String getLocalFileDir() {
       return localFileDir;
   }

   public void setLocalFileDir(String localFileDir) {
       this.localFileDir = localFileDir;
   }

   public DiscoveryMetadata getDiscoveryMetadata() {
       return discoveryMetadata;
   }

   public void setDiscoveryMetadata(DiscoveryMetadata discoveryMetadata) {
       this.discoveryMetadata = discoveryMetadata;
   }

   public List<StorageClass> getStorageClasses() {
		return storageClasses;
	}

	public void setStorageClasses(List<StorageClass> storageClasses) {
		this.storageClasses = storageClasses;
	}

	/**
	 * Builds a new HashMap on every call, keyed by DTO class, whose values are the lists this
	 * object currently holds, not copies. Eight kinds are included, while osClusters, systemInfo
	 * and initiatorsInfo are left out. For example, after setDatabases(list) the entry for
	 * DatabaseInfo.class is that same list, and before any setter it is the empty immutable
	 * default.
	 */
	public Map<Class<? extends ApplicationObjectDTO>, List<? extends ApplicationObjectDTO>> getAppObjects() {
		Map<Class<? extends ApplicationObjectDTO>, List<? extends ApplicationObjectDTO>> appObjects = 
			new HashMap<Class<? extends ApplicationObjectDTO>, List<? extends ApplicationObjectDTO>>();
		appObjects.put(InstanceInfo.class, getInstances());
		appObjects.put(DatabaseGroupInfo.class, getDatabaseGroups());
		appObjects.put(DatabaseInfo.class, getDatabases());
		appObjects.put(DisksInfo.class, getDisksInfo());
		appObjects.put(VolumeInfo.class, getVolumes());
		appObjects.put(DatabaseFolderInfo.class, getFolders());
		appObjects.put(DatabaseLabelInfo.class, getLabels());
		// Since HashMap.put replaces by key, each class appears at most once even if two fields
		// shared a type.
		appObjects.put(StorageClass.class, getStorageClasses());
		return appObjects;
	}
}
