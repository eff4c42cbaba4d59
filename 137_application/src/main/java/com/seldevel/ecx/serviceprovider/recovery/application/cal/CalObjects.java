/*
 * Holds the JSON request and response shapes exchanged with an external agent, with one Input
 * subclass and one Output subclass per command. Each Input subclass passes its fixed command
 * string (for example "mount", "restore" or "logflush") to the Input constructor. Callers then
 * fill optional fields through setters or add methods before Jackson serializes the object.
 * Responses are read into the Output subclasses, whose shared isSuccess and isPartial turn absent
 * flags into false. Most types carry @JsonIgnoreProperties(ignoreUnknown = true), so extra keys in
 * a response are dropped instead of failing deserialization.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;
import com.seldevel.ecx.serviceprovider.recovery.common.AzureRegistrationInfo;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pure namespace: the outer class has no fields or methods, and every nested type is static, so
 * Jackson can create each one without an enclosing CalObjects instance.
 */
@SuppressWarnings("squid:S1192")
public class CalObjects {

	/**
	 * Immutable path and name pair, set once in the constructor; unlike most types here it has no
	 * Jackson annotations.
	 */
	public static class UploadFile {

		private final String path;
		private final String name;

		public UploadFile(String path, String name) {

			this.path = path;
			this.name = name;
		}

		public String getPath() {
			return path;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Identifies the job a command belongs to and is embedded in each Input through the Input
	 * constructors.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class JobInfo {

		@JsonProperty
		private String id;
		@JsonProperty
		private String name;
		/**
		 * Defaults to RESTORE and neither the constructor nor any method changes it, so each
		 * JobInfo created in this code is serialized with that type.
		 */
		@JsonProperty
		private String type = "RESTORE";
		@JsonProperty
		private String startTimeUTC;

		/**
		 * startTimeUTC is kept as a caller-formatted string; nothing here parses or validates it.
		 */
		public JobInfo(String id, String name, String startTimeUTC) {

			this.id	= id;
			this.name = name;
			this.startTimeUTC = startTimeUTC;
		}

		public String getName() {
			return name;
		}

	}

	/**
	 * Authentication bundle sent to the agent: the endpoint URL, the session id string and a token
	 * derived from them.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Credential {

		@JsonProperty
		private String url;
		@JsonProperty
		private String sessionId;
		@JsonProperty
		private String token;

		public Credential(String url, String sessionId, String token) {

			this.url = url;
			this.sessionId	= sessionId;
			this.token = token;
		}

		/**
		 * Builds the token first via Util.createSecureToken from the same service, session and
		 * URL, then stores the session's string ID beside it. The url in the result is therefore
		 * exactly the URL the token was created for. A null sessionId fails with
		 * NullPointerException no later than the getID call.
		 */
		public static Credential toCal(AuthService authService, SessionIdentifier sessionId, String url) {

			String token = Util.createSecureToken(authService, sessionId, url);
			return new Credential(url, sessionId.getID(), token);
		}

	}

	/**
	 * Binds a credential to a named application instance; a list of these travels in
	 * Input.appcredentials.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class AppCredential {

		@JsonProperty
		private String instanceName;
		@JsonProperty
		private Credential credential;

		public AppCredential(String instanceName, Credential credential) {
			this.instanceName = instanceName;
			this.credential = credential;
		}

	}

	/**
	 * Common request body: the command string picked by each subclass constructor, the job,
	 * optional per-instance credentials and an optional system credential. command has no setter,
	 * so it cannot change after construction.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Input {

		@JsonProperty
		JobInfo jobInfo;
		/**
		 * Null after the two-argument constructor until setAppCredentials replaces it; the list is
		 * stored as passed, not copied.
		 */
		@JsonProperty
		List<AppCredential> appcredentials;
		@JsonProperty
		private String command;
		/**
		 * Only set through setSystemCredential; no constructor fills it, so it stays null unless a
		 * caller adds it.
		 */
		@JsonProperty
		Credential systemCredential;

		/**
		 * Subclasses that send credentials, such as discovery and cleanup, use this three-argument
		 * form.
		 */
		public Input(String command, JobInfo jobInfo, List<AppCredential> appcredentials) {
			this.command = command;
			this.jobInfo = jobInfo;
			this.appcredentials = appcredentials;
		}

		/**
		 * Delegates with a null credential list, for commands such as mount, unmount or rescan
		 * whose subclasses never pass credentials.
		 */
		public Input(String command, JobInfo jobInfo) {
			this(command, jobInfo, null);
		}

		public void setAppCredentials(List<AppCredential> appcredentials) {
			this.appcredentials = appcredentials;
		}

		public void setSystemCredential(Credential systemCredential) {
			this.systemCredential = systemCredential;
		}

		public String getCommand() {
			return command;
		}

		public JobInfo getJobInfo() {

			return jobInfo;
		}
	}

	/**
	 * Common response fields. The flags are Boolean wrappers, so a field missing from the agent's
	 * JSON stays null instead of taking a primitive default, and the accessors below decide how
	 * null is read.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Output {

		@JsonProperty
		private Boolean issuccess;
		@JsonProperty
		private Boolean partial;
		@JsonProperty
		private String message;

		/**
		 * Treats absent as failure: {"issuccess":true} gives true, while {} or {"issuccess":null}
		 * gives false. Unboxing cannot throw because the null check runs first.
		 */
		public boolean isSuccess() {
			return issuccess != null && issuccess;
		}

		/**
		 * Same null-as-false rule for the partial flag, so a response lacking partial reads as not
		 * partial.
		 */
		public boolean isPartial() {
			return partial != null && partial;
		}

