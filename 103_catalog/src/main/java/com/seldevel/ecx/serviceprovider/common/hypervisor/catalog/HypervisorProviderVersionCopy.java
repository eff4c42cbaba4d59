/*
 * Turns snapshot records read from catalogs into VersionCopy objects and filters them by storage
 * location and protection info. Each cloud or storage snapshot record becomes a SnapshotInfo with
 * source and destination VolumeInfo. SnapshotCopies groups them by session or protection time plus
 * sub-policy name and type, and each group becomes one VersionCopy whose mappings hold one
 * CopyInfo per record. The public lookups all go through getSnapshotVersionCopies or its cloud and
 * storage helpers, then apply checkStorageLocation and isValidCopy as needed. A version copy id is
 * its records' primary keys joined by "_", and getVersionCopy splits that id back into the keys.
 * The recovery catalog connection is opened once, lazily, and shared by all later storage lookups.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.cloud.types.CloudSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.StorageSnapshots;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopy;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorStorageLocation;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageCatalogPartner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Spring injects the data provider and catalog factory, so an instance must come from the
 * container before any lookup runs. The only state that changes after that is the cached recovery
 * catalog connection.
 */
public class HypervisorProviderVersionCopy {

    private final static Logger logger = LoggerFactory.getLogger(HypervisorProviderVersionCopy.class);

    /**
     * Separator used both to join primary keys into a version copy id and to join the parts of a
     * grouping key. String.split reads it as a regex, and "_" has no special meaning there, so the
     * split is literal.
     */
    private static final String VERSION_COPY_SPLIT_CH = "_";

    protected ProtectionCatalogProviderContext protectionCatalogProvider;

    @Autowired
    private HypervisorCatalogDataProvider catalogDataProvider;

    @Autowired
    private CatalogFactory catalogFactory;
    
    /**
     * Null until getRecoveryCatalog first runs; after that the same connection is reused, and it
     * is read only through that synchronized method.
     */
    private DTOCatalogProvider recoveryCatalogProvider;
    
	/**
	 * Used only to turn a partner catalog record into a map so its "container" entry can be read.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Resolves an id built by SnapshotCopies.getVersionCopies. It first looks up the keys as cloud
     * snapshots, then as storage snapshots by primary key only. It never returns null: when
     * neither lookup finds anything, the result is an empty VersionCopy with no id.
     */
    public VersionCopy getVersionCopy(String versionCopyId) {
        logger.info("Version copy Id:" + versionCopyId);
        VersionCopy versionCopy = new VersionCopy();
        // Example: "p1_p2" becomes ["p1", "p2"], and both keys are looked up together.
        String[] ids = versionCopyId.split(VERSION_COPY_SPLIT_CH);

        List<VersionCopy> versionCopies = getCloudSnapshotVersionCopies(Arrays.asList(ids), null);
        // Only the first group is returned. If the keys fall into several groups, the rest are
        // dropped, and which group comes first follows HashMap order.
        if (versionCopies.size() >= 1) {
            versionCopy = versionCopies.get(0);
        } else {
            // This fallback matches primary keys only and skips the partner bucket lookup, so
            // destinations found here have no bucket container.
            versionCopies = getStorageSnapshotVersionCopiesWithoutReplication(Arrays.asList(ids), null);
            if (versionCopies.size() >= 1) {
                versionCopy = versionCopies.get(0);
            }
        }
        return versionCopy;
    }

    /**
     * Splits each matching version copy into one protection point per mapping.
     * @param storageSnapshotIds
     * @param storageLocation
     * @return
     */
    public List<VersionCopy> getProtectionPoints(List<StorageSnapshot> storageSnapshotIds,
    		HypervisorStorageLocation storageLocation) {
        List<VersionCopy> filteredCopies = new ArrayList<VersionCopy>();
        // Cloud ids are null, so only storage snapshots are read, and no extra filters are
        // applied.
        List<VersionCopy> versionCopies = getSnapshotVersionCopies(null, storageSnapshotIds, null);
        for (VersionCopy versionCopy : versionCopies) {
            List<Object> mappings = versionCopy.getMappings();
            // storageLocation must be non-null because checkStorageLocation reads it directly.
            // Copies with no mappings are skipped.
            if(mappings == null || !checkStorageLocation(storageLocation, mappings)) {
            	continue;
            }

            for (Object mapping : mappings) {
                VersionCopy protectionPoint = new VersionCopy();
                // Every mapping is expected to be a CopyInfo as built by SnapshotCopies. Any other
                // type throws ClassCastException.
                CopyInfo copyInfo = (CopyInfo) mapping;
                List<Object> copyInfos = new ArrayList<Object>();
                copyInfos.add(copyInfo);
                // Example: version id "v1", uuid "pk7" and storage server "s3" give "v1.pk7.s3".
                // The mapping's destination must be non-null. getProtectionPoint reads parts 1 to
                // 3 of a four-part id, so callers are expected to prefix one extra part.
                String protectionPointId = copyInfo.getSnapshotVersionId() + "." + copyInfo.getSnapshotVersionUuid()
                + "." + copyInfo.getDestination().getStorageServerId();
                protectionPoint.setId(protectionPointId);

                // Copies five protection fields from the grouped copy into a fresh object for this
                // point.
                VersionCopy.ProtectionInfo protectionInfo = new VersionCopy.ProtectionInfo();
                VersionCopy.ProtectionInfo versionProtectionInfo = versionCopy.getProtectionInfo();
                protectionInfo.setPolicyName(versionProtectionInfo.getPolicyName());
                protectionInfo.setSubPolicyName(versionProtectionInfo.getSubPolicyName());
                protectionInfo.setSubPolicyType(versionProtectionInfo.getSubPolicyType());
                protectionInfo.setProtectionTime(versionProtectionInfo.getProtectionTime());
                protectionInfo.setCopyTime(versionProtectionInfo.getCopyTime());
                protectionPoint.setProtectionInfo(protectionInfo);

                protectionPoint.setName(versionCopy.getName());
                protectionPoint.setPrimary(versionCopy.isPrimary());
                protectionPoint.setSessionId(versionCopy.getSessionId());
                protectionPoint.setStorageProfileId(versionCopy.getStorageProfileId());
                protectionPoint.setSiteId(versionCopy.getSiteId());
                protectionPoint.setRecoveryPoint(versionCopy.getRecoveryPoint());

                protectionPoint.setProtectionInfo(versionCopy.getProtectionInfo());

                // Each point carries exactly one mapping, so it describes a single destination of
                // the grouped copy.
                protectionPoint.setMappings(copyInfos);
                filteredCopies.add(protectionPoint);
            }
        }
        return filteredCopies;
    }

