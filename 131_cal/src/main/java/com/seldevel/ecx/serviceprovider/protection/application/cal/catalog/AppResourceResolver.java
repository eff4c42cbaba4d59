/*
 * Turns recorded selections and exclusions of application resources, each kept as a "type:pk" key,
 * into database records found in the application catalog and the app-server ids that host them.
 * Callers first record keys through addPrimaryKey, which files them by type (databases, volumes,
 * folders, labels, or a catch-all for every other type) and also passes metadata paths to the
 * inherited suffix tree. The resolve methods then query the catalog and fill resolvedResources,
 * the inherited nodes and serverIds. getResolvedDatabases records keys that found nothing into
 * failedResources, which markInvalidAssociations then logs and returns. All of this is
 * per-instance state, and only the public init methods reset any of it.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.catalog;

import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.resource.association.profile.AssociatedProfile;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.protection.common.resource.ResourceResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppResourceResolver extends ResourceResolver {

    private static final Logger logger = LoggerFactory.getLogger(AppResourceResolver.class);
    /**
     * Keyed by resource type such as "DB" or "DBLABEL", with each set holding "type:pk" strings.
     * The null key collects every type that has no entry of its own, which is where instance and
     * group selections end up.
     */
    Map<String, Set<String>> selectedResources;
    Map<String, Set<String>> excludedResources;
    /**
     * Primary keys that getResolvedDatabases could not find, grouped by the record class they were
     * looked up as. markInvalidAssociations reads them back.
     */
    Map<Class<? extends DTOProviderBase>, Set<String>> failedResources;
    DTOCatalogProvider appCatalogProvider;
    DTOCatalogProvider recoveryCatalogProvider;
    EnumMessageSource messageSource;
    /**
     * Holds databases keyed by metadata path. It is filled by resolveDatabases and
     * resolveAppObjects and returned by getResolvedDatabases.
     */
    ResolvedResources resolvedResources;
    /**
     * App-server ids gathered by every resolve*ToAppServerIds call. Nothing in this class clears
     * the set, so repeated calls add to the same set.
     */
    Set<String> serverIds;

    /**
     * The three init calls must come first because addPrimaryKey and the resolve methods look up
     * the per-type sets they create. Without those sets, the lookups would return null.
     */
    public AppResourceResolver(CatalogFactory catalogFactory, EnumMessageSource messageSource, Long storageProfileId) {
        super(storageProfileId);
        initFailedResources();
        initSelectedResources();
        initExcludedResources();
        appCatalogProvider = catalogFactory.getCatalog("application", null).connect(null);
        recoveryCatalogProvider = catalogFactory.getCatalog("recovery", null).connect(null);
        resolvedResources = new ResolvedResources();
        serverIds = new HashSet<>();
        this.messageSource = messageSource;
    }

    /**
     * Pre-registers one empty set per record class so getResolvedDatabases can add to it without a
     * null check. Calling this again discards any failures already recorded.
     */
    public void initFailedResources() {
        failedResources = new HashMap<>();
        failedResources.put(DatabaseInfo.class, new HashSet<>());
        failedResources.put(VolumeInfo.class, new HashSet<>());
        failedResources.put(InstanceInfo.class, new HashSet<>());
        failedResources.put(DatabaseGroupInfo.class, new HashSet<>());
    }

    /**
     * Each call replaces the whole map and drops earlier selections. The fixed keys are the types
     * that addPrimaryKey files separately, and any other type falls to the null key.
     */
    public void initSelectedResources() {
        selectedResources = new HashMap<>();
        selectedResources.put("DB", new HashSet<>());
        selectedResources.put("VOLUME", new HashSet<>());
        selectedResources.put("DBFLDR", new HashSet<>());
        selectedResources.put("DBLABEL", new HashSet<>());
        // for metadata path selections
        selectedResources.put(null, new HashSet<>());
    }

    /**
     * Mirrors initSelectedResources for exclusions, and calling it again also drops earlier
     * exclusions.
     */
    public void initExcludedResources() {
        excludedResources = new HashMap<>();
        excludedResources.put("DB", new HashSet<>());
        excludedResources.put("VOLUME", new HashSet<>());
        excludedResources.put("DBFLDR", new HashSet<>());
        excludedResources.put("DBLABEL", new HashSet<>());
        // for metadata path selections
        excludedResources.put(null, new HashSet<>());
    }

    /**
     * Splits the path into type and pk and files the key. It then hands the whole path to
     * addMetadataPathToSuffixTree, whose tree resolveAppObjects later uses for exclusion checks.
     */
    public void addPrimaryKey(String metadataPath, boolean exclusion) {
        String resourceType = ResourceAssociationUtil.getResourceType(metadataPath);
        String pk = ResourceAssociationUtil.getResourcePk(metadataPath);
        addPrimaryKey(resourceType, pk, exclusion);
        addMetadataPathToSuffixTree(metadataPath, exclusion);
    }

    public void addPrimaryKey(String resourceType, String pk, boolean exclusion) {
        Set<String> resourceList = null;
        // A type without its own set falls back to the null-keyed catch-all. For example, type
        // "DBINST" with pk "7" is stored as "DBINST:7" under null.
        if (exclusion) {
            resourceList = excludedResources.get(resourceType);
            resourceList = resourceList != null ? resourceList : excludedResources.get(null);
        } else {
            resourceList = selectedResources.get(resourceType);
            resourceList = resourceList != null ? resourceList : selectedResources.get(null);
        }
        // Later code recovers the pk with split(":")[1], so a pk that contains a colon is cut at
        // that colon.
        resourceList.add(resourceType + ":" + pk);
    }


    /**
     * Logs a warning for every resource that could not be resolved and collects
     * the primary keys of all failed resources.
     *
     * @param profileDTOs
     * @return failedPks
     */
    public List<String> markInvalidAssociations(List<AssociatedProfile> profileDTOs) {
        List<String> failedPks = new ArrayList<>();
        // Collectors.toMap throws IllegalStateException when two profiles share a primary key, so
        // profile pks must be unique.
        Map<String, AssociatedProfile> profileMap =
                profileDTOs.stream().collect(Collectors.toMap(p -> p.getPrimaryKey(), p -> p));

        // The order of classes follows HashMap iteration and is not fixed. A pk that failed under
        // two classes appears twice in the returned list.
        for (Map.Entry<Class<? extends DTOProviderBase>, Set<String>> resourceEntry : this.failedResources.entrySet()) {
            Set<String> failedResources = resourceEntry.getValue();
            if (!failedResources.isEmpty()) {
                failedPks.addAll(failedResources);
                for (String resourcePk : failedResources) {
                    // When the pk matches a profile, both warnings name the resource by its
                    // lowercased type and its name. Otherwise they fall back to the record class
                    // name and the raw pk.
                    AssociatedProfile resourceAssociation = profileMap.get(resourcePk);
                    if (resourceAssociation != null) {
                        LogUtil.jobLog(
                        		logger,
                                LogUtil.LogType.WARN,
                                null,
                                LogMessages.FAILED_FIND_DATABASES_BACKUP_SKIP_SELECTION.toString(),
                                new Object[] { resourceAssociation.getResourceType().toLowerCase(),
                                		resourceAssociation.getName() });

                        LogUtil.jobLog(
                        		logger,
                                LogUtil.LogType.WARN,
                                null,
                                LogMessages.SLA_POLICY_ASSOCIATION_REMOVED.toString(),
                                new Object[] { resourceAssociation.getResourceType().toLowerCase(),
                                		resourceAssociation.getName() });
                    } else {
                        LogUtil.jobLog(
                        		logger,
                                LogUtil.LogType.WARN,
                                null,
                                LogMessages.UNABLE_FIND_DATABASES_GIVEN_SLA_POLICY_USING.toString(),
                                new Object[] { resourceEntry.getKey().getSimpleName(), resourcePk });
                        LogUtil.jobLog(
                        		logger,
                                LogUtil.LogType.WARN,
                                null,
                                LogMessages.SLA_POLICY_ASSOCIATION_REMOVED.toString(),
                                new Object[] { resourceEntry.getKey().getSimpleName(), resourcePk });
                    }
                }
            }
        }
        return failedPks;
    }

    public void resolveAppObjects() {
        // This is the live catch-all set, not a copy. The addAll calls below write label and
        // folder keys into it, so getResolvedDatabases and resolveAppObjectsToAppServerIds later
        // see those keys too.
        Set<String> selectedAppObjects = selectedResources.get(null);
        Set<String> excludedAppObjects = excludedResources.get(null);
        // insert selections and exclusions into the suffix tree
        suffixTree.insert(selectedAppObjects, false);
        suffixTree.insert(excludedAppObjects, true);

        // add the app objects for the selected labels and the selected folders
        selectedAppObjects.addAll(resolveLabelsToAppObjects(false));
        selectedAppObjects.addAll(selectedResources.get("DBFLDR"));

        // Builds a new set and leaves the stored one untouched. Keys containing "DB:" stay as they
        // are and every other key gets a trailing "/", so "DB:3" is unchanged while "DBINST:7"
        // becomes "DBINST:7/".
        selectedAppObjects = selectedAppObjects.stream().map(item -> (isDatabase(item)) ? item : item + "/").
                collect(Collectors.toSet());
        List<DatabaseInfo> resolveDbs =
                getDTOObjectsFromMetadataPaths(selectedAppObjects, DatabaseInfo.class, appCatalogProvider, "REGEX");
        if (resolveDbs != null) {
            for (DatabaseInfo db : resolveDbs) {
                // A database with a metadata path already in resolvedResources replaces the
                // earlier entry.
                if (!suffixTree.isExcluded(db.getMetadataPath())) {
                    resolvedResources.addDb(db);
                    addToParent(db);
                }
            }
        }
    }

    /**
     * True only for non-null strings that contain "DB:". Keys such as "DBFLDR:4" or "DBINST:7" do
     * not match, because the character after "DB" there is not a colon.
     */
    boolean isDatabase(String resource) {
        if (resource == null) {
            return false;
        }
        if (resource.contains("DB:")) {
            return true;
        }
        return false;
    }

    /**
     * Finds the databases and database folders carrying the selected (or excluded) labels
     * and returns their resources.
     *
     * @param exclusion
     */
    private Set<String> resolveLabelsToAppObjects(boolean exclusion) {
        Set<String> appObjects = new HashSet<>();
        Set<String> labels;
        if (exclusion) {
            labels = excludedResources.get("DBLABEL");
        } else {
            labels = selectedResources.get("DBLABEL");
        }
        // Keeps the text between the first and second colon, so "DBLABEL:12" gives "12". An entry
        // with no colon throws ArrayIndexOutOfBoundsException.
        labels = labels.stream().map(l -> l.split(":")[1]).collect(Collectors.toSet());

        // Each label is queried on its own with "=" against the labelPks field, and the per-label
        // results are merged into one set.
        Set<DatabaseInfo> dbSet = labels.stream().flatMap(label -> {
            List<String> l = new ArrayList<>();
            l.add(label);
            return getDTOObjectsFromFieldValues(l, 
                    DatabaseInfo.class,
                    appCatalogProvider, "=", "labelPks").stream();
            }).collect(Collectors.toSet());

        Set<DatabaseFolderInfo> folderSet = labels.stream().flatMap(label -> {
            List<String> l = new ArrayList<>();
            l.add(label);
            return getDTOObjectsFromFieldValues(l, 
                    DatabaseFolderInfo.class,
                    appCatalogProvider, "=", "labelPks").stream();
        }).collect(Collectors.toSet());      

        // Both kinds of record are reduced to resource keys taken from their metadata paths, and
        // resolveAppObjects adds these straight into the selection set.
        appObjects.addAll(dbSet.stream().map(db -> ResourceAssociationUtil.getResource(db.getMetadataPath())).collect(Collectors.toList()));
        appObjects.addAll(folderSet.stream().map(fldr -> ResourceAssociationUtil.getResource(fldr.getMetadataPath())).collect(Collectors.toList()));
        return appObjects;
    }

    /**
     * Returns true as soon as one non-null key has type DBINST or DBFLDR. An empty set, or a set
     * with only other types, gives false.
     */
    private boolean isUseMetadataPathQuery(Set<String> selectedAppObjects) {
        boolean isUseMetadatapath = false;
        for (String objectPk : selectedAppObjects) {
            if (objectPk == null) {
                continue;
            }
            String resourceType = ResourceAssociationUtil.getResourceType(objectPk);
            if (resourceType != null && (resourceType.equals("DBINST") || resourceType.equals("DBFLDR"))) {
                isUseMetadatapath = true;
                break;
            }
        }
        return isUseMetadatapath;
    }

    /**
     * Looks up the selected databases in the catalog and adds them to the resolved resources,
     * removing the excluded ones.
     */
    public void resolveDatabases() {
        Set<String> selectedDatabases = selectedResources.get("DB");
        Set<String> excludedDatabases = excludedResources.get("DB");

        // Strips the "DB:" prefix to get bare pks for the "IN" query.
        List<String> dbPks = selectedDatabases.stream().map(p -> p.split(":")[1]).collect(Collectors.toList());
        List<DatabaseInfo> resolvedDbs = getDTOObjectsFromPks(dbPks, DatabaseInfo.class, appCatalogProvider, "IN");

        if (resolvedDbs != null) {
            resolvedResources.addDbs(new HashSet<>(resolvedDbs));
            // Resolved databases are keyed by metadata path, so each entry's "type:pk" key is built
            // from its path and compared with the exclusions.
            resolvedResources.getResolvedDbs().values().removeIf(db -> excludedDatabases.contains(
                    ResourceAssociationUtil.getResourceType(db.getMetadataPath()) + ":"
                            + ResourceAssociationUtil.getResourcePk(db.getMetadataPath())));
            // addToNode receives every database the query returned, including those just removed
            // from resolvedResources as excluded.
            for (DatabaseInfo db : resolvedDbs) {
                addToNode(db);
            }
        }
    }

    public void resolveVolumes() {
        Set<String> selectedVolumes = selectedResources.get("VOLUME");
        Set<String> excludedVolumes = excludedResources.get("VOLUME");

        List<String> volPks = selectedVolumes.stream().map(p -> p.split(":")[1]).collect(Collectors.toList());
        getDTOObjectsFromPks(volPks, VolumeInfo.class, appCatalogProvider, "IN");

    }

    /**
     * Checks each selected key with getFromNode, and a null or empty result puts its pk into
     * failedResources. markInvalidAssociations reads that map, so this method should run before
     * it.
     */
    public Collection<DatabaseInfo> getResolvedDatabases() {
        Set<String> selectedDatabases = selectedResources.get("DB");
        for (String dbKey : selectedDatabases) {
            Map<String, ? extends DTOProviderBase> dtos = getFromNode(dbKey);
            if (dtos == null || dtos.isEmpty()) {
                String dbPk = ResourceAssociationUtil.getResourcePk(dbKey);
                Set<String> failedDatabases = failedResources.get(DatabaseInfo.class);
                failedDatabases.add(dbPk);
            }
        }

        // Also checks the catch-all keys, including any label and folder keys that
        // resolveAppObjects added to that set. Only DBINST and DBGROUP failures are recorded, and
        // other types are ignored.
        for (String appObjKey : selectedResources.get(null)) {
            String resourceType = ResourceAssociationUtil.getResourceType(appObjKey);
            Map<String, ? extends DTOProviderBase> dtos = getFromNode(appObjKey);
            if (dtos == null || dtos.isEmpty()) {
                String resPk = ResourceAssociationUtil.getResourcePk(appObjKey);
                // A catch-all key whose type comes back null makes this equals call throw
                // NullPointerException.
                if (resourceType.equals("DBINST")) {
                    failedResources.get(InstanceInfo.class).add(resPk);
                } else if (resourceType.equals("DBGROUP")) {
                    failedResources.get(DatabaseGroupInfo.class).add(resPk);
                }
            }
        }
        // Returns the map's live values view, so later changes to resolvedResources show through
        // it.
        return resolvedResources.getResolvedDbs().values();
    }

    /**
     * Maps each selected database to its parent's "type:pk" key, then looks those parents up as
     * instances or groups to collect their app-server ids.
     */
    public void resolveDbsToAppServerIds() {
        Set<String> selectedDatabases = selectedResources.get("DB");
        selectedDatabases = selectedDatabases.stream().map(p -> p.split(":")[1]).collect(Collectors.toSet());
        List<DatabaseInfo> dbs = getDTOObjectsFromPks(selectedDatabases, DatabaseInfo.class, appCatalogProvider, "IN");
        Set<String> objectPks = dbs.stream().map(p -> getParentResourceKey(p)).collect(Collectors.toSet());
        resolvePathsToAppServers(objectPks);
    }

    public void resolveAppObjectsToAppServerIds() {
        Set<String> selectAppObjects = selectedResources.get(null);
        resolvePathsToAppServers(selectAppObjects);
    }

    /**
     * Works like resolveDbsToAppServerIds but starts from the selected folders.
     * getParentResourceKey maps a folder nested in another folder past its parent folder.
     */
    public void resolveFoldersToAppServerIds() {
        Set<String> selectFolders = selectedResources.get("DBFLDR");
        selectFolders = selectFolders.stream().map(p -> p.split(":")[1]).collect(Collectors.toSet());
        List<DatabaseFolderInfo> folders = getDTOObjectsFromPks(selectFolders, DatabaseFolderInfo.class, appCatalogProvider, "IN");
        Set<String> parentPks = folders.stream().map(p -> getParentResourceKey(p)).collect(Collectors.toSet());
        resolvePathsToAppServers(parentPks);
    }

    protected void resolvePathsToAppServers(Set<String> objectKeys) {
        // The type prefix is dropped, so each pk is tried against both instance and group records.
        // For example, {"DBINST:5","DBGROUP:9"} queries pks 5 and 9 in both tables, and whichever
        // record matches supplies app-server ids.
        List<String> objectPks = objectKeys.stream().map(p -> p.split(":")[1]).collect(Collectors.toList());
        List<InstanceInfo> instances = getDTOObjectsFromPks(objectPks, InstanceInfo.class, appCatalogProvider, "IN");
        List<DatabaseGroupInfo> dbGroups = getDTOObjectsFromPks(objectPks, DatabaseGroupInfo.class, appCatalogProvider, "IN");
        serverIds.addAll(instances.stream().flatMap(p -> p.getAppServerVmInfos().stream()).map(p -> p.getAppServerId()).collect(Collectors.toSet()));
        serverIds.addAll(dbGroups.stream().flatMap(p -> p.getAppServerVmInfos().stream()).map(p -> p.getAppServerId()).collect(Collectors.toSet()));
    }

    protected String getParentResourceKey(DatabaseInfo dto) {
        String parentResType = ResourceAssociationUtil.getResourceType(ResourceAssociationUtil.getParentPath(dto.getMetadataPath()));
        // A non-null database group pk wins over the parent primary key, while the type prefix
        // always comes from the parent path.
        return parentResType + ":" + (dto.getDatabaseGroupPk() != null ? dto.getDatabaseGroupPk() : dto.getParentPrimaryKey());
    }

    protected String getParentResourceKey(DatabaseFolderInfo dto) {
        String metadataPath = ResourceAssociationUtil.getParentPath(dto.getMetadataPath());
        String parentResType = ResourceAssociationUtil.getResourceType(metadataPath);
        // For a folder inside another folder, the key goes one more level up and pairs the
        // grandparent path's type with the folder's instance pk. Only that single extra level is
        // checked.
        if (parentResType.equals("DBFLDR")) {
            metadataPath = ResourceAssociationUtil.getParentPath(metadataPath);
            parentResType = ResourceAssociationUtil.getResourceType(metadataPath);
            return parentResType + ":" + dto.getInstancePk();
        }
        return parentResType + ":" + dto.getParentPrimaryKey();
    }

    public Collection<String> getResolvedAppServers() {
        // Returns the live set, not a copy.
        return serverIds;
    }

    /**
     * Non-static inner class, so each instance is tied to the resolver that created it.
     */
    public class ResolvedResources {
        Map<String, VolumeInfo> resolvedVolumes = new HashMap<>();
        Map<String, DatabaseInfo> resolvedDbs = new HashMap<>();

        public Map<String, DatabaseInfo> getResolvedDbs() {
            return resolvedDbs;
        }

        public void addDbs(Set<DatabaseInfo> dbs) {
            for (DatabaseInfo db : dbs) {
                addDb(db);
            }
        }

        /**
         * Keyed by metadata path, so adding a database whose path is already present replaces the
         * earlier entry.
         */
        public void addDb(DatabaseInfo db) {
            resolvedDbs.put(db.getMetadataPath(), db);
        }

        public void removeDb(String metadataPath) {
            resolvedDbs.remove(metadataPath);
        }

        public Map<String, VolumeInfo> getResolvedVolumes() {
            return resolvedVolumes;
        }

        public void addVolumes(Set<VolumeInfo> volumes) {
            for (VolumeInfo volume : volumes) {
                resolvedVolumes.put(volume.getMetadataPath(), volume);
            }
        }
    }
}
