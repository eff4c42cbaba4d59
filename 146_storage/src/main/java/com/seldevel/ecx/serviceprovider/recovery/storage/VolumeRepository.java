/*
 * Contract for storing volumes and finding them by URI or by the snapshot they match.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import java.util.Collection;

public interface VolumeRepository {

	    Collection<Volume> getVolumes();

	    Volume addVolume(Volume volume);

	    Volume getVolume(String volumeUri);
	    
	    Volume getVolumeForSnapshot(RecoveryPoint.Snapshot snapshot);
}