    /**
     * Looks up a protection point by its id; the last three dot-separated parts identify the snapshot.
     * @param protectionPointId
     * @return
     */
    public VersionCopy getProtectionPoint(String protectionPointId) {
        logger.info("Protection Point Id:" + protectionPointId);
        VersionCopy versionCopy = new VersionCopy();
        List<String> ids = new ArrayList<String>();
        // Pattern.quote is needed because a bare "." in a regex matches any character and would
        // split the id at every position.
        String[] protectionPointIds = protectionPointId.split(Pattern.quote("."));
        // Ids with fewer than four parts return an empty copy with no id. Example: "v1.pk7.s3" has
        // only three parts.
        if(protectionPointIds.length<4){
            return versionCopy;
        }
        // Example: "x.v1.pk7.s3" gives "v1.pk7.s3". Part 0 and any parts after index 3 are
        // ignored, so "a.b.c.d.e" gives "b.c.d".
        ids.add(protectionPointIds[1]+"."+protectionPointIds[2]+"."+protectionPointIds[3]);

        // The rebuilt id is passed as a cloud snapshot id, so the first lookup matches cloud
        // snapshot primary keys. The fallback below matches storage snapshot primary keys.
        List<VersionCopy> versionCopies = getSnapshotVersionCopies(ids, null, null);
        if (versionCopies.size() >= 1) {
            versionCopy = versionCopies.get(0);
        } else {
            versionCopies = getStorageSnapshotVersionCopiesWithoutReplication(ids, null);
            if (versionCopies.size() >= 1) {
                versionCopy = versionCopies.get(0);
            }
        }
        // The requested id is written back even when nothing was found, so the caller always gets
        // its own id on the result.
        versionCopy.setId(protectionPointId);
        return versionCopy;
    }



    /**
     * Get version copies of the object, which already filtered by all conditions
     * @param cloudSnapshotIds
     * @param storageSnapshotIds
     * @param storageLocation
     * @param dtoObject
     * @param filters
     * @return
     */
    public List<VersionCopy> getVersionCopies(List<String> cloudSnapshotIds, List<StorageSnapshot> storageSnapshotIds,
    		HypervisorStorageLocation storageLocation, HypervisorObjectDTO dtoObject, List<JsonFilterWithOp> filters) {
        List<VersionCopy> filteredCopies = new ArrayList<VersionCopy>();

        // Groups both kinds of snapshot, applying the caller's filters in the catalog query,
        // before the location and protection checks below.
        List<VersionCopy> versionCopies = getSnapshotVersionCopies(cloudSnapshotIds, storageSnapshotIds, filters);
        ProtectionInfo.ProtectionMethod protectionMethod = null;
        // dtoObject must be non-null. Without protection info on it, every copy gets time 0 and a
        // null method.
        Long protectionTime = 0L;
        if (dtoObject.getProtectionInfo() != null) {
            protectionMethod = dtoObject.getProtectionInfo().getProtectionMethod();
            protectionTime = dtoObject.getProtectionInfo().getProtectionTime();
        }
        // Every copy is stamped before filtering, and its protection time and copy time are both
        // set to the object's protection time. The grouped copy's own copy time from
        // SnapshotCopies is not used here.
        for (VersionCopy versionCopy : versionCopies) {
            versionCopy.getProtectionInfo().setProtectionMethod(protectionMethod != null ? protectionMethod.toString() : null);
            versionCopy.getProtectionInfo().setProtectionTime(protectionTime);
            versionCopy.getProtectionInfo().setCopyTime(protectionTime);
            versionCopy.setVersionSessionId(dtoObject.getSessionId());
            versionCopy.setHypervisorId(dtoObject.getHypervisorManagementServerID());

            // check the version copy matches storage location
            List<Object> mappings = versionCopy.getMappings();
            // Unlike getProtectionPoints, a null storageLocation skips the location check, but a
            // copy with null mappings is always dropped.
            if (mappings == null
                    || (storageLocation != null && !checkStorageLocation(storageLocation, mappings))) {
                continue;
            }

            // The id comparison runs only when the object has protection info, so objects without
            // it keep every copy that passes the location check.
            if(dtoObject.getProtectionInfo() != null && isValidCopy(dtoObject.getProtectionInfo(),versionCopy) == false) {
                continue;
            }

            filteredCopies.add(versionCopy);

        }

        return filteredCopies;
    }

