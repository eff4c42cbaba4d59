/*
 * Models a recovery point, named by a URI, and the per-volume snapshot copies it holds, so a
 * hypervisor recovery job can find each volume's copy and where it is mounted. A RecoveryPoint
 * owns a list of Snapshot objects. Each Snapshot picks a Target, which is built from catalog copy
 * mappings and records where the copy lives, and gets a Mounted record once its clone volume, LUNs
 * and disks are exposed. Volumes are matched to snapshots by storage id, type and volume id, or,
 * when the volume has no storage id, by volume id or name. Storage objects are held only as keys
 * and looked up through a StorageContext, so the keys must be set before any lookup.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.DependencyGraph;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One recovery point. Datastores in the job context are linked to it by comparing their recovery
 * point URI with this URI, ignoring case.
 */
public class RecoveryPoint {
    private static final Logger logger = LoggerFactory
            .getLogger(RecoveryPoint.class);

    /**
     * Full reference for the recovery point. The uuid is taken from its last path segment when no
     * uuid has been set.
     */
    private String uri;
    /**
     * Stays null until the catalog constructor or setUuid sets it; otherwise getUuid fills it in
     * from the URI on first use.
     */
    private String uuid;
    /**
     * Set only by the three-argument constructor or setSnapshots. Every snapshot lookup below
     * loops over it directly, so it must be set before they are called.
     */
    private List<Snapshot> snapshots;
    private boolean isTemporary;
    private Long protectionTime;

    /**
     * Takes the text after the last '/' and then cuts it at the last '?'. Example:
     * "/api/recoverypoint/42?pageSize=1" gives "42?pageSize=1" and then "42". A URI with neither
     * character is returned whole, and null gives an empty id.
     */
    public static String getRecoveryPointIdFromUri(String uri) {
        String id = "";
        if (uri != null) {
            id = uri;
            int i = id.lastIndexOf('/');
            if (i != -1) {
                id = id.substring(i + 1);
            }
            // The query is cut only after the last path segment has been taken, so a '?' earlier
            // in the path has no effect on the result.
            i = id.lastIndexOf('?');
            if (i != -1) {
                id = id.substring(0, i);
            }
        }
        return id;
    }

    /**
     * Leaves uuid null, so getUuid derives it from the URI. Snapshots stay null until setSnapshots
     * is called.
     */
    public RecoveryPoint(String recoveryPoint) {
        setUri(recoveryPoint);
    }

    /**
     * The uuid comes from the catalog id rather than from the URI, so getUuid returns that id even
     * when the URI's last segment differs.
     */
    public RecoveryPoint(String recoveryPoint, Catalog.RecoveryPoint catalogRP,
            List<Snapshot> snapshots) {
        setUri(recoveryPoint);
        setUuid(catalogRP.getId());
        setSnapshots(snapshots);
        setProtectionTime(catalogRP.getProtectionTime());
    }

    public String getUri() {
        return uri;
    }

    private void setUri(String uri) {
        this.uri = uri;
    }

