/*
 * Looks up storage snapshot records in a catalog over REST and groups them into VersionCopy
 * objects, one per protection session and sub-policy. The public entry points take a volume's
 * snapshot ids or a copy id. getAllSnapshots splits the ids into primary-key and replication-id
 * lookups, and getSnapshots turns each lookup into one JSON filter query.
 * getVersionCopiesFromSnapshots then builds a SnapshotInfo with source and destination StorageInfo
 * for each snapshot, and SnapshotCopies buckets these into copies. Storage filters match
 * "storageType.nodeId" strings, and catalogRestClient must be injected before any lookup runs.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.VersionCopy;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogAttribute;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogObjectWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogRestClient;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogSnapshotsWrapper;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.persistence.dto.ReplicationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class StorageCatalogVersionCopyImpl {
    private static final Logger logger = LoggerFactory.getLogger(StorageCatalogVersionCopyImpl.class);
    /**
     * Names the catalog object type that every getSnapshots query asks for.
     */
    private static final StorageCatalogAttribute snapshot_attribute = new StorageCatalogAttribute("storagesnapshot");

    /**
     * Filled in by Spring; an instance built with plain new has no client, so every catalog lookup
     * would fail with a NullPointerException.
     */
    @Autowired
    private StorageCatalogRestClient catalogRestClient;

    /**
     * Pair of ids for one snapshot. getAllSnapshots looks a snapshot up by its replication id when
     * that id is non-empty, and otherwise uses the storage snapshot id as the catalog pk.
     */
    public static class StorageSnapshotIds {
    	private String storageSnapshotId;
        private String snapshotReplicationId;

        public StorageSnapshotIds(String storageSnapshotId, String snapshotReplicationId) {
        	this.storageSnapshotId = storageSnapshotId;
            this.snapshotReplicationId = snapshotReplicationId;
        }

        public String getStorageSnapshotId() {
            return storageSnapshotId;
        }

        public void setStorageSnapshotId(String storageSnapshotId) {
            this.storageSnapshotId = storageSnapshotId;
        }

        public String getSnapshotReplicationId() {
            return snapshotReplicationId;
        }

        public void setSnapshotReplicationId(String snapshotReplicationId) {
            this.snapshotReplicationId = snapshotReplicationId;
        }
    }

    /**
     * Flattened form of one catalog snapshot, built by getVersionCopiesFromSnapshots; sessionId,
     * subPolicyName and subPolicyType form its grouping key in SnapshotCopies.
     */
    public static class SnapshotInfo {
        private String policyName;
        private String subPolicyName;
        private String subPolicyType;
        private long sessionId;
        private long protectionTime;
        /**
         * True only when the snapshot's protection info has no primary volume info, meaning its
         * source is its own volume.
         */
        private boolean primary;
        /**
         * Catalog primary key of the snapshot; SnapshotCopies joins these keys with underscores to
         * form the VersionCopy id.
         */
        private String pk;
        private String versionUuid;
        private String snapshotReplicationId;
        private StorageInfo srcStorage;
        private StorageInfo destStorage;
        private String storageType;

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

        public String getVersionUuid() {
            return versionUuid;
        }

        public void setVersionUuid(String versionUuid) {
            this.versionUuid = versionUuid;
        }

        public String getSnapshotReplicationId() {
            return snapshotReplicationId;
        }

        public void setSnapshotReplicationId(String snapshotReplicationId) {
            this.snapshotReplicationId = snapshotReplicationId;
        }

        public StorageInfo getSrcStorage() {
            return srcStorage;
        }

        public void setSrcStorage(StorageInfo srcStorage) {
            this.srcStorage = srcStorage;
        }

        public StorageInfo getDestStorage() {
            return destStorage;
        }

        public void setDestStorage(StorageInfo destStorage) {
            this.destStorage = destStorage;
        }

        public boolean isPrimary() {
            return primary;
        }

        public void setPrimary(boolean primary) {
            this.primary = primary;
        }

        /**
         * Private, yet SnapshotCopies can call it because nested classes of the same outer class
         * share private access.
         */
        private String getPrimaryKey() {
            return pk;
        }

        private void setPrimaryKey(String pk) {
            this.pk = pk;
        }
    }

    /**
     * Collects SnapshotInfo objects into groups by session and sub-policy, then turns each group
     * into one VersionCopy whose mappings are the group's snapshots.
     */
    public static class SnapshotCopies {
        /**
         * A HashMap, so getVersionCopies returns the groups in no fixed order.
         */
        private Map<String, List<SnapshotInfo>> copies = new HashMap<>();

        public void addSnapshot(SnapshotInfo snapshotInfo) {
            long sessionId = snapshotInfo.getSessionId();
            String subPolicyName = snapshotInfo.getSubPolicyName();
            String subPolicyType = snapshotInfo.getSubPolicyType();
            // Example: session 42, sub-policy "gold", type "snapshot" gives "42_gold_snapshot".
            // Null names become the text "null", so snapshots with null sub-policy fields in one
            // session still share a group.
            String key = sessionId + "_" + subPolicyName + "_" +subPolicyType;
            List<SnapshotInfo> snapshots = copies.get(key);
            if (snapshots == null) {
                snapshots = new ArrayList<>();
                copies.put(key, snapshots);
            }
            snapshots.add(snapshotInfo);
        }

        /**
         * Builds one CopyInfo per snapshot in the order it was added. The id joins the pks with
         * "_", so pks "a" and "b" give "a_b", which getVersionCopy splits back into its parts.
         * Policy fields, times and the primary flag come from the group's first snapshot only.
         */
        public List<VersionCopy> getVersionCopies() {
            List<VersionCopy> versionCopies = new ArrayList<>();
            for (Map.Entry<String, List<SnapshotInfo>> copy : copies.entrySet()) {
                VersionCopy versionCopy = new VersionCopy();
                List<Object> mappings;

                List<SnapshotInfo> snapshots = copy.getValue();
                mappings = new ArrayList<>();
                // Never null after the loop, because addSnapshot creates a group only when it adds
                // a snapshot to it.
                SnapshotInfo oneSnapshot = null;
                StringBuilder sbId = new StringBuilder();
                for(SnapshotInfo snapshotInfo : snapshots) {
                    if (oneSnapshot == null) {
                        oneSnapshot = snapshotInfo;
                    }
                    CopyInfo copyInfo = new CopyInfo();
                    copyInfo.setSource(snapshotInfo.getSrcStorage());
                    copyInfo.setDestination(snapshotInfo.getDestStorage());
                    copyInfo.setSnapshotVersionUuid(snapshotInfo.getVersionUuid());
                    copyInfo.setSnapshotReplicationId(snapshotInfo.getSnapshotReplicationId());
                    copyInfo.setStorageType(snapshotInfo.getStorageType());
                    mappings.add(copyInfo);
                    if (sbId.length() > 0) {
                        sbId.append("_");
                    }
                    sbId.append(snapshotInfo.getPrimaryKey());
                }

                versionCopy.setId(sbId.toString());
                VersionCopy.ProtectionInfo protectionInfo = new VersionCopy.ProtectionInfo();
                protectionInfo.setPolicyName(oneSnapshot.getPolicyName());
                protectionInfo.setSubPolicyName(oneSnapshot.getSubPolicyName());
                protectionInfo.setSubPolicyType(oneSnapshot.getSubPolicyType());
                protectionInfo.setProtectionTime(oneSnapshot.getProtectionTime());
                // No separate copy time is tracked, so the copy time reuses the protection time.
                protectionInfo.setCopyTime(oneSnapshot.getProtectionTime());
                versionCopy.setPrimary(oneSnapshot.isPrimary());
                versionCopy.setProtectionInfo(protectionInfo);
                versionCopy.setMappings(mappings);
                versionCopies.add(versionCopy);
            }

            return versionCopies;
        }
    }

    /**
     * One entry in a VersionCopy's mappings list; checkNodeId casts the mappings back to this
     * type.
     */
    public static class CopyInfo {
        private String snapshotVersionUuid;
        private String snapshotReplicationId;
        private StorageInfo source;
        private StorageInfo destination;
        private String storageType;

        public String getSnapshotVersionUuid() {
            return snapshotVersionUuid;
        }

        public void setSnapshotVersionUuid(String snapshotId) {
            this.snapshotVersionUuid = snapshotId;
        }

        public String getSnapshotReplicationId() {
            return snapshotReplicationId;
        }

        public void setSnapshotReplicationId(String snapshotReplicationId) {
            this.snapshotReplicationId = snapshotReplicationId;
        }

        public StorageInfo getSource() {
            return source;
        }

        public void setSource(StorageInfo source) {
            this.source = source;
        }

        public StorageInfo getDestination() {
            return destination;
        }

        public void setDestination(StorageInfo destination) {
            this.destination = destination;
        }

        public String getStorageType() {
            return storageType;
        }

        public void setStorageType(String storageType) {
            this.storageType = storageType;
        }

        /**
         * Only source and destination appear, with no separator between the two parts.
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
     * Where a volume or snapshot lives. Destinations are filled from catalog snapshot fields, and
     * sources from the primary volume info or from the same destination.
     */
    public static class StorageInfo {
        private String nodeName;
        /**
         * Stays 0 when the catalog snapshot has no provider node id.
         */
        private long nodeId;
        private String volumeName;
        private String volumePk;
        private String snapshotName;
        private String siteId;
        private String storageServerId;

        public String getNodeName() {
            return nodeName;
        }

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }

        public long getNodeId() {
            return nodeId;
        }

        public void setNodeId(long nodeId) {
            this.nodeId = nodeId;
        }

        public String getSnapshotName() {
            return snapshotName;
        }

        public void setSnapshotName(String snapshotName) {
            this.snapshotName = snapshotName;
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
        public String getSiteId() {
            return siteId;
        }
        public void setSiteId(String siteId) {
            this.siteId = siteId;
        }
        public String getStorageServerId() {
            return storageServerId;
        }
        public void setStorageServerId(String storageServerId) {
            this.storageServerId = storageServerId;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("node:" + nodeName);
            sb.append(",volume:" + volumeName);
            return sb.toString();
        }
    }

    /**
     * A null storageIds means no site filter, so the answer is true. Otherwise the volume's
     * snapshots are loaded and the result is true if any snapshot that has protection info matches
     * storageType + "." + providerNodeId in the list; for example type "x" and node "7" must
     * appear as "x.7". A volume with no snapshot ids gives false. The volume must not be null.
     */
    public boolean isVolumeVersionInSite(String sessionId, List<String> storageIds, StorageCatalogVolume volume) {
    	if (storageIds == null) {
    	    return true;
    	}

        // When both lists exist, storageSnapshots wins. The plain snapshotIds list carries no
        // replication ids, so those snapshots can only be looked up by pk.
        if (volume.getProtectionInfo() != null && (volume.getProtectionInfo().getStorageSnapshots() != null || volume.getProtectionInfo().getSnapshotIds() != null)) {
            List<StorageSnapshotIds> allSnapshotsList = new ArrayList<>();
            if (volume.getProtectionInfo().getStorageSnapshots() != null) {
                for(ProtectionInfo.StorageSnapshotInfo snapshot : volume.getProtectionInfo().getStorageSnapshots()) {
                    allSnapshotsList.add(new StorageSnapshotIds(snapshot.getStorageSnapshotId(), snapshot.getSnapshotReplicationId()));
                }
            } else {
                for(String snapshotId : volume.getProtectionInfo().getSnapshotIds()) {
                    allSnapshotsList.add(new StorageSnapshotIds(snapshotId, null));
                }
            }
            List<StorageCatalogSnapshot> snapshots = getAllSnapshots(sessionId, allSnapshotsList);

            for (final StorageCatalogSnapshot snapshot : snapshots) {
                if (snapshot.getProtectionInfo() != null && storageIds.indexOf(snapshot.getStorageType() + "." + snapshot.getProviderNodeId()) != -1) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * copyId is split on single spaces or underscores, and each part is looked up as a snapshot pk.
     */
    public VersionCopy getVersionCopy(String sessionId, String copyId) {
        // The copy id is expected in the form SnapshotCopies gives it, that is, pks joined by
        // underscores.
        logger.info("Version copy Id:" + copyId);
        VersionCopy versionCopy = new VersionCopy();
        String[] ids = copyId.split("[ _]");
        // Only records whose flags are 0 come back, so a copy whose snapshots carry other flags
        // resolves to fewer mappings or none.
        List<StorageCatalogSnapshot> snapshots = getSnapshots(sessionId, Arrays.asList(ids), "pk");
        List<VersionCopy> versionCopies = getVersionCopiesFromSnapshots(snapshots);
        // If the pks fall into several groups, or into none, an empty VersionCopy is returned
        // instead of a partial match.
        if (versionCopies.size() == 1) {
            versionCopy = versionCopies.get(0);
        }
        return versionCopy;
    }

    /**
     * Returns only complete copies, meaning groups with at least as many mappings as the snapshot
     * ids the volume lists. Example: a volume lists 3 snapshots, so a group holding 2 of them is
     * dropped. When storageIds is given, at least one destination must also match it;
     * getVersionCopiesIncludingPartial skips both filters.
     */
    public List<VersionCopy> getVersionCopies(String sessionId, StorageCatalogVolume volume, List<String> storageIds) {
        if (volume.getProtectionInfo() != null && (volume.getProtectionInfo().getStorageSnapshots() != null || volume.getProtectionInfo().getSnapshotIds() != null)) {
            List<StorageSnapshotIds> allSnapshotsList = new ArrayList<>();
            if (volume.getProtectionInfo().getStorageSnapshots() != null) {
                for(ProtectionInfo.StorageSnapshotInfo snapshot : volume.getProtectionInfo().getStorageSnapshots()) {
                    allSnapshotsList.add(new StorageSnapshotIds(snapshot.getStorageSnapshotId(), snapshot.getSnapshotReplicationId()));
                }
            } else {
                for(String snapshotId : volume.getProtectionInfo().getSnapshotIds()) {
                    allSnapshotsList.add(new StorageSnapshotIds(snapshotId, null));
                }
            }
            List<VersionCopy> versionCopies = getSnapshotVersionCopies(sessionId, allSnapshotsList);
            List<VersionCopy> filteredCopies = new ArrayList<>();
            for (final VersionCopy versionCopy : versionCopies) {
                List<Object> mappings = versionCopy.getMappings();
                if (mappings != null && mappings.size() >= allSnapshotsList.size()) {
                    if (storageIds == null || checkNodeId(storageIds, mappings)) {
                        filteredCopies.add(versionCopy);
                    }
                }
            }
            return filteredCopies;
        }
        // Immutable empty list, so callers must not add to it.
        return Collections.emptyList();
    }

    /**
     * True as soon as one mapping's destination matches storageType + "." + nodeId. The node id is
     * a long, so it prints without leading zeros, and a missing node id prints as 0. Null mappings
     * and null destinations are skipped.
     */
    private boolean checkNodeId(List<String> storageIds, List<Object> mappings) {
        for (final Object copyMapping : mappings) {
            CopyInfo copyInfo = (CopyInfo) copyMapping;
            if (copyInfo == null) {
                continue;
            }
            StorageInfo destination = copyInfo.getDestination();
            if (destination == null) {
                continue;
            }

            if (storageIds.indexOf(copyInfo.getStorageType() + "." + destination.getNodeId()) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps partial groups, because no mapping-count filter is applied. A null or empty input
     * returns an immutable empty list without any catalog call.
     */
    public List<VersionCopy> getVersionCopiesIncludingPartial(String sessionId, List<StorageSnapshotIds> snapshotIds) {
        if (snapshotIds == null || snapshotIds.size() == 0) {
            return Collections.emptyList();
        }
        List<VersionCopy> versionCopies = getSnapshotVersionCopies(sessionId, snapshotIds);
        return versionCopies;
    }

    /**
     * Example: property "pk" with ids a and b gives
     * [{"property":"pk","op":"IN","value":["a","b"]},{"property":"flags","op":"=","value":0}]. A
     * null wrapper or missing children give an empty list rather than null.
     */
    private List<StorageCatalogSnapshot> getSnapshots(String sessionId, List<String> snapshotIds, String propertyName) {
        List<StorageCatalogSnapshot> snapshots = new ArrayList<>();
        String filter = "[{\"property\":\""+ propertyName +"\",\"op\":\"IN\",\"value\":" + createSnapshotQueryParameter(snapshotIds) + "}," +
            "{\"property\":\"flags\",\"op\":\"=\",\"value\":0}]";
        final StorageCatalogSnapshotsWrapper catalogSnapshotsWrapper = catalogRestClient.getObjectsWithFilter(sessionId, snapshot_attribute, filter, StorageCatalogSnapshotsWrapper.class);

        if (catalogSnapshotsWrapper != null && catalogSnapshotsWrapper.getChildren() != null) {
	        for (final StorageCatalogObjectWrapper<StorageCatalogSnapshot> snapshotWrapper : catalogSnapshotsWrapper.getChildren()) {
	            StorageCatalogSnapshot snapshot = snapshotWrapper.getProperties().getItem();
	            // The pk and parent pk live on the wrapper, not on the item, so they are copied
	            // onto each snapshot here; the pk later becomes both the SnapshotInfo key and its
	            // versionUuid.
	            snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
	            snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
	            snapshots.add(snapshot);
	        }
        }

        return snapshots;
    }

    /**
     * Each id pair goes into at most one list: by replication id if it has one, otherwise by
     * storage snapshot id; pairs with neither are dropped. This makes at most two catalog queries,
     * skips a query when its list is empty, and places the pk results first.
     */
    private List<StorageCatalogSnapshot> getAllSnapshots(String sessionId, List<StorageSnapshotIds> snapshotIds) {
        List<StorageCatalogSnapshot> snapshots = new ArrayList<>();
        List<String> storageSnapshotIds = new ArrayList<>();
        List<String> storageReplicationIds = new ArrayList<>();

        for (final StorageSnapshotIds storageSnapshot : snapshotIds) {
            String snapshotReplicationId = storageSnapshot.getSnapshotReplicationId();
        	// An empty replication id counts as absent, so the pair falls back to the storage
        	// snapshot id.
        	if (snapshotReplicationId != null && !snapshotReplicationId.isEmpty()) {
        	    storageReplicationIds.add(snapshotReplicationId);
        	} else if (storageSnapshot.getStorageSnapshotId() != null) {
        	    storageSnapshotIds.add(storageSnapshot.getStorageSnapshotId());
        	}
        }

        if (storageSnapshotIds.size() > 0) {
        	snapshots.addAll(getSnapshots(sessionId, storageSnapshotIds, "pk"));
        }

        if (storageReplicationIds.size() > 0) {
        	snapshots.addAll(getSnapshots(sessionId, storageReplicationIds, "snapshotReplicationId"));
        }

        return snapshots;
    }

    public List<VersionCopy> getSnapshotVersionCopies(String sessionId, List<StorageSnapshotIds> snapshotIds) {
        List<StorageCatalogSnapshot> snapshots = getAllSnapshots(sessionId, snapshotIds);
        return getVersionCopiesFromSnapshots(snapshots);
    }

    /**
     * Snapshots without protection info are skipped and never appear in any copy, so a full set of
     * ids can still yield an incomplete group.
     */
    private List<VersionCopy> getVersionCopiesFromSnapshots(List<StorageCatalogSnapshot> snapshots) {
        SnapshotCopies snapshotCopies = new SnapshotCopies();
        for (final StorageCatalogSnapshot snapshot : snapshots) {
            ProtectionInfo protectionInfo = snapshot.getProtectionInfo();

            if (snapshot.getProtectionInfo() == null) {
                continue;
            }

            SnapshotInfo snapshotInfo = new SnapshotInfo();
            snapshotInfo.setPolicyName(protectionInfo.getPolicyName());
            snapshotInfo.setSubPolicyName(protectionInfo.getSubPolicyName());
            snapshotInfo.setSubPolicyType(protectionInfo.getSubPolicyType());
            snapshotInfo.setProtectionTime(protectionInfo.getProtectionTime());
            snapshotInfo.setSessionId(snapshot.getSessionId());
            snapshotInfo.setPrimaryKey(snapshot.getPrimaryKey());
            // The version UUID is the catalog pk itself, so CopyInfo.snapshotVersionUuid matches
            // the id parts of the VersionCopy.
            snapshotInfo.setVersionUuid(snapshot.getPrimaryKey());
            snapshotInfo.setSnapshotReplicationId(snapshot.getSnapshotReplicationId());

            StorageInfo dstVolInfo = new StorageInfo();
            dstVolInfo.setNodeName(snapshot.getHost());

            String providerNodeId = snapshot.getProviderNodeId();
            if (providerNodeId != null) {
                // A non-numeric provider node id throws NumberFormatException, which ends the
                // whole conversion.
                dstVolInfo.setNodeId(Long.parseLong(providerNodeId));
            }
            dstVolInfo.setSnapshotName(snapshot.getName());
            dstVolInfo.setSiteId(snapshot.getSiteId());
            dstVolInfo.setVolumeName(snapshot.getStorageVolumeName());
            dstVolInfo.setVolumePk(snapshot.getStorageVolumeId());
            dstVolInfo.setStorageServerId(snapshot.getStorageServerId());

            StorageInfo srcVolInfo = null;
            ProtectionInfo.VolumeInfo primaryVolInfo = protectionInfo.getPrimaryVolumeInfo();
            // Without primary volume info the snapshot counts as primary, and source and
            // destination point to the same StorageInfo object, so a change to one shows in both.
            if (primaryVolInfo == null) {
                srcVolInfo = dstVolInfo;
                snapshotInfo.setPrimary(true);
            } else {
                srcVolInfo = new StorageInfo();
                srcVolInfo.setNodeName(primaryVolInfo.getNodeName());
                srcVolInfo.setVolumeName(primaryVolInfo.getName());

                providerNodeId = primaryVolInfo.getProviderNodeId();
                // Unlike the destination path there is no null check here, so the primary volume
                // info must carry a numeric provider node id or parseLong throws.
                srcVolInfo.setNodeId(Long.parseLong(providerNodeId));

                srcVolInfo.setVolumePk(primaryVolInfo.getPrimaryKey());
                // The source's storage server id is set to the provider node id string, not to a
                // separate server field.
                srcVolInfo.setStorageServerId(providerNodeId);
                srcVolInfo.setSiteId(primaryVolInfo.getSiteId());
                ReplicationInfo replInfo = protectionInfo.getReplicationInfo();
                // When replication info is present it supplies the source snapshot name and
                // replaces the site id from the primary volume info with the replication source
                // site.
                if( replInfo != null ) {
                 srcVolInfo.setSnapshotName(replInfo.getSourceSnapshot());
                 srcVolInfo.setSiteId(replInfo.getSourceSiteId());
                }
            }
            snapshotInfo.setSrcStorage(srcVolInfo);
            snapshotInfo.setDestStorage(dstVolInfo);

            snapshotInfo.setStorageType(snapshot.getStorageType());

            snapshotCopies.addSnapshot(snapshotInfo);
        }
        return snapshotCopies.getVersionCopies();
    }

    /**
     * Builds a JSON array of quoted strings. Ids a and b"c give ["a","b\"c"], and an empty list
     * gives []. A null id is written as the quoted text "null".
     */
    private String createSnapshotQueryParameter(List<String> snapshotIds) {
    	final StringBuilder sb = new StringBuilder();
    	sb.append("[");
    	final StringBuilder sbIds = new StringBuilder();

        for (final String id : snapshotIds) {
            if (sbIds.length() > 0) {
                sbIds.append(",");
            }
            sbIds.append("\"");
            // escape so an id cannot break out of its JSON string
            sbIds.append(id == null ? null : id.replace("\\", "\\\\").replace("\"", "\\\""));
            sbIds.append("\"");
        }

        sb.append(sbIds);
        sb.append("]");
        return sb.toString();
    }
}
