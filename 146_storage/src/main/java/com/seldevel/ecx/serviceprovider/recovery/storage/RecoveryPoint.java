/*
 * Models a recovery point as a URI plus a list of volume snapshots. Each snapshot may carry a
 * chosen restore target, a list of candidate targets and mount details for a volume clone.
 * Snapshot and Target are built from catalog records, then linked to storage objects through the
 * StorageBacked setters, which keep only each object's key. The get...(StorageContext) methods
 * resolve those keys through the context passed in on every call, so they depend on that context
 * holding an object under the key. Lookups on the recovery point scan the list and, when nothing
 * matches, log a job error and throw StorageJobException rather than return null.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a 'Recovery Point'. Each recovery point contains a list of
 * 'Network Attached Storage' (NAS) volume 'Snapshot's.
 */
public class RecoveryPoint {
    private static final Logger logger = LoggerFactory.getLogger(RecoveryPoint.class);
    /**
     * Fixed at construction; id and snapshots stay null until their setters run.
     */
    private final String uri;
    private String id;
    /**
     * Must be set before either lookup method runs, since both iterate it without a null check.
     */
    private List<Snapshot> snapshots;

    public RecoveryPoint(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Snapshot> getSnapshots() {
        return snapshots;
    }

    public void setSnapshots(List<Snapshot> snapshots) {
        this.snapshots = snapshots;
    }

    /**
     * Returns the first snapshot whose volume name equals volumeName exactly, case included. For
     * example, a list holding vol1 and vol2 searched for VOL1 finds nothing. That case logs
     * ERROR_NETAPP_GETNFSNAPSHOT with the name as argument and throws StorageJobException, so a
     * caller gets a snapshot or an exception, never null.
     */
    public Snapshot getSnapshotByVolumeName(EnumMessageSource ems, String volumeName) {
        for (Snapshot snapshot : snapshots) {
            if (snapshot.getVolumeName().equals(volumeName)) {
                return snapshot;
            }
        }

        LogUtil.jobLogError(logger,
                ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_NETAPP_GETNFSNAPSHOT, new Object[] { volumeName }));
        throw new StorageJobException();
    }