		public String getMessage() {
			return message;
		}
	}

	/**
	 * Asks the agent for its initiators; the command is fixed to getinitiators and no credentials
	 * are attached.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class GetInitiatorsInput extends Input {

		public GetInitiatorsInput(JobInfo jobInfo) {

			super("getinitiators", jobInfo);

		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class GetInitiatorsOutput extends Output {

		@JsonProperty
		private Initiators initiators;

		/**
		 * Reads initiators without a null check, so the response must contain an initiators object
		 * or this throws NullPointerException. The returned array itself may be null when fc is
		 * absent.
		 */
		public String[] getFcInitiators() {

			return initiators.fc;
		}

		public String[] getIscsiInitiators() {

			return initiators.iscsi;
		}

		/**
		 * Separate from DiscoveryOutput.Initiators though shaped the same; each array is null when
		 * its key is missing.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Initiators {

			@JsonProperty
			private String[] fc;
			@JsonProperty
			private String[] iscsi;

		}
	}

	/**
	 * Discovery request sent as appdiscovery with per-instance credentials and a limitapps list
	 * that is passed through unchanged.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class DiscoveryInput extends Input {

		@JsonProperty
		private List<String> limitapps;

		private boolean skipIADatabases;
		
		/**
		 * Null unless setAzureRegistrationInfo is called; RestoreInput carries the same type
		 * through its own setter.
		 */
		@JsonProperty
		private AzureRegistrationInfo azureRegistrationInfo;

		public DiscoveryInput(JobInfo jobInfo, List<AppCredential> appcredentials, List<String> limitapps) {

			super("appdiscovery", jobInfo, appcredentials);
			this.limitapps = limitapps;
		}

		public void setSkipIADatabases(boolean val) {
			this.skipIADatabases = val;
		}
		
		public boolean isSkipIADatabases() {
			return this.skipIADatabases;
		}
		
		public void setAzureRegistrationInfo(AzureRegistrationInfo azureRegistrationInfo) {
			this.azureRegistrationInfo = azureRegistrationInfo;
		}	
	}

	/**
	 * Discovery result: host identity, the discovered instances with their capabilities, the
	 * host's initiators and addresses, and database groups. Each list is null when the agent omits
	 * it.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class DiscoveryOutput extends Output {

		@JsonProperty
		private String hostname;
		@JsonProperty
		private List<Instance> instances;
		@JsonProperty
		private Initiators initiators;
		@JsonProperty
		private List<String> ipAddresses;
		@JsonProperty
		private List<DatabaseGroup> databaseGroups;

		public String getHostname() {
			return hostname;
		}

		public List<Instance> getInstances() {
			return instances;
		}

		/**
		 * Null-safe: when the response has no initiators object this returns null instead of
		 * throwing. Otherwise it returns whatever fc array was sent, which may itself be null.
		 */
		public String[] getFcInitiators() {
			return initiators != null ? initiators.fc : null;
		}

		public String[] getIscsiInitiators() {
			return initiators != null ? initiators.iscsi : null;
		}

		public List<String> getIpAddresses() {
			return ipAddresses;
		}

		public List<DatabaseGroup> getDatabaseGroups() {
			return databaseGroups;
		}

		/**
		 * One discovered application instance. needsSystemCredential is a primitive, so a missing
		 * key reads as false, while every other field stays null when absent.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Instance {

			@JsonProperty
			private String applicationType;
			@JsonProperty
			private String applicationFullName;
			@JsonProperty
			private String name;
			@JsonProperty
			private String primaryKey;
			@JsonProperty
			private String clusterType;
			@JsonProperty
			private List<String> preferredNodes;
			/**
			 * Maps a string key to a list of host strings as sent by the agent; no structure
			 * beyond that is checked here.
			 */
			@JsonProperty
			private Map<String, List<String>> clusterHosts;
			@JsonProperty
			private Capabilities capabilities;
			@JsonProperty
			private List<Database> databases;
			@JsonProperty
			private boolean needsSystemCredential;
			
			public String getApplicationType() {
				return applicationType;
			}

			public String getApplicationFullName() {
				return applicationFullName;
			}
			
			public String getName() {
				return name;
			}

			public String getPrimaryKey() {
				return primaryKey;
			}

			public String getClusterType() {
				return clusterType;
			}

			public List<String> getPreferredNodes() {
				return preferredNodes;
			}

			public Map<String, List<String>> getClusterHosts() {
				return clusterHosts;
			}

			public Capabilities getCapabilities() {
				return capabilities;
			}

			public List<Database> getDatabases() {
				return databases;
			}

			public boolean getNeedsSystemCredential() {
				return needsSystemCredential;
			}

			/**
			 * Database entry inside a discovered instance, holding only its key and job group
			 * name; other keys in the JSON are dropped because unknown properties are ignored.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Database {

				@JsonProperty
				private String primaryKey;
				@JsonProperty
				private String jobGroupName;

				public String getPrimaryKey() {
					return primaryKey;
				}

				public String getJobGroupName() {
					return jobGroupName;
				}

			}

		}

		/**
		 * Lists the commands an instance supports; each element is built as the SupportedCommand
		 * subtype chosen by its command name.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Capabilities {

			@JsonProperty
			List<SupportedCommand> supportedCommands;

			public List<SupportedCommand> getSupportedCommands() {
				return supportedCommands;
			}
		}

		/**
		 * Jackson reads the command property of each element to pick the subclass:
		 * {"command":"restore"} becomes RestoreSupportedCommand and {"command":"logflush"} becomes
		 * LogFlushSupportedCommand. A missing or unlisted name such as "rescan" falls back to
		 * plain SupportedCommand through defaultImpl instead of failing. Adding a new typed
		 * command needs both a subclass and an entry in this list.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "command", defaultImpl = SupportedCommand.class)
		@JsonSubTypes({
			@JsonSubTypes.Type(value = DisableLogBackupSupportedCommand.class, name = "disablelogbackup"),
			@JsonSubTypes.Type(value = EnableLogBackupSupportedCommand.class, name = "enablelogbackup"),
			@JsonSubTypes.Type(value = LogFlushSupportedCommand.class, name = "logflush"),
			@JsonSubTypes.Type(value = RestoreValidateSupportedCommand.class, name = "restorevalidate"),
			@JsonSubTypes.Type(value = RestoreSupportedCommand.class, name = "restore"),
			@JsonSubTypes.Type(value = RestoreCleanupSupportedCommand.class, name = "restorecleanup")
		})
		public static class SupportedCommand {

			// Named values for location; the field keeps whatever string the agent sends, so these
			// are not enforced during deserialization.
			public static String LOCATION_ALL = "ALL";
			public static String LOCATION_PREFERRED = "PREFERRED";

			// Named values for sequence, likewise not checked when a response is read.
			public static String SEQUENCE_SERIAL = "SERIAL";
			public static String SEQUENCE_PARALLEL = "PARALLEL";
			public static String SEQUENCE_PREFERRED_NODE_FIRST = "PREFERRED_NODE_FIRST";

			// With JsonTypeInfo.As.PROPERTY the command key is consumed as the type id, so only
			// location and sequence are stored on the base class.
			@JsonProperty
			private String location;

			@JsonProperty
			private String sequence;

			public String getLocation() {
				return location;
			}

			public String getSequence() {
				return sequence;
			}
		}

		/**
		 * Disable-log-backup capability whose three booleans come from a nested options object;
		 * each accessor yields false when options is missing or the flag inside it is absent.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class DisableLogBackupSupportedCommand extends SupportedCommand {

			@JsonProperty
			private Options options;

			public Options getOptions() {
				return options;
			}

			/**
			 * Example: {"command":"disablelogbackup"} with no options returns false here, as does
			 * options {"disableBeforeRestoreOriginal":null}; only an explicit true returns true.
			 */
			public boolean isDisableBeforeRestoreOriginal() {
				return options != null ? options.isDisableBeforeRestoreOriginal() : false;
			}

			public boolean isDisableBeforeRestoreAlternate() {
				return options != null ? options.isDisableBeforeRestoreAlternate() : false;
			}

			public boolean isDisableBeforeTemporaryPITSnapshot() {
				return options != null ? options.isDisableBeforeTemporaryPITSnapshot() : false;
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Options {

				@JsonProperty
				private Boolean disableBeforeRestoreOriginal;
				@JsonProperty
				private Boolean disableBeforeRestoreAlternate;
				@JsonProperty
				private Boolean disableBeforeTemporaryPITSnapshot;

				/**
				 * Unboxes only after the null check, so an absent flag reads false rather than
				 * throwing.
				 */
				public boolean isDisableBeforeRestoreOriginal() {
					return disableBeforeRestoreOriginal != null ? disableBeforeRestoreOriginal : false;
				}

				public boolean isDisableBeforeRestoreAlternate() {
					return disableBeforeRestoreAlternate != null ? disableBeforeRestoreAlternate : false;
				}

				public boolean isDisableBeforeTemporaryPITSnapshot() {
					return disableBeforeTemporaryPITSnapshot != null ? disableBeforeTemporaryPITSnapshot : false;
				}

			}
		}

		/**
		 * Carries only the inherited location and sequence; it exists so the enablelogbackup name
		 * maps to a class of its own.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class EnableLogBackupSupportedCommand extends SupportedCommand {

		}

		/**
		 * Same as above for logflush: a distinct class with no fields beyond the base ones.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class LogFlushSupportedCommand extends SupportedCommand {

		}

		/**
		 * Same as above for restorevalidate.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class RestoreValidateSupportedCommand extends SupportedCommand {

		}

		/**
		 * Restore capability. The mounted-path flags and options are read both at this level and
		 * inside options, and nothing here merges the two. These getters return the raw Boolean,
		 * unlike the disable-log-backup accessors, so callers must null-check before unboxing or
		 * risk NullPointerException.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class RestoreSupportedCommand extends SupportedCommand {

			@JsonProperty
			private Boolean requiresMountedPathForData;
			@JsonProperty
			private Boolean requiresMountedPathForLogs;
			/**
			 * Untyped, so Jackson keeps any JSON value here as maps, lists or scalars.
			 */
			@JsonProperty
			private Object mountedPathOptions;
			@JsonProperty
			private Options options;

			public Boolean isRequiresMountedPathForData() {
				return requiresMountedPathForData;
			}

			public Boolean isRequiresMountedPathForLogs() {
				return requiresMountedPathForLogs;
			}

			public Object getMountedPathOptions() {
				return mountedPathOptions;
			}

			public Options getOptions() {
				return options;
			}

			/**
			 * Per-command restore options; every getter returns null for a key the agent omitted.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Options {

				@JsonProperty
				private Boolean requiresMountedPathForData;
				@JsonProperty
				private Boolean requiresMountedPathForLogs;
				@JsonProperty
				private Object mountedPathOptions;
				@JsonProperty
				private Boolean supportsSingleMetadata;
				@JsonProperty
				private Boolean supportsMultipleMetadata;

				@JsonProperty
				private List<String> allowedIPAddresses;

				/**
				 * Exposed as getCommandPerJobGroup, a name that differs from the field; null when
				 * absent.
				 */
				@JsonProperty
				private Boolean oneCommandPerJobGroup;

				@JsonProperty
				private String jobGroupExecutionMode;
				
				@JsonProperty
				private Boolean granularRestoreUISupported;

				
				public Boolean getCommandPerJobGroup() {
					return oneCommandPerJobGroup;
				}

				public String getJobGroupExecutionMode() {
					return jobGroupExecutionMode;
				}
				
				public Boolean getGranularRestoreUISupported() {
					return granularRestoreUISupported;
				}

				public List<String> getAllowedIPAddresses() {
					return allowedIPAddresses;
				}

				public Boolean isRequiresMountedPathForData() {
					return requiresMountedPathForData;
				}

				public Boolean isRequiresMountedPathForLogs() {
					return requiresMountedPathForLogs;
				}

				public Object getMountedPathOptions() {
					return mountedPathOptions;
				}

				public Boolean isSupportsSingleMetadata() {
					return supportsSingleMetadata;
				}

				public Boolean isSupportsMultipleMetadata() {
					return supportsMultipleMetadata;
				}

			}
		}

		/**
		 * Same as above for restorecleanup.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class RestoreCleanupSupportedCommand extends SupportedCommand {

		}

		/**
		 * Initiator arrays read by the null-safe getters of DiscoveryOutput; it has no accessors
		 * of its own, so only code inside CalObjects reads them.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Initiators {

			@JsonProperty
			private String[] fc;
			@JsonProperty
			private String[] iscsi;
		}

		/**
		 * Links a database group to a primary instance key and a list of secondary instance keys;
		 * the keys are plain strings and nothing here checks that they match discovered instances.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class DatabaseGroup {

			@JsonProperty
			String name;

			@JsonProperty
			String primaryKey;

			@JsonProperty
			String primaryInstancePk;

			@JsonProperty
			List<String> secondaryInstancePks;

			public String getName() {
				return name;
			}

			public String getPrimaryKey() {
				return primaryKey;
			}

			public String getPrimaryInstancePk() {
				return primaryInstancePk;
			}

			public List<String> getSecondaryInstancePks() {
				return secondaryInstancePks;
			}
		}
	}

	/**
	 * Mount request built step by step: the constructor fixes the mount command, setters fill
	 * type, subType, recoveryType, nodeId and targets, and add methods append volumes, shares and
	 * disk mappings before serialization.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class MountInput extends Input {

		/**
		 * Named values for type, subType and recoveryType; the setters accept any string, so these
		 * are not enforced.
		 */
		public static String TYPE_FULL = "full";
		public static String TYPE_RESIGNATURE = "diskresignature";
		public static String SUBTYPE_FILE = "file";
		public static String SUBTYPE_APPLICATION = "application";
		public static String RECOVERY_TYPE_RESTORE = "restore";
		public static String RECOVERY_TYPE_IA = "ia";

		/**
		 * String keys for the applicationOptions map; nothing in this class inserts them itself,
		 * since the map is supplied whole through setApplicationOptions.
		 */
		public static String APP_OPTION_MOUNT_POINT_RENAME = "mountPointRename";
		public static String APP_OPTION_ENABLE_CLUSTER_SUPPORT = "enableClusterSupport";
		public static String APP_OPTION_MOUNTED_PATH_OPTIONS = "mountedPathOptions";
		public static String APP_OPTION_PERSIST_CREDS = "persistCreds";

		@JsonProperty
		private String type;

		@JsonProperty
		private String subType;

		@JsonProperty
		private String recoveryType;

		@JsonProperty
		private String nodeId;

		/**
		 * Left null until setTargets; unlike volumes and shares it has no add method and no empty
		 * default.
		 */
		@JsonProperty
		private List<Target> targets;

		/**
		 * Initialised empty so addVolume, addShare and addDiskMapping work right after
		 * construction. getVolumes and getShares return these live lists, so changes made through
		 * them show up in the request.
		 */
		@JsonProperty
		private List<Volume> volumes = new ArrayList<>();

		@JsonProperty
		private List<Share> shares = new ArrayList<>();

		/**
		 * Disk mappings grouped by restore version string. setDiskMappings can replace the map,
		 * and a null replacement makes addDiskMapping throw on its first get.
		 */
		@JsonProperty
		private Map<String, List<DiskMapping>> diskMappings = new HashMap<>();

		@JsonProperty
		private Map<String, Object> applicationOptions;

		public MountInput(JobInfo jobInfo) {

			super("mount", jobInfo);
		}

		public void setType(String type) {

			this.type = type;
		}

		public void setSubType(String subType) {

			this.subType = subType;
		}

		public void setRecoveryType(String recoveryType) {

			this.recoveryType = recoveryType;
		}

		public void setNodeId(String nodeId) {

			this.nodeId = nodeId;
		}

		public void setTargets(List<Target> targets) {

			this.targets = targets;
		}

		public List<Volume> getVolumes() {

			return volumes;
		}

		public void addVolume(Volume volume) {

			volumes.add(volume);
		}

		public List<Share> getShares() {

			return shares;
		}

		public void addShare(Share share) {

			shares.add(share);
		}

		public Map<String, List<DiskMapping>> getDiskMappings() {

			return diskMappings;
		}

		public void setDiskMappings(Map<String, List<DiskMapping>> diskMappings) {

			this.diskMappings = diskMappings;
		}

		/**
		 * Files the mapping under its version, creating that version's list on first use, and
		 * skips it when a mapping with the same source uuid, compared ignoring case, is already
		 * there. Example: with source uuid "AB12" stored under "v1", adding "ab12" under "v1" is
		 * dropped and the first mapping's clone is kept, while adding "ab12" under "v2" is stored.
		 * Once a version's list is non-empty, each stored mapping and the new one need a non-null
		 * source uuid, or the comparison throws NullPointerException.
		 */
		public void addDiskMapping(String version, DiskMapping diskMapping) {

			List<DiskMapping> list = diskMappings.get(version);

			if (list == null) {
				list = new ArrayList<>();
				diskMappings.put(version, list);
			}

			boolean isAdded = false;

			for (DiskMapping added : list) {
				if (added.source.uuid.equalsIgnoreCase(diskMapping.source.uuid)) {
					isAdded = true;
					break;
				}
			}

			if (!isAdded) {
				list.add(diskMapping);
			}
		}

		/**
		 * Returns the map typed as Object, so callers needing its entries must cast to Map;
		 * RestoreInput's getter returns the Map type directly.
		 */
		public Object getApplicationOptions() {
			return applicationOptions;
		}

		public void setApplicationOptions(Map<String, Object> applicationOptions) {
			this.applicationOptions = applicationOptions;
		}

		/**
		 * Volume to mount or restore, described by its id, original and new mount points, restore
		 * version and naming fields; disks starts empty and grows only through addDisk.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Volume {

			@JsonProperty
			private String id;

			@JsonProperty
			private List<String> mountPoints;
			
			@JsonProperty
			private List<String> newMountPoints;

			@JsonProperty
			private String restoreVersion;

			@JsonProperty
			private String name;
			@JsonProperty
			private String lvName;
			@JsonProperty
			private String vgName;
			@JsonProperty
			private String fsType;
			@JsonProperty
			private String volumeSerialNo;

			@JsonProperty
			private List<Disk> disks = new ArrayList<>();

			/**
			 * Opaque per-volume metadata carried into the request as any JSON value.
			 */
			@JsonProperty
			private Object volumeMetadata;

			/**
			 * Stores every argument as given, including the lists, so later changes to a caller's
			 * mountPoints list appear in this volume.
			 */
			public Volume(String id, List<String> mountPoints, List<String> newMountPoints,
							String restoreVersion, String name, String lvName, String vgName, String fsType, String volumeSerialNo,
							Object volumeMetadata) {

				this.id	= id;
				this.mountPoints	= mountPoints;
				this.newMountPoints	= newMountPoints;
				this.restoreVersion = restoreVersion;
				this.name = name;
				this.lvName = lvName;
				this.vgName = vgName;
				this.fsType = fsType;
				this.volumeSerialNo = volumeSerialNo;
				this.volumeMetadata	= volumeMetadata;
			}

			public String getId() {

				return id;
			}

			public List<String> getMountPoints() {

				return mountPoints;
			}

			public void setMountPoints(List<String> mountPoints) {
				this.mountPoints = mountPoints;
			}

			public List<String> getNewMountPoints() {

				return newMountPoints;
			}

			public void setNewMountPoints(List<String> newMountPoints) {
				this.newMountPoints = newMountPoints;
			}

			public String getRestoreVersion() {

				return restoreVersion;
			}

			public void addDisk(Disk disk) {

				disks.add(disk);
			}

			public String getName() {
				return name;
			}

			/**
			 * Partition-level disk description that is only written out; it has no getters and its
			 * fields are filled once by the constructor.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			@SuppressWarnings("unused")
			public static class Disk {

				@JsonProperty
				private String parentDisk;
				@JsonProperty
				private String partition;
				@JsonProperty
				private String partitionType;

				public Disk(String parentDisk, String partition, String partitionType) {
					this.parentDisk = parentDisk;
					this.partition = partition;
					this.partitionType = partitionType;
				}
			}

		}

		/**
		 * Network share to mount, for example one tagged with SHARE_TYPE_NFS, with credentials for
		 * the share and optionally for SSH.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Share {

			public static final String SHARE_TYPE_NFS = "nfs";

			@JsonProperty
			private List<String> mountPoints;
			@JsonProperty
			private List<String> newMountPoints;
			@JsonProperty
			private String restoreVersion;
			@JsonProperty
			private String shareType;
			@JsonProperty
			private String remoteHost;
			@JsonProperty
			private List<String> remoteHostAddresses;
			@JsonProperty
			private String shareName;
			@JsonProperty
			private ApplicationCredentials.Credentials credentials;
			@JsonProperty
			private ApplicationCredentials.SshCredentials sshCredential;

			public Share(List<String> mountPoints, List<String> newMountPoints, String restoreVersion,
			             String shareType,
			             List<String> remoteHostAddresses, String shareName, ApplicationCredentials.Credentials credentials, ApplicationCredentials.SshCredentials sshCredential) {
				this.mountPoints = mountPoints;
				this.newMountPoints = newMountPoints;
				this.restoreVersion = restoreVersion;
				this.shareType = shareType;
				this.remoteHostAddresses = remoteHostAddresses;
				// Takes the first address as the single remoteHost while the whole list is also
				// sent. An empty list throws NoSuchElementException and a null list throws
				// NullPointerException, so at least one address is required.
				this.remoteHost = remoteHostAddresses.iterator().next();
				this.shareName = shareName;
				this.credentials = credentials;
				this.sshCredential = sshCredential;
			}

		}

		/**
		 * Pairs a source disk with its clone; addDiskMapping reads source.uuid directly, which the
		 * language allows because both types are nested in CalObjects.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class DiskMapping {

			@JsonProperty
			private Disk source;
			@JsonProperty
			private Disk clone;

			public DiskMapping(Disk source, Disk clone) {

				this.source = source;
				this.clone = clone;
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Disk {

				@JsonProperty
				private String vendor;
				@JsonProperty
				private String uuid;

				public Disk(String vendor, String uuid) {

					this.vendor = vendor;
					this.uuid = uuid;
				}

			}
		}

		/**
		 * iSCSI target for the mount; type is always iscsi because no constructor or setter
		 * changes it.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Target {

			public static final String TYPE_ISCSI = "iscsi";

			@JsonProperty
			private String type = TYPE_ISCSI;
			@JsonProperty
			private String address;
			@JsonProperty
			private List<String> addresses;
			@JsonProperty
			private String iqn;
			@JsonProperty
			private ApplicationCredentials.SshCredentials sshCredential;

			public Target(List<String> addresses, String iqn, ApplicationCredentials.SshCredentials sshCredential) {

				this.addresses	= addresses;
				// Same first-element rule as Share: address is the first entry of addresses, so
				// the list must hold at least one address.
				this.address = addresses.iterator().next();
				this.iqn = iqn;
				this.sshCredential = sshCredential;
			}

		}

	}

	/**
	 * Mount result holding per-volume and per-share outcomes; either list is null when the agent
	 * omits it.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class MountOutput extends Output {

		@JsonProperty
		private String type;

		@JsonProperty
		private List<Volume> volumes;

		@JsonProperty
		private List<Share> shares;

		/**
		 * Untyped, so the agent's mount metadata is held as whatever JSON structure it sent.
		 */
		@JsonProperty
		private Object mountMetadata;

		public List<Volume> getVolumes() {

			return volumes;
		}

		public List<Share> getShares() {

			return shares;
		}

		public Object getMountMetadata() {

			return mountMetadata;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Volume {

			@JsonProperty
			private Boolean isSuccess;
			@JsonProperty
			private String id;
			@JsonProperty
			private String restoreVersion;
			@JsonProperty
			private List<String> mountPoints;
			@JsonProperty
			private List<String> newMountPoints;


			/**
			 * Returns a boxed Boolean that is never null: an absent isSuccess reads as false.
			 */
			public Boolean isSuccess() {

				return isSuccess != null && isSuccess;
			}

			public String getId() {

				return id;
			}

			public String getRestoreVersion() {

				return restoreVersion;
			}

			public List<String> getMountPoints() {

				return mountPoints;
			}

			public List<String> getNewMountPoints() {

				return newMountPoints;
			}

		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Share {

			@JsonProperty
			private Boolean isSuccess;
			@JsonProperty
			private String remoteHost;
			@JsonProperty
			private String remoteHostAddresses;
			@JsonProperty
			private String shareName;
			@JsonProperty
			private String restoreVersion;
			@JsonProperty
			private List<String> mountPoints;
			@JsonProperty
			private List<String> newMountPoints;

			public Boolean isSuccess() {
				return isSuccess != null && isSuccess;
			}

			public String getRemoteHost() {
				return remoteHost;
			}

			public String getRemoteHostAddresses() {
				return remoteHostAddresses;
			}

			public String getShareName() {
				return shareName;
			}

			public String getRestoreVersion() {
				return restoreVersion;
			}

			public List<String> getMountPoints() {
				return mountPoints;
			}

			public List<String> getNewMountPoints() {
				return newMountPoints;
			}
		}
	}

	/**
	 * Unmount request carrying back opaque mount metadata and a force flag; both are fixed at
	 * construction and have no setters.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UnmountInput extends Input {

		@JsonProperty
		private Object mountMetadata;

		@JsonProperty
		private boolean force;

		public UnmountInput(JobInfo jobInfo, Object mountMetadata, boolean force) {

			super("unmount", jobInfo);
			this.mountMetadata = mountMetadata;
			this.force = force;
		}

	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UnmountOutput extends Output {

	}

	/**
	 * File-level restore request: volumes to read from, file paths to restore and per-version
	 * mount point mappings, each starting empty and filled through add methods or setVolumes.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RestoreFileInput extends Input {

		public RestoreFileInput(JobInfo jobInfo) {

			super("filerestore", jobInfo);
		}

		/**
		 * Field initialisers run right after the super call, so these collections already exist
		 * when the constructor returns, even though they are declared below it.
		 */
		@JsonProperty
		private List<MountInput.Volume> volumes = new ArrayList<>();

		@JsonProperty
		private List<FilePath> filePaths = new ArrayList<>();

		@JsonProperty
		private Map<String, List<MountPointMapping>> mountPointMappings = new HashMap<>();


		public List<MountInput.Volume> getVolumes() {
			return volumes;
		}

		public void setVolumes(List<MountInput.Volume> volumes) {
			this.volumes = volumes;
		}

		public void addVolume(MountInput.Volume volume) {
			this.volumes.add(volume);
		}

		/**
		 * Groups mappings by version like MountInput.addDiskMapping but without any duplicate
		 * check: adding the same mapping twice under "v1" leaves two entries in that list.
		 */
		public void addMountPointMappings(String version, MountPointMapping mountPointMapping) {
			List<MountPointMapping> list = this.mountPointMappings.get(version);
			if (list == null) {
				list = new ArrayList<>();
				this.mountPointMappings.put(version, list);
			}
			list.add(mountPointMapping);
		}

		public void addFilePath (FilePath filePath) {
			this.filePaths.add(filePath);
		}

		public List<FilePath> getFilePaths() {
			return filePaths;
		}

		/**
		 * One file to restore, naming its path, volume, optional new path, overwrite choice and
		 * restore version; only the path can be read back.
		 */
		@SuppressWarnings("unused")
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class FilePath {

			public FilePath(String path, String volume, String newPath, boolean overwrite, String restoreVersion) {
				this.path = path;
				this.volume = volume;
				this.newPath = newPath;
				this.overwrite = overwrite;
				this.restoreVersion = restoreVersion;
			}

			@JsonProperty
			private String path;

			@JsonProperty
			private String volume;

			@JsonProperty
			private String newPath;

			@JsonProperty
			private boolean overwrite;

			@JsonProperty
			private String restoreVersion;

			public String getPath() {
				return path;
			}
		}
		@JsonIgnoreProperties(ignoreUnknown = true)
		@SuppressWarnings("unused")
		public static class MountPointMapping {
			@JsonProperty
			private List<String> originalMountPoints;
			@JsonProperty
			private List<String> newMountPoints;

			public MountPointMapping(List<String> originalMountPoints, List<String> newMountPoints) {

				this.originalMountPoints = originalMountPoints;
				this.newMountPoints = newMountPoints;
			}
		}
	}

	/**
	 * File restore result whose entries report a success flag and message per path.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RestoreFileOutput extends Output {

		@JsonProperty
		private List<FilePath> filePaths;

		public List<FilePath> getFilePaths() {
			return filePaths;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class FilePath {

			@JsonProperty
			private Boolean issuccess;

			@JsonProperty
			private String path;

			@JsonProperty
			private String newPath;

			@JsonProperty
			private String message;

			@JsonProperty
			private String restoreVersion;

			/**
			 * booleanValue is only reached after the null check, so a missing issuccess yields
			 * false.
			 */
			public boolean isSuccess() {
				return issuccess != null && issuccess.booleanValue();
			}

			public String getPath() {
				return path;
			}

			public String getNewPath() {
				return newPath;
			}

			public String getMessage() {
				return message;
			}

			public String getRestoreVersion() {
				return restoreVersion;
			}
		}
	}

	/**
	 * Cleanup request sent under restorecleanup, the same name RestoreCleanupSupportedCommand is
	 * registered under. It carries credentials, prior restore metadata, application type, recovery
	 * mode and a force flag, all fixed at construction.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class CleanupInput extends Input {

		@JsonProperty
		private Object restoreMetadata;

		@JsonProperty
		private String applicationType;

		@JsonProperty
		private String recoveryMode;

		@JsonProperty
		private boolean force;

		public CleanupInput(JobInfo jobInfo, List<AppCredential> appcredentials, Object restoreMetadata, String applicationType, String recoveryMode, boolean force) {
			super("restorecleanup", jobInfo, appcredentials);
			this.restoreMetadata = restoreMetadata;
			this.applicationType = applicationType;
			this.recoveryMode = recoveryMode;
			this.force = force;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class CleanupOutput extends Output {

	}

	/**
	 * Rescan request with nothing beyond the job and the fixed rescan command.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RescanInput extends Input {

		public RescanInput(JobInfo jobInfo) {
			super("rescan", jobInfo);
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RescanOutput extends Output {

	}

	/**
	 * Restore request: the constructor chooses the command, and setters add recovery mode,
	 * options, target node, instances with their databases, mount point mappings and prior restore
	 * metadata before sending.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RestoreInput extends Input {

		/**
		 * Named recovery mode values for setRecoveryMode, which accepts any string.
		 */
		public static String RECOVERYMODE_IN_PLACE = "inplace";
		public static String RECOVERYMODE_COPY = "copy";
		public static String RECOVERYMODE_GRANULAR = "granular";
		public static String RECOVERYMODE_AGENT_SNAPSHOT_COPY = "agent_snapshot_copy";

		/**
		 * Key for an entry in applicationOptions; the map itself is supplied whole by the caller.
		 */
		public static String  APP_OPTION_MAX_PARALLEL_DATABASES = "maxParallelDatabases";

		@JsonProperty
		private String recoveryMode;

		/**
		 * Boolean wrapper, so it stays null when setPermanent is never called.
		 */
		@JsonProperty
		private Boolean isPermanent;

		@JsonProperty
		private Map<String, Object> applicationOptions;

		@JsonProperty
		private String nodeId;

		@JsonProperty
		private List<Instance> instances;

		@JsonProperty
		private Map<String, List<MountPointMapping>> mountPointMappings;

		@JsonProperty
		private Object restoreMetadata;

		@JsonProperty
		private AzureRegistrationInfo azureRegistrationInfo;

		public RestoreInput(JobInfo jobInfo, boolean isValidate) {

			// Example: isValidate true sends restorevalidate and false sends restore; both match
			// names registered for SupportedCommand subtypes.
			super(isValidate ? "restorevalidate" : "restore", jobInfo);
		}

		public void setRecoveryMode(String recoveryMode) {

			this.recoveryMode = recoveryMode;
		}

		public void setPermanent(Boolean isPermanent) {

			this.isPermanent = isPermanent;
		}

		/**
		 * Returns the live map, so a caller can add entries after setApplicationOptions without
		 * calling it again; it is null until that setter runs.
		 */
		public Map<String, Object> getApplicationOptions() {

			return this.applicationOptions;
		}

		public void setApplicationOptions(Map<String, Object> applicationOptions) {

			this.applicationOptions = applicationOptions;
		}

		public void setNodeId(String nodeId) {

			this.nodeId = nodeId;
		}

		public List<Instance> getInstances() {

			return this.instances;
		}

		public void setInstances(List<Instance> instances) {

			this.instances = instances;
		}

		public void setMountPointMappings(Map<String, List<MountPointMapping>> mountPointMappings) {

			this.mountPointMappings = mountPointMappings;
		}

		public void setRestoreMetadata(Object restoreMetadata) {

			this.restoreMetadata = restoreMetadata;
		}

		public void setAzureRegistrationInfo(AzureRegistrationInfo azureRegistrationInfo) {
			this.azureRegistrationInfo = azureRegistrationInfo;
		}
		/**
		 * Instance to restore with its database list; the granular restore secret and related
		 * folders are optional and set afterwards.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Instance {

			@JsonProperty
			private String applicationType;

			@JsonProperty
			private String name;

			@JsonProperty
			private String primaryKey;

			@JsonProperty
			private List<Database> databases;

			@JsonProperty
			private String granularRestoreSecret;

			@JsonProperty
			private List<RelatedFolder> relatedFolders;

			public Instance(String applicationType, String name, String primaryKey, List<Database> databases) {

				this.applicationType = applicationType;
				this.name = name;
				this.primaryKey = primaryKey;
				this.databases = databases;
			}

			public List<Database> getDatabases() {

				return this.databases;
			}

			public List<RelatedFolder> getRelatedFolders() {
				return relatedFolders;
			}

			/**
			 * Setter name differs from the field; it fills granularRestoreSecret.
			 */
			public void setGranularSecret(String secret) {

				this.granularRestoreSecret = secret;
			}

			public void setRelatedFolders(List<RelatedFolder> relatedFolders) {

				this.relatedFolders = relatedFolders;
			}

			/**
			 * Unlike its neighbours it carries no ignoreUnknown annotation; it is filled entirely
			 * by its constructor, with getName as its one accessor.
			 */
			public static class RelatedFolder {

				@JsonProperty
				private String name;

				@JsonProperty
				private String primaryKey;

				@JsonProperty
				private String subType;

				@JsonProperty
				private Target targetInstance;

				@JsonProperty
				private String newName;

				@JsonProperty
				private String dataVersion;

				@JsonProperty
				private Object appMetadata;

				public RelatedFolder(String name, String primaryKey, String subType, Target targetInstance, String newName, String dataVersion, Object appMetadata) {

					this.name = name;
					this.primaryKey = primaryKey;
					this.subType = subType;
					this.targetInstance = targetInstance;
					this.newName = newName;
					this.dataVersion = dataVersion;
					this.appMetadata = appMetadata;
				}

				public String getName() {

					return name;
				}
			}
		}


		/**
		 * Per-database restore instruction. Almost every field is filled through a setter, so any
		 * field not set stays null in the request; sourceSelections is the exception and starts as
		 * an empty set.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Database {

			/**
			 * Named point-in-time type values; setPointInTimeType accepts any string.
			 */
			public static final String POINT_IN_TIME_TYPE_TIMESTAMP = "timestamp";

			public static final String POINT_IN_TIME_TYPE_TRANSACTION = "transaction";

			/**
			 * Named metadata type values; the metadata type setters accept any string.
			 */
			public static final String METADATA_TYPE_SINGLE = "SINGLE";

			public static final String METADATA_TYPE_MULTIPLE = "MULTIPLE";

			@JsonProperty
			private String name;

			@JsonProperty
			private String primaryKey;

			@JsonProperty
			private String location;

			/**
			 * Target here is the sibling RestoreInput.Target, used for both the destination
			 * instance and the destination database group.
			 */
			@JsonProperty
			private Target targetInstance;

			@JsonProperty
			private Target targetDatabaseGroup;

			@JsonProperty
			private String newName;

			@JsonProperty
			private String dataVersion;

			@JsonProperty
			private String dataVersionBackupDoc;

			@JsonProperty
			private String logVersion;

			@JsonProperty
			private String pointInTime;

			@JsonProperty
			private String pointInTimeType;

			@JsonProperty
			private Object appMetadata;

			@JsonProperty
			private String appMetadataType;

			@JsonProperty
			private Object logMetadata;

			@JsonProperty
			private String logMetadataType;

			@JsonProperty
			private String jobGroupName;

			@JsonProperty
			private List<CopyDestination> copyDestinations;

			@JsonProperty
			private BackupDestination backupDestination;

			@JsonProperty
			private BackupDestination logDestination;

			@JsonProperty
			private String subType;

			@JsonProperty
			private SourceLabel sourceLabel;

			/**
			 * A HashSet, so addToSourceSelections drops duplicates and the JSON array order is not
			 * fixed; getSourceSelections returns the live set.
			 */
			@JsonProperty
			private Set<String> sourceSelections = new HashSet<>();

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setPrimaryKey(String primaryKey) {
				this.primaryKey = primaryKey;
			}

			public void setLocation(String location) {
				this.location = location;
			}

			public void setTargetInstance(Target targetInstance) {
				this.targetInstance = targetInstance;
			}

			public void setTargetDatabaseGroup(Target targetDatabaseGroup) {

				this.targetDatabaseGroup = targetDatabaseGroup;
			}

			public void setNewName(String newName) {
				this.newName = newName;
			}

			public void setDataVersion(String dataVersion) {
				this.dataVersion = dataVersion;
			}

			public void setDataVersionBackupDoc(String dataVersionBackupDoc) {
				this.dataVersionBackupDoc = dataVersionBackupDoc;
			}

			public void setLogVersion(String logVersion) {
				this.logVersion = logVersion;
			}

			public void setPointInTime(String pointInTime) {
				this.pointInTime = pointInTime;
			}

			@SuppressWarnings("unused")
			public void setPointInTimeType(String pointInTimeType) {
				this.pointInTimeType = pointInTimeType;
			}

			public void setAppMetadata(Object appMetadata) {
				this.appMetadata = appMetadata;
			}

			public void setAppMetadataType(String appMetadataType) {
				this.appMetadataType = appMetadataType;
			}

			public void setLogMetadata(Object logMetadata) {
				this.logMetadata = logMetadata;
			}

			public void setLogMetadataType(String logMetadataType) {
				this.logMetadataType = logMetadataType;
			}

			public void setCopyDestinations(List<CopyDestination> copyDestinations) {

				this.copyDestinations = copyDestinations;
			}

			public void setBackupDestination(BackupDestination backupDestination) {
				this.backupDestination = backupDestination;
			}

			public void setLogDestination(BackupDestination logDestination) {
				this.logDestination = logDestination;
			}

			public void setJobGroupName(String jobGroupName) {

				this.jobGroupName = jobGroupName;
			}

			public String getJobGroupName() {
				return jobGroupName;
			}

			public void setSubType(String subType) {
				this.subType = subType;
			}

			public void setSourceLabel(SourceLabel sourceLabel) {
				this.sourceLabel = sourceLabel;
			}

			public Set<String> getSourceSelections() {
				return sourceSelections;
			}

			public void addToSourceSelections(String slaSelection) {
				sourceSelections.add(slaSelection);
			}
		}

		/**
		 * Name and key pair set once by the constructor and only written out.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class SourceLabel {
			@JsonProperty
			private String name;

			@JsonProperty
			private String primaryKey;

			public SourceLabel(String name, String primaryKey) {
				this.name = name;
				this.primaryKey = primaryKey;
			}
		}

		/**
		 * Folder reference with name, id, location and subType, all fixed by the constructor.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Folder {

			@JsonProperty
			private String name;

			@JsonProperty
			private String id;

			@JsonProperty
			private String location;

			@JsonProperty
			private String subType;

			public Folder(String name, String id, String location, String subType) {

				this.name = name;
				this.id = id;
				this.location = location;
				this.subType = subType;
			}
		}

		/**
		 * Storage class reference with name, key and provisioner, all fixed by the constructor.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class StorageClass {

			@JsonProperty
			private String name;

			@JsonProperty
			private String primaryKey;

			@JsonProperty
			private String provisioner;

			public StorageClass(String name, String primaryKey, String provisioner) {

				this.name = name;
				this.primaryKey = primaryKey;
				this.provisioner = provisioner;
			}
		}

		/**
		 * Destination reference used by databases and related folders. name and primaryKey follow
		 * the mapper's default inclusion, while targetPath, folder and storageClass are omitted
		 * from the JSON entirely when null because of NON_NULL.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		@SuppressWarnings("unused")
		public static class Target {

			@JsonProperty
			private String name;

			@JsonProperty
			private String primaryKey;

			@JsonProperty
			@JsonInclude(JsonInclude.Include.NON_NULL)
			private String targetPath;

			@JsonProperty
			@JsonInclude(JsonInclude.Include.NON_NULL)
			private Folder folder;

			@JsonProperty
			@JsonInclude(JsonInclude.Include.NON_NULL)
			private StorageClass storageClass;

			/**
			 * Short form for a plain name and key; the optional parts stay null and so are left
			 * out of the output.
			 */
			public Target(String name, String primaryKey) {

				this.name = name;
				this.primaryKey = primaryKey;
			}

			public Target(String name, String primaryKey, String targetPath, Folder folder, StorageClass storageClass) {

				this.name = name;
				this.primaryKey = primaryKey;
				this.targetPath = targetPath;
				this.folder = folder;
				this.storageClass = storageClass;
			}

			public void setFolder(Folder folder) {
				this.folder = folder;
			}
			public void setStorageClass(StorageClass storageClass) {
				this.storageClass = storageClass;
			}
		}

		/**
		 * Source-to-destination string pair, stored as given.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class CopyDestination {

			@JsonProperty
			private String source;

			@JsonProperty
			private String destination;

			public CopyDestination(String source, String destination) {

				this.source	= source;
				this.destination = destination;
			}

		}

		/**
		 * Same shape as RestoreFileInput.MountPointMapping but a separate type, used in this
		 * class's version-keyed mountPointMappings.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		@SuppressWarnings("unused")
		public static class MountPointMapping {
			@JsonProperty
			private List<String> originalMountPoints;
			@JsonProperty
			private List<String> newMountPoints;

			public MountPointMapping(List<String> originalMountPoints, List<String> newMountPoints) {

				this.originalMountPoints = originalMountPoints;
				this.newMountPoints = newMountPoints;
			}
		}

		/**
		 * Where backups or logs are read from, in one of three shapes picked by constructor: a
		 * mounted path, a network share, or cloud object storage. Fields the chosen constructor
		 * does not set stay null.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		@SuppressWarnings("unused")
		public static class BackupDestination {
			@JsonProperty
			private String mountedPath;
			@JsonProperty
			private String shareType;
			@JsonProperty
			private String remoteHost;
			@JsonProperty
			private List<String> remoteHostAddresses;
			@JsonProperty
			private String shareName;
			@JsonProperty
			private Credential credential;
			@JsonProperty
			private String cloudServiceType;
			@JsonProperty
			private String cloudServiceInterface;
			@JsonProperty
			private String cloudServiceUrl;
			@JsonProperty
			private String bucket;			
			@JsonProperty
			private String destinationType;
			@JsonProperty	        
			private Certificate certificate;

			/**
			 * Mounted-path form: every other field, including destinationType, stays null.
			 */
			public BackupDestination(String mountedPath) {
				this.mountedPath = mountedPath;
			}

			public BackupDestination(String shareType, List<String> remoteHostAddresses, String shareName, Credential credential, String destinationType) {
				this.shareType = shareType;
				this.remoteHostAddresses = remoteHostAddresses;
				// The first address becomes remoteHost, so remoteHostAddresses must be non-empty
				// and non-null.
				this.remoteHost = remoteHostAddresses.iterator().next();
				this.shareName = shareName;
				this.credential = credential;
				this.destinationType = destinationType;
			}
			

			/**
			 * Fully qualified because inside RestoreInput the simple name Database resolves to
			 * RestoreInput.Database. The cloud fields are copied from the storage info, which must
			 * be non-null.
			 */
			public BackupDestination(com.seldevel.ecx.serviceprovider.recovery.application.domain.Database.ObjectStorageInfo osi, Credential credential, Certificate cert) {
				this.cloudServiceInterface = osi.getCloudServiceInterface();
				this.cloudServiceType = osi.getCloudServiceType();
				this.cloudServiceUrl = osi.getCloudServiceUrl();
				this.bucket = osi.getBucket();
				this.credential = credential;
				// Fixed literal marking this shape; the share constructor takes destinationType
				// from its caller and the mounted-path one leaves it null.
				this.destinationType = "CLOUD_SERVICE"; 
				this.certificate = cert;
			}
			
			/**
			 * Certificate reference with URL and session id; unlike the rest it has no Jackson
			 * annotations and is exposed through public getters and setters.
			 */
			public static class Certificate
			{
				private String url;
				private String sessionId;
				
				public Certificate(String url, String sessionId)
				{
					this.url = url;
					this.sessionId = sessionId;
				}
				
				public String getSessionId() {
					return sessionId;
				}
				public void setSessionId(String sessionId) {
					this.sessionId = sessionId;
				}
				public String getUrl() {
					return url;
				}
				public void setUrl(String url) {
					this.url = url;
				}
				
			}
			
		}
	}

	/**
	 * Restore result: per-instance outcomes with database and related-folder results, opaque
	 * restore metadata, and an optional granular restore message and command.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RestoreOutput extends Output {

		@JsonProperty
		private String type;

		@JsonProperty
		private List<Instance> instances;

		/**
		 * Untyped metadata kept as sent; CleanupInput and RestoreInput each accept an untyped
		 * restoreMetadata.
		 */
		@JsonProperty
		private Object restoreMetadata;

		@JsonProperty
		private String granularRestoreMessage;

		@JsonProperty
		private String granularRestoreCommand;

		public List<Instance> getInstances() {

			return this.instances;
		}

		public Object getRestoreMetadata() {

			return this.restoreMetadata;
		}

		public String getGranularRestoreMessage() {
			return granularRestoreMessage;
		}

		public String getGranularRestoreCommand() {
			return granularRestoreCommand;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Instance {

			@JsonProperty
			private String name;

			@JsonProperty
			private String primaryKey;

			@JsonProperty
			private List<Database> databases;

			@JsonProperty
			private List<RelatedFolder> relatedFolders;

			public String getName() {

				return this.name;
			}

			public String getPrimaryKey() {

				return this.primaryKey;
			}

			public List<Database> getDatabases() {

				return this.databases;
			}

			public List<RelatedFolder> getRelatedFolders() {
				return this.relatedFolders;
			}
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Database {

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

			@JsonProperty
			private String message;

			@JsonProperty
			private String jobGroupName;

			@JsonProperty
			private String subType;

			/**
			 * May be null when absent, so unboxing the result of getSkipped needs a null check
			 * first.
			 */
			@JsonProperty
			private Boolean skipped;

			/**
			 * Boxed but never null: an absent issuccess reads as false.
			 */
			public Boolean isSuccess() {

				return this.issuccess != null && this.issuccess;
			}

			public String getName() {

				return this.name;
			}

			public String getPrimaryKey() {

				return this.primaryKey;
			}

			public String getNewName() {

				return this.newName;
			}

			public String getNewPrimaryKey() {

				return this.newPrimaryKey;
			}

			public String getMessage() {

				return this.message;
			}

			public String getJobGroupName() {
				return jobGroupName;
			}

			public String getSubType() {
				return subType;
			}

			public Boolean getSkipped() {
				return skipped;
			}
		}

		/**
		 * Result for one related folder; it lacks the ignoreUnknown annotation that its siblings
		 * carry, so unknown keys here are handled by the mapper's global setting.
		 */
		public static class RelatedFolder {

			@JsonProperty
			private String name;

			@JsonProperty
			private String primaryKey;

			@JsonProperty
			private String subType;

			@JsonProperty
			private String newName;

			@JsonProperty
			private Boolean issuccess;

			@JsonProperty
			private String message;

			public Boolean isSuccess() {
				return this.issuccess != null && this.issuccess;
			}

			public String getName() {
				return name;
			}

			public String getPrimaryKey() {
				return primaryKey;
			}

			public String getNewName() {
				return newName;
			}

			public String getMessage() {
				return message;
			}
		}
	}

	/**
	 * Log flush request built by adding instances, each of which collects its databases through
	 * addDatabase.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class LogFlushInput extends Input {

		@JsonProperty
		private List<Instance> instances = new ArrayList<>();

		public LogFlushInput(JobInfo jobInfo) {

			super("logflush", jobInfo);
		}

		public void addInstance(Instance instance) {
			instances.add(instance);
		}

		public List<Instance> getInstances() {
			return instances;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Instance {

			@JsonProperty
			private String applicationType;

			@JsonProperty
			private String name;

			@JsonProperty
			private String primaryKey;

			@JsonProperty
			private List<Database> databases = new ArrayList<>();

			public Instance(String applicationType, String name, String primaryKey) {

				this.applicationType = applicationType;
				this.name = name;
				this.primaryKey = primaryKey;
			}

			public void addDatabase(Database database) {
				this.databases.add(database);
			}

			public List<Database> getDatabases() {
				return databases;
			}
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Database {

			@JsonProperty
			private String name;

			@JsonProperty
			private String primaryKey;

			@JsonProperty
			private Object logMetadata;

			@JsonProperty
			private String logMetadataType;

			/**
			 * Log metadata and its type are passed through untouched.
			 */
			public Database(String name, String primaryKey, Object logMetadata, String logMetadataType) {

				this.name = name;
				this.primaryKey = primaryKey;
				this.logMetadata = logMetadata;
				this.logMetadataType = logMetadataType;
			}

			public String getName() {

				return this.name;
			}
		}
	}

	/**
	 * Log flush result with per-instance database outcomes and a backupmetadata map that is null
	 * when absent.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class LogFlushOutput extends Output {

		@JsonProperty
		private List<Instance> instances;

		@JsonProperty
		private Map<String, Object> backupmetadata;

		public List<Instance> getInstances() {
			return instances;
		}

		public Map<String, Object> getBackupmetadata() {
			return backupmetadata;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Instance {

			@JsonProperty
			private String name;

			@JsonProperty
			private String primaryKey;

			/**
			 * Defaults to an empty list, but an explicit null in the JSON replaces it with null.
			 */
			@JsonProperty
			private List<Database> databases = new ArrayList<>();

			public String getName() {
				return name;
			}

			public String getPrimaryKey() {
				return primaryKey;
			}

			public List<Database> getDatabases() {
				return databases;
			}
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Database {

			@JsonProperty
			private String name;

			@JsonProperty
			private String primaryKey;

			@JsonProperty
			private Boolean issuccess;

			@JsonProperty
			private String message;

			public String getName() {
				return name;
			}

			public String getPrimaryKey() {
				return primaryKey;
			}

			public Boolean isSuccess() {
				return issuccess != null && issuccess;
			}

			public String getMessage() {
				return message;
			}
		}
	}

	/**
	 * Shared request for both log backup directions, with instances collected through addInstance.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class LogBackupInput extends Input {

		@JsonProperty
		private List<Instance> instances = new ArrayList<>();

		public LogBackupInput(JobInfo jobInfo, boolean isEnable) {
			// Example: isEnable true sends enablelogbackup and false sends disablelogbackup,
			// matching the SupportedCommand names registered above.
			super(isEnable ? "enablelogbackup" : "disablelogbackup", jobInfo);
		}

		public void addInstance(Instance instance) {

			instances.add(instance);
		}

		public List<Instance> getInstances() {

			return instances;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Instance {

			@JsonProperty
			private String name;

			@JsonProperty
			private String primaryKey;

			@JsonProperty
			private String applicationType;

			@JsonProperty
			private List<Database> databases = new ArrayList<>();

			public Instance(String name, String primaryKey, String applicationType) {

				this.name = name;
				this.primaryKey = primaryKey;
				this.applicationType = applicationType;
			}

			public void addDatabase(Database database) {
				this.databases.add(database);
			}

			public List<Database> getDatabases() {
				return databases;
			}
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Database {

			@JsonProperty
			private String name;

			@JsonProperty
			private String primaryKey;

			/**
			 * Boolean wrapper, so a null passed to the constructor is sent as null.
			 */
			@JsonProperty
			private Boolean temporaryDisable;

			@JsonProperty
			private Object logMetadata;

			@JsonProperty
			private String logMetadataType;

			@JsonProperty
			private String databaseGroupPk;

			@JsonProperty
			private String databaseGroup;

			public Database(String name, String primaryKey, Boolean temporaryDisable, Object logMetadata, String logMetadataType) {

				this.name = name;
				this.primaryKey = primaryKey;
				this.temporaryDisable = temporaryDisable;
				this.logMetadata = logMetadata;
				this.logMetadataType = logMetadataType;
			}

			/**
			 * Sets the group key and name together, so the two always come from the same call.
			 */
			public void setDatabaseGroup(String pk, String name) {

				this.databaseGroupPk = pk;
				this.databaseGroup = name;
			}
			
			public String getName() {
				return name;
			}
		}
	}

	/**
	 * Log backup result with the same instance and database shape as LogFlushOutput, but without
	 * its backupmetadata map.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class LogBackupOutput extends Output {


		@JsonProperty
		private List<Instance> instances;

		public List<Instance> getInstances() {
			return instances;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Instance {

			@JsonProperty
			private String name;

			@JsonProperty
			private String primaryKey;

			@JsonProperty
			private List<Database> databases = new ArrayList<>();

			public String getName() {
				return name;
			}

			public String getPrimaryKey() {
				return primaryKey;
			}

			public List<Database> getDatabases() {
				return databases;
			}
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Database {

			@JsonProperty
			private String name;

			@JsonProperty
			private String primaryKey;

			@JsonProperty
			private Boolean issuccess;

			@JsonProperty
			private String message;

			public String getName() {
				return name;
			}

			public String getPrimaryKey() {
				return primaryKey;
			}

			public Boolean isSuccess() {
				return issuccess != null && issuccess;
			}

			public String getMessage() {
				return message;
			}
		}
	}

}
