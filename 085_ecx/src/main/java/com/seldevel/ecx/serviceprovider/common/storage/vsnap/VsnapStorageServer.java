/*
 * Adapts one vSnap REST endpoint to the generic storage-server and storage-management interfaces.
 * Most calls follow one shape: take the connection from vsnapClient, build a parameter object or
 * query map (often with a partner_type of vsnap, cloud or archive), send it, and wrap the reply in
 * a wrapper type constructed with this server. Local objects live in top-level collections such as
 * volume, snapshot, share or host, while cloud and archive objects are reached under partner/{id},
 * so many operations come in local, cloud, archive and generic forms. Failures become storage
 * exceptions, in several places by matching text inside vSnap's error message. Between calls,
 * managementServerInfo and a cloud delete-session map persist; once the map holds a
 * partner-and-snapshot key, later lookups skip vSnap.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerConnectException;
import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.SnapshotGetParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileDownloader;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLunGetParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathFolderParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageStats;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottle;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottleParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionTimeoutException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageDuplicatRelationshipException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFolderNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFolderPathException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageObjectNotFound;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageOffloadException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCompletedAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteReplicationActiveException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTargetGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageThrottleException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementDisk;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPartner;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.management.exception.StorageManagementException;
import com.seldevel.ecx.serviceprovider.common.storage.management.util.ModifyPartnerParam;
import com.seldevel.ecx.serviceprovider.common.storage.management.util.ModifyPoolParam;
import com.seldevel.ecx.serviceprovider.common.storage.management.util.UpdatePoolParam;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.SPPRestClient;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapAdsParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCloudCreateVolumeParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCommonUtil;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCreateShareParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapHostCreateParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapMapLunParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapPoolParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapReplicaPartnerParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapReplicaRelationshipParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapReplicaSessionParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapShareUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapSnapshotCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapSystemInfoParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapVolumeCreateParam;
import com.seldevel.ecx.serviceprovider.storage.vsnap.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapCloudSessionException;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapCloudDeleteSession;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapCloudSession;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapDisk;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapHost;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapMapLun;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapNetInterface;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapNetworkTarget;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapPath;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapPool;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaPartner;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaRelationship;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaSession;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapShare;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapSnapshot;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapStats;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapStorageResp;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapSystemInfo;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapThrottle;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapVolume;
import com.seldevel.ecx.ssh.SshUtils;
import com.syncsort.dp.xsb.commons.LogUtil;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * this class implements the server, which is a vSnap
 *
 * Storage server backed by one vSnap host. Each call opens its connection through vsnapClient and
 * wraps the vSnap objects it gets back in the storage types.
 *
 * Storage server backed by a vSnap appliance. Host, volume and snapshot calls go through the
 * connection from vsnapClient, and cloud delete sessions are cached per partner for the life of
 * this object.
 *
 * Storage server backed by a vSnap connection obtained from vsnapClient on every call. Local
 * snapshot and share lookups return null when nothing is found. Cloud and archive partner calls
 * check their partner arguments inside a try block, so those checks surface as the method's own
 * wrapped exception.
 *
 * Storage-server view of one vsnap, backed by vsnapClient. Each call opens its connection through
 * vsnapClient and maps vsnap REST objects (share, snapshot, disk, map, network) to this layer's
 * exception types.
 *
 * vSnap implementation of a storage server and its management view. Every request goes through the
 * connection taken from vsnapClient. managementServerInfo stays null until initialize or
 * rescanManagementServer succeeds.
 *
 * vSnap storage server that manages replication partners and sessions over a vSnap connection,
 * using SPP for storage host keys and certificates.
 *
 * vSnap implementation of the storage and management server interfaces, delegating every call to
 * the vSnap REST connection. Partner types used here are "vsnap", "cloud" and "archive".
 *
 * Each call fetches a connection from vsnapClient and translates vSnap objects and errors into the
 * generic storage and storage-management types. Where the connection is fetched outside a try
 * block, failures there propagate unwrapped.
 */
