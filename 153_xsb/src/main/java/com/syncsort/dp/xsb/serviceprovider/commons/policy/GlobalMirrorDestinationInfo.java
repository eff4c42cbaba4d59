/*
 * Immutable value handed to IBMGlobalMirrorProgressUpdate.globalMirrorCompleted, the single-volume
 * counterpart of GlobalMirrorCGDestinationInfo. The constructor fixes all three fields, and the
 * getters return them unchanged.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;

/** Result of a global mirror of one volume: destination system, volume and flash copy. */
public class GlobalMirrorDestinationInfo {

	private final IBMSVCSystemInfo destSystemInfo;
	private final IBMSVCVolume destVolume;
	private final IBMSVCFlashCopy destFlashCopy;

	/**
	 * Arguments are stored as given, with no null checks, so any of the three getters may return
	 * null.
	 */
	public GlobalMirrorDestinationInfo(IBMSVCSystemInfo destSystemInfo, IBMSVCVolume destVolume, IBMSVCFlashCopy destFlashCopy) {
		this.destSystemInfo = destSystemInfo;
		this.destVolume = destVolume;
		this.destFlashCopy = destFlashCopy;
	}

	public IBMSVCSystemInfo getDestSystemInfo() {
		return destSystemInfo;
	}

	public IBMSVCVolume getDestVolume() {
		return destVolume;
	}

	public IBMSVCFlashCopy getDestFlashCopy() {
		return destFlashCopy;
	}
}
