/*
 * Reads storage volume records from a catalog REST service and turns each returned wrapper into a
 * StorageCatalogVolume that carries the wrapper's primary key and parent primary key. Listing and
 * search go through getVolumesWrapper, which builds a list of filters and drops wrappers with
 * duplicate primary keys; single lookups and version lists call the client's getObject and
 * getObjectVersion directly. getVolumesAssociated resolves its arguments in two passes: arguments
 * with a session id are matched against per-session volume lists held in a local map, and
 * arguments without one are fetched by id. The two collaborators are injected by Spring and are
 * not null-checked here.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageAssociatedArgs;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogAttribute;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogObjectWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogRestClient;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogVolumeVersionsWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogVolumeWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogVolumesWrapper;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageCatalogVolumeImpl {

	@Autowired
	private StorageCatalogRestClient catalogRestClient;

	@Autowired
	private StorageCatalogVersionCopyImpl storageCatalogVersionCopyImpl;


	/**
	 * Catalog object type used by every catalog call in this class except the latest-version
	 * lookup in getVolumesAssociated, which builds its attribute from the argument type.
	 */
	private static final StorageCatalogAttribute volume_attribute = new StorageCatalogAttribute("storagevolume");

	/**
	 * Asks for successful versions only, meaning those with protectionInfo and a recovery point,
	 * and for any session id above zero. A null storageType, storageId or serverId adds no filter
	 * for that field. When nothing is found the result is an empty array, not null.
	 */
	public StorageCatalogVolume[] getVolumes(String sessionId, String storageType, String storageId, String serverId) {
		List<StorageCatalogVolume> volumeList = new ArrayList<>();
		StorageCatalogVolumesWrapper volumesWrapper = getVolumesWrapper(sessionId, storageType, storageId, serverId, null, true, null);
		if (volumesWrapper != null && volumesWrapper.getChildren() != null) {
			for (StorageCatalogObjectWrapper<StorageCatalogVolume> volumeWrapper : volumesWrapper.getChildren()) {
				StorageCatalogVolume volume = volumeWrapper.getProperties().getItem();
				// The keys live on the wrapper's properties, not on the item, so they are copied
				// onto the volume; checkAssoc later compares ids against getPrimaryKey.
				volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
				volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
				volumeList.add(volume);
			}
		}
		return volumeList.toArray(new StorageCatalogVolume[0]);
	}

	/**
	 * Throws StorageVolumeNotFoundException when the wrapper, its properties or its item is
	 * missing, so callers never receive null.
	 */
	public StorageCatalogVolume getVolumeById(String sessionId, String volumeId) throws StorageException {
		StorageCatalogVolumeWrapper volumeWrapper = catalogRestClient.getObject(sessionId, volume_attribute, volumeId, StorageCatalogVolumeWrapper.class);
		if (volumeWrapper != null && volumeWrapper.getProperties() != null && volumeWrapper.getProperties().getItem() != null) {
			StorageCatalogVolume volume = volumeWrapper.getProperties().getItem();
			volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
			volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
			return volume;
		}
		throw new StorageVolumeNotFoundException(volumeId);
	}

	/**
	 * Each version must pass three checks in order: the site check against providerNodeIds, a
	 * recovery point present in protectionInfo, and a copy type match. A null or empty copyType
	 * keeps every version that passes the first two.
	 */
	public StorageCatalogVolume[] getVolumeVersions(String sessionId, List<String> providerNodeIds, String copyType, String volumeId) {
		List<StorageCatalogVolume> volumeList = new ArrayList<>();
		StorageCatalogVolumeVersionsWrapper volumeVersionsWrapper = getVolumeVersionsWrapper(sessionId, volumeId);
		if (volumeVersionsWrapper != null && volumeVersionsWrapper.getContents() != null) {
			for (StorageCatalogObjectWrapper<StorageCatalogVolume> volumeWrapper : volumeVersionsWrapper.getContents()) {
				StorageCatalogVolume volume = volumeWrapper.getProperties().getItem();
				if (storageCatalogVersionCopyImpl.isVolumeVersionInSite(sessionId, providerNodeIds, volume)) {
					if (volume.getProtectionInfo() != null && volume.getProtectionInfo().getRecoveryPoint() != null) {
						if (isCopyTypeMatched(copyType, volume.getProtectionInfo().getSubPolicyType())) {
							volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
							volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
							volumeList.add(volume);
						}
					}
				}
			}
		}
		return volumeList.toArray(new StorageCatalogVolume[0]);
	}

	/**
	 * The comparison ignores case. For example, copyType "SNAPSHOT" and subPolicyType "snapshot"
	 * return true, while "replication" against "snapshot" returns false.
	 */
	private boolean isCopyTypeMatched(String copyType, String subPolicyType) {
		if (copyType == null || copyType.isEmpty()) {
			return true;
		}
		if (copyType.equalsIgnoreCase("snapshot") && subPolicyType.equalsIgnoreCase("snapshot")) {
			return true;
		} else if (copyType.equalsIgnoreCase(subPolicyType)) {
			return true;
		}
		return false;
	}

	/**
	 * versionId is compared, ignoring case, with the string form of each version's numeric session
	 * id; for example, "1024" matches 1024L. Versions with a null session id are skipped. The
	 * first match is returned. No match, or an empty response, throws
	 * StorageVolumeNotFoundException.
	 */
	public StorageCatalogVolume getVolumeVersion(String sessionId, String volumeId, String versionId) throws StorageException {
		StorageCatalogVolumeVersionsWrapper volumeVersionsWrapper = getVolumeVersionsWrapper(sessionId, volumeId);
		if (volumeVersionsWrapper != null && volumeVersionsWrapper.getContents() != null) {
			for (StorageCatalogObjectWrapper<StorageCatalogVolume> volumeWrapper : volumeVersionsWrapper.getContents()) {
				Long volumeVersionId = volumeWrapper.getProperties().getItem().getSessionId();
				if (volumeVersionId != null && versionId.equalsIgnoreCase(volumeVersionId.toString())) {
					StorageCatalogVolume volume = volumeWrapper.getProperties().getItem();
					volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
					volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
					return volume;
				}
			}
			throw new StorageVolumeNotFoundException(volumeId);
		} else {
			throw new StorageVolumeNotFoundException(volumeId);
		}
	}

	private StorageCatalogVolumeVersionsWrapper getVolumeVersionsWrapper(String sessionId, String volumeId) {
		return catalogRestClient.getObjectVersion(sessionId, volume_attribute, volumeId, StorageCatalogVolumeVersionsWrapper.class);
	}

	private StorageCatalogVolumesWrapper getVolumesWrapper(String sessionId, String storageType, String storageId, String serverId, String versionId, boolean successfulOnly, List<FilterWithOp> filters) {
		// Filters passed in by the caller come first, followed by an equality filter for each
		// non-null id argument.
		List<FilterWithOp> filterWithOps = new ArrayList<>();
		if (filters != null && filters.size() > 0) {
			filterWithOps.addAll(filters);
		}
		if (storageId != null) {
			filterWithOps.add(new FilterWithOp("storageId", "=", storageId));
		}
		if (storageType != null) {
			filterWithOps.add(new FilterWithOp("storageType", "=", storageType));
		}
		if (serverId != null) {
			filterWithOps.add(new FilterWithOp("storageServerId", "=", serverId));
		}
		if (versionId != null) {
			filterWithOps.add(new FilterWithOp("sessionId", "=", versionId));
		} else {
			// With no versionId, the query keeps every version whose session id is greater than
			// zero.
			filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));
		}
		if (successfulOnly) {
			filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
			filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
		}
		StorageCatalogVolumesWrapper volumesWrapper = catalogRestClient.getObjectsWithFilter(sessionId, volume_attribute, filterWithOps.toArray(new FilterWithOp[0]), StorageCatalogVolumesWrapper.class);

		// Keeps only the first wrapper for each primary key, in response order, and puts the
		// reduced list back on the same wrapper object.
		if (successfulOnly && volumesWrapper != null && volumesWrapper.getChildren() != null) {
			Set<String> pkSet = new HashSet<>();
			List<StorageCatalogObjectWrapper<StorageCatalogVolume>> uniqueChildren = new ArrayList<>();
			for (StorageCatalogObjectWrapper<StorageCatalogVolume> volumeWrapper : volumesWrapper.getChildren()) {
				String pk = volumeWrapper.getProperties().getPk();
				if (!pkSet.contains(pk)) {
					uniqueChildren.add(volumeWrapper);
					pkSet.add(pk);
				}
			}
			volumesWrapper.setChildren(uniqueChildren);
		}
		return volumesWrapper;
	}

	public List<StorageCatalogVolume> getVolumesAssociated(String clientSessionId,
			StorageAssociatedArgs[] args) {
		List<StorageCatalogVolume> rVolumes = new ArrayList<>();

		Map<String, List<StorageCatalogVolume>> map = new HashMap<>();
		for (StorageAssociatedArgs arg : args) {
			if (arg.getSessionId() != null) {
				List<StorageCatalogVolume> aVolumes = null;
				String sessionId = null;
				// Session id "0" asks for the latest version. It is resolved with
				// getLatestVersionIds, using the argument's type as the catalog attribute. An
				// argument with no latest version is skipped.
				if (arg.getSessionId().equals("0")) {
					String[] ids = catalogRestClient.getLatestVersionIds(clientSessionId, new StorageCatalogAttribute(arg.getType().toString()), new String[] { arg.getId() });
					if (ids == null || ids.length == 0) {
						continue;
					}
					sessionId = ids[0];
				} else {
					sessionId = arg.getSessionId();
				}
				// Volumes are cached per resolved session, so several arguments that share a
				// session cause only one catalog query.
				if (map.containsKey(sessionId)) {
					aVolumes = map.get(sessionId);
				} else {
					aVolumes = getVolumesBySession(clientSessionId, sessionId);
					map.put(sessionId, aVolumes);
				}

				// A matched volume is removed from the cached list, so a later argument with the
				// same session and id does not add that volume a second time.
				Iterator<StorageCatalogVolume> iter = aVolumes.iterator();
				while (iter.hasNext()) {
					StorageCatalogVolume Volume= iter.next();
					if (checkAssoc(Volume, arg.getType(), arg.getId())) {
						rVolumes.add(Volume);
						iter.remove();
					}
				}
			}
		}

		// Second pass, for arguments without a session id. Their ids go into a set, so duplicates
		// are queried once and in a single call.
		Set<String> volumeIds = new HashSet<>();
		for (StorageAssociatedArgs arg : args) {
			if (arg.getSessionId() == null) {
				Set<String> aVolumeIds = getVolumeIds(clientSessionId, arg.getType(), arg.getId());
				volumeIds.addAll(aVolumeIds);
			}
		}

		// The by-id query is skipped when the second pass collected no ids.
		if (volumeIds.size() > 0) {
			List<StorageCatalogVolume> volumesAllVersions = queryVolumesAllVersions(clientSessionId, volumeIds.toArray(new String[0]));
			rVolumes.addAll(volumesAllVersions);
		}
		return rVolumes;
	}

	/**
	 * Unlike queryVolumesAllVersions, this query always requires protectionInfo and a recovery
	 * point.
	 */
	private List<StorageCatalogVolume> getVolumesBySession(String clientSessionId, String sessionId) {
		List<StorageCatalogVolume> volumeList = new ArrayList<>();
		List<FilterWithOp> filterWithOps = new ArrayList<>();
		if (sessionId != null) {
			filterWithOps.add(new FilterWithOp("sessionId", "=", sessionId));
		} else {
			filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));
		}
		filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
		filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
		StorageCatalogVolumesWrapper volumesWrapper = catalogRestClient.getObjectsWithFilter(clientSessionId, volume_attribute, filterWithOps.toArray(new FilterWithOp[0]), StorageCatalogVolumesWrapper.class);
		if (volumesWrapper != null && volumesWrapper.getChildren() != null) {
			for (StorageCatalogObjectWrapper<StorageCatalogVolume> volumeWrapper : volumesWrapper.getChildren()) {
				StorageCatalogVolume volume = volumeWrapper.getProperties().getItem();
				volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
				volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
				volumeList.add(volume);
			}
		}
		return volumeList;
	}

	/**
	 * Only the VOLUME type can match, comparing id with the volume's primary key and ignoring
	 * case; every other type returns false.
	 */
	private boolean checkAssoc(StorageCatalogVolume volume,
			StorageAssociatedArgs.Type assocType, String id) {
		switch (assocType) {
		case VOLUME:
			if (id.equalsIgnoreCase(volume.getPrimaryKey())) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Only VOLUME arguments contribute their id; every other type yields an empty set, and
	 * clientSessionId is not used.
	 */
	private Set<String> getVolumeIds(String clientSessionId,
			StorageAssociatedArgs.Type assocType, String id) {
		Set<String> volumeIds = new HashSet<>();
		switch (assocType) {
		case VOLUME:
			volumeIds.add(id);
			break;
		default:
			break;
		}
		return volumeIds;
	}

	private List<StorageCatalogVolume> queryVolumesAllVersions(String clientSessionId, String[] volumeIds) {
		List<StorageCatalogVolume> volumeList = new ArrayList<>();
		// Fetches by id with no session or recovery-point filter, so the result is not limited to
		// successful versions.
		StorageCatalogVolumesWrapper volumesWrapper = catalogRestClient.getObjectsByIds(clientSessionId, volume_attribute, volumeIds, StorageCatalogVolumesWrapper.class);
		if (volumesWrapper != null && volumesWrapper.getChildren() != null) {
			for (StorageCatalogObjectWrapper<StorageCatalogVolume> volumeWrapper : volumesWrapper.getChildren()) {
				StorageCatalogVolume volume = volumeWrapper.getProperties().getItem();
				volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
				volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
				volumeList.add(volume);
			}
		}
		return volumeList;
	}

	/**
	 * Each non-null search parameter becomes a regex filter on the field named by its key, using
	 * the value's toString. caseSensitive chooses REGEX or REGEXCASEINSENSITIVE. The search then
	 * runs through getVolumesWrapper with successfulOnly set to true, so only deduplicated volumes
	 * with a recovery point are returned.
	 */
	public StorageCatalogVolume[] searchVolumes(String sessionId, boolean caseSensitive, Map<String, Object> searchParams) {
		List<StorageCatalogVolume> volumeList = new ArrayList<>();
		List<FilterWithOp> filters = new ArrayList<>();
		for (Map.Entry<String, Object> entry : searchParams.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			filters.add(new FilterWithOp(entry.getKey(), caseSensitive ? "REGEX" : "REGEXCASEINSENSITIVE", entry.getValue().toString()));
		}
		StorageCatalogVolumesWrapper volumesWrapper = getVolumesWrapper(sessionId, null, null, null, null, true, filters);
		if (volumesWrapper != null && volumesWrapper.getChildren() != null) {
			for (StorageCatalogObjectWrapper<StorageCatalogVolume> volumeWrapper : volumesWrapper.getChildren()) {
				StorageCatalogVolume volume = volumeWrapper.getProperties().getItem();
				volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
				volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
				volumeList.add(volume);
			}
		}
		return volumeList.toArray(new StorageCatalogVolume[0]);
	}
}
