/*
 * Maps JSON responses from a REST catalog service onto Java objects through Jackson. The objects
 * cover recovery points, storage snapshots, aggregates, volumes and their versions, files, copies
 * with source and destination mappings, and server records. Catalog holds no state of its own.
 * Each nested static class is filled by Jackson through @JsonProperty on private fields and read
 * through getters, and ignoreUnknown drops any key without a matching field. The per-type Links
 * classes unwrap the href of nested Link objects so callers get link strings directly, and several
 * getters choose between alternative keys, returning the first non-null one.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

/**
 * This class represents the objects retrieved using the Rest API.
 * Unknown properties are ignored, which makes it unnecessary to define all fields,
 * therefore the classes below are not a complete picture.
 */
@SuppressWarnings("unused")
public class Catalog {

    /**
     * Holds one hyperlink entry of a response. rel and href stay null when their keys are missing,
     * and the Links classes below return its href.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Link {
        @JsonProperty
        private String rel;

        @JsonProperty
        private String href;

        public String getRel() {
            return rel;
        }

        public String getHref() {
            return href;
        }
    }

    /**
     * This class represents a recovery point
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RecoveryPoint {
        /**
         * Stays null if the response has no links key, so callers of getLinks() must check it
         * before calling getSelf or getStorageSnapshots.
         */
        @JsonProperty
        private Links links;

        @JsonProperty
        private String id;

        public Links getLinks() {
            return links;
        }

        public String getId() {
            return id;
        }

        /**
         * This class represents the 'links' property of the RecoveryPoint
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Links {
            @JsonProperty
            private Link self;

            /**
             * Dereferences self without a check, so a links object lacking self throws
             * NullPointerException here instead of returning null.
             */
            public String getSelf() {
                return self.getHref();
            }

            @JsonProperty
            private Link storageSnapshots;

