/*
 * Runs agent scripts on a remote Linux host over SSH and maps their JSON requests and replies onto
 * typed objects. Every public operation ends in the five-argument exec, which gets an SSH_LINUX64
 * executor from the factory, opens a session from the host's session parameters, runs the unix
 * agent or cache agent script with the input object, and releases the session in a finally block.
 * The nested static classes are Jackson-annotated request and response bodies: each request
 * carries a fixed command name, and each response extends Output so callers test isSuccess. Apart
 * from the factory no state is kept, so each call gets its own session.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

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

public class CacheRemoteExecutor 
{
	/**
	 * Default script for the initiator, restore, cleanup, rescan and log snapshot calls; the cache
	 * agent script below is used only by restoreApp and cleanupApp.
	 */
	public static final String COMMAND = "unixagent.sh";
    public static final String CACHE_COMMAND = "cacheagent.sh";
	/**
	 * Same executor type that connect requests, but connect names the enum value directly, so
	 * changing this constant alone does not change which executor is used.
	 */
	public static final RemoteExecutorType TYPE = RemoteExecutorType.SSH_LINUX64;
	
	/**
	 * Renames node-info keys to the session parameter keys. A key absent from nodeInfo yields a
	 * null value rather than a missing entry, so the returned map always has these four keys.
	 */
	public static Map<String, String> sessionParamsFromNodeInfo(Map<String, String> nodeInfo){
		Map<String, String> params = new HashMap<String, String>();
		params.put("GUEST_HOST", nodeInfo.get("GUESTHOST"));
		params.put("GUEST_USER", nodeInfo.get("GUESTUSER"));
		params.put("GUEST_PASSWORD", nodeInfo.get("GUESTPASSWD"));
		params.put("GUEST_PRV_KEY", nodeInfo.get("GUESTPRVKEY"));
		return params;
	}
	
	private RemoteExecutorFactory remoteExecutorFactory;

	public CacheRemoteExecutor(RemoteExecutorFactory remoteExecutorFactory) 
	{
		this.remoteExecutorFactory = remoteExecutorFactory;
	}

	/**
	 * Opens a new session on every call; the caller owns the returned executor and must release
	 * its session, which exec does in its finally block.
	 */
	private RemoteExecutor connect(AppHost host) 
	{
		RemoteExecutorType type = RemoteExecutorType.SSH_LINUX64;
		RemoteExecutor remoteExecutor = remoteExecutorFactory.getRemoteExecutor(type);
		remoteExecutor.createSession(host.getSessionParams());
		return remoteExecutor;
	}
	
	/**
	 * Shared path for every operation: connect, run the command with the input, return the reply
	 * parsed as outputClass. The finally block calls Util.removeSession whether the script call
	 * returns or throws, and exceptions still propagate to the caller; if connect itself throws,
	 * removeSession receives null.
	 */
	private <OutputType> OutputType exec(AppHost host, Object input, Class<OutputType> outputClass, RemoteExecutorCallBack callBack, String command) 
	{
		RemoteExecutor remoteExecutor = null;
		try 
		{
			remoteExecutor = connect(host);
			// The result type depends on exec honouring outputClass.
			OutputType output = remoteExecutor.exec(command, input, outputClass, callBack);
			return output;
		}
		finally 
		{
			Util.removeSession(remoteExecutor);
		}
	}
	
	/**
	 * Sends the request to the default unix agent script.
	 */
	private <OutputType> OutputType exec(AppHost host, Object input, Class<OutputType> outputClass, RemoteExecutorCallBack callBack) 
	{
		return exec(host, input, outputClass, callBack, COMMAND);
	}
	
	/**
	 * Like every public operation here, returns the reply without checking isSuccess, so callers
	 * must test it themselves, as CacheRescanStep does for rescan.
	 */
	public GetInitiatorsOutput getInitiators(AppHost host, GetInitiatorsInput input, RemoteExecutorCallBack callBack)
	{
		return exec(host, input, GetInitiatorsOutput.class, callBack);
	}
	
	/**
	 * restore and restoreApp send the same RestoreInput and parse the same RestoreOutput; they
	 * differ only in the script, the unix agent here and the cache agent in restoreApp.
	 */
	public RestoreOutput restore(AppHost host, RestoreInput input, RemoteExecutorCallBack callBack)
	{
		return exec(host, input, RestoreOutput.class, callBack);
	}

	public RestoreOutput restoreApp(AppHost host, RestoreInput input, RemoteExecutorCallBack callBack)
    {
        return exec(host, input, RestoreOutput.class, callBack, CACHE_COMMAND);
    }
	
    /**
     * Cache agent counterpart of cleanup, with the same request and reply types.
     */
    public CleanupOutput cleanupApp(AppHost host, CleanupInput input, RemoteExecutorCallBack callBack)
    {
        return exec(host, input, CleanupOutput.class, callBack, CACHE_COMMAND);
    }
    
	public CleanupOutput cleanup(AppHost host, CleanupInput input, RemoteExecutorCallBack callBack)
	{
		return exec(host, input, CleanupOutput.class, callBack);
	}
	
	public RescanOutput rescan(AppHost host, RescanInput input, RemoteExecutorCallBack callBack)
	{
		return exec(host, input, RescanOutput.class, callBack);
	}
	
	/**
	 * The reply lists each instance with per-database issuccess flags, plus a backupmetadata map.
	 */
	public LogSnapshotOutput logSnapshot(AppHost host, LogSnapshotInput input, RemoteExecutorCallBack callBack)
	{
		return exec(host, input, LogSnapshotOutput.class, callBack);
	}
	
	/**
	 * Common reply base: every response class extends it, so each script's issuccess flag is read
	 * the same way. Unknown JSON keys are ignored, so extra fields in a reply do not fail parsing.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Output
	{
		@JsonProperty
		private Boolean issuccess;
		
		/**
		 * Lets Jackson, and subclasses without their own constructor, create an instance with
		 * issuccess unset.
		 */
		public Output()
		{
		}
		
		public Output(Boolean issuccess)
		{
			this.issuccess = issuccess;
		}

		/**
		 * A missing or null issuccess counts as failure: a reply of {} gives false, one with
		 * issuccess true gives true.
		 */
		public Boolean isSuccess()
		{
			return issuccess!=null && issuccess.booleanValue();
		}
	}
	
	/**
	 * Holds only the command field, so it serializes as a one-key object naming getinitiators.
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
		 * initiators is read without a null check, so calling this on a reply that had no
		 * initiators key throws NullPointerException; the same holds for getIscsiInitiators.
		 */
		public String[] getFcInitiators()
		{
			return initiators.fc;
		}
		
		public String[] getIscsiInitiators()
		{
			return initiators.iscsi;
		}
		
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Initiators
		{
			@JsonProperty
			private String[] fc;
			@JsonProperty
			private String[] iscsi;
		}
	}
	
	/**
	 * Body of a restore request, filled through setters and the add methods before being handed to
	 * restore or restoreApp. The collections start empty rather than null, so the add methods work
	 * at once and an untouched request still sends empty databases, diskmappings and
	 * backupmetadata.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RestoreInput
	{
		public static String TYPE_IA = "IA";
		public static String TYPE_CLONE = "clone";
		public static String TYPE_MASKING = "masking";

		@JsonProperty
		private String command = "restore";
		@JsonProperty
		private String type;
		@JsonProperty
		private List<Database> databases = new ArrayList<Database>();
		@JsonProperty
		private Destination destination;
		@JsonProperty
		private String nodeId;
		@JsonProperty
		private String maskingscript;
		@JsonProperty
		private Map<String, List<DiskMapping>> diskmappings = new HashMap<String, List<DiskMapping>>();
		/**
		 * Keyed by version, then by id, as filled by addBackupmetadata.
		 */
		@JsonProperty
		private Map<String, Map<String, Object>> backupmetadata = new HashMap<String, Map<String, Object>>();
		@JsonProperty
		private Boolean createRmanEntries;
		@JsonProperty
		private Boolean isDevOps;
        /**
         * Untyped, so Jackson writes whatever structure the caller sets.
         */
        @JsonProperty
        private Object applicationOption;
        @JsonProperty
        private Boolean overwriteExistingDb;
        @JsonProperty
        private Object restoreOutput;

		/**
		 * Builds a one-line summary of type, databases, nodeId, backupmetadata, applicationOption
		 * and diskmappings, each followed by a comma, so the text ends with a trailing comma.
		 * Destination, maskingscript and the Boolean flags are left out, and list and map parts
		 * rely on their elements' toString, which Database and DiskMapping do not override.
		 */
		public String printMe(){
		    StringBuffer stBuffer = new StringBuffer();
		    
		        
		    stBuffer.append("type :"+ type);
		    stBuffer.append(",");
		    
		    stBuffer.append("databases:" + databases.toString());
            stBuffer.append(",");
		    
            stBuffer.append("nodeId:" + nodeId);
            stBuffer.append(",");

            stBuffer.append("backupmetadata:" + backupmetadata.toString());
            stBuffer.append(",");

            stBuffer.append("applicationOption:" + applicationOption);
            stBuffer.append(",");

            stBuffer.append("diskmappings:" + diskmappings.toString());
            stBuffer.append(",");
		    
		    return stBuffer.toString();
		    
		}

		public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<Database> getDatabases() {
            return databases;
        }

        public void setDatabases(List<Database> databases) {
            this.databases = databases;
        }
        
        public void addDatabase(Database database){
            databases.add(database);
        }

        public Object getRestoreOutput() {
            return restoreOutput;
        }

        public void setRestoreOutput(Object restoreOutput) {
            this.restoreOutput = restoreOutput;
        }

        public Destination getDestination() {
            return destination;
        }

        public void setDestination(Destination destination) {
            this.destination = destination;
        }

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        public void setMaskingscript(String maskingscript) {
            this.maskingscript = maskingscript;
        }

        public Map<String, List<DiskMapping>> getDiskmappings() {
            return diskmappings;
        }

        public void setDiskmappings(Map<String, List<DiskMapping>> diskmappings) {
            this.diskmappings = diskmappings;
        }
        
        /**
         * Groups mappings by version, creating the list on first use of that version. Example: a
         * mapping with source uuid ab12 for version 3, then one with source uuid AB12 for version
         * 3, keeps only the first; the same uuid under version 4 goes into a separate list.
         */
        public void addDiskmapping(String version, DiskMapping diskmapping){
            List<DiskMapping> list = diskmappings.get(version);
            if(list == null){
                list = new ArrayList<RestoreInput.DiskMapping>();
                diskmappings.put(version, list);
            }
            // skip mappings whose source disk is already listed for this version
            boolean isAdded = false;
            // The comparison is case-insensitive and reads source.uuid of both mappings, so every
            // mapping passed in needs a non-null source with a non-null uuid.
            for(DiskMapping added:list){
                if(added.source.uuid.equalsIgnoreCase(diskmapping.source.uuid)){
                    isAdded = true;
                    break;
                }
            }
            if(!isAdded){
                list.add(diskmapping);
            }
        }
        
        public Map<String, Map<String, Object>> getBackupmetadata() {
            return backupmetadata;
        }

        public void setBackupmetadata(Map<String, Map<String, Object>> backupmetadata) {
            this.backupmetadata = backupmetadata;
        }
        
        /**
         * Stores under version then id, creating the inner map on first use; a second call with
         * the same version and id replaces the earlier value.
         */
        public void addBackupmetadata(String version, String id, Object backupmetadata){
            Map<String, Object> map = this.backupmetadata.get(version);
            if(map == null){
                map = new HashMap<String, Object>();
                this.backupmetadata.put(version, map);
            }
            map.put(id, backupmetadata);
        }

		public Boolean getCreateRmanEntries() {
			return createRmanEntries;
		}

		public void setCreateRmanEntries(Boolean createRmanEntries) {
			this.createRmanEntries = createRmanEntries;
		}
		
        public Boolean isDevOps() {
            return isDevOps;
        }

        public void setDevOps(Boolean isDevOps) {
            this.isDevOps = isDevOps;
        }

        public Object getApplicationOption() {
            return applicationOption;
        }

        public void setApplicationOption(Object applicationOption) {
            this.applicationOption = applicationOption;
        }
       
		public Boolean getOverwriteExistingDb() {
            return overwriteExistingDb;
        }

        public void setOverwriteExistingDb(Boolean overwriteExistingDb) {
            this.overwriteExistingDb = overwriteExistingDb;
        }

        /**
         * Per-database entry of the restore request; it has only the full constructor, so all
         * seven values are set together.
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

			public Database(String name, String primaryKey, String newName, String pointInTime, 
			        String dataVersion, String logVersion, String rmanTag)
			{
				this.name = name;
				this.primaryKey = primaryKey;
				this.newName = newName;
				this.pointInTime = pointInTime;
	            this.dataVersion = dataVersion;
	            this.logVersion = logVersion;
                this.rmanTag = rmanTag;
			}
			
			public String getPrimaryKey() {
                return primaryKey;
            }

            public String getName() {
                return name;
            }

            public String getRmanTag() {
                return rmanTag;
            }

		}
		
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
		 * Pairs a source disk with its clone; source.uuid is the key addDiskmapping deduplicates
		 * on.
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
	 * Inside this class Database means RestoreOutput.Database, not the request's
	 * RestoreInput.Database, so the reply's databases list carries per-database success plus the
	 * new name and primary key.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RestoreOutput extends Output
	{
		@JsonProperty
		private String type;
		@JsonProperty
		private List<Database> databases;
		/**
		 * Kept untyped; its type matches the CleanupInput constructor parameter, so the value can
		 * be passed straight into a cleanup request.
		 */
		@JsonProperty
		private Object cleanupmetadata;
		
		public List<Database> getDatabases() {
			return databases;
		}
		
		public Object getCleanupMetadata()
		{
			return cleanupmetadata;
		}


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
			 * Same null-as-failure rule as Output.isSuccess, applied to one database.
			 */
			public Boolean isSuccess() {
				return issuccess!=null && issuccess.booleanValue();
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
	 * Request made of the fixed cleanup command and whatever cleanup metadata the caller passes to
	 * the constructor.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class CleanupInput
	{
		@JsonProperty
		private String command = "cleanup";
		@JsonProperty
		private Object cleanupmetadata;
		
		public CleanupInput(Object cleanupmetadata)
		{
			this.cleanupmetadata = cleanupmetadata;
		}
	}
	
	/**
	 * Adds only constructors; the Boolean one builds a reply with a chosen result without parsing
	 * one.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class CleanupOutput extends Output
	{
		public CleanupOutput()
		{
		}
		
		public CleanupOutput(Boolean issuccess)
		{
			super(issuccess);
		}
	}
	
	/**
	 * Single-field request naming the rescan command, sent by CacheRescanStep.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RescanInput
	{
		@JsonProperty
		private String command = "rescan";
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RescanOutput extends Output
	{
	}
	
	/**
	 * Request tree of instances, each holding its databases; build it with addInstance and
	 * Instance.addDatabase before calling logSnapshot. Within this class Database resolves to
	 * LogSnapshotInput.Database.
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
	 * Reply counterpart of the log snapshot request: instances with per-database issuccess flags,
	 * plus an untyped backupmetadata map. Instance and Database here are this class's own nested
	 * types, not the request's.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class LogSnapshotOutput extends Output
	{
		@JsonProperty
		private List<Instance> instances;
		@JsonProperty
		private Map<String, Object> backupmetadata;
		
		public List<Instance> getInstances()
		{
			return instances;
		}
		
		public Map<String, Object> getBackupmetadata()
		{
			return backupmetadata;
		}
		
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
			
			public Boolean isSuccess() {
				return issuccess!=null && issuccess.booleanValue();
			}
		}
	}
}
