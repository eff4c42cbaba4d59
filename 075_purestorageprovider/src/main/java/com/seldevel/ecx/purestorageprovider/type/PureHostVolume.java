/*
 * A volume mapped to a host, in JSON form: the volume name, host group, LUN and usage, plus ids
 * filled in during processing. Null fields are dropped on write, but lun, as a primitive, is
 * always written and reads 0 if it was never set.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureHostVolume extends DTOProviderBase  {
	private String vol;
	private String hgroup;
	private int lun;
	
	/*
	 * The following fields are not part
	 * of the json, but are necessary
	 * in the processing
	 */
	@JsonIgnore
	private String hostId;
	@JsonIgnore
	private String hgroupId;
	@JsonIgnore
	private String volId;
	
	private PureUsage usage;
	
	public String getVol() {
		return vol;
	}
	public void setVol(String vol) {
		this.vol = vol;
	}
	public String getHgroup() {
		return hgroup;
	}
	public void setHgroup(String hgroup) {
		this.hgroup = hgroup;
	}
	public int getLun() {
		return lun;
	}
	public void setLun(int lun) {
		this.lun = lun;
	}
	public String getHostId() {
		return hostId;
	}
	public void setHostId(String hostId) {
		this.hostId = hostId;
	}
	public String getHgroupId() {
		return hgroupId;
	}
	public void setHgroupId(String hgroupId) {
		this.hgroupId = hgroupId;
	}
	public String getVolId() {
		return volId;
	}
	public void setVolId(String volId) {
		this.volId = volId;
	}
	public PureUsage getUsage() {
		return usage;
	}
	public void setUsage(PureUsage usage) {
		this.usage = usage;
	}
	/**
	 * Size is taken from usage and is null when usage is missing. Being a public getter, it is
	 * also serialized by Jackson as size, and NON_NULL omits it in that null case.
	 */
	public Long getSize() {
		return usage == null ? null : usage.getSize();
	}
}
