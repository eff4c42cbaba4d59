/*
 * Bridges a HANA database host to the application-integration provider contract. Each operation
 * builds a SQL handler from the first node map's host, port and JSON credentials, plus a separate
 * map of SSH login details, and hands the remote command to that handler. Command responses become
 * a DiscoverResult with exactly one instance. Its databases are keyed as instance_database, and
 * discovery also attaches data-file and log-path lists to them. Pre- and post-backup wrap that
 * view into a single BackupResult that carries the snapshot data under the SNAPSHOTDATA metadata
 * key. Failures of the remote command in the backup and log operations are caught and reported
 * through the result message instead of being thrown.
 */
package com.seldevel.ecx.application.saphana.impl;

import com.seldevel.ecx.application.saphana.impl.data.BackupCmdResponse;
import com.seldevel.ecx.application.saphana.impl.data.DatabaseDTO;
import com.seldevel.ecx.application.saphana.impl.data.DatabaseDiskInfo;
import com.seldevel.ecx.application.saphana.impl.data.DiscoverCmdResponse;
import com.seldevel.ecx.application.saphana.impl.data.DiskInfoRequest;
import com.seldevel.ecx.application.saphana.impl.data.DiskInfoResponse;
import com.seldevel.ecx.application.saphana.impl.data.LogBackupCmdResponse;
import com.seldevel.ecx.application.saphana.impl.data.SnapshotData;
import com.seldevel.ecx.application.saphana.impl.data.SystemInfo;
import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerCredential;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerObject;
import com.seldevel.ecx.serviceprovider.helper.application.AbstractAppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseProtectionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.SnapshotInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.SnapshotResult;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBLogMarker;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.resourceprovider.misc.CredentialWithHRef;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Every handler built here receives the remote executor factory and the message source exactly as
 * they are held at call time, so both setters take effect for later operations.
 */
public class SapHanaProviderImpl extends AbstractAppIntegrationProvider {
	private static final Logger logger = LoggerFactory.getLogger(SapHanaSqlHandler.class);

	/**
	 * Also used directly by getDiskInfo to open its own SSH executor, separate from the handlers.
	 */
	public RemoteExecutorFactory remoteExecutorFactory;

	public RemoteExecutorFactory getRemoteExecutorFactory() {
		return this.remoteExecutorFactory;
	}

	public void setRemoteExecutorFactory(RemoteExecutorFactory remoteExecutorFactory) {
		this.remoteExecutorFactory = remoteExecutorFactory;
	}

	private Locale locale = XSBEnv.getLogLocale();
	private final String DB_INFO = "DB_INFO";
	private final String SYSTEM_INFO = "SYS_INFO";
	private final String DISK_INFO = "DISK_INFO";
	/**
	 * Key under which the map-based populateDiskInformation expects a DiskInfoResponse.
	 */
	private final String COVERING_DISK = "COVERING_DISK";
	private final String HANA_DATA = "/hana/data";
	private final String HANA_LOG = "/hana/log";
	private final String SNAP_FORMAT = "ecx_{0}_snapshot";
	/**
	 * Compared case-insensitively with each disk row's usage type to pick out data paths.
	 */
	private final String DISK_TYPE_DATA = "DATA";
	private final String DISK_TYPE_LOG = "LOG";

	/**
	 * Passed unchanged to every SapHanaSqlHandler created by getSqlHandlerObject.
	 */
	private EnumMessageSource messages = null;

	public EnumMessageSource getMessages() {
		return this.messages;
	}

	public void setMessages(EnumMessageSource messages) {
		this.messages = messages;
	}

	/**
	 * Same as the four-argument form with a null options map.
	 */
	public DiscoverResult discover(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfo, ApplicationCallBack callBack)
			throws Exception {
		return discover(vCenterInfo, nodeInfo, callBack, null);
	}

