/*
 * Describes one storage system: identity and ownership, connection settings, state and version, a
 * free-form property map, and an optional statistics snapshot. The outer class extends DTOBase,
 * while the nested StorageStatisticsDTO and its PoolStatisticsDTO are plain beans reached through
 * getStatistics and then getPools. Every accessor reads or replaces one field with no validation
 * or copying, so maps and lists passed in stay shared with the caller, and nothing keeps the
 * statistics figures consistent with each other.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;
import java.util.Map;

public class StorageCommonDTO extends DTOBase {
    /**
     * A String here, unlike the numeric ids in SiteDTO, so matching a storage to a site needs a
     * conversion.
     */
    private String siteId;
    /**
     * Fully qualified as the commons.type ObjWithHref, which is not the same type as the
     * api.applicationserver.domain ObjWithHref in SecurityScanServerDTO; certificate uses this
     * same type.
     */
    private com.syncsort.dp.xsb.commons.type.ObjWithHref user;
    /**
     * Boxed, so it is null until the record is given an id.
     */
    private Long id;
    private boolean demo;
    private String comment;
    /**
     * A Long rather than the Date that SnapshotDTO and StoragePoolDTO use; null until set.
     */
    private Long creationTime;
    private String creatorId;
    private String hostId;
    private String storageType;
    /**
     * The lowercase letter before the acronym gives the accessors getUUID and setUUID rather than
     * getuUID.
     */
    private String uUID;
    private boolean logicalDelete;
    private String hostAddress;
    /**
     * Primitive, so an unset port reads as 0.
     */
    private int portNumber;
    /**
     * Named like uUID, so its accessors are isSSLConnection and setSSLConnection; false unless
     * set.
     */
    private boolean sSLConnection;
    private com.syncsort.dp.xsb.commons.type.ObjWithHref certificate;
    private String version;
    private String initializedStatus;
    /**
     * Boxed, so null means unset; unboxing a null result into an int throws NullPointerException.
     */
    private Integer maxStreams;
    private String regionName;
    private String registrationKey;
    /**
     * Null until set, then shared with the caller's map.
     */
    private Map<String,Object> properties;
    /**
     * Null until set, so readers must check it before reaching the sizes or pools.
     */
    private StorageCommonDTO.StorageStatisticsDTO statistics;

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public com.syncsort.dp.xsb.commons.type.ObjWithHref getUser() {
        return user;
    }

    public void setUser(com.syncsort.dp.xsb.commons.type.ObjWithHref user) {
        this.user = user;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isDemo() {
        return demo;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    public String getUUID() {
        return uUID;
    }

    public void setUUID(String uUID) {
        this.uUID = uUID;
    }

    public boolean isLogicalDelete() {
        return logicalDelete;
    }

    public void setLogicalDelete(boolean logicalDelete) {
        this.logicalDelete = logicalDelete;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public boolean isSSLConnection() {
        return sSLConnection;
    }

    public void setSSLConnection(boolean sSLConnection) {
        this.sSLConnection = sSLConnection;
    }

    public com.syncsort.dp.xsb.commons.type.ObjWithHref getCertificate() {
        return certificate;
    }

    public void setCertificate(com.syncsort.dp.xsb.commons.type.ObjWithHref certificate) {
        this.certificate = certificate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInitializedStatus() {
        return initializedStatus;
    }

    public void setInitializedStatus(String initializedStatus) {
        this.initializedStatus = initializedStatus;
    }

    public Integer getMaxStreams() {
        return maxStreams;
    }

    public void setMaxStreams(Integer maxStreams) {
        this.maxStreams = maxStreams;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getRegistrationKey() {
        return registrationKey;
    }

    public void setRegistrationKey(String registrationKey) {
        this.registrationKey = registrationKey;
    }

    public Map<String,Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String,Object> properties) {
        this.properties = properties;
    }

    public StorageCommonDTO.StorageStatisticsDTO getStatistics() {
        return statistics;
    }

    public void setStatistics(StorageCommonDTO.StorageStatisticsDTO statistics) {
        this.statistics = statistics;
    }

    /**
     * Statistics snapshot for one storage system; unlike the outer class it does not extend
     * DTOBase, so it has none of the members the outer class inherits.
     */
    public static class StorageStatisticsDTO {
        /**
         * Both ratios are stored as given, default 0.0, and are not computed from the sizes below.
         */
        private double compressionRatio;
        private double deduplicationRatio;
        private String description;
        /**
         * Kept as text; nothing here parses it as a time.
         */
        private String lastUpdateTimestamp;
        /**
         * The three sizes are independent primitives defaulting to 0: with sizeTotal 100 and
         * sizeUsed 40 set, sizeFree still reads 0 until it is set to 60 explicitly.
         */
        private long sizeFree;
        private long sizeTotal;
        private long sizeUsed;
        /**
         * Null until set; holds the caller's list of per-pool entries by reference.
         */
        private List<StorageCommonDTO.StorageStatisticsDTO.PoolStatisticsDTO> pools;

        public double getCompressionRatio() {
            return compressionRatio;
        }

        public void setCompressionRatio(double compressionRatio) {
            this.compressionRatio = compressionRatio;
        }

        public double getDeduplicationRatio() {
            return deduplicationRatio;
        }

        public void setDeduplicationRatio(double deduplicationRatio) {
            this.deduplicationRatio = deduplicationRatio;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getLastUpdateTimestamp() {
            return lastUpdateTimestamp;
        }

        public void setLastUpdateTimestamp(String lastUpdateTimestamp) {
            this.lastUpdateTimestamp = lastUpdateTimestamp;
        }

        public long getSizeFree() {
            return sizeFree;
        }

        public void setSizeFree(long sizeFree) {
            this.sizeFree = sizeFree;
        }

        public long getSizeTotal() {
            return sizeTotal;
        }

        public void setSizeTotal(long sizeTotal) {
            this.sizeTotal = sizeTotal;
        }

        public long getSizeUsed() {
            return sizeUsed;
        }

        public void setSizeUsed(long sizeUsed) {
            this.sizeUsed = sizeUsed;
        }

        public List<StorageCommonDTO.StorageStatisticsDTO.PoolStatisticsDTO> getPools() {
            return pools;
        }

        public void setPools(List<StorageCommonDTO.StorageStatisticsDTO.PoolStatisticsDTO> pools) {
            this.pools = pools;
        }

        /**
         * Per-pool settings, where each feature flag is a primitive that reads false until set.
         */
        public static class PoolStatisticsDTO {
            private String poolId;
            private boolean compressionEnabled;
            private boolean deduplicationEnabled;
            private boolean encryptionEnabled;

            public String getPoolId() {
                return poolId;
            }

            public void setPoolId(String poolId) {
                this.poolId = poolId;
            }

            public boolean isCompressionEnabled() {
                return compressionEnabled;
            }

            public void setCompressionEnabled(boolean compressionEnabled) {
                this.compressionEnabled = compressionEnabled;
            }

            public boolean isDeduplicationEnabled() {
                return deduplicationEnabled;
            }

            public void setDeduplicationEnabled(boolean deduplicationEnabled) {
                this.deduplicationEnabled = deduplicationEnabled;
            }

            public boolean isEncryptionEnabled() {
                return encryptionEnabled;
            }

            public void setEncryptionEnabled(boolean encryptionEnabled) {
                this.encryptionEnabled = encryptionEnabled;
            }
        }
    }
}
