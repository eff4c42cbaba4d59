/*
 * Builds restore requests for OS volumes, network shares and single files, runs them on one or
 * more application hosts, and works out which items succeeded or failed. getRestoreInput turns the
 * requested volumes into one MountInput. Disk volumes contribute iSCSI targets, which may carry
 * SSH tunnel credentials. Share volumes first get access granted for the application host and then
 * choose NFS or CIFS. The restore methods walk the host list in order, giving each host a deep
 * copy of the input with a node id that starts at 1. They merge each host's successful results
 * into a map keyed by id, share or path plus restore version. The getFailed and
 * updateNewMountPoints methods compare that map with the requested items or copy new mount points
 * back onto them, and Restore and RestoreFile wrap a single host's restore as a Runnable that
 * keeps the creating thread's logging context.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKeys;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSshKeysInvalidException;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials.Credentials;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials.SshCredentials;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.MountInput;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.MountInput.DiskMapping;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.MountInput.DiskMapping.Disk;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.MountInput.Target;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.MountOutput;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.RestoreFileInput;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.RestoreFileOutput;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint.Snapshot;
import com.rits.cloning.Cloner;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.utility.VersionUtils;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class OsVolumeRestoreUtil {
	private static final Logger logger = LoggerFactory.getLogger(OsVolumeRestoreUtil.class);
	
	/**
	 * A volume with no old mount points contributes its name instead, so every volume yields at
	 * least one entry in the comma-separated result.
	 */
	public static String getVolumeMountPoints(Collection<OsVolume> osVolumes) {
		List<String> names = new ArrayList<String>();
		for (OsVolume osVolume: osVolumes) {
			if (osVolume.getOldMountPoints() != null && !osVolume.getOldMountPoints().isEmpty()) {
				names.addAll(osVolume.getOldMountPoints());
			} else {
				names.add(osVolume.getName());
			}
		}
		
		return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
	}
	
	/**
	 * Joins each file's original path, in iteration order, into one comma-separated string.
	 */
	public static String getFilePaths(Collection<File> files) {
		List<String> names = new ArrayList<String>();
		for (File file: files) {
			names.add(file.getPath());
		}
		
		return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
	}
	
	/**
	 * Takes new mount points first, then old ones, then the name. For example, a volume with new
	 * ["/mnt/a"] and old ["/a"] contributes only "/mnt/a".
	 */
	public static String getVolumeNewMountPoints(Collection<OsVolume> osVolumes) {
		List<String> names = new ArrayList<String>();
		for (OsVolume osVolume: osVolumes) {
			if (osVolume.getNewMountPoints() != null && !osVolume.getNewMountPoints().isEmpty()) {
				names.addAll(osVolume.getNewMountPoints());
			} else if (osVolume.getOldMountPoints() != null && !osVolume.getOldMountPoints().isEmpty()) {
				names.addAll(osVolume.getOldMountPoints());
			} else {
				names.add(osVolume.getName());
			}
		}
		
		return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
	}

	/**
	 * Entries whose new id is null or empty are skipped, since no clone disk is known for them.
	 * Every other entry becomes a source-to-clone mapping stored under the given restore version.
	 */
	private static void addDiskMappings(MountInput input, String version, List<OsVolume.DiskIdMap> diskIdMaps) {
		for (OsVolume.DiskIdMap diskIdMap: diskIdMaps) {
			if (diskIdMap.getNewId() != null && !diskIdMap.getNewId().isEmpty()) {
				Disk source = new Disk(diskIdMap.getOldVendor(), diskIdMap.getOldId());
				Disk clone = new Disk(diskIdMap.getNewVendor(), diskIdMap.getNewId());
				
				input.addDiskMapping(version, new DiskMapping(source, clone));
			}
		}
	}

	/**
	 * Returns true only when both arguments are non-null, the application type matches one of the
	 * two checks (exact, case-insensitive match or substring of the lowercased type), and the
	 * storage server has transport encryption enabled. The cast requires the path parent to be a
	 * StorageServer; any other type raises ClassCastException.
	 */
	private static boolean useTransportEncryption(AppServer appServer, StoragePathObject storagePath) {	
		boolean useEnryption = false;
		String appType = "unknown";
		StorageServer storageServer = (StorageServer) storagePath;
		
		// If storageserver is disabled for transportencryption, data transport is not encrypted.
		if (appServer != null && storageServer != null) {
			appType = appServer.getApplicationType();
			
			
			if (appType.equalsIgnoreCase("sql")) {
				if (storageServer.isTransportEncryptionEnabled()) {
					useEnryption = true;
				}
			} else if (appType.toLowerCase().contains("exch")) {
				if (storageServer.isTransportEncryptionEnabled()) {
					useEnryption = true;
				}
			}
		}
		if (useEnryption == true) {
			logger.info("iSCSI Mount: Enabling SSH credentials to create tunnel for app '" + appType + "'");
		} else {
			logger.info("iSCSI Mount: No tunnel for app '" + appType + "'");
		}
		return useEnryption;
	}

	/**
	 * An AIX host always gets NFS. Three application types get SMB when the storage server has
	 * transport encryption enabled. One further type follows the same rule except for log volumes,
	 * which stay on NFS. Every other type gets NFS. appServer, its application type and its OS
	 * type are dereferenced without null checks.
	 */
	private static boolean useSMBnotNFS(AppServer appServer, StorageServer storageServer, boolean isLogVol) {
		boolean useSMB = false;
		String appType = "unknown";
		String appOsType = "unknown";
		
		appType = appServer.getApplicationType();
		appOsType = appServer.getOsType();
		
		// AIX always uses NFS
		if (appOsType.equalsIgnoreCase("AIX")) {
			useSMB = false;
		} else if (appType.equalsIgnoreCase("oracle")
				|| appType.equalsIgnoreCase("db2") || appType.equalsIgnoreCase("mongo")) {
			if (storageServer.isTransportEncryptionEnabled()) {
				useSMB = true;
			}
		} else if (appType.equalsIgnoreCase("saphana")) {
			// Make sure to always use NFS for log volumes
			if (isLogVol) {
				logger.info("UNIX Mount: Using standard NFS for SAPHana log volume.");
				useSMB = false;
			} else if (storageServer.isTransportEncryptionEnabled()) {
				useSMB = true;
			}
		}
		if (useSMB) {
			logger.info("UNIX Mount: Using SMB for app '" + appType + "' on OS '" + appOsType + "'");
		} else {
			logger.info("UNIX Mount: Using NFS for app '" + appType + "' on OS '" + appOsType + "'");
		}
		
		return useSMB;
	}

	/**
	 * Case-insensitive membership test; value must be non-null because it is the receiver of
	 * equalsIgnoreCase.
	 */
	private static boolean isInList(String value, String[] list) {
		for (String listStr: list) {
			if (value.equalsIgnoreCase(listStr)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives hostAddress access to the snapshot's mounted clone share and returns that share's
	 * mounted path. Any exception is logged as a warning and yields null, so the caller carries on
	 * with a null share name.
	 */
	private static String updateShareAccess(String hostAddress, RecoveryPoint.Snapshot snapshot, HypervisorJobContext hjc, 
			StorageContext sc, String shareType) {
		String shareName = null;
		try {
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.UPDATE_SHARE_ACCESS_FOR_HOST,
				new Object[]{shareType,hostAddress});

			RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
			StorageVolume clone = mounted.getVolumeClone(sc);
			
			StorageVolumeMounter mounter = clone.getVolumeMounter(clone, shareType);
			
			List<String> hostAddressesNeedAccess = new ArrayList<String>();
			
			String[] hosts = mounter.getMountedClients();
			List<String> updatedHosts = new ArrayList<String>();
			
			if (hosts != null) {
				// Current clients are copied into updatedHosts first, so the share update below
				// keeps their access instead of replacing the list with just the new host.
				updatedHosts.addAll(Arrays.asList(hosts));
				if(!isInList(hostAddress, hosts)) {
					// Host address not in the list
					hostAddressesNeedAccess.add(hostAddress);
				}
			} else {
				// No list of client hosts, so just add the one we need
				hostAddressesNeedAccess.add(hostAddress);
				
				logger.info("NFS host access list returned null for volume: " + clone.getName());
			}
			
			// The share is only rewritten when the host is missing, so a host that already has
			// access causes no update call.
			if (!hostAddressesNeedAccess.isEmpty()) {
    			updatedHosts.addAll(hostAddressesNeedAccess);
    			mounter.updateShare(updatedHosts, null, null);
			}
			shareName = mounter.getMountedPath();
			// The path recorded here is what MountVolumeShare.Share.isMatch later compares against
			// when matching mount results back to volumes.
			snapshot.getMounted().setSharePath(shareName);
			
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, LogMessages.FAILED_TO_UPDATE_SHARE_ACCESS_FOR_HOST, new Object[]{shareType,hostAddress});
		}
		return shareName; 
	}
	
	/**
	 * Disk volumes become MountInput volumes with their disks, and their iSCSI targets are
	 * collected. Share volumes get host access, a share type and, for CIFS, credentials. Every
	 * volume then adds its disk mappings. The distinct targets become Target entries, with SSH
	 * credentials when a tunnel is needed.
	 */
	public static MountInput getRestoreInput(
			JobsessionContext jc,
			HypervisorJobContext hjc,
			String restoreType,
			List<OsVolume> osVolumes,
			Boolean isEnableClusterSupport,
			Object mountedPathOptions,
			ApplicationUtils applicationHelperUtils,
			AppServer appServer,
			SessionIdentifier sessionId) {
		
		Options options = OptionsContext.get(jc);
		StorageContext sc = StorageContext.get(jc);

		MountInput input = new MountInput(AppUtil.getJobInfo(hjc));
		input.setType(restoreType);
		
		// When options mark neither file nor application restore, the sub-type stays unset; the
		// recovery type below likewise stays unset when neither IA nor RA is chosen.
		if (options.isFile()) {
			input.setSubType(MountInput.SUBTYPE_FILE);  //Specifies the restore sub-type
		} else if (options.isApplication()) {
			input.setSubType(MountInput.SUBTYPE_APPLICATION);
		}
		
		
		if (options.isIA()) {
			input.setRecoveryType(MountInput.RECOVERY_TYPE_IA);          //Inputs recovery type IA 
		} else if (options.isRA()) {
			input.setRecoveryType(MountInput.RECOVERY_TYPE_RESTORE);     //Inputs recovery type RA 
		
		}
		Map<String, Object> appOptions = Util.objectFromJsonString(options.getApplicationOption(), Map.class);
		
		// A null parse result is replaced by an empty map so the puts below always have a map to
		// write into.
		if (appOptions == null) {
			appOptions = new HashMap<String, Object>();
		}
		
		String mountPointRename = options.getMountPointRename();
		if (mountPointRename != null) {
			appOptions.put(MountInput.APP_OPTION_MOUNT_POINT_RENAME, mountPointRename);
		}
		
		// Always init these
		appOptions.put(MountInput.APP_OPTION_ENABLE_CLUSTER_SUPPORT, isEnableClusterSupport);
		
		if (mountedPathOptions != null) {
			appOptions.put(MountInput.APP_OPTION_MOUNTED_PATH_OPTIONS, mountedPathOptions);
		}
		
		// Keyed so that a target used by several disk volumes is turned into only one Target; on a
		// key collision the later putAll value wins.
		Map<String, StorageIscsiTarget> storageIscsiTargets = new HashMap<>();
		
		for (OsVolume osVolume: osVolumes) {
			// The point in time rendered as a decimal string is the restore version used to key
			// disk mappings and to match results back to volumes.
			String restoreVersion = Long.toString(osVolume.getPointInTime());
			
			if (OsVolume.Type.DISK == osVolume.getType()) {

				Object mountMetadata = null;
				// Metadata is parsed only when present; otherwise the volume is built with null
				// metadata.
				if (osVolume.getMountMetadata() != null) {
					mountMetadata = Util.objectFromJsonString(osVolume.getMountMetadata());
				}

				MountInput.Volume volume = new MountInput.Volume(
					osVolume.getId(),
					osVolume.getOldMountPoints(),
					osVolume.getNewMountPoints(),
					restoreVersion,
					osVolume.getName(),
					osVolume.getLvName(),
					osVolume.getVgName(),
					osVolume.getFsType(),
					osVolume.getVolumeSerialNo(),
					mountMetadata);
				
				for (OsVolume.Disk disk: osVolume.getDisks()) {
					volume.addDisk(
						new MountInput.Volume.Disk(
							disk.getParentDisk(), 
							disk.getPartition(), 
							disk.getPartitionType()));	
						
				}
				
				input.addVolume(volume);
				
				storageIscsiTargets.putAll(osVolume.getStorageIscsiTargets(hjc, sc));
			} else if (OsVolume.Type.SHARE == osVolume.getType()) {
				Snapshot snapshot = osVolume.getSnapshot(hjc);
				
				Collection<StorageNetInterface> nis = snapshot.getTarget().getStorageNfsNetInterfaces(sc);
				
				List<String> remoteHostAddresses = DatabaseRestoreUtil.getAllStorageIpAddresses(nis);
				
				String shareType = "nfs";
				Credentials credentials = null;
				
				boolean isLogVolume = false;
				
				// With a single volume in the request, isLogVolume stays false no matter what
				// dependent paths the snapshot has.
				if (osVolumes.size() > 1) {
					// A share without dependent file paths is treated as a log volume (relevant for SAPHana restores)
					Map<String, Set<String>> depFilePaths = snapshot.getDepFilePaths();
					if (depFilePaths.size() == 0) {
						isLogVolume = true;
					}
				}
				
				// For CIFS, credentials for a storage user are looked up for the application
				// server; the user is the storage's SSH user or its default user as described
				// below.
				if (useSMBnotNFS(appServer, snapshot.getTarget().getStorageServer(sc), isLogVolume)) {
					shareType = "cifs";
					//Get application user credentials
					Storage stg = sc.getStorageSession().getStorage(snapshot.getStorageId());
					// Both user ids arrive as strings, so a non-numeric id makes Long.parseLong
					// throw NumberFormatException here.
					long userId = 0;
					
					// If the storage is VSnap, then use ssh user if version is >= 10.1.14
					// and if the storage has ssh user
					// Else use default storage user
					
					if (stg.getStorageType() != null && stg.getStorageType().equalsIgnoreCase("vsnap")) {
						if ((VersionUtils.vsnapVerCmpr(stg.getVersion(),"10.1.14") >= 0) && stg.hasSshUser()) {
							logger.info("getRestoreInput(): Use the ssh user");
							userId = Long.parseLong(stg.getSshUserId());
						} else {
							LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "WARNING_CIFS_VSNAP10114_REQUIRED", new Object[0]);
							userId = Long.parseLong(stg.getUserId());
						}
					} else {
						logger.info("getRestoreInput():Storage is not VSnap, use the storage default user");
						
						userId = Long.parseLong(stg.getUserId());
					}
					
					String userIdHref = "http://localhost:8082/api/identity/user/" + Long.toString(userId);
					int accessCount = 100;
					credentials = applicationHelperUtils.getCredentialsFromHrefFQDN(userIdHref, appServer, sessionId.getID(), accessCount);

					// The persist-credentials flag shares one key in appOptions, so with several
					// shares the value written for the last share processed is the one the input
					// carries.
					if ("mongo".equalsIgnoreCase(appServer.getApplicationType()) ){
						logger.info("UNIX Mount: Mongo restores need to preserve credentials");
						appOptions.put(MountInput.APP_OPTION_PERSIST_CREDS, true);
					} else {
						appOptions.put(MountInput.APP_OPTION_PERSIST_CREDS, false);
					}
				} else {
					appOptions.put(MountInput.APP_OPTION_PERSIST_CREDS, false);
				}
                
                String hostname = "unknown";

                // When the storage server cannot be resolved, "unknown" is logged as the host.
                if (snapshot.getTarget().getStorageServer(sc) != null ) {
                    hostname = snapshot.getTarget().getStorageServer(sc).getHostAddress();
                }

				if (shareType.equals("cifs")) {
				    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DATA_TRANSPORT_USE_ENCRYPTION, new Object[]{hostname});
				} else {
	                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DATA_TRANSPORT_USE_NORMAL, new Object[]{hostname});
				}
	            
				String hostAddress= appServer.getHostAddress();
				
				// shareName is null when the access update failed, and that null is passed into
				// the Share unchanged.
				String shareName = updateShareAccess(hostAddress, snapshot, hjc, sc, shareType);
				
				if (isLogVolume) {
					logger.info("UNIX Mount: share '" + shareName + "' is log volume with no dependencies.");
				} else {
					logger.info("UNIX Mount: share '" + shareName + "' is db volume.");
				}
				
				MountInput.Share share = new MountInput.Share(osVolume.getOldMountPoints(),
						osVolume.getNewMountPoints(), 
						restoreVersion, 
						shareType,
						remoteHostAddresses,
						shareName,
						credentials,
						null // storageinterface
						);
				
				input.addShare(share);
			}
			
			// Runs for every volume, disk, share or any other type, so disk mappings are added
			// even for volumes that added no volume or share entry.
			addDiskMappings(input, restoreVersion, osVolume.getDiskIdMapData(hjc));
		}
		
		// Set after the loop so the persist-credentials value written while processing shares is
		// included.
		input.setApplicationOptions(appOptions);
		
		List<Target> targets = new ArrayList<Target>(storageIscsiTargets.size());
		for (StorageIscsiTarget storageIscsiTarget: storageIscsiTargets.values()) {
			
			SshCredentials sshCredential = null;
			
			// The target's path parent is passed on, and useTransportEncryption casts it to
			// StorageServer.
			if (useTransportEncryption(appServer, storageIscsiTarget.getPathParent())) {
				logger.info("iSCSI Mount: Get Restore Input: Getting SSH credentials to create tunnel.");
				
				// A missing SSH user reference is fatal: the XSBException is thrown before any
				// credential lookup, and it aborts building the whole input.
				if (storageIscsiTarget.getSshUserHref() == null) {
					String msg = LogUtil.getMessage(null, "STORAGE_SSH_USER_INVALID", new Object[]{storageIscsiTarget.getName()});
					throw new XSBException(msg);
				}
				
				try {
        			String sshUserIdHref = storageIscsiTarget.getSshUserHref();
        			int accessCount = 100;
                    Credentials sshCred = applicationHelperUtils.getCredentialsFromHrefFQDN(sshUserIdHref 
                    		, appServer, sessionId.getID(), accessCount);
                    
        			// Only the URL, session id and token of the looked-up credentials are carried
        			// into the SSH credential.
        			sshCredential = new SshCredentials(sshCred.getUrl(), sshCred.getSessionId(), sshCred.getToken());
        			
					StorageSshKeys keys = storageIscsiTarget.getSshKeys();

					// The target must have at least one SSH key. Its fingerprints are attached to
					// the credential; with none, the restore input cannot be built.
					if (keys == null || keys.getKeys() == null || keys.getKeys().size() == 0) {
						String msg = LogUtil.getMessage(null, "STORAGE_SSH_KEYS_INVALID", new Object[]{storageIscsiTarget.getName()});
						throw new StorageSshKeysInvalidException(msg);
					}
					
					if (keys != null && keys.getKeys() != null) {
						sshCredential.addFingerprints(keys);
					}
				} catch (Exception e) {
					// The key error is rethrown as-is so its specific type reaches the caller,
					// while any other failure, including the credential lookup, is wrapped in an
					// XSBException.
					if (e instanceof StorageSshKeysInvalidException) {
						throw e;
					}
					throw new XSBException("Failed to get credentials for secure iSCSI mount for storage server ", e);
				}
			} else {
				logger.info("iSCSI Mount: Get Restore Input: No tunnel.");
			}
			
			// sshCredential is null when no tunnel is used, so the Target is built without SSH
			// data.
			targets.add(new Target(
				storageIscsiTarget.getAddresses(),
				storageIscsiTarget.getIqn(),
				sshCredential));
		}
		
		input.setTargets(targets);
		
		return input;
	}
	
	/**
	 * Each file becomes a FilePath tagged with its own point-in-time version. Volumes are
	 * deduplicated by URI, so each distinct volume is added once with its disks and an old-to-new
	 * mount point mapping under its version. If two files' volumes share a URI, the last one seen
	 * is used, and mount metadata is always null here.
	 */
	public static RestoreFileInput getRestoreFileInput(HypervisorJobContext hjc, Collection<File> files) {
		RestoreFileInput input = new RestoreFileInput(AppUtil.getJobInfo(hjc));
		Map<String, OsVolume> osVolumes = new HashMap<String, OsVolume>();
		for (File file: files) {
			OsVolume osVolume = file.getOsVolume();
			osVolumes.put(osVolume.getUri(), osVolume);
			
			String restoreVersion = Long.toString(file.getPointInTime());
			
			input.addFilePath(new RestoreFileInput.FilePath(file.getPath(), file.getVolumeId(),
				file.getNewPath(),  file.isOverwrite(), restoreVersion));
		}
		
		for (OsVolume osVolume: osVolumes.values()) {
			String restoreVersion = Long.toString(osVolume.getPointInTime());
			
			MountInput.Volume volume = new MountInput.Volume(
				osVolume.getId(),
				osVolume.getOldMountPoints(),
				osVolume.getNewMountPoints(),
				restoreVersion,
				osVolume.getName(),
				osVolume.getLvName(),
				osVolume.getVgName(),
				osVolume.getFsType(),
				osVolume.getVolumeSerialNo(),
				null);
			
			for (OsVolume.Disk disk: osVolume.getDisks()) {
				volume.addDisk(
					new MountInput.Volume.Disk(
						disk.getParentDisk(), 
						disk.getPartition(), 
						disk.getPartitionType()));	
					
			}
			
			input.addVolume(volume);
			
			input.addMountPointMappings(
				restoreVersion, new RestoreFileInput.MountPointMapping(
					osVolume.getOldMountPoints(), osVolume.getNewMountPoints()));
		}
		
		return input;
	}
	
	/**
	 * The deep clone keeps each host's node id off the shared original; with three hosts the
	 * copies get node ids "1", "2" and "3".
	 */
	public static MountInput getRestoreInput(MountInput oldInput, int nodeId) {
		Cloner cloner = new Cloner();
		MountInput input = cloner.deepClone(oldInput);
		
		input.setNodeId(String.valueOf(nodeId));
		
		return input;
	}
	
	public static RestoreFileInput getRestoreFileInput(RestoreFileInput oldInput, int nodeId) {
		// The same input is used unchanged for every node
		return oldInput;
	}
	
	/**
	 * Returns true as soon as one volume reports failure; an empty volume list gives false, and
	 * output must be non-null.
	 */
	public static boolean isFailedVolume(MountOutput output) {
		for (MountOutput.Volume volume: output.getVolumes()) {
			if (!volume.isSuccess()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * When the output reports overall success, only the individually failed volumes' mount points
	 * are listed. When output is null or unsuccessful, every requested volume counts as failed: it
	 * is listed by mount points, else by name, and skipped if it has neither.
	 */
	public static String getFailedVolumeMountPoints(MountInput input, MountOutput output) {
		List<String> names = new ArrayList<String>();
		if (output != null && output.isSuccess()) {
			for (MountOutput.Volume volume: output.getVolumes()) {
				if (!volume.isSuccess()) {
					names.addAll(volume.getMountPoints());
				}
			}
		} else {
			for (MountInput.Volume volume: input.getVolumes()) {
				if (volume.getMountPoints() != null) {
					names.addAll(volume.getMountPoints());
				} else if (volume.getName() != null) {
					names.add(volume.getName());
				}
			}
		}
		
		return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
	}
	
	/**
	 * A volume fails when no success entry matches it, so an empty success map returns every
	 * volume. The check compares each volume with each entry.
	 */
	public static Collection<OsVolume> getFailedVolumes(HypervisorJobContext hjc,
		List<OsVolume> osVolumes,
		Map<String, MountVolumeShare> successVolumes) {
		
		List<OsVolume> failedVolumes = new ArrayList<OsVolume>();
		for (OsVolume osVolume: osVolumes) {
			boolean isFound = false;
			for (MountVolumeShare volumeShare: successVolumes.values()) {
				if (volumeShare.isMatch(hjc, osVolume)) {
					isFound = true;
					break;
				}
			}
			
			if (!isFound) {
				failedVolumes.add(osVolume);
			}
		}
		
		return failedVolumes;
	}
	
	/**
	 * A file succeeded when some entry has the same path and either no version or a version equal
	 * to the file's point in time. For example, file "/a" at 100 matches entries ("/a", "100") or
	 * ("/a", null) but not ("/a", "200").
	 */
	public static Collection<File> getFailedFiles(List<File> files,
		Map<String, RestoreFileOutput.FilePath> successFilePaths) {
		List<File> failedFiles = new ArrayList<File>();
		for (File file: files) {
			boolean isFound = false;
			for (RestoreFileOutput.FilePath filePath: successFilePaths.values()) {
				if (filePath.getPath().equals(file.getPath())) {
					String restoreVersion = filePath.getRestoreVersion();
					String version = Long.toString(file.getPointInTime());
					if (restoreVersion == null || restoreVersion.equals(version)) {
						isFound = true;
						break;
					}
				}
			}
			
			if (!isFound) {
				failedFiles.add(file);
			}
		}
		return failedFiles;
	}
	
	public static boolean hasNewMountPoints(MountVolumeShare mvs) {
		return mvs.getNewMountPoints() != null && !mvs.getNewMountPoints().isEmpty();
	}
	
	/**
	 * The first entry for a key is kept unless the new one has new mount points and the existing
	 * one does not. For example, if host 1 reports a volume without new mount points and host 2
	 * reports it with some, host 2's entry replaces it.
	 */
	public static void addMountVolumeShare(Map<String, MountVolumeShare> map, String key, MountVolumeShare mvs) {
		MountVolumeShare existing = map.get(key);
		if (existing == null) {
			map.put(key, mvs);
		} else {
			if (!hasNewMountPoints(existing) && hasNewMountPoints(mvs)) {
				map.put(key, mvs);
			}
		}
	}
	
	/**
	 * The incoming map is copied, not modified. Successful volumes are keyed by id plus version,
	 * and successful shares by remote host plus share name plus version, built by plain string
	 * concatenation; nothing is added unless the output's overall status is success.
	 */
	public static Map<String, MountVolumeShare> getSuccessVolumeOutputs(
		Map<String, MountVolumeShare> map, 
		MountOutput output) {
		
		Map<String, MountVolumeShare> successVolumeOutputs = new HashMap<String, MountVolumeShare>();
		if (map != null) {
			successVolumeOutputs.putAll(map);
		}
		if (output != null && output.isSuccess()) {
			if (output.getVolumes() != null) {
				for (MountOutput.Volume volume: output.getVolumes()) {
					if (volume.isSuccess()) {
						addMountVolumeShare(successVolumeOutputs,
							volume.getId() + volume.getRestoreVersion(),
							new MountVolumeShare.Volume(volume));
					}
				}
			}
			
			if (output.getShares() != null) {
				for (MountOutput.Share share: output.getShares()) {
					if (share.isSuccess()) {
						addMountVolumeShare(successVolumeOutputs,
							share.getRemoteHost() + share.getShareName() + share.getRestoreVersion(),
							new MountVolumeShare.Share(share));
					}
				}
			}
		}
		return successVolumeOutputs;
	}
	
	/**
	 * Keyed by path plus restore version; a later entry with the same key overwrites an earlier
	 * one.
	 */
	private static Map<String, RestoreFileOutput.FilePath> getSuccessFilePaths(RestoreFileOutput output) {
		Map<String, RestoreFileOutput.FilePath> successFilePaths = new HashMap<String, RestoreFileOutput.FilePath>();
		if (output != null && output.isSuccess()) {
			for (RestoreFileOutput.FilePath filePath: output.getFilePaths()) {
				if (filePath.isSuccess()) {
					successFilePaths.put(filePath.getPath() + filePath.getRestoreVersion(), filePath);
				}
			}
		}
		return successFilePaths;
	}

	/**
	 * For each success entry only the first matching volume in list order is updated; a volume
	 * matched by several entries ends up with the last entry's mount points. A null map changes
	 * nothing.
	 */
	public static void updateNewMountPoints(HypervisorJobContext hjc, List<OsVolume> osVolumes, Map<String, MountVolumeShare> successVolumes) {
		if (successVolumes != null) {
			for (MountVolumeShare volume: successVolumes.values()) {
				for (OsVolume osVolume: osVolumes) {
					if (volume.isMatch(hjc, osVolume)) {
						osVolume.setNewMountPoints(volume.getNewMountPoints());
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Common view over a successful volume or share result, used to find which requested OsVolume
	 * it belongs to and which new mount points it got.
	 */
	public interface MountVolumeShare {
		boolean isMatch(HypervisorJobContext hjc, OsVolume vol);
		List<String> getNewMountPoints();
		
		public static class Volume implements MountVolumeShare {
			private final MountOutput.Volume volume;

			public Volume(MountOutput.Volume volume) {
				this.volume = volume;
			} 
			
			@Override
			public boolean isMatch(HypervisorJobContext hjc, OsVolume osVolume) {
				if (!volume.getId().equals(osVolume.getId())) {
					return false;
				}
				
				String restoreVersion = volume.getRestoreVersion();
				String version = Long.toString(osVolume.getPointInTime());
				if (restoreVersion != null && !restoreVersion.equals(version)) {
					return false;
				}
				
				return true;
			}

			@Override
			public List<String> getNewMountPoints() {
				return volume.getNewMountPoints();
			}
		};
		
		public static class Share implements MountVolumeShare {
			private final MountOutput.Share share;

			public Share(MountOutput.Share share) {
				this.share = share;
			}
			
			@Override
			public boolean isMatch(HypervisorJobContext hjc, OsVolume osVolume) {
				// Compares the result's share name case-insensitively with the path recorded on
				// the snapshot by updateShareAccess; if no path was recorded, it is null and never
				// matches.
				Snapshot snapshot = osVolume.getSnapshot(hjc);
				String shareName = snapshot.getMounted().getSharePath();
				
				if (!share.getShareName().equalsIgnoreCase(shareName)) {
					return false;
				}
				
				String restoreVersion = share.getRestoreVersion();
				String version = Long.toString(osVolume.getPointInTime());
				if (restoreVersion != null && !restoreVersion.equals(version)) {
					return false;
				}
				
				return true;
			}

			@Override
			public List<String> getNewMountPoints() {
				return share.getNewMountPoints();
			}
		};
	}
	
	/**
	 * Callback that performs a file restore on one host.
	 */
	public interface FileRestorer {
		RestoreFileOutput restore(AppHost host, RestoreFileInput input);
	}

	/**
	 * Callback that performs a volume or share mount restore on one host.
	 */
	public interface OsVolumeRestorer {
		MountOutput restore(
			AppHost host,
			Collection<OsVolume> osVolumes,
			MountInput input);
	}
	
	/**
	 * Restores on the first host with a cloned input carrying nodeId, merges that host's
	 * successes, then recurses on the remaining hosts with nodeId + 1. Every host is processed
	 * whatever the earlier results, and recursion depth equals the number of hosts. A null or
	 * empty list returns the map unchanged.
	 */
	private static Map<String, MountVolumeShare> restoreOne(
		OsVolumeRestorer restorer,
		List<AppHost> hosts,
		MountInput input,
		List<OsVolume> osVolumes,
		Map<String, MountVolumeShare> successVolumes,
		int nodeId) {
		
		if (hosts == null || hosts.isEmpty()) {
			return successVolumes;
		}
		
		AppHost host = hosts.get(0);
		List<AppHost> remainingHosts = null;
		if (hosts.size() > 1) {
			remainingHosts = hosts.subList(1, hosts.size());
		}
		
		MountOutput output = restorer.restore(host, osVolumes, getRestoreInput(input, nodeId));
		successVolumes = getSuccessVolumeOutputs(successVolumes, output);
		
		successVolumes = restoreOne(
			restorer, 
			remainingHosts,
			input,
			osVolumes,
			successVolumes,
			nodeId + 1);
		
		return successVolumes;
	}
	
	/**
	 * Same walk as the volume variant, but each host's successes are written into the map that was
	 * passed in, so the caller's map is filled in place and that same map is returned.
	 */
	private static Map<String, RestoreFileOutput.FilePath> restoreOne(
		FileRestorer restorer,
		List<AppHost> hosts,
		RestoreFileInput input,
		List<File> files,
		Map<String, RestoreFileOutput.FilePath> successFilePaths,
		int nodeId) {
		
		if (hosts == null || hosts.isEmpty()) {
			return successFilePaths;
		}
		
		AppHost host = hosts.get(0);
		List<AppHost> remainingHosts = null;
		if (hosts.size() > 1) {
			remainingHosts = hosts.subList(1, hosts.size());
		}
		
		RestoreFileOutput output = restorer.restore(host, getRestoreFileInput(input, nodeId));
		successFilePaths.putAll(getSuccessFilePaths(output));
		successFilePaths.putAll(restoreOne(
			restorer, 
			remainingHosts,
			input,
			files,
			successFilePaths,
			nodeId + 1));
		
		return successFilePaths;
	}
	
	/**
	 * Starts the host walk at node id 1 with an empty success map.
	 */
	public static Map<String, MountVolumeShare> restore(
		OsVolumeRestorer restorer,
		List<AppHost> hosts,
		MountInput input,
		List<OsVolume> osVolumes) {
		return restoreOne(restorer, hosts, input, osVolumes, new HashMap<String, MountVolumeShare>(), 1);
	}
	
	public static Map<String, RestoreFileOutput.FilePath> restore(
		FileRestorer restorer,
		List<AppHost> hosts,
		RestoreFileInput input,
		List<File> files) {
		return restoreOne(restorer, hosts, input, files, new HashMap<String, RestoreFileOutput.FilePath>(), 1);
	}
	
	/**
	 * Runs one host's volume restore, typically on another thread, and stores its result for later
	 * reading.
	 */
	public static class Restore implements Runnable {
		private final OsVolumeRestorer restorer;
		private final AppHost host;
		private final Collection<OsVolume> osVolumes;
		private final MountInput input;
		private MountOutput output;
		/**
		 * Captured by the field initializer, that is, on the thread that constructs the object,
		 * and installed in run so log lines keep that thread's context.
		 */
		private Map<String, String> contextMap = MDC.getCopyOfContextMap();

		public Restore(
			OsVolumeRestorer restorer,
			AppHost host,
			Collection<OsVolume> osVolumes,
			MountInput input) {
			this.restorer = restorer;
			this.host = host;
			this.osVolumes = osVolumes;
			this.input = input;
		}
		
		@Override
		public void run() {
			MDC.setContextMap(contextMap);
			output = restorer.restore(host, osVolumes, this.input);
		}
		
		/**
		 * Returns null until run has completed.
		 */
		public MountOutput getOutput() {
			return this.output;
		}
	}
	
	/**
	 * File-restore counterpart of Restore, with the same context capture and a null result until
	 * run completes.
	 */
	public static class RestoreFile implements Runnable {
		private FileRestorer restorer;
		private AppHost host;
		private RestoreFileInput input;
		private RestoreFileOutput output;
		private Map<String, String> contextMap = MDC.getCopyOfContextMap();

		public RestoreFile(
			FileRestorer restorer,
			AppHost host,
			RestoreFileInput input) {
			this.restorer = restorer;
			this.host = host;
			this.input = input;
		}
		
		@Override
		public void run() {
			MDC.setContextMap(contextMap);
			output = restorer.restore(host, input);
		}
		
		public RestoreFileOutput getOutput() {
			return this.output;
		}
	}
	
	/**
	 * Same rule as for volumes: individually failed paths when the output succeeded overall,
	 * otherwise every requested path.
	 */
	public static String getFailedFilePaths(RestoreFileInput input, RestoreFileOutput output) {
		List<String> names = new ArrayList<String>();
		if (output != null && output.isSuccess()) {
			for (RestoreFileOutput.FilePath filePath: output.getFilePaths()) {
				if (!filePath.isSuccess()) {
					names.add(filePath.getPath());
				}
			}
		} else {
			for (RestoreFileInput.FilePath filePath: input.getFilePaths()) {
				names.add(filePath.getPath());
			}
		}
		
		return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
	}
	
	/**
	 * Returns true as soon as one path reports failure; output must be non-null and an empty list
	 * gives false.
	 */
	public static boolean isFailedFile(RestoreFileOutput output) {
		for (RestoreFileOutput.FilePath filePath: output.getFilePaths()) {
			if (!filePath.isSuccess()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Orders by hostname, or by name when the hostname is null, using case-sensitive
	 * String.compareTo; a host whose hostname and name are both null raises NullPointerException.
	 */
	public static class AppHostComparator implements Comparator<AppHost> {
		@Override
		public int compare(AppHost host1, AppHost host2) {
			String hostname1 = host1.getHostname() != null ? host1.getHostname() : host1.getName();
			String hostname2 = host2.getHostname() != null ? host2.getHostname() : host2.getName();
			
			return hostname1.compareTo(hostname2);
		}
	}
	
	/**
	 * Sorts a copy, so the caller's list keeps its original order.
	 */
	public static List<AppHost> sortHosts(List<AppHost> hosts) {
		List<AppHost> sorted = new ArrayList<AppHost>(hosts);
		Collections.sort(sorted, new AppHostComparator());
		return sorted;
	}
}
