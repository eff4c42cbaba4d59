package com.seldevel.ecx.serviceprovider.common.storage.vsnap;
import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLunGetParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageOffloadException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCommonUtil;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapReplicaSessionParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapVolumeCreateParam;
import com.seldevel.ecx.serviceprovider.storage.vsnap.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapPool;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaPartner;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaRelationship;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapVolume;
import com.syncsort.dp.xsb.commons.LogUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Storage server backed by one vSnap host. Each call opens its connection through vsnapClient and
 * wraps the vSnap objects it gets back in the storage types.
 */
public class VsnapStorageServer extends BaseStoragePathObject 
		implements StorageServer, CommonStorageManagementServer {

	private static final Logger logger =
			LoggerFactory.getLogger(VsnapStorageServer.class);

	private VsnapStorageClient vsnapClient;
	private String storageName;
	
	/**
	 * The null check is outside the try and throws directly. A not-found response becomes
	 * StorageVolumeNotFoundException, and any other failure becomes StorageVolumeGetException with
	 * only the exception text.
	 */
	public StorageVolume getVsnapStorageVolume(String volumeId)
			throws StorageVolumeGetException{

		StorageVolume storageVolume = null;
		if (volumeId == null) {
			throw new StorageVolumeGetException (
					getStorage(),
					getServer(),
					"Unable to get Storage Volume missing parameter , " +
							"volumeId is null", null);
		}
		
		//Connect to vSnap server
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		// The vSnap object id is built from the object kind, this server's id and the caller's
		// volume id.
		String volId = VsnapCommonUtil.getObjectIdFromPk(
				"volume", this.getId(), volumeId);

		VsnapVolume volume = null;
		try {
			volume = conn.getObject("volume", volId, null,
					VsnapVolume.class, true);
		} catch (VsnapObjectNotFoundException obE) {
			throw new StorageVolumeNotFoundException(getStorage(),
					getServer(), "Volume returned null from Vsnap", null);
		} catch (Exception e) {
			throw new StorageVolumeGetException("Unable to get storage volume " + e);
		}
		
		storageVolume = new VsnapStorageVolume(this, volume);
		return storageVolume;
	}
	
	/*
	 * Get Cloud Volume 
	 * Partner id and volume id required to get the cloud info  
	 */
	public StorageVolume getCloudVolume(String partner_id, String volumeId) 
			throws StorageVolumeGetException, StorageVolumeNotFoundException {
		// Both null checks sit inside the try, so their exceptions are caught below and rethrown
		// as StorageVolumeGetException with the "cloud server" prefix.
		try {
			if (partner_id == null) {
				throw new StorageException(getStorage(), getServer(),
							"Unable to get volume, partner id not specified", null);
			}
			if (volumeId == null) {
				throw new StorageVolumeGetException (
						getStorage(),
						getServer(),
						"Unable to get Storage Volume missing parameter , " +
								"volumeId is null", null);
			}
			
			//Connect to vSnap server
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
	
			Map<String, Object> params = new HashMap<String, Object>();
			if (volumeId != null) {
				// volumeId is sent as the id filter as given, without getObjectIdFromPk, unlike
				// getVsnapStorageVolume.
				params.put("id", volumeId);
			}
			params.put("partner_type", "cloud");
			//get the partner volume 

			VsnapVolume vol = connect.getObjectOnObject("partner", partner_id, "volume", 
					null, params, VsnapVolume.class, true);
			StorageVolume cloudVolume = new VsnapCloudStorageVolume(this, vol);
			logger.info("Cloud volume created " + vol.getName() +"id " +vol.getId());
			return cloudVolume;
		} catch (VsnapObjectNotFoundException e) {
			logger.info("Failed to get cloud volume reason " + e);
			throw new StorageVolumeNotFoundException(this.getStorage(), this.getServer(), e.getMessage(), e);
			
		}catch (Exception e) {
			logger.info("Failed to get cloud volume reason ::: " + e );
			throw new StorageVolumeGetException(getStorage(), getServer(),
					"Failed to get storage volume from cloud server. " + e.getMessage(), e
				);
		}
	}


	/*
	 * Get Cloud Archive Volume 
	 * Partner id and volume id required to get the archive info  
	 */
	public StorageVolume getArchiveVolume(String partner_id, String volumeId) 
			throws StorageVolumeGetException {
		// As in getCloudVolume, the null-parameter exceptions are caught below and rewrapped as
		// StorageVolumeGetException.
		try {
			if (partner_id == null) {
				throw new StorageException(getStorage(), getServer(),
							"Unable to get volume, partner id not specified", null);
			}
			if (volumeId == null) {
				throw new StorageVolumeGetException (
						getStorage(),
						getServer(),
						"Unable to get Storage Volume missing parameter , " +
								"volumeId is null", null);
			}
			
			//Connect to vSnap server
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
	
			Map<String, Object> params = new HashMap<String, Object>();
			if (volumeId != null) {
				params.put("id", volumeId);
			}
			params.put("partner_type", "archive");
			//get the partner volume 
			VsnapVolume vol = connect.getObjectOnObject("partner", partner_id, "volume", 
					null, params, VsnapVolume.class, true);
			StorageVolume archiveVolume = new VsnapArchiveStorageVolume(this, vol);
			logger.info("Cloud Archive volume created " + vol.getName() +"id " +vol.getId());
			return archiveVolume;
			
		} catch (VsnapObjectNotFoundException e) {
			logger.info("Failed to get archive volume reason " + e);
			throw new StorageVolumeNotFoundException(this.getStorage(), this.getServer(), e.getMessage(), e);
		}catch (Exception e) {
			logger.info("Failed to get cloud archive volume reason ::: " + e );
			throw new StorageVolumeGetException(getStorage(), getServer(),
					"Failed to get storage volume from cloud Archive server. " + e.getMessage(), e
				);
		}
		
	}
	
	
	/**
	 * Matching on volume_type ignores case. The value "ALL" selects every volume, and the result
	 * is empty when none match.
	 */
	public List<VsnapVolume> getVsnapVolumes(String volumeType)
			throws StorageVolumeGetException {
		try {
			// Connect to vSnap server
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();

			Map<String, Object> params = new HashMap<String, Object>();
			List<VsnapVolume> resultVols = new ArrayList<VsnapVolume>();
			List<VsnapVolume> vols = connect.getObjectList("volume", params,
					VsnapVolume.class, false);
			for (VsnapVolume vol : vols) {
				if (vol.getVolume_type().equalsIgnoreCase(volumeType)) {
					resultVols.add(vol);
				}
				if (volumeType.equalsIgnoreCase("ALL")) {
					resultVols.add(vol);
				}
			}
			return resultVols;

		} catch (Exception e) {
			throw new StorageVolumeGetException(getStorage(), getServer(),
					"Failed to get storage volumes for server. "
							+ e.getMessage(), e);
		}
	}

	public StorageVolume createVolume(String name, long size,
			String[] storagePoolIds) throws StorageConnectionException,
			StorageVolumeCreateException, StoragePoolGetException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();

			VsnapVolumeCreateParam param = new VsnapVolumeCreateParam();
			if (name != null) {
				param.setName(name);
			}
			// A null pool list leaves pool_id unset. An empty array makes nextInt(0) throw
			// IllegalArgumentException, which is rethrown as StorageVolumeCreateException. With
			// three ids, the index is 0, 1 or 2.
			if (storagePoolIds != null) {
				// select any one random storage pool from the list
				Random random = new Random();
				int randomNumber = random.nextInt(storagePoolIds.length);
				param.setPool_id(storagePoolIds[randomNumber]);
			}

			// size_total is always sent as null and the size argument is never read, so vSnap
			// chooses the size.
			param.setSize_total(null);
			param.setVolume_type("filesystem");

			VsnapVolume volume = conn.createObject("volume",
					param, VsnapVolume.class, null, false, true);
			logger.info("Volume create with id " + volume.getId() + " name "
					+ volume.getName());
			// Wrap the created volume
			VsnapStorageVolume storageVolume = new VsnapStorageVolume(this,
					volume);
			return storageVolume;
		} catch (Exception e) {
			throw new StorageVolumeCreateException(getStorage(), getServer(),
					"Failed to get create Storage Volume. " + e.getMessage(), e);
		}

	}

	public StorageVolume createVolume(String name, StorageVolume srcVolume,
			String[] storagePoolIds) throws StorageConnectionException,
			StorageVolumeCreateException, StoragePoolGetException {

		// srcVolume.getSize() is passed on, but the delegate sends no size to vSnap.
		logger.info("VSNAP volume created same as the size of the src volume");
		StorageVolume volume = createVolume(name, srcVolume.getSize(),
				storagePoolIds);
		return volume;

	}

	public StorageVolume createVolume(String name, long size, Long sizeBlocks,
			String[] storagePoolIds) throws StorageConnectionException,
			StorageVolumeCreateException, StoragePoolGetException {

		// sizeBlocks is dropped; the warning is written to the job log and creation goes on as the
		// plain size overload.
		LogUtil.jobLog(
				logger,
				LogUtil.LogType.WARN,
				null,
				LogMessages.VSNAP_STORAGE_SUPPORT_BLOCK_SIZE_VSNAP_SETS_DEFAULT_ALWAYS
						.toString(), new Object[0]);

		StorageVolume volume = createVolume(name, size, storagePoolIds);
		return volume;
	}

	public StorageLun[] getLuns(StorageLunGetParams storageLunsParams)
			throws StorageConnectionException, StorageLunGetException {
		try {
			List<VsnapVolume> vSnapVols = getVsnapVolumes("LUN");
			// No LUN volumes give a zero-length array, not null.
			if (vSnapVols == null || vSnapVols.isEmpty()) {
				return new StorageLun[0];
			}

			StorageLun[] storageLuns = new StorageLun[vSnapVols.size()];
			int i = 0;
			for (VsnapVolume vol : vSnapVols) {
				StorageLun lun = new VsnapStorageLun(this, vol);
				storageLuns[i++] = lun;
			}
			return storageLuns;
		} catch (Exception e) {
			// Unlike the other methods, this error is tagged with storageName and getName().
			throw new StorageLunGetException(storageName, getName(),
					e.getMessage(), e);
		}
	}

	/*
	 * Returns the storage pools for the server
	 */
	public StoragePool[] getStoragePools() throws StorageConnectionException,
			StoragePoolGetException {
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			logger.info("Getting Storage Pools list on storage " + storageName);
			List<VsnapPool> pools = connect.getObjectList("pool", params,
					VsnapPool.class, false);
			// The array is sized to the pool count up front. A pool that fails to load for a
			// reason other than connection loss is logged and skipped, which leaves a null slot at
			// the end.
			StoragePool[] storagePools = new StoragePool[pools.size()];
			int i = 0;
			for (VsnapPool pool : pools) {
				try {
					// getStoragePool applies getObjectIdFromPk to this id again before the lookup.
					StoragePool vStoragePool = getStoragePool(pool
							.getStoragePool_id());
					storagePools[i++] = vStoragePool;
				} catch (StorageConnectionException e) {
					throw e;
				} catch (Exception e) {
					logger.info("Exception occured while getting pool id "
							+ pool.getStoragePool_id() + " reason " + e);
				}
			}
			return storagePools;
		} catch (StorageConnectionException e) {
			throw e;
		} catch (Exception e) {
			throw new StoragePoolGetException(getStorage(), getServer(),
					"Failed to get storage pools on server " + storageName
							+ e.getMessage(), e);
		}

	}

	/*
	 * Get the storage pool 
	 */
	public StoragePool getStoragePool(String storagePoolId)
			throws StorageConnectionException, StoragePoolGetException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();

			String poolId = VsnapCommonUtil.getObjectIdFromPk(
					"pool", this.getId(), storagePoolId);
			VsnapPool pool = conn.getObject("pool", poolId, null,
					VsnapPool.class, false);

			VsnapStoragePool storagePool = new VsnapStoragePool(this, pool);
			return storagePool;
		} catch (StorageConnectionException e) {
			throw e;
		} catch (Exception e) {
			throw new StoragePoolGetException(getStorage(), getServer(),
					"Failed to get storage pool with id " + storagePoolId
							+ e.getMessage(), e);
		}
	}
	
	public StorageReplicationVolume getStorageReplication(
			String replicationId,
			StorageServer targetServer,
			VsnapReplicaSessionParam replicaSessionParam, 
			String partnerType,
			String partnerId
	) throws StorageReplicationGetException, StoragePoolGetException, StorageOffloadException {
		
		String partner_type = (partnerType!=null)?partnerType:"vsnap";
		// A cloud lookup with no replicationId fails fast with StorageOffloadException before any
		// connection is made. For other partner types a null id goes on to getObjectIdFromPk.
		if(partner_type.equalsIgnoreCase("cloud") 
				&& replicationId == null) {
			throw new StorageOffloadException(getServer(), "Failed to get replication Vsnap cloud " +
					"partner Id null", null);
		}
	
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();

			String replicaId = VsnapCommonUtil.getObjectIdFromPk(
					"relationship", getId(), replicationId);

			//if partner type is null which means vsnap partner
			params.put("partner_type", partnerType);

			VsnapReplicaRelationship vreplicaRelationship = conn
					.getObject("relationship", replicaId, params,
							VsnapReplicaRelationship.class, true);

			if (vreplicaRelationship == null) {
				return null;
			}

			if (partnerType != null)
				vreplicaRelationship.setPartner_type(partner_type);
			else
				vreplicaRelationship.setPartner_type("vsnap");

			logger.info("Getting source Volume for Vsnap Replication relationship "
					+ replicaId
					+ "on storageServer "
					+ this.getName());

			VsnapStorageVolume srcVolume = (VsnapStorageVolume) this.getVolume(
					vreplicaRelationship.getLocal_vol_id(), null);
			logger.info("Getting target volume for for Vsnap Replication relationship "
					+ replicaId
					+ "on storageServer "
					+ this.getName());

			// A targetServer that is not a VsnapStorageServer fails this cast, and the
			// ClassCastException reaches the caller wrapped as StoragePoolGetException.
			VsnapStorageServer targetVsnapServer = (VsnapStorageServer) targetServer;
			VsnapStorageVolume targetVolume = (VsnapStorageVolume) targetVsnapServer
					.getStorageVolumeByPartnerVolumeId(
							vreplicaRelationship.getRemote_vol_id(),
							partnerId,
							partner_type
					);

			VsnapStorageReplication vstorageReplication = new VsnapStorageReplication(
					this, srcVolume, 
					targetVolume, 
					vreplicaRelationship,
					replicaSessionParam,
					partner_type
			);

			return vstorageReplication;
		} catch (StorageVolumeNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new StoragePoolGetException(getStorage(), getServer(),
					"Failed to get storage replications " + e.getMessage(), e);
		}
	}


	/*
	 * Get storage replications on the server. 
	 * default partner_type will be vsnap
	 */
	public StorageReplication[] getStorageReplications(String partnerType) throws StorageConnectionException,
			StoragePoolGetException {
		// The partner type is not sent with the list query; it is only stamped on each wrapper, so
		// relationships of every type are returned.
		String partner_type = (partnerType!=null)?partnerType:"vsnap";
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			List<VsnapReplicaRelationship> replicaRelationships = conn
					.getObjectList("relationship", params,
							VsnapReplicaRelationship.class, true);
			if (replicaRelationships == null) {
				return new StorageReplication[0];
			}

			VsnapStorageReplication[] vStorageReplications = new VsnapStorageReplication[replicaRelationships
					.size()];
			int i = 0;
			for (VsnapReplicaRelationship replica : replicaRelationships) {
				try {
					VsnapStorageVolume srcVolume = (VsnapStorageVolume) this
							.getVolume(replica.getLocal_vol_id(), null);
					// targetVolume is left null here

					VsnapStorageReplication vstorageReplication = new VsnapStorageReplication(
							this, srcVolume, null, replica, null,
							partner_type);
					vStorageReplications[i++] = vstorageReplication;
				} catch (StorageVolumeNotFoundException e) {
					logger.info("Failed to get storage volume for replica "
							+ replica.getName() + " Error: " + e.getMessage());
				}
			}
			return vStorageReplications;
		} catch (Exception e) {
			throw new StoragePoolGetException(getStorage(), getServer(),
					"Failed to get storage replications " + e.getMessage(), e);
		}
	}

	public List<VsnapReplicaRelationship> getVsnapReplicationRelationships(
			VsnapStorageVolume srcVolume, String partnerType) {
		// A null volume gives an empty list without contacting the server.
		if (srcVolume == null) {
			return Collections.EMPTY_LIST;
		}

		return getVsnapReplicationRelationships(srcVolume.getId(), partnerType);
	}
	
	/**
	 * srcVolumeId is used as given, without getObjectIdFromPk. A null id, a not-found error, a
	 * null result and an empty result all give an empty list.
	 */
	public List<VsnapReplicaRelationship> getVsnapReplicationRelationships(
			String srcVolumeId, String partnerType) {

		if (srcVolumeId == null) {
			return Collections.EMPTY_LIST;
		}

		String partner_type = (partnerType == null) ? "vsnap"
				: partnerType;

		logger.info("partner type ::: " + partnerType);

		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			String volId = srcVolumeId;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("partner_type", partner_type);
			List<VsnapReplicaRelationship> replicaRelationships = conn
					.getObjectListOnObject("volume", srcVolumeId,
							"relationship", params,
							VsnapReplicaRelationship.class, true);

			if (replicaRelationships == null || replicaRelationships.isEmpty()) {
				return Collections.EMPTY_LIST;
			}
			return replicaRelationships;
		} catch(VsnapObjectNotFoundException e) {
			return Collections.EMPTY_LIST;
		} catch (Exception e) {
			throw new StorageReplicationGetException(getStorage(), getServer(),
					"Failed to get storage replication for volumeId "
							+ srcVolumeId + e.getMessage(), e);
		}
	}

	/*
	 * Get storage replications for a volume on the server. 
	 * default partner_type will be vsnap
	 */
	public StorageReplication[] getStorageReplications(
			String storageVolumeId, String partnerType)
			throws StorageConnectionException, StoragePoolGetException {

		String partner_type = (partnerType == null) ? "vsnap"
				: partnerType;

		logger.info("partner type ::: " + partnerType);

		try {
			// The volume is fetched first, so a missing volume fails before any relationship query
			// is made.
			VsnapStorageVolume srcVolume = (VsnapStorageVolume) this
					.getVolume(storageVolumeId, null);
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();

			String volId = VsnapCommonUtil.getObjectIdFromPk(
					"volume", this.getId(), storageVolumeId);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("partner_type", partner_type);

			List<VsnapReplicaRelationship> replicaRelationships = conn
					.getObjectListOnObject("volume", volId,
							"relationship", params,
							VsnapReplicaRelationship.class, true);

			if (replicaRelationships == null) {
				return new StorageReplication[0];
			}

			List<VsnapStorageReplication> vReplicationList = new ArrayList
					<VsnapStorageReplication>();

			for (VsnapReplicaRelationship replica : replicaRelationships) {
				// we are checking the source volume only ignoring the
				// target volume
				if (replica.getLocal_vol_id().equalsIgnoreCase(volId)) {
					VsnapStorageReplication vstorageReplication
							= new VsnapStorageReplication(this, srcVolume,
							null, replica, null, partner_type);
					vReplicationList.add(vstorageReplication);
				}
			}

			// The result is copied into an array sized to the kept list, so it has no null slots.
			VsnapStorageReplication[] vStorageReplications 
					= new VsnapStorageReplication[vReplicationList.size()];

			int i = 0;
			for (VsnapStorageReplication vStorageReplication
					: vReplicationList) {
				vStorageReplications[i++] = vStorageReplication;
			}

			return vStorageReplications;
		} catch (Exception e) {
			throw new StoragePoolGetException(getStorage(), getServer(),
					"Failed to get storage replication for volumeId "
							+ storageVolumeId
							+ e.getMessage(), e
					);
		}

	}
	

	public StorageReplicaPartner getStoragePeer(String storagePartnerId, String partnerType)
			throws StorageConnectionException, StoragePoolGetException {
		
		// A null partner type defaults to vsnap for the query. The log line records the value as
		// passed.
		String partner_type = (partnerType == null)?"vsnap":partnerType;
		logger.info("partner type ::: "+partnerType);
		
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			String partnerId = VsnapCommonUtil.getObjectIdFromPk(
					"partner", this.getId(), storagePartnerId);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("partner_type", partner_type);
			VsnapReplicaPartner partner = conn.getObject("partner",
					partnerId, params, VsnapReplicaPartner.class, false);

			VsnapStorageReplicaPartner storageReplicaPartner = new
					VsnapStorageReplicaPartner(this, partner);

			return storageReplicaPartner;
		} catch (Exception e) {
			throw new StoragePoolGetException(getStorage(), getServer(),
					"Failed to get storage replica partner with id "
							+ storagePartnerId + " "
							+ e.getMessage(), e
					);
		}
	}
	
	
	public String addCloudPartner(StorageCloudPartnerInfo info) throws StorageException {

		String eMsg = "Unable to add partner for server  name " + storageName + ". ";
		if (info == null) {
			throw new StorageException(getStorage(), getServer(), 
					eMsg + " StorageCloudPartnerInfo input param null.", null);
		}

		// The partner type is filled in only when the caller left it null. The caller's info
		// object is changed in place.
		if(info.getPartner_type() == null) {
			info.setPartner_type("cloud");
		}
		
		logger.info("Adding addCloudOrArchivePartner for bucket = "+ info.getBucket());
		
		String partnerId = addCloudOrArchivePartner(info);
		return partnerId;
	}
	
	
	public String addArchivePartner(StorageCloudPartnerInfo info) throws StorageException {
		
		String eMsg = "Unable to add partner for server  name " + storageName + ". ";
		if (info == null) {
			throw new StorageException(getStorage(), getServer(), 
					eMsg + " StorageCloudPartnerInfo input param null.", null);
		}
		
		// The caller's info object is changed in place; an existing partner type is kept.
		if(info.getPartner_type() == null) {
			info.setPartner_type("archive");
		}
		
		String partnerId = addCloudOrArchivePartner(info);
		return partnerId;
	}
	
	public String updateCloudPartner(StorageCloudPartnerInfo info) throws StorageException {
		String eMsg = "Unable to add partner for the server " + storageName + ". ";
		if (info == null) {
			throw new StorageException(getStorage(), getServer(), 
					eMsg + " cloudPartnerInfo null pointer", null);
		}
		// A null partner type defaults to cloud and is written back into the caller's info.
		if(info.getPartner_type() == null) {
			info.setPartner_type("cloud");
		}
		String partnerId = updateCloudOrArhivePartner(info);
		return partnerId;

	 }
	
	public String updateArchivePartner(StorageCloudPartnerInfo info) throws StorageException {
		String eMsg = "Unable to add partner for the server " + storageName + ". ";
		if (info == null) {
			throw new StorageException(getStorage(), getServer(), 
					eMsg + " cloudPartnerInfo null pointer", null);
		}
		
		// A null partner type defaults to archive and is written back into the caller's info.
		if(info.getPartner_type() == null) {
			info.setPartner_type("archive");
		}
		String partnerId = updateCloudOrArhivePartner(info);
		
		return partnerId;
	}
	
}
