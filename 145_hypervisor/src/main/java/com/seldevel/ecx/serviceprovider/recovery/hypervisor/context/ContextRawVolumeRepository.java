/*
 * Stores raw volumes in memory keyed by URI and converts them to and from ContextRawVolume maps
 * via ContextUtil. Lookups either go straight to the map by URI or, in getRawVolumeByVolume, scan
 * all values for a volume taken at a given recovery point. Adding ignores null and overwrites an
 * entry with the same URI; removal is by the volume's URI.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextMapRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RawVolume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RawVolumeRepository;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContextRawVolumeRepository implements ContextMapRepository<ContextRawVolume, RawVolume>, RawVolumeRepository {
	
	/**
	 * Keyed by each raw volume's URI, as addRawVolume and removeRawVolume use it.
	 */
	@JsonProperty
    private Map<String, RawVolume> rawVolumes = new HashMap<String, RawVolume>();
	
	public ContextRawVolumeRepository() {}
	
	public ContextRawVolumeRepository (Map<String, ContextRawVolume> map)
    {
        rawVolumes = getObjectMap(map);
    }
	
    public Map<String, RawVolume> getObjectMap(Map<String, ContextRawVolume> map)
    {
        return ContextUtil.getObjectMap(map);
    }
    
    public Map<String, ContextRawVolume> getContextMap()
    {
        return ContextUtil.getContextMap(rawVolumes, ContextRawVolume.class);
    }
	
    @Override
	public RawVolume getRawVolume(String rawVolumeUri) {
		return rawVolumes.get(rawVolumeUri);
	}

	@Override
	public RawVolume getRawVolumeByVolume(Volume volume, String recoveryPointUri) {
		// Recovery points are compared by the ID extracted from each URI, ignoring case, not by
		// the full URI string. Different URIs that yield the same ID therefore match.
		String rpId = RecoveryPoint.getRecoveryPointIdFromUri(recoveryPointUri);
		for (RawVolume rawVolume: rawVolumes.values())
		{
			// Both the recovery point ID and Volume.equals must match. The first such raw volume
			// in HashMap order is returned, or null if none matches.
			if (rpId.equalsIgnoreCase(RecoveryPoint.getRecoveryPointIdFromUri(rawVolume.getRecoveryPointUri())) 
					&& volume.equals(rawVolume.getVolume()))
			{
				return rawVolume;
			}
		}
		return null;
	}

	@Override
	public Collection<RawVolume> getRawVolumes() {
		return rawVolumes.values();
	}

	@Override
	public RawVolume addRawVolume(RawVolume rawVolume) {
		// A null argument is ignored and returned as null.
		if (rawVolume != null)
		{
			rawVolumes.put(rawVolume.getUri(), rawVolume);
		}
		return rawVolume;
	}
	
	@Override
	public void removeRawVolume(RawVolume rawVolume) {
		// Removes by URI, so a stored volume with the same URI is removed even if it is a
		// different instance.
		rawVolumes.remove(rawVolume.getUri());
	}

}