    public String getUuid() {
        // Fills the id in lazily and caches it. If setUuid(null) is called, the id is derived
        // again on the next call.
        if (uuid == null) {
            uuid = getRecoveryPointIdFromUri(uri);
        }
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isTemporary() {
        return isTemporary;
    }

    public void setTemporary(boolean isTemporary) {
        this.isTemporary = isTemporary;
    }

    public Long getProtectionTime() {
        return protectionTime;
    }

    public void setProtectionTime(Long protectionTime) {
        this.protectionTime = protectionTime;
    }

    public List<Snapshot> getSnapshots() {
        return snapshots;
    }

    public void setSnapshots(List<Snapshot> snapshots) {
        this.snapshots = snapshots;
    }

    /**
     * For each snapshot in list order, three rules are tried in turn, and the first snapshot that
     * meets any rule is returned, or null when none does. Rule one needs the volume's storage id,
     * storage type and storage volume id all non-null and all equal to the snapshot's, ignoring
     * case. The other two rules apply only when the volume has no storage id: match by volume id,
     * or else by volume name against the snapshot's volume name.
     */
    public Snapshot getSnapshotByVolume(Volume volume) {
        Snapshot retSnapshot = null;
        for (Snapshot snapshot : this.snapshots) {
            // A volume that has a storage id but lacks a type or volume id fails rule one and is
            // also excluded from rules two and three, so it never matches.
            if (volume.getStorageId() != null && volume.getStorageType() != null
                    && volume.getStorageVolumeId() != null
                    && volume.getStorageId().equalsIgnoreCase(snapshot
                            .getStorageId())
                    && volume.getStorageType().equalsIgnoreCase(snapshot
                            .getStorageType())
                    && volume.getStorageVolumeId().equalsIgnoreCase(
                            snapshot.getVolumeId())) {
                retSnapshot = snapshot;
                break;
            } else if (volume.getStorageVolumeId() != null
                    && volume.getStorageId() == null
                    && volume.getStorageVolumeId().equalsIgnoreCase(
                            snapshot.getVolumeId())) {
                retSnapshot = snapshot;
                break;
            } else if (volume.getName() != null
                    && volume.getStorageId() == null
                    && volume.getName().equalsIgnoreCase(
                            snapshot.getVolumeName())) {
                retSnapshot = snapshot;
                break;
            }
        }
        return retSnapshot;
    }

    /**
     * Uses the same three rules as getSnapshotByVolume, but loops over snapshots on the outside
     * and volumes on the inside. The break stops after the first matching volume for each
     * snapshot. Results are keyed by snapshot key, so each snapshot appears at most once; an empty
     * volume list gives an empty map.
     */
    public Map<String, Snapshot> getSnapshotsByVolumes(List<Volume> volumes) {
        Map<String, Snapshot> map = new HashMap<String, Snapshot>();
        for (Snapshot snapshot : this.snapshots) {
            for (Volume volume : volumes) {
                if (volume.getStorageId() != null
                        && volume.getStorageType() != null
                        && volume.getStorageVolumeId() != null
                        && volume.getStorageId().equalsIgnoreCase(snapshot
                                .getStorageId())
                        && volume.getStorageType().equalsIgnoreCase(snapshot
                                .getStorageType())
                        && volume.getStorageVolumeId().equalsIgnoreCase(
                                snapshot.getVolumeId())) {
                    map.put(snapshot.getKey(), snapshot);
                    break;
                } else if (volume.getStorageVolumeId() != null
                        && volume.getStorageId() == null
                        && volume.getStorageVolumeId().equalsIgnoreCase(
                                snapshot.getVolumeId())) {
                    map.put(snapshot.getKey(), snapshot);
                    break;
                } else if (volume.getName() != null
                        && volume.getStorageId() == null
                        && volume.getName().equalsIgnoreCase(
                                snapshot.getVolumeName())) {
                    map.put(snapshot.getKey(), snapshot);
                    break;
                }
            }
        }
        return map;
    }

    /**
     * Returns a new list on each call and keeps the order of the snapshot list. CIFS and ATTACHED
     * snapshots fall in neither this list nor the VMFS one.
     */
    public List<Snapshot> getNfsSnapshots() {
        List<Snapshot> snapshots = new ArrayList<Snapshot>();
        for (Snapshot snapshot : this.snapshots) {
            if (snapshot.isNfs()) {
                snapshots.add(snapshot);
            }
        }
        return snapshots;
    }

    /**
     * Only snapshots whose type is exactly VMFS are included. That is also the type the volume
     * constructor gives by default.
     */
    public List<Snapshot> getVmfsSnapshots() {
        List<Snapshot> snapshots = new ArrayList<Snapshot>();
        for (Snapshot snapshot : this.snapshots) {
            if (snapshot.isVmfs()) {
                snapshots.add(snapshot);
            }
        }
        return snapshots;
    }

    /**
     * Takes the first job datastore whose recovery point URI equals this URI, ignoring case, and
     * asks its target for the hypervisor. When no datastore matches, it logs a job error and
     * throws HypervisorJobException instead of returning null.
     */
    public Hypervisor getEsxHost(HypervisorJobContext vnajc) {
        for (Datastore ds : vnajc.getDatastores()) {
            if (ds.getRecoveryPointUri().equalsIgnoreCase(this.getUri()))
                return ds.getTarget().getHypervisor(vnajc);
        }
        LogUtil.jobLogError(logger, LogMessages.ERROR_NETAPP_GETRECOVERYPNT_ESX);
        throw new HypervisorJobException();
    }

    /**
     * Uses the same URI match as getEsxHost but collects every matching datastore. When nothing
     * matches it returns an empty list rather than throwing.
     */
    public List<Datastore> getDatastores(HypervisorJobContext vnajc) {
        List<Datastore> datastores = new ArrayList<Datastore>();
        for (Datastore ds : vnajc.getDatastores()) {
            if (ds.getRecoveryPointUri().equalsIgnoreCase(this.getUri())) {
                datastores.add(ds);
            }
        }
        return datastores;
    }

    /**
     * One volume's copy within a recovery point. It registers with the job context as a dependent
     * under its key and records file paths per dependency key.
     */
    public static class Snapshot implements HypervisorJobContext.Dependent {
        /**
         * The volume constructor picks the type from the volume's flags; a key-only Snapshot has a
         * null type until setType is called.
         */
        public static enum Type {
            NFS, VMFS, CIFS, ATTACHED
        };

        /**
         * Fixed at construction. It keys the map from getSnapshotsByVolumes, serves as the
         * dependency key, and is compared exactly in isDatastoreSnapshot.
         */
        private final String key;

        /**
         * Joins the recovery point id and the volume key with Util.createKey. Because the id comes
         * from getRecoveryPointIdFromUri, two URIs that differ only in their query string give the
         * same key, while the same volume in two recovery points gets two different keys.
         */
        public static String getKey(String rpUri, Volume volume) {
            String id = getRecoveryPointIdFromUri(rpUri);
            return Util.createKey(new String[] { id, volume.getKey() });
        }

        private String time;
        private Type type;
        private String volumeName;
        private String volumeId;
        private String storageType;
        private String storageVolumeType;
        private String storageId;
        private String storageServerId;
        private String volumePk;

        private Target target;
        /**
         * Starts as an empty list, so addPossibleTarget works without any setup.
         * setPossibleTargets replaces the whole list.
         */
        private List<Target> possibleTargets = new ArrayList<Target>();

        /**
         * Null until setMounted is called.
         */
        private Mounted mounted;

        private Long creationTime;
        private Long protectionTime;

        /**
         * Maps a dependency key to the file paths recorded under it. It is filled by addFilePath
         * and filtered by getFilePaths.
         */
        private Map<String, Set<String>> depFilePaths = new HashMap<String, Set<String>>();

        /**
         * Only the key is set. Type and all other fields stay null, so isNfs, isCifs and isVmfs
         * all return false.
         */
        public Snapshot(String key) {
            this.key = key;
        };

        /**
         * Copies the volume's identity fields and derives the key from the URI and the volume. The
         * type is chosen in the order NFS, CIFS, ATTACHED and otherwise VMFS, so a volume flagged
         * as more than one takes the first of these, and a volume flagged as none becomes VMFS.
         */
        public Snapshot(String rpUri, Long protectionTime, Volume volume) {
            this.key = getKey(rpUri, volume);
            setVolumeName(volume.getName());
            setVolumeId(volume.getStorageVolumeId());
            setVolumePk(volume.getPk());
            setStorageType(volume.getStorageType());
            setStorageVolumeType(volume.getStorageVolumeType());
            setStorageId(volume.getStorageId());
            setStorageServerId(volume.getStorageServerId());
            if (volume.isNfs()) {
                setType(Type.NFS);
            } else if (volume.isCifs()) {
                setType(Type.CIFS);
            } else if (volume.isAttached()) {
                setType(Type.ATTACHED);
            } else {
                setType(Type.VMFS);
            }
            setProtectionTime(protectionTime);
        }

        public String getKey() {
            return key;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public Type getType() {
            return this.type;
        }

        /**
         * A null type gives false, as it does in isCifs and isVmfs.
         */
        public boolean isNfs() {
            boolean isNfs = false;
            if (type != null && type == Type.NFS) {
                isNfs = true;
            }
            return isNfs;
        }

        public boolean isCifs() {
            boolean isCifs = false;
            if (type != null && type == Type.CIFS) {
                isCifs = true;
            }
            return isCifs;
        }

        public boolean isVmfs() {
            boolean isVmfs = false;
            if (type != null && type == Type.VMFS) {
                isVmfs = true;
            }
            return isVmfs;
        }

        public String getVolumeName() {
            return volumeName;
        }

        public void setVolumeName(String volumeName) {
            this.volumeName = volumeName;
        }

        public String getVolumeId() {
            return volumeId;
        }

        public void setVolumeId(String volumeId) {
            this.volumeId = volumeId;
        }

        public String getVolumePk() {
            return volumePk;
        }

        public void setVolumePk(String volumePk) {
            this.volumePk = volumePk;
        }

        public String getStorageType() {
            return storageType;
        }

        public void setStorageType(String storageType) {
            this.storageType = storageType;
        }

        public String getStorageVolumeType() {
            return storageVolumeType;
        }

        public void setStorageVolumeType(String storageVolumeType) {
            this.storageVolumeType = storageVolumeType;
        }

        public String getStorageId() {
            return storageId;
        }

        public void setStorageId(String storageId) {
            this.storageId = storageId;
        }

        public String getStorageServerId() {
            return storageServerId;
        }

        public void setStorageServerId(String storageServerId) {
            this.storageServerId = storageServerId;
        }

        @Override
        public void addDependency(HypervisorJobContext vjc) {
            vjc.addDependency(getDependencyKey(), new HashSet<String>(), null);
        }

        /**
         * Returns the snapshot key itself, so the dependency key and the map keys used elsewhere
         * always agree.
         */
        public String getDependencyKey() {
            return getKey();
        }

        /**
         * Asks each job datastore for its snapshot map and compares keys with case-sensitive
         * equals. The break leaves only the inner loop, so the outer loop still visits every
         * datastore, but once the result is true it stays true.
         */
        public boolean isDatastoreSnapshot(HypervisorJobContext vnajc) {
            boolean isDatastoreSnapshot = false;
            for (Datastore datastore : vnajc.getDatastores()) {
                Map<String, Snapshot> dsSnapshots = datastore
                        .getSnapshots(vnajc);
                for (Snapshot dsSnapshot : dsSnapshots.values()) {
                    if (this.getKey().equals(dsSnapshot.getKey())) {
                        isDatastoreSnapshot = true;
                        break;
                    }
                }
            }
            return isDatastoreSnapshot;
        }

        public Target getTarget() {
            return target;
        }

        public void setTarget(Target target) {
            this.target = target;
        }

        public List<Target> getPossibleTargets() {
            return possibleTargets;
        }

        public void setPossibleTargets(List<Target> possibleTargets) {
            this.possibleTargets = possibleTargets;
        }

        /**
         * Appends to whichever list is currently installed; duplicate targets are not filtered
         * out.
         */
        public void addPossibleTarget(Target target) {
            this.possibleTargets.add(target);
        }

        public Mounted getMounted() {
            return mounted;
        }

        public void setMounted(Mounted mounted) {
            this.mounted = mounted;
        }

        public Long getCreationTime() {
            return creationTime;
        }

        public void setCreationTime(Long creationTime) {
            this.creationTime = creationTime;
        }

        public Long getProtectionTime() {
            return protectionTime;
        }

        public void setProtectionTime(Long protectionTime) {
            this.protectionTime = protectionTime;
        }

        /**
         * Builds a new set holding the union of the paths whose dependency key is not marked
         * failed in the graph. Example: {a:{p1,p2}, b:{p2,p3}} with b failed gives {p1,p2}.
         */
        public Set<String> getFilePaths(DependencyGraph dg) {
            Set<String> filePaths = new HashSet<String>();
            for (Map.Entry<String, Set<String>> entry : this.depFilePaths
                    .entrySet()) {
                if (dg.isFailed(entry.getKey())) {
                    continue;
                }
                filePaths.addAll(entry.getValue());
            }
            return filePaths;
        }

        public Map<String, Set<String>> getDepFilePaths() {
            return depFilePaths;
        }

        public void setDepFilePaths(Map<String, Set<String>> depFilePaths) {
            this.depFilePaths = depFilePaths;
        }

        /**
         * Creates the set for a dependency key on first use. The same path added twice under one
         * key is stored once.
         */
        public void addFilePath(String depKey, String filePath) {
            Set<String> filePaths = this.depFilePaths.get(depKey);
            if (filePaths == null) {
                filePaths = new HashSet<String>();
                this.depFilePaths.put(depKey, filePaths);
            }
            filePaths.add(filePath);
        }

        /**
         * Describes where a snapshot's copy is stored: name, version, volume, storage ids, copy
         * type, cloud offload ids and site. The storage, server, volume and snapshot keys are set
         * later through setters and looked up through a StorageContext.
         */
        public static class Target {
            /**
             * Set by setCopyType, which maps several catalog strings onto these five values.
             */
            public static enum CopyType {
                PRIMARY, MIRROR, VAULT, CLOUD, ARCHIVE
            };

            private String name;
            private String prefix;
            private String versionId;
            private String volume;
            private String volumeId;
            private String storageType;
            private String storageVolumeType;
            private String storageId;
            private String storageServerId;
            /**
             * Key of the Storage object, looked up through StorageContext.getStorage.
             */
            private String storageKey;
            /**
             * Key used for the storage server lookup and for every NFS, iSCSI and FC net interface
             * lookup.
             */
            private String storageServerKey;
            private String storageVolumeKey;
            private String storageSnapshotKey;
            private String cloudPartnerId;
            private String cloudPartnerType;
            private String cloudProviderId;
            private CopyType copyType;
            private boolean isTemporary;
            private boolean isConnectStorage;
            private String siteUrl;
            /**
             * Taken from the constructor argument. It is separate from targetStorageServerKey,
             * which only the setters fill and getTargetStorageServer reads.
             */
            private String targetStorageServerId;
            private String targetStorageServerKey;

            /**
             * Leaves every field null or false. With copyType null, all isX checks are false and
             * getCopyTypeStr returns an empty string.
             */
            public Target() {
            }

            /**
             * Same as the four-argument constructor with no target storage server id.
             */
            public Target(Snapshot snapshot, Catalog.Copy catalogCopy,
                    Catalog.StorageServer catalogServer) {
                this(snapshot, catalogCopy, catalogServer, null);
            }

            /**
             * Searches the catalog copy for a mapping whose source matches this snapshot's volume
             * and storage server, then fills the fields from that mapping's destination. When
             * there is no copy or no match, it falls back to the snapshot's own fields as a
             * primary copy.
             */
            public Target(Snapshot snapshot, Catalog.Copy catalogCopy,
                    Catalog.StorageServer catalogServer,
                    String targetStorageServerId) {
                Catalog.Copy.Mapping copyMapping = null;
                Catalog.Copy.Mapping.MappingItem destination = null;

                if (catalogCopy != null) {
                    for (Catalog.Copy.Mapping mapping : catalogCopy
                            .getMappings()) {
                        Catalog.Copy.Mapping.MappingItem source = mapping
                                .getSource();
                        // The source volume pk is compared with the snapshot's volume id, not its
                        // pk. The storage server match uses the node and server ids on both sides.
                        if (Util.isSameVolume(source.getVolumePk(),
                                snapshot.getVolumeId())
                                && Util.isSameStorageServer(
                                        source.getNodeId(),
                                        source.getStorageServerId(),
                                        snapshot.getStorageId(),
                                        snapshot.getStorageServerId())) {
                            // The loop does not break, so when several mappings match, the last
                            // one wins.
                            destination = mapping.getDestination();
                            copyMapping = mapping; // keep mapping version id
                        }
                    }
                }
                if (destination != null) {
                    setName(destination.getSnapshotName());
                    setVersionId(copyMapping.getSnapshotVersionUuid());
                    String volumeName = destination.getVolumeName();
                    // The destination may have no volume name; the snapshot's volume name is used
                    // then.
                    if (volumeName == null) {
                        volumeName = snapshot.getVolumeName();
                    }
                    setVolumeName(volumeName);
                    setVolumeId(destination.getVolumePk());
                    String siteId = null;
                    // Storage ids and site come from the catalog server only when a catalog server
                    // is given and the destination has an offload provider id. Otherwise they come
                    // from the destination's node, server and site.
                    if (catalogServer != null
                            && destination.getOffloadProviderId() != null) {
                        setStorageId(catalogServer.getStorageId());
                        setStorageServerId(catalogServer.getStorageServerId());
                        logger.info("setting site based on target storage server "
                                + catalogServer.getStorageId());
                        siteId = catalogServer.getSite();
                    } else {
                        setStorageId(destination.getNodeId());
                        setStorageServerId(destination.getStorageServerId());
                        siteId = destination.getSiteId();
                    }
                    setTargetStorageServerId(targetStorageServerId);
                    // The copy type comes from the copy's sub-policy type through the string
                    // mapping. An unknown value leaves copyType null here.
                    setCopyType(catalogCopy.getSubPolicyType(), 0);
                    setCloudProviderId(destination.getOffloadProviderId());
                    setCloudPartnerId(destination.getOffloadPartnerId());
                    setCloudPartnerType(destination.getOffloadPartnerType());
                    // A site URL is built only when a site id was found. It joins the copy's self
                    // link with "/api/site/" plus the id, so site id 7 gives the path
                    // "/api/site/7".
                    if (siteId != null) {
                        String selfUrl = catalogCopy.getLinks().getSelf();
                        String siteUrl = Util.newUrl(selfUrl, "/api/site/"
                                + siteId);
                        setSiteUrl(siteUrl);
                    }
                } else {
                    // Fallback when nothing matched: empty name, identity copied from the
                    // snapshot, and "SNAPSHOT" mapped to PRIMARY. Version id, site URL and cloud
                    // ids stay null.
                    setName("");
                    setVolumeName(snapshot.getVolumeName());
                    setVolumeId(snapshot.getVolumeId());
                    setStorageId(snapshot.getStorageId());
                    setStorageServerId(snapshot.getStorageServerId());
                    setCopyType("SNAPSHOT", 0);
                }
                // Both branches take the storage type and storage volume type from the snapshot,
                // never from the catalog destination.
                setStorageType(snapshot.getStorageType());
                setStorageVolumeType(snapshot.getStorageVolumeType());
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPrefix() {
                return prefix;
            }

            public void setPrefix(String prefix) {
                this.prefix = prefix;
            }

            public String getVersionId() {
                return versionId;
            }

            public void setVersionId(String versionId) {
                this.versionId = versionId;
            }

            public String getVolumeName() {
                return volume;
            }

            public void setVolumeName(String volumeName) {
                this.volume = volumeName;
            }

            public String getVolumeId() {
                return volumeId;
            }

            public void setVolumeId(String volumeId) {
                this.volumeId = volumeId;
            }

            /**
             * Compared by enum identity; all five checks return false while copyType is null.
             */
            public boolean isPrimary() {
                return this.copyType == CopyType.PRIMARY;
            }

            public boolean isVault() {
                return this.copyType == CopyType.VAULT;
            }

            public boolean isMirror() {
                return this.copyType == CopyType.MIRROR;
            }

            public boolean isCloud() {
                return this.copyType == CopyType.CLOUD;
            }

            public boolean isArchive() {
                return this.copyType == CopyType.ARCHIVE;
            }

            public CopyType getCopyType() {
                return copyType;
            }

            /**
             * Returns the localized message for the copy type, fetched through LogUtil with a null
             * first argument, or an empty string when the type is unset.
             */
            public String getCopyTypeStr() {
                if (copyType == null) {
                    return "";
                }
                String str = null;
                switch (copyType) {
                    case MIRROR:
                        str = LogUtil.getMessage(null, LogMessages.INFO_SNAPSHOTCOPY_MIRROR);
                        break;
                    case PRIMARY:
                        str = LogUtil.getMessage(null, LogMessages.INFO_SNAPSHOTCOPY_PRIMARY);
                        break;
                    case VAULT:
                        str = LogUtil.getMessage(null, LogMessages.INFO_SNAPSHOTCOPY_VAULT);
                        break;
                    case CLOUD:
                        str = LogUtil.getMessage(null, LogMessages.INFO_SNAPSHOTCOPY_CLOUD);
                        break;
                    case ARCHIVE:
                        str = LogUtil.getMessage(null, LogMessages.INFO_SNAPSHOTCOPY_ARCHIVE);
                        break;
                    default:
                        str = "";
                        break;
                }
                return str;
            }

            public void setCopyType(CopyType copyType) {
                this.copyType = copyType;
            }

            // the int parameter only distinguishes this overload from setCopyType(CopyType)
            public void setCopyType(String copyType, int foo) {
                // Matching ignores case. SNAPSHOT, VMCOPY and BACKUP map to PRIMARY; MIRROR and
                // REPLICATION to MIRROR; VAULT to VAULT; CLOUD and SPPOFFLOAD to CLOUD; SPPARCHIVE
                // to ARCHIVE. A null argument fails every comparison and reaches the last branch.
                if ("SNAPSHOT".equalsIgnoreCase(copyType)) {
                    this.copyType = CopyType.PRIMARY;
                } else if ("VMCOPY".equalsIgnoreCase(copyType)) {
                    this.copyType = CopyType.PRIMARY;
                } else if ("BACKUP".equalsIgnoreCase(copyType)) {
                    this.copyType = CopyType.PRIMARY;
                } else if ("MIRROR".equalsIgnoreCase(copyType)) {
                    this.copyType = CopyType.MIRROR;
                } else if ("REPLICATION".equalsIgnoreCase(copyType)) {
                    this.copyType = CopyType.MIRROR;
                } else if ("VAULT".equalsIgnoreCase(copyType)) {
                    this.copyType = CopyType.VAULT;
                } else if ("CLOUD".equalsIgnoreCase(copyType)) {
                    this.copyType = CopyType.CLOUD;
                } else if ("SPPOFFLOAD".equalsIgnoreCase(copyType)) {
                    this.copyType = CopyType.CLOUD;
                } else if ("SPPARCHIVE".equalsIgnoreCase(copyType)) {
                    this.copyType = CopyType.ARCHIVE;
                } else {
                    // An unrecognized value is only logged, so any previous copyType is kept
                    // rather than reset.
                    logger.info("Unknown copy type: " + copyType);
                }
            }

            public boolean isTemporary() {
                return isTemporary;
            }

            public void setTemporary(boolean isTemporary) {
                this.isTemporary = isTemporary;
            }

            /**
             * Same as the two-argument form with no remote host filter.
             */
            public Collection<StorageNetInterface> getStorageNfsNetInterfaces(
                    StorageContext sc) {
                return getStorageNfsNetInterfaces(sc, null);
            }

            /**
             * Delegates to the context using the storage server key, which must already be set
             * through setStorageServer or setStorageServerKey.
             */
            public Collection<StorageNetInterface> getStorageNfsNetInterfaces(
                    StorageContext sc, String[] remoteHosts) {
                return sc.getStorageNfsNetInterfaces(storageServerKey,
                        remoteHosts);
            }

            /**
             * Records the interface as used under the same server key, so later lookups through
             * the context can take it into account.
             */
            public void addUsedStorageNfsNetInterface(StorageContext sc,
                    StorageNetInterface ni) {
                sc.addUsedStorageNfsNetInterface(storageServerKey, ni);
            }

            /**
             * Passes null as the second argument, just like the FC lookup below.
             */
            public Collection<StorageNetInterface> getStorageIscsiNetInterface(
                    StorageContext sc) {
                return sc.getStorageIscsiNetInterface(storageServerKey, null);
            }

            public Collection<StorageNetInterface> getStorageFcNetInterface(
                    StorageContext sc) {
                return sc.getStorageFcNetInterface(storageServerKey, null);
            }

            /**
             * Returns the version id, which is the matched mapping's snapshot version uuid; it is
             * null for a fallback primary target.
             */
            public String getSnapshotId() {
                return getVersionId();
            }

            public String getStorageType() {
                return storageType;
            }

            public void setStorageType(String storageType) {
                this.storageType = storageType;
            }

            public String getStorageVolumeType() {
                return storageVolumeType;
            }

            public void setStorageVolumeType(String storageVolumeType) {
                this.storageVolumeType = storageVolumeType;
            }

            public String getStorageId() {
                return storageId;
            }

            public void setStorageId(String storageId) {
                this.storageId = storageId;
            }

            public String getStorageServerId() {
                return storageServerId;
            }

            public void setStorageServerId(String storageServerId) {
                this.storageServerId = storageServerId;
            }

            /**
             * Each of these getters looks up the current object for the stored key, so the result
             * follows whatever the context maps that key to.
             */
            public Storage getStorage(StorageContext sc) {
                return sc.getStorage(this.storageKey);
            }

            public StorageServer getStorageServer(StorageContext sc) {
                return sc.getStorageServer(this.storageServerKey);
            }

            /**
             * Uses targetStorageServerKey, which only the setters fill, not the id passed to the
             * constructor.
             */
            public StorageServer getTargetStorageServer(StorageContext sc) {
                return sc.getStorageServer(this.targetStorageServerKey);
            }

            public String getStorageKey() {
                return storageKey;
            }

            public void setStorageKey(String storageKey) {
                this.storageKey = storageKey;
            }

            /**
             * Stores only the key. getStorage later returns whatever object the context holds
             * under that key.
             */
            public void setStorage(Storage storage) {
                this.storageKey = storage.getKey();
            }

            public String getStorageServerKey() {
                return storageServerKey;
            }

            public void setStorageServerKey(String storageServerKey) {
                this.storageServerKey = storageServerKey;
            }

            public void setStorageServer(StorageServer server) {
                this.storageServerKey = server.getKey();
            }

            public String getTargetStorageServerKey() {
                return targetStorageServerKey;
            }

            public void setTargetStorageServerKey(
                    String targetStorageServerKey) {
                this.targetStorageServerKey = targetStorageServerKey;
            }

            public void setTargetStorageServer(StorageServer server) {
                this.targetStorageServerKey = server.getKey();
            }

            public StorageVolume getStorageVolume(StorageContext sc) {
                return sc.getStorageVolume(this.storageVolumeKey);
            }

            /**
             * Looks up the volume by key and returns its id, or null when the context has no
             * volume for the key.
             */
            public String getstorageVolumeId(StorageContext sc) {
                String volumeId = null;
                StorageVolume volume = this.getStorageVolume(sc);
                if (volume != null) {
                    volumeId = volume.getId();
                }
                return volumeId;
            }

            public String getStorageVolumeKey() {
                return storageVolumeKey;
            }

            public void setStorageVolumeKey(String storageVolumeKey) {
                this.storageVolumeKey = storageVolumeKey;
            }

            public void setStorageVolume(StorageVolume volume) {
                this.storageVolumeKey = volume.getKey();
            }

            public StorageSnapshot getStorageSnapshot(StorageContext sc) {
                return sc.getStorageSnapshot(this.storageSnapshotKey);
            }

            public String getStorageSnapshotKey() {
                return storageSnapshotKey;
            }

            public void setStorageSnapshotKey(String storageSnapshotKey) {
                this.storageSnapshotKey = storageSnapshotKey;
            }

            /**
             * A null snapshot clears the key, so getStorageSnapshot then looks up a null key.
             */
            public void setStorageSnapshot(StorageSnapshot snapshot) {
                if (snapshot == null) {
                    this.storageSnapshotKey = null;
                } else {
                    this.storageSnapshotKey = snapshot.getKey();
                }
            }

            public String getCloudPartnerId() {
                return cloudPartnerId;
            }

            public void setCloudPartnerId(String cloudPartnerId) {
                this.cloudPartnerId = cloudPartnerId;
            }

            public String getCloudPartnerType() {
                return cloudPartnerType;
            }

            public void setCloudPartnerType(String cloudPartnerType) {
                this.cloudPartnerType = cloudPartnerType;
            }

            public String getCloudProviderId() {
                return cloudProviderId;
            }

            public void setCloudProviderId(String cloudProviderId) {
                this.cloudProviderId = cloudProviderId;
            }

            public boolean isConnectStorage() {
                return isConnectStorage;
            }

            public void setConnectStorage(boolean isConnectStorage) {
                this.isConnectStorage = isConnectStorage;
            }

            public String getSiteUrl() {
                return siteUrl;
            }

            public void setSiteUrl(String siteUrl) {
                this.siteUrl = siteUrl;
            }

            public String getTargetStorageServerId() {
                return targetStorageServerId;
            }

            public void setTargetStorageServerId(String targetStorageServerId) {
                this.targetStorageServerId = targetStorageServerId;
            }
        }

        /**
         * State of a snapshot once its volume clone is exposed: clone identity, which hypervisor
         * disk each LUN became, private iSCSI targets, share path and split flag.
         */
        public static class Mounted {
            private String volumeClone;
            private String volumeCloneId;
            private String volumeCloneKey;
            /**
             * Maps a LUN id to a hypervisor disk key. A null value means the LUN is known but no
             * disk has been recorded for it yet.
             */
            private Map<String, String> lunIdDiskKey = new HashMap<String, String>();
            /**
             * Keyed by the storage iSCSI target key, with each entry wrapped in an IscsiTarget.
             */
            private Map<String, IscsiTarget> privateIscsiTargets = new HashMap<String, IscsiTarget>();
            private String sharePath;
            private String storageVolumeType;
            private boolean isSplit;
            /**
             * Null until setStorageProxyIPs is called.
             */
            private List<String> storageProxyIPs;

            public Mounted() {
            }

            /**
             * Copies the clone's name, id, key and volume type, so the clone can be found later by
             * key or, failing that, by name.
             */
            public Mounted(StorageVolume volumeClone) {
                setVolumeClone(volumeClone.getName());
                setVolumeCloneId(volumeClone.getId());
                setVolumeCloneKey(volumeClone.getKey());
                setStorageVolumeType(volumeClone.getStorageVolumeType());
            }

            public String getVolumeClone() {
                return volumeClone;
            }

            public void setVolumeClone(String volumeClone) {
                this.volumeClone = volumeClone;
            }

            public String getVolumeCloneId() {
                return volumeCloneId;
            }

            public void setVolumeCloneId(String volumeCloneId) {
                this.volumeCloneId = volumeCloneId;
            }

            public String getVolumeCloneKey() {
                return volumeCloneKey;
            }

            public void setVolumeCloneKey(String volumeCloneKey) {
                this.volumeCloneKey = volumeCloneKey;
            }

            // falls back to a lookup by clone name when the key is unknown
            public StorageVolume getVolumeClone(StorageContext sc) {
                // Tries the stored key first. If nothing is found, takes the first volume in the
                // context whose name equals the clone name, ignoring case, and returns null when
                // neither lookup finds one.
                StorageVolume sv = sc.getStorageVolume(volumeCloneKey);
                if (sv == null) {
                    for (StorageVolume svc : sc.getStorageVolumes()) {
                        if (svc.getName().equalsIgnoreCase(volumeClone)) {
                            sv = svc;
                            break;
                        }
                    }
                }
                return sv;
            }

            public Map<String, String> getLunIdDiskKeys() {
                return lunIdDiskKey;
            }

            public void setLunIdDiskKeys(Map<String, String> lunIdDiskKey) {
                this.lunIdDiskKey = lunIdDiskKey;
            }

            /**
             * Returns the map's live key set view, so it changes as LUNs or disks are added.
             */
            public Set<String> getLunIds() {
                return lunIdDiskKey.keySet();
            }

            /**
             * Records the LUN with a null disk key, which resets any disk already recorded for
             * that LUN. Any private iSCSI target on the LUN is registered too. Call this before
             * addDisk, or the disk mapping is lost.
             */
            public void addLun(StorageLun lun) {
                this.lunIdDiskKey.put(lun.getLunId(), null);
                StorageIscsiTarget iscsiTarget = lun.getPrivateIscsiTarget();
                if (iscsiTarget != null) {
                    addPrivateIscsiTarget(iscsiTarget);
                }
            }

            /**
             * Returns a new set of the recorded disk keys, skipping LUNs without a disk. Two LUNs
             * mapped to the same disk give one entry.
             */
            public Set<String> getDiskKeys() {
                Set<String> diskKeys = new HashSet<String>();
                for (String diskKey : this.lunIdDiskKey.values()) {
                    if (diskKey != null) {
                        diskKeys.add(diskKey);
                    }
                }
                return diskKeys;
            }

            /**
             * Overwrites any earlier disk for the LUN, and also adds LUN ids that were never
             * passed to addLun.
             */
            public void addDisk(String lunId, HypervisorScsiDisk disk) {
                this.lunIdDiskKey.put(lunId, disk.getKey());
            }

            /**
             * A target whose key is already present replaces the earlier entry, so each key
             * appears once.
             */
            public void addPrivateIscsiTarget(StorageIscsiTarget iscsiTarget) {
                this.privateIscsiTargets.put(iscsiTarget.getKey(),
                        new IscsiTarget(iscsiTarget));
            }

            public Map<String, IscsiTarget> getPrivateIscsiTargets() {
                return privateIscsiTargets;
            }

            public void setPrivateIscsiTargets(
                    Map<String, IscsiTarget> privateIscsiTargets) {
                this.privateIscsiTargets = privateIscsiTargets;
            }

            public String getSharePath() {
                return sharePath;
            }

            public void setSharePath(String sharePath) {
                this.sharePath = sharePath;
            }

            public String getStorageVolumeType() {
                return storageVolumeType;
            }

            public void setStorageVolumeType(String storageVolumeType) {
                this.storageVolumeType = storageVolumeType;
            }

            public boolean isSplit() {
                return isSplit;
            }

            public void setSplit(boolean isSplit) {
                this.isSplit = isSplit;
            }

            public List<String> getStorageProxyIPs() {
                return storageProxyIPs;
            }

            public void setStorageProxyIPs(List<String> storageProxyIPs) {
                this.storageProxyIPs = storageProxyIPs;
            }
        }
    }
}
