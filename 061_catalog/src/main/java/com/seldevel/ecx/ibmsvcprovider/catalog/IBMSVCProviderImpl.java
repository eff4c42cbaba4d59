/*
 * Answers part of the IBMSVCProvider contract from two catalog helpers that Spring injects into
 * fields, with no connection to the storage system. Four methods delegate: listing and single
 * lookup of volumes go to the volume helper, and listing and single lookup of flash copies go to
 * the flash copy helper. Each of them takes the session id, and for volume listing the system id,
 * from the caller's IBMSVCClient. Six methods return null or do nothing. Every other method calls
 * a shared private helper that throws IBMSVCAPINotFoundException, so callers get an exception
 * instead of an empty result.
 */
package com.seldevel.ecx.ibmsvcprovider.catalog;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCAPINotFoundException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCCondenseReq;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupPrepareParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHost;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostCluster;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterRmMember;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterVolumeMkMapParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostClusterVolumeRmMapParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostVolumeMap;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCIoGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDisk;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroupDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskToGroupParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorIPPartnershipCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorPartnership;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorPartnershipChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCNodeCanister;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortFc;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortIp;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupSwitchParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSafeguardedPolicy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeHostMapParam;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * This provider implementation does not call the SVC rest API directly at all;
 * instead it works against the catalog. At present it only provides data for
 * volumes and flash copies; most other operations are not supported.
 *
 */

public class IBMSVCProviderImpl implements IBMSVCProvider {

	/**
	 * Injected by Spring, so it stays null in an instance built with new, and the volume calls
	 * would then throw NullPointerException. It is read only by getVolumes(client, flags) and
	 * getVolume(client, uniqueId).
	 */
	@Autowired private IBMSVCCatalogVolumeImpl ibmsvcCatalogVolumeImpl;
	/**
	 * Injected the same way as the volume helper. It is read only by getFlashCopies(client,
	 * volumeUid) and getFlashCopy(client, volumeUid, flashcopyUid).
	 */
	@Autowired private IBMSVCCatalogFlashCopyImpl ibmsvcCatalogFlashCopyImpl;
	 

	/**
	 * Always throws and never returns normally. The exception must be unchecked, since neither
	 * this method nor its callers declare it. The compiler cannot see that this call never
	 * returns, so each non-void caller still ends with return null or return 0 to satisfy its
	 * return type; those statements are never reached.
	 */
	private void notSupportedException() {
		throw new IBMSVCAPINotFoundException();
	}
	
	/**
	 * Throws, so this provider cannot open its own session. The supported methods depend on an
	 * IBMSVCClient built elsewhere; they only read getSessionId and, for volume listing,
	 * getIbmsvcId from it.
	 */
	@Override
	public IBMSVCClient createConnection(IBMSVCClientParam param) {
		notSupportedException();
		return null;
	}

	/**
	 * Throws as well, so no client passed in is ever closed or released here.
	 */
	@Override
	public void destroyConnection(IBMSVCClient client) {
		notSupportedException();
		
	}

