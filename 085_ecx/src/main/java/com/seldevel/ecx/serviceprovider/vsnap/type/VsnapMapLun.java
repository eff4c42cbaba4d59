package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * This class represents one vsnap map lun as to vSnap's REST API. In our case,
 * we will be using vol_id and lun.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VsnapMapLun extends DTOProviderBase {
	String vol_id;
	/**
	 * lun is held as a string, not a number.
	 */
	String lun;
	
	/**
	 * Explicit no-argument constructor for reflective creation during JSON binding.
	 */
	public VsnapMapLun () {		
	}

	public String getVol_id() {
		return vol_id;
	}
	
	public String getLun() {
		return lun;
	}
	
	public void setVol_id(String vol_id) {
		this.vol_id = vol_id;
	}

	public void setLun(String lun) {
		this.lun = lun;
	}
}