    /**
     * If the version copies do not match the version copies in the protection Info, this version copy is invalid
     * @param versionProtectionInfo
     * @param versionCopy
     * @return
     */
    private boolean isValidCopy(ProtectionInfo versionProtectionInfo, VersionCopy versionCopy) {
        // Accepts a copy only when the distinct snapshot version ids in the protection info equal
        // the distinct ids in its mappings. Example: info [A, B, A] with mappings [A, B] passes;
        // mappings [A, B, C] fail because C is left over; mappings [A] fail because B is missing.
        ProtectionInfo.StorageSnapshotInfo[] snapshots = versionProtectionInfo.getStorageSnapshots();
        List<Object> mappings = versionCopy.getMappings();
        Map<String,CopyInfo> idToMapping = new HashMap<String,CopyInfo>();
        // Mappings that are not CopyInfo are ignored. A later mapping with the same version id
        // replaces the earlier one, so duplicates count once.
        for (Object mappingObj : mappings) {
            if(mappingObj instanceof CopyInfo){
                CopyInfo mapping = (CopyInfo)(mappingObj);
                String id = mapping.getSnapshotVersionId();
                idToMapping.put(id,mapping);
            }
        }
        Set<String> checkedIds = new HashSet<String>();
        for (ProtectionInfo.StorageSnapshotInfo snapshotInfo : snapshots) {
            String id = snapshotInfo.getSnapshotVersionId();
            // Needed because each matched id is removed from the map below. Without this skip, a
            // repeated id in the protection info would look missing and reject the copy.
            if(checkedIds.contains(id)) {
                continue;
            }
            CopyInfo mapping = idToMapping.get(id);
            if(mapping == null) {
                return false;
            } else {
                // Removing matched ids leaves only unmatched mappings, which the emptiness check
                // below then rejects.
                idToMapping.remove(id);
                checkedIds.add((id));
            }
        }
        if(!idToMapping.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * storageLocation must not be null. A copy passes only if it satisfies each criterion that is
     * present; an absent criterion always passes.
     */
    private boolean checkStorageLocation(HypervisorStorageLocation storageLocation, List<Object> mappings) {

        if (storageLocation.getSiteStorages() != null
                && !checkSiteStorages(storageLocation.getSiteStorages(), mappings)) {
            return false;
        }

        if (storageLocation.getCloudLocation() != null
                && !checkCloudStorage(storageLocation.getCloudLocation(), mappings)) {
            return false;
        }

        return true;
    }

    private boolean checkCloudStorage(HypervisorStorageLocation.CloudLocation cloudLocation, List<Object> mappings) {
        // Checks that every mapping's destination matches all cloud criteria that are set.
        if (cloudLocation == null) {
            return true;
        }

        // With no criterion set, any copy passes, including one with no mappings.
        if (cloudLocation.getCloudId() == null &&
                cloudLocation.getOffloadPartnerType() == null &&
                cloudLocation.getOffloadProvider() == null) {
            return true;
        }

        // Once any criterion is set, a copy must have at least one mapping to pass.
        if (mappings == null || mappings.size() <= 0) {
            return false;
        }

        // Every mapping must match. A single null mapping, null destination or mismatch rejects
        // the whole copy.
        for (Object copyMapping : mappings) {
            CopyInfo copyInfo = (CopyInfo) copyMapping;
            if (copyInfo == null) {
                return false;
            }

            VolumeInfo destination = copyInfo.getDestination();
            if (destination == null) {
                return false;
            }

            // The location's cloud id is compared with the destination's offload provider id, not
            // with a node id.
            if (cloudLocation.getCloudId() != null &&
                    !cloudLocation.getCloudId().equals(destination.getOffloadProviderId())) {
                return false;
            }

            if (cloudLocation.getOffloadPartnerType() != null) {
                if (!cloudLocation.getOffloadPartnerType().equals(copyInfo.getStorageType())) {
                    return false;
                }
            } else {
                // Without a partner type, only "cloud" or "archive" storage types pass. Cloud
                // snapshots built in this class always carry "cloud".
                if (!"cloud".equals(copyInfo.getStorageType()) &&
                        !"archive".equals(copyInfo.getStorageType())) {
                    return false;
                }
            }
            if (cloudLocation.getOffloadProvider() != null) {
                if (!cloudLocation.getOffloadProvider().equals(destination.getOffloadProvider())) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean checkSiteStorages(Map<String, List<String>> siteStorages, List<Object> mappings) {

        // siteStorages maps a storage type to its allowed node ids. A null or empty map puts no
        // limit on site.
        if (siteStorages == null || siteStorages.size() <= 0) {
            return true;
        }

        if (siteStorages.size() <= 0) {
            return false;
        }

        // With a non-empty map, a copy needs at least one mapping to pass.
        if (mappings == null || mappings.size() <= 0) {
            return false;
        }
        // Every mapping must have its destination node listed under its own storage type. One miss
        // rejects the copy.
        for (Object copyMapping : mappings) {
            CopyInfo copyInfo = (CopyInfo) copyMapping;
            if (copyInfo == null){
                return false;
            }

            VolumeInfo destination = copyInfo.getDestination();
            if (destination == null) {
                return false;
            }

            // check if the destination volume is in sites
            if (siteStorages != null) {
                // The lookup uses the storage type exactly as stored, so a type missing from the
                // map, or differing in case, rejects the copy.
                List<String> storageIds = siteStorages.get(copyInfo.getStorageType());
                if (storageIds == null) {
                    return false;
                }

                boolean matched = false;
                for (String id : storageIds) {
                    // Node ids are compared ignoring case, and null entries are skipped. Example:
                    // {"vsnap": ["NODE1"]} accepts a "vsnap" mapping whose destination node id is
                    // "node1".
                    if (id != null && id.equalsIgnoreCase(destination.getNodeId())) {
                        matched = true;
                    }
                }
                if (!matched) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * check if the version copy is in the sites
     * @param storageLocation
     * @param cloudSnapshotIds
     * @param storageSnapshots
     * @param filters
     * @return
     */
    boolean isVersionCopiesInSite(HypervisorStorageLocation storageLocation, List<String> cloudSnapshotIds,
                                          List<StorageSnapshot> storageSnapshots, List<JsonFilterWithOp> filters) {
        // Unlike getVersionCopies, this applies neither dto stamping nor the protection info
        // check.
        List<VersionCopy> versionCopies = getSnapshotVersionCopies(cloudSnapshotIds,
                storageSnapshots, filters);
        // No copies at all means not in site, even when no location is given.
        if (versionCopies == null || versionCopies.size() <= 0) {
            return false;
        }
        // With no location criteria, any existing copy counts.
        if (storageLocation == null || (storageLocation.getSiteStorages() == null
                && storageLocation.getCloudLocation() == null)) {
            return true;
        }

        // One matching copy is enough. Copies with null mappings fail only if a location criterion
        // is actually set.
        for (VersionCopy versionCopy : versionCopies) {
            if (checkStorageLocation(storageLocation, versionCopy.getMappings())) {
                return true;
            }
        }
        return false;
    }    

    public List<VersionCopy> getVersionCopiesIncludingPartial(StorageSnapshots snapshots) {
        // A null argument returns an immutable empty list, so callers must not add to it.
        if (snapshots == null) {
            return Collections.emptyList();
        }

        // No location or protection checks run here, so copies whose mappings do not match the
        // protection info are returned too.
        return getSnapshotVersionCopies(snapshots.getCloudSnapshotIds(), snapshots.getStorageSnapshotIds(), null);
    }
    
    public List<VersionCopy> getSnapshotVersionCopies(List<String> cloudSnapshotIds,
            List<StorageSnapshot> storageSnapshotIds, List<JsonFilterWithOp> filters) {
		// Cloud and storage snapshots are grouped in separate SnapshotCopies instances, so records
		// of the two kinds never merge into one copy even when their keys are equal. Cloud copies
		// come first in the result.
		List<VersionCopy> versionCopies = new ArrayList<VersionCopy>();
		if (null != cloudSnapshotIds && cloudSnapshotIds.size() > 0) {
			versionCopies.addAll(getCloudSnapshotVersionCopies(cloudSnapshotIds, filters));
		}
		if (null != storageSnapshotIds && storageSnapshotIds.size() > 0) {
			versionCopies.addAll(getStorageSnapshotVersionCopies(storageSnapshotIds, filters));
		}
		return versionCopies;
	}    

    /**
     * Get storagesnapshot from catalog by snapshot ids and group them into version copies.
     * @param storageSnapshots
     * @param filters
     * @return
     */
    private List<VersionCopy> getStorageSnapshotVersionCopiesWithoutReplication(
            List<String> storageSnapshots, List<JsonFilterWithOp> filters) {

        // Empty or null ids skip the query and return an empty list.
        SnapshotCopies snapshotCopies = new SnapshotCopies();
        if (storageSnapshots != null && storageSnapshots.size() > 0) {
            // Ids are matched only against primary keys. The bucket argument is null, so no
            // partner lookup happens on this path.
            List<StorageCatalogSnapshot> snapshots = catalogDataProvider.getSnapshotCopies(
                    "storagesnapshot",
                    storageSnapshots,
                    "pk", filters);

            for (StorageCatalogSnapshot snapshot : snapshots) {
                snapshotCopies.addSnapshot(getStorageSnapshotInfo(snapshot, null));
            }
        }
        return snapshotCopies.getVersionCopies();
    }

    /**
     * Get storagesnapshot from catalog by snapshot ids or snapshot version ids and group them into version copies.
     * @param storageSnapshots
     * @param filters
     * @return
     */
    private List<VersionCopy> getStorageSnapshotVersionCopies(
            List<StorageSnapshot> storageSnapshots, List<JsonFilterWithOp> filters) {

        SnapshotCopies snapshotCopies = new SnapshotCopies();
        
        logger.info("~~~getRecoveryCatalog: ");
        // The catalog connection is fetched before the input is checked, so the first call opens
        // it even when there is nothing to look up.
        DTOCatalogProvider catalogProvider = getRecoveryCatalog();
        logger.info("~~~getRecoveryCatalog end: ");
        
        if (storageSnapshots != null && storageSnapshots.size() > 0) {
            List<String> storageSnapshotIds = new ArrayList<String>();
            List<String> storageVersionIds = new ArrayList<String>();
            // A snapshot version id takes precedence over the snapshot id. An entry with neither
            // is dropped without notice.
            for (StorageSnapshot storageSnapshot : storageSnapshots) {
                if (storageSnapshot.getSnapshotVersionId() != null) {
                    storageVersionIds.add(storageSnapshot.getSnapshotVersionId());
                } else if (storageSnapshot.getStorageSnapshotId() != null) {
                    storageSnapshotIds.add(storageSnapshot.getStorageSnapshotId());
                }
            }
            if (storageSnapshotIds.size() > 0) {              
                logger.info("~~~catalogDataProvider.getSnapshotCopies: "+ storageSnapshotIds);
                // Entries given by snapshot id are matched against primary keys.
                List<StorageCatalogSnapshot> snapshots = catalogDataProvider.getSnapshotCopies(
                        "storagesnapshot",
                        storageSnapshotIds,
                        "pk", filters);
                logger.info("~~~catalogDataProvider.getSnapshotCopies end: "+ storageSnapshotIds);
                for (StorageCatalogSnapshot snapshot : snapshots) {
                    String bucketNameContainer = null;
                    
                    // Offloaded snapshots take the bucket container from their partner
                    if( snapshot.getOffloadPartnerId() != null) {            
                    	// One partner query runs per offloaded snapshot; results are not cached
                    	// between snapshots.
                    	String partnerId = snapshot.getOffloadPartnerId();
                    	List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec( "partnerId", "=", partnerId);
                    	String filter = ApiFilterUtils.getFilterString( filterSpecs );
                    	logger.info("~~~catalogProvider.query(new StorageCatalogPartner(): "+ partnerId);
                    	// Only the first returned partner is used for the bucket container.
                    	List<StorageCatalogPartner> dbs = catalogProvider.query(new StorageCatalogPartner(), filter, null, 0, 1, FilterCriteria.CollectionCriteria.BASEONLY.name() );
                    	logger.info("~~~catalogProvider.query(new StorageCatalogPartner() end: "+ partnerId); 
                    	
                    	// If no partner is found, the bucket container stays null and the snapshot
                    	// is still added.
                    	if( dbs != null && dbs.size()>0 ) {
                     	     logger.info("~~~ mapper.convertValue: "+ partnerId);
                     	     try {
	                     		@SuppressWarnings("unchecked")
								Map<String,String> map = objectMapper.convertValue(dbs.get(0), HashMap.class);
	                    	    bucketNameContainer = map.get("container");
                     	     }catch(Exception e) {
                     	    	 logger.info("ERROR HyperVisorProviderCody cast StorageCatalogPartner to hashmap failed"+e);
                     	     }
                    	     logger.info("~~~ mapper.convertValue end: "+ partnerId);
                    	}
                    }
                    
                    snapshotCopies.addSnapshot(getStorageSnapshotInfo(snapshot, bucketNameContainer));
                }

            }
            if (storageVersionIds.size() > 0) {
                logger.info("~~~catalogDataProvider.getSnapshotCopies snapshotVersionId: "+ storageVersionIds);
                // Entries given by version id are matched on the snapshotVersionId field instead.
                // These destinations never get a bucket container.
                List<StorageCatalogSnapshot> replicaSnapshots = catalogDataProvider.getSnapshotCopies(
                        "storagesnapshot",
                        storageVersionIds,
                        "snapshotVersionId", filters);
                logger.info("~~~catalogDataProvider.getSnapshotCopies snapshotVersionId end: "+ storageVersionIds);
                // Both query results feed the same SnapshotCopies, so records from the two queries
                // with the same key merge into one version copy.
                for (StorageCatalogSnapshot snapshot : replicaSnapshots) {
                    snapshotCopies.addSnapshot(getStorageSnapshotInfo(snapshot, null));
                }
            }

        }
        return snapshotCopies.getVersionCopies();
    }
    
    /**
     * synchronized so that concurrent first callers cannot open two connections. Once set, the
     * same provider is returned on every call.
     */
    private synchronized DTOCatalogProvider  getRecoveryCatalog() {
        if(recoveryCatalogProvider == null)
        {
             Catalog catalog = catalogFactory.getCatalog( "recovery", null );
             recoveryCatalogProvider = catalog.connect( null );
        }

      return recoveryCatalogProvider;
    }    

    /**
     * Get cloudsnapshot from catalog by snapshot ids and group them into version copies.
     * @param cloudSnapshotIds
     * @param filters
     * @return
     */
    private List<VersionCopy> getCloudSnapshotVersionCopies(List<String> cloudSnapshotIds, List<JsonFilterWithOp> filters) {
        SnapshotCopies snapshotCopies = new SnapshotCopies();
        if (cloudSnapshotIds != null && cloudSnapshotIds.size() > 0) {
            // Ids are matched against cloud snapshot primary keys.
            List<CloudSnapshot> snapshots = catalogDataProvider.getSnapshotCopies(
                    "cloudsnapshot",
                    cloudSnapshotIds,
                    "pk", filters);
            for (CloudSnapshot snapshot : snapshots) {
                SnapshotInfo snapshotInfo = new SnapshotInfo();

                // Every cloud snapshot must have protection info; its fields are read without a
                // null check.
                ProtectionInfo protectionInfo = snapshot.getProtectionInfo();
                String policyName = protectionInfo .getPolicyName();;
                String subPolicyName = protectionInfo.getSubPolicyName();
                String subPolicyType = protectionInfo.getSubPolicyType();
                long protectionTime = protectionInfo.getProtectionTime();
                long sessionIdL = snapshot.getSessionId();
                String pk = snapshot.getPrimaryKey();
                snapshotInfo.setPolicyName(policyName);
                snapshotInfo.setSubPolicyName(subPolicyName);
                snapshotInfo.setSessionId(sessionIdL);
                snapshotInfo.setSubPolicyType(subPolicyType);
                snapshotInfo.setProtectionTime(protectionTime);
                snapshotInfo.setPrimaryKey(pk);
                // The version uuid is the primary key. No snapshot version id is ever set on this
                // path, so mappings built from cloud snapshots carry a null version id.
                snapshotInfo.setVersionUuid(pk);

                String destNodeName = snapshot.getHost();
                String dstProvNodeId = snapshot.getProviderNodeId();
                String destSnapshotName = snapshot.getName();
                String destSiteId = snapshot.getSiteId();
                String dstVolumeKey = snapshot.getParentPrimaryKey();

                VolumeInfo dstVolInfo = new VolumeInfo();
                dstVolInfo.setNodeName(destNodeName);
                // For cloud snapshots, the destination node id is the provider node id, which
                // checkSiteStorages compares with site node ids.
                dstVolInfo.setNodeId(dstProvNodeId);
                dstVolInfo.setVolumePk(dstVolumeKey);
                dstVolInfo.setSnapshotName(destSnapshotName);
                dstVolInfo.setSiteId(destSiteId);

                VolumeInfo srcVolInfo = new VolumeInfo();
                ProtectionInfo.VolumeInfo primaryVolume = protectionInfo.getPrimaryVolumeInfo();
                // Without primary volume info, the snapshot counts as primary and its source
                // mirrors the destination.
                if (primaryVolume == null) {
                    snapshotInfo.setPrimary(true);
                    srcVolInfo.setVolumePk(dstVolumeKey);
                    srcVolInfo.setNodeName(destNodeName);
                    srcVolInfo.setSnapshotName(destSnapshotName);
                    srcVolInfo.setSiteId(destSiteId);
                    srcVolInfo.setNodeId(dstProvNodeId);
                } else {
                    String srcNodeName = primaryVolume.getNodeName();
                    String srcVolumeName = primaryVolume.getName();
                    String srcProvNodeId = primaryVolume.getProviderNodeId();
                    String srcVolumeKey = primaryVolume.getPrimaryKey();
                    // A copy made from a primary volume has no source snapshot name.
                    String srcSnapshotName = null;
                    String srcSiteId = primaryVolume.getSiteId();
                    srcVolInfo.setNodeName(srcNodeName);
                    srcVolInfo.setVolumeName(srcVolumeName);
                    srcVolInfo.setNodeId(srcProvNodeId);
                    srcVolInfo.setVolumePk(srcVolumeKey);
                    srcVolInfo.setSnapshotName(srcSnapshotName);
                    srcVolInfo.setSiteId(srcSiteId);
                }

                snapshotInfo.setSrcVolume(srcVolInfo);
                snapshotInfo.setDestVolume(dstVolInfo);
                // Cloud snapshots always get storage type "cloud". The storage profile, site id
                // and recovery point are not set on this path.
                snapshotInfo.setStorageType("cloud");
                snapshotCopies.addSnapshot(snapshotInfo);
            }
        }
        return snapshotCopies.getVersionCopies();
    }

    private SnapshotInfo getStorageSnapshotInfo(StorageCatalogSnapshot snapshot, String bucketName) {
        SnapshotInfo snapshotInfo = new SnapshotInfo();

        ProtectionInfo protectionInfo = snapshot.getProtectionInfo();
        // Empty strings and zero are the defaults when protection info is absent or a getter
        // throws. Empty strings still pass toUpperCase in addSnapshot, whereas null would not.
        String policyName = "";
        String subPolicyName = "";
        String subPolicyType = "";
        long protectionTime = 0L;
        // Collects the values read so far; it is used only in the log message if a getter throws.
        StringBuffer sb = new StringBuffer();

        sb.append("Get protectionInfo from a snapsot ");
        if (protectionInfo == null) {
            logger.info("Cannot get protectionInfo from a snapsot");
        } else {
            // If a getter throws, the values already read are kept and the rest stay at their
            // defaults.
            try {
                policyName = protectionInfo.getPolicyName();;
                sb.append("policyName:" + policyName + " ");
                subPolicyName = protectionInfo.getSubPolicyName();
                sb.append("subPolicyName:" + subPolicyName + " ");
                subPolicyType = protectionInfo.getSubPolicyType();
                sb.append("subPolicyType:" + subPolicyType + " ");
                protectionTime = protectionInfo.getProtectionTime();
                sb.append("protectionTime:" + String.valueOf(protectionTime) + " ");
            } catch (Exception e) {
                logger.info("Exceptions occurs when get entries from protectionInfo." + sb.toString() + " e=" + e);
            }
        }

        long sessionId = snapshot.getSessionId();
        String pk = snapshot.getPrimaryKey();
        snapshotInfo.setPolicyName(policyName);
        snapshotInfo.setSubPolicyName(subPolicyName);
        snapshotInfo.setSessionId(sessionId);
        snapshotInfo.setSubPolicyType(subPolicyType);
        snapshotInfo.setProtectionTime(protectionTime);
        snapshotInfo.setPrimaryKey(pk);
        snapshotInfo.setVersionUuid(pk);
        // Left null when the record has no version id, which affects the id matching in
        // isValidCopy.
        if (snapshot.getSnapshotVersionId() != null) {
            snapshotInfo.setSnapshotVersionId(snapshot.getSnapshotVersionId());
        }
        if (protectionInfo != null && protectionInfo.getStorageProfileName() != null) {
            snapshotInfo.setStorageProfileName(protectionInfo.getStorageProfileName());
        }

        String storageServerId = snapshot.getStorageServerId();
        // For storage snapshots, the destination node id is the storage id; checkSiteStorages
        // compares it with site node ids.
        String dstProvNodeId = snapshot.getStorageId();
        String dstProvNodeName = snapshot.getHost();
        String destSnapshotName = snapshot.getName();
        String destSiteId = snapshot.getSiteId();
        String dstVolumeKey = snapshot.getStorageVolumeId();
        String dstVolumeName = snapshot.getStorageVolumeName();

        VolumeInfo dstVolInfo = new VolumeInfo();
        dstVolInfo.setNodeId(dstProvNodeId);
        dstVolInfo.setNodeName(dstProvNodeName);
        dstVolInfo.setVolumePk(dstVolumeKey);
        dstVolInfo.setVolumeName(dstVolumeName);
        dstVolInfo.setSnapshotName(destSnapshotName);
        dstVolInfo.setSiteId(destSiteId);
        dstVolInfo.setStorageServerId(storageServerId);
        dstVolInfo.setOffloadProviderId(snapshot.getOffloadProviderId());        
        dstVolInfo.setOffloadPartnerId( snapshot.getOffloadPartnerId() );
        dstVolInfo.setOffloadPartnerType( snapshot.getOffloadPartnerType() );
        // Null except for offloaded snapshots read by primary key in
        // getStorageSnapshotVersionCopies.
        dstVolInfo.setBucketNameContainer(bucketName);
        
        // The offload provider compared in checkCloudStorage comes from the protection info, not
        // from the snapshot record itself.
        if (snapshot.getProtectionInfo() != null && snapshot.getProtectionInfo().getOffloadInfo() != null) {
            dstVolInfo.setOffloadProvider(snapshot.getProtectionInfo().getOffloadInfo().getOffloadProvider());
        }

        VolumeInfo srcVolInfo = new VolumeInfo();
        ProtectionInfo.VolumeInfo primaryVolume = protectionInfo != null ? protectionInfo.getPrimaryVolumeInfo() : null;
        // The same primary rule as for cloud snapshots: without primary volume info, the source
        // mirrors the destination. Here the storage server id is copied as well.
        if (primaryVolume == null) {
            snapshotInfo.setPrimary(true);
            srcVolInfo.setVolumePk(dstVolumeKey);
            srcVolInfo.setVolumeName(dstVolumeName);
            srcVolInfo.setSnapshotName(destSnapshotName);
            srcVolInfo.setSiteId(destSiteId);
            srcVolInfo.setNodeId(dstProvNodeId);
            srcVolInfo.setStorageServerId(storageServerId);
        } else {
            String srcNodeName = primaryVolume.getNodeName();
            String srcVolumeName = primaryVolume.getName();
            String srcProvNodeId = primaryVolume.getProviderNodeId();
            String srcVolumeKey = primaryVolume.getPrimaryKey();
            String srcSnapshotName = null;
            String srcSiteId = primaryVolume.getSiteId();
            srcVolInfo.setNodeName(srcNodeName);
            srcVolInfo.setVolumeName(srcVolumeName);
            srcVolInfo.setNodeId(srcProvNodeId);
            srcVolInfo.setVolumePk(srcVolumeKey);
            srcVolInfo.setSnapshotName(srcSnapshotName);
            srcVolInfo.setSiteId(srcSiteId);
            // For a copy made from a primary volume, the source's storage server id is filled from
            // that volume's provider node id.
            srcVolInfo.setStorageServerId(srcProvNodeId);
        }

        String storageType = snapshot.getStorageType();

        snapshotInfo.setSrcVolume(srcVolInfo);
        snapshotInfo.setDestVolume(dstVolInfo);
        snapshotInfo.setStorageType(storageType);
        snapshotInfo.setStorageProfileId(protectionInfo != null ? protectionInfo.getStorageProfileId() : null);
        snapshotInfo.setSiteId(snapshot.getSiteId());
        snapshotInfo.setRecoveryPoint(snapshot.getRecoveryPoint());

        return snapshotInfo;
    }

    /**
     * Collects SnapshotInfo records under grouping keys. Each lookup creates a fresh instance, so
     * groups never span separate calls.
     */
    public static class SnapshotCopies {
        private Map<String, List<SnapshotInfo>> copies = new HashMap<String, List<SnapshotInfo>>();

        /**
         * Sub-policy name and type must be non-null, since both are upper-cased to build the key.
         */
        public void addSnapshot(SnapshotInfo snapshotInfo) {
            long sessionId = snapshotInfo.getSessionId();

            String key;
            // The upper-cased values are used only inside the key. The offload and replication
            // test below compares the unconverted type, so a lowercase "replication" is grouped by
            // session.
            String subPolicyName = snapshotInfo.getSubPolicyName().toUpperCase();
            String subPolicyType = snapshotInfo.getSubPolicyType().toUpperCase();
            // Offload and replication copies are grouped by protection time, all others by session
            if (!"SPPOFFLOAD".equals(snapshotInfo.getSubPolicyType())
            		&& !"REPLICATION".equals(snapshotInfo.getSubPolicyType())) {
                // Example: session 42, sub-policy "Gold", type "snapshot" gives
                // "42_GOLD_SNAPSHOT".
                key = String.valueOf(sessionId) + VERSION_COPY_SPLIT_CH + subPolicyName + VERSION_COPY_SPLIT_CH
                		+ subPolicyType;
            } else {
                // Example: protection time 5000, sub-policy "Gold", type "REPLICATION" gives
                // "5000_GOLD_REPLICATION".
                key = String.valueOf(snapshotInfo.getProtectionTime()) + VERSION_COPY_SPLIT_CH + subPolicyName
                        + VERSION_COPY_SPLIT_CH + subPolicyType;
            }
            // Records with an equal key are appended to the same list and later become one version
            // copy.
            List<SnapshotInfo> snapshots = copies.get(key);
            if (snapshots == null) {
                snapshots = new ArrayList<SnapshotInfo>();
                copies.put(key, snapshots);
            }
            snapshots.add(snapshotInfo);
        }

        /**
         * Builds one VersionCopy per key. The order of the result follows HashMap iteration and is
         * not stable.
         */
        public List<VersionCopy> getVersionCopies() {
            List<VersionCopy> versionCopies = new ArrayList<VersionCopy>();
            for (Map.Entry<String, List<SnapshotInfo>> copy : copies.entrySet()) {
                VersionCopy versionCopy = new VersionCopy();
                List<SnapshotInfo> snapshots = copy.getValue();
                List<Object> mappings = new ArrayList<Object>();
                SnapshotInfo oneSnapshot = null;
                StringBuilder sbId = new StringBuilder();
                for (SnapshotInfo snapshotInfo : snapshots) {
                    // The first record in a group supplies all copy-level metadata. Each list has
                    // at least one record, since lists are created only when one is added.
                    if (oneSnapshot == null) {
                        oneSnapshot = snapshotInfo;
                    }
                    CopyInfo copyInfo = new CopyInfo();
                    copyInfo.setSource(snapshotInfo.getSrcVolume());
                    copyInfo.setDestination(snapshotInfo.getDestVolume());
                    copyInfo.setSnapshotVersionUuid(snapshotInfo.getVersionUuid());
                    copyInfo.setSnapshotVersionId(snapshotInfo.getSnapshotVersionId());
                    copyInfo.setStorageType(snapshotInfo.getStorageType());
                    mappings.add(copyInfo);
                    // Example: primary keys "p1" and "p2" give the id "p1_p2", which
                    // getVersionCopy splits back on "_".
                    if (sbId.length() > 0) {
                        sbId.append(VERSION_COPY_SPLIT_CH);
                    }
                    // Take the destination primary key as the UUID
                    sbId.append(snapshotInfo.getPrimaryKey());
                }

                versionCopy.setId(sbId.toString());

                // Add protection information
                VersionCopy.ProtectionInfo protectionInfo = new VersionCopy.ProtectionInfo();
                protectionInfo.setPolicyName(oneSnapshot.getPolicyName());
                protectionInfo.setSubPolicyName(oneSnapshot.getSubPolicyName());
                protectionInfo.setSubPolicyType(oneSnapshot.getSubPolicyType());

                // Example: policy "daily" with protection time 5000 gives the name "daily.5000".
                versionCopy.setName(oneSnapshot.getPolicyName() + "." + oneSnapshot.getProtectionTime());
                versionCopy.setPrimary(oneSnapshot.isPrimary());

                versionCopy.setSessionId(String.valueOf(oneSnapshot.getSessionId()));

                versionCopy.setCopyTime(oneSnapshot.getProtectionTime());

                // Add storage profile info
                versionCopy.setStorageProfileId(oneSnapshot.getStorageProfileId());
                versionCopy.setStorageProfileName(oneSnapshot.getStorageProfileName());

                // Add site id
                versionCopy.setSiteId(oneSnapshot.getSiteId());

                // Add recovery point
                versionCopy.setRecoveryPoint(oneSnapshot.getRecoveryPoint());

                versionCopy.setProtectionInfo(protectionInfo);
                versionCopy.setMappings(mappings);
                versionCopies.add(versionCopy);
            }

            return versionCopies;
        }
    }

    /**
     * One source-to-destination pair inside a version copy's mappings. Location checks and
     * isValidCopy read the destination, storage type and version id.
     */
    public static class CopyInfo {
        /**
         * Both builders fill this with the record's primary key.
         */
        private String snapshotVersionUuid;
        private String snapshotVersionId;
        private VolumeInfo source;
        private VolumeInfo destination;
        private String storageType;

        public String getStorageType() {
            return storageType;
        }

        public void setStorageType(String storageType) {
            this.storageType = storageType;
        }

        public VolumeInfo getSource() {
            return source;
        }

        public void setSource(VolumeInfo source) {
            this.source = source;
        }

        public VolumeInfo getDestination() {
            return destination;
        }

        public void setDestination(VolumeInfo destination) {
            this.destination = destination;
        }

        public String getSnapshotVersionUuid() {
            return snapshotVersionUuid;
        }

        public void setSnapshotVersionUuid(String snapshotId) {
            this.snapshotVersionUuid = snapshotId;
        }

        public String getSnapshotVersionId() {
            return snapshotVersionId;
        }

        public void setSnapshotVersionId(String snapshotVersionId) {
            this.snapshotVersionId = snapshotVersionId;
        }

        /**
         * Only source and destination appear in the text; ids and storage type are left out.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("source:" + source);
            sb.append("destination:" + destination);
            return sb.toString();
        }
    }

    /**
     * One end of a copy. The destination side is what checkCloudStorage and checkSiteStorages
     * inspect.
     */
    public static class VolumeInfo {
        private String nodeName;
        /**
         * Storage id for storage snapshots and provider node id for cloud snapshots; site checks
         * compare it ignoring case.
         */
        private String nodeId;
        private String vServerName;
        private String storageServerId;
        private String volumeName;
        private String volumePk;
        private String snapshotName;
        private String siteId;
        private String offloadProvider;
        /**
         * Compared with the cloud location's cloud id in checkCloudStorage.
         */
        private String offloadProviderId;
        private String offloadPartnerId;
        private String offloadPartnerType;
        /**
         * Filled from the partner record's "container" entry, and only for offloaded snapshots
         * looked up by primary key.
         */
        private String bucketNameContainer;


        public String getNodeName() {
            return nodeName;
        }

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }

        public String getNodeId() {
            return nodeId;
        }

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        public String getvServerName() {
            return vServerName;
        }

        public void setvServerName(String vServerName) {
            this.vServerName = vServerName;
        }

        public String getStorageServerId() {
            return storageServerId;
        }

        public void setStorageServerId(String storageServerId) {
            this.storageServerId = storageServerId;
        }

        public String getVolumeName() {
            return volumeName;
        }

        public void setVolumeName(String volumeName) {
            this.volumeName = volumeName;
        }

        public String getVolumePk() {
            return volumePk;
        }

        public void setVolumePk(String volumePk) {
            this.volumePk = volumePk;
        }

        public String getSnapshotName() {
            return snapshotName;
        }

        public void setSnapshotName(String snapshotName) {
            this.snapshotName = snapshotName;
        }

        public String getSiteId() {
            return siteId;
        }

        public void setSiteId(String siteId) {
            this.siteId = siteId;
        }

        public String getOffloadProvider() {
            return offloadProvider;
        }

        public void setOffloadProvider(String offloadProvider) {
            this.offloadProvider = offloadProvider;
        }

        public String getOffloadProviderId() {
            return offloadProviderId;
        }

        public void setOffloadProviderId(String offloadProviderId) {
            this.offloadProviderId = offloadProviderId;
        }

        public String getOffloadPartnerId() {
            return offloadPartnerId;
        }

        public void setOffloadPartnerId(String offloadPartnerId) {
            this.offloadPartnerId = offloadPartnerId;
        }

        public String getOffloadPartnerType() {
            return offloadPartnerType;
        }

        public void setOffloadPartnerType(String offloadPartnerType) {
            this.offloadPartnerType = offloadPartnerType;
        }

        /**
         * The text shows only node, vserver and volume names.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("node:" + nodeName);
            sb.append(",vserver:" + vServerName);
            sb.append(",volume:" + volumeName);
            return sb.toString();
        }
        public String getBucketNameContainer() {
    		return bucketNameContainer;
    	}

    	public void setBucketNameContainer(String bucketName ) {
    		this.bucketNameContainer  = bucketName;
    	}        
    }

    /**
     * One catalog record, flattened and ready for grouping. Session id, protection time and
     * sub-policy fields form its grouping key.
     */
    public static class SnapshotInfo {
        private String policyName;
        private String subPolicyName;
        private String subPolicyType;
        private long sessionId;
        private long protectionTime;
        private boolean primary;
        /**
         * Its accessors are private, yet SnapshotCopies and the outer class still use them,
         * because Java allows access within the enclosing class. This key is joined into the
         * version copy id.
         */
        private String pk;
        private String versionUuid;
        private String snapshotVersionId;
        private VolumeInfo srcVolume;
        private VolumeInfo destVolume;
        private String storageType;
        private Long storageProfileId;
        /**
         * The storage profile this snapshot belongs to
         */
        private String storageProfileName;
        private String siteId;
        /**
         * The recovery point it belongs to
         */
        private String recoveryPoint;


        public String getStorageType() {
            return storageType;
        }

        public void setStorageType(String storageType) {
            this.storageType = storageType;
        }

        public String getPolicyName() {
            return policyName;
        }

        public void setPolicyName(String policyName) {
            this.policyName = policyName;
        }

        public String getSubPolicyName() {
            return subPolicyName;
        }

        public void setSubPolicyName(String subPolicyName) {
            this.subPolicyName = subPolicyName;
        }

        public String getSubPolicyType() {
            return subPolicyType;
        }

        public void setSubPolicyType(String subPolicyType) {
            this.subPolicyType = subPolicyType;
        }

        public long getSessionId() {
            return sessionId;
        }

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public long getProtectionTime() {
            return protectionTime;
        }

        public void setProtectionTime(long protectionTime) {
            this.protectionTime = protectionTime;
        }

        public VolumeInfo getSrcVolume() {
            return srcVolume;
        }

        public void setSrcVolume(VolumeInfo srcVolume) {
            this.srcVolume = srcVolume;
        }

        public VolumeInfo getDestVolume() {
            return destVolume;
        }

        public void setDestVolume(VolumeInfo destVolume) {
            this.destVolume = destVolume;
        }

        public boolean isPrimary() {
            return primary;
        }

        public void setPrimary(boolean primary) {
            this.primary = primary;
        }

        private String getPrimaryKey() {
            return pk;
        }

        public String getVersionUuid() {
            return versionUuid;
        }

        public void setVersionUuid(String versionUuid) {
            this.versionUuid = versionUuid;
        }

        public String getSnapshotVersionId() {
            return snapshotVersionId;
        }

        public void setSnapshotVersionId(String snapshotVersionId) {
            this.snapshotVersionId = snapshotVersionId;
        }

        private void setPrimaryKey(String pk) {
            this.pk = pk;
        }

        public Long getStorageProfileId() {
            return storageProfileId;
        }

        public void setStorageProfileId(Long storageProfileId) {
            this.storageProfileId = storageProfileId;
        }

        public String getStorageProfileName() {
            return storageProfileName;
        }

        public void setStorageProfileName(String storageProfileName) {
            this.storageProfileName = storageProfileName;
        }

        public String getSiteId() {
            return siteId;
        }

        public void setSiteId(String siteId) {
            this.siteId = siteId;
        }

        public String getRecoveryPoint() {
            return recoveryPoint;
        }

        public void setRecoveryPoint(String recoveryPoint) {
            this.recoveryPoint = recoveryPoint;
        }

    }



    /**
     * Request form for a storage snapshot lookup. When both ids are set, the version id wins and
     * the snapshot id is ignored.
     */
    public static class StorageSnapshot {
        private String storageSnapshotId;
        private String snapshotVersionId;

        public StorageSnapshot(String storageSnapshotId, String snapshotVersionId) {
            this.storageSnapshotId = storageSnapshotId;
            this.snapshotVersionId = snapshotVersionId;
        }

        public String getStorageSnapshotId() {
            return storageSnapshotId;
        }

        public void setStorageSnapshotId(String storageSnapshotId) {
            this.storageSnapshotId = storageSnapshotId;
        }

        public String getSnapshotVersionId() {
            return snapshotVersionId;
        }

        public void setSnapshotVersionId(String snapshotVersionId) {
            this.snapshotVersionId = snapshotVersionId;
        }

    }

}
