package com.seldevel.ecx.cloud;

/**
 * The Enum CloudType.
 */
public enum CloudType {
	
	/** The amazon web services. */
	AWS,
	
	/** The ibm cloud. */
	IbmCloud;
}
