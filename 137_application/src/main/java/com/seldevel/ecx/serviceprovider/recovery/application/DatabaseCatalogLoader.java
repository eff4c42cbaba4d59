/*
 * Supplies catalog details when a Database is built: the older and newer catalog entries, the
 * source link, and point-in-time and temporary-log flags, all final and set once by the
 * constructor. Subclasses choose the log catalog entry, the disk layout flags and the snapshotter
 * bean name, and they build backup metadata. Database's catalog constructor calls
 * getBackupMetadata with the formatted database id, for the data metadata and, when present, for
 * the log metadata.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;

public abstract class DatabaseCatalogLoader
{
	public abstract Catalog.Database getLogDatabase();
	public abstract boolean isLogBackupDiskRequired();
	public abstract boolean isCombineLogAndDataDisks();
	public abstract String getPrePostSnapshotterBeanName();
	public abstract Object getBackupMetadata(Catalog.BackupMetadata catalogBackupMetadata, String id);
	
	private final Catalog.Database catalogDatabaseOlder;
	private final Catalog.Database catalogDatabaseNewer;
	private final String sourceHref;
	private final boolean isPit;
	private final boolean isTemporaryLog;
	
	public DatabaseCatalogLoader(Catalog.Database catalogDatabaseOlder, Catalog.Database catalogDatabaseNewer, String sourceHref, boolean isPit, boolean isTemporaryLog)
	{
		this.catalogDatabaseOlder = catalogDatabaseOlder;
		this.catalogDatabaseNewer = catalogDatabaseNewer;
		this.sourceHref = sourceHref;
		this.isPit = isPit;
		this.isTemporaryLog = isTemporaryLog;
	}

	public Catalog.Database getCatalogDatabaseOlder()
	{
		return catalogDatabaseOlder;
	}

	public Catalog.Database getCatalogDatabaseNewer()
	{
		return catalogDatabaseNewer;
	}

	public String getSourceHref()
	{
		return sourceHref;
	}

	public boolean isPit()
	{
		return isPit;
	}

	public boolean isTemporaryLog()
	{
		return isTemporaryLog;
	}
}
