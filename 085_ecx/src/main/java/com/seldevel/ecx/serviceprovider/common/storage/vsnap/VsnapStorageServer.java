package com.seldevel.ecx.serviceprovider.common.storage.vsnap;
import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCloudCreateVolumeParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCommonUtil;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapVolumeCreateParam;
import com.seldevel.ecx.serviceprovider.storage.vsnap.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapCloudDeleteSession;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapCloudSession;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapNetInterface;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapVolume;
import com.syncsort.dp.xsb.commons.LogUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * this class implements the server, which is a vSnap
 */
public class VsnapStorageServer extends BaseStoragePathObject implements StorageServer,
        CommonStorageManagementServer {

	private static final Logger logger = LoggerFactory
			.getLogger(VsnapStorageServer.class);

	private VsnapStorageClient vsnapClient;

	private String storageName;

	private String systemId;

	private StoragePathObject parent;

	private Object managementServerInfo;
	
	private Map<String, List<VsnapCloudDeleteSession>> cloudDeleteSessionMap = new HashMap<String, List<VsnapCloudDeleteSession>>();
	
	public static String ALREADY_SCHEDULED_FOR_DELETION = "already scheduled for deletion";

	public VsnapStorageServer(String systemId, VsnapStorageClient vsnapClient,
			StoragePathObject parent, VsnapStorageProvider provider) throws StorageConnectionException {
		// The server id is built from the parent's id, so parent id "42" gives "VSNAP:SERVER:42".
		// The storage id and name also come from the parent.
		super(StorageObjectType.SERVER, "VSNAP:SERVER:" + parent.getId(),
				parent.getId(), parent.getName(), "vsnap"); 
		this.vsnapClient = vsnapClient;
		this.systemId = systemId;
		this.parent = parent;
		this.storageName = parent.getName();
		// Constructing this object contacts the server. The system info is read once here, and the
		// field is set nowhere else.
		this.managementServerInfo = vsnapClient
				.getvSnapConnection().getSystemInfoFromServer();
	}

	@Override
	public String getServerSystemId() {
		return systemId;
	}

	@Override
	public StoragePathObject getPathParent() {
		return parent;
	}

	@Override
	public boolean supportsReplication() {
		return true;
	}

	@Override
	public boolean supportsVolumeReplication() {
		return true;
	}

	@Override
    public boolean supportsConsistencyGroupReplication() {
		return false;
	}

	@Override
    public boolean supportsNewSnapshotReplication() {
		return true;
	}
	
	@Override
    public boolean supportsExistingSnapshotReplication() {
		return true;
	}
	
	@Override
    public boolean supportsReplicationToItself() {
		return false;
	}
	
	@Override
    public boolean supportsDeleteFromSnapshotGroup() {
		return false;
	}

	@Override
	public boolean supportsPersistentConsistencyGroup() {
		return false;
	}

	@Override
	public StorageNetInterface[] getNetInterfaces()
			throws StorageConnectionException, StorageNetInterfaceGetException {

		try {

			List<VsnapNetInterface> netInterfaces = getVsnapNetInterface();
			// The array keeps the list order. Any failure while listing is logged and wrapped, so
			// callers see only StorageNetInterfaceGetException.
			StorageNetInterface[] storageNetInterfaces = new StorageNetInterface[netInterfaces
					.size()];
			int i = 0;
			for (VsnapNetInterface netInterface : netInterfaces) {
				storageNetInterfaces[i++] = new VsnapStorageNetInterface(this,
						netInterface);
			}
			return storageNetInterfaces;
		} catch (Exception e) {
			logger.info("Failed to get Storage network interface :::" + e.getMessage());
			throw new StorageNetInterfaceGetException(getStorage(), getServer(),
					"Failed to get storage network interfaces for server " + e.getMessage()
							+ getName(), e);
		}
	}

	@Override
	public StorageVolume getVolume(String volumeId, StorageVolumeParams params)
			throws StorageConnectionException, StorageVolumeGetException,
			StorageVolumeNotFoundException {

		// With params null the lookup is for a local vsnap volume. With params but no cloud
		// partner id, both partnerId and partnerType stay null. With a partner id, partnerType
		// defaults to "cloud".
		String partnerId = null;
		StorageVolume storageVolume = null;
		String partnerType = null;
	    if(params!=null) {
	    	if(params.getCloudPartnerId()!=null) {
	    		partnerId = params!=null? params.getCloudPartnerId():null; 
	    		if(params.getPartnerType() == null) {
	    			partnerType = "cloud";
	    		} else {
	    			partnerType = params.getPartnerType();
	    		}
	    	}
	    } else {
	    	partnerType = "vsnap";
	    }
	    
		try {
			// The caller's volumeId is converted together with this server's id before the lookup.
			String volId = VsnapCommonUtil.getObjectIdFromPk(
					"volume", getId(), volumeId);
			storageVolume = getStorageVolumeByPartnerVolumeId(volId, partnerId, partnerType);
		} catch (StorageVolumeNotFoundException e) {
			throw e;	
		} catch (VsnapObjectNotFoundException e) {

			// A null message becomes empty text in the not-found message.
			String errorMsg = "";
			if (e.getLocalizedMessage() != null) {
				errorMsg = (String) e.getLocalizedMessage();
			}
			String message = LogUtil.getMessage(null, LogMessages.VSNAP_STORAGE_VOLUME_NOT_FOUND,
					new Object[] { volumeId, errorMsg});

			throw new StorageVolumeNotFoundException(getStorage(), getServer(), message, e);
		} catch (Exception e) {
			// The failure is logged here and then rethrown with the same text.
			logger.error(LogUtil.getMessage(null, LogMessages.FAIL_TO_GET_THE_VOLUME_WITH_ID,
					new Object[] { volumeId, e.getMessage() }),e);
			throw new StorageVolumeGetException(getStorage(), getServer(), LogUtil.getMessage(null, 
					LogMessages.FAIL_TO_GET_THE_VOLUME_WITH_ID, new Object[] { volumeId, e.getMessage() }), e);
		}

		return storageVolume;
	}

	@Override
	public StorageVolume createVolume(StorageVolumeCreateParams createParams)
			throws StorageVolumeCreateException {
		try {
			VsnapStorageConnection conn = vsnapClient
					.getvSnapConnection();

			VsnapVolumeCreateParam param = new VsnapVolumeCreateParam();

			if(createParams.getName() !=null) {
				param.setName(createParams.getName());	
			}
		
			if(createParams.getStoragePoolIds()!=null) {
				String storagePools[] = createParams.getStoragePoolIds();
				int size = storagePools.length;
				if (size > 0) {
					// pick one of the given pools at random
					Random ran = new Random();
					int x = ran.nextInt(size);
					param.setPool_id(storagePools[x]);
			   }	
			}
			// A size of 0 means not given, and no size_total is sent.
			if (createParams.getSize() != 0) {

				param.setSize_total(Long.toString(createParams.getSize()));
			}
			
			// Only "FS" and "LUN", in any case, map to a volume type. Any other value leaves the
			// type unset.
			if (createParams.getVolumeType() != null) {
				if(createParams.getVolumeType().equalsIgnoreCase("FS")) {
					param.setVolume_type("filesystem");
					// This runs after the size was set above, so a filesystem volume is always
					// requested without size_total, even when a size was given. Moving the size
					// step below this one would change that.
					param.setSize_total(null);
				}
				if(createParams.getVolumeType().equalsIgnoreCase("LUN")) {
					param.setVolume_type("lun");
				}
			}
			Long sizeBlocks = createParams.getSizeBlocks();	
			// A null or zero block size is left out of the request.
			if(sizeBlocks !=null && sizeBlocks!=0) {
				param.setSize_block(sizeBlocks.toString());
			}
			if(createParams.getSyncwrite() !=null) {
				param.setSyncwrite(createParams.getSyncwrite());
			}
			
			if(createParams.getTags_list() !=null) {
				param.setTags_list(createParams.getTags_list());
			}

			VsnapVolume volume = conn.createObject("volume", param, VsnapVolume.class, null,false,true);
			VsnapStorageVolume storageVolume = new VsnapStorageVolume(
					this, volume);
			return storageVolume;

		} catch (Exception e) {

			// storageName fills both the storage and the server arguments of the exception.
			throw new StorageVolumeCreateException(storageName, storageName,
					"Failed to create Storage volume on server " + storageName + " " + e.getMessage(), e);

		}
	}
	
	
	@Override
	public StorageVolume createVolume(Map<String, Object> createParams)
			throws  StorageConnectionException,StorageVolumeCreateException, StorageVolumeNotFoundException {

		try {
			VsnapStorageConnection conn = vsnapClient
					.getvSnapConnection();

			VsnapVolumeCreateParam param = new VsnapVolumeCreateParam();

			// Each value is cast to String, Boolean or List. A value of another type throws
			// ClassCastException, which the catch below reports as a create failure like any other
			// error.
			if (createParams.get("name") != null)
				param.setName((String) createParams.get("name"));
			if (createParams.get("pool_id") != null)
				param.setPool_id((String) createParams.get("pool_id"));
			if (createParams.get("size_total") != null)
				param.setSize_total((String) createParams.get("size_total"));
			if (createParams.get("snapshot_id") != null)
				param.setSnapshot_id((String) createParams.get("snapshot_id"));
			if (createParams.get("volume_type") != null)
				param.setVolume_type((String) createParams.get("volume_type"));
			if (createParams.get("syncwrite") != null)
				param.setSyncwrite((Boolean) createParams.get("syncwrite"));
			if (createParams.get("tags_list") != null)
				param.setTags_list((List) createParams.get("tags_list"));
			
			VsnapVolume volume = conn.createObject("volume", param, VsnapVolume.class, null,false,true);
			logger.info("volume created with volume id "+volume.getName());
			VsnapStorageVolume storageVolume = new VsnapStorageVolume(
					this, volume);
			return storageVolume;

		} catch (Exception e) {

			throw new StorageVolumeCreateException(storageName, storageName,
					"Failed to create storage volume on server " + storageName + " " + e.getMessage(), e);

		}
	}	
	
	/**
	 * This method is to create a clone volume on cloud server 
	 * @param partnerType
	 * @param partner_id
	 * @param cloneName
	 * @param snapshot_id
	 * @return
	 * @throws StorageVolumeCreateException
	 */
	public VsnapCloudSession createCloneOnCloud(String partnerType, String partner_id, String cloneName,
			String snapshot_id) throws StorageVolumeCreateException {
		// Paths and retrieval tier are sent as null.
		return createCloneOnCloud(partnerType,partner_id, cloneName, snapshot_id, null, null);
	}

	/**
	 * This method is to create a clone volume on cloud server 
	 * @param partnerType
	 * @param partner_id
	 * @param cloneName
	 * @param snapshot_id
	 * @param paths
	 * @param retrieval_tier
	 * @return
	 * @throws StorageVolumeCreateException
	 */
	public VsnapCloudSession createCloneOnCloud(String partnerType, String partner_id, String cloneName,
			String snapshot_id, String[] paths, String retrieval_tier)
			throws StorageVolumeCreateException {
		try {
			VsnapStorageConnection conn = vsnapClient
					.getvSnapConnection();
			VsnapCloudCreateVolumeParam param = new VsnapCloudCreateVolumeParam();
			param.setName(cloneName);
			param.setSnapshot_id(snapshot_id);
			param.setPaths(paths);
			param.setRetrieval_tier(retrieval_tier);
			
			Map<String, Object> queryParams = new HashMap<String, Object>();
			// Without a partner type the clone is requested from a "cloud" partner.
			if(partnerType!=null) {
				queryParams.put("partner_type", partnerType);
			} else {
				queryParams.put("partner_type", "cloud");
			}
			
			
			// The clone is requested under the given partner, and the call returns a session for
			// that request rather than the volume itself.
			VsnapCloudSession session = conn.createTargetObjectOnBaseObject("partner", partner_id, "volume", null, param,
					VsnapCloudSession.class, queryParams, true);
			logger.info("Started to create cloud/archive clone volume "+cloneName+" snapshot id "+snapshot_id+
					" session id "+session.getSession_id());
			return session;

		} catch (Exception e) {

			throw new StorageVolumeCreateException(storageName, storageName,
					"Failed to create storage volume on server " + storageName + " " + e.getMessage(), e);

		}
	}	

	/**
	 * This method is to verify if the Vsnap version is equal to or greater than the given version
	 * @param compareVsnapVerison  - the base version to compare to
	 * @return true if Vsnap is equal or greater than compareVsnapVerison
	 */
	public boolean checkVsnapVerisonIsGreaterThanEqualTo(String compareVsnapVerison) {
		VsnapStorageConnection conn = vsnapClient
				.getvSnapConnection();
		String vsnapVerison = "";

		vsnapVerison = conn.getSystemInfoFromServer().getVsnap_version();
		
		if(null==vsnapVerison || null==compareVsnapVerison) {
			return false;
		}
		
		String[] versionWords = vsnapVerison.split("\\.");
		if (versionWords.length == 0 || versionWords.length < 3) {
			logger.info("VSNAP version is not valid! vsnapVerison = " + vsnapVerison);
			return false;
		}
		
		int majorVersionI = Integer.parseInt(versionWords[0]);
		int minorVersionI = Integer.parseInt(versionWords[1]);
		int miniVersionI = 0;
		// the last part may carry a build suffix after '-'
		if (versionWords[2].contains("-")) {
			miniVersionI = Integer.parseInt(versionWords[2].substring(0,
					versionWords[2].indexOf("-")));
		} else {
			miniVersionI = Integer.parseInt(versionWords[2]);
		}
		
		String[] compareVsnapVerisonWords = compareVsnapVerison.split("\\.");
		if (compareVsnapVerisonWords.length == 0 || compareVsnapVerisonWords.length < 3) {
			logger.info("VSNAP compare version is not valid! compareVsnapVerison = " + compareVsnapVerison);
			return false;
		}
		
		int cMajorVersionI = Integer.parseInt(compareVsnapVerisonWords[0]);
		int cMinorVersionI = Integer.parseInt(compareVsnapVerisonWords[1]);
		int cMiniVersionI = Integer.parseInt(compareVsnapVerisonWords[2]);
		
		// Compares major, then minor, then the third part, and equal versions count as
		// greater-or-equal. For example, server "10.1.2-3456" against "10.1.2" gives true,
		// "10.1.1" against "10.1.2" gives false, and "11.0.0" against "10.9.9" gives true because
		// the major part decides.
		if (majorVersionI != cMajorVersionI) {
			return majorVersionI > cMajorVersionI;
		}
		
		if (minorVersionI != cMinorVersionI) {
			return minorVersionI > cMinorVersionI;
		}
			
		if (miniVersionI < cMiniVersionI) {
			return false;
		}	
	
		return true;
	}

	@Override
	public StorageVolume updateVolume(String volumeId,
			StorageVolumeUpdateParam updateParams) throws StorageVolumeNotFoundException, StorageVolumeUpdateException {

		VsnapStorageVolume storageVolume = null;

		// Null parameters are rejected before any call to the server.
		if(updateParams == null) {
			String emsg = "Unable to update volume ,Update param missing or null ";
            throw new StorageVolumeUpdateException(getStorage(), getServer(), emsg, new Throwable(emsg));
		}
		
			try {
				VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
				VsnapVolume volume = null;
				// Same id conversion as in getVolume.
				String volId = VsnapCommonUtil.getObjectIdFromPk("volume", getId(), volumeId);
				volume = conn.modifyObject("volume", volId, updateParams, VsnapVolume.class, null, true);

				// A null reply is thrown as StorageException, which the generic catch below turns
				// into StorageVolumeUpdateException, not a not-found error.
				if (volume == null) {
					throw new StorageException(getStorage(), getServer(), "Volume returned null from Vsnap", null);
				}
				storageVolume = new VsnapStorageVolume(this, volume);
			} catch (VsnapObjectNotFoundException e) {

				String errorMsg = "";
				if (e.getLocalizedMessage() != null) {
					errorMsg = (String) e.getLocalizedMessage();
				}
				String message = LogUtil.getMessage(null, LogMessages.VSNAP_STORAGE_VOLUME_NOT_FOUND,
						new Object[] { volumeId, errorMsg });

				throw new StorageVolumeNotFoundException(getStorage(), getServer(), message, e);
			} catch (Exception e) {
				throw new StorageVolumeUpdateException(getStorage(), getServer(),
						"Failed to update the volume with volume id " + volumeId + " " + e.getMessage(), e);
			}
            return storageVolume;				
	}

	@Override
	public StorageVolume updateVolume(String volumeId,
			Map<String, Object> updateParams) throws StorageConnectionException, StorageVolumeUpdateException, StorageVolumeNotFoundException {
      
			VsnapStorageConnection conn;
			VsnapStorageVolume vsnapStorageVolume;
			try {
				conn = vsnapClient
						.getvSnapConnection();
				VsnapVolumeCreateParam param = new VsnapVolumeCreateParam();
				if (updateParams.get("name") != null)
					param.setName((String) updateParams.get("name"));
				if (updateParams.get("pool_id") != null)
					param.setPool_id((String) updateParams.get("pool_id"));
				if (updateParams.get("size_total") != null)
					param.setSize_total((String) updateParams.get("size_total"));
				if (updateParams.get("volume_type") != null)
					param.setVolume_type((String) updateParams.get("volume_type"));
				if (updateParams.get("syncwrite") != null)
					param.setSyncwrite((Boolean) updateParams.get("syncwrite"));
				if (updateParams.get("tags_list") != null)
					param.setTags_list((List) updateParams.get("tags_list"));
				// Unlike the typed overload, volumeId goes to modifyObject as given, without
				// getObjectIdFromPk. snapshot_id is not read here. A null map raises
				// NullPointerException, which is reported as StorageVolumeUpdateException.
				VsnapVolume vol = conn.modifyObject("volume", volumeId,
						param, VsnapVolume.class, null, true);
				vsnapStorageVolume = new VsnapStorageVolume(this, vol);
			} catch (Exception e) {
				throw new StorageVolumeUpdateException(getStorage(), getServer(),
						"Failed to update volume ", e);
			}
			return vsnapStorageVolume;
	}	
	@Override
	public StorageVolume[] getVolumes(StorageVolumeParams storageVolumeParams)
			throws StorageConnectionException, StorageVolumeGetException {

		List<VsnapVolume> vols = null;
		String partnerType = null;
		String volumeType = null;

		String partnerId = storageVolumeParams != null ? storageVolumeParams
				.getCloudPartnerId() : null;

		if (storageVolumeParams != null) {
			// A non-null params object must carry a partner type even when listing local volumes.
			// This check is outside the try, so its exception is not wrapped again.
			if (storageVolumeParams.getPartnerType() == null) {
				throw new StorageVolumeGetException(getStorage(),
						getServer(),
						"unbale to get volumes from cloud ,parameter missing partnerType is null.", null);
			}
			partnerType = storageVolumeParams.getPartnerType();
		} else {
			partnerType = "vsnap";
		}
		
		// The volume type defaults to "filesystem" whether params is null or only its volume type
		// is.
		if (storageVolumeParams != null) {
			if (storageVolumeParams.getVolumeType() == null) {
				volumeType = "filesystem";
			} else {
				volumeType = storageVolumeParams.getVolumeType();
			}
		} else {
			volumeType = "filesystem";
		}

		try {
			// Without a partner id the local volumes of volumeType are listed. With one, only
			// volumes whose partner type is "cloud" come back, whatever partnerType says.
			if (partnerId == null) {
				vols = getVsnapVolumes(volumeType);
			} else {
				vols = getCloudVolumes(partnerId, volumeType);
			}
			
			StorageVolume[] storageVols = new StorageVolume[vols.size()];
			int i = 0;
			VsnapStorageVolume vStorageVol = null;
			StringBuilder volIds = new StringBuilder();
			
			for (VsnapVolume vol : vols) {
				// The logged list ends with a trailing " ," separator.
				volIds.append(vol.getVolume_id()+ " ,");
				// partnerType, not the volume's own partner type, decides how each volume is
				// wrapped.
				vStorageVol = makeStorageVolume(partnerType, vol);
				storageVols[i++] = vStorageVol;
			}
			logger.info("volumes ids returned by Vsnap "+volIds.toString());
		

			return storageVols;
		} catch (Exception e) {
			throw new StorageVolumeGetException(getStorage(), getServer(),
					"Failed to get storage volumes for server. " + e.getMessage(), e);
		}
	}
	
	public List<StorageVolume> getPartnerVolumes(String partnerType) throws StorageVolumeGetException {

		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			List<StorageVolume> resultVols = new ArrayList<StorageVolume>();
			
			String partner_type = (partnerType!=null)?partnerType:"vsnap";
			logger.info("The partner_type sent to vsnap  is :: "+partner_type );
			
			Map<String, Object> queryParams = new HashMap<String, Object>();
			queryParams.put("partner_type",partnerType);
			
			List<VsnapVolume> vols = connect.getObjectListOnObject("partner",null,"volume",queryParams,VsnapVolume.class, false);
			if(vols!=null) {
				logger.info("Total "+ partner_type +" partner volume returned from vsnap"+vols.size());
			}
			for (VsnapVolume vol : vols) {
				// vsnap partner volumes are only taken when they are filesystems
				if(vol.getPartner_type().equalsIgnoreCase("vsnap")) {
					if (vol.getVolume_type().equalsIgnoreCase("filesystem")) {
						StorageVolume vsnapStorageVolume = makeStorageVolume(vol.getPartner_type(), vol);
						resultVols.add(vsnapStorageVolume);
					}
				}else {
					StorageVolume cloudStorageVol = makeStorageVolume(vol.getPartner_type(), vol);
					resultVols.add(cloudStorageVol);
				}
			}
			
			return resultVols;
		} catch (Exception e) {
			throw new StorageVolumeGetException(getStorage(), getServer(), "Failed to get storage volume for cloud server. "
					+ e.getMessage(), e);
		}
}
	
	
	public List<VsnapVolume> getArhiveVolumes(String partner_id, String volumeType) throws StorageVolumeGetException {

			try {
                   // The null check throws inside the try, so callers see
                   // StorageVolumeGetException.
                   if(partner_id==null) {
                      throw new StorageException(getStorage(), getServer(), "Unable to get cloud volume, partner id not specified",null);
                   }
				VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
				List<VsnapVolume> resultVols = new ArrayList<VsnapVolume>();
				logger.info("Getting list of Arhive volumes on partner id "+partner_id+"volume type "+volumeType+"server "+storageName);
				List<VsnapVolume> vols = connect.getObjectListOnObject("partner",partner_id,"volume",null,VsnapVolume.class, false);
				for (VsnapVolume vol : vols) {
					// Only "archive" partner volumes of the given type are kept. A null volumeType
					// matches nothing, since equalsIgnoreCase(null) is false, so the result is
					// then empty.
					if (vol.getVolume_type().equalsIgnoreCase(volumeType)&& vol.getPartner_type().equalsIgnoreCase("archive")) {
						resultVols.add(vol);
					}
				}
				return resultVols;
			} catch (Exception e) {
				throw new StorageVolumeGetException(getStorage(), getServer(), "Failed to get storage volume for cloud server. "
						+ e.getMessage(), e);
			}
	}
	
	
	public List<VsnapVolume> getCloudVolumes(String partner_id, String volumeType) throws StorageVolumeGetException {

		try {
               if(partner_id==null) {
                  throw new StorageException(getStorage(), getServer(), "Unable to get cloud volume, partner id not specified",null);
               }
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			List<VsnapVolume> resultVols = new ArrayList<VsnapVolume>();
			logger.info("Getting list of cloud volumes on partner id "+partner_id+"volume type "+volumeType+"server "+storageName);
			List<VsnapVolume> vols = connect.getObjectListOnObject("partner",partner_id,"volume",null,VsnapVolume.class, false);
			for (VsnapVolume vol : vols) {
				// Same filter as for archive volumes, but for partner type "cloud". A null
				// volumeType again gives an empty list.
				if (vol.getVolume_type().equalsIgnoreCase(volumeType)&& vol.getPartner_type().equalsIgnoreCase("cloud")) {
					resultVols.add(vol);
				}
			}
			return resultVols;
		} catch (Exception e) {
			throw new StorageVolumeGetException(getStorage(), getServer(), "Failed to get storage volume for cloud server. "
					+ e.getMessage(), e);
		}
}
	

}
