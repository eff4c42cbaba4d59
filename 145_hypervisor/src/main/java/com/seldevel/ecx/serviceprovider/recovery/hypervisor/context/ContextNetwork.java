/*
 * Serializable copy of a Network's URI, name and hypKey; toObject rebuilds a Network from the URI
 * and sets the other two, and unknown JSON keys are ignored on read.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Network;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextNetwork implements ContextObject<Network> {
	
	@JsonProperty
	private String uri;
	
	@JsonProperty
	private String name;
	
	@JsonProperty
	private String hypKey;

	@Override
	public void fromObject(Network network) {
		this.uri = network.getUri();
		this.name = network.getName();
		this.hypKey = network.getHypKey();
	}

	@Override
	public Network toObject() {
		// The URI is the constructor argument; name and hypKey stay null if absent from JSON.
		Network network = new Network(uri);
		network.setName(name);
		network.setHypKey(hypKey);
		return network;
	}
	
}
