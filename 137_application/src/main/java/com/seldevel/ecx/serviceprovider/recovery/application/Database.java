/*
 * Keeps the state of one database inside a hypervisor recovery job as an abstract,
 * Jackson-serialisable source: data and log backup locations, backup metadata, points in time, and
 * the app hosts and VMs it is restored to or comes from. The catalog constructor fills the data
 * fields from one catalog entry. It fills the log fields from a second entry when that entry and
 * its metadata are both given; otherwise it derives a temporary log recovery point from the data
 * one. Subclasses supply disk maps, volumes and dependency keys, and addDependency merges OS
 * volume URIs into those keys before registering with the job context. Hosts, groups and instances
 * are stored as URIs or keys and resolved later through the context objects passed in. When the
 * log side differs from the data side, getSecondarySources wraps this object in a
 * DatabaseSecondarySource that exposes the log recovery point as its own source.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.CatalogObjectInfo;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Unknown JSON properties are skipped on deserialisation, so saved job state that carries extra
 * fields still loads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Database implements HypervisorJobContext.Source
{
	/**
	 * Set by the catalog constructor from isOracle/isSql; stays null when the catalog entry is
	 * neither.
	 */
	enum AppType {ORACLE, SQL}
	/**
	 * Prefix that formatId strips, together with everything after the next dot.
	 */
	private static final String DATABASE_ID_PREFIX = "database.";
	
	/**
	 * Pairs a disk's identity before and after recovery. The four-argument constructor leaves the
	 * server lists and share names null, so callers must allow for null there.
	 */
	public static class DiskIdMap
	{
		public static String TYPE_LUN = "LUN";
		
		private String type;
		private String vendor;
		private String oldId;
		private String newId;
		private List<String> oldServer;
		private List<String> newServer;
		private String oldSharename;
		private String newSharename;
		
		public DiskIdMap(String type, String vendor, String oldId, String newId)
		{
			this.type = type;
			this.vendor = vendor;
			this.oldId = oldId;
			this.newId = newId;
			oldServer = null;
			newServer = null;
			oldSharename = null;
			newSharename = null;
		}
		
		public DiskIdMap(String type, String vendor, String oldId, String newId, List<String> oldServer, List<String> newServer, String oldSharename, String newSharename)
		{
			this.type = type;
			this.vendor = vendor;
			this.oldId = oldId;
			this.newId = newId;
			this.oldServer = oldServer;
			this.newServer = newServer;
			this.oldSharename = oldSharename;
			this.newSharename = newSharename;
		}

		public String getType()
		{
			return type;
		}

		public String getVendor()
		{
			return vendor;
		}

		public String getOldId()
		{
			return oldId;
		}

		public String getNewId()
		{
			return newId;
		}

		public List<String> getOldServer()
		{
			return oldServer;
		}

		public List<String> getNewServer()
		{
			return newServer;
		}

		public String getOldSharename()
		{
			return oldSharename;
		}

		public String getNewSharename()
		{
			return newSharename;
		}
	}
	
	/**
	 * Jackson writes and reads each annotated field directly, so job state survives a round trip
	 * without setters; most values come in Data/Log pairs for the data backup and the log backup.
	 */
	@JsonProperty
	private String uri;
	@JsonProperty
	private String copiesUriData;
	@JsonProperty
	private String copiesUriLog;
	@JsonProperty
	private List<String> copyUris;
	@JsonProperty
	private Integer order;
	@JsonProperty
	private String name;
	@JsonProperty
	private String newName;
	@JsonProperty
	private String id;
	@JsonProperty
	private String backupMetadataData;
	@JsonProperty
	private String backupMetadataLog;
	@JsonProperty
	private String backupMetadataUriData;
	@JsonProperty
	private String backupMetadataUriLog;
	@JsonProperty
	private String recoveryPointUriData;
	@JsonProperty
	private String recoveryPointUriLog;
	@JsonProperty
	private String appHostUri;
	@JsonProperty
	private String proxyAppHostUri;
	@JsonProperty
	private String sourceAppHostUri;
	/**
	 * Starts empty so getTargetVmUris is non-null before setAppHost runs; setAppHost replaces the
	 * list rather than adding to it.
	 */
	@JsonProperty
	private List<String> vmUris = new ArrayList<String>();
	@JsonProperty
	private List<String> proxyVmUris = new ArrayList<String>();
	@JsonProperty
	private String vCenterUri;
	/**
	 * Point-in-time values are primitives, so they read 0 until the catalog constructor or a
	 * setter sets them.
	 */
	@JsonProperty
	private long pitData;
	@JsonProperty
	private long pitLog;
	@JsonProperty
	private String rmanTag;
	@JsonProperty
	private AppType appType;
	@JsonProperty
	private String vssBackupMetadataKeyData;
	@JsonProperty
	private String vssBackupMetadataKeyLog;
	@JsonProperty
	private String dbServerTimeData;
	@JsonProperty
	private String dbServerTimeLog;
	@JsonProperty
	private String groupUri;
	@JsonProperty
	private String instanceId;
	/**
	 * Only one of originalInstance and sourceInstanceId is set by setOriginalInstance, and
	 * getOriginalInstance prefers sourceInstanceId.
	 */
	@JsonProperty
	private AppHost.Instance originalInstance;
	@JsonProperty
	private String sourceInstanceId;
	@JsonProperty
	private String backupMetadataIdData;
	@JsonProperty
	private String backupMetadataIdLog;
	/**
	 * Boxed so that null can mean "not recorded"; isTemporaryLog() then infers the value from the
	 * log URIs.
	 */
	@JsonProperty
	private Boolean isTemporaryLog;
	@JsonProperty
	private List<String> osVolumeIds = new ArrayList<>();
	@JsonProperty
	private List<String> sourceVmUris = new ArrayList<String>();
	
	/**
	 * Per-type hooks; the Data/Log split mirrors the paired fields below.
	 */
	public abstract List<DiskIdMap> getDiskIdMapData(HypervisorJobContext vnajc, boolean isProxy);
	public abstract List<DiskIdMap> getDiskIdMapLog(HypervisorJobContext vnajc, boolean isProxy);
	public abstract DiskIdMap getDiskIdMapLogBackup(HypervisorJobContext vnajc, boolean isProxy);

	public abstract List<Volume> getVolumesData(HypervisorJobContext vnajc);
	public abstract List<Volume> getVolumesLog(HypervisorJobContext vnajc);

	public abstract List<? extends HypervisorJobContext.Source> getSourceDisks(HypervisorJobContext vnajc);
	public abstract boolean isVirtual();
	public abstract Set<String> getDependencyKeys();
	
	/**
	 * No-argument constructor used when Jackson rebuilds the object from JSON.
	 */
	public Database()
	{
		
	}
	
	/**
	 * Builds the object from catalog records. catalogDatabaseData and osVolumes must be non-null;
	 * the log catalog entry and log metadata are optional, but only as a pair.
	 */
	public Database(DatabaseCatalogLoader dcl, Catalog.Database catalogDatabaseData, Catalog.Database catalogDatabaseLog,
			Catalog.BackupMetadata catalogBackupMetadataData, Catalog.BackupMetadata catalogBackupMetadataLog, List<OsVolume> osVolumes)
	{
		setUri(catalogDatabaseData.getLinks().getSelf());
		setRecoveryPointUri(catalogDatabaseData.getLinks().getRecoveryPoint());
		setCopiesUri(catalogDatabaseData.getLinks().getCopies());
		setName(catalogDatabaseData.getName());
		setId(catalogDatabaseData.getId());
		// getId() is read after setId, so the loader receives the formatted id, not the raw
		// catalog id.
		Object backupMetadataData = dcl.getBackupMetadata(catalogBackupMetadataData, getId());
		setBackupMetadataData(Util.jsonStringFromObject(backupMetadataData));
		setBackupMetadataUriData(catalogDatabaseData.getLinks().getBackupMetadata());
		// Stores the raw catalog id, because setBackupMetadataIdData does not apply formatId.
		setBackupMetadataIdData(catalogDatabaseData.getId());
		setPointInTimeData(catalogDatabaseData.getProtectionInfo().getProtectionTime());
		setRmanTag(catalogDatabaseData.getProtectionInfo().getRmanTag());
		setVssBackupMetadataKeyData(catalogDatabaseData.getProtectionInfo().getBackupDocumentKey());
		setDbServerTimeData(catalogDatabaseData.getProtectionInfo().getDbServerTime());

		if (catalogDatabaseData.isOracle())
		{
			setAppType(AppType.ORACLE);
		}
		else if (catalogDatabaseData.isSql())
		{
			setAppType(AppType.SQL);
		}
		
		// The log side is read only when both the log entry and its metadata exist; if either is
		// null, the data recovery point is reused below.
		if (catalogDatabaseLog != null && catalogBackupMetadataLog != null)
		{
			setRecoveryPointUriLog(catalogDatabaseLog.getLinks().getRecoveryPoint());
			setCopiesUriLog(catalogDatabaseLog.getLinks().getCopies());
			Object backupMetadataLog = dcl.getBackupMetadata(catalogBackupMetadataLog, getId());
			setBackupMetadataLog(Util.jsonStringFromObject(backupMetadataLog));
			setBackupMetadataUriLog(catalogDatabaseLog.getLinks().getBackupMetadata());
			setBackupMetadataIdLog(catalogDatabaseLog.getId());
			setPointInTimeLog(catalogDatabaseLog.getProtectionInfo().getProtectionTime());
			setVssBackupMetadataKeyLog(catalogDatabaseLog.getProtectionInfo().getBackupDocumentKey());
			setDbServerTimeLog(catalogDatabaseLog.getProtectionInfo().getDbServerTime());
			isTemporaryLog = false;
		}
		else
		{
			// Depends on setRecoveryPointUri having run above. Only the log recovery point is set
			// here, so copiesUriLog stays null, which matches the fallback rule in
			// isTemporaryLog().
			setRecoveryPointUriLog(Util.getTemporaryRecoveryPoint(getRecoveryPointUri()));
			isTemporaryLog = true;
		}

		// Keeps only each volume's URI; addDependency later adds these to the dependency keys.
		for (OsVolume osVolume : osVolumes)
		{
			osVolumeIds.add(osVolume.getUri());
		}
	}
	
	public List<String> getOsVolumesIds()
	{
		return osVolumeIds;
	}
	
	public void setOsVolumesIds(List<String> catalogOsVolumes)
	{
		osVolumeIds = catalogOsVolumes;
	}
	
	public String getUri()
	{
		return uri;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getNewName()
	{
		return newName;
	}

	public void setNewName(String newName)
	{
		this.newName = newName;
	}
	
	/**
	 * An empty newName counts as unset: newName "" with name "sales" returns "sales".
	 */
	public String getNameOrNewName()
	{
		if (newName != null && !newName.isEmpty())
		{
			return newName;
		}
		else
		{
			return name;
		}
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		// The id is normalised on every set; see formatId.
		this.id = formatId(id);
	}

	public String getBackupMetadataData()
	{
		return backupMetadataData;
	}

	public void setBackupMetadataData(String backupMetadataData)
	{
		this.backupMetadataData = backupMetadataData;
	}
	
	public String getBackupMetadataLog()
	{
		return backupMetadataLog;
	}

	public void setBackupMetadataLog(String backupMetadataLog)
	{
		this.backupMetadataLog = backupMetadataLog;
	}

	public String getBackupMetadataUriData()
	{
		return backupMetadataUriData;
	}

	public void setBackupMetadataUriData(String backupMetadataUriData)
	{
		this.backupMetadataUriData = backupMetadataUriData;
	}
	
	public String getBackupMetadataUriLog()
	{
		return backupMetadataUriLog;
	}

	public void setBackupMetadataUriLog(String backupMetadataUriLog)
	{
		this.backupMetadataUriLog = backupMetadataUriLog;
	}

	public String getRecoveryPointUri()
	{
		return recoveryPointUriData;
	}
	
	/**
	 * Base sources never use a temporary recovery point; DatabaseSecondarySource answers from
	 * isTemporaryLog() instead.
	 */
	public boolean isTemporaryRecoveryPoint()
	{
		return false;
	}
	
	public List<Volume> getTemporaryVolumes(HypervisorJobContext vnajc, JobsessionContext jc)
	{
		return new ArrayList<Volume>();
	}

	public void setRecoveryPointUri(String recoveryPointUri)
	{
		this.recoveryPointUriData = recoveryPointUri;
	}
	
	public String getRecoveryPointUriLog()
	{
		return recoveryPointUriLog;
	}

	public void setRecoveryPointUriLog(String recoveryPointUri)
	{
		this.recoveryPointUriLog = recoveryPointUri;
	}

	public String getCopiesUri()
	{
		return copiesUriData;
	}

	public void setCopiesUri(String copiesUri)
	{
		this.copiesUriData = copiesUri;
	}
	
	public String getCopiesUriLog()
	{
		return copiesUriLog;
	}

	public void setCopiesUriLog(String copiesUri)
	{
		this.copiesUriLog = copiesUri;
	}

	public List<String> getCopyUris()
	{
		return copyUris;
	}

	public void setCopyUris(List<String> copyUris)
	{
		this.copyUris = copyUris;
	}

	public Integer getOrder()
	{
		return order;
	}

	public void setOrder(Integer order)
	{
		this.order = order;
	}

	public boolean isComplete(HypervisorJobContext vnajc)
	{
		return false;
	}

	public boolean isTemporaryReplicaRp()
	{
		return false;
	}

	@Override
	public String getManagementServerUri()
	{
		return vCenterUri;
	}

	public void setVCenterUri(String vCenterUri)
	{
		this.vCenterUri = vCenterUri;
	}
	
	public List<String> getTargetVmUris()
	{
		return vmUris;
	}

	public void setTargetVmUris(List<String> vmUris)
	{
		this.vmUris = vmUris;
	}
	
	public List<String> getSourceVmUris()
	{
		return sourceVmUris;
	}

	public void setSourceVmUris(List<String> vmUris)
	{
		this.sourceVmUris = vmUris;
	}
	
	public List<String> getTargetProxyVmUris()
	{
		return proxyVmUris;
	}

	@Override
	public void setTargetProxyVmUris(List<String> proxyVmUris)
	{
		this.proxyVmUris = proxyVmUris;
	}
	
	/**
	 * Base defaults return fresh empty lists, and updateNetworkUri does nothing, so a database has
	 * no relocatable disks or networks unless a subclass overrides them.
	 */
	public List<String> getToBeRelocatedVDiskUris()
	{
		return new ArrayList<String>();
	}
	
	public List<String> getNetworkUris()
	{
		return new ArrayList<String>();
	}
	
	public void updateNetworkUri(String oldNetworkUri, String newNetworkUri)
	{
		
	}

	public String getDependencyKey()
	{
		return getUri();
	}

	/**
	 * addAll changes the set that the subclass returns, so that set must be mutable. The third
	 * argument passed to the context is true only when the context is not set to continue on
	 * error.
	 */
	public void addDependency(HypervisorJobContext context)
	{
		Set<String> dependencies = getDependencyKeys();
		dependencies.addAll(osVolumeIds);
		
		context.addDependency(getDependencyKey(), getDependencyKeys(), !context.isContinueOnError());
	}
	
	/**
	 * Resolves the stored URI against the context's AppHost entries, so the host must already be
	 * registered there.
	 */
	public AppHost getAppHost(HypervisorJobContext vnajc)
	{
		return vnajc.getOtherHosts(AppHost.class).get(appHostUri);
	}
	
	public String getAppHostUri()
	{
		return appHostUri;
	}
	
	public String getProxyAppHostUri()
	{
		return proxyAppHostUri;
	}
	
	public void setAppHost(HypervisorJobContext vnajc, AppHost host)
	{
		setAppHost(vnajc, host, false);
	}
	
	public void setProxyAppHost(HypervisorJobContext vnajc, AppHost host)
	{
		setAppHost(vnajc, host, true);
	}
	
	/**
	 * Records the host URI in the proxy or normal slot. When the host has a target VM, it also
	 * sets the vCenter URI and replaces the matching VM list with the host's VM followed by the VM
	 * of each cluster host that has one. Example: VM A with cluster hosts B (has a VM) and C
	 * (none) gives [A, B]. Without a target VM, the VM lists and vCenter are left as they were.
	 */
	public void setAppHost(HypervisorJobContext vnajc, AppHost host, boolean isProxy)
	{
		if (isProxy)
		{
			proxyAppHostUri = host.getUri();
		}
		else
		{
			appHostUri = host.getUri();
		}
		
		Catalog.TargetVM targetVm = host.getTargetVm();
		if (targetVm != null)
		{
			setVCenterUri(targetVm.getLinks().getVCenter());
			
			List<String> vmUris = new ArrayList<String>();
			vmUris.add(targetVm.getLinks().getSelf());
			
			for (AppHost clusterHost : host.getClusterHosts(vnajc))
			{
				if (clusterHost.getTargetVm() != null)
				{
					vmUris.add(clusterHost.getTargetVm().getLinks().getSelf());
				}
			}
			
			if (isProxy)
			{
				setTargetProxyVmUris(vmUris);
			}
			else
			{
				setTargetVmUris(vmUris);
			}
		}
	}
	
	public AppHost getSourceAppHost(HypervisorJobContext vnajc)
	{
		return vnajc.getOtherHosts(AppHost.class).get(sourceAppHostUri);
	}
	
	public String getSourceAppHostUri()
	{
		return sourceAppHostUri;
	}
	
	/**
	 * Same VM-list building as setAppHost, but for the source side, and the vCenter URI is not
	 * changed.
	 */
	public void setSourceAppHost(HypervisorJobContext vnajc, AppHost host)
	{
		this.sourceAppHostUri = host.getUri();
		
		Catalog.TargetVM targetVm = host.getTargetVm();
		if (targetVm != null)
		{
			List<String> vmUris = new ArrayList<String>();
			vmUris.add(targetVm.getLinks().getSelf());
			
			for (AppHost clusterHost : host.getClusterHosts(vnajc))
			{
				if (clusterHost.getTargetVm() != null)
				{
					vmUris.add(clusterHost.getTargetVm().getLinks().getSelf());
				}
			}
			
			setSourceVmUris(vmUris);
		}
	}
	
	public long getPointInTimeData()
	{
		return pitData;
	}

	public void setPointInTimeData(long pitData)
	{
		this.pitData = pitData;
	}
	
	public long getPointInTimeLog()
	{
		return pitLog;
	}

	public void setPointInTimeLog(long pitLog)
	{
		this.pitLog = pitLog;
	}

	public String getRmanTag()
	{
		return rmanTag;
	}

	public void setRmanTag(String rmanTag)
	{
		this.rmanTag = rmanTag;
	}
	
	public void setAppType(AppType appType)
	{
		this.appType = appType;
	}
	
	public String getVssBackupMetadataKeyData()
	{
		return vssBackupMetadataKeyData;
	}

	public void setVssBackupMetadataKeyData(String vssBackupMetadataKeyData)
	{
		this.vssBackupMetadataKeyData = vssBackupMetadataKeyData;
	}
	
	public String getVssBackupMetadataKeyLog()
	{
		return vssBackupMetadataKeyLog;
	}

	public void setVssBackupMetadataKeyLog(String vssBackupMetadataKeyLog)
	{
		this.vssBackupMetadataKeyLog = vssBackupMetadataKeyLog;
	}

	public String getDbServerTimeData()
	{
		return dbServerTimeData;
	}
	
	public void setDbServerTimeData(String dbServerTimeData)
	{
		this.dbServerTimeData = dbServerTimeData;
	}

	public String getDbServerTimeLog()
	{
		return dbServerTimeLog;
	}
	
	public void setDbServerTimeLog(String dbServerTimeLog)
	{
		this.dbServerTimeLog = dbServerTimeLog;
	}
	
	public Group getGroup(GroupContext groupContext)
	{
		return groupContext.getGroup(groupUri);
	}
	
	public void setGroup(Group group)
	{
		this.groupUri = group.getUri();
	}
	
	public String getInstanceId()
	{
		return instanceId;
	}
	
	public void setInstanceId(String instanceId)
	{
		this.instanceId = instanceId;
	}
	
	/**
	 * When only an instance key was stored, the instance is looked up on the source app host.
	 * setSourceAppHost must therefore have run, and that host must be resolvable in this context.
	 */
	public AppHost.Instance getOriginalInstance(HypervisorJobContext vnajc)
	{
		if (sourceInstanceId != null)
		{
			return getSourceAppHost(vnajc).getOldInstance(sourceInstanceId);
		}
		else
		{
			return originalInstance;
		}
	}
	
	/**
	 * Keeps just the instance key when a source host is given, so the instance is re-read from
	 * that host later. The sourceAppHost argument itself is not stored, and originalInstance must
	 * be non-null in that branch.
	 */
	@JsonIgnore
	public void setOriginalInstance(AppHost sourceAppHost, AppHost.Instance originalInstance)
	{
		if (sourceAppHost != null)
		{
			this.sourceInstanceId = originalInstance.getPk();
		}
		else
		{
			this.originalInstance = originalInstance;
		}
	}
	
	public String getBackupMetadataIdData()
	{
		return backupMetadataIdData;
	}

	public void setBackupMetadataIdData(String backupMetadataIdData)
	{
		this.backupMetadataIdData = backupMetadataIdData;
	}
	
	public String getBackupMetadataIdLog()
	{
		return backupMetadataIdLog;
	}

	public void setBackupMetadataIdLog(String backupMetadataIdLog)
	{
		this.backupMetadataIdLog = backupMetadataIdLog;
	}
	
	/**
	 * Uses the stored flag when there is one. Otherwise a log recovery point without a log copies
	 * URI is treated as temporary, the same shape the constructor's fallback branch produces.
	 */
	public boolean isTemporaryLog()
	{
		if (isTemporaryLog != null)
		{
			return isTemporaryLog;
		}
		else
		{
			return getRecoveryPointUriLog() != null && getCopiesUriLog() == null;
		}
	}
	
	/**
	 * Adds one secondary source when the data and log recovery point ids or copies URIs differ,
	 * compared case-insensitively. Equal ids and copies give an empty list. A temporary log has a
	 * null copiesUriLog, so equalsIgnoreCase returns false and a secondary source is added.
	 * recoveryPointIdData and copiesUriData must be non-null.
	 */
	public List<HypervisorJobContext.Source> getSecondarySources(HypervisorJobContext vnajc)
	{
		List<HypervisorJobContext.Source> list = new ArrayList<HypervisorJobContext.Source>();
		String recoveryPointIdData = RecoveryPoint.getRecoveryPointIdFromUri(recoveryPointUriData);
		String recoveryPointIdLog = RecoveryPoint.getRecoveryPointIdFromUri(recoveryPointUriLog);
		
		if (!recoveryPointIdData.equalsIgnoreCase(recoveryPointIdLog) || !copiesUriData.equalsIgnoreCase(copiesUriLog))
		{
			list.add(new DatabaseSecondarySource(this));
		}
		
		return list;
	}
	
	/**
	 * Static form of the constructor's fallback, for code that has only a catalog entry.
	 */
	public static String getTempRpUri(Catalog.Database catalogDatabase)
	{
		return Util.getTemporaryRecoveryPoint(catalogDatabase.getLinks().getRecoveryPoint());
	}
	
	/**
	 * Keeps the text between the prefix and the next dot. Example: "database.42.7" has the prefix
	 * at indices 0–8 and the next dot at index 11, giving substring(9, 11) = "42". A prefixed id
	 * with no later dot makes indexOf return -1, and substring then throws. A null id throws as
	 * well.
	 */
	public static String formatId(String id)
	{
		if (id.startsWith(DATABASE_ID_PREFIX))
		{
			return id.substring(DATABASE_ID_PREFIX.length(), id.indexOf('.', DATABASE_ID_PREFIX.length()));
		}
		else
		{
			return id;
		}
	}
	
	public void setVolumeTargetHost(HypervisorJobContext vnajc, String hostUri, boolean isProxy, boolean isSource)
	{
		
	}
	
	public void remove(JobsessionContext jc, HypervisorJobContext vnajc)
	{
		
	}
	
	/**
	 * Presents the log side of a database as a separate source. It takes its recovery point,
	 * copies and temporary state from the log fields of the wrapped database and shares its name,
	 * URI and dependency key; its setters do nothing except setCopyUris, and its list getters
	 * return new empty lists.
	 */
	public static class DatabaseSecondarySource implements HypervisorJobContext.Source
	{
		private Database database;
		/**
		 * Held separately from the wrapped database's copyUris, and null until setCopyUris is
		 * called.
		 */
		private List<String> copyUris;
		
		public DatabaseSecondarySource(Database database)
		{
			this.database = database;
		}
		
		/**
		 * Does nothing because the wrapped database registers the shared dependency key itself.
		 */
		@Override
		public void addDependency(HypervisorJobContext vNetAppJobContext)
		{
			
		}

		public String getDependencyKey()
		{
			return database.getDependencyKey();
		}
		
		public String getName()
		{
			return database.getName();
		}
		
		public String getUri()
		{
			return database.getUri();
		}

		public boolean isComplete(HypervisorJobContext vnajc)
		{
			return false;
		}

		public boolean isTemporaryReplicaRp()
		{
			return false;
		}

		@Override
		public String getManagementServerUri()
		{
			return null;
		}

		public String getRecoveryPointUri()
		{
			return database.getRecoveryPointUriLog();
		}
		
		public boolean isTemporaryRecoveryPoint()
		{
			return database.isTemporaryLog();
		}
		
		/**
		 * Volumes come from the database's log volumes only when the log recovery point is
		 * temporary; otherwise the list is empty.
		 */
		public List<Volume> getTemporaryVolumes(HypervisorJobContext vnajc, JobsessionContext jc)
		{
			if (isTemporaryRecoveryPoint())
			{
				return database.getVolumesLog(vnajc);
			}
			else
			{
				return new ArrayList<Volume>();
			}
		}
		
		public String getCopiesUri()
		{
			return database.getCopiesUriLog();
		}

		public List<String> getCopyUris()
		{
			return copyUris;
		}

		public void setCopyUris(List<String> copyUris)
		{
			this.copyUris = copyUris;
		}
		
		/**
		 * Always reports the largest possible order, whatever setOrder receives.
		 */
		public Integer getOrder()
		{
			return Integer.MAX_VALUE;
		}

		public void setOrder(Integer order)
		{
			
		}
		
		public List<String> getTargetVmUris()
		{
			return new ArrayList<String>();
		}

		public void setTargetVmUris(List<String> vmUris)
		{
			
		}
		
		public List<String> getSourceVmUris()
		{
			return new ArrayList<String>();
		}

		public void setSourceVmUris(List<String> vmUris)
		{
			
		}

		@Override
		public void setTargetProxyVmUris(List<String> proxyVmUris)
		{
			
		}

		public List<CatalogObjectInfo> getDatastoreUris()
		{
			return new ArrayList<CatalogObjectInfo>();
		}

		public List<CatalogObjectInfo> getVDiskUris()
		{
			return new ArrayList<CatalogObjectInfo>();
		}

		public List<String> getNetworkUris()
		{
			return new ArrayList<String>();
		}

		public void updateNetworkUri(String oldNetworkUri, String newNetworkUri)
		{

		}

		public ProtectionMethod getProtectionMethod()
		{
			return null;
		}

		public List<HypervisorJobContext.Source> getSecondarySources(HypervisorJobContext vnajc)
		{
			return new ArrayList<HypervisorJobContext.Source>();
		}

		public void remove(JobsessionContext jc, HypervisorJobContext vnajc)
		{
			
		}
	}
}
