/*
 * Builds catalog records from storage objects. Each get...CatalogObject method creates an empty
 * catalog type, copies the fields specific to that kind of object (pool, volume, snapshot, LUN,
 * consistency group, replication and so on), then calls a setCommonProperites overload to fill the
 * shared fields. The overloads differ in the native-object type, in the catalog base type and in
 * whether the storage comes as an object or as an id. Each copies key, name and storage type from
 * the storage object, takes the server id when a server is given, and turns a non-null native
 * object into a Map with a Jackson ObjectMapper. All methods are static and keep no state.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObject;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogObject;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogPool;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMirror;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogMirror;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolumeGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.Map;

/**
 * Utilities for transforming xSB StorageObjects into Catalog objects.
 * 
 */
public class StorageCatalogUtil {
	
	/**
	 * StorageSystemInfo variant. storage must be non-null because its id is read unconditionally.
	 * server may be null, and then the server id is not set. A null native object skips the
	 * conversion, so any native map already on the target is left as it was.
	 */
	public static void setCommonProperites(StorageObject storageObject, StorageSystemInfo nativeObject, PluginStorageCatalogObject catalogObject,
			                                Storage storage, StorageServer server) {
		catalogObject.setPrimaryKey(storageObject.getKey());
		catalogObject.setName(storageObject.getName());
		catalogObject.setStorageType(storageObject.getStorageType());
		catalogObject.setStorageId(storage.getId());		
		if (server != null) {
			catalogObject.setStorageServerId(server.getId());
		}
		
		if (nativeObject != null) {
			// A fresh ObjectMapper with default settings is built on every call, so the native
			// object's readable bean properties become map entries and nested objects become
			// nested maps or lists.
			ObjectMapper om = new ObjectMapper();
			Map nativeObjectMap = null;
			nativeObjectMap = om.convertValue(nativeObject, Map.class);
			catalogObject.setNativeObject(nativeObjectMap);			
		}
	}

	
	/**
	 * Same as the StorageSystemInfo variant, but takes the storage id directly for callers that
	 * have no Storage object; storageId is stored as given, null included.
	 */
	public static void setCommonProperites(StorageObject storageObject, DTOProviderBase nativeObject, PluginStorageCatalogObject catalogObject,
			                                String storageId, StorageServer server) {
		catalogObject.setPrimaryKey(storageObject.getKey());
		catalogObject.setName(storageObject.getName());
		catalogObject.setStorageType(storageObject.getStorageType());
		catalogObject.setStorageId(storageId);		
		if (server != null) {
			catalogObject.setStorageServerId(server.getId());
		}
		
		if (nativeObject != null) {
			ObjectMapper om = new ObjectMapper();
			Map nativeObjectMap = null;
			nativeObjectMap = om.convertValue(nativeObject, Map.class);
			catalogObject.setNativeObject(nativeObjectMap);			
		}
	}	

	
	/**
	 * Every method here whose native argument is typed Object resolves to this overload, since no
	 * other overload accepts a plain Object with a Storage. These are the pool, volume, snapshot,
	 * replication and network-interface builders and the Object form of getStorageCatalogObject.
	 */
	@Deprecated
	public static void setCommonProperites(StorageObject storageObject, Object nativeObject, PluginStorageCatalogObject catalogObject,
			                               Storage storage, StorageServer server) {
		
		catalogObject.setPrimaryKey(storageObject.getKey());
		catalogObject.setName(storageObject.getName());
		catalogObject.setStorageType(storageObject.getStorageType());
		catalogObject.setStorageId(storage.getId());		
		if (server != null) {
			catalogObject.setStorageServerId(server.getId());
		}
		
		if (nativeObject != null) {
			ObjectMapper om = new ObjectMapper();
			Map nativeObjectMap = null;
			nativeObjectMap = om.convertValue(nativeObject, Map.class);
			catalogObject.setNativeObject(nativeObjectMap);			
		}
	}

