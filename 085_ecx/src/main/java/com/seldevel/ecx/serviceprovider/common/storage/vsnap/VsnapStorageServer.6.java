package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageDuplicatRelationshipException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTargetGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementDisk;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.management.exception.StorageManagementException;
import com.seldevel.ecx.serviceprovider.common.storage.management.util.ModifyPoolParam;
import com.seldevel.ecx.serviceprovider.common.storage.management.util.UpdatePoolParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.SPPRestClient;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCommonUtil;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapMapLunParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapPoolParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapReplicaRelationshipParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapReplicaSessionParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapSystemInfoParam;
import com.seldevel.ecx.serviceprovider.storage.vsnap.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapDisk;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapMapLun;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapNetworkTarget;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapPool;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaPartner;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaRelationship;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapStorageResp;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapSystemInfo;
import com.syncsort.dp.xsb.commons.LogUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * vSnap implementation of a storage server and its management view. Every request goes through the
 * connection taken from vsnapClient. managementServerInfo stays null until initialize or
 * rescanManagementServer succeeds.
 */
public class VsnapStorageServer extends BaseStoragePathObject implements StorageServer, CommonStorageManagementServer {

	/** Logger attached to this class */
	
	private static final Logger logger = LoggerFactory.getLogger(VsnapStorageServer.class);

	/** Reference to the VsnapStorageClient */
	
	private VsnapStorageClient vsnapClient;

	/** Reference to the VsnapManagementServer info - VsnapSystemInfo */
	
	private Object managementServerInfo;

	/**
	 * Unmapping is posted as an "unmap" action on the host object. The null check throws inside
	 * the try, so missing arguments also come out as a StorageLunGetException carrying the
	 * rewrapped message.
	 */
	public void unMapLun(String volumeId, String hostId,String partnerType,String partnerId) throws StorageLunGetException {

		try {
			VsnapStorageConnection conn = vsnapClient
					.getvSnapConnection();
			VsnapMapLunParam param = new VsnapMapLunParam();
			if (volumeId == null || hostId == null) {
				throw new StorageLunGetException(
				"Failed to unmap lun from host, host or lun is not specified.");
			}
			param.setAction("unmap");
			param.setVol_id(volumeId);
			param.setPartner_id(partnerId);
			//to identify the vsnap/cloud/archive volume
			Map<String, Object> queryParams = new HashMap<String, Object>();
			// partner_type is sent only when given; otherwise the request carries an empty query
			// map.
			if(partnerType != null) {
				queryParams.put("partner_type", partnerType);
			}
			VsnapMapLun lun = conn.createTargetObjectOnBaseObject("host", hostId, null, null, param, VsnapMapLun.class,queryParams, true);
			return;
		} catch (Exception e) {
			logger.info("reason creating lun hos mapping error " +e);
			throw new StorageLunGetException(
			"Failed to unmap lun from host. Reason: " + e);
		}

	}

	/**
	 * Any failure, including a null hostId rejected by the connection, is wrapped with its cause
	 * in StorageHostDestroyException.
	 */
	public void deleteHost(String hostId) throws StorageHostDestroyException
	{
		try {
			VsnapStorageConnection conn = vsnapClient
					.getvSnapConnection();
			conn.deleteObject("host", hostId, null,null, true);
		} catch(Exception e) {
			logger.info("Failed to destroy error " +e);
			throw new StorageHostDestroyException(getStorage(), getServer(),"Failed to delete host. Reason "+ e.getMessage(), e);
		}		
	}

	/**
	 * vSnap reports no support for separate source and destination consistency groups, sets no
	 * rules on replication consistency-group names, and gives no formatted name.
	 */
	@Override
	public boolean supportSeparateSourceDestinationCG() {
		return false;
	}

	public boolean supportsReplicationCGNameRestrictions() {
		return false;
	}

	public String formatReplicationCGName(String repCgPrefix) {
		return null;
	}
	
