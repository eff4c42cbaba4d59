/*
 * Holds fixed, per-version lists of attribute names for named object types and hands them out by a
 * type key. Four static maps are filled once, during class initialization, by the static blocks
 * below: a default map with two types, a 3.0 map, a 4.0 map and a 4.0 beta map. The lookup methods
 * only read these maps. They return the stored list itself, or null when the type key has no
 * entry. getFields picks the map from a major version number, while getFields30 and getFields40
 * each query one map directly.
 */
package com.seldevel.ecx.emcvnxprovider.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMCVNXTypeFields {
	/**
	 * Each map goes from a case-sensitive type name to that type's field names, in the order of
	 * the array literal. These fields must stay declared above the static blocks, since the blocks
	 * put into them and static initializers run in textual order. All puts finish during class
	 * initialization, which the JVM completes before any lookup method can run.
	 */
	private static final Map<String, List<String>> fields_map_3_0 = new HashMap<String, List<String>>();
	private static final Map<String, List<String>> fields_map_4_0 = new HashMap<String, List<String>>();
	/**
	 * Holds six types, each a variant of the same-named 4.0 entry with renamed or extra fields.
	 */
	private static final Map<String, List<String>> fields_map_4_0_beta = new HashMap<String, List<String>>();
	/**
	 * Default map holding only system and installedSoftwareVersion; getFields reaches it only for
	 * a major version of zero or below.
	 */
	private static final Map<String, List<String>> fields_map_gen = new HashMap<String, List<String>>();
	
	// generic 
	// if user asks for type system without specifying version they would get these fields by default	
	// if user has specified version, respective fields would be displayed.  
	
	static {
        // Ten names: the 4.0 system list without licenseActivationKey.
        final String[] fields_system = new String[]{"health", "name", "model", "serialNumber", "systemUUID", "internalModel", "platform", "macAddress", "isEULAAccepted", "isUpgradeComplete"};        
		final String[] fields_installedSoftwareVersion = new String[]{"id", "version"};
		
		// Arrays.asList wraps the array in a fixed-size list backed by it. A caller calling add or
		// remove on a returned list gets UnsupportedOperationException, and set would change the
		// shared entry for every later caller.
		fields_map_gen.put("system", Arrays.asList(fields_system));
		fields_map_gen.put("installedSoftwareVersion", Arrays.asList(fields_installedSoftwareVersion));		
		
	}
	
	// 3.0
	static {
		// The 3.0 pool and storageProcessor lists have the same names in the same order as their
		// 4.0 counterparts. They are separate arrays, so editing one version leaves the other
		// unchanged.
		final String[] fields_pool_3_0 = new String[]{"name", "description", "raidType", "sizeFree", "sizeTotal", "sizeUsed", "sizeSubscribed", "alertThreshold", "poolSpaceHarvestHighThreshold", "poolSpaceHarvestLowThreshold", "snapSpaceHarvestHighThreshold", "snapSpaceHarvestLowThreshold", "isFASTCacheEnabled", "tiers", "creationTime", "isEmpty"
		                ,"poolFastVP", "isHarvestEnabled", "harvestState", "isSnapHarvestEnabled", "metadataSizeSubscribed", "snapSizeSubscribed", "metadataSizeUsed", "snapSizeUsed", "rebalanceProgress", "health"};
		final String[] fields_storageProcessor_3_0 = new String[]{"parent", "health", "needsReplacement", "isRescueMode", "model", "slotNumber", "name", "emcPartNumber", "emcSerialNumber", "manufacturer", "vendorPartNumber", "vendorSerialNumber", "sasExpanderVersion", "biosFirmwareRevision", "postFirmwareRevision", "memorySize", "parentDpe"};
		
                // Only pool and storageProcessor live in the 3.0 map, so any other type resolved
                // through it yields null; for example, system at major 3 gives null.
                fields_map_3_0.put("pool", Arrays.asList(fields_pool_3_0));		
		fields_map_3_0.put("storageProcessor", Arrays.asList(fields_storageProcessor_3_0));
	}
	
	// 4.0
	static {
		final String[] fields_pool_4_0 = new String[]{"name", "description", "raidType", "sizeFree", "sizeTotal", "sizeUsed", "sizeSubscribed", "alertThreshold", "poolSpaceHarvestHighThreshold", "poolSpaceHarvestLowThreshold", "snapSpaceHarvestHighThreshold", "snapSpaceHarvestLowThreshold", "isFASTCacheEnabled", "tiers", "creationTime", "isEmpty"
				,"poolFastVP", "isHarvestEnabled", "harvestState", "isSnapHarvestEnabled", "metadataSizeSubscribed", "snapSizeSubscribed", "metadataSizeUsed", "snapSizeUsed", "rebalanceProgress", "health"};
		final String[] fields_storageProcessor_4_0 = new String[]{"parent", "health", "needsReplacement", "isRescueMode", "model", "slotNumber", "name", "emcPartNumber", "emcSerialNumber", "manufacturer", "vendorPartNumber", "vendorSerialNumber", "sasExpanderVersion", "biosFirmwareRevision", "postFirmwareRevision", "memorySize", "parentDpe"};
		// Compared with the default system list, this inserts licenseActivationKey after
		// systemUUID. A major of 4 or more therefore reports eleven system fields, while zero or
		// below reports ten.
		final String[] fields_system_4_0 = new String[]{"health", "name", "model", "serialNumber", "systemUUID", "licenseActivationKey", "internalModel", "platform", "macAddress", "isEULAAccepted", "isUpgradeComplete"};
		final String[] fields_cifsServer_4_0 = new String[]{"nasServer", "health", "smbProtocolVersions", "fileInterfaces", "smbcaSupported", "name", "description", "netbiosName", "domain", "lastUsedOrganizationalUnit", "workgroup", "smbMultiChannelSupported", "isStandalone"};
		final String[] fields_cifsShare_4_0 = new String[]{"type", "filesystem", "snap", "isReadOnly", "name", "path", "exportPaths", "description", "creationTime", "modifiedTime", "isContinuousAvailabilityEnabled", "isEncryptionEnabled", "isACEEnabled", "isABEEnabled", "isBranchCacheEnabled", "isDFSEnabled", "offlineAvailability", "umask"};		
                final String[] fields_fileInterface_4_0 = new String[]{"nasServer", "ipPort", "health", "ipAddress", "ipProtocolVersion", "netmask", "v6PrefixLength", "gateway", "vlanId", "macAddress", "name", "role", "isPreferred", "replicationPolicy", "sourceParameters", "isDisabled"};        
		final String[] fields_filesystem_4_0 = new String[]{"health", "name", "description", "type", "sizeTotal", "sizeUsed", "sizeAllocated", "isReadOnly", "isThinEnabled", "storageResource", "isCIFSSyncWritesEnabled", "pool", "isCIFSOpLocksEnabled", "nasServer", "isCIFSNotifyOnWriteEnabled", "isCIFSNotifyOnAccessEnabled", "cifsNotifyOnChangeDirDepth", "tieringPolicy", "supportedProtocols", "metadataSize", "metadataSizeAllocated", "perTierSizeUsed", "snapsSize", "snapsSizeAllocated", "snapCount", "isSMBCA", "accessPolicy", "format", "hostIOSize", "poolFullPolicy", "cifsShare", "nfsShare"};
		final String[] fields_lun_4_0 = new String[]{"health", "name", "description", "type", "sizeTotal", "sizeUsed", "sizeAllocated", "perTierSizeUsed", "isThinEnabled", "storageResource", "pool", "wwn", "tieringPolicy", "defaultNode", "isReplicationDestination", "currentNode", "snapSchedule", "isSnapSchedulePaused", "ioLimitPolicy", "metadataSize", "metadataSizeAllocated", "snapWwn", "snapsSize", "snapsSizeAllocated", "hostAccess", "snapCount"};
		final String[] fields_remoteSystem_4_0 = new String[]{"name", "model", "serialNumber", "health", "managementAddress", "connectionType", "syncFcPorts", "username", "localSPAInterfaces", "localSPBInterfaces", "remoteSPAInterfaces", "remoteSPBInterfaces"};
		final String[] fields_ipPort_4_0 = new String[]{"name", "shortName", "macAddress", "isLinkUp", "storageProcessor"};
		final String[] fields_hostInitiator_4_0 = new String[]{"health", "type", "initiatorId", "isIgnored", "nodeWWN", "portWWN", "chapUserName", "isChapSecretEnabled", "parentHost", "paths", "iscsiType", "isBound", "sourceType"};
		final String[] fields_hostInitiatorPath_4_0 = new String[]{"registrationType", "isLoggedIn", "hostPushName", "sessionIds", "initiator", "iscsiPortal"};
		final String[] fields_hostIPPort_4_0 = new String[]{"name", "type", "address", "isIgnored", "netmask", "host", "v6PrefixLength"};		
		final String[] fields_hostLUN_4_0 = new String[]{"host", "type", "hlu", "lun", "snap", "isReadOnly"};
		final String[] fields_hostContainer_4_0 = new String[]{"lastPollTime", "port", "name", "type", "address", "description", "productName", "productVersion", "health", "hosts"};
		final String[] fields_host_4_0 = new String[]{"health", "name", "description", "type", "osType", "hostUUID", "hostPushedUUID", "hostPolledUUID", "lastPollTime", "autoManageType", "registrationType", "hostContainer", "fcHostInitiators", "iscsiHostInitiators", "hostIPPorts", "storageResources", "hostLUNs", "datastores", "nfsShareAccesses", "hostVVolDatastore", "vms"};
		final String[] fields_nfsShare_4_0 = new String[]{"type", "role", "filesystem", "snap", "name", "path", "exportPaths", "description", "isReadOnly", "creationTime", "modificationTime", "defaultAccess", "minSecurity", "noAccessHosts", "readOnlyHosts", "readWriteHosts", "rootAccessHosts", "hostAccesses"};		
		final String[] fields_nfsServer_4_0 = new String[]{"hostName", "nasServer", "fileInterfaces", "nfsv4Enabled", "isSecureEnabled", "kdcType", "servicePrincipalName", "isExtendedCredentialsEnabled", "credentialsCacheTTL"};
		final String[] fields_nasServer_4_0 = new String[]{"name", "health", "homeSP", "currentSP", "pool", "isReplicationEnabled", "sizeAllocated", "isReplicationDestination", "replicationType", "defaultUnixUser", "defaultWindowsUser", "currentUnixDirectoryService", "isMultiProtocolEnabled", "isWindowsToUnixUsernameMappingEnabled", "allowUnmappedUser", "cifsServer", "preferredInterfaceSettings", "fileDNSServer", "fileInterface", "virusChecker"};
		final String[] fields_snap_4_0 = new String[]{"name", "description", "storageResource", "lun", "snapGroup", "parentSnap", "creationTime", "expirationTime", "creatorType", "creatorUser", "creatorSchedule", "isSystemSnap", "isModifiable", "attachedWWN", "accessType", "isReadOnly", "lastWritableTime", "isModified", "isAutoDelete", "state", "size", "ioLimitPolicy"};
		final String[] fields_replicationSession_4_0 = new String[]{"name", "replicationResourceType", "status", "health", "maxTimeOutOfSync", "srcStatus", "networkStatus", "dstStatus", "lastSyncTime", "syncState", "remoteSystem", "localRole", "srcResourceId", "srcSPAInterface", "srcSPBInterface", "dstResourceId", "dstSPAInterface", "dstSPBInterface", "members", "syncProgress", "currentTransferEstRemainTime"};
		final String[] fields_job_4_0 = new String[]{"description", "state", "stateChangeTime", "submitTime", "startTime", "endTime", "elapsedTime", "estRemainTime", "progressPct", "tasks", "parametersOut", "messageOut", "isJobCancelable", "isJobCancelled", "clientData"};
		final String[] fields_iscsiPortal_4_0 = new String[]{"ethernetPort", "iscsiNode", "ipAddress", "netmask", "v6PrefixLength", "gateway", "vlanId", "ipProtocolVersion"};		
		// Extends the default two-name list (id, version) with releaseDate, languages, hotFixes
		// and packageVersions.
		final String[] fields_installedSoftwareVersion_4_0 = new String[]{"id", "version", "releaseDate", "languages", "hotFixes", "packageVersions"};				
		final String[] fields_storageResource_4_0 = new String[]{"health", "name", "description", "type", "isReplicationDestination", "sizeTotal", "sizeUsed", "sizeAllocated", "thinStatus", "esxFilesystemMajorVersion", "esxFilesystemBlockSize", "snapSchedule", "isSnapSchedulePaused", "relocationPolicy", "perTierSizeUsed", "blockHostAccess", "metadataSize", "metadataSizeAllocated", "snapsSizeTotal", "snapsSizeAllocated", "snapCount"};
		
		// Twenty-five distinct type keys go into the 4.0 map, one per array above. A second put
		// with the same key would replace the earlier list without warning.
		fields_map_4_0.put("pool", Arrays.asList(fields_pool_4_0));		
		fields_map_4_0.put("storageProcessor", Arrays.asList(fields_storageProcessor_4_0));
		fields_map_4_0.put("system", Arrays.asList(fields_system_4_0));		
		fields_map_4_0.put("cifsServer", Arrays.asList(fields_cifsServer_4_0));
		fields_map_4_0.put("cifsShare", Arrays.asList(fields_cifsShare_4_0));
		fields_map_4_0.put("fileInterface", Arrays.asList(fields_fileInterface_4_0));
		fields_map_4_0.put("filesystem", Arrays.asList(fields_filesystem_4_0));
		fields_map_4_0.put("lun", Arrays.asList(fields_lun_4_0));		
                fields_map_4_0.put("remoteSystem", Arrays.asList(fields_remoteSystem_4_0));
		fields_map_4_0.put("ipPort", Arrays.asList(fields_ipPort_4_0));
		fields_map_4_0.put("hostInitiator", Arrays.asList(fields_hostInitiator_4_0));
		fields_map_4_0.put("hostInitiatorPath", Arrays.asList(fields_hostInitiatorPath_4_0));		
		fields_map_4_0.put("hostIPPort", Arrays.asList(fields_hostIPPort_4_0));
		fields_map_4_0.put("hostLUN", Arrays.asList(fields_hostLUN_4_0));
		fields_map_4_0.put("hostContainer", Arrays.asList(fields_hostContainer_4_0));
		fields_map_4_0.put("host", Arrays.asList(fields_host_4_0));		
		fields_map_4_0.put("nfsShare", Arrays.asList(fields_nfsShare_4_0));
		fields_map_4_0.put("nfsServer", Arrays.asList(fields_nfsServer_4_0));
		fields_map_4_0.put("nasServer", Arrays.asList(fields_nasServer_4_0));
		fields_map_4_0.put("snap", Arrays.asList(fields_snap_4_0));
		fields_map_4_0.put("replicationSession", Arrays.asList(fields_replicationSession_4_0));
		fields_map_4_0.put("job", Arrays.asList(fields_job_4_0));
		fields_map_4_0.put("iscsiPortal", Arrays.asList(fields_iscsiPortal_4_0));
		fields_map_4_0.put("installedSoftwareVersion", Arrays.asList(fields_installedSoftwareVersion_4_0));		
		fields_map_4_0.put("storageResource", Arrays.asList(fields_storageResource_4_0));
	}

	// 4.0_beta
	static {
		// Local arrays are scoped to their own static block, so reusing the _4_0 names here leaves
		// the 4.0 block's arrays untouched. This cifsServer list differs from the 4.0 one only in
		// naming the interface field fileInterface instead of fileInterfaces.
		final String[] fields_cifsServer_4_0 = new String[]{"nasServer", "health", "smbProtocolVersions", "fileInterface", "smbcaSupported", "name", "description", "netbiosName", "domain", "lastUsedOrganizationalUnit", "workgroup", "smbMultiChannelSupported", "isStandalone"};
                // Same as the 4.0 filesystem list, with fourteen deduplication fields, dedupState
                // through dedupProgress, inserted between cifsNotifyOnChangeDirDepth and
                // tieringPolicy.
                final String[] fields_filesystem_4_0 = new String[]{"health", "name", "description", "type", "sizeTotal", "sizeUsed", "sizeAllocated", "isReadOnly", "isThinEnabled", "storageResource", "isCIFSSyncWritesEnabled", "pool", "isCIFSOpLocksEnabled", "nasServer", "isCIFSNotifyOnWriteEnabled", "isCIFSNotifyOnAccessEnabled", "cifsNotifyOnChangeDirDepth", "dedupState", "dedupExcludePaths", "dedupExcludeExtensions", "isDedupRunning", "dedupLastScan", "dedupOriginalSizeUsed", "dedupSizeUsed", "dedupSizeSaved", "dedupPercentSaved", "dedupNumFilesTotal", "dedupNumFilesDeduped", "dedupNumFilesScanned", "dedupNumFileRecalled", "dedupProgress", "tieringPolicy", "supportedProtocols", "metadataSize", "metadataSizeAllocated", "perTierSizeUsed", "snapsSize", "snapsSizeAllocated", "snapCount", "isSMBCA", "accessPolicy", "format", "hostIOSize", "poolFullPolicy", "cifsShare", "nfsShare"};                
                // Adds name right after health; otherwise identical to the 4.0 hostInitiator list.
                final String[] fields_hostInitiator_4_0 = new String[]{"health", "name", "type", "initiatorId", "isIgnored", "nodeWWN", "portWWN", "chapUserName", "isChapSecretEnabled", "parentHost", "paths", "iscsiType", "isBound", "sourceType"};
		// Adds health and hostUUID at the front and iscsiTarget before iscsiPortal, giving nine
		// names against the 4.0 list's six.
		final String[] fields_hostInitiatorPath_4_0 = new String[]{"health", "hostUUID", "registrationType", "isLoggedIn", "hostPushName", "sessionIds", "initiator", "iscsiTarget", "iscsiPortal"};
		// Adds isSystem after pool, and credentialsCacheTTL and isExtendedUnixCredentialEnabled
		// after isWindowsToUnixUsernameMappingEnabled; other entries match 4.0.
		final String[] fields_nasServer_4_0 = new String[]{"name", "health", "homeSP", "currentSP", "pool", "isSystem", "isReplicationEnabled", "sizeAllocated", "isReplicationDestination", "replicationType", "defaultUnixUser", "defaultWindowsUser", "currentUnixDirectoryService", "isMultiProtocolEnabled", "isWindowsToUnixUsernameMappingEnabled", "credentialsCacheTTL", "isExtendedUnixCredentialEnabled", "allowUnmappedUser", "cifsServer", "preferredInterfaceSettings", "fileDNSServer", "fileInterface", "virusChecker"};		                                
                // Grows the 4.0 list from 21 to 32 names. It adds currentTransferSize and
                // currentTransferRemain before currentTransferEstRemainTime, and nine transfer,
                // read and write rate fields after it.
                final String[] fields_replicationSession_4_0 = new String[]{"name", "replicationResourceType", "status", "health", "maxTimeOutOfSync", "srcStatus", "networkStatus", "dstStatus", "lastSyncTime", "syncState", "remoteSystem", "localRole", "srcResourceId", "srcSPAInterface", "srcSPBInterface", "dstResourceId", "dstSPAInterface", "dstSPBInterface", "members", "syncProgress", "currentTransferSize", "currentTransferRemain", "currentTransferEstRemainTime", "currentTransferRate", "prevTransferRate", "avgTransferRate", "currentReadRate", "currentWriteRate", "prevReadRate", "prevWriteRate", "avgReadRate", "avgWriteRate"};
		
		fields_map_4_0_beta.put("cifsServer", Arrays.asList(fields_cifsServer_4_0));                
                fields_map_4_0_beta.put("filesystem", Arrays.asList(fields_filesystem_4_0));
                fields_map_4_0_beta.put("hostInitiator", Arrays.asList(fields_hostInitiator_4_0));
                fields_map_4_0_beta.put("hostInitiatorPath", Arrays.asList(fields_hostInitiatorPath_4_0));
                fields_map_4_0_beta.put("nasServer", Arrays.asList(fields_nasServer_4_0));
                fields_map_4_0_beta.put("replicationSession", Arrays.asList(fields_replicationSession_4_0));
                
	}
        
        /**
         * Looks up the 3.0 map only, without getFields' version branching, so system and
         * installedSoftwareVersion return null here. A null type also returns null, since HashMap
         * accepts a null key and none is stored.
         */
        public static List<String> getFields30(String mvarType){
		return fields_map_3_0.get(mvarType);
	}

	/**
	 * Direct 4.0 lookup, equal to getFields with any major of 4 or more. An unknown type gives
	 * null rather than an empty list, so callers must check for null.
	 */
	public static List<String> getFields40(String mvarType){
		return fields_map_4_0.get(mvarType);
	}

	/**
	 * Three outcomes by major. At 4 and up it uses the 4.0 map. From 1 to 3 it uses the 3.0 map.
	 * At 0 or below it uses the default map for the two default types and the 3.0 map for anything
	 * else. Examples: getFields(0, "pool") returns the 3.0 pool list, getFields(0, "system") the
	 * ten-name default list, and getFields(3, "system") null.
	 */
	public static List<String> getFields(int major, String mvarType){
                
		// This path reads only the 4.0 map, so any higher major, such as 5 or 6, also gets 4.0
		// field lists.
		if(major >= 4) { // 4.0 or 4.0 beta
			return fields_map_4_0.get(mvarType);
		} else {
                        // The major test runs first and short-circuits. For majors 1 to 3,
                        // equalsIgnoreCase is never called, so a null type just yields null from
                        // the 3.0 map. At 0 or below, a null type throws NullPointerException. The
                        // name test ignores case but the lookup does not, so "System" at major 0
                        // passes the test yet returns null.
                        if ((major <= 0) && (mvarType.equalsIgnoreCase("installedSoftwareVersion") || mvarType.equalsIgnoreCase("system"))) {
				return fields_map_gen.get(mvarType);
			} else { 
				// Also reached at major 0 or below for every type other than the two defaults, so
				// those callers get 3.0 lists.
				return fields_map_3_0.get(mvarType);
			}
		}
	}	

}
