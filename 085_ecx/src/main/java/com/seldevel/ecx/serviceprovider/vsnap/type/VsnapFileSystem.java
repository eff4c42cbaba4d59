/*
 * Holds one vsnap file system volume decoded from JSON and persisted through DTOProviderBase,
 * which it extends. Unknown keys are ignored; the JSON id is renamed onto volume_id, and every
 * other field binds through its snake_case getter and setter. Sizes and times are kept as raw
 * strings with no parsing.
 */
package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * This class is the VsnapFS object which contains the fs's attribute details retrieve from vsnap fs GET APIs
 * calls.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VsnapFileSystem extends DTOProviderBase {

	@JsonProperty(value="id")
	String volume_id;	
	String name; 
	/**
	 * Boxed Boolean, so a missing value reads as null; check for null before unboxing.
	 */
	Boolean is_Clone;
	String parent_id;
	String pool_id;
	String pool_name;
	String share_id;
	/**
	 * Free and used sizes are text, so any arithmetic on them needs an explicit parse with its own
	 * null and format handling.
	 */
	String size_free;
	String size_used;
	String snapshot_id;
	String time_created;
	String time_updated;
	
	public String getVolume_id() {
		return volume_id;
	}

	public void setVolume_id(String volume_id) {
		this.volume_id = volume_id;
	}

	/**
	 * Overrides the DTOProviderBase getter, so any code reading the name through the base type
	 * gets this decoded value.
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
	
}
