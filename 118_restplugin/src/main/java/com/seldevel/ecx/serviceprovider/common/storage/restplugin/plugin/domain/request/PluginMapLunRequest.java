/*
 * Names a volume to map, with an optional lun number and lun id; any null field is left out of the
 * JSON.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PluginMapLunRequest {

	private String volumeId;
	/**
	 * Boxed Integer, so an unset number stays null and is omitted by NON_NULL instead of being
	 * sent as 0.
	 */
	private Integer lunNumber;
	private String lunId;

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public Integer getLunNumber() {
		return lunNumber;
	}

	public void setLunNumber(Integer lun) {
		this.lunNumber = lun;
	}

	public String getLunId() {
		return lunId;
	}

	public void setLunId(String lunId) {
		this.lunId = lunId;
	}
}
