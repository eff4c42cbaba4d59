package com.seldevel.ecx.serviceprovider.common.storage;

/**
 * Storage statistics object
 *
 */

public interface StorageStats extends StoragePathObject {

	/**
	 * ARC Size (Max)
	 * 
	 * @return
	 */
	Long getSizeArcMax();

	/**
	 * ARC Size (Used)
	 * 
	 * @return
	 */
	Long getSizeArcUsed();

	/**
	 * ZFS ARC Metadata (Max)
	 * 
	 * @return
	 */
	Long getZfsArcMetaMax();

	/**
	 * ZFS ARC Metadata (Used)
	 * 
	 * @return
	 */
	Long getZfsArhMetaUsed();

	/**
	 * DDT Size (Core)
	 * 
	 * @return
	 */
	Long getSizeDdtCore();

	/**
	 * DDT Size (Disk)
	 * 
	 * @return
	 */
	Long getSizeDdtDis();
}