	/**
	 * Variant for StorageCatalogObject targets. When a server is given, its id is also recorded as
	 * host. Site id and provider node id are set whether or not a server is given; the provider
	 * node id is the storage id. The UUID is explicitly set to null, so any UUID already on the
	 * target is cleared.
	 */
	@Deprecated
	public static void setCommonProperites(StorageObject storageObject, DTOProviderBase nativeObject, StorageCatalogObject catalogObject,
			                               Storage storage, StorageServer server) {
		catalogObject.setPrimaryKey(storageObject.getKey());
		catalogObject.setName(storageObject.getName());
		catalogObject.setStorageType(storageObject.getStorageType());
		catalogObject.setStorageId(storage.getId());		
		if (server != null) {
			catalogObject.setStorageServerId(server.getId());
			catalogObject.setHost(server.getId());
		}
		catalogObject.setSiteId(storage.getSiteId());
		catalogObject.setProviderNodeId(storage.getId());
		catalogObject.setUUID(null);
		
		if (nativeObject != null) {
			ObjectMapper om = new ObjectMapper();
			Map nativeObjectMap = null;
			nativeObjectMap = om.convertValue(nativeObject, Map.class);
			catalogObject.setNativeObject(nativeObjectMap);			
		}
	}

	
	/**
	 * Convenience form with no native object, so no native map is attached. Whichever
	 * getStorageCatalogObject overload the cast selects, the key ends up in the type.id form.
	 */
	public static PluginStorageCatalogStorage getStorageCatalogObject(Storage storage) {
		return getStorageCatalogObject(storage, (DTOProviderBase)null);
	}
	
	public static PluginStorageCatalogStorage getStorageCatalogObject(Storage storage, StorageSystemInfo nativeObject) {
		PluginStorageCatalogStorage catalogObject = new PluginStorageCatalogStorage();
		setCommonProperites(storage, nativeObject, catalogObject, storage, null);
		// Overwrites the key copied by setCommonProperites with storage type and id joined by a
		// dot: type "arrayX" and id "12" give "arrayX.12", and a null type gives "null.12".
		catalogObject.setPrimaryKey(storage.getStorageType() + "." + storage.getId());
		return catalogObject;
	}
	
	/**
	 * Object-typed form for native values with no more specific type; it builds the same type.id
	 * key as the StorageSystemInfo form.
	 */
	public static PluginStorageCatalogStorage getStorageCatalogObject(Storage storage, Object nativeObject) {
		PluginStorageCatalogStorage catalogObject = new PluginStorageCatalogStorage();
		setCommonProperites(storage, nativeObject, catalogObject, storage, null);
		catalogObject.setPrimaryKey(storage.getStorageType() + "." + storage.getId());
		return catalogObject;
	}
	
	/**
	 * The server is passed both as the source object and as the server, so the record's server id
	 * is the server's own id. The primary key is then replaced with the owning storage's type.id
	 * key, the same value getStorageCatalogObject produces for that storage.
	 */
	public static PluginStorageCatalogServer getServerCatalogObject(StorageServer server, DTOProviderBase nativeObject, Storage storage) {
		PluginStorageCatalogServer catalogObject = new PluginStorageCatalogServer();
		setCommonProperites(server, nativeObject, catalogObject, storage, server);
		catalogObject.setPrimaryKey(storage.getStorageType() + "." + storage.getId());
		return catalogObject;
	}
	
	public static PluginStorageCatalogHost getHostCatalogObject(StorageHost host, DTOProviderBase nativeObject, Storage storage,
			                                              StorageServer server) {
		PluginStorageCatalogHost catalogObject = new PluginStorageCatalogHost();
		setCommonProperites(host, nativeObject, catalogObject, storage, server);
		return catalogObject;
	}
			
	/**
	 * Copies pool id, size and pool type before the shared fields. nativeObject may be of any type
	 * and is turned into a map only when non-null.
	 */
	public static PluginStorageCatalogPool getPoolCatalogObject(StoragePool pool, Object nativeObject, Storage storage,
			                                              StorageServer server) {
		PluginStorageCatalogPool catalogObject = new PluginStorageCatalogPool();
		setCommonProperites(pool, nativeObject, catalogObject, storage, server);
		catalogObject.setPoolId(pool.getId());
		catalogObject.setPoolSize(pool.getSize());
		catalogObject.setPoolType(pool.getPoolType());
		return catalogObject;
	}
	
