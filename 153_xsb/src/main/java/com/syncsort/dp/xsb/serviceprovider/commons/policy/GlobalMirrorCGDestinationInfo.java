package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.List;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;

/**
 * Result of a consistency-group global mirror: the destination system and, per source volume, its
 * mirror volume and flash copy.
 */
public class GlobalMirrorCGDestinationInfo {

	private final IBMSVCSystemInfo destSystemInfo;
	private final List<MirrorInfo> destFlashCopies;

	public GlobalMirrorCGDestinationInfo(IBMSVCSystemInfo destSystemInfo, List<MirrorInfo> destFlashCopies) {
		this.destSystemInfo = destSystemInfo;
		this.destFlashCopies = destFlashCopies;
	}

	public IBMSVCSystemInfo getDestSystemInfo() {
		return destSystemInfo;
	}

	public List<MirrorInfo> getDestFlashCopies() {
		return destFlashCopies;
	}

	/** One mirrored volume: source, destination volume and the destination's flash copy. */
	public static class MirrorInfo {
		private IBMSVCVolume srcVolume;
		private IBMSVCVolume dstVolume;
		private IBMSVCFlashCopy dstFlashCopy;

		public IBMSVCVolume getSrcVolume() {
			return srcVolume;
		}

		public void setSrcVolume(IBMSVCVolume srcVolume) {
			this.srcVolume = srcVolume;
		}

		public IBMSVCVolume getDstVolume() {
			return dstVolume;
		}

		public void setDstVolume(IBMSVCVolume dstVolume) {
			this.dstVolume = dstVolume;
		}

		public IBMSVCFlashCopy getDstFlashCopy() {
			return dstFlashCopy;
		}

		public void setDstFlashCopy(IBMSVCFlashCopy dstFlashCopy) {
			this.dstFlashCopy = dstFlashCopy;
		}
	}
}
