/*
 * Serializable mirror of an IscsiTarget holding its IQN and address; fromObject copies them in and
 * toObject builds a new IscsiTarget from them.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.IscsiTarget;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextIscsiTarget implements ContextObject<IscsiTarget> {
	
	@JsonProperty
	private String iqn;
	
	@JsonProperty
	private String address;
	
	public ContextIscsiTarget() {}

	/**
	 * Filled straight from the domain object. The no-argument constructor lets Jackson create an
	 * empty instance and set the fields itself.
	 */
	public ContextIscsiTarget(IscsiTarget iscsiTarget) {
		super();
		fromObject(iscsiTarget);
	}

	@Override
	public void fromObject(IscsiTarget iscsiTarget) {
		this.iqn = iscsiTarget.getIqn();
		this.address = iscsiTarget.getAddress();
	}

	@Override
	public IscsiTarget toObject() {
		IscsiTarget iscsiTarget = new IscsiTarget(iqn, address);
		return iscsiTarget;
	}
	
}