	/**
	 * Copies the volume's own fields first and the shared ones last. The three offload getters are
	 * guarded one by one, so if one of them throws UnsupportedOperationException, only that field
	 * stays unset and the other two are still tried.
	 */
	public static PluginStorageCatalogVolume getVolumeCatalogObject(StorageVolume volume, Object nativeObject, Storage storage,
			                                                    StorageServer ssServer) {
		PluginStorageCatalogVolume volumeCatlaogObject = new PluginStorageCatalogVolume();
		volumeCatlaogObject.setStorageVolumeId(volume.getId());
		volumeCatlaogObject.setStorageVendor(volume.getStorageVendor());
		volumeCatlaogObject.setStorageVolumeType(volume.getStorageVolumeType());
		volumeCatlaogObject.setSize(volume.getSize());
		volumeCatlaogObject.setUsedSize(volume.getUsedSize());
		volumeCatlaogObject.setThinProvisioned(volume.isThinProvisioned());
		volumeCatlaogObject.setStoragePoolId(volume.getStoragePoolId());
		volumeCatlaogObject.setStorageDiskIds(volume.getStorageDiskIds());
		// Only UnsupportedOperationException is swallowed, so volume types without offload data
		// can still be cataloged; any other runtime exception still reaches the caller.
		try {
			volumeCatlaogObject.setOffloadPartnerId(volume.getOffloadPartnerId());
		} catch (UnsupportedOperationException e) {			
		} 
		
		try {				
			volumeCatlaogObject.setOffloadProviderId(volume.getOffloadProviderId());
		} catch (UnsupportedOperationException e) {			
		} 
		
		try {				
			volumeCatlaogObject.setOffloadPartnerType(volume.getOffloadPartnerType());
		} catch (UnsupportedOperationException e) {			
		} 
		
		setCommonProperites(volume, nativeObject, volumeCatlaogObject, storage, ssServer);
		return volumeCatlaogObject;
	}
	
	/**
	 * With a volume, its id, name and type are used. With a null volume, the id falls back to the
	 * snapshot's own volume id, and name and type stay null. The offload getters are called
	 * without the guards used for volumes, so an UnsupportedOperationException from the snapshot
	 * reaches the caller.
	 */
	public static PluginStorageCatalogSnapshot getSnapshotCatalogObject(StorageSnapshot snapshot, Object nativeObject, Storage storage,
                                                                        StorageServer ssServer, StorageVolume volume) {
		PluginStorageCatalogSnapshot snapshotCatalogObject = new PluginStorageCatalogSnapshot();
		snapshotCatalogObject.setStorageVolumeId(volume != null ? volume.getId() : snapshot.getVolumeId());
		snapshotCatalogObject.setStorageVolumeName(volume != null ? volume.getName() : null);
		snapshotCatalogObject.setStorageVolumeType(volume != null ? volume.getStorageVolumeType() : null);
		snapshotCatalogObject.setStorageSnapshotId(snapshot.getId());
		snapshotCatalogObject.setStorageConsistencyGroupSnapshotId(snapshot.getConsistencyGroupSnapshotId());
		snapshotCatalogObject.setCreationTime(snapshot.getCreationTime());
		snapshotCatalogObject.setSnapshotVersionId(snapshot.getVersionId());
		snapshotCatalogObject.setOffloadPartnerId(snapshot.getOffloadPartnerId());
		snapshotCatalogObject.setOffloadProviderId(snapshot.getOffloadProviderId());
		snapshotCatalogObject.setOffloadPartnerType(snapshot.getOffloadPartnerType());
		setCommonProperites(snapshot, nativeObject, snapshotCatalogObject, storage, ssServer);
        return snapshotCatalogObject;
	}
		
