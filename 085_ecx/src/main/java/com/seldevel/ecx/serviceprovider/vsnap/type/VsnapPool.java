package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;
import java.util.Map;

/**
 * vSnap pool
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VsnapPool extends DTOProviderBase {
    /**
     * Response keys that no field matches are skipped, so added server fields do not break
     * binding. The JSON key "id" fills storagePool_id. Every other field binds through its getter
     * and setter under its own snake_case name, so renaming an accessor changes the key it reads.
     */
    @JsonProperty("id")
    String storagePool_id;
    /**
     * Ratios and sizes arrive and stay as strings. Nothing here parses them, so callers must
     * convert them and handle null when a key is absent.
     */
    String compression_ratio;
    String deduplication_ratio;
    String diskgroup_size;
    /**
     * Boxed, so a missing key stays null. Unboxing it straight into a boolean throws
     * NullPointerException.
     */
    Boolean compression;
    Boolean deduplication;
    /**
     * Kept as the raw JSON object, so its values are whatever types Jackson produced: maps, lists,
     * strings, numbers or booleans.
     */
    Map<String, Object> encryption;
    /**
     * Each key maps to a list of strings. The getter hands out this same map, so changes made by a
     * caller show up in the pool object.
     */
    Map<String, List<String>> disks;
    String name;
    String pool_type;
    String size_free;
    String size_used;
    String size_before_deduplication;
    String size_before_compression;
    String size_total;
    String status;
    String health;
    String time_created;
    String time_updated;
    /**
     * Unlike the other fields, this one binds under the camelCase key "maxStreams". It stays null
     * when the key is missing.
     */
    Integer maxStreams;

    public String getStoragePool_id() {
        return storagePool_id;
    }

    public void setStoragePool_id(String storagePool_id) {
        this.storagePool_id = storagePool_id;
    }

    /**
     * @return the compression
     */
    public Boolean getCompression() {
        return compression;
    }

    /**
     * @param compression
     *            the compression to set
     */
    public void setCompression(Boolean compression) {
        this.compression = compression;
    }

    /**
     * @return the deduplication
     */
    public Boolean getDeduplication() {
        return deduplication;
    }

    /**
     * @param deduplication
     *            the deduplication to set
     */
    public void setDeduplication(Boolean deduplication) {
        this.deduplication = deduplication;
    }

    /**
     * @return the encryption
     */
    public Map<String, Object> getEncryption() {
        return encryption;
    }

    /**
     * @param encryption
     *            the encryption to set
     */
    public void setEncryption(Map<String, Object> encryption) {
        this.encryption = encryption;
    }

    /**
     * @return the name
     */
    @Override
    public String getName() {
        // Overrides the base-class getName, so code working on DTOProviderBase sees this pool's
        // own name field.
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the pool_type
     */
    public String getPool_type() {
        return pool_type;
    }

    /**
     * @param pool_type
     *            the pool_type to set
     */
    public void setPool_type(String pool_type) {
        this.pool_type = pool_type;
    }

    /**
     * @return the size_free
     */
    public String getSize_free() {
        return size_free;
    }

    /**
     * @param size_free
     *            the size_free to set
     */
    public void setSize_free(String size_free) {
        this.size_free = size_free;
    }

    /**
     * @return the size_used
     */
    public String getSize_used() {
        return size_used;
    }

    /**
     * @param size_used
     *            the size_used to set
     */
    public void setSize_used(String size_used) {
        this.size_used = size_used;
    }

    /**
     * @return the size_before_deduplication
     */
    public String getSize_before_deduplication() {
        return size_before_deduplication;
    }

    /**
     * @return size_before_compression
     */
    public String getSize_before_compression() {
        return size_before_compression;
    }

    /**
     * @param size_before_deduplication
     *            the size_before_deduplication to set
     */
    public void setSize_before_deduplication(String size_before_deduplication) {
        this.size_before_deduplication = size_before_deduplication;
    }

    /**
     * @param size_before_compression
     *            size_before_compression to set
     */
    public void setSize_before_compression(String size_before_compression) {
        this.size_before_compression = size_before_compression;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the time_created
     */
    public String getTime_created() {
        return time_created;
    }

    /**
     * @param time_created
     *            the time_created to set
     */
    public void setTime_created(String time_created) {
        this.time_created = time_created;
    }

    /**
     * @return the time_updated
     */
    public String getTime_updated() {
        return time_updated;
    }

    /**
     * @param time_updated
     *            the time_updated to set
     */
    public void setTime_updated(String time_updated) {
        this.time_updated = time_updated;
    }

    /**
     * @return the disks
     */
    public Map<String, List<String>> getDisks() {
        return disks;
    }

    /**
     * @param disks
     *            the disks to set
     */
    public void setDisks(Map<String, List<String>> disks) {
        this.disks = disks;
    }

    /**
     * @return the compression_ratio
     */
    public String getCompression_ratio() {
        return compression_ratio;
    }

    /**
     * @param compression_ratio
     *            the compression_ratio to set
     */
    public void setCompression_ratio(String compression_ratio) {
        this.compression_ratio = compression_ratio;
    }

    /**
     * @return the deduplication_ratio
     */
    public String getDeduplication_ratio() {
        return deduplication_ratio;
    }

    /**
     * @param deduplication_ratio
     *            the deduplication_ratio to set
     */
    public void setDeduplication_ratio(String deduplication_ratio) {
        this.deduplication_ratio = deduplication_ratio;
    }

    /**
     * @return the size_total
     */
    public String getSize_total() {
        return size_total;
    }

    /**
     * @param size_total
     *            the size_total to set
     */
    public void setSize_total(String size_total) {
        this.size_total = size_total;
    }

    /**
     * @return the diskgroup_size
     */
    public String getDiskgroup_size() {
        return diskgroup_size;
    }

    /**
     * @param diskgroup_size
     *            the diskgroup_size to set
     */
    public void setDiskgroup_size(String diskgroup_size) {
        this.diskgroup_size = diskgroup_size;
    }

    /**
     * @return the health
     */
    public String getHealth() {
        return health;
    }

    /**
     * @param health
     *            the health to set
     */
    public void setHealth(String health) {
        this.health = health;
    }

    /**
     * @param maxStreams
     *            the maxStreams to set
     */
    public void setMaxStreams(Integer maxStreams) {
        this.maxStreams = maxStreams;
    }

    /**
     * @return the maxStreams
     */
    public Integer getMaxStreams() {
        return maxStreams;
    }
}