	/**
	 * Runs discovery with the first node's SSH details and converts the response; the vCenter map,
	 * callback and options are not read. A node list that does not hold exactly one entry fails in
	 * getInfoForRemote.
	 */
	public DiscoverResult discover(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfo, ApplicationCallBack callBack,
			Map<String, Object> options) throws Exception {
		SapHanaSqlHandler handler = this.getSqlHandlerObject(nodeInfo);

		DiscoverCmdResponse cmdResponse = handler.discover(this.getInfoForRemote(nodeInfo));
		DiscoverResult resultFromCmd = this.getDiscoveryResultFromCommandResponse(cmdResponse);
		return resultFromCmd;

	}

	public List<BackupResult> backup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, List<BackupInfo> backupInfo,
			Map<String, Object> options, ApplicationCallBack callBack) throws Exception {
		return null;
	}

	/**
	 * Always throws UnsupportedOperationException after logging.
	 */
	public LogBackupStateSwitchResult disableLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
			LogBackupStateSwitchInfo logBackupStateInfo, Map<String, Object> options, ApplicationCallBack callBack) throws Exception {

		logger.info("Hana disableLog is not supported");
		throw new java.lang.UnsupportedOperationException();

	}

	/**
	 * Sends the first BackupInfo's target path and the purge duration to the handler, then builds
	 * one detail entry per BackupInfo from the outcome.
	 */
	public LogBackupStateSwitchResult enableLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
			LogBackupStateSwitchInfo logBackupStateInfo, Map<String, Object> options, ApplicationCallBack callBack) throws Exception {

		logger.info("Hana enableLog is not supported");
		// The options map must hold a BackupInfo list under this key, and the list needs at least
		// one element, because only element 0 supplies the path.
		List<BackupInfo> backupInfo = (List) options.get("BACKUP_INFO_FOR_LOG");
		// The duration must be stored as an Integer; a missing key fails on unboxing here, outside
		// the try, so that error reaches the caller.
		int duration = ((Integer) options.get("PURGE_LOG_DUREATION")).intValue();

		SapHanaSqlHandler handler = this.getSqlHandlerObject(guestInfos);
		SnapshotData data = null;
		String expMsg = null;
		LogBackupStateSwitchResult result = new LogBackupStateSwitchResult();
		LogBackupCmdResponse cmdResponse = null;

		// On any failure a synthetic response with success false and the exception's own message
		// replaces the real one, so the caller still receives per-database results instead of an
		// exception.
		try {
			logger.info("Hana enableLog operation setting  Log path : " + backupInfo.get(0).getTargetPath());
			cmdResponse = handler.enableLog(this.getInfoForRemote(guestInfos), backupInfo.get(0).getTargetPath(), duration);
		} catch (Exception e) {
			logger.error("Hana enableLog operation failed ", e);
			expMsg = this.getExceptionMessage(e);
			cmdResponse = new LogBackupCmdResponse();

			cmdResponse.setSuccess(false);
			cmdResponse.setErrorMessage(e.getMessage());

		}

		return getLogBackupResultFromCommandResponse(cmdResponse, backupInfo);
	}

	/**
	 * Always throws UnsupportedOperationException after logging.
	 */
	public Object purgeLog(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, List<BackupInfo> backupInfo,
			Map<String, Object> options, ApplicationCallBack callBack) throws Exception {
		logger.info("Hana purgeLog is not supported");
		throw new java.lang.UnsupportedOperationException();
	}

	/**
	 * Asks the handler to prepare a snapshot named from the current job ids, then derives the
	 * instance and database view from the same command response.
	 */
	public List<BackupResult> preBackup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, List<BackupInfo> backupInfo,
			ApplicationCallBack callBack) throws Exception {

		SapHanaSqlHandler handler = this.getSqlHandlerObject(guestInfos);

		SnapshotData data = null;
		String expMsg = null;
		DiscoverResult result = new DiscoverResult();
		// If the command fails before conversion, result is still the empty DiscoverResult created
		// above, so the returned entry carries only the message and null snapshot data.
		try {
			BackupCmdResponse cmdResponse = handler.preBackup(this.getInfoForRemote(guestInfos), getSnapshotNameFromBackupInfo(backupInfo));
			result = this.getDiscoveryResultFromCommandResponse(cmdResponse);
			return this.generateSnapshotResult(result, cmdResponse.getSNAPSHOTDATA(), null);
		} catch (Exception e) {
			logger.error("Pre Snapshot operation failed ", e);
			expMsg = this.getExceptionMessage(e);
			return this.generateSnapshotResult(result, data, expMsg);
		}
	}

	/**
	 * Queries the database over SQL through getDiscoveryResultForInstance instead of using the
	 * remote command. That discovery runs outside the try, so its failures propagate, while
	 * snapshot failures are reported in the result.
	 */
	public List<BackupResult> preBackup_Old(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
			List<BackupInfo> backupInfo, ApplicationCallBack callBack) throws Exception {
		SapHanaSqlHandler handler = this.getSqlHandlerObject(guestInfos);
		DiscoverResult result = getDiscoveryResultForInstance(handler);
		SnapshotData data = null;
		String expMsg = null;
		try {
			return this.generateSnapshotResult(result, handler.preSnapshot(getSnapshotNameFromBackupInfo(backupInfo)), null);
		} catch (Exception e) {
			logger.error("Pre Snapshot operation failed ", e);
			expMsg = this.getExceptionMessage(e);
			return this.generateSnapshotResult(result, data, expMsg);
		}

	}

	/**
	 * Mirrors preBackup, using the handler's post-backup command with the same job-based snapshot
	 * name.
	 */
	public List<BackupResult> postBackup(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos,
			List<BackupInfo> backupInfo, ApplicationCallBack callBack) throws Exception {

		SapHanaSqlHandler handler = this.getSqlHandlerObject(guestInfos);

		SnapshotData data = null;
		String expMsg = null;
		DiscoverResult result = new DiscoverResult();

		try {
			BackupCmdResponse cmdResponse = handler.postBackup(this.getInfoForRemote(guestInfos), getSnapshotNameFromBackupInfo(backupInfo));
			result = this.getDiscoveryResultFromCommandResponse(cmdResponse);
			return this.generateSnapshotResult(result, cmdResponse.getSNAPSHOTDATA(), null);
		} catch (Exception e) {
			logger.error("Post Snapshot operation failed ", e);
			expMsg = this.getExceptionMessage(e);
			return this.generateSnapshotResult(result, data, expMsg);
		}
	}

	/**
	 * Uses SQL discovery and the handler's postSnapshot; as in preBackup_Old, only the snapshot
	 * step is inside the try.
	 */
	public List<BackupResult> postBackup_old(Map<String, String> vCenterInfo, List<Map<String, String>> guestInfos, List<BackupInfo> backupInfo,
			ApplicationCallBack callBack) throws Exception {
		SapHanaSqlHandler handler = this.getSqlHandlerObject(guestInfos);

		DiscoverResult result = getDiscoveryResultForInstance(handler);

		try {
			return this.generateSnapshotResult(result, handler.postSnapshot(getSnapshotNameFromBackupInfo(backupInfo)), null);
		} catch (Exception e) {
			logger.info("Post Snapshot operation failed ", e);
			return this.generateSnapshotResult(result, null, getExceptionMessage(e));
		}
	}

	/**
	 * Case-insensitive match, so "saphana" and "SapHana" are accepted; a null argument returns
	 * false.
	 */
	public boolean isApplicationTypeSupported(String applicationType) {

		return "SAPHANA".equalsIgnoreCase(applicationType);
	}

	/**
	 * Prefers the cause's message so wrapped exceptions report the underlying error; the result
	 * can be null when the chosen exception carries no message.
	 */
	private String getExceptionMessage(Exception e) {
		if (e.getCause() != null) {
			return e.getCause().getMessage();
		}
		return e.getMessage();
	}

	private List<BackupResult> generateSnapshotResult(DiscoverResult result, SnapshotData data, String errorMessage) {

		List<BackupResult> backupResults = new ArrayList<BackupResult>();
		BackupResult backupResult = new BackupResult();
		backupResult.setMessage(errorMessage);
		Map<String, Object> metaData = new HashMap<String, Object>();
		metaData.put("SNAPSHOTDATA", data);

		backupResult.setJobMetaData(metaData);
		List<DiscoverResult.InstanceInfo> instances = result.getInstances();
		// Without instances the entry keeps the message and metadata, but gets no database map and
		// no success flag.
		if ((instances == null) || (instances.isEmpty())) {
			backupResults.add(backupResult);
			return backupResults;
		}

		Map<String, DatabaseProtectionStatus> databaseBackupResult = new HashMap<String, DatabaseProtectionStatus>();
		// A single object is shared by all databases, so a later change to one entry's status
		// shows in every entry.
		DatabaseProtectionStatus status = new DatabaseProtectionStatus();
		if (data != null) {
			status.setSuccess(true);
		}

		List<DiscoverResult.InstanceInfo.DatabaseInfo> dbs = instances.get(0).getDatabases();

		for (DiscoverResult.InstanceInfo.DatabaseInfo db : dbs) {
			databaseBackupResult.put(db.getPrimaryKey(), status);
		}

		backupResult.setDatabaseBackupResult(databaseBackupResult);
		backupResult.setIsSuccess(true);
		backupResults.add(backupResult);

		return backupResults;
	}

	/**
	 * The BackupInfo list is not read; the name comes only from the logging context, e.g. job 42
	 * and session 7 give "ecx_42.7_snapshot".
	 */
	private String getSnapshotNameFromBackupInfo(List<BackupInfo> backupInfo) {
		// Fallback name part used when the job ids cannot be read from the MDC
		String temp = "5555";

		try {
			temp = MDC.get(XSBLogMarker.JOBID.name()) + "." + MDC.get(XSBLogMarker.JOBSESSIONID.name());
		} catch (Exception e) {
			logger.info("getSnapshotNameFromBackupInfo ", e);
		}
		// The argument is a String, so MessageFormat inserts it as is, with no number grouping.
		return MessageFormat.format("ecx_{0}_snapshot", new Object[] { temp });
	}

	/**
	 * Always throws XSBException.
	 */
	public SnapshotResult snapshot(SnapshotInfo snapshotInfo) throws Exception {

		throw new XSBException("snapshot is not implemented");

	}

	/**
	 * Splits the covering-disk paths: names starting with /hana/data become data files and every
	 * other path becomes a log file. For example, /hana/data/H00 and /hana/log/H00 yield one entry
	 * of each. All databases of the first instance then share the same two lists.
	 */
	private void populateDiskInformation(DiscoverResult result, Map<String, Object> serverDetails) {
		DiskInfoResponse diskInfo = (DiskInfoResponse) serverDetails.get(this.COVERING_DISK);
		List<DiscoverResult.InstanceInfo.DatabaseInfo.LogfilesInfo> logFiles = new ArrayList();
		List<DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo> dataFiles = new ArrayList();

		List<DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo> filesInfo = diskInfo.getPaths();
		for (DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo fileInfo : filesInfo) {
			if (fileInfo.getName().startsWith("/hana/data")) {
				dataFiles.add(fileInfo);
			} else {
				// Jackson copies the properties whose names match into a new LogfilesInfo.
				logFiles.add(this.convertDataFilestoLogFiles(fileInfo));
			}
		}

		List<DiscoverResult.InstanceInfo> instances = result.getInstances();
		if ((instances == null) || (instances.isEmpty())) {
			return;
		}

		List<DiscoverResult.InstanceInfo.DatabaseInfo> dbs = instances.get(0).getDatabases();
		for (DiscoverResult.InstanceInfo.DatabaseInfo db : dbs) {
			if (diskInfo != null) {
				db.setDatafiles(dataFiles);
				db.setLogfiles(logFiles);
			}
		}
	}

	/**
	 * For each database, builds fresh lists. Every row whose usage type is DATA adds its path as a
	 * data file. The log list gets at most one entry, the configured log backup path. For example,
	 * rows (DATA, /hana/data/H00) and (LOG, /hana/log/H00) with an eligible path /backup/log give
	 * data [/hana/data/H00] and log [/backup/log].
	 */
	private void populateDiskInformation(DiscoverResult result, DiscoverCmdResponse cmdResponse) {
		List<DatabaseDiskInfo> diskInfo = cmdResponse.getM_DISKS();
		// Missing disk rows leave the databases without file lists, but the discovery result still
		// counts as successful.
		if ((diskInfo == null) || (diskInfo.isEmpty())) {
			logger.error(" Failed to get disk information ");
			return;
		}
		// Needs populateInstanceInformation to have run first; without instances there is nothing
		// to attach the files to.
		List<DiscoverResult.InstanceInfo> instances = result.getInstances();
		if ((instances == null) || (instances.isEmpty())) {
			return;
		}

		List<DiscoverResult.InstanceInfo.DatabaseInfo> dbs = instances.get(0).getDatabases();
		for (DiscoverResult.InstanceInfo.DatabaseInfo db : dbs) {
			if (diskInfo != null) {
				List<DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo> dataFiles = new ArrayList();
				List<DiscoverResult.InstanceInfo.DatabaseInfo.LogfilesInfo> logFiles = new ArrayList();

				for (DatabaseDiskInfo diskFile : diskInfo) {
					if (this.DISK_TYPE_DATA.equalsIgnoreCase(diskFile.getUSAGE_TYPE())) {

						DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo info = new DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo();
						info.setName(diskFile.getPATH());
						dataFiles.add(info);
					}

					// This condition does not depend on the row. When it holds, the log list gets
					// a single entry with the log backup path.
					if (logFiles.isEmpty() && (cmdResponse.getLOG_BACKUP_ELIGIBLE()) && (cmdResponse.getLOG_BACKUP_PATH() != null)) {
						DiscoverResult.InstanceInfo.DatabaseInfo.LogfilesInfo info = new DiscoverResult.InstanceInfo.DatabaseInfo.LogfilesInfo();
						logger.info(" Adding Log Path  information :" + cmdResponse.getLOG_BACKUP_PATH());
						info.setName(cmdResponse.getLOG_BACKUP_PATH());
						logFiles.add(info);
					}
				}

				db.setDatafiles(dataFiles);
				db.setLogfiles(logFiles);

			}
		}
	}

	/**
	 * The top-level success flag is stored in string form and copied into one detail per
	 * BackupInfo, along with that entry's database and instance names. A null response yields an
	 * empty result with no details.
	 */
	private LogBackupStateSwitchResult getLogBackupResultFromCommandResponse(LogBackupCmdResponse cmdResponse, List<BackupInfo> backupInfo) {
		Map<String, Object> serverDetails = new HashMap();
		LogBackupStateSwitchResult switchResult = new LogBackupStateSwitchResult();
		if (cmdResponse != null) {
			switchResult.setIsSuccess(String.valueOf(cmdResponse.getSuccess()));
			switchResult.setMessage(cmdResponse.getErrorMessage());

			List<LogBackupStateSwitchResult.LogBackupStateSwitchResultDetail> results = new ArrayList();
			for (BackupInfo info : backupInfo) {
				LogBackupStateSwitchResult.LogBackupStateSwitchResultDetail detail = new LogBackupStateSwitchResult.LogBackupStateSwitchResultDetail();

				detail.setIsSuccess(switchResult.getIsSuccess());
				detail.setDatabase(info.getDb());
				detail.setInstance(info.getInstance());
				results.add(detail);
			}
			switchResult.setResults(results);
		}
		return switchResult;
	}

	/**
	 * Backup responses always mark databases as eligible for log backup and point-in-time
	 * recovery, and attach no disk information. A null response returns an empty DiscoverResult
	 * that is not flagged successful.
	 */
	private DiscoverResult getDiscoveryResultFromCommandResponse(BackupCmdResponse cmdResponse) {
		Map<String, Object> serverDetails = new HashMap();
		DiscoverResult result = new DiscoverResult();
		if (cmdResponse != null) {
			serverDetails.put("DB_INFO", cmdResponse.getM_DATABASES());
			serverDetails.put("SYS_INFO", SapHanaSqlHandler.getSystemInfoFromDiscoverCmdResponse(cmdResponse.getM_SYSTEM_OVERVIEW()));
			populateInstanceInformation(result, serverDetails, true);
		}
		return result;
	}

	/**
	 * Eligibility comes from the response. Instance population must come before the disk step,
	 * because populateDiskInformation returns early when there are no instances.
	 */
	private DiscoverResult getDiscoveryResultFromCommandResponse(DiscoverCmdResponse cmdResponse) {
		Map<String, Object> serverDetails = new HashMap();
		DiscoverResult result = new DiscoverResult();
		if (cmdResponse != null) {
			serverDetails.put("DB_INFO", cmdResponse.getM_DATABASES());
			serverDetails.put("SYS_INFO", SapHanaSqlHandler.getSystemInfoFromDiscoverCmdResponse(cmdResponse.getM_SYSTEM_OVERVIEW()));
			populateInstanceInformation(result, serverDetails, cmdResponse.getLOG_BACKUP_ELIGIBLE());
			populateDiskInformation(result, cmdResponse);
			result.setResolveFilePaths(true);
		}
		return result;
	}

	/**
	 * Fills the details map from live SQL queries and marks no database as eligible for log
	 * backup.
	 */
	private DiscoverResult getDiscoveryResultForInstance(SapHanaSqlHandler handler) {
		Map<String, Object> serverDetails = new HashMap();
		collectSystemInformation(handler, serverDetails);
		DiscoverResult result = new DiscoverResult();

		populateInstanceInformation(result, serverDetails, false);

		return result;
	}

	/**
	 * Builds exactly one instance from the system info and one DatabaseInfo per database row.
	 * Every database is eligible for copy, and log-backup and point-in-time eligibility both
	 * follow the flag.
	 */
	private void populateInstanceInformation(DiscoverResult result, Map<String, Object> serverDetails, boolean eligibleForLogBackup) {
		// DB_INFO must be a non-null list; an empty list yields an instance with no databases.
		List<DatabaseDTO> dbs = (List) serverDetails.get("DB_INFO");

		// SYS_INFO must be non-null because its platform, id, distribution flag and version are
		// read below.
		SystemInfo systemInfo = (SystemInfo) serverDetails.get("SYS_INFO");

		List<DiscoverResult.InstanceInfo> instances = new ArrayList<DiscoverResult.InstanceInfo>();
		List<DiscoverResult.InstanceInfo.DatabaseInfo> dbInfos = new ArrayList<DiscoverResult.InstanceInfo.DatabaseInfo>();
		for (DatabaseDTO db : dbs) {
			DiscoverResult.InstanceInfo.DatabaseInfo dbInfo = new DiscoverResult.InstanceInfo.DatabaseInfo();
			dbInfo.setName(db.getDATABASE_NAME());
			dbInfo.setEligibleForCopy(true);
			dbInfo.setIsEligibleForLogBackup(eligibleForLogBackup);
			dbInfo.setIsEligibleForPIT(eligibleForLogBackup);
			dbInfos.add(dbInfo);
		}

		result.setOsname(systemInfo.getPlatform());
		DiscoverResult.InstanceInfo instance = new DiscoverResult.InstanceInfo();

		instance.setName(systemInfo.getInstanceId());
		instance.setOsname(systemInfo.getPlatform());
		instance.setIsclustered(systemInfo.getDistributed());
		instance.setVersion(systemInfo.getVersion());
		instance.setDatabases(dbInfos);
		// Stored in lowercase, "saphana", while isApplicationTypeSupported compares without regard
		// to case.
		instance.setApplicationType("SAPHANA".toLowerCase());

		instances.add(instance);

		// Must follow setDatabases so each database also gets its key; instance HDB00 with
		// database SYSTEMDB gives keys HDB00 and HDB00_SYSTEMDB.
		setPrimaryKey(instance, null);

		result.setInstances(instances);
		result.setIssuccess(true);
	}

	private DiscoverResult.InstanceInfo.DatabaseInfo.LogfilesInfo convertDataFilestoLogFiles(
			DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo dataFilesInfo) {
		// A new mapper is created on every call; the conversion goes through Jackson's tree model.
		ObjectMapper mapper = new ObjectMapper();
		DiscoverResult.InstanceInfo.DatabaseInfo.LogfilesInfo logFilesInfo = mapper
				.convertValue(dataFilesInfo, DiscoverResult.InstanceInfo.DatabaseInfo.LogfilesInfo.class);
		return logFilesInfo;
	}

	/**
	 * Reads only the first node map. The port is set only when present and non-empty, and a
	 * non-numeric port throws NumberFormatException to the caller.
	 */
	private SapHanaSqlHandler getSqlHandlerObject(List<Map<String, String>> nodeInfo) {
		Map<String, String> node = (Map) nodeInfo.get(0);
		ApplicationServerObject serverObj = new ApplicationServerObject();

		String creddetails = node.get("GUESTDBCREDS");
		String port = node.get("GUESTPORT");
		serverObj.setHostAddress(node.get("GUESTHOST"));
		if ((port != null) && (!port.isEmpty())) {
			serverObj.setPortNumber(Integer.parseInt(port));
		}
		// If the credential JSON cannot be parsed, the exception is printed and the handler is
		// built without the credential list being set, because setAppCredentials runs only after a
		// successful parse.
		try {
			List<AppServer.AppCredsWithEncryptedPasswd> appCredentials = getCreds(creddetails);
			serverObj.setAppCredentials(new ArrayList<ApplicationServerCredential>());

			// A JSON null parses to null and leaves the credential list empty.
			if (appCredentials != null) {
				for (AppServer.AppCredsWithEncryptedPasswd appCred : appCredentials) {
					CredentialWithHRef userCred = new CredentialWithHRef();
					userCred.setPassword(appCred.getPassword());
					userCred.setUsername(appCred.getUsername());

					ApplicationServerCredential cred = new ApplicationServerCredential();
					cred.setAppuser(userCred);
					serverObj.getAppCredentials().add(cred);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		SapHanaSqlHandler handler = new SapHanaSqlHandler(serverObj, this.remoteExecutorFactory);
		handler.setMessages(this.messages);

		return handler;
	}

	/**
	 * Expects a JSON array of credential objects and maps each one to AppCredsWithEncryptedPasswd.
	 */
	private List<AppServer.AppCredsWithEncryptedPasswd> getCreds(String dbCreds) throws IOException, JsonParseException, JsonMappingException {
		ObjectMapper om = new ObjectMapper();

		List<AppServer.AppCredsWithEncryptedPasswd> credsWithPass = (List) om.readValue(dbCreds,
				om.getTypeFactory().constructCollectionType(List.class, AppServer.AppCredsWithEncryptedPasswd.class));
		return credsWithPass;
	}

	/**
	 * Requests resolution of the two HANA mount roots, data first and then log.
	 */
	private DiskInfoRequest getDiskInfoRequest() {
		DiskInfoRequest req = new DiskInfoRequest();
		req.setCommand("testpathresolution");

		List<String> paths = new ArrayList();
		paths.add("/hana/data");
		paths.add("/hana/log");
		req.setPaths(paths);
		return req;
	}

	/**
	 * Requires exactly one node map and copies its four login fields under the key names used for
	 * the remote command. For example, GUESTHOST becomes GUEST_HOST; absent fields are stored as
	 * null.
	 */
	private Map<String, String> getInfoForRemote(List<Map<String, String>> nodeInfos) {
		if (nodeInfos.size() != 1) {
			throw new XSBException("Invalid number of user accounts");
		}
		Map<String, String> nodeInfo = (Map) nodeInfos.get(0);
		Map<String, String> info = new HashMap();
		info.put("GUEST_HOST", nodeInfo.get("GUESTHOST"));
		info.put("GUEST_USER", nodeInfo.get("GUESTUSER"));
		info.put("GUEST_PASSWORD", nodeInfo.get("GUESTPASSWD"));
		info.put("GUEST_PRV_KEY", nodeInfo.get("GUESTPRVKEY"));

		return info;
	}

	/**
	 * Opens an SSH session, runs the disk-resolution request and maps the reply to
	 * DiskInfoResponse. Any failure, including session creation, is logged and returns null.
	 */
	public DiskInfoResponse getDiskInfo(Map<String, String> nodeInfo, ApplicationCallBack appCallBack) {
		try {
			RemoteExecutor remoteExecutor = this.remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);
			remoteExecutor.createSession(nodeInfo);
			try {
				DiskInfoRequest req = this.getDiskInfoRequest();

				RemoteExecutorCallBack remoteExecCallBack = null;
				DiskInfoResponse diskResponse = remoteExecutor.exec("oracletools.sh", req, DiskInfoResponse.class,
						remoteExecCallBack);

				return diskResponse;
			} finally {
				remoteExecutor.removeSession();
			}
		} catch (Exception e) {
			logger.error("getDiskInfo  failed", e);
			return null;
		}
	}

	/**
	 * Validates the connection before the two queries and stores their results under the keys that
	 * populateInstanceInformation reads.
	 */
	public void collectSystemInformation(SapHanaSqlHandler handler, Map<String, Object> result) {
		handler.validateConnection();
		result.put("DB_INFO", handler.getDatabaseInfo());
		result.put("SYS_INFO", handler.getSystemInfo());
	}

	/**
	 * Validates the connection, then stores the database disk rows under DISK_INFO.
	 */
	public void collectDiskInformation(SapHanaSqlHandler handler, Map<String, Object> result) {
		handler.validateConnection();
		result.put("DISK_INFO", handler.getDatabaseDiskInfo());
	}

	/**
	 * The instance key is its name formatted with %s, so a null name becomes the text "null"; each
	 * database key is then derived from this key.
	 */
	private static void setPrimaryKey(DiscoverResult.InstanceInfo instanceInfo, AppServer appServer) {
		String pk = String.format("%s", new Object[] { instanceInfo.getName() });
		instanceInfo.setPrimaryKey(pk);
		if (instanceInfo.getDatabases() != null) {
			for (DiscoverResult.InstanceInfo.DatabaseInfo db : instanceInfo.getDatabases()) {
				setPrimaryKey(db, instanceInfo, appServer);
			}
		}
	}

	/**
	 * Links each database to its parent key and forms its own key as parent key, underscore and
	 * database name.
	 */
	private static void setPrimaryKey(DiscoverResult.InstanceInfo.DatabaseInfo dbInfo, DiscoverResult.InstanceInfo instanceInfo,
			AppServer appServer) {
		dbInfo.setParentPrimaryKey(instanceInfo.getPrimaryKey());
		dbInfo.setPrimaryKey(String.format("%s_%s", new Object[] { instanceInfo.getPrimaryKey(), dbInfo.getName() }));
	}
}
