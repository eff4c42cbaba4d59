/*
 * Keeps the descriptive fields of one restore point and hands restoring to a Restorer, passing
 * along the source it came from so the restorer gets source, point and options in one call.
 */
package com.seldevel.ecx.catalog.restore.domain;

import com.seldevel.ecx.catalog.restore.restoration.Restorer;

import java.util.Date;
import java.util.Objects;

/**
 * A restore point that can be restored immediately or at a later point in time (deferred).
 * 
 */
public class DeferredRestorePoint implements RestorePoint {
	private final RestorePointSource source;
	private final String id;
	private final String name;
	private final Date date;
	private final String slaName;
	
	private final Restorer restorer;
	
	/**
	 * Only source and restorer are checked for null; id, name, date and slaName may be null and
	 * are returned as given.
	 */
	public DeferredRestorePoint(RestorePointSource source, String id, String name, Date date, String slaName, Restorer restorer){
		this.source = Objects.requireNonNull(source);
		this.id = id;
		this.name = name;
		this.date = date;
		this.slaName = slaName;
		
		this.restorer = Objects.requireNonNull(restorer);
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Date getDate() {
		return date;
	}

	@Override
	public String getSlaName() {
		return slaName;
	}

	@Override
	public void restore(RestoreOptions options) {
		// Null options are rejected here, before the restorer is reached.
		Objects.requireNonNull(options);
		restorer.restore(this.source, this, options);
	}
}
