package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Hypervisor object cache.
 *
 */
@Component
@Scope ("prototype")
public class HypervisorObjectCache {

	// Values are stored as Object, but getVolume and getVolumeDTO cast on read, so anything other
	// than HypervisorVolume or HypervisorVolumeDTO fails there with ClassCastException.
	private Map<String, Object> volumeCache = new HashMap<String, Object>();
	private Map<String, Object> volumeDTOCache = new HashMap<String, Object>();

	/** This is the logger instance. */
	private static final Logger logger = LoggerFactory.getLogger (HypervisorObjectsCollector.class);

	// Prototype scope gives each injection point its own instance; the hash code in the log line
	// tells those instances apart.
	HypervisorObjectCache () {
		logger.info("Initializing hypervisor volume cache " + hashCode());
	}

	/***
	 * This method is used to add the volumes to the cache
	 * @param key : key
	 * @param object : object of generic type
	 */
	public synchronized void addToVolumeCache (String key, Object object) {
		// The first value for a key is kept and later adds are ignored; to replace an entry,
		// remove it first.
		if (!volumeCache.containsKey(key)) {
			volumeCache.put(key, object);
		}
	}

	/***
	 * Get the hypervisor volume
	 * @param key : key
	 * @return HypervisorVolume
	 */
	public synchronized HypervisorVolume getVolume (String key) {
		return (HypervisorVolume)volumeCache.get (key);
	}

	/***
	 * Get the volume cache map
	 * @return Map<String, Object>
	 */
	public synchronized Map<String, Object> getVolumeCache () {
		// Returns the backing map itself, so changes made through it change the cache, and access
		// through it does not take this object's lock.
		return volumeCache;
	}

	/***
	 * Remove volume from cache
	 * @param key : key value
	 */
	public synchronized void removeFromVolumeCache (String key) {
		volumeCache.remove (key);
	}

	/***
	 * @param key : key
	 * @param object : object of generic type
	 */
	public synchronized void addToVolumeDTOCache (String key, Object object) {
		if (!volumeDTOCache.containsKey(key)) {
			volumeDTOCache.put(key, object);
		}
	}

	/***
	 * @param key : key
	 * @return HypervisorVolumeDTO : HypervisorVolumeDTO
	 */
	public synchronized HypervisorVolumeDTO getVolumeDTO (String key) {
		return (HypervisorVolumeDTO)volumeDTOCache.get (key);
	}

	/***
	 * @return Map<String, Object> : Map<String, Object>
	 */
	public synchronized Map<String, Object> getVolumeDTOCache () {
		return volumeDTOCache;
	}

	/***
	 * @param key : key
	 */
	public synchronized void removeFromVolumeDTOCache (String key) {
		volumeDTOCache.remove (key);
	}

}
