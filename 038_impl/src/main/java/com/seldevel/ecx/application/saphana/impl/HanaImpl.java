/*
 * Drives the SAP HANA agent script on a remote Linux guest over SSH, for discovery and for pre-
 * and post-backup steps. Each public operation builds an SSH executor from the single entry in
 * nodes and sends a request to hanaagent.sh. It reads the reply into a typed object and removes
 * the session in a finally block. For backups, the request names each instance once, and the
 * per-instance success flags in the reply are fanned out to every database of that instance, keyed
 * by database id. The remote executor factory must be injected before any operation is called.
 */
package com.seldevel.ecx.application.saphana.impl;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseProtectionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.commons.XSBException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HanaImpl {
	private static final Logger logger = LoggerFactory.getLogger(HanaImpl.class);

	private final static String HANA_AGENT = "hanaagent.sh";

	/**
	 * Left null until setRemoteExecutorFactory is called; every remote call dereferences it.
	 */
	private RemoteExecutorFactory remoteExecutorFactory;

	public void setRemoteExecutorFactory(RemoteExecutorFactory remoteExecutorFactory) {
		this.remoteExecutorFactory = remoteExecutorFactory;
	}

	/**
	 * Request body sent to the agent: the command word plus one name/primaryKey map per distinct
	 * instance.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class BackupRequest {
		@JsonProperty
		@SuppressFBWarnings(value="URF_UNREAD_FIELD", justification="The field exists only to be serialized.")
		private String command;
		@JsonProperty
		private List<Map<String,String>> instances = new ArrayList<>();

		/**
		 * Instances are de-duplicated by name, keeping the id of the first BackupInfo seen; e.g.
		 * databases A and B both on instance HDB yield a single entry for HDB.
		 */
		public BackupRequest(String command, List<BackupInfo> backupInfo) {
			this.command = command;
			Set<String> processedInstances = new HashSet<>();
			for(BackupInfo bInfo: backupInfo) {
				String name = bInfo.getInstance();
				if(processedInstances.contains(name))
					continue;

				Map<String, String> instance = new HashMap<>();
				instance.put("name", name);
				instance.put("primaryKey", bInfo.getInstanceId());

				instances.add(instance);
				processedInstances.add(name);
			}
		}
	}

	/**
	 * Agent reply: an overall success flag plus per-instance maps; unknown JSON fields are
	 * ignored, and missing fields keep the false or empty defaults.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class RemoteBackupResponse {
		@JsonProperty
		private boolean issuccess = false;
		@JsonProperty
		private List<Map<String,String>> instances = new ArrayList<>();
	}

	/**
	 * Requires exactly one node map and renames its GUEST* keys to the GUEST_* keys passed to
	 * createSession; zero or several nodes raise an XSBException, and absent keys become null
	 * values.
	 */
	private Map<String, String> getNodeInfo(List<Map<String, String>> nodes) {
		if(nodes.size() != 1)
			throw new XSBException("Invalid number ("+nodes.size()+") of user accounts");

		Map<String, String> nodeInfo = nodes.get(0);
		Map<String, String> info = new HashMap<>();

		info.put("GUEST_HOST", nodeInfo.get("GUESTHOST"));
		info.put("GUEST_USER", nodeInfo.get("GUESTUSER"));
		info.put("GUEST_PASSWORD", nodeInfo.get("GUESTPASSWD"));
		info.put("GUEST_PRV_KEY", nodeInfo.get("GUESTPRVKEY"));
		return info;
	}


	/**
	 * Opens a fresh Linux SSH session on every call, adding FETCH_LOG_FILE to the connection map
	 * before the session is created; the caller owns the session and must call removeSession.
	 */
	private RemoteExecutor getRemoteExecutor(List<Map<String, String>> nodes) {
		RemoteExecutor remoteExecutor = remoteExecutorFactory
				.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);

		Map<String,String> connParams = getNodeInfo(nodes);
		connParams.put("FETCH_LOG_FILE", "true");
		remoteExecutor.createSession(connParams);

		return remoteExecutor;
	}

	/**
	 * Sends the agent a one-entry request map with the discover command and returns the parsed
	 * DiscoverResult; the session is removed even if exec throws.
	 */
	public DiscoverResult discover(Map<String, String> vCenterInfo, List<Map<String, String>> nodes, ApplicationCallBack callBack) throws Exception {
		RemoteExecutor remoteExecutor = getRemoteExecutor(nodes);
		try{
			return remoteExecutor.exec(HANA_AGENT, Collections.singletonMap("command","discover"), DiscoverResult.class, null);
		} finally {
			remoteExecutor.removeSession();
		}
	}

	/**
	 * Shared by prebackup and postbackup: one session, one agent call, and a reply parsed into
	 * RemoteBackupResponse.
	 */
	private RemoteBackupResponse processBackupCommand(String command, List<Map<String, String>> nodes, List<BackupInfo> backupInfo) {
		RemoteExecutor remoteExecutor = getRemoteExecutor(nodes);
		try {
			return remoteExecutor.exec(HANA_AGENT, new BackupRequest(command, backupInfo),
					RemoteBackupResponse.class, null);
		} finally {
			remoteExecutor.removeSession();
		}
	}

	/**
	 * Groups the requested databases by instance name, keeping input order within each group.
	 */
	private Map<String,List<BackupInfo>> mapDatabasesToInstances(List<BackupInfo> dbs) {
		Map<String,List<BackupInfo>> instanceInfo = new HashMap<>();
		for(BackupInfo db: dbs) {
			String instanceName = db.getInstance();
			if(!instanceInfo.containsKey(instanceName))
				instanceInfo.put(instanceName, new ArrayList<BackupInfo>());
			instanceInfo.get(instanceName).add(db);
		}
		return instanceInfo;
	}

	/**
	 * Builds a single BackupResult in which overall success comes from the agent's flag and each
	 * database takes the status of its instance.
	 */
	private List<BackupResult> processBackup(Map<String, String> vCenterInfo, List<Map<String, String>> nodes, List<BackupInfo> backupInfo, String command) throws Exception {
		Map<String,List<BackupInfo>> instanceDBs = mapDatabasesToInstances(backupInfo);
		logger.info("instancess: "+instanceDBs.keySet());

		BackupResult backupResult = new BackupResult();
		logger.info("Setting job meta data to empty object...");
		// Job metadata is set to an empty map before the remote call is made.
		backupResult.setJobMetaData(new HashMap<>());
		Map<String, DatabaseProtectionStatus> dbStatus = new HashMap<>();

		logger.info("Executing remote command: "+command);
		RemoteBackupResponse resp = processBackupCommand(command, nodes, backupInfo);
		logger.info("    Done");
		backupResult.setIsSuccess(resp.issuccess);

		for(Map<String, String> inst: resp.instances) {
			String name = inst.get("name");
			// Boolean.valueOf treats anything but a case-insensitive "true", including a missing
			// value, as false.
			boolean status = Boolean.valueOf(inst.get("issuccess"));
			// Every database grouped under the reported instance receives the same status and
			// message; e.g. instance HDB reported "true" gives both HDB:A and HDB:B a true status.
			for(BackupInfo db: instanceDBs.get(name)) {
				String msg = String.format("status: %s:%s => %s",
					db.getInstance(), db.getDb(), status);
				logger.info(msg);
				dbStatus.put(db.getDbId(), new DatabaseProtectionStatus(status, msg));
			}
		}

		backupResult.setDatabaseBackupResult(dbStatus);
		// The returned list holds exactly one element.
		return Arrays.asList(backupResult);
	}

	public List<BackupResult> preBackup(Map<String, String> vCenterInfo, List<Map<String, String>> nodes, List<BackupInfo> backupInfo, ApplicationCallBack callBack) throws Exception {
		return processBackup(vCenterInfo, nodes, backupInfo, "prebackup");
	}

	public List<BackupResult> postBackup(Map<String, String> vCenterInfo, List<Map<String, String>> nodes, List<BackupInfo> backupInfo, ApplicationCallBack callBack) throws Exception {
		return processBackup(vCenterInfo, nodes, backupInfo, "postbackup");
	}
}