	/**
	 * Returns an empty list when there are no pools. Each pool is cast, so getStoragePools must
	 * return objects that implement CommonStorageManagementPool, or a ClassCastException escapes.
	 */
	public List<CommonStorageManagementPool> getManagementPools() throws StorageManagementException, StorageConnectionException
	{
		try {
			StoragePool[] pools = getStoragePools();
			List<CommonStorageManagementPool> commonMgmtPools = new ArrayList<CommonStorageManagementPool>();
			if (pools == null || pools.length == 0)
				return commonMgmtPools;
			for (int index = 0; index < pools.length; index++) 
			{
				commonMgmtPools.add((CommonStorageManagementPool)pools[index]);
			}
			return commonMgmtPools;
		} catch (StorageConnectionException e) {
			throw new StorageManagementException(e.getMessage());
		} catch (StoragePoolGetException e) {
			throw new StorageManagementException("Storage management get pool exception. "+e.getMessage());
		}
		
	}

	/**
	 * Posts a pool request carrying the action in param. Exceptions are not caught here; callers
	 * wrap them.
	 */
	private void updatePoolOptions(VsnapPoolParam param)
	{
		VsnapStorageConnection conn = vsnapClient
				.getvSnapConnection();
		VsnapPool vPool = conn.createObject("pool", param, VsnapPool.class, null,false, true);
		new VsnapStoragePool(this, vPool);
		
	}


	/**
	 * unUsed is passed through to getVsnapDisk. Each VsnapStorageDisk is copied into a new list
	 * typed as management disks.
	 */
	public List<CommonStorageManagementDisk> getManagementDisks(boolean unUsed) throws StorageManagementException
	{
		try {
			List<VsnapStorageDisk> commonStorageDisks = getVsnapDisk(unUsed);
			List<CommonStorageManagementDisk> commonStorageMgmtDisk = new ArrayList<CommonStorageManagementDisk>();
			for (VsnapStorageDisk storageDisk : commonStorageDisks) {
				commonStorageMgmtDisk.add(storageDisk);
			}
			return commonStorageMgmtDisk;
		} catch (StorageException e) {
			logger.info("Failed to get vsnap disks " +e);					
			throw new StorageManagementException("Failed to get vSnap disks. Reason: "+ e.getMessage());
		}
		
	}

	/**
	 * diskIds is sent unchanged as disk_list, with no check for null or empty here.
	 */
	public void expandPool(List<String> diskIds) throws StorageManagementException
	{
		try{
			VsnapPoolParam param = new VsnapPoolParam();
			param.setAction("expand");
			param.setDisk_list(diskIds);
			updatePoolOptions(param);
		} catch (Exception e) {
			logger.info("Failed to expand vsnap storage pool " +e);					
			throw new StorageManagementException("Failed to expand vSnap storage pool. Reason: "+ e.getMessage());
		}
	}

	public CommonStorageManagementPool getManagementPoolById(String poolId) throws StorageManagementException
	{
		try {
			return (CommonStorageManagementPool)getStoragePool(poolId);
		} catch (StorageConnectionException | StoragePoolGetException e) {
			logger.info("Failed to get vsnap disks " +e);					
			throw new StorageManagementException("Failed to get vSnap pool. Reason: "+ e.getMessage());
		}
		
	}

	/**
	 * Starts an asynchronous init of the vSnap system, with the "encryption" entry of options as
	 * its encryption settings. A null options map, or an encryption value that is not a Map, fails
	 * inside the try and is wrapped.
	 */
	public CommonStorageManagementServer initialize(Map<String,Object> options) throws StorageManagementException
	{
		try {
			VsnapStorageConnection conn = vsnapClient
					.getvSnapConnection();
			VsnapSystemInfoParam param = new VsnapSystemInfoParam();
			param.setAction("init");
			param.setAsync(true);
			param.setEncryption((Map<String,Object>)options.get("encryption"));
			VsnapSystemInfo systemInfo = conn.createObject("system", param, VsnapSystemInfo.class,null, false, false);
			// managementServerInfo is replaced only when the init request succeeds.
			managementServerInfo = systemInfo;
			new VsnapStorageSystemInfo(systemInfo);
			
			return this;			
		} catch(Exception e) {	
			logger.info("reason : " + e);
			throw new StorageManagementException("Failed to initialize management server. Reason: "+ e.getMessage());
		}
		
	}

