package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Keys without a matching property are ignored, so extra server fields do not fail
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VsnapSnapshot extends DTOProviderBase {
    /**
     * The JSON "id" key fills snapshot_Id. The field and its accessors share the capital I, so
     * they bind as one property.
     */
    @JsonProperty("id")
    String snapshot_Id;
    /**
     * The Boolean flags are boxed, so null means the key was absent. Unboxing one without a check
     * throws NullPointerException.
     */
    Boolean has_clones;
    String name;
    /**
     * The parent is recorded both by id and by name. The two are set separately, and nothing here
     * keeps them consistent.
     */
    String parent_id;
    String parent_name;
    /**
     * pool_id and pool_name are likewise independent values.
     */
    String pool_id;
    String pool_name;
    String size_used;
    String time_created;
    String time_updated;
    /**
     * version_id, snap_version, parent_snap_version and format_version are four distinct string
     * keys; none is derived from another.
     */
    String version_id;
    String snap_version;
    String parent_snap_version;
    String format_version;
    /**
     * Counts and sizes stay strings as received. Callers parse them and must handle null.
     */
    String num_objects;
    /**
     * flagged_as_deleted is only a stored flag; this class does not act on it.
     */
    Boolean flagged_as_deleted;
    Boolean is_cloud;
    /**
     * partner_type and partner_id are plain strings, with no link to any partner object checked
     * here.
     */
    String partner_type;
    String partner_id;

    /**
     * @return the version_id
     */
    public String getVersion_id() {
        return version_id;
    }

    /**
     * @param version_id
     *            the version_id to set
     */
    public void setVersion_id(String version_id) {
        this.version_id = version_id;
    }

    /**
     * @return the snapshot_Id
     */
    public String getSnapshot_Id() {
        return snapshot_Id;
    }

    /**
     * @param snapshot_Id
     *            the snapshot_Id to set
     */
    public void setSnapshot_Id(String snapshot_Id) {
        this.snapshot_Id = snapshot_Id;
    }

    /**
     * @return the has_clones
     */
    public Boolean getHas_clones() {
        return has_clones;
    }

    /**
     * @return the name
     */
    @Override
    public String getName() {
        // Overrides the base-class getName, so DTOProviderBase code sees this snapshot's name.
        return name;
    }

    /**
     * @return the parent_id
     */
    public String getParent_id() {
        return parent_id;
    }

    /**
     * @return the parent_name
     */
    public String getParent_name() {
        return parent_name;
    }

    /**
     * @return the pool_id
     */
    public String getPool_id() {
        return pool_id;
    }

    /**
     * @return the pool_name
     */
    public String getPool_name() {
        return pool_name;
    }

    /**
     * @return the size_used
     */
    public String getSize_used() {
        return size_used;
    }

    /**
     * @return the time_created
     */
    public String getTime_created() {
        return time_created;
    }

    /**
     * @return the time_updated
     */
    public String getTime_updated() {
        return time_updated;
    }

    public String getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(String partner_id) {
        this.partner_id = partner_id;
    }

    /**
     * @param has_clones
     *            the has_clones to set
     */
    public void setHas_clones(Boolean has_clones) {
        this.has_clones = has_clones;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param parent_id
     *            the parent_id to set
     */
    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    /**
     * @param parent_name
     *            the parent_name to set
     */
    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    /**
     * @param pool_id
     *            the pool_id to set
     */
    public void setPool_id(String pool_id) {
        this.pool_id = pool_id;
    }

    /**
     * @param pool_name
     *            the pool_name to set
     */
    public void setPool_name(String pool_name) {
        this.pool_name = pool_name;
    }

    /**
     * @param size_used
     *            the size_used to set
     */
    public void setSize_used(String size_used) {
        this.size_used = size_used;
    }

    /**
     * @param time_created
     *            the time_created to set
     */
    public void setTime_created(String time_created) {
        this.time_created = time_created;
    }

    /**
     * @param time_updated
     *            the time_updated to set
     */
    public void setTime_updated(String time_updated) {
        this.time_updated = time_updated;
    }

    /**
     * @return the num_objects
     */
    public String getNum_objects() {
        return num_objects;
    }

    /**
     * @param num_objects
     *            the num_objects to set
     */
    public void setNum_objects(String num_objects) {
        this.num_objects = num_objects;
    }

    /**
     * @return the flagged_as_deleted
     */
    public Boolean getFlagged_as_deleted() {
        return flagged_as_deleted;
    }

    /**
     * @param flagged_as_deleted
     *            the flagged_as_deleted to set
     */
    public void setFlagged_as_deleted(Boolean flagged_as_deleted) {
        this.flagged_as_deleted = flagged_as_deleted;
    }

    /**
     * @return the is_cloud
     */
    public Boolean getIs_cloud() {
        return is_cloud;
    }

    /**
     * @param is_cloud
     *            the is_cloud to set
     */
    public void setIs_cloud(Boolean is_cloud) {
        this.is_cloud = is_cloud;
    }

    public String getPartner_type() {
        return partner_type;
    }

    public void setPartner_type(String partner_type) {
        this.partner_type = partner_type;
    }

    /**
     * @return the snap_version
     */
    public String getSnap_version() {
        return snap_version;
    }

    /**
     * @param snap_version
     *            the snap_version to set
     */
    public void setSnap_version(String snap_version) {
        this.snap_version = snap_version;
    }

    /**
     * @return the parent_snap_version
     */
    public String getParent_snap_version() {
        return parent_snap_version;
    }

    /**
     * @param parent_snap_version
     *            the parent_snap_version to set
     */
    public void setParent_snap_version(String parent_snap_version) {
        this.parent_snap_version = parent_snap_version;
    }

    /**
     * @return the format_version
     */
    public String getFormat_version() {
        return format_version;
    }

    /**
     * @param format_version
     *            the format_version to set
     */
    public void setFormat_version(String format_version) {
        this.format_version = format_version;
    }

}
