/*
 * Flat, Jackson-serializable copy of a ManagementServer. fromObject copies each property out of
 * the domain object, and toObject builds a new ManagementServer from the URI and sets the rest
 * back by setter. Unknown JSON keys are ignored on read, so JSON carrying extra keys still loads.
 * A field added here must be handled in both methods to survive a round trip.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.ManagementServer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextManagementServer implements ContextObject<ManagementServer> {
	
	@JsonProperty
    private String uri;
    
	@JsonProperty
    private String name;
    
	@JsonProperty
    private Set<String> vmNames;
    
	/**
	 * Holds the server's VM group names, but the JSON key stays vappNames, so renaming this field
	 * changes the stored format.
	 */
	@JsonProperty
    private Set<String> vappNames;
    
	@JsonProperty
    private String hypervisorManagementServerKey;
    
	@JsonProperty
    private boolean isRemote;
    
	@JsonProperty
    private String uniqueId;
    
	/**
	 * Boxed, so it stays null when absent from JSON and is passed to setIsSsl as is.
	 */
	@JsonProperty
    private Boolean isSsl;
    
	/**
	 * Defaults to 0 when the JSON has no portNumber.
	 */
	@JsonProperty
	private int portNumber;
	
	@Override
	public void fromObject(ManagementServer managementServer) {
		this.uri = managementServer.getUri();
        this.name = managementServer.getName();
        this.vmNames = managementServer.getVmNames();
        this.vappNames = managementServer.getVmGroupNames();
        this.hypervisorManagementServerKey = managementServer.getHypervisorManagementServerKey();
        this.isRemote = managementServer.isRemote();
        this.uniqueId = managementServer.getUniqueId();
        this.isSsl = managementServer.getIsSsl();
        this.portNumber = managementServer.getPortNumber();
	}

	@Override
	public ManagementServer toObject() {
		// The URI goes to the constructor; every other field is applied by setter.
		ManagementServer managementServer = new ManagementServer(uri);
		managementServer.setName(name);
		managementServer.setVmNames(vmNames);
		managementServer.setVmGroupNames(vappNames);
		managementServer.setHypervisorManagementServerKey(hypervisorManagementServerKey);
		managementServer.setRemote(isRemote);
		managementServer.setUniqueId(uniqueId);
		managementServer.setIsSsl(isSsl);
		managementServer.setPortNumber(portNumber);
		return managementServer;
	}

}