	/**
	 * Pools are modified one at a time in list order. A failure stops the loop, and pools already
	 * modified are not rolled back here. An empty id list returns an empty list.
	 */
	public List<CommonStorageManagementPool> setManagementPoolOptions(List<String> mgmtPoolIds, UpdatePoolParam updatePoolParam) throws StorageManagementException
	{
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			List<CommonStorageManagementPool> commonStoragePool = new ArrayList<CommonStorageManagementPool>();
			if (mgmtPoolIds == null) 
			{
				throw new StorageManagementException("No pools to update. Pool Ids not specified");				
			}
			for (String mgmtPoolId : mgmtPoolIds)
			{
				VsnapPool pool = conn.modifyObject("pool", mgmtPoolId, updatePoolParam, VsnapPool.class,null, true);	
				VsnapStoragePool storagePool = new VsnapStoragePool(this, pool);
				commonStoragePool.add(storagePool);
			}
			return commonStoragePool;
		} catch(Exception e) {
			logger.info("Failed to updatte storage pool " +e);
			throw new StorageManagementException("Failed to update storage pools  " + e.getMessage());
		}
	
	}
	/**
	 * Posts the action from modifyPoolActionParam on the pool given by id. disk_list is added only
	 * for a non-empty disk list, and "action" is always put, even when null.
	 */
	public CommonStorageManagementPool updatePoolActions(String mgmtPoolId, ModifyPoolParam modifyPoolActionParam) throws StorageManagementException
	{
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			if (mgmtPoolId == null  && modifyPoolActionParam == null)
			{
				throw new StorageManagementException("No pools to update. PoolId not specified");				
			}
			Map<String, Object> param =  new HashMap<String, Object>();
			List<String> disks = modifyPoolActionParam.getDisk_lists();
			if (disks != null && !disks.isEmpty())
			{
				// The disk ids are copied into a new list, so the request map does not hold the
				// caller's list.
				List<String> disksUUIds = new ArrayList<String>();
				for (String diskUUID : disks)
				{
					disksUUIds.add(diskUUID);
				}
				param.put("disk_list", disksUUIds);
			}
			String action = modifyPoolActionParam.getAction();
			param.put("action", action);
			VsnapPool vPool = conn.createTargetObjectOnBaseObject("pool", mgmtPoolId,null, null, param, VsnapPool.class, null, true);
			VsnapStoragePool storagePool = new VsnapStoragePool(this, vPool);

			return storagePool;
		} catch(Exception e) {
			logger.info("Failed to updatte storage pool " +e);
			throw new StorageManagementException("Failed to update storage pools. Reason: " + e.getMessage());
		}
	
	}

	/**
	 * Posts a "rescan" action on the disk resource. Any failure is wrapped in
	 * StorageManagementException.
	 */
	@Override
	public void rescanManagementServer() throws StorageManagementException {
		try {
		VsnapStorageConnection conn = vsnapClient
				.getvSnapConnection();
		VsnapSystemInfoParam param = new VsnapSystemInfoParam();
		param.setAction("rescan");
		VsnapDisk disk = conn.createObject("disk", param, VsnapDisk.class,null, false, false);
		new VsnapStorageDisk(this, disk);
		// The system info is re-read after the rescan, so the cache reflects the rescanned disks.
		managementServerInfo = conn.getSystemInfoFromServer();
		
	} catch(Exception e) {
		logger.info("reason : " + e.getMessage());
		throw new StorageManagementException("Failed to initialize management server. Reason: "+ e.getMessage());
	}
	
	}

	/**
	 * Returns null before the first successful initialize or rescan. Otherwise it builds a new
	 * StorageManagementServer from the cached system info on every call.
	 */
	@Override
	public Object getManagementServerObject() {
		if (managementServerInfo == null)
			return null;
		VsnapSystemInfo systemInfo = (VsnapSystemInfo)managementServerInfo;
		StorageManagementServer mgmtServer = new StorageManagementServer();
		mgmtServer.setFqdn(systemInfo.getFqdn());
		mgmtServer.setHostname(systemInfo.getHostname());
		mgmtServer.setId(systemInfo.getUUID());
		mgmtServer.setInit_status(systemInfo.getInit_status());
		mgmtServer.setNfs_version(systemInfo.getNfs_version());
		mgmtServer.setNginx_version(systemInfo.getNginx_version());
		mgmtServer.setOs_name(systemInfo.getOs_name());
		mgmtServer.setOs_version(systemInfo.getOs_version());
		mgmtServer.setSamba_version(systemInfo.getSamba_version());
		mgmtServer.setUwsgi_version(systemInfo.getUwsgi_version());
		// This overwrites the UUID set above, so the returned id is this object's getId(), not the
		// system UUID.
		mgmtServer.setId(getId());
		mgmtServer.setVsnap_version(systemInfo.getVsnap_version());
		mgmtServer.setZfs_version(systemInfo.getZfs_version());
		mgmtServer.setProviderNodeId(getStorageId());
		return mgmtServer;
	}

	/**
	 * Every target receives the same list of iSCSI interfaces, plus the storage SSH user href and
	 * keys. Array order follows the server's target list. Any failure is wrapped in
	 * StorageTargetGetException.
	 */
	@Override
	public StorageIscsiTarget[] getIscsiTargets() throws StorageConnectionException, StorageTargetGetException {
		try {
			StorageNetInterface[] netInterfaces = getNetInterfaces();
			List<StorageNetInterface> iScsiNets = new ArrayList<StorageNetInterface>();
			for (StorageNetInterface netInterface : netInterfaces) {
				if (netInterface.isIscsi())
					iScsiNets.add(netInterface);
			}
			if (iScsiNets == null)
				throw new Exception("No iSCSI network");
			VsnapStorageConnection connect = vsnapClient
					.getvSnapConnection();

			Map<String,Object> params = new HashMap<String,Object>();
			// An empty parameter map asks for every target.
			List<VsnapNetworkTarget> targets =connect.getObjectList("target", params, VsnapNetworkTarget.class, true);
			StorageIscsiTarget[] storageTargets = new StorageIscsiTarget[targets.size()];
			{
				int i=0;
				for (VsnapNetworkTarget target : targets) {
					VsnapStorageIscsiTarget vStorageTarget = new VsnapStorageIscsiTarget(this, target,iScsiNets,getStorage().getSshUserHref(),getStorage().getSshKeys());
					storageTargets[i++]=vStorageTarget;
				}
			}
			return storageTargets;
		} catch (Exception e) {
			throw new StorageTargetGetException(getStorage(), getServer(),e.getMessage(), e);
		}
		
	}

	/**
	 * A null partnerType becomes "vsnap", so partner_type is always sent. The relationship is
	 * posted as a "relationship" child of the source volume.
	 */
	public VsnapReplicaRelationship createVsnapReplicaRelationship(String srcVolId, VsnapReplicaRelationshipParam param,String partnerType) throws StorageReplicationCreateException
	{
		if(partnerType == null) {
			partnerType = "vsnap";
		}		
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();	
			if (param.getPartner_id() == null)
			{
				throw new Exception("partner id not specified");
			}
			if (srcVolId == null)
			{
				throw new Exception("source volume not provided");
			}
			//to identify the vsnap/cloud/archive volume
			Map<String, Object> queryParams = new HashMap<String, Object>();
			if(partnerType != null) {
				queryParams.put("partner_type", partnerType);
			}
			VsnapReplicaRelationship replicaRelationship = conn.createTargetObjectOnBaseObject("volume", srcVolId,"relationship",null, param, VsnapReplicaRelationship.class, queryParams,true);
			logger.info("Replica relationship created on partner "+ partnerType + " id " + replicaRelationship.getReplicaRelationship_id() +" on volume " + replicaRelationship.getLocal_vol_name()+ " Snapshot attempted" + replicaRelationship.getLast_attempt_snap_id());
			return replicaRelationship;
		} catch (Exception e) {
			logger.info("reason creating lun hos mapping error " +e);	
			// A server message containing "DuplicateRelationshipError" becomes
			// StorageDuplicatRelationshipException, so callers can tell an existing relationship
			// from other failures. All other failures are wrapped as a create failure.
			if (e != null && e.getMessage() != null && e.getMessage().contains("DuplicateRelationshipError"))
				throw new StorageDuplicatRelationshipException(e.getMessage());
			else
				throw new StorageReplicationCreateException(getStorage(), this,"Failed to create storage replication relationship " + e.getMessage(), e);
		}
	}

	/**
	 * Checks inputs in a fixed order, creates the relationship on the source volume, then looks up
	 * the target volume on targetServer. A null partnerType is treated as "vsnap", and partner
	 * types are compared without regard to case.
	 */
	public StorageReplicationVolume createReplica(VsnapStorageVolume srcVolume,  VsnapStorageServer targetServer,VsnapReplicaRelationshipParam replicaRelParam, VsnapReplicaSessionParam replicaSessionParam,String partnerType)  throws StorageReplicationCreateException {
		// Check input parameters - source volume
		if (srcVolume == null)
		{
			throw new StorageReplicationCreateException(getStorage(), this,"Source volume not specified", null);
		}
		if (targetServer == null)
		{
			throw new StorageReplicationCreateException(getStorage(), this,"Destination server not provided for replica creation", null);
		}
		// check replication basic paramters
		if (replicaSessionParam == null)
		{
			throw new StorageReplicationCreateException(getStorage(), this,"Replication session parameter not specified", null);
		}
		if (replicaSessionParam.getSnap_id() == null)
		{
			throw new StorageReplicationCreateException(getStorage(), this,"Snapshot to be replicated is missing ", null);
		}
		if (replicaSessionParam.getRemote_snap_name() == null && replicaSessionParam.getSnap_id() == null)
		{
			throw new StorageReplicationCreateException(getStorage(), this,"Destination Snapshot name and id input parameter not specified", null);
		}
		
		logger.info("Creating replica on source volume :::: " + srcVolume.getName());
		// check replication relationship params
		if (replicaRelParam == null)
		{
			throw new StorageReplicationCreateException(getStorage(), this,"Replication create input parameter not specified", null);
		}
		//vsnap cloud replication
		logger.info("partner Type for create replication is ::: " + partnerType);
		if(partnerType == null) {
			partnerType = "vsnap";
		}
		// Cloud and archive replication need a partner id, and the source and target must report
		// the same server system id.
		if (partnerType.equalsIgnoreCase("cloud")||partnerType.equalsIgnoreCase("archive") ) {
			if (replicaRelParam.getPartner_id() == null) {
				throw new StorageReplicationCreateException(getStorage(),this ,"vSnap cloud replication create input parameter partner id not specified", null);
			} else if (!targetServer.getServerSystemId().equals(getServerSystemId())) {
				throw new StorageReplicationCreateException(getStorage(),getServer(), "The source and target server is different for vsnap cloud replication ", null);
			}
		}
		// to identify the vsnap/cloud/archive volume
		Map<String, Object> queryParams = new HashMap<String, Object>();
		queryParams.put("partner_type", partnerType);

		logger.info("Replication target Snapshot id input ::: " + replicaSessionParam.getSnap_id());
		logger.info("Replication target Snapshot name input ::: " + replicaSessionParam.getRemote_snap_name());
		logger.info("Replica Relationship paramter :::: " + replicaRelParam.getPartner_id());
		logger.info("Replica Relationship paramter :::: " + replicaRelParam.getRemote_pool_id());
		logger.info("Replica Relationship paramter :::: " + replicaRelParam.getRemote_vol_name());
		logger.info("Replica relationship is for reuse :::: " + replicaRelParam.isReuse());
		logger.info("Replica relationship fs_type :::: " + replicaSessionParam.getFs_type());
		// Create replica relationship
		VsnapReplicaRelationship vsnapReplica = createVsnapReplicaRelationship(srcVolume.getId(),replicaRelParam,partnerType);
		VsnapStorageVolume targetVolume = null;
		try {
			
			// The lookup depends on the partner type. For any type other than vsnap, cloud or
			// archive, targetVolume stays null and is passed on as null.
			if (partnerType.equalsIgnoreCase("vsnap")) {
				targetVolume = (VsnapStorageVolume) targetServer.getVolume(vsnapReplica.getRemote_vol_id(),null);
			} else if (partnerType.equalsIgnoreCase("cloud")) {
				StorageVolumeParams storageVolParams = new StorageVolumeParams();
				storageVolParams.setPartnerType("cloud");
				storageVolParams.setCloudPartnerId(replicaRelParam.getPartner_id());
				targetVolume = (VsnapStorageVolume) targetServer.getCloudVolume(replicaRelParam.getPartner_id(),vsnapReplica.getRemote_vol_id());
			} else if (partnerType.equalsIgnoreCase("archive")) {
				StorageVolumeParams storageVolParams = new StorageVolumeParams();
				storageVolParams.setPartnerType("archive");
				storageVolParams.setCloudPartnerId(replicaRelParam.getPartner_id());
				targetVolume = (VsnapStorageVolume) targetServer.getArchiveVolume(replicaRelParam.getPartner_id(),vsnapReplica.getRemote_vol_id());
			}
		} catch (StorageConnectionException | StorageVolumeGetException| StorageVolumeNotFoundException e) {
			LogUtil.jobLog(logger,LogUtil.LogType.WARN,null,LogMessages.FAILED_GET_REPLICATION_TARGET_VOLUME.toString(), 
					new Object[] { e.getLocalizedMessage() });
			throw new StorageReplicationCreateException(getStorage(), getServer(),"Failed to get replication target volume  " + e.getMessage(), e);
		}
		VsnapStorageReplication vsnapStorageReplication  = new VsnapStorageReplication(this, srcVolume, targetVolume, vsnapReplica, replicaSessionParam,partnerType);
		return vsnapStorageReplication;
	}
	
	/**
	 * Both partnerId and partnerType are required. Errors thrown for missing arguments are logged
	 * as job errors and then rewrapped by the catch below.
	 */
	public VsnapReplicaPartner getReplicaPartner(String partnerId, String partnerType) throws StorageException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			
			if(partnerId == null) {
				LogUtil.jobLog(logger,LogUtil.LogType.ERROR,null,LogMessages.VSNAP_PARTNER_ID_NULL.toString(), 
						new Object[] {});
				throw new StorageException(getStorage(), getServer(), "Partner id is null,Parameter missing.", null);
			}
			if (partnerType == null) {
				LogUtil.jobLog(logger,LogUtil.LogType.ERROR,null,LogMessages.VSNAP_PARTNER_PARTNER_TYPE_NULL.toString(), 
						new Object[] {});
				throw new StorageException(getStorage(), getServer(), "Partner type is null,Parameter missing.", null);
			}
			Map<String, Object> params = new HashMap<String, Object>();
			if (partnerType == null) {
				partnerType = "vsnap";
			}
			params.put("partner_type", partnerType);
			VsnapCommonUtil.getObjectIdFromPk("partner",getId(),partnerId);
			VsnapReplicaPartner partner = conn.getObject("partner", partnerId, params, VsnapReplicaPartner.class,true);
			logger.info("Partner created id " + partner.getId());
			return partner;
		} catch (Exception e) {
			throw new StorageException(getStorage(), getServer(), "Failed to get storage volumes for server. "+ e.getMessage(), e);
		}
	}

	/**
	 * Each call builds a new SPPRestClient and fetches the storage record again; nothing is cached
	 * between calls.
	 */
	private String getHostAddressByStorageId(String storageId){
		VsnapStorageResp storage;
		SPPRestClient sppClient = new SPPRestClient();
		storage = sppClient.getStorage(storageId);
		logger.info("Storage host address : " + storage.getHostAddress());
		return storage.getHostAddress();
	}

	private String getHostKeyTypeByStorageId(String storageId){
		VsnapStorageResp storage;
		SPPRestClient sppClient = new SPPRestClient();
		storage = sppClient.getStorage(storageId);
		logger.info("Storage host key type : " + storage.getKeyType());
		return storage.getKeyType();
	}
}
