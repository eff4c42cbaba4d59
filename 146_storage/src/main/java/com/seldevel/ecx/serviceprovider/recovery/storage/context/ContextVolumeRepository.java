/*
 * Holds a storage job's volumes in a map keyed by volume URI. ContextUtil converts between that
 * map and a map of ContextVolume entries, so the set can be loaded from, or written back to, the
 * context form. URI lookup is exact, while snapshot lookup compares URIs case-insensitively.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextMapRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.storage.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.storage.StorageJobContext;
import com.seldevel.ecx.serviceprovider.recovery.storage.Volume;
import com.seldevel.ecx.serviceprovider.recovery.storage.VolumeRepository;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContextVolumeRepository implements ContextMapRepository<ContextVolume, Volume>,
		VolumeRepository {
	
	/**
	 * Used only to resolve each volume's snapshot in getVolumeForSnapshot.
	 */
	private final StorageJobContext sjc;
	private final Map<String, Volume> volumes;

	public ContextVolumeRepository(StorageJobContext sjc) {
		this.sjc = sjc;
		this.volumes = new HashMap<>();		
	}
	
	public ContextVolumeRepository(StorageJobContext sjc, 
			Map<String, ContextVolume> map) {
		this.sjc = sjc;
		this.volumes = getObjectMap(map);
	}

	public Map<String, Volume> getObjectMap(Map<String, ContextVolume> contextMap) {
		return ContextUtil.getObjectMap(contextMap);
	}

	public Map<String, ContextVolume> getContextMap() {
		return ContextUtil.getContextMap(volumes, ContextVolume.class);
	}

	@Override
	public Collection<Volume> getVolumes() {
		// Returns the HashMap's live values view, so later additions show through it.
		return volumes.values();
	}

	@Override
	public Volume addVolume(Volume volume) {
		// Adding a volume whose URI is already present replaces the earlier entry.
		volumes.put(volume.getUri(), volume);
		return volume;
	}

	@Override
	public Volume getVolume(String uri) {
		return volumes.get(uri);
	}

	@Override
	public Volume getVolumeForSnapshot(RecoveryPoint.Snapshot snapshot) {
		for (Volume volume : getVolumes()) {
			// Volumes are scanned in map order, and the first snapshot URI match wins.
			RecoveryPoint.Snapshot volSnap = volume.getSnapshot(sjc, sjc.getMessageSource());
			if (volSnap.getUri().equalsIgnoreCase(snapshot.getUri()))
				return volume;
		}
		// Reached when no volume matches, including when the repository is empty.
		return null;
	}
	
}
