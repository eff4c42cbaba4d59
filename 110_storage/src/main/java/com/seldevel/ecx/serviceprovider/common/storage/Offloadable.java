/*
 * Describes something that can offload to cloud or archive; isOffload is true when either flag is.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

public interface Offloadable {
	boolean isCloudOffload();
	boolean isArchiveOffload();
	String getOffloadPartnerId();
	
	default boolean isOffload() {
		return isCloudOffload() || isArchiveOffload();
	}
}
