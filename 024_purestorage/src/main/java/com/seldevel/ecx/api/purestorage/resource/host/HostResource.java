/*
 * REST resource for one host. The provider's host object is flattened into the JSON, next to
 * optional usage and CHAP details, a fixed type tag and an RBAC path that the assembler fills in.
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.purestorageprovider.type.PureHost;
import com.seldevel.ecx.purestorageprovider.type.PureHostChap;
import com.seldevel.ecx.purestorageprovider.type.PureUsage;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECMixIn(
	classes = {PureHost.class, DTOProviderBaseIgnoreMixin.class}
)
public class HostResource extends BaseResourceSupport
{
	// @JsonUnwrapped writes the host's properties at the top level instead of under a nested
	// "host" key.
	@JsonUnwrapped
	private PureHost host;
	
	// The single-host lookup in HostResourceAssembler sets this, while create and modify there
	// leave it null.
	@ECJsonIgnoreNullValue
  	private PureUsage usage;

	// The single-host lookup and modify set this, while create leaves it null.
	@ECJsonIgnoreNullValue
	private PureHostChap chap;

	// Constant type tag returned by getResourceType, so every instance reports "host".
	private final String resourceType = "host";
  	private String rbacPath;

	public HostResource()
	{
		super();
	}
	
	public PureHost getHost()
	{
		return host;
	}

	public void setHost(PureHost host)
	{
		this.host = host;
	}

	public PureUsage getUsage()
	{
		return usage;
	}

	public void setUsage(PureUsage usage)
	{
		this.usage = usage;
	}
	
	public PureHostChap getChap() {
      return chap;
    }

    public void setChap(PureHostChap chap) {
      this.chap = chap;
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