	//Incremental Snapshot
	public static StorageCatalogSnapshot getIncSnapshotCatalogObject(StorageSnapshot snapshot, DTOProviderBase incSnapshot, StorageVolume incVolume, StorageVolume parentVolume, DTOProviderBase nativeObject, Storage storage,
            StorageServer ssServer) {
		// Fills a StorageCatalogSnapshot rather than the plugin snapshot type. It applies the same
		// volume fallback as getSnapshotCatalogObject, using parentVolume, and nativeObject
		// supplies the native map.
		StorageCatalogSnapshot snapshotCatalogObject = new StorageCatalogSnapshot();
		snapshotCatalogObject.setStorageVolumeId(parentVolume != null ? parentVolume.getId() : snapshot.getVolumeId());
		snapshotCatalogObject.setStorageVolumeName(parentVolume != null ? parentVolume.getName() : null);
		snapshotCatalogObject.setStorageVolumeType(parentVolume != null ? parentVolume.getStorageVolumeType() : null);
		snapshotCatalogObject.setStorageSnapshotId(snapshot.getId());
		snapshotCatalogObject.setStorageConsistencyGroupSnapshotId(snapshot.getConsistencyGroupSnapshotId());
		snapshotCatalogObject.setCreationTime(snapshot.getCreationTime());
		snapshotCatalogObject.setSnapshotVersionId(snapshot.getVersionId());
		snapshotCatalogObject.setOffloadPartnerId(snapshot.getOffloadPartnerId());
		snapshotCatalogObject.setOffloadProviderId(snapshot.getOffloadProviderId());
		setCommonProperites(snapshot, nativeObject, snapshotCatalogObject, storage, ssServer);
		return snapshotCatalogObject;
	}
	
	/**
	 * Without a volume, the volume id comes from the LUN, and volume name, volume type and vendor
	 * are null.
	 */
	public static PluginStorageCatalogLun getLunCatalogObject(StorageLun lun, DTOProviderBase nativeObject, Storage storage,
			                                                    StorageServer ssServer, StorageVolume volume) {
		PluginStorageCatalogLun lunCatlaogObject = new PluginStorageCatalogLun();
		lunCatlaogObject.setStorageVolumeId(volume != null ? volume.getId() : lun.getVolumeId());
		lunCatlaogObject.setStorageVolumeName(volume != null ? volume.getName() : null);
		lunCatlaogObject.setStorageVolumeType(volume != null ? volume.getStorageVolumeType() : null);
		lunCatlaogObject.setStorageLunId(lun.getLunId());
		lunCatlaogObject.setLunIdType(lun.getLunIdType());
		// The vendor is normalized with trim and lowercase, so " VendorX " is stored as "vendorx".
		lunCatlaogObject.setStorageVendor(volume != null ? volume.getStorageVendor().trim().toLowerCase() : null);
		setCommonProperites(lun, nativeObject, lunCatlaogObject, storage, ssServer);
		return lunCatlaogObject;
	}
	
	/**
	 * Mirrors get only the shared fields; nothing mirror-specific is copied.
	 */
	public static StorageCatalogMirror getMirrorCatalogObject(StorageMirror mirror, DTOProviderBase nativeObject, Storage storage,
			                                                    StorageServer ssServer) {
		StorageCatalogMirror catalogObject = new StorageCatalogMirror();
		setCommonProperites(mirror, nativeObject, catalogObject, storage, ssServer);
		return catalogObject;
	}

	/**
	 * Only the volume group id is added beyond the shared fields.
	 */
	public static StorageCatalogVolumeGroup getVolumeGroupCatalogObject(StorageVolumeGroup volumeGroup, DTOProviderBase nativeObject,
			                                                              Storage storage, StorageServer ssServer) {
		StorageCatalogVolumeGroup catalogObject = new StorageCatalogVolumeGroup();
		catalogObject.setStorageVolumeGroupId(volumeGroup.getId());
		setCommonProperites(volumeGroup, nativeObject, catalogObject, storage, ssServer);
		return catalogObject;
	}

	/**
	 * Records the group id and its incremental flag, then the shared fields.
	 */
	public static PluginStorageCatalogConsistencyGroup getConsistencyGroupCatalogObject(StorageConsistencyGroup consistencyGroup,DTOProviderBase nativeObject, Storage storage, StorageServer ssServer) {
		PluginStorageCatalogConsistencyGroup catalogObject = new PluginStorageCatalogConsistencyGroup();
		catalogObject.setStorageConsistencyGroupId(consistencyGroup.getId());
		catalogObject.setIncremental(consistencyGroup.isIncremental());
		setCommonProperites(consistencyGroup, nativeObject, catalogObject, storage, ssServer);	
		return catalogObject;
	}
	
