/*
 * Runs an Oracle helper script on a Linux guest over SSH and maps its replies into the caller's
 * result types. Each public operation accepts exactly one node's connection details, asks the
 * factory for an SSH executor, and opens a session on it. It then builds a command object naming
 * one of the script's subcommands and hands it to exec, which returns the parsed output. The
 * session is removed in a finally block, so results are read only after cleanup. If exec throws,
 * the exception propagates and no result is built. Private builders group backup infos by instance
 * and attach the snapshot id, metadata, disk mappings or remote catalog settings that a subcommand
 * needs.
 */
package com.seldevel.ecx.serviceprovider.helper.application.oracle;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseProtectionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.RManCatalogData;
import com.seldevel.ecx.serviceprovider.helper.application.type.RestoreResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.encryption.AESSimple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance. Apart from the injected factory, the class
 * keeps no fields that change, so each call depends only on its own arguments.
 */
@Component
@Scope("prototype")
public class OracleRemoteExecutor {

	private static final Logger logger = LoggerFactory.getLogger(OracleRemoteExecutor.class);

	/**
	 * Every public operation sends its command to this one script. The constants that follow are
	 * the subcommand names placed inside the command input.
	 */
	private static final String ECX_GUEST_TOOL_ORACLE_EXECUTABLE = "oracletools.sh";
	private static final String ECX_ORACLE_DISCOVERY_COMMAND = "discovery";
	private static final String ECX_ORACLE_PRESNAPSHOT_COMMAND = "presnapshot";
	private static final String ECX_ORACLE_POSTSNAPSHOT_COMMAND = "postsnapshot";
	private static final String ECX_ORACLE_RMANCATALOG_COMMAND = "rmancatalog";
	private static final String ECX_ORACLE_RESTORE_COMMAND = "restore";
	private static final String ECX_ORACLE_ENABLE_LOGBACKUP_COMMAND = "enablelogbackup";
	private static final String ECX_ORACLE_RESCAN_INITIATORS_COMMAND="rescan";
	private static final String ECX_ORACLE_CLEANUP_COMMAND="cleanup";
	/**
	 * Used only by createRmanCatalogInput, as the key for AESSimple.encrypt on the remote catalog
	 * password. Whatever reads that password on the receiving side needs the same key.
	 */
	private static final String  encKey="<ENCRYPTION_KEY>";

	/**
	 * Subcommand sent by truncateLogs through createLogTruncateInput.
	 */
	private static final String ECX_ORACLE_LOGTRUNCATE_COMMAND = "logtruncate";

	/**
	 * Every public method asks this factory for an SSH_LINUX64 executor before opening its
	 * session.
	 */
	@Autowired
	private RemoteExecutorFactory remoteExecutorFactory;

	/**
	 * Sends the discovery subcommand with no instance list and returns the parsed DiscoverResult
	 * unchanged. getNodeInfo throws XSBException before any session exists unless nodeInfos holds
	 * exactly one entry.
	 */
	public DiscoverResult discover(List<Map<String, String>> nodeInfos, ApplicationCallBack appCallBack) {

		RemoteExecutor remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);

