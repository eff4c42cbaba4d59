/*
 * Runs the Caché guest agent script cacheagent.sh over SSH on a single guest node, to discover
 * databases and to run the pre-backup and post-backup commands. Each call creates an SSH_LINUX64
 * RemoteExecutor from that node's credentials and sends a request annotated for Jackson. The reply
 * is mapped to a typed result, and the session is removed in a finally block. A backup reply
 * becomes one BackupResult that holds each database's status, keyed by primary key, with the
 * agent's backup document as job metadata.
 */
package com.seldevel.ecx.application.iscache.impl;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.serviceprovider.helper.application.AbstractAppIntegrationProvider;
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
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CdmImpl extends AbstractAppIntegrationProvider {
    private static final Logger logger = LoggerFactory.getLogger(CdmImpl.class);
    private static final String CACHE_AGENT_SRC_DIR = "/opt/ECX/guesttools/linux/apps/cache";
    private static final String CACHE_AGENT = "cacheagent.sh";
    
    /**
     * Set through the setter. Until it is set, every agent call fails on the first line of
     * getRemoteExecutor.
     */
    private RemoteExecutorFactory remoteExecutorFactory;

    public void setRemoteExecutorFactory(RemoteExecutorFactory remoteExecutorFactory) {
        this.remoteExecutorFactory = remoteExecutorFactory;
    }
    
    /**
     * Request body for a backup command. For example, with the command "prebackup" and two
     * BackupInfo entries, it holds the command plus two maps, each with "name" set to the database
     * and "primaryKey" set to its id.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class BackupRequest {
        @JsonProperty
        @SuppressFBWarnings(value = "URF_UNREAD_FIELD", justification = "The field exists only to be serialized.")
        private String command;
        @JsonProperty
        private List<Map<String, String>> instances = new ArrayList<Map<String,String>>();
        
        public BackupRequest(String command, List<BackupInfo> backupInfo) {
            this.command = command;
            for (BackupInfo bInfo : backupInfo) {
                Map<String, String> instance = new HashMap<>();
                instance.put("name", bInfo.getDb());
                instance.put("primaryKey", bInfo.getDbId());
                instances.add(instance);
            }
        }
    }

    /**
     * Reply from a backup command. issuccess stays false when the agent omits it, and fields not
     * listed here are ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class RemoteBackupResponse {
        @JsonProperty
        private boolean issuccess = false;
        @JsonProperty
        private List<Map<String, String>> instances = new ArrayList<Map<String,String>>();
        @JsonProperty
        private Object backupdoc; // Keep this to Object, to pass around
    }
    
    
    /**
     * Requires exactly one node and otherwise throws. For example, an empty list fails with
     * "Invalid number (0)". The agent's GUEST* keys are renamed to the executor's GUEST_* keys,
     * and any missing key becomes a null value.
     */
    private Map<String,String> getNodeInfo(List<Map<String, String>> nodes) {
        if (nodes.size() != 1) {
            throw new XSBException("Invalid number (" + nodes.size() + ") of user accounts");
        }
        Map<String,String> nodeInfo = nodes.get(0);
        
        Map<String,String> info = new HashMap<>();
        info.put("GUEST_HOST", nodeInfo.get("GUESTHOST"));
        info.put("GUEST_USER", nodeInfo.get("GUESTUSER"));
        info.put("GUEST_PASSWORD", nodeInfo.get("GUESTPASSWD"));
        info.put("GUEST_PRV_KEY", nodeInfo.get("GUESTPRVKEY"));
        return info;
    }
    
    private RemoteExecutor getRemoteExecutor(List<Map<String,String>> nodes) {
        RemoteExecutor remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);
        Map<String,String> connParams = getNodeInfo(nodes);
        // Allowed because getNodeInfo returns a new mutable map, so the caller's node maps are
        // left untouched.
        connParams.put("FETCH_LOG_FILE", "true");
        remoteExecutor.createSession(connParams);
        return remoteExecutor;
    }

    @Override
    public DiscoverResult discover(Map<String, String> vCenterInfo, List<Map<String, String>> nodes, ApplicationCallBack callBack) throws Exception {
        
        RemoteExecutor remoteExecutor = getRemoteExecutor(nodes);
        try {
            // Only the command "discover" is sent; vCenterInfo and callBack are not used.
            return remoteExecutor.exec(CACHE_AGENT, Collections.singletonMap("command", "discover"), DiscoverResult.class, null);
        } finally {
            remoteExecutor.removeSession();
        }
    }
    
    private RemoteBackupResponse processBackupCommand(String command, List<Map<String, String>> nodes, List<BackupInfo> backupInfo) {
        RemoteExecutor remoteExecutor = getRemoteExecutor(nodes);
        try {
            return remoteExecutor.exec(CACHE_AGENT, new BackupRequest(command, backupInfo), RemoteBackupResponse.class, null);
        } finally {
            remoteExecutor.removeSession();
        }
    }
    
    private List<BackupResult> processBackup(Map<String, String> vCenterInfo, List<Map<String, String>> nodes, List<BackupInfo> backupInfo, String command) throws Exception {
        BackupResult backupResult =  new BackupResult();
        
        logger.info("Executing remote command: " + command);
        RemoteBackupResponse resp = processBackupCommand(command, nodes, backupInfo);
        logger.info("    Done");

        // Overall success comes from the agent's top-level flag, independent of the status of each
        // database below.
        backupResult.setSuccess(resp.issuccess);
        
        Map<String, DatabaseProtectionStatus> dbStatus = new HashMap<>(); 
        for (Map<String, String> inst : resp.instances) {
            String name = inst.get("name");
            // Boolean.valueOf accepts "true" in any case; any other value, including a missing
            // one, gives false.
            boolean status = Boolean.valueOf(inst.get("issuccess"));
            String primaryKey = inst.get("primaryKey");
            
            String msg = String.format("status: %s => %s", name, status);
            logger.info(msg);
            // Keyed by primary key, so when two instances share a key the later one replaces the
            // earlier.
            dbStatus.put(primaryKey, new DatabaseProtectionStatus(status, msg));
        }
        backupResult.setDatabaseBackupResult(dbStatus);
        
        @SuppressWarnings("unchecked")
        Map<String, Object> jobmetadata = (Map<String, Object>) resp.backupdoc; 
        backupResult.setJobMetaData(jobmetadata);
        
        // Always a single result that covers every database in the request.
        return Arrays.asList(backupResult);
    }

    @Override
    public List<BackupResult> preBackup(Map<String, String> vCenterInfo, List<Map<String, String>> nodes, List<BackupInfo> backupInfo, ApplicationCallBack callBack)
            throws Exception {
        // Same flow as postBackup; only the command string sent to the agent differs.
        return processBackup(vCenterInfo, nodes, backupInfo, "prebackup");
    }
    
    @Override
    public List<BackupResult> postBackup(Map<String, String> vCenterInfo, List<Map<String, String>> nodes, List<BackupInfo> backupInfo, ApplicationCallBack callBack)
            throws Exception {
        return processBackup(vCenterInfo, nodes, backupInfo, "postbackup");
    }

    @Override
    public boolean isApplicationTypeSupported(String applicationType) {
        // Accepts the same case-insensitive type string as AppServerConfigImpl.
        return "ISCACHE".equalsIgnoreCase(applicationType);
    }
    
}
