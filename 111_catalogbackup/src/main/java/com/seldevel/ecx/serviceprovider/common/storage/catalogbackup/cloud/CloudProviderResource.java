/*
 * Jackson binds one provider record from the cloud response into this object. Top-level fields are
 * filled directly, even without setters: "id" goes to providerId, and "accesskey" is bound as an
 * object whose href is the only part read back. The nested "properties" object holds the
 * connection details and buckets. The convenience getters read through that object, and they are
 * marked ignored so they add no extra JSON properties of their own.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.cloud;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

/**
 * Pojo for jackson decoding of one cloud provider in the json response from platform services
 * (/api/cloud). Host, port and buckets are among the provider's properties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudProviderResource {

    /**
     * The response key is "id", but it is kept as providerId.
     */
    @JsonProperty("id")
    private String providerId;
    private String name;
    private String provider;
    /**
     * Primitive flag: a response without this key leaves it false.
     */
    private boolean offloadEnabled;
    private boolean archiveEnabled;
    /**
     * Bound as an href object; getAccesskey returns only its href, or null when the key is absent.
     */
    @JsonProperty("accesskey")
    private ObjWithHref accesskey;
    /**
     * Starts as an empty Properties so that getHost, getPort and the bucket getters return null
     * instead of failing when the response omits "properties".
     */
    private Properties properties = new Properties();

    /**
     * Unknown keys inside "properties" are skipped, just as they are at the top level.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Properties {
        private String hostname;
        /**
         * Wrapper types keep an absent key as null, so a missing port or ssl can be told apart
         * from 0 or false.
         */
        private Integer port;
        private Boolean ssl;
        private String region;
        private String endpoint;
        private ObjWithHref certificate;
        private String bucket;
        private String archiveBucket;
        private String backupBucket;

        public String getHostname() {
            return hostname;
        }

        public void setHostname(String hostname) {
            this.hostname = hostname;
        }

        public Integer getPort() {
            return port;
        }

        public void setPort(Integer port) {
            this.port = port;
        }

        public Boolean isSsl() {
            return ssl;
        }

        public void setSsl(Boolean ssl) {
            this.ssl = ssl;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public ObjWithHref getCertificate() {
            return certificate;
        }

        public void setCertificate(ObjWithHref certificate) {
            this.certificate = certificate;
        }

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public String getArchiveBucket() {
            return archiveBucket;
        }

        public void setArchiveBucket(String archiveBucket) {
            this.archiveBucket = archiveBucket;
        }

        public String getBackupBucket() {
            return backupBucket;
        }

        public void setBackupBucket(String backupBucket) {
            this.backupBucket = backupBucket;
        }
    }

    public String getProviderId() {
        return providerId;
    }

    public String getName() {
        return name;
    }

    public String getProvider() {
        return provider;
    }

    public boolean isOffloadEnabled() {
        return offloadEnabled;
    }

    public boolean isArchiveEnabled() {
        return archiveEnabled;
    }

    /** The href of the provider's access key. */
    @JsonIgnore
    public String getAccesskey() {
        // The field's own @JsonProperty keeps it bound, while this String getter is kept out of
        // the binding.
        return accesskey == null ? null : accesskey.getHref();
    }

    public Properties getProperties() {
        return properties;
    }

    @JsonIgnore
    public String getHost() {
        // Each of these shortcuts reads the properties object, so it reflects whatever the
        // response put there.
        return properties.getHostname();
    }

    @JsonIgnore
    public Integer getPort() {
        return properties.getPort();
    }

    @JsonIgnore
    public String getBucket() {
        return properties.getBucket();
    }

    public boolean hasBucket() {
        // True only for a non-empty name: null gives false, "" gives false, and "b1" gives true.
        return getBucket() != null && !getBucket().isEmpty();
    }

    @JsonIgnore
    public String getArchiveBucket() {
        return properties.getArchiveBucket();
    }

    public boolean hasArchiveBucket() {
        // The same rule as hasBucket, applied to the archive bucket.
        return getArchiveBucket() != null && !getArchiveBucket().isEmpty();
    }

    /**
     * Unlike bucket and archive bucket, the backup bucket has no has-check, so callers must test
     * it for null or empty themselves.
     */
    @JsonIgnore
    public String getBackupBucket() {
        return properties.getBackupBucket();
    }
}
