package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A private connection of a volume to a host. hostId, the host's key, is filled in by the provider.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VolumeHost extends DTOProviderBase {
	private Integer lun;
	@JsonIgnore
	private String hostId;

	public Integer getLun() {
		return lun;
	}

	public void setLun(Integer lun) {
		this.lun = lun;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

}
