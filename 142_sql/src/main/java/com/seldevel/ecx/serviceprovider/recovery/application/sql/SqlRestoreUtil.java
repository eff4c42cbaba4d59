/*
 * Builds the request objects sent to a SQL Server restore agent (restore, enable or disable log
 * backup, resignature), runs those requests across hosts and reads the results back. The
 * restore-building getRestoreInput reads Options from the job context and groups the databases
 * into one SqlRestoreInput per data VSS metadata key. For each database it adds an instance entry,
 * backup metadata and disk mappings, filed under the data and log version ids. createTempFiles
 * writes each metadata blob to the same tempPath/key.zip path that addDatabase puts in the
 * instance entries, because both use getVssBackupMetadataPath. restore sends each input to the
 * hosts one after another and collects the database ids reported as succeeded; the failure helpers
 * compare the requested databases against those results.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.sql;

import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchInfo.LogBackupJob;
import com.seldevel.ecx.serviceprovider.helper.application.type.RestoreResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.SqlRestoreInput;
import com.seldevel.ecx.serviceprovider.helper.application.type.SqlRestoreInput.ApplicationOption;
import com.seldevel.ecx.serviceprovider.helper.application.type.SqlRestoreInput.DiskMapping;
import com.seldevel.ecx.serviceprovider.helper.application.type.SqlRestoreInput.RestoreInstance;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost.Instance;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.Database.DiskIdMap;
import com.seldevel.ecx.serviceprovider.recovery.application.Group;
import com.seldevel.ecx.serviceprovider.recovery.application.GroupContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.OptionsContext;
import com.seldevel.ecx.serviceprovider.recovery.application.sql.Sql.RestoreInput;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dao.BlobDAO;
import com.syncsort.dp.xsb.persistence.dto.BlobDTO;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.compress.utils.IOUtils;

public class SqlRestoreUtil {

	/**
	 * Joins the original names of the databases, in iteration order, into one comma-separated
	 * string.
	 */
	public static String getDatabaseNames(Collection<Database> databases) {
		List<String> names = new ArrayList<String>();
		for (Database db : databases) {
			names.add(db.getName());
		}
		return Util.createCommaSeperatedList(names.toArray(new String[] {}));
	}

	/**
	 * Same as getDatabaseNames, but each entry is the database's new name, or its name if no new
	 * name is set.
	 */
	public static String getDatabaseNewNames(Collection<Database> databases) {
		List<String> names = new ArrayList<String>();
		for (Database db : databases) {
			names.add(db.getNameOrNewName());
		}
		return Util.createCommaSeperatedList(names.toArray(new String[] {}));
	}
	
	/**
	 * Builds one side of a disk mapping from a DiskIdMap. Type and vendor are shared by both
	 * sides; the source side takes the old id, server and share name, and the clone side takes the
	 * new ones.
	 */
	private static DiskMapping.RestoreDisk newRestoreDisk(
			DiskIdMap diskIdMap, boolean isSource) {
		DiskMapping.RestoreDisk disk = new DiskMapping.RestoreDisk();
		disk.setType(diskIdMap.getType());
		disk.setVendor(diskIdMap.getVendor());
		if (isSource) {
			disk.setUuid(diskIdMap.getOldId());
			disk.setServer(diskIdMap.getOldServer());
			disk.setSharename(diskIdMap.getOldSharename());
		} else {
			disk.setUuid(diskIdMap.getNewId());
			disk.setServer(diskIdMap.getNewServer());
			disk.setSharename(diskIdMap.getNewSharename());
		}
		return disk;
	}

	/**
	 * Adds a source-to-clone mapping for each DiskIdMap to the list kept under the given version,
	 * creating the map and list on first use. A mapping whose source uuid is already in that
	 * version's list is skipped, so several databases that share a disk add it once. Each existing
	 * entry's source uuid must be non-null, since equals is called on it.
	 */
	private static void addDiskMappings(SqlRestoreInput input, String version,
			List<DiskIdMap> diskIdMaps) {
		for (DiskIdMap diskIdMap : diskIdMaps) {
			DiskMapping.RestoreDisk source = newRestoreDisk(diskIdMap, true);
			DiskMapping.RestoreDisk clone = newRestoreDisk(diskIdMap, false);
			DiskMapping diskMapping = new DiskMapping();
			diskMapping.setSource(source);
			diskMapping.setClone(clone);
			Map<String, List<DiskMapping>> diskMappings = input
					.getDiskmappings();
			if (diskMappings == null) {
				diskMappings = new HashMap<String, List<DiskMapping>>();
				input.setDiskmappings(diskMappings);
			}
			List<DiskMapping> list = diskMappings.get(version);
			if (list == null) {
				list = new ArrayList<DiskMapping>();
				diskMappings.put(version, list);
			}
			boolean isFound = false;
			for (DiskMapping existing : list) {
				if (existing.getSource().getUuid()
						.equals(diskMapping.getSource().getUuid())) {
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				list.add(diskMapping);
			}
		}
	}

	/**
	 * Returns tempPath + separator + key + ".zip", for example "/tmp/r" and "42" give
	 * "/tmp/r/42.zip" with a '/' separator. A null or empty key or path gives null, and callers
	 * treat that as no file.
	 */
	private static String getVssBackupMetadataPath(String vssBackupMetadataKey,
			String tempPath) {
		if (vssBackupMetadataKey == null || vssBackupMetadataKey.isEmpty()
				|| tempPath == null || tempPath.isEmpty()) {
			return null;
		}
		return tempPath + File.separator + vssBackupMetadataKey + ".zip";
	}

	/**
	 * Copies the blob whose id is the metadata key into the temp zip file. It does nothing when no
	 * path can be formed or the file already exists, so repeated keys are fetched once. The key
	 * must parse as a long or NumberFormatException is thrown.
	 */
	private static void createVssBackupMetadata(BlobDAO blobDAO,
			String vssBackupMetadataKey, String tempPath) throws IOException {
		String path = getVssBackupMetadataPath(vssBackupMetadataKey, tempPath);
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			return;
		}
		InputStream is = null;
		FileOutputStream os = null;
		try {
			BlobDTO blobDto = blobDAO.read(Long.parseLong(vssBackupMetadataKey));
			is = blobDAO.getInputStream(blobDto);
			file.createNewFile();
			os = new FileOutputStream(file);
			IOUtils.copy(is, os);
		} finally {
			Util.close(os);
			Util.close(is);
		}
	}
	
	/**
	 * Writes the data and log VSS metadata zips for every database before any restore input refers
	 * to them. An IOException on one database stops the loop.
	 */
	public static void createTempFiles(BlobDAO blobDAO,
			List<Database> databases, String tempPath) throws IOException {
		for (Database database : databases) {
			createVssBackupMetadata(blobDAO, database.getVssBackupMetadataKeyData(), tempPath);
			createVssBackupMetadata(blobDAO, database.getVssBackupMetadataKeyLog(), tempPath);
		}
	}

	/**
	 * Stores the parsed metadata in the input's metadata map keyed by version, so a later database
	 * with the same version replaces the earlier entry.
	 */
	private static void addBackupMetadata(SqlRestoreInput input,
			String version, String id, Object backupmetadata) {
		Map<String, Object> backupmetadatas = input.getBackupmetadatas();
		if (backupmetadatas == null) {
			backupmetadatas = new HashMap<String, Object>();
			input.setBackupmetadatas(backupmetadatas);
		}
		backupmetadatas.put(version, backupmetadata);
	}

	/**
	 * Adds one RestoreInstance describing the database to the input's instance map, keyed by the
	 * target instance name. The database's instance id must resolve on appHost, and its original
	 * instance must resolve through vnajc, or a NullPointerException follows.
	 */
	private static void addDatabase(JobsessionContext jc,
			HypervisorJobContext vnajc, SqlRestoreInput input,
			Database database, AppHost appHost, String pit, String dataVersion,
			String logVersion, String tempPath) {
		RestoreInstance instance = new RestoreInstance();
		String dbInstanceId = database.getInstanceId();
		Instance appHostInstance = appHost.getInstance(dbInstanceId);
		Instance originalInstance = database.getOriginalInstance(vnajc);
		instance.setInstance(appHostInstance.getName());
		instance.setPrimaryKeyOfInstance(appHostInstance.getPk());
		instance.setOriginalInstance(originalInstance.getName());
		instance.setPrimaryKeyOfOriginalInstance(originalInstance.getPk());
		instance.setDatabase(database.getName());
		instance.setPrimaryKeyOfDatabase(database.getId());
		// The copy job time is the database server's time string when one is recorded; otherwise
		// it is the point-in-time value converted to text.
		if (database.getDbServerTimeData() != null) {
			instance.setCopyJobTime(database.getDbServerTimeData());
		} else {
			instance.setCopyJobTime(Long
					.toString(database.getPointInTimeData()));
		}
		GroupContext groupContext = GroupContext.get(jc);
		Group group = appHostInstance.getGroup(groupContext);
		// The target instance is treated as part of a group only when a group exists and lists
		// this instance's key. Otherwise both the secondary and source-group flags are false and
		// no group name is set.
		if (group == null || !group.getInstanceIds().contains(instance.getPrimaryKeyOfInstance())) {
			instance.setIssecondary(false);
			instance.setIssourcegroup(false);
		} else {
			instance.setDatabasegroup(group.getName());
			instance.setPrimaryKeyOfDatabaseGroup(group.getGroupId());
			boolean issecondary = false;
			instance.setIssecondary(issecondary);
			Group dbGroup = database.getGroup(groupContext);
			// Marks the source group when the database's own group has the same id as the target
			// instance's group.
			instance.setIssourcegroup(dbGroup != null && dbGroup.getGroupId().equals(group.getGroupId()));
		}
		instance.setNewName(database.getNewName());
		instance.setPointInTime(pit);
		instance.setDataVersion(dataVersion);
		instance.setLogVersion(logVersion);
		// These paths match the files createTempFiles writes, and they are null when the key or
		// tempPath is missing.
		instance.setDataBackupDocPath(getVssBackupMetadataPath(database.getVssBackupMetadataKeyData(), tempPath));
		instance.setLogBackupDocPath(getVssBackupMetadataPath(database.getVssBackupMetadataKeyLog(), tempPath));
		instance.setNewfilelocations(new ArrayList<>());
		DiskIdMap logBackupDiskIdMap = database.getDiskIdMapLogBackup(vnajc, false);
		// The log target disk is set only when the database has a log-backup disk mapping; it uses
		// the new (clone) id.
		if (logBackupDiskIdMap != null) {
			instance.setLogTargetDisk(logBackupDiskIdMap.getNewId());
		}
		Map<String, List<RestoreInstance>> instances = input.getInstances();
		if (instances == null) {
			instances = new HashMap<String, List<RestoreInstance>>();
			input.setInstances(instances);
		}
		List<RestoreInstance> list = instances.get(instance
				.getInstance());
		if (list == null) {
			list = new ArrayList<RestoreInstance>();
			instances.put(instance.getInstance(), list);
		}
		list.add(instance);
	}
	
	/**
	 * A database counts as Always On when its instance exists on the host and belongs to a group
	 * in the job's group context.
	 */
	private static boolean isAlwaysOn(JobsessionContext jc, AppHost appHost, Database database) {
		Instance instance = appHost.getInstance(database.getInstanceId());
		if (instance == null) {
			return false;
		}
		Group group = instance.getGroup(GroupContext.get(jc));
		return group != null;
	}

	/**
	 * Builds the restore requests for the given databases, one per distinct data VSS metadata key.
	 * A null key is a valid HashMap key, so all databases without one share a single input. The
	 * databases list must not be empty, because the server type is taken from the first database
	 * only.
	 */
	public static Collection<SqlRestoreInput> getRestoreInput(
			JobsessionContext jc, HypervisorJobContext vnajc, String restoreType, String subType, AppHost host,
			List<Database> databases, String tempPath) {
		SqlRestoreInput masterInput = new SqlRestoreInput();
		Options options = OptionsContext.get(jc);
		String pit = null;
		Long optionsPit = options.getPointInTime();
		if (optionsPit != null) {
			pit = Long.toString(optionsPit);
		}
		masterInput.setCommand(RestoreInput.COMMAND_RESTORE);
		masterInput.setCommandsubtype(subType);
		masterInput.setType(restoreType);
		masterInput.setIspermanent(Boolean.FALSE.toString());
		masterInput.setSqlservertype(isAlwaysOn(jc, host, databases.get(0)) ?
			RestoreInput.SQL_TYPE_ALWAYSON : RestoreInput.SQL_TYPE_STANDALONE);
		masterInput.setIsoverwritedb(options.isOverwriteDb());
		// A point in time in the options selects PIT restore; without one the recovery restore
		// type is used.
		masterInput.setDbrestoretype(pit != null ? RestoreInput.RESTORE_TYPE_PIT : RestoreInput.RESTORE_TYPE_REOCVERY);
		masterInput.setIstaillogbackup(Boolean.FALSE);
		masterInput.setRecoverymode(options.getRecoveyMode());
		String appOption = options.getApplicationOption();
		if (appOption != null) {
			masterInput.setApplicationOption(Util.objectFromJsonString(appOption, ApplicationOption.class));
		}
		// one restore input per VSS backup metadata key of the data backup
		Map<String, SqlRestoreInput> vssKeyInputs = new HashMap<String, SqlRestoreInput>();
		for (Database database : databases) {
			String vssBackupMetadataKey = database.getVssBackupMetadataKeyData();
			SqlRestoreInput input = vssKeyInputs.get(vssBackupMetadataKey);
			if (input == null) {
				// Each group starts as a copy of the master settings with node id 0; node ids are
				// set again per host when restore sends the input.
				input = getRestoreInput(masterInput, 0);
				vssKeyInputs.put(vssBackupMetadataKey, input);
			}
			String dataVersion = database.getBackupMetadataIdData();
			String logVersion = database.getBackupMetadataIdLog();
			addDatabase(jc, vnajc, input, database, host, pit, dataVersion, logVersion, tempPath);
			// Data and log metadata and disk mappings go under their own version ids, so one input
			// can hold several versions at once.
			addBackupMetadata(input, dataVersion, database.getId(), Util.objectFromJsonString(database.getBackupMetadataData()));
			addBackupMetadata(input, logVersion, database.getId(), Util.objectFromJsonString(database.getBackupMetadataLog()));
			addDiskMappings(input, dataVersion, database.getDiskIdMapData(vnajc, false));
			addDiskMappings(input, logVersion, database.getDiskIdMapLog(vnajc, false));
		}
		return vssKeyInputs.values();
	}

	public static LogBackupStateSwitchInfo getEnableLogInput(
			JobsessionContext jc,
			AppHost host, List<Database> databases,
			Instance instance, Group group) {
		return getLogInput(jc, Sql.RestoreInput.COMMAND_ENABLELOG, host,
				databases, instance, group);
	}

	public static LogBackupStateSwitchInfo getDisableLogInput(
			JobsessionContext jc,
			AppHost host, List<Database> databases,
			Instance instance, Group group) {
		return getLogInput(jc, Sql.RestoreInput.COMMAND_DISABLELOG, host,
				databases, instance, group);
	}

	/**
	 * Builds an enable or disable log-backup request with one job per database, all against the
	 * same instance and optional group. The type is set to seeding only when the options request
	 * seeding and is left unset otherwise.
	 */
	private static LogBackupStateSwitchInfo getLogInput(JobsessionContext jc,
			String command, AppHost host,
			List<Database> databases, Instance instance, Group group) {
		LogBackupStateSwitchInfo input = new LogBackupStateSwitchInfo();
		input.setCommand(command);
		Options options = OptionsContext.get(jc);
		if (options.isSeeding()) {
			input.setType(Sql.LogInput.TYPE_SEEDING);
		}
		List<LogBackupJob> logBackupJobs = new ArrayList<LogBackupJob>();
		Map<String, Object> backupmetadata = new HashMap<String, Object>();
		for (Database database : databases) {
			LogBackupJob logBackupJob = new LogBackupJob();
			logBackupJob.setDatabase(database.getName());
			logBackupJob.setDatabasePk(database.getId());
			logBackupJob.setInstance(instance.getName());
			logBackupJob.setInstancePk(instance.getPk());
			logBackupJob.setNewDatabaseName(database.getNewName());
			if (group != null) {
				logBackupJob.setDatabaseGroup(group.getName());
				logBackupJob.setDatabaseGroupId(group.getGroupId());
			}
			String backupmetadataStr = database.getBackupMetadataLog();
			String backupmetadataId = database.getBackupMetadataIdLog();
			// Uses the log backup metadata when present and falls back to the data metadata and
			// its id when it is missing. Entries are keyed by that id, so databases that share an
			// id keep only the last one.
			if (backupmetadataStr == null) {
				backupmetadataStr = database.getBackupMetadataData();
				backupmetadataId = database.getBackupMetadataIdData();
			}
			backupmetadata.put(backupmetadataId, Util.objectFromJsonString(backupmetadataStr));
			logBackupJobs.add(logBackupJob);
		}
		input.setLogBackupJobs(logBackupJobs);
		input.setBackupmetadatas(backupmetadata);
		return input;
	}	
	/**
	 * Copies the command settings and the instance, metadata and disk-mapping maps of an input
	 * into a new one that targets the given node, so the same request can be sent to several
	 * hosts.
	 */
	public static SqlRestoreInput getRestoreInput(SqlRestoreInput oldInput,
			int nodeId) {
		SqlRestoreInput input = new SqlRestoreInput();
		input.setCommand(oldInput.getCommand());
		input.setCommandsubtype(oldInput.getCommandsubtype());
		input.setIspermanent(oldInput.getIspermanent());
		input.setSqlservertype(oldInput.getSqlservertype());
		input.setIsoverwritedb(oldInput.getIsoverwritedb());
		input.setDbrestoretype(oldInput.getDbrestoretype());
		input.setIstaillogbackup(oldInput.getIstaillogbackup());
		input.setRecoverymode(oldInput.getRecoverymode());
		input.setType(oldInput.getType());
		input.setInstances(oldInput.getInstances());
		input.setBackupmetadatas(oldInput.getBackupmetadatas());
		input.setDiskmappings(oldInput.getDiskmappings());
		input.setNodeId(String.valueOf(nodeId));
		input.setApplicationOption(oldInput.getApplicationOption());
		return input;
	}

	/**
	 * Returns true as soon as any database in the result reports failure, and false for an empty
	 * database list.
	 */
	public static boolean isFailedDatabase(RestoreResult output) {
		for (RestoreResult.Database database : output.getDatabases()) {
			if (!database.isIsSuccess()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When there is no result or the whole restore failed, every requested database is reported as
	 * failed. Otherwise only the databases the result marks as unsuccessful are listed.
	 */
	public static String getFailedDatabaseNames(SqlRestoreInput input,
			RestoreResult output) {
		List<String> names = new ArrayList<String>();
		if (output == null || !output.isIsSuccess()) {
			for (List<RestoreInstance> instancesList : input.getInstances()
					.values()) {
				for (RestoreInstance instance : instancesList) {
					names.add(instance.getDatabase());
				}
			}
		} else {
			for (RestoreResult.Database database : output.getDatabases()) {
				if (!database.isIsSuccess()) {
					names.add(database.getName());
				}
			}
		}
		return Util.createCommaSeperatedList(names.toArray(new String[] {}));
	}
	
	/**
	 * Returns, in list order, the databases whose id is not in the success set.
	 */
	public static Collection<Database> getFailedDatabases(List<Database> databases,
			Set<String> successDbIds) {
		List<Database> failedDatabases = new ArrayList<Database>();
		for (Database database : databases) {
			if (!successDbIds.contains(database.getId())) {
				failedDatabases.add(database);
			}
		}
		return failedDatabases;
	}
	
	/**
	 * Collects primary keys only from an overall successful result, and only for databases that
	 * succeeded on the cluster owner node. The owner flag is text, so anything other than "true"
	 * (any case), including null, counts as false.
	 */
	public static Collection<String> getSuccessDbIds(RestoreResult output) {
		List<String> successDbIds = new ArrayList<String>();
		if (output != null && output.isIsSuccess()) {
			for (RestoreResult.Database database : output.getDatabases()) {
				if (database.isIsSuccess() && Boolean.parseBoolean(database.getIsClusterOwnerNode())) {
					successDbIds.add(database.getPrimaryKey());
				}
			}
		}
		return successDbIds;
	}

	/**
	 * Builds one Restore task per host, giving them node ids that count up from nodeId, and hands
	 * them to Util.runAsync.
	 */
	private static void restoreAll(SqlRestorer restorer, List<AppHost> hosts,
			SqlRestoreInput input, int nodeId) {
		if (hosts == null || hosts.isEmpty()) {
			return;
		}
		List<Restore> restores = new ArrayList<Restore>();
		for (AppHost host : hosts) {
			restores.add(new Restore(restorer, host, getRestoreInput(input,
					nodeId++)));
		}
		Util.runAsync(restores);
	}

	/**
	 * Restores on the first host with the given node id, then recurses on the rest of the list
	 * with nodeId + 1. Hosts are therefore handled in list order, and every success id is merged
	 * into the shared set.
	 */
	private static Set<String> restoreOne(SqlRestorer restorer,
			List<AppHost> hosts, SqlRestoreInput input,
			Set<String> successDbIds, int nodeId) {
		if (hosts == null || hosts.isEmpty()) {
			return successDbIds;
		}
		AppHost host = hosts.get(0);
		List<AppHost> remainingHosts = null;
		if (hosts.size() > 1) {
			remainingHosts = hosts.subList(1, hosts.size());
		}
		RestoreResult output = restorer.restore(host, getRestoreInput(input, nodeId));
		successDbIds.addAll(getSuccessDbIds(output));
		successDbIds.addAll(restoreOne(restorer, remainingHosts, input, successDbIds,
				nodeId + 1));
		return successDbIds;
	}

	/**
	 * Runs every input through restoreOne in turn, starting each input's host sequence at node id
	 * 1, and returns the union of success ids.
	 */
	public static Set<String> restore(SqlRestorer restorer, List<AppHost> hosts, Collection<SqlRestoreInput> inputs) {
		Set<String> successDbIds = new HashSet<String>();
		for (SqlRestoreInput input : inputs) {
			successDbIds.addAll(restoreOne(restorer, hosts, input, new HashSet<String>(), 1));
		}
		return successDbIds;
	}
	
	/**
	 * Runnable wrapper for a single host restore; its output stays null until run has finished.
	 */
	public static class Restore implements Runnable {

		private SqlRestorer restorer;
		private AppHost host;
		private SqlRestoreInput input;
		private RestoreResult output;

		public Restore(SqlRestorer restorer, AppHost host, SqlRestoreInput input) {
			this.restorer = restorer;
			this.host = host;
			this.input = input;
		}

		@Override
		public void run() {
			output = restorer.restore(host, input);
		}

		public RestoreResult getOutput() {
			return output;
		}
	}

	/**
	 * Callback through which the utility performs the restore call on a host.
	 */
	public interface SqlRestorer {
		RestoreResult restore(AppHost host, SqlRestoreInput restoreInput);

		Sql getSql();
	}

	/**
	 * Returns the given host first, followed by every other host that carries an instance of a
	 * group referenced by the input's instances. The entry stored under the given host's URI is
	 * removed, so that host appears only once. Instances without a group add nothing, which leaves
	 * a list containing only the given host.
	 */
	public static List<AppHost> getHostsForInput(SqlRestoreInput input,
			AppHost host, GroupContext gc, AppHostContext ac) {
		Set<String> instanceIds = new HashSet<String>();
		for (List<RestoreInstance> instances : input.getInstances().values()) {
			for (RestoreInstance instance : instances) {
				String groupId = instance.getPrimaryKeyOfDatabaseGroup();
				if (groupId != null) {
					Group group = gc.getGroupById(groupId);
					if (group != null) {
						instanceIds.addAll(group.getInstanceIds());
					}
				}
			}
		}
		Map<String, AppHost> map = new HashMap<String, AppHost>();
		for (String instanceId : instanceIds) {
			map.putAll(ac.getHostsByInstanceId(instanceId));
		}
		List<AppHost> hosts = new ArrayList<AppHost>();
		hosts.add(host);
		map.remove(host.getUri());
		for (AppHost mapHost : map.values()) {
			hosts.add(mapHost);
		}
		return hosts;
	}
	
	/**
	 * Builds a resignature request that carries only the backup metadata and disk mappings of each
	 * database, filed by version as in getRestoreInput; no instances or options are set.
	 */
	public static SqlRestoreInput getResignatureInput(HypervisorJobContext vnajc, List<Database> databases) {
		SqlRestoreInput input = new SqlRestoreInput();
		input.setCommand(RestoreInput.COMMAND_RESIGNATURE);
		for (Database database : databases) {
			String dataVersion = database.getBackupMetadataIdData();
			String logVersion = database.getBackupMetadataIdLog();
			addBackupMetadata(input, dataVersion, database.getId(), Util.objectFromJsonString(database.getBackupMetadataData()));
			addBackupMetadata(input, logVersion, database.getId(), Util.objectFromJsonString(database.getBackupMetadataLog()));
			addDiskMappings(input, dataVersion, database.getDiskIdMapData(vnajc, false));
			addDiskMappings(input, logVersion, database.getDiskIdMapLog(vnajc, false));
		}
		return input;
	}
	
}
