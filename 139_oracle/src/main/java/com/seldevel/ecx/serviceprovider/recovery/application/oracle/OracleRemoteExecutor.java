/*
 * Builds request objects whose fields are marked for Jackson serialization, runs one remote shell
 * script with them over an SSH_LINUX64 executor, and returns the reply parsed into typed result
 * classes. Each public operation (getInitiators, restore, cleanup, rescan, logSnapshot) passes its
 * input to the private exec. exec opens a fresh session from the injected factory using the host's
 * session parameters, runs COMMAND once and releases the session in a finally block. Every input
 * class carries a fixed command field that tells the script which operation to perform. Every
 * reply class extends Output, so callers can check one success flag the same way. The factory is
 * the only state held between calls.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.oracle;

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

public class OracleRemoteExecutor
{
	/**
	 * The same script name is used for every operation; the command field inside the input object
	 * chooses the operation, not this name.
	 */
	public static final String COMMAND = "oracletools.sh";
	public static final RemoteExecutorType TYPE = RemoteExecutorType.SSH_LINUX64;

	private RemoteExecutorFactory remoteExecutorFactory;

	/**
	 * Copies the four guest connection entries under the key names used for session parameters; a
	 * key absent from nodeInfo becomes a null value under the new key rather than a missing entry.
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

	public OracleRemoteExecutor(RemoteExecutorFactory remoteExecutorFactory)
	{
		this.remoteExecutorFactory = remoteExecutorFactory;
	}

	/**
	 * Each call gets a new executor from the factory and opens a session with the host's own
	 * parameters, so no session is reused across operations.
	 */
	private RemoteExecutor connect(AppHost host)
	{
		RemoteExecutorType type = RemoteExecutorType.SSH_LINUX64;
		RemoteExecutor remoteExecutor = this.remoteExecutorFactory.getRemoteExecutor(type);
		remoteExecutor.createSession(host.getSessionParams());
		return remoteExecutor;
	}

	/**
	 * Shared path for every public operation: connect, run COMMAND with input, have the executor
	 * map the reply into outputClass, and pass callBack for progress and cancellation. The finally
	 * block releases the session whether the run returns or throws, so callers never close
	 * anything themselves; exceptions from connect or exec still reach the caller.
	 */
	private <OutputType> OutputType exec(AppHost host, Object input, Class<OutputType> outputClass, RemoteExecutorCallBack callBack)
	{
		// Declared outside the try so the finally block can reach it; it is still null there if
		// connect fails.
		RemoteExecutor remoteExecutor = null;
		try
		{
			remoteExecutor = connect(host);
			OutputType output = remoteExecutor.exec(COMMAND, input, outputClass, callBack);
			return output;
		}
		finally
		{
			Util.removeSession(remoteExecutor);
		}
	}

	/**
	 * Base reply type; ignoreUnknown lets the script return extra fields without breaking parsing.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Output
	{
		@JsonProperty
		private Boolean issuccess;

		/**
		 * A missing or null issuccess counts as failure, so only an explicit true in the reply
		 * returns true.
		 */
		public Boolean isSuccess()
		{
			return this.issuccess != null && this.issuccess.booleanValue();
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class GetInitiatorsInput
	{
		@JsonProperty
		private String command = "getinitiators";
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class GetInitiatorsOutput extends OracleRemoteExecutor.Output
	{
		/**
		 * Nested object holding separate fc and iscsi initiator arrays, which the two getters
		 * below read directly.
		 */
		@JsonProperty
		private Initiators initiators;

		public String[] getFcInitiators()
		{
			return this.initiators.fc;
		}

		public String[] getIscsiInitiators()
		{
			return this.initiators.iscsi;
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

	public GetInitiatorsOutput getInitiators(AppHost host, GetInitiatorsInput input, RemoteExecutorCallBack callBack)
	{
		return exec(host, input, GetInitiatorsOutput.class, callBack);
	}

	/**
	 * Request for restoring one or more databases to a destination; the TYPE_ constants name the
	 * values offered for type. Disk mappings and backup metadata are grouped under a version key,
	 * the same key the add methods below take, so each version's entries are sent together.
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
		private List<RestoreInput.Database> databases = new ArrayList();
		@JsonProperty
		private RestoreInput.Destination destination;

		@JsonProperty
		private String nodeId;
		@JsonProperty
		private String maskingscript;
		/**
		 * Keyed by version; each value lists source-to-clone disk pairs for that version.
		 */
		@JsonProperty
		private Map<String, List<RestoreInput.DiskMapping>> diskmappings = new HashMap();
		@JsonProperty
		private Map<String, Map<String, Object>> backupmetadata = new HashMap();

		/**
		 * This and the other Boolean fields stay null unless set, and their getters return them as
		 * is, so callers must handle null.
		 */
		@JsonProperty
		private Boolean createRmanEntries;

		@JsonProperty
		private Boolean isDevOps;

		/**
		 * Held as a plain Object; its shape is whatever the caller sets.
		 */
		@JsonProperty
		private Object applicationOption;

		@JsonProperty
		private Boolean overwriteExistingDb;

		public String getType()
		{
			return this.type;
		}

		public void setType(String type)
		{
			this.type = type;
		}

		public List<RestoreInput.Database> getDatabases()
		{
			return this.databases;
		}

		public void setDatabases(List<RestoreInput.Database> databases)
		{
			this.databases = databases;
		}

		public void addDatabase(RestoreInput.Database database)
		{
			this.databases.add(database);
		}

		public RestoreInput.Destination getDestination()
		{
			return this.destination;
		}

		public void setDestination(RestoreInput.Destination destination)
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

		public Map<String, List<RestoreInput.DiskMapping>> getDiskmappings()
		{
			return this.diskmappings;
		}

		public void setDiskmappings(Map<String, List<RestoreInput.DiskMapping>> diskmappings)
		{
			this.diskmappings = diskmappings;
		}

		// Adds the mapping unless one for the same source disk is already present for this version
		public void addDiskmapping(String version, RestoreInput.DiskMapping diskmapping)
		{
			// The per-version list is created on first use. Matching compares source uuids
			// ignoring case: adding a mapping whose source uuid is "abc" to version "v1" after one
			// with "ABC" leaves the list unchanged. The same mapping under version "v2" is still
			// added, since each version has its own list.
			List<RestoreInput.DiskMapping> list = this.diskmappings.get(version);
			if (list == null)
			{
				list = new ArrayList();
				this.diskmappings.put(version, list);
			}
			boolean isAdded = false;
			for (RestoreInput.DiskMapping added : list)
			{
				if (added.source.uuid.equalsIgnoreCase(diskmapping.source.uuid))
				{
					isAdded = true;
					break;
				}
			}
			if (!isAdded) {
				list.add(diskmapping);
			}
		}

		public Map<String, Map<String, Object>> getBackupmetadata()
		{
			return this.backupmetadata;
		}

		public void setBackupmetadata(Map<String, Map<String, Object>> backupmetadata)
		{
			this.backupmetadata = backupmetadata;
		}

		/**
		 * Creates the version's inner map on first use; a second call with the same version and id
		 * replaces the earlier value, so each id keeps only its last metadata.
		 */
		public void addBackupmetadata(String version, String id, Object backupmetadata)
		{
			Map<String, Object> map = this.backupmetadata.get(version);
			if (map == null)
			{
				map = new HashMap();
				this.backupmetadata.put(version, map);
			}
			map.put(id, backupmetadata);
		}

		public Boolean getCreateRmanEntries()
		{
			return this.createRmanEntries;
		}

		public void setCreateRmanEntries(Boolean createRmanEntries)
		{
			this.createRmanEntries = createRmanEntries;
		}

		public Boolean isDevOps()
		{
			return this.isDevOps;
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
		 * All fields are fixed at construction; apart from the three getters they only reach the
		 * script through serialization.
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
				return this.primaryKey;
			}

			public String getName()
			{
				return this.name;
			}

			public String getRmanTag()
			{
				return this.rmanTag;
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

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class DiskMapping
		{
			@JsonProperty
			private RestoreInput.Disk source;
			@JsonProperty
			private RestoreInput.Disk clone;

			public DiskMapping(RestoreInput.Disk source, RestoreInput.Disk clone)
			{
				this.source = source;
				this.clone = clone;
			}
		}

		/**
		 * The three-argument constructor leaves server and sharename null; the five-argument form
		 * sets every field.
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
			@JsonProperty
			private List<String> server;
			@JsonProperty
			private String sharename;

			public Disk(String type, String vendor, String uuid)
			{
				this.type = type;
				this.vendor = vendor;
				this.uuid = uuid;
				this.server = null;
				this.sharename = null;
			}

			public Disk(String type, String vendor, String uuid, List<String> server, String sharename)
			{
				this.type = type;
				this.vendor = vendor;
				this.uuid = uuid;
				this.server = server;
				this.sharename = sharename;
			}
		}
	}

	/**
	 * Restore reply with a result list per database; cleanupmetadata is kept as an opaque Object
	 * of the same type CleanupInput accepts.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RestoreOutput extends OracleRemoteExecutor.Output
	{
		@JsonProperty
		private String type;
		@JsonProperty
		private List<RestoreOutput.Database> databases;

		@JsonProperty
		private Object cleanupmetadata;

		public List<RestoreOutput.Database> getDatabases()
		{
			return this.databases;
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
			 * Each database has its own success flag, independent of the overall flag inherited
			 * from Output, so the two can disagree.
			 */
			public Boolean isSuccess()
			{
				return this.issuccess != null && this.issuccess.booleanValue();
			}

			public String getName()
			{
				return this.name;
			}

			public String getPrimaryKey()
			{
				return this.primaryKey;
			}

			public String getNewName()
			{
				return this.newName;
			}

			public String getNewPrimaryKey()
			{
				return this.newPrimaryKey;
			}
		}
	}

	/**
	 * restore, cleanup, rescan and logSnapshot differ only in their input and reply types; all go
	 * through exec.
	 */
	public RestoreOutput restore(AppHost host, RestoreInput input, RemoteExecutorCallBack callBack)
	{
		return exec(host, input, RestoreOutput.class, callBack);
	}

	/**
	 * Wraps an opaque cleanup metadata object, the type RestoreOutput.getCleanupMetadata returns,
	 * under the cleanup command.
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
	 * Adds nothing to Output; only the success flag is available.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class CleanupOutput extends OracleRemoteExecutor.Output
	{
	}

	public CleanupOutput cleanup(AppHost host, CleanupInput input, RemoteExecutorCallBack callBack)
	{
		return exec(host, input, CleanupOutput.class, callBack);
	}

	/**
	 * Carries only the operation name, with no parameters.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RescanInput
	{
		@JsonProperty
		private String command = "rescan";
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RescanOutput extends OracleRemoteExecutor.Output
	{
	}

	public RescanOutput rescan(AppHost host, RescanInput input, RemoteExecutorCallBack callBack)
	{
		return exec(host, input, RescanOutput.class, callBack);
	}

	/**
	 * Request listing instances, each with its databases. Build it by adding Instance objects,
	 * each filled through its own addDatabase, before calling logSnapshot.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class LogSnapshotInput
	{
		@JsonProperty
		private String command = "logsnapshot";
		@JsonProperty
		private List<OracleRemoteExecutor.LogSnapshotInput.Instance> instances = new ArrayList();

		public void addInstance(OracleRemoteExecutor.LogSnapshotInput.Instance instance)
		{
			this.instances.add(instance);
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Instance
		{
			@JsonProperty
			private String name;
			@JsonProperty
			private String primaryKey;
			@JsonProperty
			private List<OracleRemoteExecutor.LogSnapshotInput.Database> databases = new ArrayList();

			public Instance(String name, String primaryKey)
			{
				this.name = name;
				this.primaryKey = primaryKey;
			}

			public void addDatabase(OracleRemoteExecutor.LogSnapshotInput.Database database)
			{
				this.databases.add(database);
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
	 * Reply with the same instance-to-database nesting as the request, plus a success flag per
	 * database and a single backupmetadata map.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class LogSnapshotOutput extends OracleRemoteExecutor.Output
	{
		@JsonProperty
		private List<OracleRemoteExecutor.LogSnapshotOutput.Instance> instances;
		@JsonProperty
		private Map<String, Object> backupmetadata;

		public List<OracleRemoteExecutor.LogSnapshotOutput.Instance> getInstances()
		{
			return this.instances;
		}

		public Map<String, Object> getBackupmetadata()
		{
			return this.backupmetadata;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Instance
		{
			@JsonProperty
			private String name;
			@JsonProperty
			private String primaryKey;
			/**
			 * Starts as an empty list, so an instance the reply lists without a databases field
			 * yields an empty list rather than null.
			 */
			@JsonProperty
			private List<OracleRemoteExecutor.LogSnapshotOutput.Database> databases = new ArrayList();

			public String getName()
			{
				return this.name;
			}

			public String getPrimaryKey()
			{
				return this.primaryKey;
			}

			public List<OracleRemoteExecutor.LogSnapshotOutput.Database> getDatabases()
			{
				return this.databases;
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
				return this.name;
			}

			public String getPrimaryKey()
			{
				return this.primaryKey;
			}

			public Boolean isSuccess()
			{
				return this.issuccess != null && this.issuccess.booleanValue();
			}
		}
	}

	public LogSnapshotOutput logSnapshot(AppHost host, LogSnapshotInput input, RemoteExecutorCallBack callBack)
	{
		return exec(host, input, LogSnapshotOutput.class, callBack);
	}
}
