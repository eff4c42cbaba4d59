/*
 * Holds one volume's path entry decoded from JSON, with vol_id, pool_id, path and size_used all as
 * strings, extending DTOProviderBase and ignoring unknown keys.
 */
package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

@JsonIgnoreProperties(ignoreUnknown=true)
public class VsnapPath extends DTOProviderBase{

	String vol_id;
	String pool_id;
	String path;
	/**
	 * Size as text; parse it before any arithmetic.
	 */
	String size_used;
	
	public String getVol_id() {
		return vol_id;
	}
	public void setVol_id(String vol_id) {
		this.vol_id = vol_id;
	}
	public String getPool_id() {
		return pool_id;
	}
	public void setPool_id(String pool_id) {
		this.pool_id = pool_id;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getSize_used() {
		return size_used;
	}
	public void setSize_used(String size_used) {
		this.size_used = size_used;
	}
	
}