            /**
             * Unlike getSelf, returns null when the storageSnapshots link is absent, so a recovery
             * point without a snapshot listing can be detected.
             */
            public String getStorageSnapshots() {
                return storageSnapshots != null ? storageSnapshots.getHref() : null;
            }
        }
    }


    /**
     * This class represents a 'children' property
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Children<T> {
        /**
         * The element type comes from T, and Jackson can resolve it only when T is fixed, for
         * example by a concrete subclass such as StorageSnapshots. With T unresolved, each element
         * is bound as a generic map.
         */
        @JsonProperty
        private List<T> children;

        public List<T> getChildren() {
            return children;
        }
    }

    /**
     * Bounds the children list to Snapshot implementations. It stays generic, so a concrete
     * subclass still has to pick the element class.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Snapshots<T extends Snapshot> extends Children<T> {

    }

    /**
     * Concrete target for deserializing a storage snapshot listing. Binding T to StorageSnapshot
     * makes getChildren() return StorageSnapshot objects.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @SuppressWarnings("UnusedDeclaration")
    public static class StorageSnapshots extends Snapshots<StorageSnapshot> {

    }

    /**
     * This class represents the Storage Snapshots section of the RecoveryPoint Catalog
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StorageSnapshot implements Snapshot {
        @JsonProperty
        private Links links;

        /**
         * Must be present and carry a protectionInfo object. The volume and storage getters below
         * read properties.protectionInfo directly and throw NullPointerException if either is
         * missing.
         */
        @JsonProperty
        private Properties properties;

        public String getSelfLink() {
            return links.getSelf();
        }

        /**
         * Prefers the primary volume's primaryKey when protectionInfo carries primaryVolumeInfo,
         * and otherwise uses the flat storageVolumeId. For example, primaryVolumeInfo {primaryKey:
         * "p1"} together with storageVolumeId "v9" yields "p1".
         */
        public String getVolumeId() {
            if( properties.protectionInfo.primaryVolumeInfo!=null ) {
                return properties.protectionInfo.primaryVolumeInfo.getPrimaryKey();
            }
            else {
                return properties.getStorageVolumeId();
            }
        }

        /**
         * Ignores this snapshot's own data and returns the mapping item's volumePk, which falls
         * back to storagePk when volumePk is null.
         */
        public String getVolumeId(Copy.Mapping.MappingItem mi) {
            return mi.getVolumePk();
        }

        /**
         * Makes the same choice as getVolumeId: the primary volume name if primaryVolumeInfo
         * exists, otherwise storageVolumeName.
         */
        public String getVolumeName() {
            if( properties.protectionInfo.primaryVolumeInfo!=null ) {
                return properties.protectionInfo.primaryVolumeInfo.getName();
            }
            else {
                return properties.getStorageVolumeName();
            }
        }

        public String getName() {
            return properties.getName();
        }

        public String getStorageType() { return properties.getStorageType(); }

        /**
         * With primaryVolumeInfo present this returns providerNodeId, the same value
         * getStorageServerId returns in that case. Only the fallback path reads the separate
         * storageId key.
         */
        public String getStorageId() {
            if( properties.protectionInfo.primaryVolumeInfo!=null ) {
                return properties.protectionInfo.primaryVolumeInfo.getProviderNodeId();
            }
            else {
                return properties.getStorageId();
            }
        }

        /**
         * Reads storageServerId only when primaryVolumeInfo is null.
         */
        public String getStorageServerId() {
            if( properties.protectionInfo.primaryVolumeInfo!=null ) {
                return properties.protectionInfo.primaryVolumeInfo.getProviderNodeId();
            }
            else {
                return properties.getStorageServerId();
            }
        }


        /**
         * Represents the 'links' properties of the StorageSnapshot Object
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Links {
            @JsonProperty
            private Link self;

            public String getSelf() {
                return self.getHref();
            }
        }

        /**
         * represents the 'properties' property of the StorageSnapshot object
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Properties {
            /**
             * These flat volume and storage keys serve the StorageSnapshot getters only as
             * fallbacks, used when protectionInfo has no primaryVolumeInfo.
             */
            @JsonProperty
            private String name;

            @JsonProperty
            private String storageVolumeId;

            @JsonProperty
            private String storageVolumeName;

            @JsonProperty
            private String storageVolumeType;

            @JsonProperty
            private String storageType;

            @JsonProperty
            private String storageId;

            @JsonProperty
            private String storageServerId;

            /**
             * Has no getter. StorageSnapshot reads it directly, and a response without
             * protectionInfo leaves it null.
             */
            @JsonProperty
            ProtectionInfo protectionInfo;

            public String getName() {
                return name;
            }

            public String getStorageVolumeId() {
                return storageVolumeId;
            }

            public String getStorageType() { return storageType; }

            public String getStorageId() {
                return storageId;
            }

            public String getStorageServerId() { return storageServerId; }

            public String getStorageVolumeType() { return storageVolumeType; }

            public String getStorageVolumeName() { return storageVolumeName; }


            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class ProtectionInfo {
                /**
                 * Whether this field is null, not what it contains, decides which source the
                 * StorageSnapshot getters use. A non-null object with all keys missing still
                 * routes them here, and they then return null.
                 */
                @JsonProperty
                PrimaryVolumeInfo primaryVolumeInfo;

                public PrimaryVolumeInfo getPrimaryVolumeInfo() {
                    return primaryVolumeInfo;
                }

                @JsonIgnoreProperties(ignoreUnknown = true)
                public static class PrimaryVolumeInfo {
                    @JsonProperty
                    private String name;

                    @JsonProperty
                    private String primaryKey;

                    @JsonProperty
                    private String providerNodeId;

                    public String getName() {
                        return name;
                    }

                    public String getPrimaryKey() {
                        return primaryKey;
                    }

                    public String getProviderNodeId() {
                        return providerNodeId;
                    }
                }
            }
        }

    }

    /**
     * This class represents an aggregate
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Aggregate {
        @JsonProperty
        private Catalog.Aggregate.Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String aggregateType;

        @JsonProperty
        private String id;

        @JsonProperty
        private String uuid;

        @JsonProperty
        private String state;

        /**
         * A primitive long, so a missing sizeAvailable key reads as 0 rather than null and cannot
         * be told apart from a real 0.
         */
        @JsonProperty
        private long sizeAvailable;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getAggregateType() {
            return aggregateType;
        }

        public String getId() {
            return id;
        }

        public String getUuid() {
            return uuid;
        }

        public String getState() {
            return state;
        }

        public long getSizeAvailable() {
            return sizeAvailable;
        }

        /**
         * This class represents the 'links' property of the 'Aggregate' object
         * defined within Catalog.java
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Links {
            @JsonProperty
            private Link self;

            @JsonProperty
            private Link netapp;

            @JsonProperty
            private Link volumes;

            /**
             * Each getter here unwraps a Link without a null check, so the matching key must be
             * present in the response or a NullPointerException results.
             */
            public String getSelf() {
                return self.getHref();
            }

            public String getnetapp() {
                return netapp.getHref();
            }

            public String getVolumes() {
                return volumes.getHref();
            }
        }
    }

    /**
     * This class represents a resource pool
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResourcePool {

        @JsonProperty
        private String name;

        @JsonProperty
        private String id;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * This class represents the Storage Volume object that
     * was stored in the Catalog
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StorageVolume implements Volume {
        /**
         * getSelfLink, getRecoveryPointLink and getCopiesLink all go through this field without a
         * null check, so a volume lacking links throws on any of them.
         */
        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        /**
         * Exposed as getId(), the identifier in the Volume view.
         */
        @JsonProperty
        private String storageVolumeId;

        @JsonProperty
        private String storageVolumeType;

        @JsonProperty
        private String storagePoolId;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return storageVolumeId;
        }

        /**
         * Always null for this type, so any caller reading getFcmId through Volume gets null for
         * every StorageVolume.
         */
        public String getFcmId() {
            return null;

        }

        public String getStorageVolumeType() {
            return storageVolumeType;
        }

        public String getSelfLink() {
            return getLinks().getSelf();
        }

        public String getRecoveryPointLink() {
            return getLinks().getRecoveryPoint();
        }

        public String getCopiesLink() {
            return getLinks().getCopies();
        }

        /**
         * Returns the storagePoolId value, not a separate name key, so callers of getPoolName
         * receive the pool identifier.
         */
        public String getPoolName() {
            return this.storagePoolId;
        }

        /**
         * Fixed at false, as is isSupportCifs; neither reads the response.
         */
        public boolean isSupportNfs() {
            return false;
        }

        public boolean isSupportCifs() {
            return false;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Links {
            @JsonProperty
            private Link self;

            /**
             * Bound from the lowercase key recoverypoint, which is the field's own name.
             */
            @JsonProperty
            private Link recoverypoint;

            @JsonProperty
            private Link copies;

            public String getSelf() {
                return self.getHref();
            }

            public String getRecoveryPoint() {
                return recoverypoint.getHref();
            }

            public String getCopies() {
                return copies.getHref();
            }
        }
    }

    /**
     * This class represents the 'versions' property
     * of a volume versions object.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VolumeVersions {
        /**
         * Volume is an interface, so contentAs tells Jackson to build each list element as a
         * StorageVolume. Without it, deserialization fails because Jackson cannot instantiate an
         * interface.
         */
        @JsonProperty
        @JsonDeserialize(contentAs = StorageVolume.class)
        private List<Volume> versions;

        /**
         * Returns the list under the Volume view. It is null, not empty, when the versions key is
         * absent.
         */
        public List<Volume> getVolumes() {
            return versions;
        }
    }

    /**
     * This class represents a 'file' object.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class File {
        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String type;

        @JsonProperty
        private String fileType;

        /**
         * Bound from the pathInfo key and exposed as getFilePath.
         */
        @JsonProperty
        private String pathInfo;

        @JsonProperty
        private String siteId;

        /**
         * A primitive long, so a missing size key reads as 0.
         */
        @JsonProperty
        private long size;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getFileType() {
            return fileType;
        }

        public String getFilePath() {
            return pathInfo;
        }

        public String getSiteId() {
            return siteId;
        }

        public long getSize() {
            return size;
        }

        /**
         * This class represents the 'links' property of 'file' object
         * defined within Catalog.java.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Links {
            @JsonProperty
            private Link self;

            @JsonProperty
            private Link netapp;

            @JsonProperty
            private Link volume;

            @JsonProperty
            private Link recoverypoint;

            @JsonProperty
            private Link copies;

            /**
             * As in the other Links classes, every getter requires its link to be present. A file
             * response without copies, for example, throws NullPointerException from getCopies.
             */
            public String getSelf() {
                return self.getHref();
            }

            public String getnetapp() {
                return netapp.getHref();
            }

            public String getvolume() {
                return volume.getHref();
            }

            public String getRecoveryPoint() {
                return recoverypoint.getHref();
            }

            public String getCopies() {
                return copies.getHref();
            }
        }
    }

    /**
     * This class represents the 'versions' property of a file versions object.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FileVersions {
        /**
         * Elements bind directly to File because it is a concrete class, so no contentAs is needed
         * here, unlike in VolumeVersions.
         */
        @JsonProperty
        private List<File> versions;

        public List<File> getFiles() {
            return versions;
        }
    }

    /**
     * Common view of a volume.
     */
    public interface Volume {
        /**
         * Implemented by StorageVolume, which VolumeVersions builds for each entry, so callers of
         * getVolumes see StorageVolume data through this view.
         */
        String getName();

        String getId();

        String getFcmId();

        String getStorageVolumeType();

        String getSelfLink();

        String getRecoveryPointLink();

        String getCopiesLink();

        String getPoolName();

        boolean isSupportNfs();

        boolean isSupportCifs();
    }

    /**
     * Common view of a snapshot, implemented by StorageSnapshot. Snapshots bounds its element type
     * by this interface.
     */
    public interface Snapshot {
        String getSelfLink();

        String getVolumeId();

        /**
         * Variant that takes the volume identifier from a copy mapping item instead of from the
         * snapshot itself.
         */
        String getVolumeId( Copy.Mapping.MappingItem mi );

        String getVolumeName();

        String getName();

        String getStorageType();

        String getStorageId();

        String getStorageServerId();
    }

    /*
     * This class represents a 'copies' link
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Copies {
        @JsonProperty
        private Links links;

        /**
         * Null, not an empty list, when the copies key is absent.
         */
        @JsonProperty
        private List<Copy> copies;

        public Links getLinks() {
            return links;
        }

        public List<Copy> getCopies() {
            return copies;
        }

        /**
         * This class represents the 'links' property
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Links {
            @JsonProperty
            private Link self;

            @JsonProperty
            private Link version;

            public String getSelf() {
                return self.getHref();
            }

            /**
             * Returns null when the response has no version link, whereas getSelf throws when self
             * is missing.
             */
            public String getVersion() {
                return version != null ? version.getHref() : null;
            }
        }
    }

    /**
     * This class represents a 'copy' object
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Copy {
        public static final String SNAPSHOT = "SNAPSHOT";
        public static final String VAULT = "VAULT";
        public static final String MIRROR = "MIRROR";
        public static final String REPLICATION = "REPLICATION";

        @JsonProperty
        private Links links;

        @JsonProperty
        private String id;

        /**
         * A primitive boolean, so a copy response lacking primary reads as false, meaning not
         * primary.
         */
        @JsonProperty
        private boolean primary;

        @JsonProperty
        private ProtectionInfo protectionInfo;

        @JsonProperty
        private List<Mapping> mappings;

        public Links getLinks() {
            return links;
        }

        public String getId() {
            return id;
        }

        public boolean isPrimary() {
            return primary;
        }

        /**
         * Reads through protectionInfo without a check, so a copy without protectionInfo throws
         * NullPointerException. A present object with no subPolicyType returns null.
         */
        public String getSubPolicyType() {
            return protectionInfo.getSubPolicyType();
        }

        public List<Mapping> getMappings() {
            return mappings;
        }

        /**
         * This class represents the 'links' property
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Links {
            @JsonProperty
            private Link self;

            public String getSelf() {
                return self.getHref();
            }
        }

        /**
         * This class represents the 'protectionInfo' property
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ProtectionInfo {
            @JsonProperty
            private String subPolicyType;

            public String getSubPolicyType() {
                return subPolicyType;
            }
        }

        /**
         * This class represents the 'mappings' property
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Mapping {

            /**
             * Two alternative keys for the version identifier; getSnapshotVersionUuid picks the
             * first non-null one.
             */
            @JsonProperty
            String snapshotVersionUuid;

            @JsonProperty
            String flashCopyVersionUuid;

            @JsonProperty
            MappingItem source;

            @JsonProperty
            MappingItem destination;

            /**
             * For example, {"flashCopyVersionUuid":"u7"} with no snapshotVersionUuid returns "u7".
             * With both set, snapshotVersionUuid wins, and with neither set the result is null.
             */
            public String getSnapshotVersionUuid() {
                return snapshotVersionUuid != null ? snapshotVersionUuid : flashCopyVersionUuid;
            }

            public MappingItem getSource() {
                return source;
            }

            public MappingItem getDestination() {
                return destination;
            }

            /**
             * Three key pairs (vServerName/storageServerId, volumeName/storageName,
             * volumePk/storagePk) carry the same fact under different names. Each getter returns
             * the first key of its pair when non-null, else the second.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class MappingItem {
                @JsonProperty
                private String nodeName;

                @JsonProperty
                private String nodeId;

                @JsonProperty
                private String vServerName;

                @JsonProperty
                private String storageServerId;

                @JsonProperty
                private String volumeName;

                @JsonProperty
                private String volumePk;

                @JsonProperty
                private String storageName;

                @JsonProperty
                private String storagePk;

                @JsonProperty
                private String snapshotName;

                @JsonProperty
                private String siteId;

                public String getNodeName() {
                    return nodeName;
                }

                public String getNodeId() {
                    return nodeId;
                }

                /**
                 * Falls back to storageServerId, so when vServerName is absent the result may be a
                 * server id rather than a name.
                 */
                public String getvServerName() {
                    return vServerName != null ? vServerName : storageServerId;
                }

                public String getVolumeName() {
                    return volumeName != null ? volumeName : storageName;
                }

                /**
                 * Used by StorageSnapshot.getVolumeId(MappingItem). For example, an item with only
                 * {storagePk: "s3"} returns "s3".
                 */
                public String getVolumePk() {
                    return volumePk != null ? volumePk : storagePk;
                }

                public String getSnapshotName() {
                    return snapshotName;
                }

                public String getSiteId() {
                    return siteId;
                }

            }
        }
    }

    /**
     * This class represents the 'properties' section of the VServer object
     * defined within Catalog.java.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VServer {
        @JsonProperty
        private Links links;

        @JsonProperty
        private String id;

        @JsonProperty
        private String name;

        @JsonProperty
        private String netappId;

        /**
         * This class represents the 'links' property of 'VServer' object
         * defined within Catalog.java.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Links {
            @JsonProperty
            private Link self;

            @JsonProperty
            private Link netapp;

            /**
             * Both getters require their link, and a missing one throws NullPointerException.
             */
            public String getSelf() {
                return self.getHref();
            }

            public String getNetapp() {
                return netapp.getHref();
            }
        }

        public Links getLinks() {
            return links;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getNetappId() {
            return netappId;
        }
    }

    /**
     * This class represents the 'properties' section of the StorageServer object
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StorageServer {
        @JsonProperty
        private String name;

        @JsonProperty
        private String storageId;

        @JsonProperty
        private String id;

        @JsonProperty
        private String resourceType;

        /**
         * Bound from the type key and exposed as getStorageType.
         */
        @JsonProperty
        private String type;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getStorageId() {
            return storageId;
        }

        /**
         * Returns storageId, the same value as getStorageId, since no separate storageServerId key
         * is bound in this class.
         */
        public String getStorageServerId() { return storageId; }

        public String getResourceType() {
            return resourceType;
        }

        public String getStorageType() { return type; }
    }

    /**
     * This class represents the 'properties' section of the NetApp object
     * defined within Catalog.java.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NetApp {
        @JsonProperty
        private Links links;

        @JsonProperty
        private String id;

        @JsonProperty
        private String name;

        /**
         * This class represents the 'links' property of 'NetApp' object
         * defined within Catalog.java.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Links {
            @JsonProperty
            private Link self;

            @JsonProperty
            private Link vservers;

            @JsonProperty
            private Link volumes;

            /**
             * Same rule as the other Links classes: each getter unwraps a link that must be
             * present.
             */
            public String getSelf() {
                return self.getHref();
            }

            public String getVservers() {
                return vservers.getHref();
            }

            public String getVolumes() {
                return volumes.getHref();
            }
        }

        public Links getLinks() {
            return links;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * This class represents the 'properties' section of the LiveVolume object
     * defined within Catalog.java.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LiveVolume {
        @JsonProperty
        private String name;

        @JsonProperty
        private String netappId;

        /**
         * Bound from the key vserverName, spelled with a lowercase s.
         */
        @JsonProperty
        private String vserverName;

        public String getName() {
            return name;
        }

        public String getNetAppId() {
            return netappId;
        }

        public String getVServerName() {
            return vserverName;
        }

    }
}
