package com.seldevel.ecx.catalog.restore.domain;

import java.util.Date;

/**
 * Represents a single point in time that has been backed up.
 * 
 */
public interface RestorePoint {
	/**
	 * Implementations may return null for these values.
	 */
	String getId();
	String getName();
	Date getDate();
	String getSlaName();
	
	// restore action
	void restore(RestoreOptions options);
}
