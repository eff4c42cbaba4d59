package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

/**
 * Reply to a mount. Volumes reuse MountInput.MountVolInfo, so results come back in the same shape
 * as the request.
 */
public class MountResult {

	private List<MountInput.MountVolInfo> volumes;
	MountCleanupMetadata cleanupMetadata;
	/**
	 * @return the volumes
	 */
	public List<MountInput.MountVolInfo> getVolumes() {
		return volumes;
	}
	/**
	 * @param volumes the volumes to set
	 */
	public void setVolumes(List<MountInput.MountVolInfo> volumes) {
		this.volumes = volumes;
	}
	/**
	 * @return the cleanupMetadata
	 */
	public MountCleanupMetadata getCleanupMetadata() {
		return cleanupMetadata;
	}
	/**
	 * @param cleanupMetadata the cleanupMetadata to set
	 */
	public void setCleanupMetadata(MountCleanupMetadata cleanupMetadata) {
		this.cleanupMetadata = cleanupMetadata;
	}
	
	/**
	 * Holds only the vMounts list reported with the mount. The list is null if the reply did not
	 * set it.
	 */
	public static class MountCleanupMetadata {
		
		private List<String> vMounts;

		public List<String> getvMounts() {
			return vMounts;
		}

		public void setvMounts(List<String> vMounts) {
			this.vMounts = vMounts;
		}
		
	}
}
