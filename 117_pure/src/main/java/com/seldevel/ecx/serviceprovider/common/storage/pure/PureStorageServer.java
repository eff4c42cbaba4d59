/*
 * Adapts one Pure array to the generic StorageServer interface. Each operation takes the client
 * and provider from the owning PureStorage, calls the provider, wraps the results in PureStorage*
 * objects, and turns provider failures into the matching Storage*Exception. Volumes come back in
 * three forms: plain volumes; virtual volumes, which carry a PURE_VVOL_ID tag; and replica
 * volumes, which are built from the id alone without asking the array. Consistency groups are
 * backed by protection groups, and replication groups are gathered from them. Many capabilities
 * are fixed flags or throw, and the only state held is the storage reference.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.SnapshotGetParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottle;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottleParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathFolderParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.exception.PureObjectNotFoundException;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureHost;
import com.seldevel.ecx.purestorageprovider.type.PureHostCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureHostModifyParam;
import com.seldevel.ecx.purestorageprovider.type.PureHostVolume;
import com.seldevel.ecx.purestorageprovider.type.PurePort;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroup;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureRemoteArray;
import com.seldevel.ecx.purestorageprovider.type.PureSystemUsage;
import com.seldevel.ecx.purestorageprovider.type.PureVolume;
import com.seldevel.ecx.purestorageprovider.type.PureVolumeCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureVolumeModifyParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCifsShare;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLunGetParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMirror;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNfsExport;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCifsShareGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageMirrorCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageMirrorGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageMirrorNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNfsExportGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.pure.util.PureStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.google.common.collect.Table;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PureStorageServer extends PureStorageObject implements StorageServer {
	/**
	 * Tag key whose value on a volume holds its virtual-volume id; a volume that has this tag is
	 * wrapped as PureStorageVirtualVolume instead of PureStorageVolume.
	 */
	private static final String PURE_VVOL_ID = "PURE_VVOL_ID";
	/**
	 * Owning storage: every method gets a client and provider from it on each call instead of
	 * caching them here, and getParent returns it.
	 */
	private PureStorage storage;
	private final static Logger logger = LoggerFactory.getLogger(PureStorageServer.class);

	public PureStorageServer(PureStorage storage) {
		// The key is the storage key with ":SERVER" appended, so storage key "k1" gives server key
		// "k1:SERVER"; id and name are those of the storage.
		super(storage.getKey() + ":SERVER", storage.getId(), storage.getName());
		this.storage = storage;
	}

	/**
	 * This server is never reported as a data-protection destination; the same holds for NFS
	 * below, while iSCSI is always reported as enabled.
	 */
	public boolean isDPDestination() {
		return false;
	}

	@Override
	public StorageNetInterface[] getNetInterfaces() throws StorageConnectionException, StorageNetInterfaceGetException {
		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();
		try {
			List<StorageNetInterface> nis = new ArrayList<>();
			// Each port returned by the provider becomes one net interface, in the provider's
			// order; the meaning of the false flag lies in the provider.
			List<PurePort> ports = provider.getPorts(client, false);
			for (PurePort port : ports) {
				nis.add(new PureStorageNetInterface(this, port));
			}
			return nis.toArray(new StorageNetInterface[nis.size()]);

		} catch (XSBException e) {
			// Provider failures become the interface-specific exception, which keeps the original
			// as its cause.
			throw new StorageNetInterfaceGetException(this.storage, this, e.getMessage(), e);
		}

	}

	public StorageVolume getVolume(String volumeId)
			throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {
		// A volume id with a single ':' after a non-empty prefix refers to a volume on a replica.
		if (volumeId != null) {
			// The colon test needs a non-empty prefix, at least two characters after the colon,
			// and no second colon. "arrayA:vol1" (index 6, length 11 > 8, next char 'v') goes to
			// the replica path; "a::b" and "x:y" do not.
			int index = volumeId.indexOf(':');
			if (index > 0 && volumeId.length() > (index + 2) && volumeId.charAt(index + 1) != ':') {
				return getReplicaVolume(volumeId);
			}
		}
		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();
		PureStorageVolume volume = null;
		PureVolume vol;
		try {
			// Second replica test: a prefix before the first '.' is compared with this array's
			// system id. This costs one extra provider call, and only when a '.' appears.
			int index = volumeId.indexOf('.');

			// A system id prefix without '_' that differs from this array's id refers to a replica volume
			if (index > 0) {
				String systemId = volumeId.substring(0, index);
				index = systemId.indexOf('_');
				// For "array2.vol1" the prefix "array2" has no '_', so unless it equals this
				// array's id (ignoring case) the volume is treated as a replica. Any prefix that
				// contains '_', such as "a_b.vol1", always stays on the local path.
				if ((index == -1) && !systemId.equalsIgnoreCase(provider.getSystemInfo(client).getSystemId())) {
					return getReplicaVolume(volumeId);
				}
			}
			vol = provider.getVolume(client, volumeId);

			// Only names with a '/' after the first character trigger the tag lookup. A volume
			// with such a name but no PURE_VVOL_ID tag is still wrapped as a plain volume.
			if (vol.getName().indexOf('/') > 0) {
				Map<String, String> volTags = provider.getVolumeTags(client, volumeId);
				if ((null != volTags) && (volTags.containsKey(PURE_VVOL_ID))) {
					volume = new PureStorageVirtualVolume(this, vol, volTags.get(PURE_VVOL_ID));
					return volume;
				}
			}
			volume = new PureStorageVolume(this, vol);
		} catch (XSBException e) {
			// A missing object maps to StorageVolumeNotFoundException so callers can tell it apart
			// from other read failures. The replica paths above never reach here because they make
			// no provider call for the volume.
			if (e instanceof PureObjectNotFoundException) {
				throw new StorageVolumeNotFoundException(this.storage, this, e.getMessage(), e);
			} else {
				throw new StorageVolumeGetException(this.storage, this, e.getMessage(), e);
			}
		}
		return volume;
	}

	public StorageVolume getVolume(String volumeId, String volumeType)
			throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {
		// The type argument plays no part; lookup goes entirely through the id-based parsing
		// above.
		return getVolume(volumeId);
	}

	@Override
	public StorageVolume createVolume(Map<String, Object> createParams)
			throws StorageConnectionException, StorageVolumeCreateException, StorageVolumeNotFoundException {
		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();
		try {
			PureVolumeCreateParam param = new PureVolumeCreateParam();
			// Values are cast directly: "size" must be a Long, "overwrite" a Boolean and "name"
			// and "source" Strings. A value of another type fails with ClassCastException, which
			// the XSBException handler does not catch.
			if (createParams.get("size") != null)
				param.setSize(((Long) createParams.get("size")).longValue());
			String formattedName = null;
			// The name goes through PureStorageUtils.formatVolumeName before creation, so the
			// array name can differ from the requested one; when "name" is absent, null is passed
			// to the provider.
			if (createParams.get("name") != null)
				formattedName = PureStorageUtils.formatVolumeName(((String) createParams.get("name")));
			if (createParams.get("overwrite") != null)
				param.setOverwrite(((Boolean) createParams.get("overwrite")));
			if (createParams.get("source") != null)
				param.setSource((String) createParams.get("source"));

			PureVolume vol = provider.createVolume(client, formattedName, param);
			PureStorageVolume volume = new PureStorageVolume(this, vol);
			return volume;
		} catch (XSBException e) {
			throw new StorageVolumeCreateException(this.storage, this, e.getMessage(), e);
		}

	}

	@Override
	public StorageVolume updateVolume(String volumeId, Map<String, Object> updateParams)
			throws StorageConnectionException, StorageVolumeUpdateException, StorageVolumeNotFoundException {
		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();
		try {
			PureVolumeModifyParam param = new PureVolumeModifyParam();
			// As in createVolume(Map), each key is read only when present and cast to its expected
			// type, so absent keys leave the modify parameter at its defaults.
			if (updateParams.get("size") != null)
				param.setSize(((Long) updateParams.get("size")).longValue());
			String formattedName = null;
			if (updateParams.get("name") != null)
				formattedName = PureStorageUtils.formatVolumeName(((String) updateParams.get("name")));
			if (updateParams.get("truncate") != null)
				param.setTruncate(((Boolean) updateParams.get("truncate")));
			if (updateParams.get("action") != null)
				param.setAction(((String) updateParams.get("action")));

			// The returned wrapper is built from the volume the provider returns after the change.
			PureVolume vol = provider.modifyVolume(client, volumeId, param);
			PureStorageVolume volume = new PureStorageVolume(this, vol);
			return volume;
		} catch (XSBException e) {
			throw new StorageVolumeUpdateException(this.storage, this, e.getMessage(), e);
		}
	}

	public StorageVolume[] getVolumes() throws StorageConnectionException, StorageVolumeGetException {
		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();
		PureStorageVolume[] volumes = null;
		PureStorageVolume volume;
		try {
			// The tag table is keyed by volume name (row) and tag name (column); it is fetched
			// once so each volume is classified without a per-volume tag call.
			Table<String, String, String> vVolTagTable = provider.getTags(client);
			List<PureVolume> vols = provider.getVolumes(client);
			if (vols == null) {
				// A null list from the provider yields an empty array rather than an error.
				return new PureStorageVolume[0];
			}
			// The array is sized to the list and every branch below fills exactly one slot, so no
			// entry is left null.
			volumes = new PureStorageVolume[vols.size()];
			int ii = 0;
			String volName;
			for (PureVolume vol : vols) {
				volName = vol.getName();
				// Any tag row for the name makes the volume virtual. If that row lacks
				// PURE_VVOL_ID, the Guava table lookup returns null, and that null becomes the
				// virtual-volume id.
				if (vVolTagTable.containsRow(volName)) {
					String vVolId = vVolTagTable.get(volName, PURE_VVOL_ID);
					volume = new PureStorageVirtualVolume(this, vol, vVolId);
					volumes[ii++] = volume;
				} else {
					volume = new PureStorageVolume(this, vol);
					volumes[ii++] = volume;
				}
			}
		} catch (XSBException e) {
			throw new StorageVolumeGetException(this.storage, this, e.getMessage(), e);
		}
		return volumes;

	}

	public List<StorageVolume> getVirtualVolumes() {

		try {
			PureClient client = this.storage.getClient();
			PureStorageProvider provider = this.storage.getProvider();
			StorageVolume volume = null;

			List<StorageVolume> volumeList = new ArrayList<>();
			Table<String, String, String> vVolTagTable = provider.getTags(client);
			// An empty or null tag table short-circuits before the volume list is fetched, saving
			// one provider call.
			if ((vVolTagTable == null) || vVolTagTable.isEmpty()) {
				return Collections.emptyList();
			}
			List<PureVolume> vols = provider.getVolumes(client);
			if (vols == null) {
				return Collections.emptyList();
			}
			// Volumes are indexed by name here, the same key the tag table uses for its rows; if
			// two volumes share a name, the later one in the list wins.
			Map<String, PureVolume> volMap = new HashMap<String, PureVolume>();
			for (PureVolume vol : vols) {
				volMap.put(vol.getName(), vol);
			}

			Set<Map.Entry<String, Map<String, String>>> volTagEntries = vVolTagTable.rowMap().entrySet();
			// Iteration follows tag rows, not volumes. A row is kept only when it has PURE_VVOL_ID
			// and names an existing volume, so tags on deleted volumes and rows without the id are
			// dropped. Order follows the table's row order.
			for (Map.Entry<String, Map<String, String>> volTags : volTagEntries) {
				String volName = volTags.getKey();
				Map<String, String> tagMap = volTags.getValue();
				String vVolId = tagMap.get(PURE_VVOL_ID);
				PureVolume vol = volMap.get(volName);
				if (vVolId != null && vol != null) {
					volume = new PureStorageVirtualVolume(this, vol, vVolId);

					volumeList.add(volume);
				}
			}

			return volumeList;
		} catch (StorageConnectionException e) {
			logger.info(e.getMessage(), e);
			// The method declares no checked exceptions, so a connection failure is logged and
			// rethrown as an unchecked IllegalStateException that keeps the cause.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public Map<String, PureVolume> getVolumeMap() throws StorageConnectionException, StorageVolumeGetException {
		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();
		try {

			Map<String, PureVolume> volumes = new HashMap<String, PureVolume>();
			List<PureVolume> vols = provider.getVolumes(client);
			if (vols != null) {
				for (PureVolume vol : vols) {
					// Unlike getVirtualVolumes, this map is keyed by primary key; a repeated key
					// keeps the last volume listed.
					volumes.put(vol.getPrimaryKey(), vol);
				}
			}
			return volumes;
		} catch (XSBException e) {
			throw new StorageVolumeGetException(this.storage, this, e.getMessage(), e);
		}
	}

	public StorageVolume createVolume(String name, long size, String[] storagePoolIds, boolean isReplicationVol)
			throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();
		try {

			PureVolumeCreateParam param = new PureVolumeCreateParam();
			// Only the size and the formatted name are sent to the provider here, so volumes
			// created through this path carry no pool or replication setting.
			param.setSize(size);
			String formattedName = PureStorageUtils.formatVolumeName(name);
			PureVolume vol = provider.createVolume(client, formattedName, param);
			PureStorageVolume volume = new PureStorageVolume(this, vol);
			return volume;
		} catch (XSBException e) {
			throw new StorageVolumeCreateException(this.storage, this, e.getMessage(), e);
		}

	}

	@Override
	public StorageLun[] getLuns(StorageLunGetParams storageLunsParams)
			throws StorageConnectionException, StorageLunGetException {
		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();
		try {
			List<StorageLun> luns = new ArrayList<>();
			List<PureHost> hosts = provider.getHosts(client);
			Set<String> volumeIds = new HashSet<>();
			if (hosts != null) {
				for (PureHost host : hosts) {
					// Collects the ids of volumes connected to any host. The HashSet drops
					// duplicates, so a volume shared by several hosts is fetched only once below.
					List<PureHostVolume> pureHostVolumes = provider.getHostVolumes(client, host.getPrimaryKey(), null,
							null);
					if (pureHostVolumes != null) {
						for (PureHostVolume pureHostVolume : pureHostVolumes) {
							volumeIds.add(pureHostVolume.getVolId());
						}
					}
				}
			}
			// Protocol endpoints are collected so they can be left out. For example, host A maps
			// v1 and v2 and host B maps v2 and pe1; the ids are {v1, v2, pe1}, pe1 is an endpoint,
			// and only v1 and v2 are fetched.
			List<PureVolume> endPoints = provider.getProtocolEndpoints(client);
			Set<String> endpointIds = new HashSet<>();
			if (endPoints != null) {
				for (PureVolume endPoint : endPoints) {
					endpointIds.add(endPoint.getPrimaryKey());
				}
			}
			for (String volumeId : volumeIds) {
				if (endpointIds.contains(volumeId)) {
					continue;
				}
				// One provider call per remaining volume, and each volume's own getLuns supplies
				// its LUNs. Output order follows HashSet iteration and is not stable between
				// calls.
				PureVolume pureVolume = provider.getVolume(client, volumeId);
				if (pureVolume != null) {
					PureStorageVolume volume = new PureStorageVolume(this, pureVolume);
					luns.addAll(Arrays.asList(volume.getLuns()));
				}
			}

			return luns.toArray(new StorageLun[luns.size()]);
		} catch (XSBException e) {
			throw new StorageLunGetException(this.storage, this, e.getMessage(), e);
		}

	}

	@Override
	public StoragePool[] getStoragePools() throws StorageConnectionException, StoragePoolGetException {
		// The array is reported as exactly one pool, built from system-wide usage.
		return new StoragePool[] { this.getStoragePool(null) };
	}

	@Override
	public StoragePool getStoragePool(String storagePoolId) throws StorageConnectionException, StoragePoolGetException {
		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();
		try {
			PureSystemUsage systemUsage = provider.getSystemUsage(client);
			return new PureStoragePool(this, systemUsage);
		} catch (XSBException e) {
			throw new StoragePoolGetException(this.storage, this, e.getMessage(), e);
		}

	}

	@Override
	public GetHostResult getHost(ProtocolPriority priority, String[] fcInitiators, String[] iScsiInitiators,
			String serverGroupKey, String name) throws StorageConnectionException, StorageHostGetException {
		// Starts with a fresh InOutParam and uses the full overload for the lookup.
		InOutParam mapInOut = new InOutParam();
		GetHostResult ghr = getHost(mapInOut, priority, fcInitiators, iScsiInitiators, serverGroupKey, name);
		return ghr;
	}

	@Override
	public GetHostResult getHost(InOutParam mapInOut, ProtocolPriority priority, String[] fcInitiators,
			String[] iScsiInitiators, String serverGroupKey, String name)
			throws StorageConnectionException, StorageHostGetException {
		// Host matching by initiators, priority, group key and name is handed to a new
		// PureStorageGetHost for each call.
		PureStorageGetHost sgh = new PureStorageGetHost(this);
		return sgh.getHost(priority, fcInitiators, iScsiInitiators, serverGroupKey, name);
	}

	@Override
	public boolean isNfsServiceEnabled() throws StorageConnectionException {
		return false;
	}

	@Override
	public boolean isIscsiServiceEnabled() throws StorageConnectionException {
		return true;
	}

	@Override
	public StorageConsistencyGroup createConsistencyGroup(String consistencyGroupName, String poolName)
			throws StorageConnectionException, StorageConsistencyGroupCreateException {
		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();

		try {
			// A consistency group is backed by a Pure protection group whose name goes through
			// formatProtectionGroupName.
			PureProtectionGroupCreateParam param = new PureProtectionGroupCreateParam();
			param.setName(PureStorageUtils.formatProtectionGroupName(consistencyGroupName));
			PureProtectionGroup pg = provider.createProtectionGroup(client, param);
			return new PureStorageConsistencyGroup(this, pg);
		} catch (Exception e) {
			throw new StorageConsistencyGroupCreateException(this.getStorage(), this.getServer(), e.getMessage(), e);
		}

	}

	@Override
	public StorageConsistencyGroup createReplicationConsistencyGroup(String consistencyGroupName,
			StorageServer targetServer) throws StorageConnectionException, StorageConsistencyGroupCreateException {

		throw new StorageConsistencyGroupCreateException(this.getStorage(), this.getServer(), "Not supported", null);
	}

	@Override
	public StorageConsistencyGroup[] getConsistencyGroups(boolean getSnapshots)
			throws StorageConnectionException, StorageConsistencyGroupGetException {
		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();
		try {
			// Every protection group returned becomes one consistency group, in the provider's
			// order; a null list gives an empty array.
			List<PureProtectionGroup> pgs = provider.getProtectionGroups(client, false);
			if (pgs == null) {
				return new StorageConsistencyGroup[0];
			}
			StorageConsistencyGroup[] scgs = new StorageConsistencyGroup[pgs.size()];
			int ii = 0;
			for (PureProtectionGroup pg : pgs) {
				scgs[ii] = new PureStorageConsistencyGroup(this, pg);
				ii++;
			}
			return scgs;
		} catch (Exception e) {
			throw new StorageConsistencyGroupGetException(this.getStorage(), this.getServer(), e.getMessage(), e);
		}
	}

	@Override
	public StorageConsistencyGroup[] getReplicationConsistencyGroups()
			throws StorageConnectionException, StorageConsistencyGroupGetException {

		throw new StorageConsistencyGroupGetException(this.getStorage(), this.getServer(), "Not supported", null);
	}

	@Override
	public StorageConsistencyGroup getConsistencyGroup(String groupId)
			throws StorageConnectionException, StorageConsistencyGroupGetException {
		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();
		try {
			String groupName = null;
			// Only the part after the last '.' is used as the group name, so "array1.pg1" looks up
			// "pg1" and "pg1" stays "pg1"; the name is then formatted the same way as in
			// createConsistencyGroup.
			int idx = groupId.lastIndexOf('.');
			if (idx != -1) {
				groupName = groupId.substring(idx + 1);
			} else {
				groupName = groupId;
			}
			PureProtectionGroup pg = provider.getProtectionGroup(client,
					PureStorageUtils.formatProtectionGroupName(groupName));
			return new PureStorageConsistencyGroup(this, pg);
		} catch (Exception e) {
			throw new StorageConsistencyGroupGetException(this.getStorage(), this.getServer(), e.getMessage(), e);
		}
	}

	@Override
	public StorageConsistencyGroup getReplicationConsistencyGroup(String groupId)
			throws StorageConnectionException, StorageConsistencyGroupGetException {

		throw new StorageConsistencyGroupGetException(this.getStorage(), this.getServer(), "Not supported", null);
	}

	public Set<String> getConnectedArrayNames() throws StorageConnectionException {
		// Names of remote arrays linked to this one; repeated names collapse in the set, and a
		// null list gives an empty set.
		Set<String> connectedArrayNames = new HashSet<String>();
		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();
		List<PureRemoteArray> remoteArrays = provider.getRemoteArrays(client);
		if (remoteArrays != null) {
			for (PureRemoteArray remoteArray : remoteArrays) {
				connectedArrayNames.add(remoteArray.getArray_name());
			}
		}
		return connectedArrayNames;
	}

	@Override
	PureStorageObject getParent() {
		return this.storage;
	}

	@Override
	public PluginStorageCatalogServer getCatalogObject() {
		return StorageCatalogUtil.getServerCatalogObject(this, null, getStorage());
	}

	/**
	 * Replication is offered only at consistency-group level and only from newly taken snapshots:
	 * not per volume, not from existing snapshots and never to this same array.
	 */
	@Override
	public boolean supportsReplication() {
		return true;
	}

	@Override
	public boolean supportsVolumeReplication() {
		return false;
	}

	@Override
	public boolean supportsConsistencyGroupReplication() {
		return true;
	}

	@Override
	public boolean supportsNewSnapshotReplication() {
		return true;
	}

	@Override
	public boolean supportsExistingSnapshotReplication() {
		return false;
	}

	public StorageConsistencyGroup getConsistencyGroupByName(String groupName)
			throws StorageConnectionException, StorageConsistencyGroupGetException {
		// Fetches the full group list on every call and compares with case-sensitive equals. It
		// returns the first match, or null when none matches, instead of throwing.
		StorageConsistencyGroup[] cGroups = getConsistencyGroups(false);
		for (StorageConsistencyGroup cGroup : cGroups) {
			if (cGroup.getName().equals(groupName)) {
				return cGroup;
			}
		}
		return null;
	}

	@Override
	public StorageConsistencyGroup getReplicationConsistencyGroupByName(String groupName)
			throws StorageConnectionException, StorageConsistencyGroupGetException {
		throw new StorageConsistencyGroupGetException(this.getStorage(), this.getServer(), "Not supported", null);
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
	public StorageReplicationGroup getStorageReplicationGroup(String replicationId, StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {
		// Always null; callers must handle a missing replication group.
		return null;
	}

	@Override
	public StorageHost createHost(Map<String, Object> createParams)
			throws StorageConnectionException, StorageHostCreateException {

		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();
		try {

			PureHostCreateParam hostCreateParams = new PureHostCreateParam();
			// Reads "name", "iqnlist" and "wwnlist" with unchecked casts; an absent key sends null
			// for that field. Any failure, including a bad cast, becomes
			// StorageHostCreateException.
			hostCreateParams.setName((String) createParams.get("name"));
			hostCreateParams.setIqnlist((List<String>) createParams.get("iqnlist"));
			hostCreateParams.setWwnlist((List<String>) createParams.get("wwnlist"));

			PureHost host = provider.createHost(client, hostCreateParams);

			return new PureStorageHost(this, host);
		} catch (Exception e) {
			throw new StorageHostCreateException(this.storage, this.getServer(), e.getMessage(), e);

		}

	}

	@Override
	public StorageHost updateHost(String hostId, Map<String, Object> updateParams)
			throws StorageConnectionException, StorageHostUpdateException, StorageHostNotFoundException {
		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();

		try {

			PureHostModifyParam hostModifyparams = new PureHostModifyParam();

			// Each list and credential field is copied from its key, with null for absent keys;
			// how the provider treats a null field decides whether it is left unchanged.
			hostModifyparams.setAddiqnlist((List<String>) updateParams.get("addiqnlist"));
			hostModifyparams.setAddwwnlist((List<String>) updateParams.get("addwwnlist"));
			hostModifyparams.setRemiqnlist((List<String>) updateParams.get("remiqnlist"));
			hostModifyparams.setRemwwnlist((List<String>) updateParams.get("remwwnlist"));
			hostModifyparams.setIqnlist((List<String>) updateParams.get("iqnlist"));
			hostModifyparams.setWwnlist((List<String>) updateParams.get("wwnlist"));

			hostModifyparams.setHost_user((String) updateParams.get("host_user"));
			hostModifyparams.setHost_password((String) updateParams.get("host_password"));
			hostModifyparams.setPersonality((String) updateParams.get("personality"));
			hostModifyparams.setTarget_user((String) updateParams.get("target_user"));
			hostModifyparams.setTarget_password((String) updateParams.get("target_password"));

			provider.modifyHost(client, hostId, hostModifyparams);

			// The host is read back after the modify so the result reflects the array's state, at
			// the cost of a second provider call.
			PureHost updatedHost = provider.getHost(client, hostId);

			return new PureStorageHost(this, updatedHost);
		} catch (Exception e) {
			throw new StorageHostUpdateException(this.storage, this.getServer(), e.getMessage(), e);

		}

	}

	@Override
	public StorageHost getHost(String hostId)
			throws StorageConnectionException, StorageHostGetException, StorageHostNotFoundException {
		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();
		try {
			PureHost host = provider.getHost(client, hostId);
			return new PureStorageHost(this, host);

		} catch (Exception e) {
			// Every failure, including not-found, is reported as StorageHostGetException;
			// StorageHostNotFoundException is declared but never thrown here.
			throw new StorageHostGetException(this.storage, this.getServer(), e.getMessage(), e);
		}
	}

	@Override
	public StorageHost[] getHosts() throws StorageConnectionException, StorageHostGetException {

		PureClient client = this.storage.getClient();
		PureStorageProvider provider = this.storage.getProvider();
		try {

			List<PureHost> hosts = provider.getHosts(client);
			// The array is sized to the host list and filled in provider order.
			PureStorageHost[] storageHosts = new PureStorageHost[hosts.size()];
			int ii = 0;
			for (PureHost host : hosts) {
				storageHosts[ii++] = new PureStorageHost(this, host);
			}
			return storageHosts;
		} catch (Exception e) {

			throw new StorageHostGetException(this.storage, this.getServer(), e.getMessage(), e);
		}
	}

	public StorageMirror createMirror(Map<String, Object> createParams)
			throws StorageConnectionException, StorageMirrorCreateException {
		// Mirrors, like volume groups and safeguarded pools below, fail with a declared checked
		// exception rather than the unchecked not-supported one.
		throw new StorageMirrorCreateException(this.storage, this.getServer(), "Not implemented", null);
	}

	public StorageMirror getMirror(String mirrorId)
			throws StorageConnectionException, StorageMirrorGetException, StorageMirrorNotFoundException {
		throw new StorageMirrorGetException(this.storage, this.getServer(), "Not implemented", null);
	}

	public StorageMirror[] getMirrors() throws StorageConnectionException, StorageMirrorGetException {
		throw new StorageMirrorGetException(this.storage, this.getServer(), "Not implemented", null);
	}

	public StorageVolume createVolume(String name, StorageVolume srcVolume, String[] storagePoolIds,
			boolean isReplicationVol) throws StorageConnectionException, StorageVolumeCreateException,
			StoragePoolGetException {
		// Only the source volume's size is used; its contents are not copied, and creation goes
		// through the size-based overload.
		return createVolume(name, srcVolume.getSize(), storagePoolIds, isReplicationVol);
	}

	@Override
	public boolean supportsPersistentConsistencyGroup() {
		return true;
	}

	public boolean supportsVolumeGroup() {
		return false;
	}

	@Override
	public boolean supportsSingleConsistencyGroupPerController() {
		return true;
	}

	@Override
	public boolean checkIsIncrementalConsistencyGroup(String storageCgId) {
		return false;
	}

	public StorageVolume createVolume(String name, long size, Long sizeBlocks, String[] storagePoolIds,
			boolean isReplicationVol) throws StorageConnectionException, StorageVolumeCreateException,
			StoragePoolGetException {
		// The block count is dropped and creation falls through to the size-based overload.
		return createVolume(name, size, storagePoolIds, isReplicationVol);
	}

	@Override
	public StorageReplicationVolume[] getReplicationVolumes(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {

		throw new StorageReplicationGetException(this.getStorage(), this.getServer(), "Not supported", null);
	}

	public StorageReplicationGroup[] getReplicationGroups(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {

		try {
			// Groups are listed without snapshots. Those marked as replication targets are
			// skipped, so replications are gathered only from source-side groups.
			StorageConsistencyGroup[] cgrps = getConsistencyGroups(false);
			List<StorageReplicationGroup> rgrpList = new ArrayList<>();
			if (cgrps != null) {
				for (StorageConsistencyGroup cgrp : cgrps) {
					if (!cgrp.isReplicationTarget())
						try {
							rgrpList.addAll(Arrays.asList(cgrp.getReplications(session)));
						} catch (Exception e) {
							logger.info("Failed to get replications of group {}. {}", cgrp.getName(), e.toString());
							// Ignore the exception of getting replicationGroups. Move to the next consistencyGroup.
						}
				}
			}
			return rgrpList.toArray(new StorageReplicationGroup[0]);
		} catch (Exception e) {
			// Connection failures are rethrown unchanged so callers can tell lost connectivity
			// from a failed lookup; every other exception becomes a replication get exception.
			if (e instanceof StorageConnectionException) {
				throw (StorageConnectionException) e;
			}
			throw new StorageReplicationGetException(this.getStorage(), this.getServer(), e.getMessage(), e);
		}
	}

	public StorageNfsExport[] getNfsExports() throws StorageNfsExportGetException {
		// deleteVolumeAndSnapshot below declares no throws clause yet throws
		// StorageNotSupportedException, so by Java rules that exception is unchecked. The same
		// holds for each method that throws it here.
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageCifsShare[] getCifsShares() throws StorageCifsShareGetException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String formatObjectName(StorageObjectType type, String name) {
		// Names pass through unchanged for every object type, unlike volume and protection-group
		// creation, which apply PureStorageUtils formatting.
		return name;
	}

	public StorageSystemInfo getSystemInformation() throws StorageConnectionException {
		// Returns a newly constructed StorageSystemInfo without querying the array; matchVasaUuid,
		// by contrast, reads the storage's own system info.
		return new StorageSystemInfo();
	}

	public boolean matchVasaUuid(String vasaUuid) {
		try {
			// Suffix match: a UUID ending in this array's system id matches, so with system id
			// "abc123" a UUID ending "-abc123" returns true. Any exception, such as a failed
			// system-info read, is logged and gives false.
			return vasaUuid.endsWith(this.storage.getSystemInfo().getSystemId());
		} catch (Exception e) {
			logger.info(e.getMessage());
			return false;
		}
	}

	/**
	 * get PureStorageVolume from a primary key.
	 * @param pk a primary key whose part after the last '.' is the volume name; without a '.', the whole key is the name.
	 * @return PureStorageVolume
	 */
	public PureStorageVolume getReplicaVolume(String pk) {
		// Builds the volume locally with no call to the array, keeping the whole key as primary
		// key. For "arrayA:vol1" (no '.') the name is the whole key; for "remote.vol7" it is
		// "vol7".
		PureVolume volume = new PureVolume();
		volume.setPrimaryKey(pk);
		int i = pk.lastIndexOf('.');
		String name = null;
		if (i != -1) {
			name = pk.substring(i + 1);
		} else {
			name = pk;
		}
		volume.setName(name);
		return new PureStorageVolume(this, volume);
	}
	
	public StorageVolumeGroup[] getStorageVolumeGroups()
			throws StorageConnectionException, StorageVolumeGroupGetException {
				// Volume groups are not available on this server, which matches
				// supportsVolumeGroup returning false.
				throw new StorageVolumeGroupGetException(this.getStorage(), this.getServer(), "Not implemented", null);
	}

	public StorageVolumeGroup getStorageVolumeGroup(String storageVolumeGroupId)
			throws StorageConnectionException, StorageVolumeGroupGetException {
		throw new StorageVolumeGroupGetException(this.getStorage(), this.getServer(), "Not implemented", null);
	}

	public StoragePool[] getSafeguardedStoragePools(String parentPoolId)
			throws StorageConnectionException, StoragePoolGetException {
				throw new  StoragePoolGetException(this.getStorage(), this.getServer(), "Not implemented", null);
	}

	public void deleteVolumeAndSnapshot(String volumeId, String snapshotId) {
		// Each unsupported operation from here on throws the same unchecked not-supported
		// exception, built from the storage type, the "StorageServer" label and a caller method
		// name.
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String updateArchivePartner(StorageCloudPartnerInfo partner) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String addArchivePartner(StorageCloudPartnerInfo partner) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public void deletePartner(String partnerType, String src) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageFolder getStorageFolder(StoragePathFolderParams pathFolderParams) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public void deleteStorageThrottle(String throttleId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageThrottle createStorageThrottle(StorageThrottleParam throttle) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public void updateStorageThrottle(String throttleId, StorageThrottleParam throttle) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageThrottle getStorageThrottle(String throttleId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public List<StorageThrottle> getStorageThrottles() {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public List<StorageVolume> getCloudPartnerVolumes() {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public List<StorageVolume> getPartnerVolumes(String partnerName) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageSnapshot getSnapshot(String snapshotId, SnapshotGetParam params) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String getObjectCatalogPk(String objectType, String objectId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String updateCloudPartner(StorageCloudPartnerInfo partnerInfo) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String addCloudPartner(StorageCloudPartnerInfo partnerInfo) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageReplicaPartner getStoragePeer(String serverId, String sourceId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageReplicaPartner[] getReplicaPartners(String serverId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String formatReplicationCGName(String groupName) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public boolean supportsReplicationCGNameRestrictions() {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public boolean supportSeparateSourceDestinationCG() {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public boolean supportsCompulsorySrcReplicationSnapshot() {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageIscsiTarget[] getIscsiTargets() {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public boolean isTransportEncryptionEnabled() {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageVolume createVolume(StorageVolumeCreateParams properties) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageVolume createVolume(String volumeName, long size, Long secondarySize, String[] serverGroupKeys) throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
		// Delegates with isReplicationVol false to the sizeBlocks overload, which in turn reaches
		// createVolume(name, size, pools, isReplicationVol).
		return createVolume(volumeName, size, secondarySize, serverGroupKeys, false);
	}

	public StorageVolume createVolume(String volumeName, StorageVolume template, String[] serverGroupKeys) throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
		// Delegates with isReplicationVol false to the template overload, so only the template's
		// size is used.
		return createVolume(volumeName, template, serverGroupKeys, false);
	}

	public StorageVolume createVolume(String volumeName, long size, String[] serverGroupKeys) throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
		// Delegates with isReplicationVol false to the four-argument size overload.
		return createVolume(volumeName, size, serverGroupKeys, false);
	}

	public StorageVolume[] getVolumes(StorageVolumeParams params) throws StorageConnectionException, StorageVolumeGetException {
		// The filter parameters play no part; the full volume listing is returned.
		return getVolumes();
	}

	public StorageVolume getVolume(String volumeId, StorageVolumeParams params) throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {
		// The parameters play no part; the id alone decides between the replica, virtual and plain
		// paths.
		return getVolume(volumeId);
	}

	public StorageVolume updateVolume(String volumeId, StorageVolumeUpdateParam storageVolumeUpdateParam) {
		// Unlike updateVolume(String, Map), the typed-parameter form is not supported and throws
		// the unchecked not-supported exception.
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.SERVER;
	}
}
