/*
 * Carries a Hypervisor across the job context in a form Jackson can serialize. fromObject copies
 * domain values in, passing the used iSCSI initiator, used FC initiator and storage group host key
 * maps through Util.removeDots and the two-level static iSCSI target map through ContextUtil.
 * toObject reverses each step with Util.addDots and ContextUtil. On the way back it also merges
 * the older single-value storageHostKeys map into the per-key sets of storageGroupHostKeys.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Hypervisor;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ContextHypervisor implements ContextObject<Hypervisor> {

	@JsonProperty
	private String uri;
	
	@JsonProperty
	private String host;
	
	@JsonProperty
	private String name;
	
	@JsonProperty
	private String managementServerUri;
	
	@JsonProperty
	private String[] initiators;		// iSCSI
	
	@JsonProperty
	private String[] fcInitiators;		// FC
	
	/**
	 * Holds the used iSCSI initiators, kept under this property name in stored contexts.
	 */
	@JsonProperty
	private Map<String, String> netappInitiator;
	
	@JsonProperty
	private Map<String, String> usedFcInitiator;
	
	/**
	 * Never filled by fromObject; it has values only when read from an older stored context, and
	 * toObject folds them into the storage group host keys.
	 */
	@JsonProperty
	private Map<String, String> storageHostKeys;

	@JsonProperty
	private Map<String, Set<String>> storageGroupHostKeys;

	@JsonProperty
    private Collection<String> remoteServers;
	
	@JsonProperty
    private Collection<String> ipAddresses; // ip addresses
	
	@JsonProperty
    private String hypervisorDatacenterKey;
     
	@JsonProperty
    private Set<String> clusterHostUris;
     
	/**
	 * A primitive flag, like isRemote below, so it restores as false when a context lacks it.
	 */
	@JsonProperty
    private boolean isPrimary;
     
	/**
	 * Two levels of string keys over ContextIscsiTarget values, converted both ways through
	 * ContextUtil's map-of-maps helpers.
	 */
	@JsonProperty
    private Map<String, Map<String, ContextIscsiTarget>> staticIscsiTargets;
	
	@JsonProperty
	private String hypervisorHostKey;
	
	@JsonProperty
	private String hypervisorType;
	
	@JsonProperty
	private boolean isRemote;
	
	@JsonProperty
    private String user;

	/////////////////////////////////////////////////////////////////////////////

	public ContextHypervisor() {
	}

	@Override
	public void fromObject(Hypervisor object) {
		
		this.uri = object.getUri();
		this.host = object.getHost();
		this.name = object.getName();
		this.managementServerUri = object.getManagementServerUri();
		this.initiators = object.getIscsiInitiators();
		this.fcInitiators = object.getFcInitiators();
		this.netappInitiator  = Util.removeDots(object.getUsedIscsiInitiators());
		this.usedFcInitiator = Util.removeDots(object.getUsedFcInitiators());
		this.storageGroupHostKeys = Util.removeDots(object.getStorageGroupHostKeys());
		this.remoteServers = object.getRemoteServers();
		this.ipAddresses = object.getIpAddresses();
		this.hypervisorDatacenterKey = object.getHypervisorDatacenterKey();
		this.clusterHostUris = object.getClusterHostUris();
		this.isPrimary = object.isPrimary();
		this.staticIscsiTargets = ContextUtil.getContextMapMap(object.getStaticIscsiTargets(), ContextIscsiTarget.class);
		this.hypervisorHostKey = object.getHypervisorHostKey();
		this.hypervisorType = object.getHypervisorType();
		this.isRemote = object.isRemote();
		this.user = object.getUser();
	}

	@Override
	public Hypervisor toObject() {
		Hypervisor o = new Hypervisor(uri);
		o.setHost(host, 0);
		o.setName(name);
		o.setManagementServerUri(managementServerUri);
		o.setIscsiInitiators(initiators);
		o.setFcInitiators(fcInitiators);
		o.setUsedIscsiInitiators(Util.addDots(netappInitiator));
		o.setUsedFcInitiators(Util.addDots(usedFcInitiator));
		o.setRemoteServers(remoteServers);
		o.setIpAddresses(ipAddresses);
		o.setHypervisorDatacenterKey(hypervisorDatacenterKey);
		o.setClusterHostUris(clusterHostUris);
		o.setPrimary(isPrimary);
		o.setStaticIscsiTargets(ContextUtil.getObjectMapMap(staticIscsiTargets));
		o.setHypervisorHostKey(hypervisorHostKey);
		o.setHypervisorType(hypervisorType);
		o.setRemote(isRemote);
		o.setUser(user);
		
		// The storage group map is restored first so that old single values can be added into its
		// sets.
		Map<String,Set<String>> tmpStorageGroupHostKeys = Util.addDots(storageGroupHostKeys);
		if ( storageHostKeys != null ) {		// convert old to new (backwards compatible)
			Map<String,String> tmp = Util.addDots(storageHostKeys);
			// Each old key/value pair adds its value to the set for that key, creating the set if
			// absent: old {s1: h1} with stored {s1: [h2]} gives {s1: [h1, h2]}, and a value
			// already present is not duplicated.
			for ( Map.Entry<String, String> entry : tmp.entrySet() ) {
				Set<String> set = tmpStorageGroupHostKeys.get(entry.getKey());
				if ( set == null ) {
					set = new HashSet<String>();
					tmpStorageGroupHostKeys.put(entry.getKey(), set);
				}
				set.add(entry.getValue());
			}
		}
		o.setStorageGroupHostKeys(tmpStorageGroupHostKeys);
		return o;
	}
}
