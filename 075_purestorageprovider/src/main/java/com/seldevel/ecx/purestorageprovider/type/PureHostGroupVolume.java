/*
 * A volume connected to a host group, with its name, LUN and usage; JsonIgnore keeps volId out of
 * the JSON. Because lun is a primitive int, NON_NULL never drops it, and an object that was never
 * given a LUN writes lun 0.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureHostGroupVolume extends DTOProviderBase {

	private String vol;
	private int lun;
	@JsonIgnore
	private String volId;
	private PureUsage usage;
	
	public String getVol() {
		return vol;
	}
	public void setVol(String vol) {
		this.vol = vol;
	}
	public int getLun() {
		return lun;
	}
	public void setLun(int lun) {
		this.lun = lun;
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
	 * Size is read from usage and is null when no usage is present. As a public getter it is also
	 * picked up by Jackson as a size property.
	 */
	public Long getSize() {
		return usage == null ? null : usage.getSize();
	}
}
