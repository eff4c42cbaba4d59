/*
 * Holds virtual disks in a map keyed by each disk's URI and answers VmdkRepository lookups from
 * it. ContextUtil converts the whole map to and from ContextVDisk entries for JSON.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextMapRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VDisk;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmdkRepository;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides a serializable VmdkRepository. 
 */
public class ContextVDiskRepository implements ContextMapRepository<ContextVDisk, VDisk>, VmdkRepository  {
	
	/**
	 * Keyed by VDisk URI, one disk per URI.
	 */
	@JsonProperty private Map<String, VDisk> vmdks;

	public ContextVDiskRepository() {
		this.vmdks = new HashMap<String, VDisk>();
	}
	
	public ContextVDiskRepository(Map<String, ContextVDisk> contextVmdks) {
		this.vmdks = getObjectMap(contextVmdks);
	}
	
	public Map<String, VDisk> getObjectMap(Map<String, ContextVDisk> contextMap) {
		return ContextUtil.getObjectMap(contextMap);
	}
	
	public Map<String, ContextVDisk> getContextMap() {
		return ContextUtil.getContextMap(vmdks, ContextVDisk.class);
	}
	
	@Override
	public VDisk getVmdk(String vmdkUri) {
		return vmdks.get(vmdkUri);
	}
	
	@Override
	public Collection<VDisk> getVmdks() {
		// Returns the HashMap's values view, which reflects later additions and removals.
		return vmdks.values();
	}
	
	@Override
	public VDisk addVmdk(VDisk vmdk) {
		// A null disk is ignored and returned as is; a disk whose URI is already present replaces
		// the earlier one.
		if (vmdk != null)
			vmdks.put(vmdk.getUri(), vmdk);
		return vmdk;
	}
	
	@Override
	public void removeVmdk(VDisk vmdk) {
		// The disk must be non-null; removal matches on URI only.
		vmdks.remove(vmdk.getUri());
	}
}