    /**
     * Same first-match search keyed on the exact volume id; a miss logs the same message, with the
     * id as argument, and throws.
     */
    public Snapshot getSnapshotByVolumeId(EnumMessageSource ems, String volumeId) {
        for (Snapshot snapshot : snapshots) {
            if (snapshot.getVolumeId().equals(volumeId)) {
                return snapshot;
            }
        }

        LogUtil.jobLogError(logger, ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_NETAPP_GETNFSNAPSHOT,
                new Object[] { volumeId }));
        throw new StorageJobException();
    }

    /**
     * Represents a volume snapshot.
     */
    public static class Snapshot implements StorageBacked {
        /**
         * The catalog constructor takes this URI from the catalog record's self link.
         */
        private final String uri;
        private String recoveryPointUri;
        private String name;
        private String time;

        // In storage, the volume name is what we call "storage volume".
        // The volume name is a type of volume in XSB and it should be
        // distinguishable from the storage one.
        // In short, rename "volumeName" to "storageVolumeName".
        private String volume;
        private String volumeId;
        private String storageType;
        private String storageVolumeType;
        private String storageId;
        private String storageServerId;
        /**
         * These three keys are filled only by setStorage, setStorageServer and setStorageVolume,
         * and are turned back into objects through a StorageContext.
         */
        private String storageKey;
        private String storageServerKey;
        private String storageVolumeKey;
        private Target target;
        /**
         * Starts as an empty list in both constructors, so addPossibleTarget can be called
         * straight away; target stays null until set.
         */
        private List<Target> possibleTargets;
        /**
         * Null until setMounted is called.
         */
        private Mounted mounted;

        public Snapshot(String uri) {
            possibleTargets = new ArrayList<Target>();
            this.uri = uri;
        }

        /**
         * Builds a snapshot from a catalog record and an optional Volume. The storage keys, time,
         * target and mount are not set here and need the setters afterwards. Without a Volume,
         * storageVolumeType stays null.
         */
        public Snapshot(String rpUri, Catalog.Snapshot catalogSnapshot, Volume volume) {
            possibleTargets = new ArrayList<Target>();

            uri = catalogSnapshot.getSelfLink();
            setRecoveryPointUri(rpUri);
            setName(catalogSnapshot.getName());
            // in cs we first check if volume is in the snapshot volumename (view)
            String volumeName = catalogSnapshot.getVolumeName();
            // The catalog's volume name wins and the Volume's name is only a fallback: a catalog
            // name vol7 stays vol7, while a null catalog name with a Volume named data1 gives
            // data1.
            if (volumeName == null && volume != null) {
                volumeName = volume.getName();
            }
            setVolumeName(volumeName);
            setVolumeId(catalogSnapshot.getVolumeId());
            setStorageType(catalogSnapshot.getStorageType());
            if (volume != null) {
                setStorageVolumeType(volume.getStorageVolumeType());
            }
            setStorageId(catalogSnapshot.getStorageId());
            setStorageServerId(catalogSnapshot.getStorageServerId());
        }

        public String getUri() {
            return uri;
        }

        public String getRecoveryPointUri() {
            return recoveryPointUri;
        }

        public void setRecoveryPointUri(String recoveryPointUri) {
            this.recoveryPointUri = recoveryPointUri;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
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

        @Override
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

        @Override
        public String getStorageId() {
            return storageId;
        }

        public void setStorageId(String storageId) {
            this.storageId = storageId;
        }

        @Override
        public String getStorageServerId() {
            return storageServerId;
        }

        public void setStorageServerId(String storageServerId) {
            this.storageServerId = storageServerId;
        }

        /**
         * Resolves storageKey through the given context on each call; if setStorage never ran, the
         * key passed is null.
         */
        public Storage getStorage(StorageContext sc) {
            return sc.getStorage(storageKey);
        }

        public String getStorageKey() {
            return storageKey;
        }

        @Override
        public void setStorage(Storage storage) {
            // Only the key is kept, so a later getStorage needs a context that holds this storage.
            this.storageKey = storage.getKey();
        }

        public StorageServer getStorageServer(StorageContext sc) {
            return sc.getStorageServer(storageServerKey);
        }

        public String getStorageServerKey() {
            return storageServerKey;
        }

        @Override
        public void setStorageServer(StorageServer server) {
            this.storageServerKey = server.getKey();
        }

        public StorageVolume getStorageVolume(StorageContext sc) {
            return sc.getStorageVolume(storageVolumeKey);
        }

        public String getStorageVolumeKey() {
            return storageVolumeKey;
        }

        public void setStorageVolume(StorageVolume volume) {
            this.storageVolumeKey = volume.getKey();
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
         * Appends to the current list; after setPossibleTargets, that is the list the caller
         * passed in.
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

        /**
         * Returns the first repository volume whose recovery point URI and name both match this
         * snapshot's, ignoring case, or null when none does.
         */
        public Volume getVolume(VolumeRepository repos) {
            // TODO storage refactoring: avoid issue in case of multiple volume with
            // same name by validating aux id
            for (Volume volume : repos.getVolumes()) {
                if (volume.getRecoveryPointUri().equalsIgnoreCase(this.getRecoveryPointUri())
                        && volume.getName().equalsIgnoreCase(this.getVolumeName())) {
                    return volume;
                }
            }
            return null;
        }

        /**
         * Represents a copy of a Snapshot.
         */
        public static class Target implements StorageBacked {
            private String name;
            private String versionId;
            private String volume;
            private String volumeId;
            private String storageType;
            private String storageVolumeType;
            private String storageId;
            private String storageServerId;
            private String storageKey;
            private String storageServerKey;
            private String storageVolumeKey;
            /**
             * A key that only Target has; getStorageSnapshot resolves it through the context.
             */
            private String storageSnapshotKey;
            private CopyType copyType;
            /**
             * copyType holds the enum and copyTypeStr the localized label. setCopyType(ems, ...)
             * sets both together, while setCopyType(CopyType) and setCopyTypeStr each change only
             * one.
             */
            private String copyTypeStr;

            /**
             * Leaves every field null, including copyType, so isPrimary, isVault and isMirror all
             * return false until a copy type is set.
             */
            public Target() {
            }

            /**
             * Picks the target from an optional catalog copy. When a mapping's source has the
             * snapshot's volume and storage server, that mapping's destination gives the name,
             * version, volume and server, and the copy's sub-policy type sets the copy type.
             * Otherwise the snapshot itself becomes the target as a primary copy.
             */
            public Target(Snapshot snapshot, Catalog.Snapshot catalogSnapshot, Catalog.Copy catalogCopy,
                    EnumMessageSource ems) {
                Catalog.Copy.Mapping copyMapping = null;
                Catalog.Copy.Mapping.MappingItem destinataion = null;

                // if the policy ran successfully, is it possible to have a catalog copy? the
                // copy or mirror policy?
                if (null != catalogCopy) {
                    // There is no break, so when several mappings match the snapshot, the last one
                    // wins.
                    for (Catalog.Copy.Mapping mapping : catalogCopy.getMappings()) {
                        Catalog.Copy.Mapping.MappingItem source = mapping.getSource();
                        if (Util.isSameVolume(source.getVolumeName(), source.getVolumePk(), snapshot.getVolumeName(),
                                snapshot.getVolumeId())
                                && Util.isSameStorageServer(source.getNodeId(), source.getvServerName(),
                                        snapshot.getStorageId(), snapshot.getStorageServerId())) {
                            destinataion = mapping.getDestination();
                            copyMapping = mapping;
                        }
                    }
                }
                // destinataion is set only when catalogCopy was non-null and a mapping matched, so
                // catalogCopy and copyMapping are also non-null in this branch.
                if (null != destinataion) {
                    setName(destinataion.getSnapshotName());
                    setVersionId(copyMapping.getSnapshotVersionUuid());

                    setVolumeName(destinataion.getVolumeName());
                    // calculate id based on storageType
                    setVolumeId(catalogSnapshot.getVolumeId(destinataion));

                    setStorageId(destinataion.getNodeId());
                    setStorageServerId(destinataion.getvServerName());
                    setCopyType(ems, catalogCopy.getSubPolicyType());
                } else {
                    // The fallback leaves versionId null and passes SNAPSHOT, which setCopyType
                    // maps to PRIMARY.
                    setName(snapshot.getName());

                    setVolumeName(snapshot.getVolumeName());
                    setVolumeId(snapshot.getVolumeId());
                    setStorageId(snapshot.getStorageId());
                    setStorageServerId(snapshot.getStorageServerId());
                    setCopyType(ems, "SNAPSHOT");
                }
                // Storage type and volume type always come from the snapshot, whichever branch
                // ran.
                setStorageType(snapshot.getStorageType());
                setStorageVolumeType(snapshot.getStorageVolumeType());
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getVersionId() {
                return versionId;
            }

            public void setVersionId(String versionId) {
                this.versionId = versionId;
            }

            /*
             * TODO: distinguish between versionId and snapshotId
             */
            public String getSnapshotId() {
                return this.getVersionId();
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

            @Override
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

            @Override
            public String getStorageId() {
                return storageId;
            }

            public void setStorageId(String storageId) {
                this.storageId = storageId;
            }

            @Override
            public String getStorageServerId() {
                return storageServerId;
            }

            public void setStorageServerId(String storageServerId) {
                this.storageServerId = storageServerId;
            }

            public Storage getStorage(StorageContext sc) {
                return sc.getStorage(storageKey);
            }

            public StorageServer getStorageServer(StorageContext sc) {
                return sc.getStorageServer(storageServerKey);
            }

            public String getStorageKey() {
                return storageKey;
            }

            @Override
            public void setStorage(Storage storage) {
                this.storageKey = storage.getKey();
            }

            public String getStorageServerKey() {
                return storageServerKey;
            }

            @Override
            public void setStorageServer(StorageServer server) {
                this.storageServerKey = server.getKey();
            }

            public StorageVolume getStorageVolume(StorageContext sc) {
                return sc.getStorageVolume(storageVolumeKey);
            }

            public String getStorageVolumeKey() {
                return storageVolumeKey;
            }

            public void setStorageVolume(StorageVolume volume) {
                this.storageVolumeKey = volume.getKey();
            }

            public StorageSnapshot getStorageSnapshot(StorageContext sc) {
                return sc.getStorageSnapshot(storageSnapshotKey);
            }

            public String getStorageSnapshotKey() {
                return storageSnapshotKey;
            }

            public void setStorageSnapshot(StorageSnapshot snapshot) {
                this.storageSnapshotKey = snapshot.getKey();
            }

            public boolean isPrimary() {
                // Enum constants compare exactly with ==; a null copyType makes all three checks
                // false.
                return copyType == CopyType.PRIMARY;
            }

            public boolean isVault() {
                return copyType == CopyType.VAULT;
            }

            public boolean isMirror() {
                return copyType == CopyType.MIRROR;
            }

            /**
             * Returns the localized label. The enum overload below takes an int it never reads,
             * because Java cannot overload on return type alone.
             */
            public String getCopyType() {
                return copyTypeStr;
            }

            public CopyType getCopyType(int dummy) {
                return copyType;
            }

            /**
             * Matches subPolicyType ignoring case. MIRROR and REPLICATION both give
             * CopyType.MIRROR with the mirror label. Any other value, null included, leaves both
             * fields as they were: a target already set to VAULT keeps VAULT when given CLONE.
             */
            public void setCopyType(EnumMessageSource ems, String subPolicyType) {
                // translate CopyType enum (OA) to CS subPolicyTypes
                if ("SNAPSHOT".equalsIgnoreCase(subPolicyType)) {
                    this.copyType = CopyType.PRIMARY;
                    this.copyTypeStr = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_PRIMARY);
                } else if ("MIRROR".equalsIgnoreCase(subPolicyType)) {
                    this.copyType = CopyType.MIRROR;
                    this.copyTypeStr = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_MIRROR);
                } else if ("REPLICATION".equalsIgnoreCase(subPolicyType)) {
                    this.copyType = CopyType.MIRROR;
                    this.copyTypeStr = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_MIRROR);
                } else if ("VAULT".equalsIgnoreCase(subPolicyType)) {
                    this.copyType = CopyType.VAULT;
                    this.copyTypeStr = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_VAULT);
                }
            }

            public void setCopyTypeStr(String copyType) {
                // Changes only the label, which can then differ from the enum.
                this.copyTypeStr = copyType;
            }

            public void setCopyType(Target.CopyType copyType) {
                this.copyType = copyType;
            }

            /**
             * Queries interfaces of the target's storage server by key, passing null as the second
             * argument. The iSCSI and FC variants do the same but read storageServerKey directly.
             */
            public Collection<StorageNetInterface> getStorageNfsNetInterface(StorageContext sc) {
                return sc.getStorageNfsNetInterface(getStorageServerKey(), null);
            }

            public Collection<StorageNetInterface> getStorageIscsiNetInterface(StorageContext sc) {
                return sc.getStorageIscsiNetInterface(storageServerKey, null);
            }

            public Collection<StorageNetInterface> getStorageFcNetInterface(StorageContext sc) {
                return sc.getStorageFcNetInterface(storageServerKey, null);
            }

            public StorageVolume getNetAppVolume(StorageContext sc) {
                // Uses the volume name field as the lookup key, unlike getStorageVolume, which
                // uses storageVolumeKey.
                return sc.getStorageVolume(volume);
            }

            /**
             * Represents a source for an incremental change. One of 'primary', 'vault' or
             * 'mirror'.
             */
            public static enum CopyType {
                /**
                 * setCopyType(ems, ...) produces all three values; REPLICATION has no constant of
                 * its own and maps to MIRROR.
                 */
                PRIMARY, MIRROR, VAULT
            }
        }

        /**
         * Holds information about the volume clone and where it is mounted on an ECX
         * server
         */
        public static class Mounted {
            /**
             * Holds the clone's name; its id and key are kept separately, and only the key is
             * resolved by getVolumeClone(StorageContext).
             */
            private String volumeClone;
            private String volumeCloneId;
            private String volumeCloneKey;
            private String serial;
            private String NFSPath;
            private String CIFSPath;
            /**
             * False until setSplitClone is called.
             */
            private boolean isSplitClone;
            private String storageVolumeType;

            public Mounted() {
            }

            /**
             * Copies name, id, key and volume type from the clone; serial, NFS and CIFS paths and
             * the split flag stay unset.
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

            /**
             * Returns the storage object for volumeCloneKey, while the no-argument overload
             * returns only the name.
             */
            public StorageVolume getVolumeClone(StorageContext sc) {
                return sc.getStorageVolume(volumeCloneKey);
            }

            public String getSerial() {
                return serial;
            }

            public void setSerial(String serial) {
                this.serial = serial;
            }

            public String getNFSPath() {
                return NFSPath;
            }

            public void setNFSPath(String NFSPath) {
                this.NFSPath = NFSPath;
            }

            public String getCIFSPath() {
                return CIFSPath;
            }

            public void setCIFSPath(String CIFSPath) {
                this.CIFSPath = CIFSPath;
            }

            public boolean isSplitClone() {
                return isSplitClone;
            }

            public void setSplitClone(boolean value) {
                this.isSplitClone = value;
            }

            public String getStorageVolumeType() {
                return storageVolumeType;
            }

            public void setStorageVolumeType(String storageVolumeType) {
                this.storageVolumeType = storageVolumeType;
            }
        }
    }

    /**
     * Both Snapshot and Target implement it, so code can read their catalog identifiers and attach
     * resolved storage and server objects the same way for either.
     */
    public static interface StorageBacked {
        public String getStorageType();

        public String getStorageId();

        public String getStorageServerId();

        public void setStorage(Storage storage);

        public void setStorageServer(StorageServer server);
    }
}
