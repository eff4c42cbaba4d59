/*
 * Models the mapping of a host to a LUN or a snapshot, as read from or written to JSON, with the
 * host, the LUN and the snapshot each held as full objects. The host field points to an
 * EMCVNXHost, whose hostLUNs list holds objects of this class. It stores values only, skipping
 * unknown keys and omitting null fields.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXHostLUN {

	private String id;
	private HostLUNTypeEnum type;
	private EMCVNXHost host;
	private Integer hlu;
	private EMCVNXLun lun;
	private EMCVNXSnapshot snap;
	private Boolean isReadOnly;
	
	/**
	 * Jackson maps these values by constant name, such as LUN_Snap, so the JSON text must match
	 * that spelling exactly.
	 */
	private static enum HostLUNTypeEnum{
		Unknown,
		LUN,
		LUN_Snap
	}

	public HostLUNTypeEnum getType() {
		return type;
	}

	public void setType(HostLUNTypeEnum type) {
		this.type = type;
	}

	public EMCVNXHost getHost() {
		return host;
	}

	public void setHost(EMCVNXHost host) {
		this.host = host;
	}

	public Integer getHlu() {
		return hlu;
	}

	public void setHlu(Integer hlu) {
		this.hlu = hlu;
	}

	public EMCVNXLun getLun() {
		return lun;
	}

	public void setLun(EMCVNXLun lun) {
		this.lun = lun;
	}

	public EMCVNXSnapshot getSnap() {
		return snap;
	}

	public void setSnap(EMCVNXSnapshot snap) {
		this.snap = snap;
	}

	public Boolean getIsReadOnly() {
		return isReadOnly;
	}

	public void setIsReadOnly(Boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	
}
