package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A shared connection of a volume to a host group, as seen from one host of the group. hostId and
 * hgroupId are filled in by the provider.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VolumeHostGroup extends DTOProviderBase {
	private String hgroup;
	private Integer lun;
	@JsonIgnore
	private String hostId;
	@JsonIgnore
	private String hgroupId;

	public String getHgroup() {
		return hgroup;
	}

	public void setHgroup(String hgroup) {
		this.hgroup = hgroup;
	}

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

	public String getHgroupId() {
		return hgroupId;
	}

	public void setHgroupId(String hgroupId) {
		this.hgroupId = hgroupId;
	}

}