		Map<String, String> nodeInfo = getNodeInfo(nodeInfos);
		// The session is created before the try. If createSession itself throws, removeSession is
		// not reached for this executor.
		remoteExecutor.createSession(nodeInfo);
		DiscoverResult discoverResult;
		try {

		OracleCommandInput input = createDiscoverInput();

		// exec is given a null callback when the caller supplied none. Otherwise the application
		// callback is wrapped so it can receive the executor's callbacks.
		RemoteExecutorCallBack remoteExecCallBack = null;
		if (appCallBack != null) {
			remoteExecCallBack = new OracleRemoteExecCallBack(appCallBack);
		}

		// send the command to RemoteExecutor
		// get back the results
		discoverResult = remoteExecutor.exec(ECX_GUEST_TOOL_ORACLE_EXECUTABLE, input, DiscoverResult.class, remoteExecCallBack);
		
		} finally {
		// The session is removed once exec returns or throws.
		remoteExecutor.removeSession();
		}
		return discoverResult;
	}

	
	
	/**
	 * Sends enablelogbackup for the databases in backupInfos, grouped by instance. It returns a
	 * list holding one BackupResult with the overall success flag and message, plus per-database
	 * statuses under DATABASE_RESULTS.
	 */
	public List<BackupResult> enableLogBackup(List<Map<String, String>> nodeInfos, List<BackupInfo> backupInfos, Map<String, Object> options,
			ApplicationCallBack appCallBack) {

		RemoteExecutor remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);

		Map<String, String> nodeInfo = getNodeInfo(nodeInfos);
		remoteExecutor.createSession(nodeInfo);
		OracleCommandOutput enableLogBackupOutput;
		try {

		OracleCommandInput input = createEnableLogBackupInput(backupInfos, options);

		RemoteExecutorCallBack remoteExecCallBack = null;

		if (appCallBack != null) {
			remoteExecCallBack = new OracleRemoteExecCallBack(appCallBack);
		}

		enableLogBackupOutput = remoteExecutor.exec(ECX_GUEST_TOOL_ORACLE_EXECUTABLE, input, OracleCommandOutput.class,
				remoteExecCallBack);

		} finally {
		remoteExecutor.removeSession();
		}

		// The list always holds a single element, however many databases were sent. Per-database
		// detail is kept only in the details map.
		List<BackupResult> backupResults = new ArrayList<BackupResult>();

		BackupResult backupResult = new BackupResult();
		backupResult.setSuccess(enableLogBackupOutput.isIssuccess());
		backupResult.setMessage(enableLogBackupOutput.getMessage());

		// per-database results are set in detailsInfo Map
		Map<String, Object> detailsInfo = new HashMap<String, Object>();
		// Keyed by each database's primary key from the script output. An output without instances
		// yields an empty map rather than null.
		Map<String, DatabaseProtectionStatus> protectionStatuses = getDatabaseProtectionStatuses(enableLogBackupOutput);
		detailsInfo.put("DATABASE_RESULTS", protectionStatuses);
		backupResult.setDetailsInfo(detailsInfo);
		backupResults.add(backupResult);
		return backupResults;

	}

	
	/**
	 * Sends presnapshot for the grouped databases. Besides the per-database statuses, the result
	 * carries the script's job metadata under JOB_METADATA.
	 */
	public List<BackupResult> preSnapshot(List<Map<String, String>> nodeInfos, List<BackupInfo> backupInfos, ApplicationCallBack appCallBack) {

		RemoteExecutor remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);

		Map<String, String> nodeInfo = getNodeInfo(nodeInfos);
		remoteExecutor.createSession(nodeInfo);
		OracleCommandOutput preSnapshotOutput;
		try {

		OracleCommandInput input = createPreSnapshotInput(backupInfos);

		RemoteExecutorCallBack remoteExecCallBack = null;

		if (appCallBack != null) {
			remoteExecCallBack = new OracleRemoteExecCallBack(appCallBack);
		}

		// send the command to RemoteExecutor

		preSnapshotOutput = remoteExecutor.exec(ECX_GUEST_TOOL_ORACLE_EXECUTABLE, input, OracleCommandOutput.class,
				remoteExecCallBack);

		} finally {
		remoteExecutor.removeSession();
		}

		List<BackupResult> backupResults = new ArrayList<BackupResult>();

		BackupResult backupResult = new BackupResult();
		backupResult.setSuccess(preSnapshotOutput.isIssuccess());
		backupResult.setMessage(preSnapshotOutput.getMessage());

		// pre snapshot metadata information goes to detailsInfo Map
		// detailsInfo Map will also contain DATABASE_RESULTS key with values of
		// Map of DatabaseProtectionStatus

		Map<String, Object> detailsInfo = new HashMap<String, Object>();
		// createLogTruncateInput reads job metadata from its options under this same JOB_METADATA
		// key, provided the value is a Map.
		detailsInfo.put("JOB_METADATA", preSnapshotOutput.getJobMetadata());

		Map<String, DatabaseProtectionStatus> protectionStatuses = getDatabaseProtectionStatuses(preSnapshotOutput);
		detailsInfo.put("DATABASE_RESULTS", protectionStatuses);
		backupResult.setDetailsInfo(detailsInfo);
		backupResults.add(backupResult);
		return backupResults;

	}

	/**
	 * Sends postsnapshot with the snapshot id taken from the node's PROTECTION_TIME entry. The
	 * backup metadata returned by the script is stored under BACKUP_METADATA.
	 */
	public List<BackupResult> postSnapshot(List<Map<String, String>> nodeInfos, List<BackupInfo> backupInfos, ApplicationCallBack appCallBack) {
		RemoteExecutor remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);

		Map<String, String> nodeInfo = getNodeInfo(nodeInfos);
		remoteExecutor.createSession(nodeInfo);
		OracleCommandOutput postSnapshotOutput;
		try {

		// getSnapshotId checks again for exactly one node. If PROTECTION_TIME is absent, the id is
		// null and is set on the input as null.
		String snapshotId = getSnapshotId(nodeInfos);

		OracleCommandInput input = createPostSnapshotInput(backupInfos, snapshotId);

		RemoteExecutorCallBack remoteExecCallBack = null;

		if (appCallBack != null) {
			remoteExecCallBack = new OracleRemoteExecCallBack(appCallBack);
		}

		// send the command to RemoteExecutor

		postSnapshotOutput = remoteExecutor.exec(ECX_GUEST_TOOL_ORACLE_EXECUTABLE, input, OracleCommandOutput.class,
				remoteExecCallBack);

		} finally {
		remoteExecutor.removeSession();
		}

		List<BackupResult> backupResults = new ArrayList<BackupResult>();

		BackupResult backupResult = new BackupResult();
		backupResult.setSuccess(postSnapshotOutput.isIssuccess());
		backupResult.setMessage(postSnapshotOutput.getMessage());

		// backup metadata information goes to detailsInfo Map
		// detailsInfo Map will also contain DATABASE_RESULTS key with values of
		// Map of DatabaseProtectionStatus

		Map<String, Object> detailsInfo = new HashMap<String, Object>();
		// createRmanCatalogInput reads this same BACKUP_METADATA key from its options and attaches
		// the value only when it is a Map.
		detailsInfo.put("BACKUP_METADATA", postSnapshotOutput.getBackupmetadata());

		Map<String, DatabaseProtectionStatus> protectionStatuses = getDatabaseProtectionStatuses(postSnapshotOutput);
		detailsInfo.put("DATABASE_RESULTS", protectionStatuses);
		backupResult.setDetailsInfo(detailsInfo);
		backupResults.add(backupResult);
		return backupResults;

	}

	/**
	 * Sends logtruncate for the grouped databases. Options contribute only JOB_METADATA, through
	 * createLogTruncateInput.
	 */
	public List<BackupResult> truncateLogs(List<Map<String, String>> nodeInfos, List<BackupInfo> backupInfos, Map<String, Object> options,
			ApplicationCallBack appCallBack) {

		RemoteExecutor remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);

		Map<String, String> nodeInfo = getNodeInfo(nodeInfos);
		remoteExecutor.createSession(nodeInfo);
		OracleCommandOutput output;
		try {

		OracleCommandInput input = createLogTruncateInput(backupInfos, options);

		RemoteExecutorCallBack remoteExecCallBack = null;

		if (appCallBack != null) {
			remoteExecCallBack = new OracleRemoteExecCallBack(appCallBack);
		}

		output = remoteExecutor.exec(ECX_GUEST_TOOL_ORACLE_EXECUTABLE, input, OracleCommandOutput.class,
				remoteExecCallBack);

		} finally {
		remoteExecutor.removeSession();
		}

		List<BackupResult> backupResults = new ArrayList<BackupResult>();

		BackupResult backupResult = new BackupResult();
		backupResult.setSuccess(output.isIssuccess());
		backupResult.setMessage(output.getMessage());

		// detailsInfo Map contains DATABASE_RESULTS key with values of
		// Map of DatabaseProtectionStatus

		Map<String, Object> detailsInfo = new HashMap<String, Object>();

		Map<String, DatabaseProtectionStatus> protectionStatuses = getDatabaseProtectionStatuses(output);
		detailsInfo.put("DATABASE_RESULTS", protectionStatuses);
		backupResult.setDetailsInfo(detailsInfo);
		backupResults.add(backupResult);
		return backupResults;

	}

	/**
	 * Flattens the output's instances and their databases into one map from primary key to success
	 * flag and RMAN tag. A null instance list returns an empty map, and an instance with a null
	 * database list is skipped. Because put replaces existing keys, two databases with the same
	 * primary key keep only the later one. For example, instances A and B that both report key "7"
	 * leave B's status.
	 */
	private Map<String, DatabaseProtectionStatus> getDatabaseProtectionStatuses(OracleCommandOutput output) {
		Map<String, DatabaseProtectionStatus> dbProtectionStatuses = new HashMap<String, DatabaseProtectionStatus>();
		List<OracleCommandOutput.Instance> instances = output.getInstances();
		if (instances == null) {
			return dbProtectionStatuses;
		}
		for (OracleCommandOutput.Instance instance : instances) {
			List<OracleCommandOutput.Database> databases = instance.getDatabases();
			if (databases == null) {
				continue;
			}

			for (OracleCommandOutput.Database database : databases) {
				DatabaseProtectionStatus dbProtectionStatus = new DatabaseProtectionStatus();
				dbProtectionStatus.setSuccess(database.isIssuccess());
				dbProtectionStatus.setRmanTag(database.getRmanTag());
				dbProtectionStatuses.put(database.getPrimaryKey(), dbProtectionStatus);
			}
		}
		return dbProtectionStatuses;
	}

	/**
	 * Sends rmancatalog with the snapshot id and the optional backup metadata, disk mappings and
	 * remote catalog settings taken from options. The result has the same shape as the other
	 * backup operations.
	 */
	public List<BackupResult> rmanCatalog(List<Map<String, String>> nodeInfos, List<BackupInfo> backupInfos, Map<String, Object> options,
			ApplicationCallBack appCallBack) {
		RemoteExecutor remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);

		Map<String, String> nodeInfo = getNodeInfo(nodeInfos);
		remoteExecutor.createSession(nodeInfo);
		OracleCommandOutput rmanCatalogOutput;
		try {
		// The snapshot id comes from the node entry, not from options, so it is read before the
		// input is built.
		String snapshotId = getSnapshotId(nodeInfos);
		OracleCommandInput input = createRmanCatalogInput(backupInfos, snapshotId, options);

		RemoteExecutorCallBack remoteExecCallBack = null;

		if (appCallBack != null) {
			remoteExecCallBack = new OracleRemoteExecCallBack(appCallBack);
		}

		// send the command to RemoteExecutor
		// get back the results
		rmanCatalogOutput = remoteExecutor.exec(ECX_GUEST_TOOL_ORACLE_EXECUTABLE, input, OracleCommandOutput.class,
				remoteExecCallBack);
		} finally {
		remoteExecutor.removeSession();
		}
		List<BackupResult> backupResults = new ArrayList<BackupResult>();

		BackupResult backupResult = new BackupResult();
		backupResult.setSuccess(rmanCatalogOutput.isIssuccess());
		backupResult.setMessage(rmanCatalogOutput.getMessage());

		// detailsInfo Map carries the DATABASE_RESULTS with the RMAN tags
		Map<String, Object> detailsInfo = new HashMap<String, Object>();

		Map<String, DatabaseProtectionStatus> protectionStatuses = getDatabaseProtectionStatuses(rmanCatalogOutput);
		detailsInfo.put("DATABASE_RESULTS", protectionStatuses);
		backupResult.setDetailsInfo(detailsInfo);
		backupResults.add(backupResult);
		return backupResults;
	}

	/**
	 * Sends the restore subcommand marked as a masking run, built from options alone. It returns a
	 * RestoreResult with success, message and the script's cleanup metadata.
	 */
	public RestoreResult dataMasking(List<Map<String, String>> nodeInfos, Map<String, Object> options, ApplicationCallBack appCallBack) {

		RemoteExecutor remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);

		Map<String, String> nodeInfo = getNodeInfo(nodeInfos);
		remoteExecutor.createSession(nodeInfo);
		OracleCommandOutput dataMaskingOutput;
		try {

		OracleCommandInputExt input = createDataMaskingInput(options);

		RemoteExecutorCallBack remoteExecCallBack = null;
		if (appCallBack != null) {
			remoteExecCallBack = new OracleRemoteExecCallBack(appCallBack);
		}

		// send the command to RemoteExecutor
		// get back the results

		dataMaskingOutput = remoteExecutor.exec(ECX_GUEST_TOOL_ORACLE_EXECUTABLE, input, OracleCommandOutput.class,
				remoteExecCallBack);

		} finally {
		remoteExecutor.removeSession();
		}

		List<RestoreResult> restoreResults = new ArrayList<RestoreResult>();

		RestoreResult result = new RestoreResult();
		result.setSuccess(dataMaskingOutput.isIssuccess());
		result.setMessage(dataMaskingOutput.getMessage());
		// createCleanupInput reads its metadata from options under CLEANUP_METADATA, so this value
		// can be handed to cleanup through that key.
		result.setCleanupmetadata(dataMaskingOutput.getCleanupmetadata());

				
		return result;
	}

	/**
	 * Sends the rescan subcommand with no instances and reports only the script's success flag.
	 */
	public boolean rescanInitiators(List<Map<String, String>> nodeInfos, Map<String, Object> options, ApplicationCallBack appCallBack) {
		RemoteExecutor remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);

		Map<String, String> nodeInfo = getNodeInfo(nodeInfos);
		remoteExecutor.createSession(nodeInfo);
		OracleCommandOutput rescanOutput;
		try {

		OracleCommandInput input = createRescanInitiatorsInput();

		RemoteExecutorCallBack remoteExecCallBack = null;
		if (appCallBack != null) {
			remoteExecCallBack = new OracleRemoteExecCallBack(appCallBack);
		}

		// send the command to RemoteExecutor
		// get back the results

		rescanOutput = remoteExecutor.exec(ECX_GUEST_TOOL_ORACLE_EXECUTABLE, input, OracleCommandOutput.class,
				remoteExecCallBack);

		} finally {
		remoteExecutor.removeSession();
		}

		return rescanOutput.isIssuccess();
	}

	/**
	 * Turns the single node entry into the session keys the executor takes. For example, GUESTHOST
	 * becomes GUEST_HOST and GUESTPASSWD becomes GUEST_PASSWORD. An empty list or a list of two or
	 * more throws XSBException. Missing source keys become null values instead of failing.
	 */
	private Map<String, String> getNodeInfo(List<Map<String, String>> nodeInfos) {
		if (nodeInfos.size() != 1) {
			throw new XSBException("Invalid number of user accounts");
		}

		Map<String, String> nodeInfo = nodeInfos.get(0);
		Map<String, String> info = new HashMap<String, String>();
		info.put("GUEST_HOST", nodeInfo.get("GUESTHOST"));
		info.put("GUEST_USER", nodeInfo.get("GUESTUSER"));
		info.put("GUEST_PASSWORD", nodeInfo.get("GUESTPASSWD"));
		info.put("GUEST_PRV_KEY", nodeInfo.get("GUESTPRVKEY"));
		return info;
	}

	
	
	/**
	 * Reads PROTECTION_TIME from the single node entry and returns null when the key is absent.
	 * Lists whose size is not one throw the same XSBException as getNodeInfo.
	 */
	private String getSnapshotId(List<Map<String, String>> nodeInfos) {
		if (nodeInfos.size() != 1) {
			throw new XSBException("Invalid number of user accounts");
		}

		Map<String, String> nodeInfo = nodeInfos.get(0);
		String snapshotId = nodeInfo.get("PROTECTION_TIME");
		return snapshotId;
	}

	/**
	 * Discovery needs no instance list, so null is passed in its place.
	 */
	private OracleCommandInput createDiscoverInput() {
		List<OracleCommandInput.AppCredential> appCredentials = getAppCredentials();

		OracleCommandInput oracleCommand = new OracleCommandInput(ECX_ORACLE_DISCOVERY_COMMAND, appCredentials, null);

		return oracleCommand;
	}

	/**
	 * The options argument is not read here; only the grouped instances go into the command.
	 */
	private OracleCommandInput createEnableLogBackupInput(List<BackupInfo> backupInfos, Map<String, Object> options) {

		List<OracleCommandInput.AppCredential> appCredentials = getAppCredentials();

		List<OracleCommandInput.Instance> instances = getInstancesWithDatabases(backupInfos);

		OracleCommandInput oracleCommand = new OracleCommandInput(ECX_ORACLE_ENABLE_LOGBACKUP_COMMAND, appCredentials, instances);

		return oracleCommand;
	}

	private OracleCommandInput createPreSnapshotInput(List<BackupInfo> backupInfos) {

		List<OracleCommandInput.AppCredential> appCredentials = getAppCredentials();

		List<OracleCommandInput.Instance> instances = getInstancesWithDatabases(backupInfos);

		OracleCommandInput oracleCommand = new OracleCommandInput(ECX_ORACLE_PRESNAPSHOT_COMMAND, appCredentials, instances);

		return oracleCommand;
	}

	private OracleCommandInput createPostSnapshotInput(List<BackupInfo> backupInfos, String snapshotId) {

		List<OracleCommandInput.AppCredential> appCredentials = getAppCredentials();

		List<OracleCommandInput.Instance> instances = getInstancesWithDatabases(backupInfos);

		OracleCommandInput oracleCommand = new OracleCommandInput(ECX_ORACLE_POSTSNAPSHOT_COMMAND, appCredentials, instances);
		// postsnapshot is the first of the builders that attaches a snapshot id; presnapshot and
		// logtruncate do not send one.
		oracleCommand.setSnapshotId(snapshotId);

		return oracleCommand;
	}

	private OracleCommandInput createLogTruncateInput(List<BackupInfo> backupInfos, Map<String, Object> options) {

		List<OracleCommandInput.AppCredential> appCredentials = getAppCredentials();

		List<OracleCommandInput.Instance> instances = getInstancesWithDatabases(backupInfos);

		OracleCommandInput oracleCommand = new OracleCommandInput(ECX_ORACLE_LOGTRUNCATE_COMMAND, appCredentials, instances);

		// Job metadata is attached only when the option is a Map. A missing value or another type
		// leaves it unset instead of failing.
		Object jobMetaData = options.get("JOB_METADATA");
		if (jobMetaData != null && jobMetaData instanceof Map<?, ?>) {
			oracleCommand.setJobMetadata((Map) jobMetaData);
		}

		return oracleCommand;
	}

	/**
	 * Builds the rmancatalog command. Each optional option is attached only when it has the
	 * expected type, so a wrong type is skipped without an error.
	 */
	private OracleCommandInput createRmanCatalogInput(List<BackupInfo> backupInfos, String snapshotId, Map<String, Object> options) {

		List<OracleCommandInput.AppCredential> appCredentials = getAppCredentials();

		List<OracleCommandInput.Instance> instances = getInstancesWithDatabases(backupInfos);

		OracleCommandInput oracleCommand = new OracleCommandInput(ECX_ORACLE_RMANCATALOG_COMMAND, appCredentials, instances);
		oracleCommand.setSnapshotId(snapshotId);

		Object metaData = options.get("BACKUP_METADATA");
		if (metaData != null && metaData instanceof Map<?, ?>) {
			oracleCommand.setBackupmetadata((Map) metaData);
		}

		// Here DISK_MAPPINGS must be a List. createDataMaskingInput reads the same key as a Map,
		// so a value of the other shape is ignored by this builder.
		Object diskMappings = options.get("DISK_MAPPINGS");
		if (diskMappings != null && diskMappings instanceof List<?>) {
			oracleCommand.setDiskmappings((List) diskMappings);
		}

		// remote RMAN catalog: the password is sent encrypted to the agent
		Object objRmanData = options.get("RMAN_REMOTE_CATALOG_INFO");
		// Remote catalog settings are added only when the option holds an RManCatalogData.
		// Otherwise the rmanremotecatalog flag is never set by this method.
		if (objRmanData != null && objRmanData instanceof RManCatalogData) {
			RManCatalogData rmanCatalogData = (RManCatalogData) objRmanData;
			String db = rmanCatalogData.getDatabaseName();
			String dbPk = rmanCatalogData.getDatabasePk();
			OracleCommandInput.RemoteDatabase remoteDatabase = new OracleCommandInput.RemoteDatabase(db, dbPk);
			String user = rmanCatalogData.getUsername();
			String password = rmanCatalogData.getPassword();


			// The password is encrypted before it goes into the command, so the user object
			// carries the cipher text instead of the plain password.
			String  encyptedPassword =  AESSimple.encrypt(encKey,password);
			
			OracleCommandInput.RemoteUser remoteUser = new OracleCommandInput.RemoteUser(user, encyptedPassword);
			OracleCommandInput.RmanRemoteCatalogConfig remoteCatalogConfig = new OracleCommandInput.RmanRemoteCatalogConfig(remoteDatabase, remoteUser);
			// The flag and the catalog config are set together, so a command marked as using a
			// remote catalog always carries its database and user.
			oracleCommand.setRmanremotecatalog(true);	
			oracleCommand.setRmanRemoteCatalogConfig(remoteCatalogConfig);
			
		}

		return oracleCommand;
	}

	/**
	 * Builds the masking variant of the restore command with an empty credential list and no
	 * instances. The two casts before the try are not wrapped, so a wrong type there surfaces as a
	 * ClassCastException. Failures inside the try, including a missing DESTINATION entry or a
	 * Jackson error, are rethrown as XSBException.
	 */
	private OracleCommandInputExt createDataMaskingInput(Map<String, Object> options) {
		OracleCommandInputExt oracleCommand = new OracleCommandInputExt(ECX_ORACLE_RESTORE_COMMAND, new ArrayList<OracleCommandInputExt.AppCredential>(), null);
		oracleCommand.setType(OracleCommandInput.TYPE_MASKING);

		oracleCommand.setMaskingScript((String) options.get("MASKING_SCRIPT"));
		oracleCommand.setBackupmetadata((Map) options.get("BACKUP_METADATA"));
		try {

			// round-trip through JSON to get plain lists/maps
			String databases = new ObjectMapper().writeValueAsString((List) options.get("DATABASES"));
			oracleCommand.setDatabases(
					new ObjectMapper().readValue(databases, List.class));
			// DESTINATION must be a map with name and primaryKey entries. If it is absent, the
			// dereference throws and the catch below wraps it.
			Map<String, String> dest = (Map<String, String>) options.get("DESTINATION");
			OracleCommandInputExt.Destination target = new OracleCommandInputExt.Destination(dest.get("name"),
					dest.get("primaryKey"));
			oracleCommand.setDestination(target);

			// The same JSON round trip turns DISK_MAPPINGS, expected here as a Map, into a generic
			// map.
			String diskmapping = new ObjectMapper().writeValueAsString((Map) options.get("DISK_MAPPINGS"));
			oracleCommand.setDiskmappings(new ObjectMapper().readValue(diskmapping, Map.class));

			System.out.println("RRR:" + new ObjectMapper().writeValueAsString(oracleCommand));

		

			return oracleCommand;
		} catch (Exception e) {
			throw new XSBException("parse error: Invalid input for masking command:"+e.getMessage());
		}

	}

	/**
	 * Builds the cleanup command from CLEANUP_METADATA after converting it to a generic map
	 * through JSON. Any serialization or cast failure in the try becomes an XSBException.
	 */
	private OracleCommandInput createCleanupInput(Map<String, Object> options) {

		List<OracleCommandInput.AppCredential> appCredentials = getAppCredentials();

		OracleCommandInput oracleCommand = new OracleCommandInput(ECX_ORACLE_CLEANUP_COMMAND, appCredentials, null);
		try {
			String cleanup = new ObjectMapper().writeValueAsString((Map) options.get("CLEANUP_METADATA"));
			oracleCommand.setCleanupmetadata(new ObjectMapper().readValue(cleanup, Map.class));
			System.out.println("CLEAN" + new ObjectMapper().writeValueAsString(oracleCommand));
			return oracleCommand;
		} catch (Exception e) {
			throw new XSBException("parse error: Invalid input for masking command:"+e.getMessage());
		}

	}

	/**
	 * The rescan command carries only the subcommand name and the empty credential list.
	 */
	private OracleCommandInput createRescanInitiatorsInput() {

		List<OracleCommandInput.AppCredential> appCredentials = getAppCredentials();

		OracleCommandInput oracleCommand = new OracleCommandInput(ECX_ORACLE_RESCAN_INITIATORS_COMMAND, appCredentials, null);
		return oracleCommand;

	}

	/**
	 * Returns a new empty list on every call, so no command built here carries application
	 * credentials. The guest login comes only from the session keys that getNodeInfo produces.
	 */
	private List<OracleCommandInput.AppCredential> getAppCredentials() {
		return new ArrayList<OracleCommandInput.AppCredential>();
	}

	/**
	 * Groups backup infos by instance id and builds one instance entry per id, each with its
	 * databases in input order. Because grouping uses a HashMap, the order of instances does not
	 * follow the input. For example, infos (A, db1), (B, db2), (A, db3) produce A with [db1, db3]
	 * and B with [db2], in either instance order. An empty list gives an empty result, and a null
	 * instance id forms its own group.
	 */
	private List<OracleCommandInput.Instance> getInstancesWithDatabases(List<BackupInfo> allBackupInfos) {
		List<OracleCommandInput.Instance> instances = new ArrayList<OracleCommandInput.Instance>();
		Map<String, List<BackupInfo>> instancesWithDatabases = new HashMap<String, List<BackupInfo>>();
		for (BackupInfo backupInfo : allBackupInfos) {
			String instanceId = backupInfo.getInstanceId();
			List<BackupInfo> backupInfos = instancesWithDatabases.get(instanceId);
			if (backupInfos == null) {
				backupInfos = new ArrayList<BackupInfo>();
				instancesWithDatabases.put(instanceId, backupInfos);
			}

			backupInfos.add(backupInfo);
		}

		for (Map.Entry<String, List<BackupInfo>> instanceDatabaseEntry : instancesWithDatabases.entrySet()) {
			String instanceId = instanceDatabaseEntry.getKey();
			String instanceName = null;
			List<OracleCommandInput.Database> databases = new ArrayList<OracleCommandInput.Database>();
			List<BackupInfo> backupInfos = instanceDatabaseEntry.getValue();
			for (BackupInfo backupInfo : backupInfos) {
				OracleCommandInput.Database database = new OracleCommandInput.Database(backupInfo.getDb(), backupInfo.getDbId());
				// Each database's log destination is copied from the backup info's target path.
				database.setLogDestination(backupInfo.getTargetPath());
				databases.add(database);
				// The instance name is overwritten on each pass, so the last backup info in a
				// group decides the name sent for that instance.
				instanceName = backupInfo.getInstance();
			}

			OracleCommandInput.Instance instance = new OracleCommandInput.Instance(instanceName, instanceId, databases);
			instances.add(instance);
		}

		return instances;
	}
	

	/**
	 * Sends the cleanup subcommand built from options and reports only the script's success flag.
	 * The session is opened and removed around the call in the same way as the other operations.
	 */
	public boolean cleanup(List<Map<String, String>> nodeInfos, Map<String, Object> options, ApplicationCallBack appCallBack) {
		RemoteExecutor remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);

		Map<String, String> nodeInfo = getNodeInfo(nodeInfos);
		remoteExecutor.createSession(nodeInfo);
		OracleCommandOutput rescanOutput;
		try {

		OracleCommandInput input = createCleanupInput(options);

		RemoteExecutorCallBack remoteExecCallBack = null;
		if (appCallBack != null) {
			remoteExecCallBack = new OracleRemoteExecCallBack(appCallBack);
		}

		// send the command to RemoteExecutor
		// get back the results

		rescanOutput = remoteExecutor.exec(ECX_GUEST_TOOL_ORACLE_EXECUTABLE, input, OracleCommandOutput.class,
				remoteExecCallBack);

		} finally {
		remoteExecutor.removeSession();
		}

		return rescanOutput.isIssuccess();
	}
	
}
