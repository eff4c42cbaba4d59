/*
 * Models a Vsnap volume as read from JSON through Jackson, with the key "id" mapped to volume_id
 * and every other key bound by the snake_case name of its accessor. It keeps pool, share, parent,
 * partner and snapshot references as id strings, plus sizes, timestamps, attached host ids and
 * tags, without parsing or checking any of them.
 */
package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

/**
 * Unknown keys are skipped, so extra keys in the volume JSON do not break the read, and missing
 * ones leave their fields null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VsnapVolume extends DTOProviderBase{

	@JsonProperty("id")
	String volume_id;
	String volume_type;
	String name;
	/**
	 * Boxed Boolean, so an absent key gives null, which callers must tell apart from false before
	 * unboxing.
	 */
	Boolean is_Clone;
	String serial;
	String parent_id;
	String pool_id;
	String pool_name;
	String share_id;
	/**
	 * The three sizes stay strings; any arithmetic needs the caller to parse them and to handle
	 * null when a key was missing.
	 */
	String size_total;
	String size_free;
	String size_used;
	/**
	 * The list passed to setHost_ids is stored as given and getHost_ids returns that same
	 * reference, so changes made through either side are seen by both.
	 */
	List<String> host_ids;
	String snapshot_id;

	String time_created;
	String time_updated;
	String partner_type;
	String latest_snap_version;
	String parent_path;
	String partner_id;
	Boolean syncwrite;

	List<String> tags_list;

	public String getVolume_id() {
		return volume_id;
	}
	public void setVolume_id(String volume_id) {
		this.volume_id = volume_id;
	}
	/**
	 * Overrides the getName of DTOProviderBase, so code holding the base type gets the volume's
	 * name from this field.
	 */
	@Override
	public String getName() {
		return name;
	}
	public Boolean getIs_Clone() {
		return is_Clone;
	}
	public String getParent_id() {
		return parent_id;
	}
	public String getPool_id() {
		return pool_id;
	}
	public String getPool_name() {
		return pool_name;
	}
	public String getShare_id() {
		return share_id;
	}
	public String getSize_free() {
		return size_free;
	}
	public String getSize_used() {
		return size_used;
	}
	public String getSnapshot_id() {
		return snapshot_id;
	}
	public String getTime_created() {
		return time_created;
	}
	public String getTime_updated() {
		return time_updated;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Jackson derives the property name is_Clone from this setter and getIs_Clone, keeping the
	 * capital C, so with default case-sensitive matching the JSON key must use that case.
	 */
	public void setIs_Clone(Boolean is_Clone) {
		this.is_Clone = is_Clone;
	}
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
	public void setPool_id(String pool_id) {
		this.pool_id = pool_id;
	}
	public void setPool_name(String pool_name) {
		this.pool_name = pool_name;
	}
	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}
	public void setSize_free(String size_free) {
		this.size_free = size_free;
	}
	public void setSize_used(String size_used) {
		this.size_used = size_used;
	}
	public void setSnapshot_id(String snapshot_id) {
		this.snapshot_id = snapshot_id;
	}
	public void setTime_created(String time_created) {
		this.time_created = time_created;
	}
	public void setTime_updated(String time_updated) {
		this.time_updated = time_updated;
	}
	public String getVolume_type() {
		return volume_type;
	}
	public void setVolume_type(String volume_type) {
		this.volume_type = volume_type;
	}
	public String getSerial() {
		return serial;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public String getSize_total() {
		return size_total;
	}
	public void setSize_total(String size_total) {
		this.size_total = size_total;
	}
	public List<String> getHost_ids() {
		return host_ids;
	}
	public void setHost_ids(List<String> host_ids) {
		this.host_ids = host_ids;
	}
	public String getLatest_snap_version() {
		return latest_snap_version;
	}
	public void setLatest_snap_version(String latest_snap_version) {
		this.latest_snap_version = latest_snap_version;
	}
	public String getParent_path() {
		return parent_path;
	}
	public void setParent_path(String parent_path) {
		this.parent_path = parent_path;
	}
	public String getPartner_type() {
		return partner_type;
	}
	public void setPartner_type(String partner_type) {
		this.partner_type = partner_type;
	}
	public String getPartner_id() {
		return partner_id;
	}
	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}
	public Boolean getSyncwrite() {
		return syncwrite;
	}
	public void setSyncwrite(Boolean syncwrite) {
		this.syncwrite = syncwrite;
	}
	public List<String> getTags_list() {
		return tags_list;
	}
	public void setTags_list(List<String> tags_list) {
		this.tags_list = tags_list;
	}

}
