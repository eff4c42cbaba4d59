/*
 * Runs SAP HANA recovery operations on a Linux guest over SSH and defines the request and reply
 * shapes exchanged with the guest-side agents. Every public operation goes through exec, which
 * opens a session for the target host, runs one agent script with an input object and an expected
 * output class, and always hands the executor to Util.removeSession afterwards, even when the call
 * throws. Operations are split between two scripts: the generic ones use unixagent.sh and the
 * HANA-specific ones use hanaagent.sh. Each input type carries a fixed command field naming the
 * operation. Each reply type derives from Output or OutputStatus, which turn a missing or null
 * flag into false.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaphanaRemoteExecutor
{
    /**
     * Script used by getInitiators, restore, cleanup, rescan and logSnapshot, directly or through
     * the four-argument exec overload.
     */
    public static final String COMMAND = "unixagent.sh";
    /**
     * Script used by restoreApp, rescanPreApp, rescanPostApp, connectToApp and cleanupApp.
     */
    public static final String RESTORE_COMMAND = "hanaagent.sh";//--Any Hana Related command will be sent to hanaagent.sh
    public static final RemoteExecutorType TYPE = RemoteExecutorType.SSH_LINUX64;

    /**
     * Copies the four guest credential entries into the key names used for session parameters, for
     * example GUESTUSER becomes GUEST_USER. A key absent from nodeInfo is still put, with a null
     * value, so the result always has exactly these four keys.
     */
    public static Map<String, String> sessionParamsFromNodeInfo(Map<String, String> nodeInfo)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("GUEST_HOST", nodeInfo.get("GUESTHOST"));
        params.put("GUEST_USER", nodeInfo.get("GUESTUSER"));
        params.put("GUEST_PASSWORD", nodeInfo.get("GUESTPASSWD"));
        params.put("GUEST_PRV_KEY", nodeInfo.get("GUESTPRVKEY"));
        return params;
    }
    
    /**
     * Source of a fresh executor for each call; the instance keeps no session between operations.
     */
    private RemoteExecutorFactory remoteExecutorFactory;

	public SaphanaRemoteExecutor(RemoteExecutorFactory remoteExecutorFactory)
	{
		this.remoteExecutorFactory = remoteExecutorFactory;
	}

	/**
	 * Asks the factory for an SSH_LINUX64 executor and opens a session from the host's own session
	 * parameters, so callers get a connected executor that they must release.
	 */
	private RemoteExecutor connect(AppHost host)
    {
    	RemoteExecutorType type = RemoteExecutorType.SSH_LINUX64;
    	RemoteExecutor remoteExecutor = remoteExecutorFactory.getRemoteExecutor(type);
    	
    	remoteExecutor.createSession(host.getSessionParams());
    	
    	return remoteExecutor;
    }
    
    /**
     * Shared path for every operation: connect, run the given script with input and the expected
     * reply class, return the result. The callback is passed through unchanged to the executor.
     */
    private <OutputType> OutputType exec(AppHost host, Object input, Class<OutputType> outputClass, RemoteExecutorCallBack callBack,String command)
    {
    	// Starts as null so the finally block can run even when connect throws before an executor
    	// is assigned; in that case null is what reaches removeSession.
    	RemoteExecutor remoteExecutor = null;
    	
    	try 
    	{
    		remoteExecutor = connect(host);
    		OutputType output = remoteExecutor.exec(command, input, outputClass, callBack);
    		
    		return output;
    	}
    	finally
    	{
    		// Runs on both success and exception, so each call opens and releases its own session;
    		// a later call never reuses this one.
    		Util.removeSession(remoteExecutor);
    	}
    }
    
    
    /**
     * Defaults the script to unixagent.sh for the operations that do not name one.
     */
    private <OutputType> OutputType exec(AppHost host, Object input, Class<OutputType> outputClass, RemoteExecutorCallBack callBack)
    {
    	return exec(host, input, outputClass, callBack, COMMAND);
    }
    
    /**
     * Sends the getinitiators command; the reply carries the guest's FC and iSCSI initiator lists.
     */
    public GetInitiatorsOutput getInitiators(AppHost host, GetInitiatorsInput input, RemoteExecutorCallBack callBack)
    {
    	return exec(host, input, GetInitiatorsOutput.class, callBack);
    }
    /**
     * Same RestoreInput and RestoreOutput as restoreApp, but runs unixagent.sh rather than
     * hanaagent.sh.
     */
    public RestoreOutput restore(AppHost host, RestoreInput input, RemoteExecutorCallBack callBack)
    {
    	return exec(host, input, RestoreOutput.class, callBack, COMMAND);
    }
    
    /**
     * Runs the restore request through hanaagent.sh; the input's command field stays "restore"
     * whichever script is used.
     */
    public RestoreOutput restoreApp(AppHost host, RestoreInput input, RemoteExecutorCallBack callBack)
    {
    	return exec(host, input, RestoreOutput.class, callBack, RESTORE_COMMAND);
    }
    
    /**
     * Sends the prerevert request; success is read from the issuccess flag of the reply.
     */
    public RescanPreOutput rescanPreApp(AppHost host, RescanPreInput input, RemoteExecutorCallBack callBack)
    {
    	return exec(host, input, RescanPreOutput.class, callBack, RESTORE_COMMAND);
    }
    
    /**
     * Sends the postrevert request, which carries whether the revert succeeded and the databases
     * involved.
     */
    public RescanPostOutput rescanPostApp(AppHost host, RescanPostInput input, RemoteExecutorCallBack callBack)
    {
    	return exec(host, input, RescanPostOutput.class, callBack, RESTORE_COMMAND);
    }
    
    /**
     * Sends the connect request; unlike the other operations, the reply's success comes from
     * connectstatus, not issuccess.
     */
    public ConnectPreOutput connectToApp(AppHost host, ConnectPreInput input, RemoteExecutorCallBack callBack)
    {
    	return exec(host, input, ConnectPreOutput.class, callBack, RESTORE_COMMAND);
    }
    
    /**
     * Generic cleanup through unixagent.sh, with the same CleanupInput and CleanupOutput as
     * cleanupApp.
     */
    public CleanupOutput cleanup(AppHost host, CleanupInput input, RemoteExecutorCallBack callBack)
    {
    	return exec(host, input, CleanupOutput.class, callBack);
    }    
    /**
     * Cleanup through hanaagent.sh; the caller supplies cleanup metadata, such as the value
     * returned by RestoreOutput.getCleanupMetadata.
     */
    public CleanupOutput cleanupApp(AppHost host, CleanupInput input, RemoteExecutorCallBack callBack)
    {
    	return exec(host, input, CleanupOutput.class, callBack, RESTORE_COMMAND);
    }
    
    /**
     * Sends the rescan command; the reply carries only the success flag.
     */
    public RescanOutput rescan(AppHost host, RescanInput input, RemoteExecutorCallBack callBack)
    {
    	return exec(host, input, RescanOutput.class, callBack);
    }
    
    /**
     * Sends the per-instance database list to unixagent.sh; the reply adds per-database success
     * and backup metadata.
     */
    public LogSnapshotOutput logSnapshot(AppHost host, LogSnapshotInput input, RemoteExecutorCallBack callBack)
    {
    	return exec(host, input, LogSnapshotOutput.class, callBack);
    }
    

    /**
     * Base of most reply types; unknown reply fields are ignored, so extra keys sent by the agent
     * do not break reading the reply.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Output
    {
        @JsonProperty
        private Boolean issuccess;

        public Output()
        {
        	
        }
        
        public Output(Boolean issuccess)
        {
        	this.issuccess = issuccess;
        }

        /**
         * Treats null as failure: null gives false, FALSE gives false, and only TRUE gives true,
         * so a reply that omits issuccess counts as failed.
         */
        public Boolean isSuccess()
        {
            return (issuccess != null && issuccess == true);
        }
    }
    
    /**
     * Separate base for the connect reply, which reports its result in connectstatus instead of
     * issuccess.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OutputStatus
    {
    	@JsonProperty
        private Boolean connectstatus;
        public OutputStatus(){
        	
        }
        public OutputStatus(Boolean issuccess){
        	this.connectstatus = issuccess;
        }
        /**
         * Same null-to-false rule as Output.isSuccess, applied to connectstatus.
         */
        public Boolean isConnectSuccess(){
        	return (connectstatus != null && connectstatus == true);
        }
    }
    
    /**
     * Carries nothing but the command name.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GetInitiatorsInput
    {
        @JsonProperty
        private String command = "getinitiators";
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GetInitiatorsOutput extends Output
    {
        @JsonProperty
        private Initiators initiators;

        /**
         * Needs the reply to contain an initiators object; if it is absent, initiators is null and
         * this throws NullPointerException. The returned array is the stored one, not a copy.
         */
        public String [] getFcInitiators()
        {
            return initiators.fc;
        }

        public String [] getIscsiInitiators()
        {
            return initiators.iscsi;
        }

        /**
         * Holds the raw fc and iscsi arrays as sent by the agent; either may be null if the key is
         * missing.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Initiators
        {
            @JsonProperty
            private String [] fc;

            @JsonProperty
            private String [] iscsi;
        }
    }

    /**
     * Request for a restore, either generic or HANA-specific, naming the databases, the
     * destination, the disk mappings and backup metadata, each keyed by version, plus optional
     * connection fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RestoreInput
    {
        /**
         * Value meant for the type field, alongside TYPE_CLONE and TYPE_MASKING; setType accepts
         * any string.
         */
        public static String TYPE_IA = "IA";

        public static String TYPE_CLONE = "clone";

        public static String TYPE_MASKING = "masking";

        @JsonProperty
        private String command = "restore";

        @JsonProperty
        private String type;

        /**
         * Starts empty so addDatabase works without a prior setDatabases; setDatabases replaces
         * the list outright.
         */
        @JsonProperty
        private List<Database> databases = new ArrayList<Database>();

        @JsonProperty
        private Destination  destination;

        @JsonProperty
        private String nodeId;

        @JsonProperty
        private String maskingscript;

        /**
         * Maps a version key to the disk mappings for that version; filled through addDiskmapping,
         * which removes duplicates, or replaced wholesale by setDiskmappings, which does not.
         */
        @JsonProperty
        private Map<String, List<DiskMapping>> diskmappings = new HashMap<String, List<DiskMapping>>();

        /**
         * Maps a version key to an id-to-metadata map, filled by addBackupmetadata.
         */
        @JsonProperty
        private Map<String, Map<String, Object>> backupmetadata = new HashMap<String, Map<String, Object>>();

        @JsonProperty
        private Boolean createRmanEntries;

        @JsonProperty
        private Boolean isDevOps;

        @JsonProperty
        private Object applicationOption;

        @JsonProperty
        private Boolean overwriteExistingDb;
        
        @JsonProperty
        private Object restoreOutput;
        
        /**
         * Port is held as a string here, while ConnectPreInput holds its port as an int.
         */
        @JsonProperty
        private String PORT;
		
        /**
         * Defaults to an empty string rather than null, as does USER, so the property is present
         * even when never set.
         */
        @JsonProperty
        private String PWD = "";
		
        @JsonProperty
        private String USER = "";
        
        @JsonProperty
        private String APPSERVERPORT;
        

        public String getAPPSERVERPORT() {
			return APPSERVERPORT;
		}

		public void setAPPSERVERPORT(String aPPSERVERPORT) {
			APPSERVERPORT = aPPSERVERPORT;
		}

		public String getUSER() {
			return USER;
		}

		public void setUSER(String uSER) {
			USER = uSER;
		}

		public String getPWD() {
			return PWD;
		}

		public void setPWD(String pWD) {
			PWD = pWD;
		}

		public String getPort() {
			return PORT;
		}

		public void setPort(String port) {
			this.PORT = port;
		}

		/**
		 * Builds a one-line summary of type, databases, nodeId, backup metadata, application
		 * option and disk mappings; the connection fields are not included. Every part, the last
		 * one too, is followed by a comma. databases, backupmetadata and diskmappings must be
		 * non-null, since toString is called on them.
		 */
		public String printMe()
        {
        	StringBuffer stBuffer = new StringBuffer();
        	stBuffer.append("type :"+this.type);
        	stBuffer.append(",");
        	stBuffer.append("databases:"+this.databases.toString());
        	stBuffer.append(",");
        	stBuffer.append("nodeId:"+this.nodeId);
        	stBuffer.append(",");
        	stBuffer.append("backupmetadata:"+this.backupmetadata.toString());
        	stBuffer.append(",");
        	stBuffer.append("applicationOption:"+this.applicationOption);
        	stBuffer.append(",");
        	stBuffer.append("diskmappings:"+this.diskmappings.toString());
        	stBuffer.append(",");
        	return stBuffer.toString();
        }

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public List<Database> getDatabases()
        {
            return databases;
        }

        public void setDatabases(List<Database> databases)
        {
            this.databases = databases;
        }

        /**
         * Appends without checking for duplicates; adding the same database twice sends it twice.
         */
        public void addDatabase(Database database)
        {
            databases.add(database);
        }

        public Object getRestoreOutput()
        {
            return restoreOutput;
        }

        public void setRestoreOutput(Object restoreOutput)
        {
            this.restoreOutput = restoreOutput;
        }

        public Destination getDestination()
        {
            return destination;
        }

        public void setDestination(Destination destination)
        {
            this.destination = destination;
        }

        public void setNodeId(String nodeId)
        {
            this.nodeId = nodeId;
        }

        public void setMaskingscript(String maskingscript)
        {
            this.maskingscript = maskingscript;
        }

        public Map<String, List<DiskMapping>> getDiskmappings()
        {
            return diskmappings;
        }

        public void setDiskmappings(Map<String, List<DiskMapping>> diskmappings)
        {
            this.diskmappings = diskmappings;
        }

        /**
         * Adds a mapping under a version, creating that version's list on first use and skipping
         * any mapping whose source uuid already appears in the list. Example: with "v1" holding a
         * mapping whose source uuid is "ABC", adding one whose source uuid is "abc" under "v1"
         * does nothing, while adding it under "v2" stores it.
         */
        public void addDiskmapping(String version, DiskMapping diskmapping)
        {
            List<DiskMapping> list = diskmappings.get(version);

            if (list == null)
            {
                list = new ArrayList<DiskMapping>();
                diskmappings.put(version, list);
            }

            boolean isAdded = false;
            
            for(DiskMapping added : list)
            {
                // The match ignores case; both sources and their uuids must be non-null, or this
                // comparison throws NullPointerException.
                if (added.source.uuid.equalsIgnoreCase(diskmapping.source.uuid))
                {
                    isAdded = true;
                    break;
                }
            }

            if (! isAdded)
            {
                list.add(diskmapping);
            }
        }

        public Map<String, Map<String, Object>> getBackupmetadata()
        {
            return backupmetadata;
        }

        public void setBackupmetadata(Map<String, Map<String, Object>> backupmetadata)
        {
            this.backupmetadata = backupmetadata;
        }

        /**
         * Groups metadata by version and then by id, creating the inner map the first time a
         * version is seen.
         */
        public void addBackupmetadata(String version, String id, Object backupmetadata)
        {
            Map<String, Object> map = this.backupmetadata.get(version);

            if (map == null)
            {
                map = new HashMap<String, Object>();
                this.backupmetadata.put(version, map);
            }

            // A second call with the same version and id replaces the earlier value.
            map.put(id, backupmetadata);
        }

        public Boolean getCreateRmanEntries()
        {
            return createRmanEntries;
        }

        public void setCreateRmanEntries(Boolean createRmanEntries)
        {
            this.createRmanEntries = createRmanEntries;
        }

        public Boolean isDevOps()
        {
            return isDevOps;
        }

        public void setDevOps(Boolean isDevOps)
        {
            this.isDevOps = isDevOps;
        }

        public Object getApplicationOption()
        {
            return applicationOption;
        }

        public void setApplicationOption(Object applicationOption)
        {
            this.applicationOption = applicationOption;
        }

        public Boolean getOverwriteExistingDb()
        {
            return overwriteExistingDb;
        }

        public void setOverwriteExistingDb(Boolean overwriteExistingDb)
        {
            this.overwriteExistingDb = overwriteExistingDb;
        }

        /**
         * One database to restore: its source name and key, an optional new name, the point in
         * time and data and log versions to use, and an RMAN tag.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Database
        {
            @JsonProperty
            private String name;

            @JsonProperty
            private String primaryKey;

            @JsonProperty
            private String newName;

            @JsonProperty
            private String pointInTime;

            @JsonProperty
            private String dataVersion;

            @JsonProperty
            private String logVersion;

            @JsonProperty
            private String rmanTag;

            public Database(String name, String primaryKey, String newName, String pointInTime, String dataVersion, String logVersion, String rmanTag)
            {
                this.name = name;
                this.primaryKey = primaryKey;
                this.newName = newName;
                this.pointInTime = pointInTime;
                this.dataVersion = dataVersion;
                this.logVersion = logVersion;
                this.rmanTag = rmanTag;
            }

            public String getPrimaryKey()
            {
                return primaryKey;
            }

            public String getName()
            {
                return name;
            }

            public String getRmanTag()
            {
                return rmanTag;
            }
        }

        /**
         * Target of the restore, identified by name and primary key.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Destination
        {
            @JsonProperty
            private String name;

            @JsonProperty
            private String primaryKey;

            public Destination(String name, String primaryKey)
            {
                this.name = name;
                this.primaryKey = primaryKey;
            }
        }

        /**
         * Pairs a source disk with its clone; addDiskmapping removes duplicates by source uuid
         * only.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class DiskMapping
        {
            @JsonProperty
            private Disk source;

            @JsonProperty
            private Disk clone;

            public DiskMapping(Disk source, Disk clone)
            {
                this.source = source;
                this.clone = clone;
            }
        }

        /**
         * Disk identity as type, vendor and uuid; the uuid is the key used for duplicate checks.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Disk
        {
            @JsonProperty
            private String type;

            @JsonProperty
            private String vendor;

            @JsonProperty
            private String uuid;

            public Disk(String type, String vendor, String uuid)
            {
                this.type = type;
                this.vendor = vendor;
                this.uuid = uuid;
            }
        }
    }

    /**
     * Reply to restore and restoreApp, with per-database results and opaque cleanup metadata that
     * the caller can pass back through CleanupInput.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RestoreOutput extends Output
    {
        @JsonProperty
        private String type;

        @JsonProperty
        private List<Database> databases;

        @JsonProperty
        private Object cleanupmetadata;

        public List<Database> getDatabases()
        {
            return databases;
        }

        public Object getCleanupMetadata()
        {
            return cleanupmetadata;
        }

        /**
         * Per-database result; a restore may succeed overall while single entries report failure,
         * so each entry is checked on its own.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Database
        {
            @JsonProperty
            private Boolean issuccess;

            @JsonProperty
            private String name;

            @JsonProperty
            private String primaryKey;

            @JsonProperty
            private String newName;

            @JsonProperty
            private String newPrimaryKey;

            /**
             * Null counts as failure here as well, so an entry without issuccess is treated as not
             * restored.
             */
            public Boolean isSuccess()
            {
                return (issuccess != null && issuccess == true);
            }

            public String getName()
            {
                return name;
            }

            public String getPrimaryKey()
            {
                return primaryKey;
            }

            public String getNewName()
            {
                return newName;
            }

            public String getNewPrimaryKey()
            {
                return newPrimaryKey;
            }
        }
    }

    /**
     * Request sent before a revert; the command defaults to prerevert but setCommand can change
     * it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RescanPreInput
    {
        @JsonProperty
        private String command = "prerevert";
        
        @JsonProperty
        private String PORT;
		
        @JsonProperty
        private String PWD = "";
		
        @JsonProperty
        private String USER = "";
        
        @JsonProperty
        private String APPSERVERPORT;

        public String getCommand() {
			return command;
		}

		public void setCommand(String command) {
			this.command = command;
		}

		public String getPORT() {
			return PORT;
		}

		public void setPORT(String pORT) {
			PORT = pORT;
		}

		public String getPWD() {
			return PWD;
		}

		public void setPWD(String pWD) {
			PWD = pWD;
		}

		public String getUSER() {
			return USER;
		}

		public void setUSER(String uSER) {
			USER = uSER;
		}

		public String getAPPSERVERPORT() {
			return APPSERVERPORT;
		}

		public void setAPPSERVERPORT(String aPPSERVERPORT) {
			APPSERVERPORT = aPPSERVERPORT;
		}

    }
    /**
     * Adds only the constructors; success is read from the inherited issuccess flag.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RescanPreOutput extends Output
    {
    	public RescanPreOutput() {
			super();
		}
    	public RescanPreOutput(Boolean issuccess){
    		super(issuccess);
    	}
    }
    
    /**
     * Request sent after a revert, telling the agent whether the revert succeeded and which
     * databases it touched.
     */
    public static class RescanPostInput
    {
        @JsonProperty
        private String command = "postrevert";
        
        @JsonProperty
        private String PORT;
		
        @JsonProperty
        private String PWD = "";
		
        @JsonProperty
        private String USER = "";
        
        @JsonProperty
        private String APPSERVERPORT;
        
        /**
         * Defaults to true, so a revert counts as successful unless the caller sets false.
         */
        @JsonProperty
        private Boolean revertSuccess = true;

        public Boolean getRevertSuccess() {
			return revertSuccess;
		}
		public void setRevertSuccess(Boolean revertSuccess) {
			this.revertSuccess = revertSuccess;
		}
		/**
		 * Uses the Database type from the application package, not one of the nested Database
		 * classes in this file.
		 */
		@JsonProperty
        private List<com.seldevel.ecx.serviceprovider.recovery.application.Database> databases = new ArrayList<com.seldevel.ecx.serviceprovider.recovery.application.Database>();

		public List<com.seldevel.ecx.serviceprovider.recovery.application.Database> getDatabases() {
			return databases;
		}
		public void setDatabases(List<com.seldevel.ecx.serviceprovider.recovery.application.Database> databases) {
			this.databases = databases;
		}
		public String getCommand() {
			return command;
		}
		public void setCommand(String command) {
			this.command = command;
		}
		public String getPORT() {
			return PORT;
		}
		public void setPORT(String pORT) {
			PORT = pORT;
		}
		public String getPWD() {
			return PWD;
		}
		public void setPWD(String pWD) {
			PWD = pWD;
		}
		public String getUSER() {
			return USER;
		}
		public void setUSER(String uSER) {
			USER = uSER;
		}
		public String getAPPSERVERPORT() {
			return APPSERVERPORT;
		}
		public void setAPPSERVERPORT(String aPPSERVERPORT) {
			APPSERVERPORT = aPPSERVERPORT;
		}
    }
    
    /**
     * Adds only the constructors; the reply's success is read from issuccess.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RescanPostOutput extends Output
    {
    	public RescanPostOutput() {
			super();
		}
    	public RescanPostOutput(Boolean issuccess){
    		super(issuccess);
    	}
    }
    
    /**
     * Connection request giving host, port, credentials and application server port.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ConnectPreInput
    {
        @JsonProperty
        private String command = "connect";
        
        /**
         * An int, so an unset port is sent as 0, not omitted or null.
         */
        @JsonProperty
        private int PORT;
		
        @JsonProperty
        private String HOST;
        
        

		public String getHOST() {
			return HOST;
		}

		public void setHOST(String hOST) {
			HOST = hOST;
		}

		@JsonProperty
        private String PWD = "";
		
        @JsonProperty
        private String USER = "";
        
        @JsonProperty
        private String APPSERVERPORT;

		public String getCommand() {
			return command;
		}

		public void setCommand(String command) {
			this.command = command;
		}

		public int getPORT() {
			return PORT;
		}

		public void setPORT(int pORT) {
			PORT = pORT;
		}

		public String getPWD() {
			return PWD;
		}

		public void setPWD(String pWD) {
			PWD = pWD;
		}

		public String getUSER() {
			return USER;
		}

		public void setUSER(String uSER) {
			USER = uSER;
		}

		public String getAPPSERVERPORT() {
			return APPSERVERPORT;
		}

		public void setAPPSERVERPORT(String aPPSERVERPORT) {
			APPSERVERPORT = aPPSERVERPORT;
		}
    }
    
    /**
     * Inherits from OutputStatus, so isConnectSuccess reads connectstatus and an issuccess key in
     * the reply is ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ConnectPreOutput extends OutputStatus
    {
    	public ConnectPreOutput() {
			super();
		}
    	public ConnectPreOutput(Boolean issuccess){
    		super(issuccess);
    	}
    }

    /**
     * Carries the metadata needed to undo a restore, typically taken from
     * RestoreOutput.getCleanupMetadata.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CleanupInput
    {
        @JsonProperty
        private String command = "cleanup";

        @JsonProperty
        private Object cleanupmetadata;

        /**
         * The metadata is stored as given and sent as is; this class does not inspect or check it.
         */
        public CleanupInput(Object cleanupmetadata)
        {
            this.cleanupmetadata = cleanupmetadata;
        }
    }

    /**
     * Success comes from the inherited issuccess flag.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CleanupOutput extends Output
    {
        public CleanupOutput() {
			super();
		}
        public CleanupOutput(Boolean issuccess){
    		super(issuccess);
    	}
    }

    /**
     * Carries nothing but the command name.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RescanInput
    {
        @JsonProperty
        private String command = "rescan";
    }

    /**
     * Adds no fields; only issuccess is read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RescanOutput extends Output
    {
    }

    /**
     * Request listing instances, each with its databases, for which a log snapshot is wanted.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LogSnapshotInput
    {
        @JsonProperty
        private String command = "logsnapshot";

        @JsonProperty
        private List<Instance> instances = new ArrayList<Instance>();

        public void addInstance(Instance instance)
        {
            instances.add(instance);
        }

        /**
         * One instance, holding its own list of databases; add databases before the input is sent.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Instance
        {
            @JsonProperty
            private String name;

            @JsonProperty
            private String primaryKey;

            @JsonProperty
            private List<Database> databases = new ArrayList<Database>();

            public Instance(String name, String primaryKey)
            {
                this.name = name;
                this.primaryKey = primaryKey;
            }

            public void addDatabase(Database database)
            {
                databases.add(database);
            }
        }

        /**
         * Name and primary key only; the reply's Database class adds a success flag.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Database
        {
            @JsonProperty
            private String name;

            @JsonProperty
            private String primaryKey;

            public Database(String name, String primaryKey)
            {
                this.name = name;
                this.primaryKey = primaryKey;
            }
        }
    }

    /**
     * Reply to logSnapshot, mirroring the request's instance and database layout, with
     * per-database success and a backup metadata map.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LogSnapshotOutput extends Output
    {
        @JsonProperty
        private List<Instance> instances;

        /**
         * Returned as is; the getter returns the same map object, not a copy.
         */
        @JsonProperty
        private Map<String, Object> backupmetadata;

        public List<Instance> getInstances()
        {
            return instances;
        }

        public Map<String, Object> getBackupmetadata() {
          return backupmetadata;
        }

        /**
         * Reply instance; its databases list starts empty, so an instance without a databases key
         * yields an empty list, not null.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Instance
        {
            @JsonProperty
            private String name;

            @JsonProperty
            private String primaryKey;

            @JsonProperty
            private List<Database> databases = new ArrayList<Database>();

            public String getName()
            {
                return name;
            }

            public String getPrimaryKey()
            {
                return primaryKey;
            }

            public List<Database> getDatabases()
            {
                return databases;
            }
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Database
        {
            @JsonProperty
            private String name;

            @JsonProperty
            private String primaryKey;

            @JsonProperty
            private Boolean issuccess;

            public String getName()
            {
                return name;
            }

            public String getPrimaryKey()
            {
                return primaryKey;
            }

            /**
             * Null counts as failure, so each database must report issuccess true to be treated as
             * successful.
             */
            public Boolean isSuccess()
            {
                return (issuccess != null && issuccess == true);
            }
        }
    }
}
