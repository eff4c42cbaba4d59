/*
 * Caches, for each hypervisor, which tag metadata paths are linked to each catalog object, and
 * answers which related paths belong to a given metadata path. populateCache reads tags from the
 * hypervisor catalog, then the objects carrying them, then all volumes and hosts under the same
 * filter, and records each through saveIndirectRelation; getRelPaths later reads the stored
 * entries. loadState records which hypervisors were pulled so later loads skip them, and clear,
 * loaded and reload change it. init must run after catalogFactory is injected, since it opens the
 * catalog and loads every hypervisor.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache;

import com.seldevel.ecx.catalog.catalogprovider.hypervisor.HypervisorCatalogProvider;
import com.seldevel.ecx.resource.association.AssociableResourceInfo;
import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.MetadataPathMissingException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.type.LinkedMetadataPaths;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class RelatedObjectsCacheImpl implements RelatedObjectsCache{

    private static final Logger logger = LoggerFactory.getLogger(RelatedObjectsCacheImpl.class);
    @Autowired
    private CatalogFactory catalogFactory;
    /**
     * Outer key is a hypervisor's provider node id; inner key is an object's primary key, mapped
     * to the object's own metadata path and the tag paths linked to it.
     */
    private Map<String, Map<String, LinkedMetadataPaths>> linkedHypervisorObjects;
    private Catalog catalog;
    /**
     * True marks a hypervisor as loaded; clear sets false, and a missing entry also counts as not
     * loaded.
     */
    private Map<String, Boolean> loadState;

    public RelatedObjectsCacheImpl() {
        this.linkedHypervisorObjects = new HashMap<String, Map<String, LinkedMetadataPaths>>();
        this.loadState = new HashMap<String, Boolean>();
    }

    @PostConstruct
    public void init() {
        // Runs after injection, so catalogFactory is set; the null key then loads every
        // hypervisor.
        this.catalog = this.catalogFactory
                .getCatalog("hypervisor", null);
        populateCache(null);

    }
    /**
     * Loads the tag relations of the given hypervisor, or of all hypervisors
     * not loaded yet when the key is null. Does nothing once the hypervisor
     * is marked as loaded.
     *
     * @param hypervisorKey the hypervisor to load, or null
     */
    @Override
    public synchronized void populateCache(String hypervisorKey) {
        // Only an explicit true skips the load; false or a missing entry pulls the data.
        if (loadState.get(hypervisorKey) != null && loadState.get(hypervisorKey)) {
            // Data loaded. No need to pull it again.
            return;
        }

        final Map<String, String> pks;
        // Every key, including the null key, locks this cache instance, so all loads share one
        // lock.
        Object lock = this;

        synchronized (lock) {
            // The provider stays connected for the whole load and is released in the finally
            // block, even when a query throws.
            HypervisorCatalogProvider catalogProvider = (HypervisorCatalogProvider)this.catalog.connect(null);
            try {
            String jsonFilterData = null;
            // With a key, only that hypervisor is queried. With a null key, hypervisors already
            // marked loaded are excluded: for loadState {A=true, B=false} the filter is
            // providerNodeId NOT IN [A], so B is pulled again. With no state or nothing loaded,
            // the filter stays null and every hypervisor is queried.
            if (hypervisorKey != null) {
                jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("providerNodeId", "=", hypervisorKey));
            } else if (!loadState.isEmpty()) {
                List<String> ids = new ArrayList<String>();
                for (Map.Entry<String, Boolean> entry : loadState.entrySet()) {
                    if (entry.getValue()) {
                        ids.add(entry.getKey());
                    }
                }

                if (!ids.isEmpty()) {
                    jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("providerNodeId", "NOT IN", ids));
                }
            }

            // Filled from tags only, so a hypervisor without tags is never marked loaded here and
            // is queried again on the next call.
            Set<String> hypervisorIds = new HashSet<String>();

            List<HypervisorTagDTO> tags = catalogProvider.query(new HypervisorTagDTO(),
                    jsonFilterData, null, null, 0, 0, null);
            // Maps each tag primary key to that tag's metadata path.
            pks = new HashMap<String, String>();
            for (HypervisorTagDTO tag : tags) {
                hypervisorIds.add(tag.getProviderNodeId());
                String pk = tag.getPrimaryKey();
                pks.put(pk, tag.getMetadataPath());
            }

            // Objects of six types that carry any of the tags just found.
            List<HypervisorObjectDTO> hypervisorObjects = getRelatedObjectsToTags(
                    pks.keySet(), catalogProvider);
            // Tagged objects are cached first. The volume and host queries that follow use the
            // hypervisor filter, not the tag keys, so every volume and host gets an entry holding
            // at least its own path. One already cached is merged into its entry.
            addToCache(hypervisorObjects, pks);

            // Volumes
            addToCache(new HypervisorVolumeDTO(), catalogProvider, jsonFilterData, pks);

            // Hosts
            addToCache(new HypervisorHostDTO(), catalogProvider, jsonFilterData, pks);

            // Reached only when every query succeeded; a thrown query leaves the load state as it
            // was.
            for (String hypervisorId: hypervisorIds) {
                this.loadState.put(hypervisorId, true);
            }
            } finally {
                catalog.disconnect(catalogProvider);
            }
        }
    }

    /**
     * Resets the load state and pulls the data again. Call this only when it's needed
     * to pick up changes.
     */
    @Override
    public synchronized void reload() {
        // A new empty state lifts all filters, so every hypervisor is queried again; cached
        // entries are kept and new links are merged into them.
        this.loadState = new HashMap<String, Boolean>();
        populateCache(null);
    }

    @Override
    public void clear(String hypervisorKey) {
        // Marks the hypervisor unloaded and leaves it an empty map, which also gives loaded a map
        // to read for this key.
        this.loadState.put(hypervisorKey, false);
        if (this.linkedHypervisorObjects.containsKey(hypervisorKey)) {
            this.linkedHypervisorObjects.get(hypervisorKey).clear();
        } else {
            this.linkedHypervisorObjects.put(hypervisorKey, new HashMap<String, LinkedMetadataPaths>());
        }
    }

    @Override
    public void loaded(String hypervisorKey) {
        if (hypervisorKey != null) {
            // The key must already have a map, from clear or saveIndirectRelation, since get
            // returns null otherwise; a hypervisor whose map is still empty stays unloaded.
            if (!this.linkedHypervisorObjects.get(hypervisorKey).isEmpty()) {
                this.loadState.put(hypervisorKey, true);
            }
        } else {
            for (Map.Entry<String, Map<String, LinkedMetadataPaths>> entry: this.linkedHypervisorObjects.entrySet()) {
                // With a null key, every hypervisor holding at least one entry is marked loaded.
                if (!this.linkedHypervisorObjects.get(entry.getKey()).isEmpty()) {
                    this.loadState.put(entry.getKey(), true);
                }
            }
        }
    }

    @Override
    public Map<String, LinkedMetadataPaths> getRelatedObjectMap(String hypervisorKey) {
        // Unknown hypervisors get an empty map; known ones get a read-only view that shows later
        // changes.
        if (this.linkedHypervisorObjects.get(hypervisorKey) == null) {
            return Collections.emptyMap();
        }

        return Collections
                .unmodifiableMap(this.linkedHypervisorObjects.get(hypervisorKey));
    }

    @Override
    public Map<String, Map<String, LinkedMetadataPaths>> getRelatedObjectMap() {
        // Only the outer map is read-only; the inner maps are the live ones.
        return Collections
                .unmodifiableMap(this.linkedHypervisorObjects);
    }

    /**
     * This method will associate the object with whatever it's linked with.
     *
     * @param dto the object to store
     * @param linkedObjectKeys metadata paths the object is linked with
     */
    @Override
    public void saveIndirectRelation(HypervisorObjectDTO dto, Collection<String> linkedObjectKeys) {
        String pk;
        try {
            // A null object is skipped without logging.
            if (dto == null) {
                return;
            }

            pk = dto.getPrimaryKey();

            String providerNodeId = dto.getProviderNodeId();
            String metadataPath = dto.getMetadataPath();
            // Caught below and logged at info level, so an object without a metadata path is left
            // out of the cache.
            if (metadataPath == null) {
                throw new MetadataPathMissingException("MetadataPath is missing");
            }

            if (linkedObjectKeys == null) {
                linkedObjectKeys = Collections.emptySet();
            }

            // A hypervisor seen for the first time gets a new map, stored by the put below.
            Map<String, LinkedMetadataPaths> linkedObjects =
                    this.linkedHypervisorObjects.getOrDefault(providerNodeId, new HashMap<String, LinkedMetadataPaths>());

            LinkedMetadataPaths objects = null;
            if (linkedObjects.containsKey(pk)) {
                objects = linkedObjects.get(pk);
            } else {
                objects = new LinkedMetadataPaths();
            }

            // New links are merged into any existing entry, and the self path is overwritten with
            // the latest one.
            objects.addAll(linkedObjectKeys);
            objects.setSelfPath(metadataPath);

            linkedObjects.put(pk, objects);
            linkedHypervisorObjects.put(providerNodeId, linkedObjects);
        } catch (Exception e) {
            // dto is not null here, because the null case returned before anything could throw.
            logger.info("Failed to add " + dto.getType() + " " + dto.getName() + " to the object cache. E=" + e);
        }
    }

    @Override
    public Set<String> getRelPaths(String metadataPath, Collection<String> linkedResourcePks)
            throws MetadataPathMissingException {
        if (metadataPath == null) {
            throw new MetadataPathMissingException("Invalid metadataPath null");
        }

        // Filled in three passes. First come the self paths of the linked objects. Next come the
        // related paths stored for each node parsed from those self paths, gathered into a
        // separate set first so relPaths is not changed while it is streamed. Last come the
        // related paths stored for each node parsed from metadataPath.
        Set<String> relPaths = new LinkedHashSet<String>();
        // Only the cache of the hypervisor named in the path is consulted; an unknown hypervisor
        // yields an empty map.
        String providerNodeId = ResourceAssociationUtil.extractProviderNodeId(metadataPath);

        Map<String, LinkedMetadataPaths> relatedPathMap = linkedHypervisorObjects.getOrDefault(providerNodeId, Collections.emptyMap());

        // linkedResourcePks must not be null. Each linked key adds its object's own path unless
        // that path is null or equals metadataPath.
        for (String linkedResourcePk : linkedResourcePks) {
            String selfPath = relatedPathMap.getOrDefault(linkedResourcePk, new LinkedMetadataPaths())
                    .getSelfPath();
            if (selfPath == null || selfPath.equals(metadataPath)) {
                /*
                 * The object is not assigned to any tags or is directly
                 * attached to the object (vm), no need to save it again.
                 */
                continue;
            }

            relPaths.add(selfPath);
        }

        // Relations of the relations
        relPaths.addAll(relPaths.stream()
                .flatMap(p -> ResourceAssociationUtil.parseLocation(p).stream())
                .flatMap(p -> relatedPathMap.getOrDefault(p.getId(), new LinkedMetadataPaths())
                    .getRelatedPaths().stream())
                .collect(Collectors.toSet()));

        // Relations of the object itself.
        for (AssociableResourceInfo nodeInfo: ResourceAssociationUtil.parseLocation(metadataPath)) {
            relPaths.addAll(relatedPathMap.getOrDefault(nodeInfo.getId(), new LinkedMetadataPaths())
                    .getRelatedPaths());
        }

        return relPaths;
    }

    /**
     * For each object, only tags whose key is among the queried tags are kept, turned into those
     * tags' metadata paths; an object with null tags is still saved with just its own path.
     */
    private void addToCache(Collection<? extends HypervisorObjectDTO> hypervisorObjects, Map<String, String> pks) {
        for (HypervisorObjectDTO obj : hypervisorObjects) {
            List<HypervisorObjectDTO.ObjectSummary> tags = obj.getTags();
            /*
             * A linked object may have more than one tag. Each known tag is
             * stored as the metadata path of that tag.
             */
            Set<String> relatedObjects = tags == null ? Collections.emptySet() :
                tags.stream()
                    .filter(p -> pks.get(p.getKey()) != null)
                    .map(p -> pks.get(p.getKey()))
                    .collect(Collectors.toSet());

            saveIndirectRelation(obj, relatedObjects);
        }

    }

    private <T extends HypervisorObjectDTO> void addToCache(T dto,
            HypervisorCatalogProvider catalogProvider, String jsonFilterData,
            Map<String, String> tagPkToMetadataPaths) {
        // Queries objects of the dto's type under the same hypervisor filter used for the tags.
        List<T> hypervisorObjs = catalogProvider.query(dto,
                jsonFilterData, null, null, 0, 0, null);

        addToCache(hypervisorObjs, tagPkToMetadataPaths);
    }

    // Drops the given objects from the cache of their hypervisor.
    private void removeLinkedObjects(Set<String> unlinkedObjects) {
        for (String unlinkedObject : unlinkedObjects) {
            String hypervisorKey = ResourceAssociationUtil.extractProviderNodeId(unlinkedObject);
            linkedHypervisorObjects.get(hypervisorKey).remove(unlinkedObject);
        }
    }

    /**
     * This returns all the objects that are associated with a
     * tag. We would need to look into each of the tag types and check
     * if they are associated with that object
     *
     * @param pks primary keys of the tags
     * @param catalogProvider the connected catalog provider
     * @return the objects linked with any of the tags
     */
    private List<HypervisorObjectDTO> getRelatedObjectsToTags(Set<String> pks, HypervisorCatalogProvider catalogProvider) {
        List<HypervisorObjectDTO> relatedObjects = new ArrayList<HypervisorObjectDTO>();
        // These queries filter only by tag key, not by hypervisor; the objects are grouped by
        // their own provider node id when saved.
        String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("tags.key", "IN", pks));

        relatedObjects.addAll(catalogProvider.query(new HypervisorVirtualMachineDTO(), jsonFilterData, null, 0, 0, null));
        relatedObjects.addAll(catalogProvider.query(new HypervisorFolderDTO(), jsonFilterData, null, 0, 0, null));
        relatedObjects.addAll(catalogProvider.query(new HypervisorVirtualDatacenterDTO(), jsonFilterData, null, 0, 0, null));
        relatedObjects.addAll(catalogProvider.query(new HypervisorClusterDTO(), jsonFilterData, null, 0, 0, null));
        relatedObjects.addAll(catalogProvider.query(new HypervisorHostDTO(), jsonFilterData, null, 0, 0, null));
        relatedObjects.addAll(catalogProvider.query(new HypervisorVolumeDTO(), jsonFilterData, null, 0, 0, null));

        return relatedObjects;
    }

}