	/**
	 * consistencyGroup is required, since its id is read without a null check to link the snapshot
	 * record to its group.
	 */
	public static PluginStorageCatalogConsistencyGroupSnapshot getConsistencyGroupSnapshotCatalogObject(StorageConsistencyGroupSnapshot consistencyGroupSnapshot,DTOProviderBase nativeObject, Storage storage, StorageServer ssServer, StorageConsistencyGroup consistencyGroup) {
		PluginStorageCatalogConsistencyGroupSnapshot catalogObject = new PluginStorageCatalogConsistencyGroupSnapshot();
		catalogObject.setStorageConsistencyGroupId(consistencyGroup.getId());
		catalogObject.setStorageConsistencyGroupSnapshotId(consistencyGroupSnapshot.getId());
		setCommonProperites(consistencyGroupSnapshot, nativeObject, catalogObject, storage, ssServer);	
		return catalogObject;
	}

	
	/**
	 * Branches on the runtime type. A StorageReplicationVolume fills source and target storage
	 * ids, server ids, storage names and object ids, and is marked "volume". Anything else is cast
	 * to StorageReplicationGroup, which throws ClassCastException for other types. A group gets
	 * the same fields except the two storage names and is marked "group". In both branches, the
	 * source object name is the replication's own name.
	 */
	public static PluginStorageCatalogReplication getReplicationCatalogObject(StorageReplication replication, Object nativeObject, Storage storage,
   			                                                                StorageServer ssServer) {
		PluginStorageCatalogReplication catalogObject = new PluginStorageCatalogReplication();
		if (replication instanceof StorageReplicationVolume) {
			StorageReplicationVolume replVolume = (StorageReplicationVolume)replication;
			catalogObject.setReplicationId(replVolume.getId());
			catalogObject.setSourceStorageId((replVolume.getSource()).getStorageId());
			catalogObject.setSourceStoragerServerId((replVolume.getSource()).getStorageServerId());
			catalogObject.setSourceStorageName((replVolume.getSource()).getStorageName());
			catalogObject.setSourceObjectId((replVolume.getSource()).getId());
			catalogObject.setSourceObjectName(replVolume.getName());
			catalogObject.setTargetObjectId((replVolume.getTarget()).getId());
			catalogObject.setTargetObjectName((replVolume.getTarget()).getName());
			catalogObject.setTargetStorageId((replVolume.getTarget()).getStorageId());
			catalogObject.setTargetStorageServerId((replVolume.getTarget()).getStorageServerId());
			catalogObject.setTargetStorageName((replVolume.getTarget()).getStorageName());
			catalogObject.setReplicationObjectType("volume");
		} else {
			StorageReplicationGroup replGroup = (StorageReplicationGroup)replication;
			catalogObject.setReplicationId(replGroup.getId());
			catalogObject.setSourceObjectId((replGroup.getSource()).getId());
			catalogObject.setSourceObjectName(replGroup.getName());
			catalogObject.setTargetObjectId((replGroup.getTarget()).getId());
			catalogObject.setTargetObjectName((replGroup.getTarget()).getName());
			catalogObject.setTargetStorageId((replGroup.getTarget()).getStorageId());
			catalogObject.setSourceStorageId((replGroup.getSource()).getStorageId());
			catalogObject.setSourceStoragerServerId((replGroup.getSource()).getStorageServerId());
			catalogObject.setTargetStorageServerId((replGroup.getTarget()).getStorageServerId());
			catalogObject.setReplicationObjectType("group");
		}
		// Shared fields are applied after the branch, so primary key and name come from the
		// replication itself.
		setCommonProperites(replication, nativeObject, catalogObject, storage, ssServer);		
		return catalogObject;
	}
	
	
	/**
	 * Network interfaces get only the shared fields.
	 */
	public static PluginStorageCatalogNetInterface getNetInterfaceCatalogObject(StorageNetInterface netInterface, Object nativeObject, Storage storage,
            StorageServer ssServer) {
		PluginStorageCatalogNetInterface catalogObject = new PluginStorageCatalogNetInterface();
		setCommonProperites(netInterface, nativeObject, catalogObject, storage, ssServer);
		return catalogObject;
	}	
}