public class VsnapStorageServer extends BaseStoragePathObject implements StorageServer,
        CommonStorageManagementServer {

	/** Logger attached to this class */
	
	private static final Logger logger = LoggerFactory.getLogger(VsnapStorageServer.class);

	/** Reference to the VsnapStorageClient */
	
	private VsnapStorageClient vsnapClient;

	/**
	 * Copied from the parent's name at construction; used in log and exception text, and passed as
	 * both the storage and the server argument by several create methods.
	 */
	private String storageName;

	/**
	 * The system id given by the creator. getServerSystemId and getSystemId return it,
	 * createReplica compares it across servers for cloud and archive replication, and
	 * removePartner uses the target's value as the id of the partner to delete.
	 */
	private String systemId;

	/**
	 * Returned by getPathParent; its id and name also seed this object's own id and name in the
	 * constructor.
	 */
	private StoragePathObject parent;

	/** Reference to the VsnapManagementServer info - VsnapSystemInfo */
	// Holds the VsnapSystemInfo last read from the server
	private Object managementServerInfo;
	
	/**
	 * Delete-session cache keyed by partner type, partner id and snapshot id joined with
	 * underscores. Entries are added and read in the shown code but never removed or refreshed, so
	 * a stored list keeps being answered for that key.
	 */
	private Map<String, List<VsnapCloudDeleteSession>> cloudDeleteSessionMap = new HashMap<String, List<VsnapCloudDeleteSession>>();
	
	 /**
	  * Text that destroySnapshot and startDeleteGenericCloudPartnerSnapshot look for inside a
	  * SnapshotDeleteError message to tell an already queued delete apart from other delete
	  * failures.
	  */
	 public static String ALREADY_SCHEDULED_FOR_DELETION = "already scheduled for deletion";

	/**
	 * The object id becomes VSNAP:SERVER: followed by the parent's id. The last step asks vSnap
	 * for its system information, so constructing this object already needs a reachable server; a
	 * failure there leaves the constructor by exception and no instance is produced.
	 */
	public VsnapStorageServer(String systemId, VsnapStorageClient vsnapClient,
			StoragePathObject parent, VsnapStorageProvider provider) throws StorageConnectionException {
		super(StorageObjectType.SERVER, "VSNAP:SERVER:" + parent.getId(),
				parent.getId(), parent.getName(), "vsnap"); 
		this.vsnapClient = vsnapClient;
		this.systemId = systemId;
		this.parent = parent;
		this.storageName = parent.getName();
		this.managementServerInfo = vsnapClient
				.getvSnapConnection().getSystemInfoFromServer();
	}

	/**
	 * The id given at construction, not one read back from vSnap.
	 */
	public String getServerSystemId() {
		return systemId;
	}

	@Override
	public StoragePathObject getPathParent() {
		return parent;
	}

	/**
	 * The supports* answers below are constants and never depend on the connected vSnap:
	 * volume-level and snapshot-based replication are claimed, consistency-group forms, group
	 * deletes and replication onto the same server are not.
	 */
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

	/**
	 * Lists the network interfaces through getVsnapNetInterface and wraps each in a
	 * VsnapStorageNetInterface, keeping vSnap's order. An empty vSnap answer gives an empty array;
	 * any failure, including the VsnapObjectNotFoundException that helper raises for every error,
	 * is logged and rethrown as StorageNetInterfaceGetException.
	 */
	@Override
	public StorageNetInterface[] getNetInterfaces()
			throws StorageConnectionException, StorageNetInterfaceGetException {

		try {

			List<VsnapNetInterface> netInterfaces = getVsnapNetInterface();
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

	/**
	 * Resolves which collection the id belongs to from params: with no params it is a local vsnap
	 * volume; with params carrying a cloud partner id it is a partner volume whose type defaults
	 * to cloud; with params but no partner id both stay null, which
	 * getStorageVolumeByPartnerVolumeId also treats as local. Example: params with partner id p1
	 * and no type give (p1, cloud) and a cloud volume lookup.
	 */
	@Override
	public StorageVolume getVolume(String volumeId, StorageVolumeParams params)
			throws StorageConnectionException, StorageVolumeGetException,
			StorageVolumeNotFoundException {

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
			// The caller's id goes through getObjectIdFromPk with this server's id before it is
			// used as the vSnap volume id.
			String volId = VsnapCommonUtil.getObjectIdFromPk(
					"volume", getId(), volumeId);
			storageVolume = getStorageVolumeByPartnerVolumeId(volId, partnerId, partnerType);
		} catch (StorageVolumeNotFoundException e) {
			throw e;	
		} catch (VsnapObjectNotFoundException e) {

			String errorMsg = "";
			if (e.getLocalizedMessage() != null) {
				errorMsg = e.getLocalizedMessage();
			}
			String message = LogUtil.getMessage(null, LogMessages.VSNAP_STORAGE_VOLUME_NOT_FOUND,
					new Object[] { volumeId, errorMsg});

			throw new StorageVolumeNotFoundException(getStorage(), getServer(), message, e);
		} catch (Exception e) {
			logger.error(LogUtil.getMessage(null, LogMessages.FAIL_TO_GET_THE_VOLUME_WITH_ID,
					new Object[] { volumeId, e.getMessage() }),e);
			throw new StorageVolumeGetException(getStorage(), getServer(), LogUtil.getMessage(null, 
					LogMessages.FAIL_TO_GET_THE_VOLUME_WITH_ID, new Object[] { volumeId, e.getMessage() }), e);
		}

		return storageVolume;
	}

	/**
	 * Translates the generic create parameters into a VsnapVolumeCreateParam, leaving a field
	 * unset whenever the caller left it null or zero, then creates the volume and wraps it. Any
	 * failure, a bad argument included, is reported as StorageVolumeCreateException.
	 */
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
				// An empty pool array sends no pool id. For three ids, nextInt(3) yields 0, 1 or 2
				// with equal chance, so repeated creates spread over the pools.
				int size = storagePools.length;
				if (size > 0) {
					// pick one of the given pools at random
					Random ran = new Random();
					int x = ran.nextInt(size);
					param.setPool_id(storagePools[x]);
			   }	
			}
			// A size of 0 means not given, so no size_total is sent.
			if (createParams.getSize() != 0) {

				param.setSize_total(Long.toString(createParams.getSize()));
			}
			
			// Only FS and LUN are recognized, ignoring case; any other text leaves volume_type
			// unset. For FS the size just set is cleared again, so filesystem volumes are always
			// created without a total size.
			if (createParams.getVolumeType() != null) {
				if(createParams.getVolumeType().equalsIgnoreCase("FS")) {
					param.setVolume_type("filesystem");
					param.setSize_total(null);
				}
				if(createParams.getVolumeType().equalsIgnoreCase("LUN")) {
					param.setVolume_type("lun");
				}
			}
			// A null or zero block count means not given and is left out of the request.
			Long sizeBlocks = createParams.getSizeBlocks();	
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

			// storageName fills both the storage and the server argument of the exception, whereas
			// most other methods pass getStorage() and getServer().
			throw new StorageVolumeCreateException(storageName, storageName,
					"Failed to create Storage volume on server " + storageName + " " + e.getMessage(), e);

		}
	}
	
	
	/**
	 * Map form: each recognized key (name, pool_id, size_total, snapshot_id, volume_type,
	 * syncwrite, tags_list) is copied only when present and cast to its expected type, so a value
	 * of the wrong type fails with ClassCastException inside the try and surfaces as
	 * StorageVolumeCreateException. Unlike the typed overload it passes snapshot_id, sends values
	 * as given without FS or LUN translation, and makes no random pool choice.
	 */
	@Override
	public StorageVolume createVolume(Map<String, Object> createParams)
			throws  StorageConnectionException,StorageVolumeCreateException, StorageVolumeNotFoundException {

		try {
			VsnapStorageConnection conn = vsnapClient
					.getvSnapConnection();

			VsnapVolumeCreateParam param = new VsnapVolumeCreateParam();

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
		// Delegates with no paths and no retrieval tier, so both are left null in the request.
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
		// Creates the clone as a volume under partner/{partner_id}, with the snapshot id, optional
		// paths and retrieval tier in the body. vSnap answers with a session rather than a
		// finished volume, and that session is what is returned; any failure becomes
		// StorageVolumeCreateException.
		try {
			VsnapStorageConnection conn = vsnapClient
					.getvSnapConnection();
			VsnapCloudCreateVolumeParam param = new VsnapCloudCreateVolumeParam();
			param.setName(cloneName);
			param.setSnapshot_id(snapshot_id);
			param.setPaths(paths);
			param.setRetrieval_tier(retrieval_tier);
			
			Map<String, Object> queryParams = new HashMap<String, Object>();
			// partner_type goes in the query; a null argument defaults to cloud, so an archive
			// clone must name archive explicitly.
			if(partnerType!=null) {
				queryParams.put("partner_type", partnerType);
			} else {
				queryParams.put("partner_type", "cloud");
			}
			
			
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
		
		// A null version on either side answers false rather than failing.
		if(null==vsnapVerison || null==compareVsnapVerison) {
			return false;
		}
		
		String[] versionWords = vsnapVerison.split("\\.");
		// Fewer than three dot-separated parts counts as invalid and answers false; the length ==
		// 0 case is already covered by length < 3.
		if (versionWords.length == 0 || versionWords.length < 3) {
			logger.info("VSNAP version is not valid! vsnapVerison = " + vsnapVerison);
			return false;
		}
		
		// Integer.parseInt throws NumberFormatException on a non-numeric part, and nothing here
		// catches it, so it reaches the caller.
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
		
		// Only the server's third part has a dash suffix removed; the third part of the compared
		// version must be purely numeric.
		int cMajorVersionI = Integer.parseInt(compareVsnapVerisonWords[0]);
		int cMinorVersionI = Integer.parseInt(compareVsnapVerisonWords[1]);
		int cMiniVersionI = Integer.parseInt(compareVsnapVerisonWords[2]);
		
		// The first differing level decides: 11.0.0 is at least 10.9.9 because the majors differ.
		// Equal third parts count as meeting the requirement.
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

	/**
	 * Sends the caller's update object as the body for the mapped volume id and wraps the volume
	 * vSnap returns. A null updateParams is refused before any connection is fetched.
	 */
	@Override
	public StorageVolume updateVolume(String volumeId,
			StorageVolumeUpdateParam updateParams) throws StorageVolumeNotFoundException, StorageVolumeUpdateException {

		VsnapStorageVolume storageVolume = null;

		if(updateParams == null) {
			String emsg = "Unable to update volume ,Update param missing or null ";
            throw new StorageVolumeUpdateException(getStorage(), getServer(), emsg, new Throwable(emsg));
		}
		
			try {
				VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
				VsnapVolume volume = null;
				String volId = VsnapCommonUtil.getObjectIdFromPk("volume", getId(), volumeId);
				volume = conn.modifyObject("volume", volId, updateParams, VsnapVolume.class, null, true);

				// A null reply is thrown as StorageException inside the try, so the generic
				// handler below reports it as StorageVolumeUpdateException.
				if (volume == null) {
					throw new StorageException(getStorage(), getServer(), "Volume returned null from Vsnap", null);
				}
				storageVolume = new VsnapStorageVolume(this, volume);
			} catch (VsnapObjectNotFoundException e) {

				String errorMsg = "";
				if (e.getLocalizedMessage() != null) {
					errorMsg = e.getLocalizedMessage();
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

	/**
	 * Builds a VsnapVolumeCreateParam from the recognized keys, as the Map form of createVolume
	 * does but without snapshot_id, and modifies the volume. Here volumeId is sent as given, not
	 * through getObjectIdFromPk, and every failure, not-found included, becomes
	 * StorageVolumeUpdateException.
	 */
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
				VsnapVolume vol = conn.modifyObject("volume", volumeId,
						param, VsnapVolume.class, null, true);
				vsnapStorageVolume = new VsnapStorageVolume(this, vol);
			} catch (Exception e) {
				throw new StorageVolumeUpdateException(getStorage(), getServer(),
						"Failed to update volume ", e);
			}
			return vsnapStorageVolume;
	}	
	/**
	 * Lists volumes from one of three places chosen by the params: local volumes when no partner
	 * id is given, archive partner volumes when the type is archive, otherwise cloud partner
	 * volumes. Params without a partner type are refused even for a local listing; null params
	 * mean local vsnap volumes.
	 */
	@Override
	public StorageVolume[] getVolumes(StorageVolumeParams storageVolumeParams)
			throws StorageConnectionException, StorageVolumeGetException {

		List<VsnapVolume> vols = null;
		String partnerType = null;
		String volumeType = null;

		String partnerId = storageVolumeParams != null ? storageVolumeParams
				.getCloudPartnerId() : null;

		if (storageVolumeParams != null) {
			if (storageVolumeParams.getPartnerType() == null) {
				// This check sits outside the try, so the exception reaches the caller as created
				// rather than rewrapped.
				throw new StorageVolumeGetException(getStorage(),
						getServer(),
						"unbale to get volumes from cloud ,parameter missing partnerType is null.", null);
			}
			partnerType = storageVolumeParams.getPartnerType();
		} else {
			partnerType = "vsnap";
		}
		
		// volumeType defaults to filesystem both for null params and for params with no type, so
		// LUN volumes appear only when asked for.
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
			// Without a partner id the local volumes of volumeType are listed. With one, archive
			// volumes come back for partnerType "archive" and cloud volumes otherwise.
			if (partnerId == null) {
				vols = getVsnapVolumes(volumeType);
			} else if ("archive".equalsIgnoreCase(partnerType)) {
				vols = getArhiveVolumes(partnerId, volumeType);
			} else {
				vols = getCloudVolumes(partnerId, volumeType);
			}
			
			StorageVolume[] storageVols = new StorageVolume[vols.size()];
			int i = 0;
			VsnapStorageVolume vStorageVol = null;
			StringBuilder volIds = new StringBuilder();
			
			for (VsnapVolume vol : vols) {
				volIds.append(vol.getVolume_id()+ " ,");
				// The wrapper class follows partnerType, not the list the volume came from: a
				// local listing with type cloud yields VsnapCloudStorageVolume objects, and a type
				// other than vsnap, cloud or archive leaves a null entry.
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
	
	/**
	 * Lists volumes across all partners (null partner id in the path) and keeps every volume whose
	 * partner type is not vsnap, but of those reported as vsnap only filesystems. Each volume is
	 * wrapped according to its own partner type.
	 */
	public List<StorageVolume> getPartnerVolumes(String partnerType) throws StorageVolumeGetException {

		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			List<StorageVolume> resultVols = new ArrayList<StorageVolume>();
			
			// The defaulted partner_type appears only in the log lines; the query map below
			// receives the argument itself, which may be null.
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
	
	
	/**
	 * Fetches every volume under partner/{partner_id} with no query filter and keeps those whose
	 * volume type matches, ignoring case, and whose partner type is archive. A null partner id is
	 * thrown inside the try and so surfaces as StorageVolumeGetException like any other failure.
	 */
	public List<VsnapVolume> getArhiveVolumes(String partner_id, String volumeType) throws StorageVolumeGetException {

			try {
                   if(partner_id==null) {
                      throw new StorageException(getStorage(), getServer(), "Unable to get cloud volume, partner id not specified",null);
                   }
				VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
				List<VsnapVolume> resultVols = new ArrayList<VsnapVolume>();
				logger.info("Getting list of Arhive volumes on partner id "+partner_id+"volume type "+volumeType+"server "+storageName);
				List<VsnapVolume> vols = connect.getObjectListOnObject("partner",partner_id,"volume",null,VsnapVolume.class, false);
				for (VsnapVolume vol : vols) {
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
	
	
	/**
	 * Same as getArhiveVolumes except that only volumes with partner type cloud are kept.
	 */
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
	
	/**
	 * Reads one local volume by its mapped id and wraps it as a plain VsnapStorageVolume. A null
	 * id is refused with StorageVolumeGetException. The connection fetch and the id mapping come
	 * before the try, so their failures are not converted here.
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
			// Other failures use the single-message constructor, so the cause survives only as
			// text.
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
		// Looks the volume up under partner/{partner_id} with id and partner_type=cloud in the
		// query and wraps it as VsnapCloudStorageVolume. Both argument checks throw inside the
		// try: the null partner id ends up as StorageVolumeGetException, and the null volume id,
		// already a StorageVolumeGetException, is wrapped a second time with the first as cause.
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
			params.put("partner_type", "cloud");
			//get the partner volume 

			VsnapVolume vol = connect.getObjectOnObject("partner", partner_id, "volume", 
					null, params, VsnapVolume.class, true);
			StorageVolume cloudVolume = new VsnapCloudStorageVolume(this, vol);
			logger.info("Cloud volume created " + vol.getName() +"id " +vol.getVolume_id());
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
		// Mirror of getCloudVolume with partner_type=archive and a VsnapArchiveStorageVolume
		// wrapper, including the same rewrapping of the argument checks.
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
			logger.info("Cloud Archive volume created " + vol.getName() +"id " +vol.getVolume_id());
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
	 * Lists all local volumes and filters on the client: a volume is kept when its volume_type
	 * equals volumeType ignoring case, and every volume is kept when volumeType is ALL. Example:
	 * LUN keeps volumes typed lun. A null volumeType fails on the ALL test inside the try and is
	 * reported as StorageVolumeGetException.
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

	/**
	 * Creates a filesystem volume with no total size: the size argument is not sent, so vSnap
	 * decides the size. When pool ids are given one is picked at random; an empty array makes
	 * nextInt(0) throw IllegalArgumentException, reported as StorageVolumeCreateException.
	 */
	public StorageVolume createVolume(String name, long size,
			String[] storagePoolIds) throws StorageConnectionException,
			StorageVolumeCreateException, StoragePoolGetException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();

			VsnapVolumeCreateParam param = new VsnapVolumeCreateParam();
			if (name != null) {
				param.setName(name);
			}
			if (storagePoolIds != null) {
				// select any one random storage pool from the list
				Random random = new Random();
				int randomNumber = random.nextInt(storagePoolIds.length);
				param.setPool_id(storagePoolIds[randomNumber]);
			}

			param.setSize_total(null);
			param.setVolume_type("filesystem");

			VsnapVolume volume = conn.createObject("volume",
					param, VsnapVolume.class, null, false, true);
			logger.info("Volume create with id " + volume.getVolume_id() + " name "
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

	/**
	 * Passes the source volume's size, which the three-argument overload does not forward to
	 * vSnap; the result is an unsized filesystem volume in one of the given pools.
	 */
	public StorageVolume createVolume(String name, StorageVolume srcVolume,
			String[] storagePoolIds) throws StorageConnectionException,
			StorageVolumeCreateException, StoragePoolGetException {

		logger.info("VSNAP volume created same as the size of the src volume");
		StorageVolume volume = createVolume(name, srcVolume.getSize(),
				storagePoolIds);
		return volume;

	}

	/**
	 * Logs the warning that vSnap applies its default block size, then ignores sizeBlocks by
	 * delegating to the three-argument overload, which also drops size.
	 */
	public StorageVolume createVolume(String name, long size, Long sizeBlocks,
			String[] storagePoolIds) throws StorageConnectionException,
			StorageVolumeCreateException, StoragePoolGetException {

		LogUtil.jobLog(
				logger,
				LogUtil.LogType.WARN,
				null,
				LogMessages.VSNAP_STORAGE_SUPPORT_BLOCK_SIZE_VSNAP_SETS_DEFAULT_ALWAYS
						.toString(), new Object[0]);

		StorageVolume volume = createVolume(name, size, storagePoolIds);
		return volume;
	}

	/**
	 * The params are not consulted; LUNs are the local volumes whose type matches LUN, each
	 * wrapped as VsnapStorageLun. Failures, including those already wrapped by getVsnapVolumes,
	 * become StorageLunGetException.
	 */
	public StorageLun[] getLuns(StorageLunGetParams storageLunsParams)
			throws StorageConnectionException, StorageLunGetException {
		try {
			List<VsnapVolume> vSnapVols = getVsnapVolumes("LUN");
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
			throw new StorageLunGetException(storageName, getName(),
					e.getMessage(), e);
		}
	}

	/*
	 * Returns the storage pools for the server
	 */
	public StoragePool[] getStoragePools() throws StorageConnectionException,
			StoragePoolGetException {
		// Lists pools, then re-reads each one by id through getStoragePool to build its wrapper. A
		// pool whose re-read fails with anything but a connection error is logged and skipped
		// without advancing the index, so nulls collect at the end: with three pools and the
		// second failing, the result is pool one, pool three, null.
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			logger.info("Getting Storage Pools list on storage " + storageName);
			List<VsnapPool> pools = connect.getObjectList("pool", params,
					VsnapPool.class, false);
			StoragePool[] storagePools = new StoragePool[pools.size()];
			int i = 0;
			for (VsnapPool pool : pools) {
				try {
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
		// Reads one pool by its mapped id and wraps it; connection errors pass through, every
		// other failure becomes StoragePoolGetException.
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
	
	/**
	 * Reads a replication relationship, resolves its source volume on this server and its target
	 * volume on targetServer, and wraps all three with the session parameters. The query carries
	 * the raw partnerType, while the relationship is tagged with the defaulted one. A null
	 * relationship returns null; a targetServer that is not a VsnapStorageServer fails the cast
	 * and is reported as StoragePoolGetException.
	 */
	public StorageReplicationVolume getStorageReplication(
			String replicationId,
			StorageServer targetServer,
			VsnapReplicaSessionParam replicaSessionParam, 
			String partnerType,
			String partnerId
	) throws StorageReplicationGetException, StoragePoolGetException, StorageOffloadException {
		
		String partner_type = (partnerType!=null)?partnerType:"vsnap";
		// A cloud request without a replication id is refused before vSnap is contacted.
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

			// Null params make getVolume treat the local volume id as a volume on this server.
			VsnapStorageVolume srcVolume = (VsnapStorageVolume) this.getVolume(
					vreplicaRelationship.getLocal_vol_id(), null);
			logger.info("Getting target volume for for Vsnap Replication relationship "
					+ replicaId
					+ "on storageServer "
					+ this.getName());

			VsnapStorageServer targetVsnapServer = (VsnapStorageServer) targetServer;
			// The target lookup uses the remote volume id with partnerId and the defaulted type,
			// so cloud and archive read under the partner path and vsnap reads the target server's
			// local volume.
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
		// Lists every relationship on the server without a partner_type filter; partnerType only
		// labels the wrappers. Each relationship gets its source volume through getVolume; those
		// whose source volume is gone are logged and dropped, and Arrays.copyOf trims the unused
		// slots, so four relationships with one missing volume give three results. Any other
		// failure ends the call as StoragePoolGetException.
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
			return Arrays.copyOf(vStorageReplications, i);
		} catch (Exception e) {
			throw new StoragePoolGetException(getStorage(), getServer(),
					"Failed to get storage replications " + e.getMessage(), e);
		}
	}

	/**
	 * A null volume answers the immutable Collections.EMPTY_LIST without contacting vSnap;
	 * otherwise the wrapper's id is passed on.
	 */
	public List<VsnapReplicaRelationship> getVsnapReplicationRelationships(
			VsnapStorageVolume srcVolume, String partnerType) {
		if (srcVolume == null) {
			return Collections.EMPTY_LIST;
		}

		return getVsnapReplicationRelationships(srcVolume.getId(), partnerType);
	}
	
	/**
	 * Lists relationships under volume/{srcVolumeId} filtered by partner_type, defaulting to
	 * vsnap; the id is used as given. Null input, a null or empty reply and vSnap not-found all
	 * answer the immutable Collections.EMPTY_LIST, so callers must not add to the result. Other
	 * failures throw StorageReplicationGetException, which is unchecked since nothing is declared.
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

		// Loads the source volume first, so a missing or unreadable volume fails the call before
		// relationships are listed. Relationships under the mapped volume id are filtered by
		// partner_type and each is wrapped with a null target volume and no session parameters.
		String partner_type = (partnerType == null) ? "vsnap"
				: partnerType;

		logger.info("partner type ::: " + partnerType);

		try {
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
	

	/**
	 * Reads one partner by mapped id with partner_type defaulting to vsnap and wraps it as
	 * VsnapStorageReplicaPartner. Every failure is reported as StoragePoolGetException.
	 */
	public StorageReplicaPartner getStoragePeer(String storagePartnerId, String partnerType)
			throws StorageConnectionException, StoragePoolGetException {
		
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
	
	
	/**
	 * Fills in partner type cloud when the caller left it null, which changes the caller's info
	 * object, then delegates to addCloudOrArchivePartner and returns the new partner id.
	 */
	public String addCloudPartner(StorageCloudPartnerInfo info) throws StorageException {

		String eMsg = "Unable to add partner for server  name " + storageName + ". ";
		if (info == null) {
			throw new StorageException(getStorage(), getServer(), 
					eMsg + " StorageCloudPartnerInfo input param null.", null);
		}

		if(info.getPartner_type() == null) {
			info.setPartner_type("cloud");
		}
		
		logger.info("Adding addCloudOrArchivePartner for bucket = "+ info.getBucket());
		
		String partnerId = addCloudOrArchivePartner(info);
		return partnerId;
	}
	
	
	/**
	 * Same as addCloudPartner but defaults the type to archive; a type already set on info is
	 * kept, so info typed cloud still creates a cloud partner.
	 */
	public String addArchivePartner(StorageCloudPartnerInfo info) throws StorageException {
		
		String eMsg = "Unable to add partner for server  name " + storageName + ". ";
		if (info == null) {
			throw new StorageException(getStorage(), getServer(), 
					eMsg + " StorageCloudPartnerInfo input param null.", null);
		}
		
		if(info.getPartner_type() == null) {
			info.setPartner_type("archive");
		}
		
		String partnerId = addCloudOrArchivePartner(info);
		return partnerId;
	}
	
	/**
	 * Defaults a missing partner type to cloud on the caller's object and delegates to
	 * updateCloudOrArhivePartner, which also requires a partner id.
	 */
	public String updateCloudPartner(StorageCloudPartnerInfo info) throws StorageException {
		String eMsg = "Unable to add partner for the server " + storageName + ". ";
		if (info == null) {
			throw new StorageException(getStorage(), getServer(), 
					eMsg + " cloudPartnerInfo null pointer", null);
		}
		if(info.getPartner_type() == null) {
			info.setPartner_type("cloud");
		}
		String partnerId = updateCloudOrArhivePartner(info);
		return partnerId;

	 }
	
	/**
	 * Archive counterpart of the info-based updateCloudPartner, defaulting the type to archive.
	 */
	public String updateArchivePartner(StorageCloudPartnerInfo info) throws StorageException {
		String eMsg = "Unable to add partner for the server " + storageName + ". ";
		if (info == null) {
			throw new StorageException(getStorage(), getServer(), 
					eMsg + " cloudPartnerInfo null pointer", null);
		}
		
		if(info.getPartner_type() == null) {
			info.setPartner_type("archive");
		}
		String partnerId = updateCloudOrArhivePartner(info);
		
		return partnerId;
	}


	/**
	 * Host choice by protocol priority and initiators is done by a VsnapStorageGetHost created for
	 * this call; this method only delegates.
	 */
	@Override
	public GetHostResult getHost(StorageServer.ProtocolPriority priority, String[] fcInitiators,
			String[] iScsiInitiators, String serverGroupKey, String name) throws StorageConnectionException, StorageHostGetException {
		VsnapStorageGetHost sgh = new VsnapStorageGetHost(this);
		return sgh.getHost(priority, fcInitiators, iScsiInitiators, serverGroupKey, name);
	}


	/**
	 * NFS and iSCSI are both reported as enabled without asking vSnap.
	 */
	@Override
	public boolean isNfsServiceEnabled() throws StorageConnectionException {
		return true;
	}

	@Override
	public boolean isIscsiServiceEnabled() throws StorageConnectionException {
		return true;
	}

	/**
	 * Only vSnap 10.1.13 or later is asked; older versions, or versions the check cannot split
	 * into three parts, answer false. For newer ones the transportEncryption preference is read
	 * and true is returned when its nested value.value text equals true ignoring case, as in a
	 * reply shaped value: {value: TRUE}. A missing node or any read failure becomes
	 * StorageManagementException, which is not declared here.
	 */
	@Override
	public boolean isTransportEncryptionEnabled() throws StorageConnectionException {
		if (checkVsnapVerisonIsGreaterThanEqualTo("10.1.13.0")) {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			try {
				JsonNode jres = conn.getObject("pref", "transportEncryption", null, JsonNode.class, false);
				if (jres.get("value").get("value").asText().equalsIgnoreCase("true")) {
					logger.info("EXIT isTransportEncryptionEnabled() - TRUE");
					return true;
				}

			} catch (Exception e) {
				throw new StorageManagementException(
						"Storage management get preference exception. name: transportEncryption " + e.getMessage());
			}
		}
		logger.info("EXIT isTransportEncryptionEnabled() - FALSE");
		return false;

	}

	/**
	 * Consistency groups are not offered: the create and single-group lookups throw
	 * UnsupportedOperationException, while the list calls below return null rather than an empty
	 * array.
	 */
	@Override
	public StorageConsistencyGroup createConsistencyGroup(String consistencyGroupName, String poolName)
			throws StorageConnectionException, StorageConsistencyGroupCreateException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageConsistencyGroup createReplicationConsistencyGroup(String consistencyGroupName, StorageServer targetServer)
			throws StorageConnectionException, StorageConsistencyGroupCreateException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageConsistencyGroup[] getConsistencyGroups(boolean getSnapshots) throws StorageConnectionException, StorageConsistencyGroupGetException {
		return null;
	}

	@Override
	public StorageConsistencyGroup[] getReplicationConsistencyGroups() throws StorageConnectionException, StorageConsistencyGroupGetException {
		return null;
	}

	@Override
	public StorageConsistencyGroup getConsistencyGroup(String cgIdOrName) throws StorageConnectionException, StorageConsistencyGroupGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageConsistencyGroup getReplicationConsistencyGroup(String groupId) throws StorageConnectionException, StorageConsistencyGroupGetException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Builds the catalog object through StorageCatalogUtil from this server and its storage, with
	 * null for the middle argument.
	 */
	@Override
	public PluginStorageCatalogServer getCatalogObject() {
		return StorageCatalogUtil.getServerCatalogObject(this, null, getStorage());
	}

	@Override
	public StorageConsistencyGroup getReplicationConsistencyGroupByName(String groupName)
			throws StorageConnectionException, StorageConsistencyGroupGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplicationGroup getStorageReplicationGroup(String replicationId, StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Copies name and iqns from the map when present, creates the host and wraps it. An iqns value
	 * that is not a List fails the cast and is reported, like every failure, as
	 * StorageHostCreateException.
	 */
	@Override
	public StorageHost createHost(Map<String, Object> createParams)
			throws StorageConnectionException, StorageHostCreateException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			VsnapHostCreateParam param = new VsnapHostCreateParam();
			if (createParams.get("name") != null) {
				param.setName((String) createParams.get("name"));
			}
			if (createParams.get("iqns") != null) {
				param.setIqns((List) createParams.get("iqns"));
			}
			VsnapHost host = conn.createObject("host", param, VsnapHost.class, null, false, true);
			logger.info("HOst connection created to " + host.getHostId());
			VsnapStorageHost storageHost = new VsnapStorageHost(this, host);
			return storageHost;
		} catch (Exception e) {
			throw new StorageHostCreateException(storageName, storageName,
					"Failed to create storage volume on server " + storageName+ " " + e.getMessage(), e);
		}
	}
	
	/**
	 * Typed form that sends the caller's parameter object unchanged.
	 */
	public VsnapStorageHost createHost(VsnapHostCreateParam createParam)
			throws StorageHostCreateException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			VsnapHost host = conn.createObject("host", createParam, VsnapHost.class, null, false, true);
			VsnapStorageHost vsnapStorageHost = new VsnapStorageHost(this, host);
			return vsnapStorageHost;
		} catch (Exception e) {
			throw new StorageHostCreateException(storageName, storageName,
					"Failed to create storage volume on server " + storageName + " " + e.getMessage(), e);
		}
	}

	@Override
	public StorageHost updateHost(String hostId, Map<String, Object> updateParams)
			throws StorageConnectionException, StorageHostUpdateException, StorageHostNotFoundException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Reads one host by the id as given. Every failure, connection errors included, is reported as
	 * StorageHostNotFoundException, so the exception type does not tell an absent host from an
	 * unreachable server.
	 */
	@Override
	public StorageHost getHost(String hostId)
			throws StorageConnectionException, StorageHostGetException, StorageHostNotFoundException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			VsnapHost vsnapHost = conn.getObject("host", hostId, null, VsnapHost.class, true);
			VsnapStorageHost storageHost = new VsnapStorageHost(this, vsnapHost);

			return storageHost;
		} catch (Exception e) {
			throw new StorageHostNotFoundException(getStorage(), getServer(), "Failed to get storage host " + hostId
					+ " " + e.getMessage(), e);
		}
	}

	/**
	 * Wraps every host vSnap lists, in vSnap's order; any failure becomes StorageHostGetException.
	 */
	@Override	
	public StorageHost[] getHosts() throws StorageConnectionException, StorageHostGetException {
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<>();
			List<VsnapHost> hosts = connect.getObjectList("host", params, VsnapHost.class, true);
			StorageHost[] storageHosts = new StorageHost[hosts.size()];
			int i = 0;
			for (VsnapHost host: hosts) {
				VsnapStorageHost vStorageHost = new VsnapStorageHost(this, host);
				storageHosts[i++] = vStorageHost;
			}
			return storageHosts;
		} catch (Exception e) {
			throw new StorageHostGetException(getStorage(), getServer(),
					"Failed to get storage volumes for storage server. " + e.getMessage(), e);
		}
	}
	
	/**
	 * Wraps every volume on the server as VsnapStorageLun with no filter on volume type, whereas
	 * getLuns with parameters keeps only LUN volumes.
	 */
	public List<VsnapStorageLun>  getLuns() throws StorageVolumeGetException {
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<>();
			List<VsnapVolume> vols = connect.getObjectList("volume", params, VsnapVolume.class, true);
			List<VsnapStorageLun> storageluns = new ArrayList<>();
			for (VsnapVolume vol: vols) {
				VsnapStorageLun  vStorageLun = new VsnapStorageLun(this, vol);
				storageluns.add(vStorageLun);
			}
			return storageluns;
		} catch (Exception e) {
			throw new StorageVolumeGetException(getStorage(), getServer(),
					"Failed to get storage volumes for storage server. " + e.getMessage(), e);
		}
	}

	/**
	 * More constant capability answers; among these three only
	 * supportsCompulsorySrcReplicationSnapshot is true.
	 */
	@Override
	public boolean supportsSingleConsistencyGroupPerController() {
		return false;
	}

	@Override
	public boolean supportsCompulsorySrcReplicationSnapshot() {
		return true; 
	}

	@Override
	public boolean checkIsIncrementalConsistencyGroup(String storageCgId) {
		return false;
	}

	/**
	 * Deletes a volume by the id as given, with force and delete_relationships as query values. A
	 * volume vSnap no longer has is only logged as a warning, so repeating the delete does not
	 * throw; other failures propagate unchanged.
	 */
	public void destroyVolume(String volStorageId, boolean forced, boolean deleteRelationships) {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<>();
			params.put("force", forced);
			params.put("delete_relationships", deleteRelationships);
			conn.deleteObjectWithQueryString("volume", volStorageId, null, null, null, params, true);
		} catch (VsnapObjectNotFoundException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VSNAP_VOLUME_OBJECT_NOT_FOUND_ID.toString(),
					new Object[] {volStorageId, e.getMessage()});
		}
	}

	/**
	 * Deletes through the volume collection with no id in the path; the target is named by the
	 * share query value, which holds volStorageId, alongside force and delete_relationships.
	 * Not-found is only logged, as in destroyVolume.
	 */
	public void destroyVolumeShare(String volStorageId, boolean forced, boolean deleteRelationships) {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<>();
			params.put("force", forced);
			params.put("delete_relationships", deleteRelationships);
			params.put("share", volStorageId);
			conn.deleteObjectWithQueryString("volume", null, null, null, null, params, true);
		} catch (VsnapObjectNotFoundException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VSNAP_VOLUME_OBJECT_NOT_FOUND_ID.toString(),
					new Object[] {volStorageId, e.getMessage()});
		}
	}

	/**
	 * Deletes a local snapshot by the id as given and classifies failures by the text of vSnap's
	 * error message. The order matters: a message naming SnapshotLockedError is reported as locked
	 * even if it also mentions clones.
	 */
	public void destroySnapshot(String snapshotStorageId) throws StorageSnapshotLockedException,
	StorageSnapshotDeleteReplicationActiveException, StorageSnapshotDeleteClonePresentException,
	StorageSnapshotPendingException
	{
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			conn.deleteObject("snapshot", snapshotStorageId, null, null, true);
			return;
		} catch (Exception e) {
			if (e.getMessage().contains("SnapshotLockedError")) {
				throw new StorageSnapshotLockedException(getStorage(), getServer(), e.getMessage(), e);
			} else if (e.getMessage().contains("SnapshotReplicationActiveError")) {
				throw new StorageSnapshotDeleteReplicationActiveException(getStorage(), getServer(), e.getMessage(), e);
			} else if (e.getMessage().contains("SnapshotDeleteError")
					&& e.getMessage().contains("clones")) {
				throw new StorageSnapshotDeleteClonePresentException(getStorage(), getServer(), e.getMessage(), e);
			} else if (e.getMessage().contains("SnapshotDeleteError") && e.getMessage().contains(ALREADY_SCHEDULED_FOR_DELETION)) {
				logger.info("Snapshot "+ snapshotStorageId+ " already scheduled for deletion on Vsnap");
				throw new StorageSnapshotPendingException(getStorage(), getServer(), e.getMessage(), e);
			}
			// An unmatched failure is logged and rethrown unchanged.
			logger.info("vSnap snapshot not deleted , id :" + snapshotStorageId + " " +e.getMessage());
			throw e;
		}
	}

	/**
	 * Sessions are looked up and cached per partner and snapshot, so each snapshot gets the list
	 * filtered for it.
	 */
	public List<VsnapCloudDeleteSession> getSnapshotDeleteSessionsForSnapshot(String partnerType, String partnerId, StorageSnapshot snapshot) {

		// The cache key joins partner and snapshot, and getCloudSessionMapKey prefixes the partner
		// type: cloud, p7 and s3 give cloud_p7_s3. An empty list from the lookup is stored too,
		// since only null is skipped, so a snapshot that had no sessions at its first check keeps
		// answering empty from the cache.
		String cacheKeyId = partnerId + "_" + snapshot.getId();
		List<VsnapCloudDeleteSession> allCloudSnapshotDeleteSessions = getCloudSessionsFromCache(partnerType, cacheKeyId);
		if (allCloudSnapshotDeleteSessions != null) {
			return allCloudSnapshotDeleteSessions;
		}
		allCloudSnapshotDeleteSessions = getListOfGenericCloudSnapshotDeleteSessions(partnerType, partnerId, snapshot);
		if (allCloudSnapshotDeleteSessions == null) {
			return Collections.emptyList();
		} else {
			// Add all cloud Session information to a cache. 
			addCloudDeleteSessionsToMap(allCloudSnapshotDeleteSessions, partnerType, cacheKeyId);
		}
		return allCloudSnapshotDeleteSessions;
	}

	/**
	 * The third argument receives the partner-and-snapshot key built by the caller; a null list is
	 * not stored.
	 */
	private void addCloudDeleteSessionsToMap(List<VsnapCloudDeleteSession> allCloudSnapshotDeleteSessions,String partnerType, String partnerId) {

		if(allCloudSnapshotDeleteSessions == null) {
			return;
		}
		logger.info(" Adding Vsnap cloud Delete Sessison to cache partnerType :::: " + partnerType + " partnerId ::::" + partnerId + "cloudDeleteSessionMap size "+cloudDeleteSessionMap.size());
		cloudDeleteSessionMap.put(getCloudSessionMapKey(partnerType, partnerId), allCloudSnapshotDeleteSessions);
	}
	
	/**
	 * Answers the stored list, or null when the key was never filled; null is what sends the
	 * caller to vSnap.
	 */
	private List<VsnapCloudDeleteSession> getCloudSessionsFromCache(
			String partnerType, String partnerId) {
		logger.info(" Getting Vsnap cloud Delete Sessison to cache partnerType :::: " + partnerType + " partnerId ::::" + partnerId + "cloudDeleteSessionMap size "+cloudDeleteSessionMap.size());

		return cloudDeleteSessionMap.get(getCloudSessionMapKey(partnerType, partnerId));
	}

	private String getCloudSessionMapKey(String partnerType, String partnerId) {
		return partnerType+"_"+partnerId;
	}

    /**
     * Lets downloadVsnapLogsTo accept either logCollect overload as a lambda while still allowing
     * StorageConnectionException, which a standard Supplier could not throw.
     */
    private interface LogDownloadFunction {
        StorageFileDownloader download() throws StorageConnectionException;
    }

	/**
	 * Orders delete sessions newest start time first by comparing o2's time_started against o1's.
	 * Null sessions and sessions without a start time sort to the end. Example: sessions started
	 * at 5, 9 and with none come out as 9, 5, then the one without a time.
	 */
	public class TimeComparator implements Comparator<VsnapCloudDeleteSession> {
		@Override
		public int compare(VsnapCloudDeleteSession o1, VsnapCloudDeleteSession o2) {
			// Two nulls compare equal; a null session sorts after a non-null one whichever side it
			// is on.
			if (o1 == null || o2 == null) {
				if (o1 == null) {
					return o2 == null ? 0 : 1;
				} else {
					return o2 == null ? -1 : 0;
				}
			}

			if (o1.getTime_started() == null) {
				return o2.getTime_started() == null ? 0 : 1;
			}
			if (o2.getTime_started() == null) {
				return -1;
			}
			return o2.getTime_started().compareTo(o1.getTime_started());
		}

	}

	/**
	 * Starts deletion of a cloud or archive snapshot after consulting the known delete sessions
	 * for it. The method never returns normally: a pending session, a newly started session and an
	 * already-scheduled reply all end in StorageSnapshotPendingException, which
	 * condenseCloudSnapshots counts as success.
	 */
	public void destroyCloudSnapshot(String partnerType, String partner_id, String snapshotId, StorageSnapshot cloudSnapshot)
			throws StorageSnapshotDestroyException, StorageSnapshotPendingException, StorageSnapshotLockedException,
			StorageSnapshotDeleteClonePresentException
	{ 
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
				LogMessages.DELETE_CLOUD_SNAPSHOT_PARTNER_PARTNER_ID.toString(), new Object[] { snapshotId, partnerType, partner_id, getServer().getName() });
		if (partner_id == null) {
			throw new StorageSnapshotDestroyException(getStorage(), getServer(),
					"Failed to destroy cloud snapshot, cloud partner_id null. " , null);
		}
		if (partnerType == null) {
			throw new StorageSnapshotDestroyException(getStorage(), getServer(),
					"Failed to destroy cloud snapshot, cloud partner_type null. " , null);
		}

		if (snapshotId == null) {
			throw new StorageSnapshotDestroyException(getStorage(), getServer(),
					"Failed to destroy cloud snapshot, cloud snapshotId null. " , null);
		}

		// cloudSnapshot is dereferenced here and in the session lookup, so it must be non-null
		// even though only the id arguments are checked.
		String cloudAddress = cloudSnapshot.getCloudAddresss();

		List<VsnapCloudDeleteSession> snapshotDelSessions = getSnapshotDeleteSessionsForSnapshot(partnerType, partner_id, cloudSnapshot);

		// Getting delete sessions per snapshot
		if (snapshotDelSessions.size() >= 1) {
			if (snapshotDelSessions.size() >= 1) {
				StringBuffer failedErroMessages=new StringBuffer();   
				// Sessions arrive newest first. Each failed session clears the buffer before
				// appending, so it ends up holding only the text of the last failed session
				// visited, the oldest one.
				snapshotDelSessions.stream().filter(s -> s != null).forEach(deleteSession -> {
					if ((deleteSession.getStatus().equalsIgnoreCase("Failed"))) {
						failedErroMessages.delete(0, failedErroMessages.length());
						String failedMsg="Previous delete Session requests failed."
								+ "Cloud Snapshot delete Session " + deleteSession.getRemote_snap_name() + "Vsnap cloud session delete "
								+ deleteSession.getId() + "on cloud " + cloudAddress + "partner type " + partnerType+ " status " + deleteSession.getStatus()
								+ " reason "+ deleteSession.getMessage()   ;
						failedErroMessages.append(failedMsg);
						failedErroMessages.append("\n");
						logger.info(failedMsg.toString());
					} else if (deleteSession.getStatus().equalsIgnoreCase("completed")) {
						String msg =  " Snapshot " + cloudSnapshot.getName() + " snapshot id" + snapshotId
								+ " partner type " + partnerType + " partnerId " + partner_id + " on cloud "
								+ cloudAddress + " has cloud snapshot delete session on cloud"
								+ cloudAddress + " sessionId "
								+ deleteSession.getId() + " with status "
								+ deleteSession.getStatus() + ". ";
						LogUtil.jobLog(logger, msg);
						// This return ends only the current lambda call: iteration continues over
						// older sessions, and after the loop a new delete session is still
						// started.
						return ;
					} else if (deleteSession.getStatus().equalsIgnoreCase("pending")) {
						if (failedErroMessages.length() > 0) {
							LogUtil.jobLogWarn(logger, failedErroMessages.toString());
						}
						String msg =  " Snapshot " + cloudSnapshot.getName() + " snapshot id" + snapshotId
						+ " partner type " + partnerType + " partnerId " + partner_id + " on cloud "
						+ cloudAddress + " has cloud snapshot delete session "
						+ deleteSession.getId() + " with status "
						+ deleteSession.getStatus() + ". ";
						LogUtil.jobLog(logger, msg);

						throw new StorageSnapshotPendingException(getStorage(), getServer(),
								msg,
								new Throwable("Snapshot deletion will progress in background")); 
					}
				});

				// Reached only when no session was pending; any failed history is logged before a
				// fresh delete is started.
				if (failedErroMessages.length() > 0) {
					LogUtil.jobDebugLogWarn(logger, failedErroMessages.toString());
				}
			}
		}

		logger.info("Starting cloud delete Session for snapshot " + snapshotId + "partner type "+ partnerType +" partnr_id " + partner_id +" on cloud " + cloudAddress);
		// The new session's id goes into both the job log and the pending exception so the
		// background delete can be traced.
		VsnapCloudDeleteSession vsnapCloudDeleteSession = startDeleteGenericCloudPartnerSnapshot(partnerType, partner_id , snapshotId);
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
				LogMessages.CLOUD_SNAPSHOT_DELETE_SESSION_STARTED_SNAPSHOT_PARTNER_TYPE_PARTNERID_CLOUD_SESSION_CLOUD.toString(),
				new Object[] { snapshotId, partnerType, partner_id, cloudAddress, vsnapCloudDeleteSession.getId() });

		throw new StorageSnapshotPendingException(getStorage(), getServer(),
				" Sent Storage snapshot delete request  " + vsnapCloudDeleteSession.getId() + " for snapshot. "
						+ snapshotId + " on cloud " + cloudAddress +" partner type "+ partnerType +".",
						new Throwable(" Snapshot deletion will be in progress in background. "));

	}

	/**
	 * Dispatches on partner type: a null param or null type means a local vsnap snapshot, and any
	 * text other than cloud or archive is also treated as local. Cloud and archive are read under
	 * the partner named in the param, relying on getGenericCloudSnapshotByType for not-found; only
	 * the local path turns a null result into StorageSnapshotNotFoundException here.
	 */
	@Override
	public StorageSnapshot getSnapshot(String snapshotId, SnapshotGetParam snapshotParam)
			throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		StorageSnapshot snapshot = null;
		if (snapshotParam == null || snapshotParam.getPartnerType() ==null ) {
			snapshotParam = new SnapshotGetParam();
			snapshotParam.setPartnerType("vsnap");
		}
		if (snapshotParam.getPartnerType().equalsIgnoreCase("cloud")) {
			snapshot = getGenericCloudSnapshotByType("cloud", snapshotParam.getPartnerId(), snapshotId, null);
		} else if (snapshotParam.getPartnerType().equalsIgnoreCase("archive")) {
			snapshot = getGenericCloudSnapshotByType("archive", snapshotParam.getPartnerId(), snapshotId, null);
		} else {
			try {
				snapshot = getVsnapStorageSnapshotById(snapshotId);
			} catch (Exception e) {
				throw new StorageSnapshotGetException(getStorage(), getServer(),
						"Failed to get Snapshot " + e.getMessage(), e);
			}
			if (snapshot == null) {
				throw new StorageSnapshotNotFoundException(getStorage(), getServer(), snapshotId, null);
			}
		}
		return snapshot;
	}
	

	/**
	 * Answers null instead of throwing when vSnap reports the snapshot missing; other failures,
	 * and those of the connection and id mapping before the try, propagate.
	 */
	public StorageSnapshot getVsnapStorageSnapshotById(String storageSnapshotId) {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		String snapshotId = VsnapCommonUtil.getObjectIdFromPk("snapshot", getId(),
				storageSnapshotId);
		VsnapSnapshot vSnapshot = null;
		try {
			vSnapshot = conn.getObject("snapshot", snapshotId, null,
					VsnapSnapshot.class, Boolean.TRUE);
		} catch (VsnapObjectNotFoundException e) {
			logger.info("Storage snapshot with id : " + storageSnapshotId
					+ " not found");
			return null;
		}
		StorageSnapshot snapshot = new VsnapStorageSnapshot(this, vSnapshot);
		return snapshot;
	}

	/**
	 * Looks the snapshot up by a name query with no id in the path and wraps the object the
	 * connection decodes; a missing snapshot answers null.
	 */
	public StorageSnapshot getVsnapStorageSnapshotByName(String snapshotName) {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", snapshotName);
		VsnapSnapshot vSnapshot = null;
		try {
			vSnapshot = conn.getObject("snapshot", null, params,
					VsnapSnapshot.class, Boolean.TRUE);
		} catch (VsnapObjectNotFoundException e) {
			logger.info("Storage snapshot with id : " + snapshotName
					+ " not found " + e.getMessage());
			return null;
		}
		StorageSnapshot snapshot = new VsnapStorageSnapshot(this, vSnapshot);
		return snapshot;
	}


	/**
	 * Lists the snapshots of one volume, or of the whole server when volumeId is null, and wraps
	 * each as a local VsnapStorageSnapshot. The id is used as given, and a null list from vSnap
	 * answers null rather than an empty array.
	 */
	public StorageSnapshot[] getVsnapStorageSnapshots(String volumeId) {
		VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
		List<VsnapSnapshot> snapshots = null;
		Map<String, Object> params = new HashMap<>();
		if (volumeId != null) {
			snapshots = connect.getObjectListOnObject("volume", volumeId,
					"snapshot", params, VsnapSnapshot.class, Boolean.TRUE);
		} else {
			snapshots = connect.getObjectList("snapshot", params,
					VsnapSnapshot.class, Boolean.TRUE);
		}
		if (snapshots == null)
			return null;
		StorageSnapshot[] storageSnapshots = new StorageSnapshot[snapshots
				.size()];
		int i = 0;
		for (VsnapSnapshot snapshot : snapshots) {
			VsnapStorageSnapshot vStorageSnapshot = new VsnapStorageSnapshot(this,
					snapshot);
			storageSnapshots[i++] = vStorageSnapshot;
		}
		return storageSnapshots;
	}

	/**
	 * Creates a snapshot under volume/{volumeId}, leaving the name unset when none is given.
	 * Nothing here catches failures.
	 */
	public StorageSnapshot createVsnapStorageSnapshot(String volumeId,
			String snapshotName) {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();

		VsnapSnapshotCreateParams param = new VsnapSnapshotCreateParams();
		if (snapshotName != null)
			param.setName(snapshotName);

		Map<String, Object> queryParams = new HashMap<String, Object>();
		VsnapSnapshot snapshot = conn.createTargetObjectOnBaseObject("volume",
				volumeId, "snapshot", null, param, VsnapSnapshot.class,
				queryParams, Boolean.TRUE);
		VsnapStorageSnapshot storageSnapshot = new VsnapStorageSnapshot(this,
				snapshot);
		return storageSnapshot;
	}

	/**
	 * Thin wrappers that fix the partner type for getGenericCloudSnapshots; the archive form
	 * follows.
	 */
	public StorageSnapshot[] getCloudSnapshots(String partner_id, String volumeId)
			throws StorageVolumeGetException {
		StorageSnapshot[] storageSnapshot=getGenericCloudSnapshots("cloud", partner_id, volumeId);
		return storageSnapshot;
	}

	public StorageSnapshot[] getArchiveSnapshots(String partner_id, String volumeId)
			throws StorageVolumeGetException {
		StorageSnapshot[] storageSnapshot=getGenericCloudSnapshots("archive", partner_id, volumeId);
		return storageSnapshot;
	}

	/**
	 * Lists snapshots under partner/{partner_id}, narrowed to one volume by vol_id when given, and
	 * wraps each according to the partner type reported on that snapshot rather than the argument.
	 * The null checks throw inside the try, so every failure, argument errors included, becomes
	 * StorageVolumeGetException.
	 */
	public StorageSnapshot[] getGenericCloudSnapshots(String partner_type,String partner_id, String volumeId)
			throws StorageVolumeGetException {
		try {
			if (partner_id == null) {
				throw new StorageException(getStorage(), getServer(),
						"Unable to get snapshots, cloud partner id not specified",
						null);
			}
			if (partner_type == null) {
				throw new StorageException(getStorage(), getServer(),
						"Unable to get snapshots, cloud partner type not specified",
						null);
			}
			
			VsnapStorageConnection connect = this.vsnapClient
					.getvSnapConnection();
			Map<String, Object> params = new HashMap<>();
			if (volumeId != null) {
				params.put("vol_id", volumeId);
			}
			if(partner_type != null ){
				params.put("partner_type", partner_type);
			}

	 		 List<VsnapSnapshot> snapList = connect.getObjectListOnObject("partner", partner_id,
	 				 "snapshot",params, VsnapSnapshot.class, Boolean.TRUE );
	 		 StorageSnapshot[] storageSnapshots = new StorageSnapshot[snapList.size()];
			int i = 0;
			for (VsnapSnapshot snapshot : snapList) {
				VsnapStorageSnapshot vStorageSnapshot = makeStorageSnapshot(snapshot.getPartner_type(), snapshot);
				storageSnapshots[i++] = vStorageSnapshot;
			}
			return storageSnapshots;
		}

		catch (Exception e) {
			throw new StorageVolumeGetException(getStorage(), getServer(),
					"Failed to get snapshots for storage server. " + e.getMessage(),
					e);
		}
	}

	
	/**
	 * Finds one partner snapshot by id, by name or both, sent as query values with the partner
	 * type. The id is mapped through getObjectIdFromPk with a null server id, unlike local lookups
	 * that pass this server's id. Not-found becomes StorageSnapshotNotFoundException; argument
	 * errors and other failures become StorageSnapshotGetException.
	 */
	public StorageSnapshot getGenericCloudSnapshotByType(String partner_type, String partner_id, String snapshotId ,String snapshotName)
			throws StorageSnapshotGetException, StorageSnapshotNotFoundException {
		
		try {
			if ( partner_id == null) {
				throw new StorageException(getStorage(), getServer(),
						" Unable to get snapshot ,Cloud partner id is null ",null);
			}
			if ( partner_type == null) {
				throw new StorageException(getStorage(), getServer(),
						" Unable to get cloud snapshot ,Cloud partner type is null ",null);
			}
			 VsnapStorageConnection connect = this.vsnapClient.getvSnapConnection();
			 
			 Map<String, Object> params = new HashMap<>();
			 
			 if(snapshotId != null){
				 String vsnapSnapId = VsnapCommonUtil.getObjectIdFromPk("snapshot",null,snapshotId);
				 params.put("id", vsnapSnapId);
			 }
			 
			 if(snapshotName != null)
			 {
				 params.put("name", snapshotName);
			 }

			 
			 if(partner_type != null){
				 params.put("partner_type", partner_type);
			 }
	 		 VsnapSnapshot snap = connect.getObjectOnObject("partner",
	 				partner_id, "snapshot", null, params,
	 				VsnapSnapshot.class, Boolean.TRUE);
	  		logger.info(" Cloud snapshot returned for "+snapshotId + " name "+snapshotName +" partner Type "+partner_type);
	  		// The wrapper follows the requested partner type here, not the one reported on the
	  		// snapshot.
	  		StorageSnapshot snapshot = makeStorageSnapshot(partner_type,snap);
	 		return snapshot;
		} catch (VsnapObjectNotFoundException e) {
			throw new StorageSnapshotNotFoundException(getStorage(), getServer(),e.getMessage(),e);
		} catch (Exception e) {
	logger.info("Failed to get cloud snapshot reason ::: "+e);
	 throw new StorageSnapshotGetException(getStorage(), getServer()," Failed to get storage snapshot for server. "+ e.getMessage(), e);
		}
	}
	
	/**
	 * Deletes partner/{partner_id}/volume/{volumeId} with partner_type, force and
	 * deleteRelationships in the query. Every failure, the argument checks included, is reported
	 * as VsnapCloudSessionException.
	 */
	public void deleteGenericCloudVolume(String partner_type, String partner_id, String volumeId,boolean forced,boolean deleteRelationships)
		throws VsnapCloudSessionException {
		 try {
			 if (partner_id == null) {
					throw new StorageException( getStorage(), getServer(),
							"Unable to remove snapshot, cloud partner id not specified",
							null);
				}
			 if (partner_type == null) {
					throw new StorageException(getStorage(), getServer(),
							"Unable to remove snapshot, cloud partner type not specified",
							null);
				}		
			  if(volumeId == null){
			    throw new StorageException(getStorage(), getServer(),"Unable to delete cloud volume , volume Id is null", null);
			  }
		      
			 Map<String, Object> params = new HashMap<String, Object>();
			 
			 if(partner_type != null ){
				 params.put("partner_type", partner_type);
			 }
		     params.put("force", forced);
			 params.put("deleteRelationships", deleteRelationships);
			 VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			 conn.deleteObjectWithQueryString("partner", partner_id, "volume",
					 volumeId,null, params, Boolean.TRUE);
			
			 return;
		} catch (Exception e) {
			throw new VsnapCloudSessionException( " Failed to start delete storage snapshot on vSnap cloud server. "+ e.getMessage(), e);
		}
	}
	
	/**
	 * Asks vSnap to delete a partner snapshot and returns the delete session it starts;
	 * action=delete is sent only when a snapshot version is given. Failures are sorted by message
	 * text in the same order as destroySnapshot, except that anything unmatched, the argument
	 * checks above included, becomes StorageSnapshotDestroyException.
	 */
	public VsnapCloudDeleteSession startDeleteGenericCloudPartnerSnapshot(
			String partner_type, String partner_id , String snap_version)
			throws VsnapCloudSessionException, StorageSnapshotLockedException,
			StorageSnapshotDestroyException,StorageSnapshotDeleteClonePresentException, StorageSnapshotPendingException {
				try {
					
					if (partner_id == null) {
						throw new StorageException(getStorage(), getServer(),
								"Unable to get snapshot, cloud partner id is not specified",
								null);
					}
					if (partner_type == null) {
						throw new StorageException(getStorage(), getServer(),
								"Unable to get snapshot, cloud partner type is not specified",
								null);
					}
					
				  	 Map<String, Object> queryParams = new HashMap<>();
				  	 if(snap_version != null)
				  		 queryParams.put("action", "delete");
				  	
				  	
				  	 if(partner_type != null)
				  	 {
				  		queryParams.put("partner_type", partner_type);
				  	 }
				  	
			              VsnapStorageConnection connect = vsnapClient.getvSnapConnection();

			              // The snapshot version is the last path element, so the request targets
			              // partner/{partner_id}/snapshot/{snap_version}.
			              VsnapCloudDeleteSession cloudSnapDeleteSession = connect.deleteObjectOnBaseObject(
								"partner", partner_id, "snapshot",snap_version,null,
								VsnapCloudDeleteSession.class,
								queryParams, 
								Boolean.TRUE);
						logger.info(" Start deleting cloud session with id "+cloudSnapDeleteSession.getId());
							return cloudSnapDeleteSession;
				} catch (Exception e) {
					if (e.getMessage().contains("SnapshotLockedError")) {
						throw new StorageSnapshotLockedException( 
								getStorage(), getServer(), e.getMessage(), e);
					} else if (e.getMessage().contains("SnapshotDeleteError")
							&& e.getMessage().contains("clones")) {
						throw new StorageSnapshotDeleteClonePresentException(
								getStorage(), getServer(), e.getMessage(), e);
					}
				else if (e.getMessage().contains("SnapshotDeleteError")
							&& e.getMessage().contains(ALREADY_SCHEDULED_FOR_DELETION)){
						logger.info("Cloud Snapshot "+snap_version + " partnerId "+partner_id +" partnerType "+partner_type + " already scheduled for deletion on Vsnap");
						throw new StorageSnapshotPendingException( 
								getStorage(), getServer(), e.getMessage(), e);
					}
					else {
						throw new StorageSnapshotDestroyException( 
								getStorage(), getServer(),"Failed to start delete storage snapshot on vSnap cloud server. "+ e.getMessage(), e);
					}
				}

		}
	
	
	/**
	 * Reads one session under partner/{partner_id}/session/{session_id}; every failure, a null
	 * partner id included, becomes VsnapCloudSessionException.
	 */
	public VsnapCloudDeleteSession getGenericCloudSessionBySessionId(String partner_type, String partner_id, String session_id)
			throws VsnapCloudSessionException
	{
		try {
			if (partner_id == null) {
				throw new StorageException(getStorage(), getServer(),
						"Unable to get snapshot delete session, cloud partner id not specified",
						null);
			}
			Map<String, Object> params = new HashMap<>();
		
			
			if (partner_type != null){
				params.put("partner_type", partner_type);
			}
			
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();

			VsnapCloudDeleteSession vsnapCloudSessions = connect.getObjectOnObject(
					"partner", partner_id, "session", session_id, null, VsnapCloudDeleteSession.class, Boolean.TRUE);
			return vsnapCloudSessions;
	} catch (Exception e) {
		throw new VsnapCloudSessionException(
						"Failed to get storage vSnap cloud sessions. " + e.getMessage(),
						e);
	}
	}
	
	
	/**
	 * Lists all sessions for the partner and keeps those for this partner whose snap_version is
	 * the snapshot's id and whose action is delete, logging each match. The kept sessions are
	 * sorted newest first with TimeComparator, the order destroyCloudSnapshot walks. No match
	 * gives an immutable empty list; any failure becomes VsnapCloudSessionException.
	 */
	public List<VsnapCloudDeleteSession> getListOfGenericCloudSnapshotDeleteSessions(String partnerType, String partner_id, StorageSnapshot snapshot) throws VsnapCloudSessionException {
		List<VsnapCloudDeleteSession> snapshotDelSessions = new ArrayList<VsnapCloudDeleteSession>();
		logger.info("Getting cloud session from live vsnap :::");
		try {
			if (partner_id == null) {
				throw new StorageException(getStorage(), getServer(),
						"unable to get snapshot delete Session ,Cloud partner id null",
						null);
			}
			if (partnerType == null) {
				throw new StorageException(getStorage(), getServer(),
						"unable to get snapshot delete Session ,Cloud partner type null",
						null);
			}
			
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<>();
			params.put("partner_type",partnerType);
			List<VsnapCloudDeleteSession> vsnapCloudSessions = connect.getObjectListOnObject("partner", partner_id, "session", params, VsnapCloudDeleteSession.class, Boolean.TRUE);
			if(vsnapCloudSessions == null){
				return Collections.emptyList();
			}
			
			for(VsnapCloudDeleteSession cloudSnapDeleteSession : vsnapCloudSessions){
			    // Comparisons ignore case; a session with a null partner id, snap_version or
			    // action fails here and, through the catch, aborts the whole lookup.
			    if(cloudSnapDeleteSession.getPartner_id().equalsIgnoreCase(partner_id)){
			        if(cloudSnapDeleteSession.getSnap_version().equalsIgnoreCase(snapshot.getId()) && cloudSnapDeleteSession.getAction().equalsIgnoreCase("delete"))
			        {
			        	LogUtil.jobLog( logger, LogUtil.LogType.INFO,null,  LogMessages.SNAPHOT_DELETE_SESSION_SNAPSHOT_SESSION_PARTNER_TYPE_STATUS_MESSAGE_REQUEST_TIME.toString(),
			    				 new Object[] { snapshot.getName(),
			    				        		cloudSnapDeleteSession.getId(),
			    				        		cloudSnapDeleteSession.getPartner_type(),
			    				        		cloudSnapDeleteSession.getStatus(),
			    				        		cloudSnapDeleteSession.getMessage(),
			    				        		cloudSnapDeleteSession.getTime_queued()});
			            snapshotDelSessions.add(cloudSnapDeleteSession);
			        }
			    }
			}
			
			if(snapshotDelSessions == null || snapshotDelSessions.size()<1){
				return Collections.emptyList();
			}
			
		// sorting the sessions by start time, descending order
			Collections.sort(snapshotDelSessions,  new TimeComparator());
			return snapshotDelSessions;
		}
		catch (Exception e) {
					throw new VsnapCloudSessionException(
									"Failed to get storage vSnap cloud sessions. " + e.getMessage(),
									e);
				}
	}
	
	/**
	 * Cancels a partner session by posting action cancel and the partner type to
	 * partner/{partner_id}/session/{session_id}. The action argument is not consulted, so the
	 * request always cancels, and every failure is only logged, leaving the caller without a
	 * signal.
	 */
	public void destoryCloudPartnerSession(String partner_type, String partner_id, String session_id, String action)
	{

		try {
			if (partner_id == null) {
				throw new StorageException(getStorage(), getServer(),
						"Unable to get snapshot delete session, cloud partner id not specified",
						null);
			}
			if (partner_type == null) {
				throw new StorageException(getStorage(), getServer(),
						"Unable to get snapshot delete session, cloud partner type not specified",
						null);
			}
			
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<>();
			params.put("action", "cancel");
			
			if (partner_type != null){
				params.put("partner_type", partner_type);
			}
			
			connect.createTargetObjectOnBaseObject("partner", partner_id, "session", session_id, params,
					VsnapCloudDeleteSession.class, null, Boolean.TRUE);
			
	} catch (Exception e) {
		logger.info("Failed to get storage vSnap cloud sessions. " +
						e.getMessage());
	}
}

	/**
	 * Finds the share of one volume by listing every share and comparing each share's volume id
	 * with the mapped volume id, ignoring case; the first match is re-read by its share id for the
	 * full object. No match or any failure answers null.
	 */
	public VsnapShare getVsnapShare(String volumeId) {
		try
		{
		VsnapShare share = null;
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		String volId = VsnapCommonUtil.getObjectIdFromPk("volume",
				getId(), volumeId);
		Map<String, Object> params = new HashMap<String, Object>();
		List<VsnapShare> vShares = conn.getObjectList("share", params,
				VsnapShare.class, Boolean.TRUE);
		for (VsnapShare vShare : vShares) {
			if (vShare.getVolume_Id().equalsIgnoreCase(volId)) {
				share = conn.getObject("share", vShare.getShare_id(), null,
						VsnapShare.class, Boolean.TRUE);
				return share;
			}
		}
		return null;
		}
		catch(Exception e)
		{
			logger.info("Failed to get storage share for the volume with ID " + volumeId + " on storage " + storageName + " " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Lists cloud shares under the partner and re-reads each one on the mapped volume through
	 * getShareShareId. The loop does not stop at a match, so when several shares belong to the
	 * volume the last one listed wins. Failures answer null.
	 */
	public VsnapShare getCloudShare(String volumeId, String partnerId) {
		try {
			VsnapShare share = null;
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			String volId = VsnapCommonUtil.getObjectIdFromPk(
					"volume", getId(), volumeId);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("partner_type", "cloud");
			List<VsnapShare> vShares = conn.getObjectListOnObject(
					"partner", partnerId, "share", params,
					VsnapShare.class, Boolean.TRUE);
			for (VsnapShare vShare : vShares) {
				if (vShare.getVolume_Id().equalsIgnoreCase(volId)) {

					share = getShareShareId(vShare.getShare_id(), partnerId, "cloud");
				}
			}
			return share;

		} catch (Exception e) {
			logger.info("Failed to get storage share for the volume with ID "
					+ volumeId + " on storage " + storageName + " "
					+ e.getMessage());
			return null;
		}
	}
	
	/**
	 * Reads one share under partner/{partnerId}/share/{shareId} with the given partner type;
	 * nothing is caught here, and the callers shown turn failures into null.
	 */
	public VsnapShare getShareShareId(String shareId, String partnerId, String partnerType){
		VsnapShare share = null;
		VsnapStorageConnection 	conn = vsnapClient.getvSnapConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("partner_type",partnerType);
		VsnapShare vShare = conn.getObjectOnObject("partner", partnerId, "share", shareId, params, VsnapShare.class, Boolean.TRUE);
		return vShare;
	}
	
	/**
	 * Archive counterpart of getCloudShare, with the same last-match rule.
	 */
	public VsnapShare getArchiveShare(String volumeId, String partnerId) {
		try {
			VsnapShare share = null;
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			String volId = VsnapCommonUtil.getObjectIdFromPk(
					"volume", getId(), volumeId);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("partner_type", "archive");
			List<VsnapShare> vShares = conn.getObjectListOnObject(
					"partner", partnerId, "share", params,
					VsnapShare.class, Boolean.TRUE);
			for (VsnapShare vShare : vShares) {
				if (vShare.getVolume_Id().equalsIgnoreCase(volId)) {

					share = getShareShareId(vShare.getShare_id(), partnerId, "archive");
				}
			}
			return share;

		} catch (Exception e) {
			logger.info("Failed to get storage share for the volume with ID "
					+ volumeId + " on storage " + storageName + " "
					+ e.getMessage());
			return null;
		}
	}
	
	/**
	 * Like the two-argument form but with the partner type supplied by the caller; the listed
	 * share is returned without a second read, again last match winning.
	 */
	public VsnapShare getArchiveShare(String volumeId, String partnerType, String partnerId) {
		try {
			VsnapShare share = null;
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			String volId = VsnapCommonUtil.getObjectIdFromPk(
					"volume", getId(), volumeId);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("partner_type", partnerType);
			List<VsnapShare> vShares = conn.getObjectListOnObject(
					"partner", partnerId, "share", params,
					VsnapShare.class, Boolean.TRUE);
			for (VsnapShare vShare : vShares) {
				if (vShare.getVolume_Id().equalsIgnoreCase(volId)) {

					share = vShare;
				}
			}
			return share;

		} catch (Exception e) {
			logger.info("Failed to get storage share for the volume with ID "
					+ volumeId + " on storage " + storageName + " "
					+ e.getMessage());
			return null;
		}
	}

	/**
	 * Builds a mounter for an existing share without contacting vSnap.
	 */
	public VsnapStorageVolumeMounter getVolumeMounter(
			VsnapStorageVolume storageVolume, String shareType) {
		VsnapStorageVolumeMounter storageVolumeMounter = new VsnapStorageVolumeMounter(
				this, storageVolume,shareType);
		return storageVolumeMounter;
	}

	
	/**
	 * Creates the share first, so a share failure or timeout leaves no mounter. The share vSnap
	 * returns is not kept; the mounter gets only the share type from the parameters.
	 */
	public VsnapStorageVolumeMounter createVolumeMounter(VsnapStorageVolume storageVolume, VsnapCreateShareParam shareParam) 
			throws StorageVolumeMountException, StorageConnectionTimeoutException 
	{
		
		createVsnapShare(storageVolume, shareParam);
		VsnapStorageVolumeMounter storageVolumeMounter = new VsnapStorageVolumeMounter(this, storageVolume, shareParam.getShare_type());
		return storageVolumeMounter;
	}
	
	/**
	 * Creates a share under volume/{volume id}. A connection timeout passes through unchanged;
	 * every other failure becomes StorageVolumeMountException naming the volume.
	 */
	public VsnapShare createVsnapShare(VsnapStorageVolume storageVolume, VsnapCreateShareParam shareParam) 
			throws StorageVolumeMountException, StorageConnectionTimeoutException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			VsnapShare vShare =  conn.createTargetObjectOnBaseObject("volume", storageVolume.getId(), "share", null, shareParam, VsnapShare.class, null, true);
			return vShare;
		}catch (StorageConnectionTimeoutException ex){
			throw ex;
		}catch (Exception e) {
			logger.info("Reson for exception " + e);
			throw new StorageVolumeMountException(this.getStorage(), this.getServer(), "Failed to create storage share on volume " + storageVolume.getNameToUiDisplay(50), e);
		}
	}
	
	/**
	 * Creates the share under partner/{partnerId}/volume/{volume id}/share with partner_type
	 * cloud; the archive and generic forms below differ only in the partner type sent.
	 */
	public VsnapShare createCloudShare(VsnapStorageVolume storageVolume, String partnerId, VsnapCreateShareParam shareParam) 
			throws StorageVolumeMountException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("partner_type", "cloud");
			VsnapShare vShare =  conn.createTargetObjectOnBaseObject("partner", partnerId, "volume",  storageVolume.getId(), "share", shareParam, VsnapShare.class, params, true);
			return vShare;
		}catch (Exception e) {
			logger.info("Reson for exception " + e);
			throw new StorageVolumeMountException(this.getStorage(), this.getServer(), "Failed to create storage share on volume " + storageVolume.getNameToUiDisplay(50), e);
		}
	}
	
	public VsnapShare createArchiveShare(VsnapStorageVolume storageVolume, String partnerId, VsnapCreateShareParam shareParam) 
			throws StorageVolumeMountException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("partner_type", "archive");
			VsnapShare vShare =  conn.createTargetObjectOnBaseObject("partner", partnerId, "volume",  storageVolume.getId(), "share", shareParam, VsnapShare.class, params, true);
			return vShare;
		}catch (Exception e) {
			logger.info("Reson for exception " + e);
			throw new StorageVolumeMountException(this.getStorage(), this.getServer(), "Failed to create storage share on volume " + storageVolume.getNameToUiDisplay(50), e);
		}
	}
	
	public VsnapShare createGenericCloudOrArchiveShare(VsnapStorageVolume storageVolume, String partnerTye,String partnerId, VsnapCreateShareParam shareParam) 
			throws StorageVolumeMountException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("partner_type", partnerTye);
			VsnapShare vShare =  conn.createTargetObjectOnBaseObject("partner", partnerId, "volume",  storageVolume.getId(), "share", shareParam, VsnapShare.class, params, true);
			return vShare;
		}catch (Exception e) {
			logger.info("Reson for exception " + e);
			throw new StorageVolumeMountException(this.getStorage(), this.getServer(), "Failed to create storage share on volume " + storageVolume.getNameToUiDisplay(50), e);
		}
	}
	/**
	 * Lists the network objects; a null or empty reply gives a new empty list. Every failure is
	 * rewrapped as VsnapObjectNotFoundException, unchecked since nothing is declared, so callers
	 * see not-found whatever the cause.
	 */
	public List<VsnapNetInterface> getVsnapNetInterface() {
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			List<VsnapNetInterface> vsnapNetInterfaces = connect.getObjectList("network", params, VsnapNetInterface.class, true);
			if (vsnapNetInterfaces == null || vsnapNetInterfaces.isEmpty())
				return new ArrayList<VsnapNetInterface>();
			return vsnapNetInterfaces;
		}catch (Exception e) 
		{
			throw new VsnapObjectNotFoundException("Failed to get storage share for server. " + e.getMessage(), e);
		} 
	}

	/**
	 * Modifies the share of volume/{volumeId}, then reads the volume back through getVolume; that
	 * read can throw after the share has already changed, and its result is not returned. volumeId
	 * goes into the share path as given, while getVolume maps it first.
	 */
	public VsnapShare updateVsnapShares(String volumeId, VsnapShareUpdateParam shareUpdateParam) 
			throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException 
	{
	
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		VsnapShare vShare =  conn.modifyObjectOnBaseObject("volume", volumeId, "share", shareUpdateParam, true, VsnapShare.class);
		VsnapStorageVolume storageVolume = (VsnapStorageVolume) getVolume(volumeId, null);
		
		return vShare;
	}
	/**
	 * Modifies the share of a partner volume with partner_type cloud; the archive and generic
	 * forms differ only in the partner type. None of them catch failures.
	 */
	public VsnapShare updateCloudShares(String volumeId, String partnerId, VsnapShareUpdateParam shareUpdateParam) 
			throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException 
	{
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("partner_type", "cloud");
		VsnapShare vShare =  conn.modifyObjectOnBaseObject("partner", partnerId, "volume", volumeId, "share", shareUpdateParam, VsnapShare.class, params, true);
		return vShare;
	}

	public VsnapShare updateArchiveShares(String volumeId, String partnerId, VsnapShareUpdateParam shareUpdateParam) 
			throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException 
	{
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("partner_type", "archive");
		VsnapShare vShare =  conn.modifyObjectOnBaseObject("partner", partnerId, "volume", volumeId, "share", shareUpdateParam, VsnapShare.class, params, true);
		return vShare;
	}
	
	public VsnapShare updateGenericCloudOrArchiveShares(String volumeId, String partnerType, String partnerId ,VsnapShareUpdateParam shareUpdateParam) 
			throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException 
	{
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("partner_type", partnerType);
		VsnapShare vShare =  conn.modifyObjectOnBaseObject("partner", partnerId, "volume", volumeId, "share", shareUpdateParam, VsnapShare.class, params, true);
		return vShare;
	}
	
	/**
	 * Lists every share on the server; any failure is rewrapped as VsnapObjectNotFoundException.
	 */
	public List<VsnapShare> getVsnapShares() {
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			List<VsnapShare> vsnapShares =   connect.getObjectList("share", params, VsnapShare.class, true);
			return vsnapShares;
		} catch (Exception e) {
			throw new VsnapObjectNotFoundException("Failed to get storage shares for server. " + e.getMessage(), e);
		} 
	}
	
	/**
	 * Deletes a share by its mapped id; any failure, an absent share included, becomes
	 * StorageVolumeUnmountException, unlike destroyVolume which only logs not-found.
	 */
	public void destroyShare(String shareId) throws StorageVolumeUnmountException {
	
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			String share_id = VsnapCommonUtil.getObjectIdFromPk("share", this.getId(), shareId);
			conn.deleteObject("share", share_id, null, null, true);
		}catch (Exception e) {
			logger.info("Failed to delete Storage Share reason :" + e );
			throw new StorageVolumeUnmountException(getStorage(), getServer(), "Failed to remove storage share " + e.getMessage() , e);
		}
	}
	
	/**
	 * Prunes the volume's partner snapshots whose names start with one of the prefixes: by age
	 * when ageInDays is positive, otherwise by count when numInstances is positive; with both zero
	 * or less nothing is deleted. Deletes go through destroyCloudSnapshot. The result lists
	 * condensed ids, maps ids to failures and, when there were failures, joins their texts with
	 * newlines.
	 */
	public StorageCondenseResults condenseCloudSnapshots(String volumeId, int ageInDays, int numInstances, List<String> prefixes, String partner_type, String partner_id) throws StorageException {
		StorageCondenseResults condenseResults = new StorageCondenseResults();
		ArrayList<String> exceptionList = new ArrayList<String>();
		ArrayList<String> condesedSnapshotIds = new ArrayList<String>();
		
		Map<String, Exception> snapExceptionMap = new HashMap<String, Exception>();
		// The volume id is mapped before the partner check and sent as vol_id so only that
		// volume's snapshots come back.
		volumeId = VsnapCommonUtil.getObjectIdFromPk("volume", this.getId(), volumeId);
		if (partner_id == null){
			throw new StorageException(getStorage(), getServer(), "Unable to get snapshot, cloud partner not specified" , null);
		}
		VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
		Map<String, Object> params = new HashMap<String, Object>();
		if (volumeId != null){
			params.put("vol_id", volumeId);
		}
		List<VsnapSnapshot> snapshots =   connect.getObjectListOnObject("partner", partner_id, "snapshot", params, VsnapSnapshot.class, true);
		if (snapshots == null || snapshots.isEmpty())
			return condenseResults;
		
		// Sorted oldest first; both pruning modes depend on this order to stop early.
		List<AbstractMap.SimpleEntry<String, Long>> snapTimes = filterAndSortSnaps(snapshots, prefixes);
		
		long earliestTime = 0;
		
		if (ageInDays > 0) {
			// Compute the earliest time at this point in time based on the retention days.
			// Then destroy all snapshots that have times older than this time.
			long currentTime = System.currentTimeMillis();
			// 24L makes the product long: 30 days gives 2,592,000,000 ms, above the int limit of
			// 2,147,483,647, so int arithmetic would overflow.
			long retentionInMillis = ageInDays * 24L * 60 * 60 * 1000;
			earliestTime = currentTime - retentionInMillis;
			for (AbstractMap.SimpleEntry<String, Long> snapTime : snapTimes) {
				// Snapshot times are in seconds and are scaled to milliseconds before comparing:
				// with ageInDays 7 the cutoff is now minus 604,800,000 ms, and each snapshot
				// created before it is deleted until the first newer one ends the loop.
				Long snapTimeInMillis = snapTime.getValue() * 1000L;
				if (snapTimeInMillis > earliestTime) {
					//	At this point, all snapshots beyond this one are more recent than earliestTime
					// no need to keep processing so break out of the loop
					break;
				}
				
				try {
					// The snapshot object is fetched by type: archive partners use
					// getArchiveSnapshot, any other type getCloudSnapshot.
					this.destroyCloudSnapshot(partner_type, partner_id, snapTime.getKey(), "archive".equalsIgnoreCase(partner_type)
							? this.getArchiveSnapshot(partner_id, snapTime.getKey(), null)
							: this.getCloudSnapshot(partner_id, snapTime.getKey(), null));
					condesedSnapshotIds.add(snapTime.getKey());
				} catch(StorageSnapshotPendingException e) {
					LogUtil.jobLog(logger, e.getMessage());
			        // Another destroy call is currently working on this snapshot. Let's just say that
			        // it is successfully destroyed.
					condesedSnapshotIds.add(snapTime.getKey());
				} catch(StorageSnapshotDestroyException e) {
					String msg = "Failed to condense cloud snapshot " + snapTime.getKey() 
									+ " partner_id " + partner_id
									+ " reason" + e.getMessage();
					exceptionList.add(msg);
					snapExceptionMap.put(snapTime.getKey(), e);
					logger.info(msg);
				}	
			}
		} else if (numInstances > 0) {
			// Destroy all but numInstances snapshots - the newest
			// numInstances are retained. The list is sorted in ascending order
			// of date so we need to delete toalSnapshots - num snaps.
			// So don't decrement if the total is numInstance
			int total = snapTimes.size();
			// Example: 5 matching snapshots and numInstances 2: total starts at 5, the three
			// oldest are attempted as total drops to 4, 3 and 2, and the loop stops there. total
			// drops after failed attempts too, so a failed delete still uses up one deletion.
			for (AbstractMap.SimpleEntry<String, Long> snapTime : snapTimes) {
				if (total <= numInstances) {
					  //  we are at numInstance so no need to condense more
					break;
				}
				
				try {
					this.destroyCloudSnapshot(partner_type, partner_id, snapTime.getKey(), "archive".equalsIgnoreCase(partner_type)
							? this.getArchiveSnapshot(partner_id, snapTime.getKey(), null)
							: this.getCloudSnapshot(partner_id, snapTime.getKey(), null));
					condesedSnapshotIds.add(snapTime.getKey());
				} catch (StorageSnapshotPendingException e) {
					LogUtil.jobLog(logger, e.getMessage());
					condesedSnapshotIds.add(snapTime.getKey());
				} catch (StorageSnapshotDestroyException e) {
					String msg = "Failed to destroy cloud snapshot " + snapTime.getKey()
										+ " partner type " + partner_type
										+ " partner_id " + partner_id
										+ " reason" + e.getMessage();
					exceptionList.add(msg);
					snapExceptionMap.put(snapTime.getKey(), e);
					logger.info(msg);
				}
				total--;
			}
		}
		
		condenseResults.setLogicallyDeletedSnapshots(condesedSnapshotIds);
		condenseResults.setSnapshotIdToExceptionMap(snapExceptionMap);
		
		if (!exceptionList.isEmpty() || exceptionList.size() > 0) {
			StringBuffer stringBuf = new StringBuffer();
			for (String exceptionMsg : exceptionList) {
				stringBuf.append(exceptionMsg);
				stringBuf.append("\n");
			}
			condenseResults.setCombinedExceptionList(stringBuf.toString());
		}
		return condenseResults;
	}

	/**
	 * Local counterpart of condenseCloudSnapshots: the mapped volume's snapshots are filtered and
	 * sorted the same way and deleted directly by id. Every delete failure, of any type, is
	 * recorded and the loop moves on, so one undeletable snapshot does not stop the rest.
	 */
	public StorageCondenseResults condenseSnapshots(String volumeId, int ageInDays, int numInstances, List<String> prefixes) throws StorageException {
		
		StorageCondenseResults condenseResults = new StorageCondenseResults(); 
		ArrayList<String> condesedSnapshotIds = new ArrayList<String>();
		ArrayList<String> exceptionList = new ArrayList<String>();
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		volumeId = VsnapCommonUtil.getObjectIdFromPk("volume", this.getId(), volumeId);
		Map<String, Exception> snapExceptionMap = new HashMap<String, Exception>();
		// Null query params: local snapshots are read straight from the volume's snapshot
		// collection.
		List<VsnapSnapshot> snapshots =   conn.getObjectListOnObject("volume", volumeId, "snapshot", null, VsnapSnapshot.class, true);
		if (snapshots == null || snapshots.isEmpty())
			return condenseResults;
		
		List<AbstractMap.SimpleEntry<String, Long>> snapTimes = filterAndSortSnaps(snapshots, prefixes);
		
		long earliestTime = 0;
		
		if (ageInDays > 0) {
			// Compute the earliest time at this point in time based on the retention days.
			// Then destroy all snapshots that have times older than this time.
			long currentTime = System.currentTimeMillis();
			long retentionInMillis = ageInDays * 24L * 60 * 60 * 1000;
			earliestTime = currentTime - retentionInMillis;
			for (AbstractMap.SimpleEntry<String, Long> snapTime : snapTimes) {
				Long snapTimeInMillis = snapTime.getValue() * 1000L;
				if (snapTimeInMillis > earliestTime) {
					// At this point, all snapshots beyond this one are
					// more recent than earliestTime so no need to keep
					// processing so hop out
					break;
				}
				try {
					conn.deleteObject("snapshot", snapTime.getKey(), null, null, true);
					condesedSnapshotIds.add(snapTime.getKey());
				} catch (Exception e) {
					String msg = "Failed to destroy vsnap snapshot " + snapTime.getKey() + " on vsnap " + vsnapClient.getHostAddress() +  " reason" + e.getMessage();
					exceptionList.add(msg);
					snapExceptionMap.put(snapTime.getKey(), e);
					logger.info(msg);
				}
			}
		}
		else if (numInstances > 0) {
			// Destroy all but numInstances snapshots - the newest
			// numInstances are retained. The list is sorted in ascending order
			// of date so we need to delete toalSnapshots - num snaps.
			// So don't decrement if the total is numInstance
			int total = snapTimes.size();
			// Same count rule as the cloud form: with 5 snapshots and numInstances 2 the three
			// oldest are attempted, failures included in the count.
			for (AbstractMap.SimpleEntry<String, Long> snapTime : snapTimes) {
				if (total <= numInstances) {
					// we are at numInstance so no need to condense more
					break;
				}
				try {
					conn.deleteObject("snapshot", snapTime.getKey(), null, null, true);
					condesedSnapshotIds.add(snapTime.getKey());
				} catch (Exception e) {
					String msg = "Failed to destroy vsnap snapshot " + snapTime.getKey() + " on vsnap " + vsnapClient.getHostAddress() +  " reason" + e.getMessage();
					exceptionList.add(msg);
					snapExceptionMap.put(snapTime.getKey(), e);
					logger.info(msg);
				}
				total--;
			}
		}
		
		if (!exceptionList.isEmpty() || exceptionList.size() > 0) {
			StringBuffer stringBuf = new StringBuffer();
			for (String exceptionMsg : exceptionList) {
				stringBuf.append(exceptionMsg);
				stringBuf.append("\n");
			}
			condenseResults.setCombinedExceptionList(stringBuf.toString());
		}
		
		condenseResults.setLogicallyDeletedSnapshots(condesedSnapshotIds);
		condenseResults.setSnapshotIdToExceptionMap(snapExceptionMap);
		
		return condenseResults;
	}

	private List<AbstractMap.SimpleEntry<String, Long>> filterAndSortSnaps(List<VsnapSnapshot> snapshots, List<String> prefixes) {
		//This method filters the snapshots and keeps only those that match the prefixes
		//and then sorts them based on time, oldest snapshot first
		List<AbstractMap.SimpleEntry<String, Long>> snapNames =
					new ArrayList<AbstractMap.SimpleEntry<String, Long>>();
		// A snapshot is taken at most once, under the first prefix it starts with; if its
		// time_created does not parse as a long the empty catch moves to the next prefix, and
		// since the time is the same every time the snapshot is dropped. A null prefixes list
		// fails at the inner loop.
		for (VsnapSnapshot snapshot : snapshots) {
			String snapName = snapshot.getName();
			for (String prefix : prefixes) {
				if (snapName.startsWith(prefix)) {
					String created  = snapshot.getTime_created();
					try {
						long cTime = Long.parseLong(created);
						snapNames.add(new AbstractMap.SimpleEntry<>(snapshot.getSnapshot_Id(), cTime));
						break;
					} catch(Exception e) {
					}
				}
			}
		}
		
		// Example: created times 300, 100 and 200 come out as 100, 200, 300.
		Collections.sort(snapNames, new Comparator<AbstractMap.SimpleEntry<String, Long>>() {
			   public int compare(AbstractMap.SimpleEntry<String, Long> s1,
					   AbstractMap.SimpleEntry<String, Long> s2) {
			     return s1.getValue().compareTo(s2.getValue());
			   }
			});
		return snapNames;
	}
	
	/**
	 * Reads the host through getHost, which reports any failure as not-found, and returns the
	 * vSnap host's mapped LUN list as is.
	 */
	public List<VsnapHost.MappedLuns> getMappedLunsForHost(String hostId) throws StorageConnectionException, StorageHostGetException, StorageHostNotFoundException {
		VsnapStorageHost host = (VsnapStorageHost)this.getHost(hostId);
		VsnapHost vHost = host.getVnspaHost();
		List<VsnapHost.MappedLuns> mappedLuns = vHost.getMapped_luns();
		return mappedLuns;
	}
	
	/**
	 * Lists disks, restricted to used_as=unused when unused is true, and wraps each; no disks
	 * gives an empty list and any failure StorageException.
	 */
	public List<VsnapStorageDisk> getVsnapDisk(boolean unused) throws StorageException {
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			if(unused){
				params.put("used_as", "unused");
			}
			logger.info("Get disks list from vsnap " + storageName);
			List<VsnapDisk> disks = connect.getObjectList("disk", params, VsnapDisk.class, false);
			if (disks == null || disks.isEmpty())
				return new ArrayList<VsnapStorageDisk>();
			List<VsnapStorageDisk> vsnapstorageDisks = new ArrayList<VsnapStorageDisk>();
			for (VsnapDisk disk : disks) {
				vsnapstorageDisks.add(new VsnapStorageDisk(this,disk));
			}
			return vsnapstorageDisks;
		} catch (Exception e) {
			throw new StorageException(this.getStorage(), this.getServer(), "Failed to get torage volumes for server. " + e.getMessage(), e);
		}
	}
	
	/**
	 * Maps a volume to a host by posting host_id to volume/{volumeId}/map. The null check runs
	 * inside the try, so its message reappears inside a second StorageLunGetException; the
	 * message-only constructor attaches no cause.
	 */
	public VsnapMapLun mapLun(String volumeId, String hostId) throws StorageLunGetException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			VsnapMapLunParam param = new VsnapMapLunParam();
			if (volumeId == null || hostId == null)
				throw new StorageLunGetException("Failed to map the lun to host, host or lun is not specified");
			param.setHost_id(hostId);
			VsnapMapLun mapLun =  conn.createTargetObjectOnBaseObject("volume", volumeId, "map", null, param, VsnapMapLun.class, null, true);
			return mapLun;
		} catch (Exception e) {
			logger.info("reason creating lun hos mapping error " + e);
			throw new StorageLunGetException("Failed to create mapping between lun and host reason: " + e);
		}
	}

	/**
	 * Partner form of mapLun, posting under partner/{partnerId}/volume/{volumeId}/map with
	 * partner_type sent only when given; a null partner id is refused as well.
	 */
	public VsnapMapLun mapCloudLun(String volumeId, String hostId, String partnerType, String partnerId) throws StorageLunGetException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			VsnapMapLunParam param = new VsnapMapLunParam();
			if (volumeId == null || hostId == null || partnerId == null) {
				throw new StorageLunGetException("Failed to map the lun to host, host or lun or partner ID is not specified");
			}
			param.setHost_id(hostId);
			Map<String, Object> queryParams = new HashMap<String, Object>();
			if (partnerType != null) {
				queryParams.put("partner_type", partnerType);
			}
			VsnapMapLun mapLun =  conn.createTargetObjectOnBaseObject("partner", partnerId, "volume", volumeId, "map", param, VsnapMapLun.class, queryParams, true);
			return mapLun;
		} catch (Exception e) {
			logger.info("reason creating lun hos mapping error " + e);
			throw new StorageLunGetException("Failed to create mapping between lun and host reason: " + e);
		} 
	}

	/**
	 * Unmaps by posting to host/{hostId} itself, with action unmap, the volume id and the partner
	 * id in the body and partner_type in the query when given. partnerId is not checked and may be
	 * null.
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
	 * Deletes the host by the id as given; every failure, not-found included, becomes
	 * StorageHostDestroyException.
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
	 * Replication consistency-group naming is not used: no separate source and destination groups,
	 * no name restrictions, and a null formatted name.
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
	 * Exposes the storage pools as management pools by casting each pool wrapper to
	 * CommonStorageManagementPool. Nulls that getStoragePools leaves for skipped pools pass
	 * through the cast and appear as null entries.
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
	 * Posts the pool parameters to the pool collection as a create. The wrapper built from the
	 * reply is discarded, so callers learn only of failure, through exceptions.
	 */
	private void updatePoolOptions(VsnapPoolParam param)
	{
		VsnapStorageConnection conn = vsnapClient
				.getvSnapConnection();
		VsnapPool vPool = conn.createObject("pool", param, VsnapPool.class, null,false, true);
		new VsnapStoragePool(this, vPool);
		
	}


	/**
	 * Wraps getVsnapDisk's result in the management disk type; StorageException becomes
	 * StorageManagementException.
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
	 * Sends action expand with the disk list through updatePoolOptions; any failure becomes
	 * StorageManagementException.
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

	/**
	 * Casts the pool wrapper to the management type; connection and get failures become
	 * StorageManagementException.
	 */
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
	 * Starts initialization by posting action init with async set and the encryption map from
	 * options, then stores the reply in managementServerInfo so getHostname and getFqdn reflect
	 * it. The encryption value is cast unchecked and a missing key sends null. Returns this server
	 * as the management view.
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
			managementServerInfo = systemInfo;
			new VsnapStorageSystemInfo(systemInfo);
			
			return this;			
		} catch(Exception e) {	
			logger.info("reason : " + e);
			throw new StorageManagementException("Failed to initialize management server. Reason: "+ e.getMessage());
		}
		
	}

	/**
	 * Applies the same update to each pool id in turn, ids used as given. A failure stops the loop
	 * with earlier pools already changed and the list built so far lost; a null list is refused.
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
	 * Posts an action, plus a copied disk list when one is given, to pool/{mgmtPoolId}. Only both
	 * arguments being null is refused up front; a null parameter object alone fails on first use
	 * and, like every failure, becomes StorageManagementException.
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
	 * Posts action rescan to the disk collection, then re-reads system information into
	 * managementServerInfo; if the rescan fails the stored information is left as it was.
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
		managementServerInfo = conn.getSystemInfoFromServer();
		
	} catch(Exception e) {
		logger.info("reason : " + e.getMessage());
		throw new StorageManagementException("Failed to initialize management server. Reason: "+ e.getMessage());
	}
	
	}

	/**
	 * Copies the stored system information into a StorageManagementServer. The later setId call
	 * replaces the UUID with this server's object id, so the returned id is getId(). The cast
	 * expects a VsnapSystemInfo; nothing stored gives null.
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
		mgmtServer.setId(getId());
		mgmtServer.setVsnap_version(systemInfo.getVsnap_version());
		mgmtServer.setZfs_version(systemInfo.getZfs_version());
		mgmtServer.setProviderNodeId(getStorageId());
		return mgmtServer;
	}

	/**
	 * Collects the iSCSI-capable network interfaces, then lists vSnap targets and wraps each with
	 * that interface list and the storage's SSH user reference and keys. Any failure,
	 * getNetInterfaces' included, becomes StorageTargetGetException.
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
	 * Creates a relationship under volume/{srcVolId} with partner_type in the query, defaulting to
	 * vsnap. A message containing DuplicateRelationshipError becomes
	 * StorageDuplicatRelationshipException; everything else, the argument checks included, becomes
	 * StorageReplicationCreateException.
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
			if (e != null && e.getMessage() != null && e.getMessage().contains("DuplicateRelationshipError"))
				throw new StorageDuplicatRelationshipException(e.getMessage());
			else
				throw new StorageReplicationCreateException(getStorage(), this,"Failed to create storage replication relationship " + e.getMessage(), e);
		}
	}

	/**
	 * Validates the inputs, creates the relationship on this server, then reads the target volume
	 * from targetServer where the partner type says it lives and wraps everything as
	 * VsnapStorageReplication. The relationship is created before the target lookup, so a failed
	 * lookup leaves it in place on vSnap. A partner type other than vsnap, cloud or archive gives
	 * a null target volume.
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
		// Cloud and archive replication need a partner id and a targetServer with the same system
		// id as this server, so the same vSnap stands at both ends.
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
	 * Reads one partner with the given type after refusing a null id or type, each logged as a job
	 * error. The id is sent as given; any failure becomes StorageException with the cause
	 * attached.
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
	 * Each of these helpers makes a new SPPRestClient and fetches the storage record again, so
	 * upgradePartner performs three record fetches and one certificate fetch per partner it
	 * examines.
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

	private String getHostKeyByStorageId(String storageId) {
		SPPRestClient sppClient = new SPPRestClient();
		VsnapStorageResp storage = sppClient.getStorage(storageId);
		logger.info("Storage host key: " + storage.getKey());
		return storage.getKey();
	}

	private String getCertificatesStringByStorageId(String storageId) {
		SPPRestClient sppClient = new SPPRestClient();
		return sppClient.getVsnapStorageCertificateString(storageId);
	}

	private String getCertificatesString() {
		SPPRestClient sppClient = new SPPRestClient();
		return sppClient.getVsnapStorageCertificateString(getStorageId());
	}

	/**
	 * Modifies a partner with the given parameters, partner_type defaulting to vsnap, and returns
	 * vSnap's updated object; any failure becomes StorageOffloadException.
	 */
	public VsnapReplicaPartner updateVsnapPartner(String partnerType, String partnerId, VsnapReplicaPartnerParam vsnapReplicaPartnerParam) throws StorageOffloadException {
		try {
			if (vsnapReplicaPartnerParam == null)
				throw new Exception("Replica peer param provided is not specified");
			logger.info("updating partner Id "+partnerId);
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			if(partnerType == null)
				partnerType = "vsnap";
			Map<String, Object> queryParams = new HashMap<String, Object>();
			if(partnerType != null)
			queryParams.put("partner_type", partnerType);
			VsnapReplicaPartner partner = conn.modifyObject("partner", partnerId, vsnapReplicaPartnerParam, VsnapReplicaPartner.class, queryParams, true);
			return partner;
		} catch (Exception e) {
			logger.info("reason updating of vsnap replication failed ::: "+ e);
			throw new StorageOffloadException(getStorage(), getServer(), "Failed to upgrade Vsnap replication partner "+ e.getMessage(), e);
		}
	}
	
	/*
	 * Upgrade the replication partners: set the correct SSH host key and certificates for each replication partner.
	 * A missing host key is fetched from the partner's host address on the default SSH port (22).
	 */
	public void upgradePartner(Map<String, String> systemIdToStorageIdMap){
		// For each vsnap partner whose id is a key of systemIdToStorageIdMap, compares the
		// partner's stored certificates with those held for the mapped storage id and checks that
		// a host key is on record. A partner matching on both is left alone; otherwise only the
		// missing or differing parts are sent through updateVsnapPartner. The first failure ends
		// the whole pass and is only logged, never thrown.
		try{
			logger.info("Upgrading replication partner(s) belonging to "+getName() + " Id: "+ getStorageId());
			StorageReplicaPartner[] partners = getReplicaPartners("vsnap");
			if(partners.length == 0){
				logger.info("No partner for " + getName() + " Id: "+ getStorageId() + ", skip it.");
				return;
			}
			logger.info("Total "+ partners.length + " replication partner(s) to check.");
			for(StorageReplicaPartner partner : partners){
				VsnapStorageReplicaPartner vPartner = (VsnapStorageReplicaPartner)partner;
				logger.info("Handling partner " + vPartner.getPartnerId());
				// Partner ids are looked up as system ids, the same identity removePartner relies
				// on.
				if(!(systemIdToStorageIdMap.containsKey(vPartner.getPartnerId()))){
					logger.info("No partner " + vPartner.getPartnerId() + " found !");
					continue;
				}
				String targetStorageId = systemIdToStorageIdMap.get(vPartner.getPartnerId());
				logger.info("The parnter " + vPartner.getPartnerId()+"'s storageId is " + targetStorageId);
				String certSPP = getCertificatesStringByStorageId(targetStorageId);
				String certVsnap = vPartner.getCertificates();
				String hostKey = getHostKeyByStorageId(targetStorageId);
				String hostKeyType = getHostKeyTypeByStorageId(targetStorageId);
				String hostAddress = getHostAddressByStorageId(targetStorageId);
				logger.info("Updating " + hostAddress + ", "+ hostKey + ", " + hostKeyType);
				
				// Certificates compare after trimming, so whitespace differences alone do not
				// trigger an update.
				if((hostKey != null && !hostKey.isEmpty()) && certSPP.trim().equals(certVsnap.trim())){
					logger.info("Nothing needed to do for" + vPartner.getPartnerId());
				}else{
					VsnapReplicaPartnerParam repParam = new VsnapReplicaPartnerParam();
					// With no stored host key, the key and its type are read live over SSH from
					// the partner's host address; an unreachable host raises
					// ApplicationServerConnectException and ends the pass.
					if(hostKey == null || hostKey.isEmpty()){
						int port = 22;
						SshUtils.ServerHostKey shk = SshUtils.getKey(hostAddress, port);
						if (shk == null)
						{
							throw new ApplicationServerConnectException(hostAddress, String.valueOf(port), "Failed to connect to server");
						}
						hostKey = shk.getKey();
						hostKeyType = shk.getType();
						repParam.setRemote_host_key(hostKey);//New host key
						repParam.setRemote_host_key_type(hostKeyType);//New host key type
						logger.info("Updating with new host keys " + hostAddress + ", "+ hostKey + ", " + hostKeyType);
					}
					
					if(!certSPP.trim().equals(certVsnap.trim())){
						repParam.setRemote_certificates(certSPP);//Certificate from SPP  
						logger.info("Updating with a new certificate " + certSPP);
					}
					updateVsnapPartner(vPartner.getStorageType(),vPartner.getPartnerId(), repParam);
					logger.info("The parnter " + vPartner.getPartnerId() + " is upgraded successfully!");
				}
			}
		}catch(Exception e){
			 LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REPLICATION_UPGRADE_CERT_FAILED.toString(), new Object[] {getName()});
			logger.info("Exception occured as upgrade partner of " + getName() + " Id: "+ getStorageId() + " " + e.getMessage());

		}
	}
	
	/**
	 * Lists partners of the type, defaulting to vsnap, and wraps each; any failure becomes
	 * StorageException.
	 */
	public StorageReplicaPartner[] getReplicaPartners(String partnerType) throws StorageConnectionException, StorageException 
	{
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			if(partnerType == null)
				partnerType = "vsnap";
			params.put("partner_type", partnerType);
			List<VsnapReplicaPartner> partners = connect.getObjectList("partner", params, VsnapReplicaPartner.class, false);

			StorageReplicaPartner[] storageReplicaPartners = new StorageReplicaPartner[partners.size()];
			int i = 0;
			for(VsnapReplicaPartner partner : partners){
				StorageReplicaPartner vStorageReplicaPartner = new VsnapStorageReplicaPartner(this, partner);
				storageReplicaPartners[i++] = vStorageReplicaPartner;
			}
			return storageReplicaPartners;
		}catch (Exception e) {
			throw new StorageException(this.getStorage(), this.getServer(), "Failed to get replication partner on server " + storageName + " " + e.getMessage(), e);
		}
	}


	/**
	 * Same listing as getReplicaPartners but returns only the partner ids.
	 */
	public List<String> getReplicaPartnerIds(String partnerType) throws StorageConnectionException, StorageException 
	{
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			if(partnerType == null)
			   partnerType = "vsnap";
			params.put("partner_type", partnerType);
			ArrayList<String> vReplicaParterns = new ArrayList<String>();
			List<VsnapReplicaPartner> partners = connect.getObjectList("partner", params, VsnapReplicaPartner.class, false);
			for(VsnapReplicaPartner partner : partners){
				vReplicaParterns.add(partner.getId());
			}
			return vReplicaParterns;
		}catch (Exception e) {
			throw new StorageException(this.getStorage(), this.getServer(), "Failed to get replication partner on server " + storageName + " " +e.getMessage(), e);
		}
	}

	/**
	 * Returns vSnap's session objects of the type, defaulting to vsnap, without wrapping.
	 */
	public List<VsnapReplicaSession> getReplicaSessions(String partnerType) throws StorageConnectionException, StorageException 
	{
		try {
			VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
			Map<String, Object> params = new HashMap<String, Object>();
			if(partnerType == null)
			   partnerType = "vsnap";
			params.put("partner_type", partnerType);
			List<VsnapReplicaSession> sessions = connect.getObjectList("session", params, VsnapReplicaSession.class, true);
			return sessions;
		}catch (Exception e) {
			throw new StorageException(this.getStorage(), this.getServer(), "Failed to get storage replication sessions on server " + storageName + e.getMessage() , e);
		}
	}
	
	/**
	 * partner_type is sent as vsnap when the argument is null and as given for cloud or archive;
	 * any other non-null value, vsnap included, sends no partner_type at all. Every failure
	 * answers null, which waitAnCheckReplicaSessionAbrorted treats as an error.
	 */
	public VsnapReplicaSession getReplicaSession(String replicaSessionId, String partnerType) 
	{
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			String repSessionId = VsnapCommonUtil.getObjectIdFromPk("session", getId(), replicaSessionId);
			Map<String, Object> params = new HashMap<String, Object>();
			if (partnerType != null)
			{
				if(partnerType.equalsIgnoreCase("cloud") || partnerType.equalsIgnoreCase("archive"))
					params.put("partner_type", partnerType);
			}else{
					params.put("partner_type", "vsnap");
			}
			VsnapReplicaSession vReplicaSession = conn.getObject("session", repSessionId, params, VsnapReplicaSession.class, false);
			return  vReplicaSession;
		}catch (Exception e) {
			logger.info("Failed to get storage replica for volumeId "+ replicaSessionId +" on storage "+ storageName + e.getMessage());
			return null;
		}
	}


	/**
	 * Starts a session by posting to relationship/{mapped id}/session, so the id argument names
	 * the relationship whose session is started. Null params are refused; every failure becomes
	 * StorageException naming the id.
	 */
	public VsnapReplicaSession startReplicaSession(String replicaSessionId, VsnapReplicaSessionParam params, String partnerType) throws StorageException{
		try {
			logger.info("Start replica partner ,partner type is " + partnerType);
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			String repSessionId = VsnapCommonUtil.getObjectIdFromPk("session", getId(), replicaSessionId);
			if (params == null) 
				throw new StorageException(this.getStorage(), this.getServer(), "Failed to get Storage replication sessions on the Server " + this.storageName, null);
			if(partnerType == null)
				partnerType = "vsnap";
			Map<String, Object> queryParams = new HashMap<String, Object>();
			queryParams.put("partner_type", partnerType);
			VsnapReplicaSession vReplicaSession = conn.createTargetObjectOnBaseObject("relationship", repSessionId, "session", null, params, VsnapReplicaSession.class, queryParams, true);
			logger.info("Start replica session created :: replica sessionId is "+ vReplicaSession.getReplicaSession_id() + " partnerType "+ partnerType) ;
			return vReplicaSession;
		}catch (Exception e) {
			logger.info("Failed to get Storage start replica session for "+ replicaSessionId +" on storage "+ storageName + e);
			throw new StorageException(getStorage(), this.getServer(), "Failed to get storage replication session for server " + storageName + " replication session id " + replicaSessionId + e.getMessage(), e);
		}
	}

	/**
	 * Deletes a partner by mapped id with the partner type, defaulting to vsnap; a partner already
	 * gone is only logged, and other failures propagate.
	 */
	public void deleteReplicationPartner(String replicaPartnerId, String partnerType)
	{
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();	
			Map<String, Object> params = new HashMap<String, Object>();
			if(partnerType == null)
			  	partnerType = "vsnap";
			params.put("partner_type", partnerType);
			
			String partner_Id = VsnapCommonUtil.getObjectIdFromPk("partner", getId(), replicaPartnerId);
			conn.deleteObject("partner", partner_Id, null, params, true);
		} catch (VsnapObjectNotFoundException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VSNAP_REPLICA_PARTNER_OBJECT_NOT_FOUND_ID.toString(), new Object[] {replicaPartnerId, e.getMessage()});
		}
	}

	/**
	 * Always sends force=true; preserve_replica is sent only when true, and partner_type as given,
	 * null included. Unlike deleteReplicationPartner, a missing relationship is logged and then
	 * thrown as StorageReplicationDeleteException; other failures propagate unchanged.
	 */
	public void deleteReplicationRelationship(String replicaRelationshipId, String partnerType, boolean preserveReplica)throws  StorageReplicationDeleteException {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			Map<String, Object> queryParams = new HashMap<String, Object>();
			if(preserveReplica)
			   queryParams.put("preserve_replica", true);
			queryParams.put("partner_type", partnerType);
			queryParams.put("force", true);
			String relationship_Id = VsnapCommonUtil.getObjectIdFromPk("relationship",getId(), replicaRelationshipId);
			conn.deleteObject("relationship", relationship_Id, null, queryParams, true);
		}catch (VsnapObjectNotFoundException e) {
			logger.info("Failed to deleted storage replication "+e);
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VSNAP_REPLICA_RELATIONSHIP_OBJECT_NOT_FOUND.toString(), new Object[] {replicaRelationshipId, e.getMessage()});
			throw new StorageReplicationDeleteException(this.getStorage(), this.getServer(),"Failed to delete Storage Replication "+ e.getMessage(), e);
		}
	}


	/*
	 * Deletes the replica session on the vSnap device.
	 */
	public void deleteReplicationSession(String replicaSessionId) throws  StorageReplicationDeleteException {
		// A missing session is logged and thrown as StorageReplicationDeleteException; other
		// failures propagate unchanged.
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			String repSessionId = VsnapCommonUtil.getObjectIdFromPk("session", getId(), replicaSessionId);
			conn.deleteObject("session", repSessionId,  null, null, true);
		}catch (VsnapObjectNotFoundException e) {
			logger.info("Failed to delete Storage Replication Session "+e);
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VSNAP_REPLICA_SESSION_OBJECT_NOT_FOUND.toString(), new Object[] {replicaSessionId, e.getMessage()});
			throw new StorageReplicationDeleteException(this.getStorage(), this.getServer(),"failed to deleted Storage Replication Session "+ e.getMessage(), e);
		}
	}

	/**
	 * Posts action cancel to session/{replicaSessionId}, then waits for the session to report
	 * FAILED. Failures, a wait timeout included, are sorted by message and partner type: a
	 * completed session that cannot be cancelled gives StorageReplicationCompletedAbortException,
	 * other cloud failures StorageOffloadException, the rest StorageReplicationGetException. The
	 * returned session is vSnap's reply to the cancel, not the final state.
	 */
	public VsnapReplicaSession cancelReplicaSession(String replicaSessionId, String partnerType) throws StorageReplicationGetException, StorageOffloadException, StorageReplicationCompletedAbortException  {
		try
		{
			if (replicaSessionId == null) {
				throw new StorageReplicationGetException(getServer(), "Replication sessionId not specified", null);
			}
			Map<String,Object> param = new HashMap<String, Object>();
			param.put("action","cancel");
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			Map<String, Object> queryParams = new HashMap<String, Object>();
			if(partnerType == null)
          		partnerType = "vsnap";
			queryParams.put("partner_type", partnerType);
			
			VsnapReplicaSession session = conn.createTargetObjectOnBaseObject("session", replicaSessionId, null, null, param, VsnapReplicaSession.class,  queryParams, true);
			waitAnCheckReplicaSessionAbrorted(replicaSessionId, partnerType);
			return session;
		}
		catch(Exception e){
			logger.info("reason creation of vsnap replication failed ::: "+ e);
			if(e.getMessage() != null && e.getMessage().contains("status COMPLETED does not support this operation: cancel")){
				if("cloud".equalsIgnoreCase(partnerType))
					throw new StorageReplicationCompletedAbortException(this.getStorage(), this, "Unable to cancel cloud offload data transfer, reason: offload already completed", e);
				else
					throw new StorageReplicationCompletedAbortException(this.getStorage(), this, "Unable to Cancel replication data transfer ,reason: replication already completed", e);
			}
			if("cloud".equalsIgnoreCase(partnerType))
				throw new StorageOffloadException(this, "Failed to cancel vSnap cloud Offload " + e.getMessage(), e);	
			else
				throw new StorageReplicationGetException(this, "Failed to create vSnap replication peer "+e.getMessage(), e);	
		}

	}
	/*
	 * Polls the replica session for up to two minutes until its status reports FAILED, which marks a completed abort.
	 */
	public boolean waitAnCheckReplicaSessionAbrorted(String replicaSessionId, String partnerType) throws StorageReplicationAbortException{
		// Re-reads the session back to back and checks elapsed time only after each read, giving
		// up once more than 120,000 ms have passed since the start. A null read, meaning
		// getReplicaSession hit any error, ends the wait at once with
		// StorageReplicationAbortException.
		Long currentTime = null;
		Long startTime = System.currentTimeMillis();
		do {
			VsnapReplicaSession replicaSessionStatus = null;
			try {
				replicaSessionStatus = getReplicaSession(replicaSessionId, partnerType);
			} catch (Exception e) {
				throw new StorageReplicationAbortException(this.getStorage(), this.getServer(), e.getLocalizedMessage(), e);
			}
			if(replicaSessionStatus == null){
				String msg = " Vsnap replication status not recived";
				throw new StorageReplicationAbortException(this.getStorage(), this.getServer(),  msg , new Exception(msg));
			}
			currentTime = System.currentTimeMillis();
			if(replicaSessionStatus.getStatus().equalsIgnoreCase("FAILED"))
				return true;
		} while (currentTime - startTime <= TimeUnit.MINUTES.toMillis(2L));
		String msg = " Unaable to abort Vsnap replication , reason "+ "operation time out ";
		throw new StorageReplicationAbortException(this.getStorage(), this.getServer(),  msg , new Exception(msg));
	}
	/**
	 * Builds a vsnap-to-vsnap partner request and creates it through createReplicaPartner. Each
	 * side's address is its host address unless that is the loopback address, in which case the
	 * first network interface's IP is used. Credentials come from the target's connection, both
	 * certificates from SPPRestClient, and host keys from the first SSH key of each storage.
	 * targetServer must be a VsnapStorageServer; any failure becomes StorageManagementException.
	 */
	@Override
	public void createPartnership(String sourcePartnerId, CommonStorageManagementServer targetServer, String parterType, List<String> tags_list) throws StorageManagementException {
		try {
			VsnapReplicaPartnerParam partnerParam = new VsnapReplicaPartnerParam();
			if(getHostAddress() != null && getHostAddress().equalsIgnoreCase("127.0.0.1")){
				StorageNetInterface[] netInterface = getNetInterfaces();
				String ipAddressLocal = netInterface[0].getIpAddress();
				logger.info("Local Server Ip address from Net interface :::" + ipAddressLocal);
				partnerParam.setLocal_addr(ipAddressLocal);
			}else{
				logger.info("Local Server Ip address:::" + getHostAddress());
				partnerParam.setLocal_addr(getHostAddress());
			}
			// The local API port comes from the storage record, while the remote one comes from
			// the target's client.
			partnerParam.setLocal_api_port(Integer.toString(getStorage().getPortNumber()));
			
			StorageServer storageServer = (StorageServer)targetServer;
			VsnapStorageServer targetVsnapServer = (VsnapStorageServer)storageServer;
			partnerParam.setRemote_user(targetVsnapServer.getUserName());
			partnerParam.setRemote_pass(targetVsnapServer.getPassCode());
			
			SPPRestClient sppClient = new SPPRestClient();
			partnerParam.setLocal_certificates(sppClient.getVsnapStorageCertificateString(getStorageId()));
			partnerParam.setRemote_certificates(sppClient.getVsnapStorageCertificateString(targetVsnapServer.getStorageId()));
				
			partnerParam.setLocal_host_key(getStorage().getSshKeys().getKeys().get(0).getKey());
			partnerParam.setLocal_host_key_type(getStorage().getSshKeys().getKeys().get(0).getKeyType());
			
			partnerParam.setRemote_host_key(targetVsnapServer.getStorage().getSshKeys().getKeys().get(0).getKey());
			partnerParam.setRemote_host_key_type(targetVsnapServer.getStorage().getSshKeys().getKeys().get(0).getKeyType());
			if(targetVsnapServer.getHostAddress() != null && targetVsnapServer.getHostAddress().equalsIgnoreCase("127.0.0.1")){
				StorageNetInterface[] netInterface = targetVsnapServer.getNetInterfaces();
				String ipAddressRemote = netInterface[0].getIpAddress();
				logger.info("Remote Server Ip address from Net interface :::" + ipAddressRemote);
				partnerParam.setRemote_addr(ipAddressRemote);
			}else {
				logger.info("Remote Server Ip address:::" + targetVsnapServer.getHostAddress());
				partnerParam.setRemote_addr(targetVsnapServer.getHostAddress());
			}
			partnerParam.setRemote_api_port(targetVsnapServer.getPortNumber());

			partnerParam.setTags_list(tags_list);
			createReplicaPartner(partnerParam, parterType);
		} catch (Exception e) {
			logger.info("Failed to created partnership " + e);
			throw new StorageManagementException("Failed to create partnership "+e.getMessage()+e);
		}
	}

	/**
	 * Casts each replica partner wrapper to the management partner type; any failure becomes
	 * StorageManagementException.
	 */
	@Override
	public List<CommonStorageManagementPartner> getManagementPartners(String partnerType) throws StorageManagementException {
		try {
			StorageReplicaPartner[] partners = getReplicaPartners(partnerType);
			List<CommonStorageManagementPartner> commonManagementPartners = new ArrayList<CommonStorageManagementPartner>();
			if (partners == null) {
				return commonManagementPartners;
			}
			for (StorageReplicaPartner partner: partners) {
				CommonStorageManagementPartner mgmtPartner = (CommonStorageManagementPartner)partner;
				commonManagementPartners.add(mgmtPartner);
			}
			return commonManagementPartners;
		} catch (Exception e) {
			logger.info("Failed to get common storage mamagement partners "+e.getMessage()+e);
			throw new StorageManagementException("Failed to get replication partners. "+e);
		}
	}

    /**
     * Null parameters or a null partner server answer an empty list with no change. Otherwise a
     * partnership is created with the given server and the full list of partners of that type is
     * returned, not only the new one.
     */
    @Override
    public List<CommonStorageManagementPartner> updatePartnerActions(String mgmtPartnerId, ModifyPartnerParam modifyPartnerParam) throws StorageManagementException {
        ArrayList<CommonStorageManagementPartner> partners = new ArrayList<>();

        if (modifyPartnerParam == null) {
            return partners;
        }

        CommonStorageManagementServer targetMgmtServer =  modifyPartnerParam.getPartnerServer();
        if (targetMgmtServer == null) {
            return partners;
        }

        String partnerType = modifyPartnerParam.getPartnerType();
        if (partnerType == null)
            partnerType = "vsnap";

        createPartnership(getServerSystemId(), targetMgmtServer, partnerType, modifyPartnerParam.getTags_list());

        List<CommonStorageManagementPartner> mgmtPartners = getManagementPartners(partnerType);
        return mgmtPartners;
    }

    @Override
    public String getSystemId() {
        return getServerSystemId();
    }

    @Override
    public void deletePartner(String partnerId, String partnerType) {
        deleteReplicationPartner(partnerId,partnerType);
    }

    /**
     * Deletes the partner whose id is the target server's system id and returns the remaining
     * partners of that type; null parameters or server answer an empty list. The target must be a
     * VsnapStorageServer.
     */
    @Override
    public List<CommonStorageManagementPartner> removePartner(String partnerId, ModifyPartnerParam modifyPartnerParam){

        ArrayList<CommonStorageManagementPartner> partners = new ArrayList<>();

        if (modifyPartnerParam == null)
            return partners;

        CommonStorageManagementServer targetPartnerServer =  modifyPartnerParam.getPartnerServer();
        if (targetPartnerServer == null)
            return partners;

        String partnerType = modifyPartnerParam.getPartnerType();
        if(partnerType== null)
            partnerType = "vsnap";

        StorageServer targetStorageServer = (StorageServer) targetPartnerServer;

        VsnapStorageServer vsnapStorageServer = (VsnapStorageServer) targetStorageServer;

        deleteReplicationPartner(vsnapStorageServer.getServerSystemId(), partnerType);

        List<CommonStorageManagementPartner> mgmtPartners = getManagementPartners(partnerType);
        return mgmtPartners;
    }

    /**
     * Concatenates server id, object type and object id with no separator: VSNAP:SERVER:42, volume
     * and 7 give VSNAP:SERVER:42volume7. The connection is fetched and discarded first, so a
     * connection failure still propagates.
     */
    @Override
    public String getObjectCatalogPk(String objType, String objId) {

        vsnapClient.getvSnapConnection();
        String objPk = getId() + objType + objId;
        return objPk;
    }

    /**
     * Credentials come from the current connection, while host address and port below come from
     * the client itself.
     */
    @Override
    public String getUserName() {
        return vsnapClient.getvSnapConnection().getUserName();
    }

    @Override
    public String getPassCode() {
        return vsnapClient.getvSnapConnection().getPassCode();
    }

    @Override
    public String getHostAddress() {
        return vsnapClient.getHostAddress();
    }

    public String getPortNumber() {
       return vsnapClient.getPortNumber();
    }

    /**
     * Returns a downloader for the logcollect resource; failures become
     * StorageConnectionException.
     */
    @Override
    public StorageFileDownloader logCollect() throws StorageConnectionException {
        try {
            VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
            return conn.getStorageFileDownloader("logcollect");
        } catch (Exception e) {
            throw new StorageConnectionException("Failed to download log files", e);
        }
    }

    /**
     * start and end are appended as start and end query values on the same resource.
     */
    public StorageFileDownloader logCollect(long start, long end) throws StorageConnectionException {
        try {
            VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
            return conn.getStorageFileDownloader("logcollect?start=" + start + "&end=" + end);
        } catch (Exception e) {
            throw new StorageConnectionException("Failed to download log files", e);
        }
    }

    /**
     * Cloud and archive partner volume lists go through getPartnerVolumes with a fixed type.
     */
    @Override
    public List<StorageVolume> getCloudPartnerVolumes() throws StorageVolumeGetException {
        return getPartnerVolumes("cloud");
    }

    @Override
    public List<StorageVolume> getArchivePartnerVolumes() throws StorageVolumeGetException {
        return getPartnerVolumes("archive");
    }

    /**
     * Reads a session by mapped id; partner_type is archive only when archive is named and cloud
     * for null or any other value. Failures are not caught.
     */
    public VsnapCloudSession getCloudSession(String sessionId,String partnerType) {

        VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
        String repSessionId = VsnapCommonUtil.getObjectIdFromPk("session",getId(),sessionId);

        Map<String, Object> params = new HashMap<>();
        if(partnerType != null && (partnerType.equalsIgnoreCase("cloud") || partnerType.equalsIgnoreCase("archive")))
            params.put("partner_type", partnerType);
        else
            params.put("partner_type","cloud");

        VsnapCloudSession session = conn.getObject("session", repSessionId, params, VsnapCloudSession.class, true);
        return session;
    }

    /**
     * Posts action cancel, partner_type defaulting to cloud, then waits using the session id taken
     * from vSnap's reply; the returned session is that cancel reply.
     */
    public VsnapCloudSession cancelCloudSession(String replicaSessionId,String partnerType) throws StorageOffloadException,StorageReplicationCompletedAbortException {

        VsnapCloudSession session=null;
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("action", "cancel");

            VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
            Map<String, Object> queryParams = new HashMap<>();
            if(partnerType == null)
                partnerType = "cloud"; // default to cloud
            queryParams.put("partner_type", partnerType);
            session = conn.createTargetObjectOnBaseObject("session", replicaSessionId, null, null, param, VsnapCloudSession.class, queryParams, true);

            waitAnCheckReplicaSessionAbrorted(session.getSession_id(), partnerType);
        } catch (Exception e){
            logger.info("reason abort vsnap offload failed ::: " + e);
            // A message containing this text marks an already finished session; any other
            // failure falls into the generic offload failure below.
            if(e.getMessage() !=null && (e.getMessage().contains("status COMPLETED does not support this operation: cancel"))) {
                throw new StorageReplicationCompletedAbortException(getStorage(), this, "Unable to Cancel cloud offload data transfer ,reason: replication already completed", e);
            }
            else {
                throw new StorageOffloadException(this, "Failed to cancel Vsnap Cloud Offload "+e.getMessage(),e);
            }
        }
        return session;
    }

    @Override
    public Optional<File> downloadLogsTo(Path targetDirectory, String filename) {
        return downloadVsnapLogsTo(targetDirectory, filename, () -> logCollect());
    }

    /**
     * Writes the downloader's stream to filename plus .tar.gz inside targetDirectory, creating
     * missing directories first; directory logs and name vsnap1 give logs/vsnap1.tar.gz. Null
     * arguments, connection failures and I/O errors are logged and answer an empty Optional.
     * try-with-resources closes both streams either way, and a failure mid-copy can leave a
     * partial file.
     */
    private Optional<File> downloadVsnapLogsTo(Path targetDirectory, String filename, LogDownloadFunction downloadFunction) {
        if (targetDirectory == null || filename == null) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.CANNOT_DOWNLOAD_VSNAP_LOGS_NULL_PATH_LOG_DOWNLOAD.toString(), new Object[] { targetDirectory, filename });
            return Optional.empty();
        }
        Path absoluteTarget = Paths.get(targetDirectory.toAbsolutePath().toString(), filename + ".tar.gz");
        try {
            Files.createDirectories(targetDirectory);
            try (InputStream is = downloadFunction.download().getInputStream();
                 OutputStream os = Files.newOutputStream(absoluteTarget)) {
                IOUtils.copy(is,os);
                os.flush();
            }
        } catch (StorageConnectionException|IOException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.ERROR_OCCURRED_TRYING_DOWNLOAD_VSNAP_LOG.toString(), new Object[] { e });
            return Optional.empty();
        }
        logger.info("Downloaded vSnap logs to " + absoluteTarget);
        return Optional.of(absoluteTarget.toFile());
    }

    @Override
    public Optional<File> downloadLogsInRangeTo(long start, long end, Path targetDirectory, String filename) {
        return downloadVsnapLogsTo(targetDirectory, filename, () -> logCollect(start, end));
    }

    private List<VsnapThrottle> getVsnapThrottles() throws StorageException {
        VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
        List<VsnapThrottle> throttles = connect.getObjectList("throttle", null, VsnapThrottle.class, true);
        return throttles;
    }

    private VsnapThrottle getVsnapThrottleById(String throttle_id)  {

        VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
        VsnapThrottle throttle = connect.getObject("throttle", throttle_id, null, VsnapThrottle.class, true);
        return throttle;
    }

    /**
     * A missing rate is sent as 0 and missing schedules as an empty list. A null parameter is
     * refused only after the connection is fetched.
     */
    private VsnapThrottle createVsnapThrottle(StorageThrottleParam throttleParam) throws StorageException {

        VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
        Map<String, Object> param = new HashMap<>();

       if (throttleParam == null)
          throw new StorageException(getStorage(), getServer(), "Vsnap throttle param missing", null);

        if (throttleParam.getRate() != null)
            param.put("rate", throttleParam.getRate());
        else
            param.put("rate", "0"); // default 0

        if (throttleParam.getSchedules() != null)
            param.put("schedule",throttleParam.getSchedules());
        else
            param.put("schedule", Collections.EMPTY_LIST);

        VsnapThrottle throttle =connect.createObject("throttle",param,VsnapThrottle.class,null,false,true);

        return throttle;
    }

    /**
     * Same defaults as createVsnapThrottle, applied as a modification, so an absent rate is sent
     * as 0 rather than left as it was.
     */
    private VsnapThrottle updateVsnapThrottle(String throttle_id,StorageThrottleParam throttleParam) throws StorageException {
        VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
        Map<String, Object> param = new HashMap<>();

        if (throttle_id == null)
            throw new StorageException(getStorage(), getServer(), "Vsnap throttle id is null", null);

        if (throttleParam == null)
             throw new StorageException(getStorage(), getServer(), "Vsnap throttle param missing", null);

        if (throttleParam.getRate() != null)
            param.put("rate", throttleParam.getRate());
        else
            param.put("rate", "0"); // default 0

        if (throttleParam.getSchedules() != null)
            param.put("schedule",throttleParam.getSchedules());
        else
            param.put("schedule", Collections.EMPTY_LIST);

        VsnapThrottle throttle= connect.modifyObject("throttle", throttle_id, param, VsnapThrottle.class, null, true);

        return throttle;
    }

    private void  deleteVSnapThrottle(String throttle_id) throws StorageException {
        VsnapStorageConnection connect = vsnapClient.getvSnapConnection();

        if (throttle_id == null)
            throw new StorageException(getStorage(), getServer(), "Vsnap throttle id is null", null);

        connect.deleteObject("throttle",throttle_id,null, null, true);
    }

    /**
     * Wraps every vSnap throttle; a StorageException from the listing becomes
     * StorageThrottleException.
     */
    @Override
    public List<StorageThrottle> getStorageThrottles() throws StorageThrottleException {
        List<VsnapThrottle> vsnapStorageThrottles = null;
        List<StorageThrottle> storageThrottles = new ArrayList<StorageThrottle>();
        try {
            vsnapStorageThrottles = getVsnapThrottles();
        } catch (StorageException e) {
            throw new StorageThrottleException(getStorage(), getServer(),  e.getMessage(), e);
        }

        for (VsnapThrottle throttle : vsnapStorageThrottles) {
            storageThrottles.add(new VsnapStorageThrottle(this, throttle));
        }
        return storageThrottles;
    }

    /**
     * A null reply answers null rather than throwing; any failure becomes
     * StorageThrottleException.
     */
    @Override
    public StorageThrottle getStorageThrottle(String throttle_id) throws StorageThrottleException {
        try {

            VsnapThrottle vsnapThrottle = getVsnapThrottleById(throttle_id);
            if (vsnapThrottle == null) {

                return null;
            }
            return new VsnapStorageThrottle(this,vsnapThrottle);

        } catch (Exception e) {
            throw new StorageThrottleException(getStorage(), getServer(), "Failed to get Vsnap Storage Throttle "+e.getMessage(), e);

        }

    }

    /**
     * The update, create and delete forms below only wrap any failure as StorageThrottleException.
     */
    @Override
    public void updateStorageThrottle(String throttle_id,StorageThrottleParam storageThrottleParam) throws StorageThrottleException{
       try{
           updateVsnapThrottle(throttle_id,storageThrottleParam);
       } catch (Exception e){
           throw new StorageThrottleException(getStorage(), getServer(), "Failed to update vsnap storage throttle ." +e.getMessage(), e);
       }

    }

    @Override
    public StorageThrottle createStorageThrottle(StorageThrottleParam storageThrottleParam) throws StorageThrottleException {
        try{
            VsnapThrottle vsnapThrottle = createVsnapThrottle(storageThrottleParam);
            return new VsnapStorageThrottle(this,vsnapThrottle);

        } catch (Exception e){
            throw new StorageThrottleException(getStorage(), getServer(), "Failed to create vsnap storage throttle ." +e.getMessage(), e);
        }

    }

    @Override
    public void deleteStorageThrottle(String thorttleId) throws StorageThrottleException {
        try{
            deleteVSnapThrottle(thorttleId);
        } catch (Exception e){
            throw new StorageThrottleException(getStorage(), getServer(), "Failed to delete Storage Throttle ." +e.getMessage(), e);
        }

    }

    /**
     * Reads one path object through getVsnapPath and wraps it. vSnap not-found becomes
     * StorageFolderNotFoundException; the argument checks in getVsnapPath and other failures pass
     * through.
     */
    @Override
    public StorageFolder getStorageFolder(StoragePathFolderParams pathFolderParams) throws StorageFolderPathException{
        VsnapPath path = null;

        if(pathFolderParams == null){
            String eMsg = "Unable to get Vsnap path folder , StoragePathFolderParams is null";
            throw new StorageFolderPathException(getStorage(), getServer(), eMsg, new Throwable(eMsg));
        }
        try {
            path = getVsnapPath(pathFolderParams.getPath(), pathFolderParams.getVolumeId());
            VsnapStorageFolder storageFolder = new VsnapStorageFolder(this, path);
            return storageFolder;
        } catch (VsnapObjectNotFoundException e) {
            throw new StorageFolderNotFoundException(e.getMessage());
        }
    }


    /**
     * Reads volume/{volumeId}/path with the path as a query value; the id is used as given.
     */
    public VsnapPath getVsnapPath(String path, String volumeId) throws StorageFolderPathException {

        VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
        Map<String, Object> params = new HashMap<>();

        if(path == null){
            String eMsg = "Unable to get Vsnap path folder , path parameter is missing";
            throw new StorageFolderPathException(getStorage(), getServer(), eMsg, new Throwable(eMsg));
        }
        if(volumeId == null){
            String eMsg = "Unable to get Vsnap path folder , volumeId is missing";
            throw new StorageFolderPathException(getStorage(), getServer(), eMsg, new Throwable(eMsg));

        }
        params.put("path", path);
        VsnapPath vsnapPath = conn.getObjectOnObject("volume", volumeId, "path", null, params, VsnapPath.class, true);
        return vsnapPath;
    }

    /**
     * Chooses the wrapper class from partnerType ignoring case: vsnap, cloud or archive. Any other
     * text gives null, and a null type throws NullPointerException.
     */
    public VsnapStorageSnapshot makeStorageSnapshot(String partnerType, VsnapSnapshot vsnapSnapshot) throws StorageException {

        VsnapStorageSnapshot vsnapsStorageSnapshot = null;
        if(partnerType.equalsIgnoreCase("vsnap"))
            vsnapsStorageSnapshot = new VsnapStorageSnapshot(this, vsnapSnapshot);
        else if(partnerType.equalsIgnoreCase("cloud"))
            vsnapsStorageSnapshot = new VsnapCloudStorageSnapshot(this, vsnapSnapshot);
        else if(partnerType.equalsIgnoreCase("archive"))
            vsnapsStorageSnapshot = new VsnapArchiveStorageSnapshot(this, vsnapSnapshot);

        return vsnapsStorageSnapshot;
    }

    /**
     * Volume counterpart of makeStorageSnapshot with the same type rule.
     */
    public VsnapStorageVolume makeStorageVolume(String partnerType, VsnapVolume vol) throws StorageException {
        VsnapStorageVolume vsnapStorageVolume = null;
        if(partnerType.equalsIgnoreCase("vsnap"))
            vsnapStorageVolume = new VsnapStorageVolume(this, vol);
        else if(partnerType.equalsIgnoreCase("cloud"))
            vsnapStorageVolume = new VsnapCloudStorageVolume(this, vol);
        else if(partnerType.equalsIgnoreCase("archive"))
            vsnapStorageVolume = new VsnapArchiveStorageVolume(this, vol);

        return vsnapStorageVolume;
    }

    /**
     * A partner id with type cloud or archive reads under that partner; a null partner id or type
     * vsnap reads the local volume. A partner id with a null or unrecognized type takes neither
     * branch and answers null. Examples: (v1, p1, archive) calls getArchiveVolume; (v1, null,
     * cloud) reads local v1.
     */
    public StorageVolume getStorageVolumeByPartnerVolumeId(String volumeId,String partnerId, String partnerType) throws StorageVolumeGetException, StorageVolumeNotFoundException {

        StorageVolume storageVolume = null;

        if(partnerId != null && (partnerType == null || !partnerType.equalsIgnoreCase("vsnap"))) {
            if(partnerType != null && partnerType.equalsIgnoreCase("cloud"))
                storageVolume = (VsnapStorageVolume) getCloudVolume(partnerId, volumeId);
            else if (partnerType != null && partnerType.equalsIgnoreCase("archive"))
                storageVolume = (VsnapStorageVolume) getArchiveVolume(partnerId, volumeId);
        } else //default
            storageVolume = getVsnapStorageVolume(volumeId);

        return storageVolume;
    }

    /**
     * Thin wrappers that fix the partner type for getGenericCloudSnapshotByType; the archive form
     * follows.
     */
    public StorageSnapshot getCloudSnapshot(String partner_id, String snapshotId, String snapshotName) throws StorageSnapshotGetException,StorageSnapshotNotFoundException {
        StorageSnapshot vsnapStorageSnapshot = getGenericCloudSnapshotByType("cloud",partner_id,snapshotId,snapshotName);
        return vsnapStorageSnapshot;
    }

    public StorageSnapshot getArchiveSnapshot(String partner_id, String snapshotId, String snapshotName) throws StorageSnapshotGetException,StorageSnapshotNotFoundException {
        StorageSnapshot vsnapStorageSnapshot = getGenericCloudSnapshotByType("archive",partner_id,snapshotId,snapshotName);
        return vsnapStorageSnapshot;
    }

	
	/**
	 * Turns partner info into a partner request: an endpoint wins over an address, an address also
	 * brings port and secure, and having neither is refused. Key, secret, bucket, provider,
	 * deep-storage flag and tags are copied, certificate data only when present. Returns the id
	 * vSnap gives the new partner; creation failures become StorageException.
	 */
	public String addCloudOrArchivePartner(StorageCloudPartnerInfo info) throws StorageException {
		VsnapReplicaPartnerParam vsnapReplicaPartnerParam = new VsnapReplicaPartnerParam();
		VsnapReplicaPartner partner = null;

		String eMsg = "Unable to add partner for server  " + storageName + ". ";
		if (info == null) {
			throw new StorageException(getStorage(), getServer(), eMsg + " StorageCloudPartnerInfo input param null.",
					null);
		} else if (info.getPartner_type() == null) {
			throw new StorageException(getStorage(), getServer(),
					eMsg + " StorageCloudPartnerInfo input param partnerType is null.", null);
		}

		
		if (info.getEndpoint() != null) {
			vsnapReplicaPartnerParam.setEndpoint(info.getEndpoint());
			logger.info("Cloud endpoint being passed");
		} else if (info.getAddress() != null) {
			vsnapReplicaPartnerParam.setRemote_addr(info.getAddress());
			vsnapReplicaPartnerParam.setRemote_api_port(Integer.toString(info.getPort()));
			vsnapReplicaPartnerParam.setSecure(info.isSecure());
		} else {
			throw new StorageException(getStorage(), getServer(),
					"Add cloud parameter missing, either endpoint or remote address and remote port is required", null);
		}
		vsnapReplicaPartnerParam.setApi_key(info.getKey());
		vsnapReplicaPartnerParam.setApi_secret(info.getSecret());
		vsnapReplicaPartnerParam.setBucket(info.getBucket());
		vsnapReplicaPartnerParam.setProvider(info.getProvider());
		vsnapReplicaPartnerParam.setDeep_storage(info.getDeepArchive());
		vsnapReplicaPartnerParam.setTags_list(info.getTags_list());
		if (info.getCertData() != null) {
			vsnapReplicaPartnerParam.setCert_data(info.getCertData());
		}


		try {
			logger.info("Creating partner for bucket = " + info.getBucket());
			partner = createReplicaPartner(vsnapReplicaPartnerParam, info.getPartner_type());
			logger.info("Partner created " + partner.getId());
			return partner.getId();
		} catch (StorageReplicationGetException | StorageOffloadException e) {
			logger.info(eMsg + e);
			throw new StorageException(getStorage(), getServer(), e.getMessage(), e);
		}
	}

	/**
	 * Builds the same request as addCloudOrArchivePartner except that provider is not sent,
	 * requires a partner id, and modifies that partner through updateCloudPartner, returning its
	 * id; failures there arrive as StorageOffloadException.
	 */
	public String updateCloudOrArhivePartner(StorageCloudPartnerInfo info) throws StorageException {
		String eMsg = "Unable to add partner for the server " + storageName + ". ";
		if (info == null) {
			throw new StorageException(getStorage(), getServer(), eMsg + " cloudPartnerInfo null pointer", null);
		}
		if (info.getPartner_id() == null) {
			throw new StorageException(getStorage(), getServer(), eMsg + " partnerId is null", null);
		}
		VsnapReplicaPartnerParam vsnapReplicaPartnerParam = new VsnapReplicaPartnerParam();
		VsnapReplicaPartner partner = null;

		if (info.getEndpoint() != null) {
			vsnapReplicaPartnerParam.setEndpoint(info.getEndpoint());
			logger.info("Cloud endpoint being passed");
		} else if (info.getAddress() != null) {
			vsnapReplicaPartnerParam.setRemote_addr(info.getAddress());
			vsnapReplicaPartnerParam.setRemote_api_port(Integer.toString(info.getPort()));
			vsnapReplicaPartnerParam.setSecure(info.isSecure());
		} else {
			throw new StorageException(getStorage(), getServer(),
					"Update cloud parameter missing, either endpoint or remote address and remote port is required",
					null);
		}
		vsnapReplicaPartnerParam.setDeep_storage(info.getDeepArchive());
		vsnapReplicaPartnerParam.setApi_key(info.getKey());
		vsnapReplicaPartnerParam.setApi_secret(info.getSecret());
		vsnapReplicaPartnerParam.setBucket(info.getBucket());
		vsnapReplicaPartnerParam.setTags_list(info.getTags_list());
		if (info.getCertData() != null) {
			vsnapReplicaPartnerParam.setCert_data(info.getCertData());
		}

		partner = updateCloudPartner(info.getPartner_type(), info.getPartner_id(), vsnapReplicaPartnerParam);
		return partner.getId();
	}

	/**
	 * Modifies a partner with partner_type defaulting to cloud; any failure, a null parameter
	 * included, becomes StorageOffloadException.
	 */
	public VsnapReplicaPartner updateCloudPartner(String partnerType, String partnerId,
			VsnapReplicaPartnerParam vsnapReplicaPartnerParam) throws StorageOffloadException {
		VsnapReplicaPartner partner = null;
		VsnapStorageConnection conn = null;

		try {
			if (vsnapReplicaPartnerParam == null) {
				throw new Exception("Replica peer param provided is not specified");
			}

			logger.info("updating partner Id " + partnerId);
			conn = vsnapClient.getvSnapConnection();

			if (partnerType == null) {
				partnerType = "cloud";
			}
			final Map<String, Object> queryParams = new HashMap<String, Object>();
			if (partnerType != null) {
				queryParams.put("partner_type", partnerType);
			}
			partner = conn.modifyObject("partner", partnerId, vsnapReplicaPartnerParam,
					VsnapReplicaPartner.class, queryParams, true);
			logger.info(" partner is updated, partner id " + partner.getId());

		} catch (Exception e) {

			logger.info("reason creation of vsnap replication failed ::: " + e);

			throw new StorageOffloadException(getStorage(), getServer(),
					"Failed to create Vsnap cloud replication peer " + e.getMessage(), e);
		}
		return partner;
	}

	/**
	 * Creates a partner with partner_type in the query, defaulting to vsnap, after logging the
	 * request fields. Failures for cloud or archive become StorageOffloadException, all others
	 * StorageReplicationGetException.
	 */
	public VsnapReplicaPartner createReplicaPartner(VsnapReplicaPartnerParam vsnapReplicaPeerParam, String partnerType)
			throws StorageReplicationGetException, StorageOffloadException {
		VsnapReplicaPartner partner = null;
		VsnapStorageConnection conn = null;

		try {
			if (vsnapReplicaPeerParam == null) {
				throw new Exception("Replica peer param provided not specified");
			}

			conn = vsnapClient.getvSnapConnection();

			if (partnerType == null) {
				partnerType = "vsnap";
			}
			final Map<String, Object> queryParams = new HashMap<String, Object>();
			queryParams.put("partner_type", partnerType);
			logger.info("Partner type ::" + partnerType);
			logger.info("bucket " + vsnapReplicaPeerParam.getBucket());
			logger.info("endpoint " + vsnapReplicaPeerParam.getEndpoint());
			logger.info("local_addr " + vsnapReplicaPeerParam.getLocal_addr());
			logger.info("local api port " + vsnapReplicaPeerParam.getLocal_api_port());
			logger.info("remote_addr " + vsnapReplicaPeerParam.getRemote_addr());
			logger.info("remote api port " + vsnapReplicaPeerParam.getRemote_api_port());
			logger.info("remote user " + vsnapReplicaPeerParam.getRemote_user());
			logger.info("provider " + vsnapReplicaPeerParam.getProvider());
			logger.info("local_host_key " + vsnapReplicaPeerParam.getLocal_host_key());
			logger.info("local_host_key_type " + vsnapReplicaPeerParam.getLocal_host_key_type());
			logger.info("remote_host_key " + vsnapReplicaPeerParam.getRemote_host_key());
			logger.info("remote_host_key_type " + vsnapReplicaPeerParam.getRemote_host_key_type());

			partner = conn.createObject("partner", vsnapReplicaPeerParam, VsnapReplicaPartner.class,
					queryParams, true, true);
			logger.info("Replication partner created id" + partner.getId());

		} catch (Exception e) {

			logger.info("reason creation of vsnap replication failed ::: " + e);
			// partnerType may still be null here when the failure happened before defaulting
			if ("cloud".equalsIgnoreCase(partnerType) || "archive".equalsIgnoreCase(partnerType)) {
				throw new StorageOffloadException(this, "Failed to create vSnap cloud Offload " + e.getMessage(), e);
			}

			throw new StorageReplicationGetException(this, "Failed to create vSnap replication peer " + e.getMessage(), e);
		}
		return partner;
	}

	/**
	 * Intentionally empty for vSnap; no request is sent.
	 */
	@Override
	public void deleteVolumeAndSnapshot(String volumeKey, String snapshotKey) {
		// Does nothing for vSnap.
	}

	/**
	 * Returns the connection's directory-service info; on failure it logs and answers an immutable
	 * empty map, so callers always get a map.
	 */
	@Override
	public Map<String, String> getAdsInfo() {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			return conn.getAdsInfo();
		} catch (Exception e) {
			logger.info("Failed to get ads info from storage {}.", storageName, e);
			logger.info("Stack trace:", e);
			return Collections.emptyMap();
		}
	}

	/**
	 * Posts action adsjoin with domain, server, username and password from the map, missing keys
	 * sent as null, and stores the reply as the new managementServerInfo. Failures become
	 * StorageManagementException naming this storage.
	 */
	@Override
	public void joinAD(Map<String, String> joinOptions) {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			VsnapAdsParam params = new VsnapAdsParam();
			params.setAction("adsjoin");
			params.setDomain(joinOptions.get("domain"));
			params.setServer(joinOptions.get("server"));
			params.setUsername(joinOptions.get("username"));
			params.setPassword(joinOptions.get("password"));

			VsnapSystemInfo sysinfo = conn.createObject("system", params, VsnapSystemInfo.class, null, true, true);
			new VsnapStorageSystemInfo(sysinfo);
			managementServerInfo = sysinfo;
		} catch (Exception e) {
			throw new StorageManagementException(storageName, "", e.getMessage(), e);
		}
	}

	/**
	 * Posts adsleave with username and password; unlike joinAD the reply is not kept, so
	 * managementServerInfo still holds the information from before leaving.
	 */
	@Override
	public void leaveAD(Map<String, String> leaveOptions) {
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			VsnapAdsParam params = new VsnapAdsParam();
			params.setAction("adsleave");
			params.setUsername(leaveOptions.get("username"));
			params.setPassword(leaveOptions.get("password"));

			conn.createObject("system", params, VsnapSystemInfo.class, null, true, true);
		} catch (Exception e) {
			throw new StorageManagementException(storageName, "", e.getMessage(), e);
		}
	}

	/**
	 * Reads the whole pref collection as raw JSON; failures become StorageManagementException.
	 */
	public JsonNode getPreferences() throws StorageManagementException {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		try {
			JsonNode jres = conn.getObject("pref", null, null, JsonNode.class, false);
			return jres;
		} catch (Exception e) {
			throw new StorageManagementException("Storage management get preferences exception. " + e.getMessage());
		}
	}

	/**
	 * Reads one preference by name as raw JSON; failures become StorageManagementException naming
	 * the key.
	 */
	public JsonNode getPreference(String nameKey) throws StorageManagementException {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		try {
			JsonNode jres = conn.getObject("pref", nameKey, null, JsonNode.class, false);
			return jres;
		} catch (Exception e) {
			throw new StorageManagementException(
					"Storage management get preference exception. name: " + nameKey + " " + e.getMessage());
		}
	}

	/**
	 * Sends an object with name and value to the pref collection as a create, the value serialized
	 * by Jackson through putPOJO, and returns vSnap's reply.
	 */
	public JsonNode updatePreference(String nameKey, Object value) throws StorageManagementException {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		try {
			ObjectMapper mapper = new ObjectMapper();
			ObjectNode node = mapper.createObjectNode();
			node.put("name", nameKey);
			node.putPOJO("value", value);


			JsonNode jres = conn.createObject("pref", node, JsonNode.class, null, false, false);
			return jres;
		} catch (Exception e) {
			throw new StorageManagementException(
					"Storage management update preference exception. name: " + nameKey + " " + e.getMessage());
		}
	}

	/**
	 * Deletes the preference and then reads it back, returning what vSnap reports after the
	 * delete; a failed read-back is also reported as a delete failure.
	 */
	public JsonNode deletePreference(String nameKey) throws StorageManagementException {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		try {
			JsonNode jres = null;

			conn.deleteObject("pref", nameKey, null, null, false);
			jres = conn.getObject("pref", nameKey, null, JsonNode.class, false);

			return jres;
		} catch (Exception e) {
			throw new StorageManagementException(
					"Storage management delete preference exception. name: " + nameKey + " " + e.getMessage());
		}
	}

	/**
	 * Starts a download of a data file from a volume snapshot.
	 */
	public StorageFileDownloader downloadDataFile(String volumeId, String snapshotId, String path)
			throws StorageConnectionException {
		// Obtains a downloader for one path in a volume snapshot; any failure becomes
		// StorageConnectionException listing volume, snapshot and path.
		try {
			VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
			return conn.getStorageDataFileDownloader(volumeId, snapshotId, path);
		} catch (Exception e) {
			throw new StorageConnectionException("Failed to download data file. " + "Volume: " + volumeId
					+ "; snapshot: " + snapshotId + "; path: " + path, e);
		}
	}

	/**
	 * Reads the stats object; a null reply throws StorageException, unchecked since nothing is
	 * declared, and failures of the read propagate unconverted.
	 */
	@Override
	public StorageStats getStorageStats() {

		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		VsnapStats vsnapStats = conn.getObject("stats", null, null, VsnapStats.class, true);

		if (vsnapStats == null) {
			throw new StorageException(getStorage(), getServer(), "Vsnap stats null.", null);
		}
		StorageStats stats = new VsnapStorageStats(this, vsnapStats);

		return stats;
	}

	/**
	 * Returns the network resource as raw JSON; failures become StorageManagementException.
	 */
	@Override
	public JsonNode getNetworks() {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		try {
			JsonNode jres = conn.getObject("network", null, null, JsonNode.class, false);
			return jres;
		} catch (Exception e) {
			throw new StorageManagementException("Storage management get Networks exception. " + e.getMessage());
		}
	}

	/**
	 * Modifies one network by key with the caller's value as body. Not-found becomes
	 * StorageObjectNotFound; other failures become StorageManagementException with this storage's
	 * name and address.
	 */
	@Override
	public JsonNode updateNetwork(String networkKey, Object value) throws StorageManagementException {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		try {
			new ObjectMapper();
			JsonNode jres = conn.modifyObject("network", networkKey, value, JsonNode.class, null, false);
			return jres;
		} catch (VsnapObjectNotFoundException e){
			throw new StorageObjectNotFound("network", networkKey, getName(), e.getMessage());
		} catch (Exception e) {
			throw new StorageManagementException(storageName, getHostAddress(),
					"Storage management update Network exception. Id: " + networkKey + " " + e.getMessage(), e);
		}
	}

	/**
	 * Returns the network resource as JSON, the same read as getNetworks, with failures reported
	 * as StorageConnectionException.
	 */
	@Override
	public JsonNode getStorageHealth() throws StorageConnectionException {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		try {
			JsonNode jres = conn.getObject("network", null, null, JsonNode.class, false);
			return jres;
		} catch (Exception e) {
			throw new StorageConnectionException("Storage management get Networks exception. " + e.getMessage());
		}
	}

	/**
	 * Gathers local snapshots, then cloud and archive snapshots across all partners (null partner
	 * id in the path), into one list in that order. Partner snapshots are wrapped by their own
	 * partner type; nothing is caught, so a failure in any of the three reads loses the whole
	 * list.
	 */
	@Override
	public List<StorageSnapshot> getStorageSnapshots() {
		VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
		List<VsnapSnapshot> snapshots = null;
		Map<String, Object> params = new HashMap<String, Object>();
		snapshots = connect.getObjectList("snapshot", params, VsnapSnapshot.class, true);

		List<StorageSnapshot> storageSnapshots = new ArrayList<StorageSnapshot>();
		for (VsnapSnapshot snapshot : snapshots) {
			VsnapStorageSnapshot vStorageSnapshot = new VsnapStorageSnapshot(this, snapshot);
			storageSnapshots.add(vStorageSnapshot);
		}

		params = new HashMap<String, Object>();
		params.put("partner_type", "cloud");
		List<VsnapSnapshot> snapList = connect.getObjectListOnObject("partner", null,
				"snapshot", params, VsnapSnapshot.class, true);
		for (VsnapSnapshot snapshot : snapList) {
			VsnapStorageSnapshot vStorageSnapshot = makeStorageSnapshot(snapshot.getPartner_type(), snapshot);
			storageSnapshots.add(vStorageSnapshot);
		}

		params = new HashMap<String, Object>();
		params.put("partner_type", "archive");
		List<VsnapSnapshot> snapListArchive = connect.getObjectListOnObject("partner", null,
				"snapshot", params, VsnapSnapshot.class, true);
		for (VsnapSnapshot snapshot : snapListArchive) {
			VsnapStorageSnapshot vStorageSnapshot = makeStorageSnapshot(snapshot.getPartner_type(), snapshot);
			storageSnapshots.add(vStorageSnapshot);
		}

		return storageSnapshots;
	}

	/**
	 * Deletes folders by posting action delete with the path list to volume/{mapped id}/path. The
	 * connection is fetched before the argument checks; failures become StorageFolderPathException
	 * with the paths and volume id in the text.
	 */
	@Override
	public void destoryStorageFolder(String volumeId, String volumeName, List<String> paths)
			throws StorageFolderPathException {

		VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
	

		if (paths == null) {
			String eMsg = "Unable to delete Vsnap path folder , path parameter is missing";
			throw new StorageFolderPathException(getStorage(), getServer(), eMsg, new Throwable(eMsg));
		}
		if (volumeId == null) {
			String eMsg = "Unable to delete Vsnap path folder , volumeId is missing";
			throw new StorageFolderPathException(getStorage(), getServer(), eMsg, new Throwable(eMsg));
		}

		final Map<String, Object> queryParams = new HashMap<String, Object>();
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "delete");
		params.put("paths", paths);

		try {

			String volId = VsnapCommonUtil.getObjectIdFromPk("volume", getId(), volumeId);
			connect.createTargetObjectOnBaseObject("volume", volId, "path", null,
					null, params, VsnapPath.class, queryParams, true);
		} catch (Exception e) {
			throw new StorageFolderPathException(
					"Unable to delete folder path " + paths + " on volume " + volumeId + e.getMessage());
		}

	}

	/**
	 * Lists paths through getVsnapPaths and wraps each non-null entry; volumeName is passed along
	 * but getVsnapPaths does not use it.
	 */
	@Override
	public List<StorageFolder> getStorageVolumeFolders(StoragePathFolderParams pathFolderParams) {

		if (pathFolderParams == null) {
			String eMsg = "Unable to get Vsnap path folder , StoragePathFolderParams is null";
			throw new StorageFolderPathException(getStorage(), getServer(), eMsg, new Throwable(eMsg));
		}

		List<VsnapPath> paths = getVsnapPaths(pathFolderParams.getPath(), pathFolderParams.getVolumeId(),
				pathFolderParams.getVolumeName());
		List<StorageFolder> storageFolders = paths.stream().filter(p -> p != null)
				.map(p -> new VsnapStorageFolder(this, p)).collect(Collectors.toList());

		return storageFolders;
	}

	/**
	 * Lists volume/{volumeId}/path entries for the path query; the id is used as given and
	 * failures are not caught.
	 */
	public List<VsnapPath> getVsnapPaths(String path, String volumeId, String volumeName)
			throws StorageFolderPathException {
		VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
		Map<String, Object> params = new HashMap<String, Object>();

		if (path == null) {
			String eMsg = "Unable to get Vsnap path folder , path parameter is missing";
			throw new StorageFolderPathException(getStorage(), getServer(), eMsg, new Throwable(eMsg));
		}
		if (volumeId == null) {
			String eMsg = "Unable to get Vsnap path folder , volumeId is missing";
			throw new StorageFolderPathException(getStorage(), getServer(), eMsg, new Throwable(eMsg));
		}
		params.put("path", path);

		List<VsnapPath> vsnapPaths = conn.getObjectListOnObject("volume", volumeId,
				"path", params, VsnapPath.class, true);
		return vsnapPaths;
	}

	/**
	 * Fixed limit, not read from vSnap.
	 */
	@Override
	public int getMaxVolumeNameLength() {
		return 255;
	}

	/**
	 * Looks for any relationship on the volume, id used as given, whose partner type matches,
	 * defaulting to vsnap. The lookup already filters by partner_type, so the loop re-checks it on
	 * the reply.
	 */
	@Override
	public boolean hasReplicationRelationshipOnVolume(String volumeId, String partnerType) {
		List<VsnapReplicaRelationship> replications;
		try {

			String partner_type = partnerType == null ? "vsnap" : partnerType;
			replications = getVsnapReplicationRelationships(volumeId, partner_type);

			if (replications != null && replications.size() > 0) {
				for (VsnapReplicaRelationship replication : replications) {
					if (replication.getPartner_type().equalsIgnoreCase(partner_type))
						return true;
				}
			}
		} catch (Exception e) {

			// On failure, assume a relationship exists
			logger.info("Exception occured while finding volume replications " + e);
			return true;
		}
		return false;
	}

	@Override
	public String getHostname() {
		// Either info type is handled. Anything else, including null, yields null.
		if (managementServerInfo instanceof VsnapSystemInfo) {
			return ((VsnapSystemInfo) managementServerInfo).getHostname();
		} else if (managementServerInfo instanceof VsnapStorageSystemInfo) {
			return ((VsnapStorageSystemInfo) managementServerInfo).getHostname();
		} else {
			return null;
		}
	}

	/**
	 * Same type rule as getHostname.
	 */
	@Override
	public String getFqdn() {
		if (managementServerInfo instanceof VsnapSystemInfo) {
			return ((VsnapSystemInfo) managementServerInfo).getFqdn();
		} else if (managementServerInfo instanceof VsnapStorageSystemInfo) {
			return ((VsnapStorageSystemInfo) managementServerInfo).getFqdn();
		} else {
			return null;
		}
	}

	/**
	 * This overload with replication params answers null instead of throwing, unlike the
	 * two-argument form.
	 */
	@Override
	public StorageReplicationGroup createReplicationConsistencyGroup(String consistencyGroupName,
			StorageServer targetServer, StorageReplication.ReplicationParams params)
			throws StorageConnectionException, StorageConsistencyGroupCreateException {
		return null;
	}
}
