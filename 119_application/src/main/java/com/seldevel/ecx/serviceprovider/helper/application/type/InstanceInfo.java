/*
 * Describes one application instance found on a host: OS type, version, clustering, databases,
 * folders, labels, partitions, storage classes and credential needs, mostly as plain bean fields.
 * It also reads the loosely typed capabilities map. GetSupportedCommand scans
 * capabilities["supportedCommands"] for the entry naming a command, and GetSupportedCommandOption
 * then looks inside that entry's "options" map. The lower-case names in SupportedCommands can be
 * passed as the command argument.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;
import java.util.Map;

public class InstanceInfo extends ApplicationObjectDTO {
	
	private String osType;
	private String applicationFullName;
	private String version;
	private String clusterType;
	private List<String> preferredNodes;
	
	private Map<String, List<String>> clusterHosts;
	private List<DatabaseInfo> databases;
	private List<DatabaseFolderInfo> folders;
	private List<DatabaseLabelInfo> labels;
	/**
	 * Untyped map. Only its "supportedCommands" entry is interpreted here, by GetSupportedCommand.
	 */
	private Map<String, Object> capabilities;
	private List<AppServerVmInfo> appServerVmInfos;
	private List<PartitionInfo> partitions;
	private String serviceAccount;
	/**
	 * All three credential flags are primitive and read false until set.
	 */
	private boolean needsAppCredentials;
	private boolean needsSystemCredential;
	private boolean needsEncryptionCredential;
	private Object metadata;
	private List<StorageClass> storageClasses;
	
	public String getOsType() {
		return osType;
	}
	
	public void setOsType(String osType) {
		this.osType = osType;
	}
	
	public String getApplicationFullName() {
		return applicationFullName;
	}
	
	public void setApplicationFullName(String applicationFullName) {
		this.applicationFullName = applicationFullName;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getClusterType() {
		return clusterType;
	}
	
	public void setClusterType(String clusterType) {
		this.clusterType = clusterType;
	}
	
	public List<String> getPreferredNodes() {
		return preferredNodes;
	}
	
	public void setPreferredNodes(List<String> preferredNodes) {
		this.preferredNodes = preferredNodes;
	}
	
	public Map<String,List<String>> getClusterHosts() {
		return clusterHosts;
	}
	
	public void setClusterHosts(Map<String, List<String>> clusterHosts) {
		this.clusterHosts = clusterHosts;
	}
	
	public void setAppServerVmInfos(List<AppServerVmInfo> appServerVmInfos) {
		this.appServerVmInfos = appServerVmInfos;
	}
	
	public List<DatabaseInfo> getDatabases() {
		return databases;
	}

	public void setDatabases(List<DatabaseInfo> databases) {
		this.databases = databases;
	}



	public Map<String, Object> getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(Map<String, Object> capabilities) {
		this.capabilities = capabilities;
	}
	
	public List<AppServerVmInfo> getAppServerVmInfos() {
		return appServerVmInfos;
	}

    /**
     * Assigns the same field as setAppServerVmInfos, so whichever of the two runs last wins.
     */
    public void setAappServerVmInfos(List<AppServerVmInfo> appServerVmInfos) {
		this.appServerVmInfos= appServerVmInfos;
	}

	public List<PartitionInfo> getPartitions() {
		return partitions;
	}
	
	public void setPartitions(List<PartitionInfo> partitions) {
		this.partitions = partitions;
	}
	
	public String getServiceAccount() {
		return serviceAccount;
	}
	
	public void setServiceAccount(String serviceAccount) {
		this.serviceAccount = serviceAccount;
	}
	
	public List<DatabaseFolderInfo> getFolders() {
		return folders;
	}
	
	public void setFolders(List<DatabaseFolderInfo> folders) {
		this.folders = folders;
	}
	
	public List<DatabaseLabelInfo> getLabels() {
		return labels;
	}
	
	public void setLabels(List<DatabaseLabelInfo> labels) {
		this.labels = labels;
	}

	public boolean isNeedsAppCredentials() {
		return needsAppCredentials;
	}

	public void setNeedsAppCredentials(boolean needsAppCredentials) {
		this.needsAppCredentials = needsAppCredentials;
	}
	
	
	
	public boolean isNeedsSystemCredential() {
		return needsSystemCredential;
	}

	public void setNeedsSystemCredential(boolean needsSystemCredential) {
		this.needsSystemCredential = needsSystemCredential;
	}

	public Object getMetadata() {
		return metadata;
	}

	public void setMetadata(Object metadata) {
		this.metadata = metadata;
	}
	
	public  List<StorageClass> getStorageClasses() {
		return storageClasses;
	}
	
	public void setStorageClasses(List<StorageClass> storageClasses ) {
		this.storageClasses = storageClasses;
	}
	
	/**
	 * Non-static inner class used only to hold string constants, reached as
	 * InstanceInfo.SupportedCommands.BACKUP and so on.
	 */
	public class SupportedCommands {
    	public static final String BACKUP =  "backup";
    	public static final String ENABLE_LOG_BACKUP =  "enablelogbackup";
		public static final String DISBALE_LOG_BACKUP =  "disablelogbackup";
		public static final String LOG_PURGE =  "logpurge";
		public static final String LOG_FLUSH = "logflush";
		public static final String PRE_RESTORE = "prerestore";
		public static final String RESTORE = "restore";
		public static final String SNAPSHOT = "snapshot";
		public static final String GET_SNAPSHOT = "getsnapshot";
		public static final String DELETE_SNAPSHOT = "deletesnapshot";
		public static final String POST_BACKUP = "postbackup";
    }
	
	/**
	 * Returns the first map in capabilities["supportedCommands"] whose "command" value matches the
	 * argument ignoring case, or null if there is none. For example, with
	 * [{"command":"Backup"},{"command":"restore"}], the argument "backup" returns the first map. A
	 * null argument never matches because equalsIgnoreCase(null) is false, so the method then
	 * returns null.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> GetSupportedCommand(String command)
	{
		if (null == capabilities)
			return null;
		
		Object ObjSupportedCommands = capabilities.get("supportedCommands");
		// A missing key and a value that is not a list both mean that no command is supported.
		if ( null == ObjSupportedCommands || !(ObjSupportedCommands instanceof List<?>)) {
			return null;
		}
		List<?> supportedConCommands = (List<?>) ObjSupportedCommands;
		for (Object objSupportedCommand : supportedConCommands) {
			// Entries that are not maps, or whose "command" is missing or not a string, are
			// skipped instead of ending the scan.
			if ( !(objSupportedCommand instanceof Map<?, ?>)) {
				continue;
			}
			@SuppressWarnings("rawtypes")
			Map<String, Object> supportedCommand = (Map) objSupportedCommand;
			Object objCommandName = supportedCommand.get("command");
			if ( null == objCommandName || !(objCommandName instanceof String)) {
				continue;
			}
			String commandName = (String) objCommandName;
			if ( commandName.equalsIgnoreCase(command)) {
				return supportedCommand;
			}
		}
		return null;
	}
	
	/**
	 * Returns the value stored at options[option] of the matched command, or null when the
	 * command, its "options" map or the option itself is absent. For example, the entry
	 * {"command":"backup","options":{"compress":true}} gives true for ("BACKUP","compress"). The
	 * option name must match exactly, unlike the command name.
	 */
	public Object GetSupportedCommandOption(String command, String option)
	{
		Map<String, Object> supportedCommand = GetSupportedCommand(command);
		if ( null == supportedCommand) {
			return null;
		}
		
		// Expects "options" to be a map whenever it is present.
		@SuppressWarnings("unchecked")
		Map<String, Object> commandOptions = (Map<String, Object>)supportedCommand.get("options");
		if ( null == commandOptions) {
			return null;
		}
		return commandOptions.get(option);			
	}

	public boolean isNeedsEncryptionCredential() {
		return needsEncryptionCredential;
	}

	public void setNeedsEncryptionCredential(boolean needsEncryptionCredential) {
		this.needsEncryptionCredential = needsEncryptionCredential;
	}
}
