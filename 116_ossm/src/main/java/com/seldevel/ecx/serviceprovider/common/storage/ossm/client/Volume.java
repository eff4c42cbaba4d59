package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

/**
 * Read-only view of a volume as the client sees it. The size is in bytes, and the pool id is a
 * boxed Long, so it may be null.
 */
public interface Volume extends Verifiable {
	/**
	 * @return the name of this volume, if any
	 */
	String getName();

	/**
	 * @return the volume id
	 */
	String getVolumeId();

	/**
	 * @return the type of the volume
	 */
	String getType();

	/**
	 * @return the lun vendor key
	 */
	String getVendor();

	/**
	 * @return the serial number
	 */
	String getSerial();

	/**
	 * @return the maximum volume name length
	 */
	int getMaxNameLength();

	/**
	 * @return the size in bytes
	 */
	long getSize();

	/**
	 * @return the pool id that the volume belongs to
	 */
	Long getPoolId();

	/**
	 * @return the create timestamp
	 */
	String getCreationTime();

	/**
	 * @return the volume path
	 */
	String getPath();
}