	/**
	 * System info, system time and time zone all throw; nothing about the storage system itself
	 * can be read through this provider.
	 */
	@Override
	public IBMSVCSystemInfo getSystemInfo(IBMSVCClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public Calendar getSystemTime(IBMSVCClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public String getSystemTimeZone(IBMSVCClient client) {
		notSupportedException();
		return null;
	}

	/**
	 * Node canister lookups throw, whether the caller passes the unique id or the IBM id, and so
	 * does the full listing.
	 */
	@Override
	public IBMSVCNodeCanister[] getNodeCanisters(IBMSVCClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCNodeCanister getNodeCanister(IBMSVCClient client,
			String nodeUniqueId) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCNodeCanister getNodeCanisterByIbmId(IBMSVCClient client,
			String nodeId) {
		notSupportedException();
		return null;
	}

	/**
	 * I/O group listing and both single lookups throw whatever id is given.
	 */
	@Override
	public IBMSVCIoGroup[] getIoGroups(IBMSVCClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCIoGroup getIoGroup(IBMSVCClient client, String uniqueIoGroupId) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCIoGroup getIoGroupByIbmId(IBMSVCClient client, String ioGroupId) {
		notSupportedException();
		return null;
	}

	/**
	 * Both IP port overloads throw, with or without an id filter; the Fibre Channel port calls
	 * that follow behave the same.
	 */
	@Override
	public IBMSVCPortIp[] getPortIps(IBMSVCClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCPortIp[] getPortIps(IBMSVCClient client, String id) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCPortFc[] getPortFcs(IBMSVCClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCPortFc getPortFc(IBMSVCClient client, String uniqueId) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCPortFc getPortFcByIbmId(IBMSVCClient client, String id) {
		notSupportedException();
		return null;
	}

	/**
	 * Every MDisk group operation throws, reads and writes alike, including adding an MDisk to a
	 * group or removing it from one.
	 */
	@Override
	public IBMSVCMDiskGroup[] getMDiskGroups(IBMSVCClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCMDiskGroup getMDiskGroup(IBMSVCClient client, String uniqueId) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCMDiskGroup getMDiskGroupWithIbmId(IBMSVCClient client,
			String groupId) {
		notSupportedException();
		return null;
	}

	@Override
	public String createMDiskGroup(IBMSVCClient client,
			IBMSVCMDiskGroupCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteMDiskGroup(IBMSVCClient client,
			IBMSVCMDiskGroupDeleteParam param) {
		notSupportedException();
		
	}

	@Override
	public void addMDiskToGroup(IBMSVCClient client,
			IBMSVCMDiskToGroupParam param) {
		notSupportedException();
		
	}

	@Override
	public void removeMDiskFromGroup(IBMSVCClient client,
			IBMSVCMDiskToGroupParam param) {
		notSupportedException();
		
	}

	/**
	 * All three getMDisks overloads throw, whether or not a group uid or log level is given, and
	 * so do the single MDisk lookups by unique id and by IBM id.
	 */
	@Override
	public IBMSVCMDisk[] getMDisks(IBMSVCClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCMDisk[] getMDisks(IBMSVCClient client, String mdiskGroupUid) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCMDisk[] getMDisks(IBMSVCClient client, String mdiskGroupUid,
			LogLevel level) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCMDisk getMDisk(IBMSVCClient client, String uniqueId) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCMDisk getMDiskWithIbmId(IBMSVCClient client, String mdiskId) {
		notSupportedException();
		return null;
	}

	/**
	 * Host reads, creation, deletion and I/O group assignment all throw; no host data comes from
	 * the catalog.
	 */
	@Override
	public IBMSVCHost[] getHosts(IBMSVCClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCHost getHost(IBMSVCClient client, String uniqueId) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCHost getHostWithIbmId(IBMSVCClient client, String hostId) {
		notSupportedException();
		return null;
	}

	@Override
	public String createHost(IBMSVCClient client, IBMSVCHostCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteHost(IBMSVCClient client, String uniqueId,
			IBMSVCHostDeleteParam param) {
		notSupportedException();
		
	}

	@Override
	public IBMSVCIoGroup[] listHostIoGroups(IBMSVCClient client,
			String uniqueId) {
		notSupportedException();
		return null;
	}

	@Override
	public void addHostIoGroups(IBMSVCClient client, String uniqueId,
			String[] ioGroupIds) {
		notSupportedException();		
	}

	/**
	 * Host cluster creation, removal and membership changes throw. The list-returning queries
	 * lsHostClusterMember and lsHostClusterVolumeMap also throw rather than returning an empty
	 * list, so callers need to catch the exception.
	 */
	@Override
	public String createHostCluster(IBMSVCClient client,
			IBMSVCHostClusterCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public void removeHostCluster(IBMSVCClient client,
			String clusterUniqueId, IBMSVCHostClusterDeleteParam param) {
		notSupportedException();
	}

	@Override
	public void addHostClusterMember(IBMSVCClient client, String clusterUniqueId,
			List<String> hostId) {
		notSupportedException();
	}

	@Override
	public void removeHostClusterMember(IBMSVCClient client, String hostClusterName,
			List<String> hostToRemoveList, IBMSVCHostClusterRmMember rmMember) {
		notSupportedException();
	}

	@Override
	public String mkVolumeHostClusterMap(IBMSVCClient client, String hostClusterName,
			String volumeName, IBMSVCHostClusterVolumeMkMapParam mkMapParam) {
		notSupportedException();
		return null;
	}

	@Override
	public void rmVolumeHostClusterMap(IBMSVCClient client, String hostClusterName,
			String volumeName, IBMSVCHostClusterVolumeRmMapParam rmMapParam) {
		notSupportedException();
	}

	@Override
	public List<String> lsHostClusterMember(IBMSVCClient client, String hostClusterName) {
		notSupportedException();
		return null;
	}
	
	@Override
	public List<String> lsHostClusterVolumeMap(IBMSVCClient client, String hostClusterName) {
		notSupportedException();
		return null;
	}
	
	/**
	 * includeMDisk throws for any uid.
	 */
	@Override
	public String includeMDisk(IBMSVCClient client, String mdiskUid) {
		notSupportedException();
		return null;
	}

	/**
	 * Builds its result only from the catalog for the client's session and system id. The flags
	 * argument is not forwarded, so two calls with different flags and the same client get the
	 * same answer. The array from the helper is returned unchanged, null included, and a null
	 * client causes a NullPointerException when its session id is read.
	 */
	@Override
	public IBMSVCVolume[] getVolumes(IBMSVCClient client, int flags) {
		return ibmsvcCatalogVolumeImpl.getVolumes(client.getSessionId(), client.getIbmsvcId());
	}

	/**
	 * Throws even though the overload without a log level works. Adding a LogLevel argument at a
	 * call site turns a working call into an exception.
	 */
	@Override
	public IBMSVCVolume[] getVolumes(IBMSVCClient client, int flags,
			LogLevel level) {
		notSupportedException();
		return null;
	}

	/**
	 * Volume listing filtered by MDisk group throws for any group uid, with or without a log
	 * level.
	 */
	@Override
	public IBMSVCVolume[] getVolumes(IBMSVCClient client,
			String mdiskGroupUid, int flags) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCVolume[] getVolumes(IBMSVCClient client,
			String mdiskGroupUid, int flags, LogLevel level) {
		notSupportedException();
		return null;
	}

	/**
	 * Both dependent-volume queries throw, with or without a log level.
	 */
	@Override
	public IBMSVCVolume[] getDependentVolumes(IBMSVCClient client,
			String mdiskUid, LogLevel level) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCVolume[] getDependentVolumes(IBMSVCClient client,
			String mdiskUid) {
		notSupportedException();
		return null;
	}

	/**
	 * Forwards only the session id and the given unique id; unlike getVolumes, the client's system
	 * id is not passed on. Whatever the helper returns, a null for an unknown id included, reaches
	 * the caller without a check.
	 */
	@Override
	public IBMSVCVolume getVolume(IBMSVCClient client, String uniqueId) {
		return ibmsvcCatalogVolumeImpl.getVolumeById(client.getSessionId(), uniqueId);
	}

	/**
	 * The overload with a log level throws, so only the two-argument form reads from the catalog.
	 */
	@Override
	public IBMSVCVolume getVolume(IBMSVCClient client, String uniqueId,
			LogLevel level) {
		notSupportedException();
		return null;
	}

	/**
	 * Lookup by IBM id throws in both overloads; volumes can be found here only by their unique
	 * id.
	 */
	@Override
	public IBMSVCVolume getVolumeWithIbmId(IBMSVCClient client, String ibmId) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCVolume getVolumeWithIbmId(IBMSVCClient client, String ibmId,
			LogLevel level) {
		notSupportedException();
		return null;
	}

	/**
	 * Volume creation and both deletion overloads throw, whether or not the replication flag or a
	 * log level is given.
	 */
	@Override
	public String createVolume(IBMSVCClient client, IBMSVCVolumeCreateParam param,
			boolean isReplicationVol) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteVolume(IBMSVCClient client, String uniqueId,
			IBMSVCVolumeDeleteParam param) {
		notSupportedException();
		
	}

	@Override
	public void deleteVolume(IBMSVCClient client, String uniqueId,
			IBMSVCVolumeDeleteParam param, LogLevel level) {
		notSupportedException();
		
	}

	/**
	 * Both resize variants throw before any size is used. The trailing return 0 is there only to
	 * satisfy the long return type and is never reached.
	 */
	@Override
	public long resizeVolume(IBMSVCClient client, String uniqueId, long newSize) {
		notSupportedException();
		return 0;
	}

	@Override
	public long resizeVolumeWithIbmId(IBMSVCClient client, String ibmId,
			long newSize) {
		notSupportedException();
		return 0;
	}

	/**
	 * Creating, listing, reading and deleting volume-to-host maps all throw.
	 */
	@Override
	public String createVolumeHostMap(IBMSVCClient client, String hostUid,
			IBMSVCVolumeHostMapParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCHostVolumeMap[] getHostVolumeMaps(IBMSVCClient client,
			String hostUid) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCHostVolumeMap getHostVolumeMap(IBMSVCClient client,
			String hostUid, String volumeUid) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCHostVolumeMap[] getVolumeHostMaps(IBMSVCClient client,
			String volumeUid) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteVolumeHostMap(IBMSVCClient client, String hostUid,
			IBMSVCVolumeHostMapParam param) {
		notSupportedException();
		
	}

	/**
	 * Forwards the session id, a null second argument and the volume uid to the flash copy helper.
	 * The client's system id is not used. The helper's array is returned as is.
	 */
	@Override
	public IBMSVCFlashCopy[] getFlashCopies(IBMSVCClient client, String volumeUid) {
		return ibmsvcCatalogFlashCopyImpl.getFlashCopies(client.getSessionId(), null, volumeUid);
	}

	/**
	 * The log-level overload and the overload taking a volume map both throw, even though the
	 * plain overload above reads from the catalog.
	 */
	@Override
	public IBMSVCFlashCopy[] getFlashCopies(IBMSVCClient client,
			String volumeUid, LogLevel level) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCFlashCopy[] getFlashCopies(IBMSVCClient client,
			String volumeUid, Map<String, String> volumeMap, LogLevel level) {
		notSupportedException();
		return null;
	}

	/**
	 * Prefix search and both dependent flash copy queries throw for any input.
	 */
	@Override
	public List<IBMSVCFlashCopy> getFlashCopiesByPrefix(IBMSVCClient client,
			String snapPrefix) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCFlashCopy[] getDependentFlashCopies(IBMSVCClient client,
			String fcIdOrUid) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCFlashCopyInfo[] getDependentFlashCopiesInfo(IBMSVCClient client,
			String fcIdOrUid) {
		notSupportedException();
		return null;
	}

	/**
	 * Looks a flash copy up within a volume: the session id, a null second argument, the volume
	 * uid and the flash copy uid go to the helper's getFlashCopytById. Both uids are passed, so
	 * the volume uid is part of every lookup. The result is not checked before it is returned.
	 */
	@Override
	public IBMSVCFlashCopy getFlashCopy(IBMSVCClient client, String volumeUid,
			String flashcopyUid) {
		return ibmsvcCatalogFlashCopyImpl.getFlashCopytById(client.getSessionId(), null, volumeUid, flashcopyUid);
	}

	/**
	 * The log-level overload throws, and so do both lookups by IBM id, so only the three-argument
	 * unique-id form works.
	 */
	@Override
	public IBMSVCFlashCopy getFlashCopy(IBMSVCClient client, String volumeUid,
			String flashCopyUid, LogLevel level) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCFlashCopy getFlashCopyWithIbmId(IBMSVCClient client,
			String volumeId, String flashCopyId) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCFlashCopy getFlashCopyWithIbmId(IBMSVCClient client,
			String volumeId, String flashCopyId, LogLevel level) {
		notSupportedException();
		return null;
	}

	/**
	 * Finding a flash copy by its target volume throws in both overloads.
	 */
	@Override
	public IBMSVCFlashCopy getFlashCopyByTargetVolume(IBMSVCClient client,
			String volumeUid) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCFlashCopy getFlashCopyByTargetVolume(IBMSVCClient client,
			String volumeUid, LogLevel level) {
		notSupportedException();
		return null;
	}

	/**
	 * createFlashCopy and mkFCMap both throw before the parameters are read, so no mapping is ever
	 * created through this provider.
	 */
	@Override
	public String createFlashCopy(IBMSVCClient client, String volumeUid,
			IBMSVCFlashCopyCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public String mkFCMap(IBMSVCClient client, String volumeUid,
			IBMSVCFlashCopyCreateParam param) {
		notSupportedException();
		return null;
	}

	/**
	 * Both deleteFlashCopy overloads throw, with or without a log level.
	 */
	@Override
	public void deleteFlashCopy(IBMSVCClient client, String uniqueId,
			IBMSVCFlashCopyDeleteParam param) {
		notSupportedException();
		
	}

	@Override
	public void deleteFlashCopy(IBMSVCClient client, String uniqueId,
			IBMSVCFlashCopyDeleteParam param, LogLevel level) {
		notSupportedException();
		
	}

	/**
	 * Progress queries throw in both forms, so progress cannot be polled through this provider.
	 */
	@Override
	public String getFlashCopyProgress(IBMSVCClient client, String uniqueId) {
		notSupportedException();
		return null;
	}

	@Override
	public String getFlashCopyProgressLogLevel(IBMSVCClient client,
			String uniqueId, LogLevel level) {
		notSupportedException();
		return null;
	}

	/**
	 * Change, start and both stop overloads throw; the isNoCopyFc flag and parameters are never
	 * read.
	 */
	@Override
	public void changeFlashCopy(IBMSVCClient client, String uniqueId,
			IBMSVCFlashCopyChangeParam param) {
		notSupportedException();
		
	}

	@Override
	public void startFlashCopy(IBMSVCClient client, String uniqueId,
			IBMSVCFlashCopyStartParam param) {
		notSupportedException();
		
	}

	@Override
	public void stopFlashCopy(IBMSVCClient client, String uniqueId,
			boolean isNoCopyFc, IBMSVCFlashCopyStopParam param) {
		notSupportedException();
		
	}

	@Override
	public void stopFlashCopy(IBMSVCClient client, String uniqueId,
			boolean isNoCopyFc, IBMSVCFlashCopyStopParam param, LogLevel level) {
		notSupportedException();
		
	}

	/**
	 * Every mirror operation throws, whether the mirror is addressed by unique id or IBM id,
	 * including listing, creation and deletion.
	 */
	@Override
	public IBMSVCMirror[] getMirrors(IBMSVCClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCMirror[] getMirrors(IBMSVCClient client, String copyType) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCMirror getMirror(IBMSVCClient client, String uniqueId) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCMirror getMirrorWithIbmId(IBMSVCClient client, String mirrorId) {
		notSupportedException();
		return null;
	}

	@Override
	public void startMirror(IBMSVCClient client, String uniqueId,
			IBMSVCMirrorStartParam param) {
		notSupportedException();
		
	}

	@Override
	public void startMirrorWithIbmId(IBMSVCClient client, String mirrorId,
			IBMSVCMirrorStartParam param) {
		notSupportedException();
		
	}

	@Override
	public void stopMirror(IBMSVCClient client, String uniqueId,
			IBMSVCMirrorStopParam param) {
		notSupportedException();
		
	}

	@Override
	public void stopMirrorWithIbmId(IBMSVCClient client, String mirrorId,
			IBMSVCMirrorStopParam param) {
		notSupportedException();
		
	}

	@Override
	public void changeMirror(IBMSVCClient client, String uniqueId,
			IBMSVCMirrorChangeParam param) {
		notSupportedException();
		
	}

	@Override
	public void changeMirrorWithIbmId(IBMSVCClient client, String mirrorId,
			IBMSVCMirrorChangeParam param) {
		notSupportedException();
		
	}

	@Override
	public String createMirror(IBMSVCClient client, IBMSVCMirrorCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteMirror(IBMSVCClient client, String uniqueId,
			IBMSVCMirrorDeleteParam param) {
		notSupportedException();
		
	}

	/**
	 * Partnership listing, lookup, creation, change and deletion all throw.
	 */
	@Override
	public IBMSVCMirrorPartnership[] getMirrorPartnerships(IBMSVCClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCMirrorPartnership getMirrorPartnership(IBMSVCClient client,
			String systemId) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCMirrorPartnership createMirrorIPPartnership(IBMSVCClient client,
			IBMSVCMirrorIPPartnershipCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteMirrorPartnership(IBMSVCClient client, String systemId) {
		notSupportedException();
		
	}

	@Override
	public void changeMirrorPartnership(IBMSVCClient client, String systemId,
			IBMSVCMirrorPartnershipChangeParam param) {
		notSupportedException();
		
	}

	/**
	 * All three condense variants and condenseIncFlashCopies throw without reading their
	 * arguments.
	 */
	@Override
	public String condense(IBMSVCClient client, String volumeUid,
			IBMSVCCondenseReq req, IBMSVCFlashCopy[] copies) {
		notSupportedException();
		return null;
	}

	@Override
	public void condenseIncFlashCopies(IBMSVCClient client,
			Set<String> snapPrefixes, Set<String> parseVolumeIds,
			String lastStartTime) {
		notSupportedException();
		
	}

	@Override
	public void condense(IBMSVCClient client, String volumeUid,
			Collection<String> snapPrefixes, String condenseTime) {
		notSupportedException();
		
	}

	/**
	 * Every FlashCopy consistency group method throws, including both prepare overloads that take
	 * the safeguarded flag and the condense helpers that follow.
	 */
	@Override
	public IBMSVCFCConsistGroup[] getFCConsistGroups(IBMSVCClient client,
			boolean getFlashCopies, LogLevel level) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCFCConsistGroup getFCConsistGroup(IBMSVCClient client,
			String fccgUniqueId, LogLevel level) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCFCConsistGroup getFCConsistGroupWithIbmId(IBMSVCClient client,
			String fccgIbmId, LogLevel level) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCFCConsistGroup getFCConsistGroupCS(IBMSVCClient client,
			String fccgId, LogLevel level) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCFlashCopy[] getFlashCopiesForFCConsistGroup(IBMSVCClient client,
			String fccgId, LogLevel level) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCFCConsistGroup createFCConsistGroup(IBMSVCClient client,
			IBMSVCFCConsistGroupCreateParam param, LogLevel level) {
		notSupportedException();
		return null;
	}

	@Override
	public void changeFCConsistGroup(IBMSVCClient client, String fccgUniqueId,
			IBMSVCFCConsistGroupChangeParam param, LogLevel level) {
		notSupportedException();
		
	}

	@Override
	public void changeFCConsistGroupWithIbmId(IBMSVCClient client,
			String fccgIbmId, IBMSVCFCConsistGroupChangeParam param, LogLevel level) {
		notSupportedException();
		
	}

	@Override
	public void prepareFCConsistGroup(IBMSVCClient client, String fccgUniqueId,
			IBMSVCFCConsistGroupPrepareParam param, LogLevel level) {
		notSupportedException();
		
	}
	
	@Override
	public void prepareFCConsistGroup(IBMSVCClient client, String fccgUniqueId,
			IBMSVCFCConsistGroupPrepareParam param, boolean safeguarded, LogLevel level) {
		notSupportedException();
		
	}
	
	@Override
	public void prepareFCConsistGroupWithIbmId(IBMSVCClient client,
			String fccgIbmId, IBMSVCFCConsistGroupPrepareParam param, LogLevel level) {
		notSupportedException();
		
	}
	
	@Override
	public void prepareFCConsistGroupWithIbmId(IBMSVCClient client,
			String fccgIbmId, IBMSVCFCConsistGroupPrepareParam param, boolean safeguarded, LogLevel level) {
		notSupportedException();
		
	}

	@Override
	public void startFCConsistGroup(IBMSVCClient client, String fccgUniqueId,
			IBMSVCFCConsistGroupStartParam param, LogLevel level) {
		notSupportedException();
		
	}

	@Override
	public void startFCConsistGroupWithIbmId(IBMSVCClient client,
			String fccgIbmId, IBMSVCFCConsistGroupStartParam param, LogLevel level) {
		notSupportedException();
		
	}

	@Override
	public void stopFCConsistGroup(IBMSVCClient client, String fccgUniqueId,
			IBMSVCFCConsistGroupStopParam param, LogLevel level) {
		notSupportedException();
		
	}

	@Override
	public void stopFCConsistGroupWithIbmId(IBMSVCClient client,
			String fccgIbmId, IBMSVCFCConsistGroupStopParam param, LogLevel level) {
		notSupportedException();
		
	}

	@Override
	public void deleteFCConsistGroup(IBMSVCClient client, String fccgUniqueId,
			IBMSVCFCConsistGroupDeleteParam param, LogLevel level) {
		notSupportedException();
		
	}

	@Override
	public void deleteFCConsistGroupWithIbmId(IBMSVCClient client,
			String fccgIbmId, IBMSVCFCConsistGroupDeleteParam param, LogLevel level) {
		notSupportedException();
		
	}

	@Override
	public void consistencyGroupCondense(IBMSVCClient client,
			IBMSVCCondenseReq req) {
		notSupportedException();
		
	}

	@Override
	public void condenseFccg(IBMSVCClient client, IBMSVCFCConsistGroup fccg) {
		notSupportedException();
		
	}

	/**
	 * Remote copy consistency group reads, creation, change, switch, start and stop all throw.
	 */
	@Override
	public IBMSVCRCConsistGroup[] getRCConsistGroups(IBMSVCClient client,
			LogLevel level) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCRCConsistGroup getRCConsistGroup(IBMSVCClient client,
			String rccgUniqueId, LogLevel level) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCRCConsistGroup getRCConsistGroupWithIbmId(IBMSVCClient client,
			String rccgIbmId, LogLevel level) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCRCConsistGroup createRCConsistGroup(IBMSVCClient client,
			IBMSVCRCConsistGroupCreateParam param, LogLevel level) {
		notSupportedException();
		return null;
	}

	@Override
	public void changeRCConsistGroup(IBMSVCClient client, String rccgUniqueId,
			IBMSVCRCConsistGroupChangeParam param, LogLevel level) {
		notSupportedException();
		
	}

	@Override
	public void changeRCConsistGroupWithIbmId(IBMSVCClient client,
			String rccgIbmId, IBMSVCRCConsistGroupChangeParam param, LogLevel level) {
		notSupportedException();
		
	}

	@Override
	public void switchRCConsistGroup(IBMSVCClient client, String rccgUniqueId,
			IBMSVCRCConsistGroupSwitchParam param, LogLevel level) {
		notSupportedException();
		
	}

	@Override
	public void switchRCConsistGroupWithIbmId(IBMSVCClient client,
			String rccgIbmId, IBMSVCRCConsistGroupSwitchParam param,
			LogLevel level) {
		notSupportedException();
		
	}

	@Override
	public void startRCConsistGroup(IBMSVCClient client, String rccgUniqueId,
			IBMSVCRCConsistGroupStartParam param, LogLevel level) {
		notSupportedException();
		
	}

	@Override
	public void startRCConsistGroupWithIbmId(IBMSVCClient client,
			String rccgIbmId, IBMSVCRCConsistGroupStartParam param, LogLevel level) {
		notSupportedException();
		
	}

	@Override
	public void stopRCConsistGroup(IBMSVCClient client, String rccgUniqueId,
			IBMSVCRCConsistGroupStopParam param, LogLevel level) {
		notSupportedException();
		
	}

	@Override
	public void stopRCConsistGroupWithIbmId(IBMSVCClient client,
			String rccgIbmId, IBMSVCRCConsistGroupStopParam param, LogLevel level) {
		notSupportedException();
		
	}

	/**
	 * Unlike the remote copy group methods above, this one neither throws nor acts: it returns
	 * normally for any arguments, so a caller sees the delete as successful.
	 */
	@Override
	public void deleteRCConsistGroup(IBMSVCClient client, String rccgUniqueId,
			IBMSVCRCConsistGroupDeleteParam param, LogLevel level) {

	}

	/**
	 * Same as the delete by unique id: it returns normally and nothing is removed for any IBM id.
	 */
	@Override
	public void deleteRCConsistGroupWithIbmId(IBMSVCClient client,
			String rccgIbmId, IBMSVCRCConsistGroupDeleteParam param, LogLevel level) {

	}
	
	/**
	 * Returns null for any copy type without throwing, whereas the getMirrors overload that takes
	 * a copy type throws. Callers must check for null here rather than catch an exception.
	 */
	@Override
	public IBMSVCMirror[] getMirrorsByCopyType(IBMSVCClient client, String copyType) {
		return null;
	}
	
	/**
	 * Host cluster listing throws, just as the other host cluster calls do.
	 */
	@Override
	public IBMSVCHostCluster[] getHostClusters(IBMSVCClient client) {
		notSupportedException();
		return null;
	}
	
	/**
	 * Does nothing: neither volume passed in is read or modified, and no exception is raised.
	 */
	@Override
	public void adjustVolumeProperties(IBMSVCClient client, IBMSVCVolume ibmVolume, IBMSVCVolume original) {
		
	}

	/**
	 * Returns null for every volume id without consulting the catalog or throwing.
	 */
	@Override
	public IBMSVCVolume getOriginalVolume(IBMSVCClient client, String volumeId) {
		return null;
	}
	
	/**
	 * Returns null for every source volume, so a caller cannot tell a missing mirror from any
	 * other case.
	 */
	@Override
	public IBMSVCVolume getMirrorVolume(IBMSVCClient client, IBMSVCVolume source) {
		return null;
	}

	/**
	 * Volume group listing and both single lookups throw.
	 */
	@Override
	public IBMSVCVolumeGroup[] getVolumeGroups(IBMSVCClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCVolumeGroup getVolumeGroup(IBMSVCClient client, String uniqueId) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCVolumeGroup getVolumeGroupWithIbmId(IBMSVCClient client, String groupId) {
		notSupportedException();
		return null;
	}

	/**
	 * Safeguarded policy listing and both single lookups throw, whichever id is used.
	 */
	@Override
	public IBMSVCSafeguardedPolicy[] getSafeguardedPolicys(IBMSVCClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCSafeguardedPolicy getSafeguardedPolicy(IBMSVCClient client, String uniqueId) {
		notSupportedException();
		return null;
	}

	@Override
	public IBMSVCSafeguardedPolicy getSafeguardedPolicyWithIbmId(IBMSVCClient client, String spId) {
		notSupportedException();
		return null;
	}

	/**
	 * Throws for any volume, so node ownership of a volume cannot be read here.
	 */
	@Override
	public String getVolumeNodeId(IBMSVCClient client, IBMSVCVolume volume) {
		notSupportedException();
		return null;
	}
}
