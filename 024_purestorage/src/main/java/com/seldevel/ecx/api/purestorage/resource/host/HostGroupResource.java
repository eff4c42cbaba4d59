/*
 * REST resource for one host group. The provider's host-group object is flattened into the JSON,
 * next to optional usage, a fixed type tag and an RBAC path that the assembler fills in.
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.purestorageprovider.type.PureHostGroup;
import com.seldevel.ecx.purestorageprovider.type.PureUsage;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECMixIn(
	classes = {PureHostGroup.class, DTOProviderBaseIgnoreMixin.class}
)
public class HostGroupResource extends BaseResourceSupport
{
	// @JsonUnwrapped writes the host group's properties at the top level of this resource instead
	// of under a nested "hostGroup" key.
	@JsonUnwrapped
	private PureHostGroup hostGroup;
	
	// Only the single-group lookup in HostGroupResourceAssembler sets this. The create, modify and
	// list paths leave it null.
	@ECJsonIgnoreNullValue
  	private PureUsage usage;
	
	// Constant type tag returned by getResourceType, so every instance reports "hostgroup".
	private final String resourceType = "hostgroup";
  	private String rbacPath;

	public HostGroupResource()
	{
		super();
	}
	
	public PureHostGroup getHostGroup()
	{
		return hostGroup;
	}

	public void setHostGroup(PureHostGroup hostGroup)
	{
		this.hostGroup = hostGroup;
	}

	public PureUsage getUsage()
	{
		return usage;
	}

	public void setUsage(PureUsage usage)
	{
		this.usage = usage;
	}
	
	public String getRbacPath() {
	    return rbacPath;
	  }

	  public void setRbacPath(String rbacPath) {
	    this.rbacPath = rbacPath;
	  }

	  public String getResourceType() {
	    return resourceType;
	  }
}
