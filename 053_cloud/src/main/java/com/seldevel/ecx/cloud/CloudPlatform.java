package com.seldevel.ecx.cloud;

/**
 * The Enum CloudPlatform.
 */
public enum CloudPlatform {
	
	/** The unknown. */
	UNKNOWN,
	/** The generic. */
	GENERIC,
	/** The aws. */
	AWS,
	/** The azure. */
	AZURE,
	/** The openstack. */
	OPENSTACK,
	/** The google. */
	GOOGLE,
	/**
	 * Neither MINIO nor SP appears in CloudProviderFactory.PROVIDER_LIST.
	 */
	MINIO,
	SP;
}
