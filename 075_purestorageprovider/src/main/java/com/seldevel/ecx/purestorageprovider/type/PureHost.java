/*
 * Describes a host in JSON form: the host-group name and id, its iSCSI (iqn) and Fibre Channel
 * (wwn) initiator lists, and its ports as PurePort entries. Under NON_NULL, any list or string
 * left null is omitted when the host is written out.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureHost extends DTOProviderBase
{
	private String hgroup;
	/**
	 * Unlike the same field in PureHostVolume, this group id has no JsonIgnore, so it is written
	 * to JSON whenever it is set.
	 */
	private String hgroupId;
	private List<String> iqn;
	private List<String> wwn;
	private List<PurePort> ports;

	public String getHgroup()
	{
		return hgroup;
	}

	public void setHgroup(String hgroup)
	{
		this.hgroup = hgroup;
	}

	public String getHgroupId()
	{
		return hgroupId;
	}

	public void setHgroupId(String hgroupId)
	{
		this.hgroupId = hgroupId;
	}

	public List<String> getIqn()
	{
		return iqn;
	}

	public void setIqn(List<String> iqn)
	{
		this.iqn = iqn;
	}

	public List<String> getWwn()
	{
		return wwn;
	}

	public void setWwn(List<String> wwn)
	{
		this.wwn = wwn;
	}

	public List<PurePort> getPorts()
	{
		return ports;
	}

	public void setPorts(List<PurePort> ports)
	{
		this.ports = ports;
	}

}
