package com.seldevel.ecx.cloud.types;

/**
 * The Enum ResourceType.
 */
public enum ResourceType {
	
	/** The unknown. */
	UNKNOWN, 
	
	/** The container. */
	CONTAINER, 
	
	/** The dataobject. */
	DATAOBJECT, 
	
	/** The volume. */
	VOLUME, 
	
	/** The snapshot. */
	SNAPSHOT;
}
