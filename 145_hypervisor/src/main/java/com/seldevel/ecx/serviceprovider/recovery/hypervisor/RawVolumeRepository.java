package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import java.util.Collection;

/**
 * This interface outlines all methods for registering raw volumes with a
 * manager.
 */
public interface RawVolumeRepository {

	/**
	 * Retrieve the volume with the specified uri
	 *
	 * @param uri of the volume to be returned
	 * @return the volume or null
	 */
	public RawVolume getRawVolume(String uri);

	/**
	 * Retrieve the volume matching with the specified volume.
	 *
	 * @param volume the volume in question
	 * @param recoveryPointUri the recovery point uri associated with the volume
	 * @return the raw volume or null.
	 */
	public RawVolume getRawVolumeByVolume(Volume volume, String recoveryPointUri);

	/**
	 * Retrieves a collection of volumes
	 *
	 * @return collection of volume
	 */
	public Collection<RawVolume> getRawVolumes();

	/**
	 * Registers a volume
	 *
	 * @param rawVolume to be registered
	 * @return the registered raw volume
	 */
	public RawVolume addRawVolume(RawVolume rawVolume);

	/**
	 * Remove the volume that is already registered.
	 *
	 * @param rawVolume to be removed
	 */
	void removeRawVolume(RawVolume rawVolume);
} // end RawVolumeRepository
