/*
 * Turns catalog backup metadata into Database.Metadata and then into the payload sent with restore
 * and log commands. getDatabaseMetadata reads the catalog object as version 2 first and falls back
 * to version 1. Factory.create then wraps it as Single, typed SINGLE or null, or as Multiple, a
 * hostname-keyed map typed MULTIPLE.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.CatalogCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public interface DatabaseRestoreMetadata {

	public static class Single implements DatabaseRestoreMetadata {

		private Object metadata;

		public Single(Object metadata) {
			this.metadata = metadata;
		}

		@Override
		public Object getMetadata() {
			return metadata;
		}

		@Override
		public String getMetadataType() {
			// A missing payload yields a null type, so callers send neither metadata nor a type.
			if (metadata == null)
				return null;
			return "SINGLE";
		}
	}

	public static class Multiple implements DatabaseRestoreMetadata {

		private Map<String, Object> metadata;

		public Multiple(Map<String, Object> hostnameMetadataMap) {
			this.metadata = hostnameMetadataMap;
		}

		@Override
		public Object getMetadata() {
			return metadata;
		}

		@Override
		public String getMetadataType() {
			return "MULTIPLE";
		}
	}

	public static class Factory {

		public static DatabaseRestoreMetadata createApp(AppHostContext ac, Database database) {
			return create(ac, database, database.getBackupMetadataData());
		}

		public static DatabaseRestoreMetadata createLog(AppHostContext ac, Database database) {
			return create(ac, database, database.getBackupMetadataLog());
		}

		public static DatabaseRestoreMetadata create(AppHostContext ac, Database database, Database.Metadata metadata) {
			// No recorded metadata still yields an object, a Single with null content and null
			// type, so callers need no null check.
			if (metadata == null)
				return new Single(null);
			// Multiple metadata is keyed by the hostname of each app server; otherwise only the
			// first entry is sent.
			if (metadata.isMultiple())
				return new Multiple(DatabaseRestoreMetadata.getHostnameMetadataMap(ac, metadata.getAppServerMetadata()));
			else
				return new Single(metadata.getFirstMetadata());
		}
	}

	public Object getMetadata();

	public String getMetadataType();

	public static Database.Metadata getDatabaseMetadata(CatalogCache cache, String href, boolean isLogMetadata) {
		Catalog.BackupMetadataV2 v2 = null;
		try {
			// Any failure reading the v2 form leaves v2 null, which sends control to the v1
			// branch.
			v2 = cache.getCatalogObject(href, Catalog.BackupMetadataV2.class);
		} catch(Exception e) {
			// fall back to the v1 format
		}
		// An object that parses as v2 but reports a version below 2 is also reread as v1.
		if (v2 != null && v2.getVersion() >= 2) {
			Collection<Catalog.BackupMetadataV2.AppServerMetadata> appServerMetadatas;
			String type;
			if (isLogMetadata) {
				appServerMetadatas = v2.getLogBackupMetadata();
				type = v2.getLogMetadataType();
			} else {
				appServerMetadatas = v2.getMetadata();
				type = v2.getMetadataType();
				// Data metadata falls back to snapshot metadata, and the type switches to the
				// snapshot type only when snapshot metadata exists; with neither, the result is
				// null.
				if (appServerMetadatas == null) {
					appServerMetadatas = v2.getSnapshotMetadata();
					if (appServerMetadatas != null)
						type = v2.getSnapshotMetadataType();
				}
			}
			return getDatabaseMetadata(appServerMetadatas, type);

		} else {
			Catalog.BackupMetadataV1 v1 = cache.getCatalogObject(href, Catalog.BackupMetadataV1.class);
			// V1 holds a single payload, so it is wrapped as one entry with no server id or
			// address.
			return getDatabaseMetadata(isLogMetadata ? v1.getLogBackupMetadata() : v1.getMetadata());
		}		
	}

	public static Map<String, Object> getHostnameMetadataMap(AppHostContext ac, Collection<Database.AppServerMetadata> appServerMetadatas) {
		Map<String, Object> hostnameMetadataMap = new HashMap<String, Object>();
		for (Database.AppServerMetadata appServerMetadata : appServerMetadatas) {
			// Hosts are resolved by app server id through the job's host context.
			AppHost host = ac.getHostByAppServerId(appServerMetadata.getAppServerId());
			// fall back to the recorded address when the host is unknown
			String hostname;
			if (host == null)
				hostname = appServerMetadata.getAppServerAddress();
			else 
				hostname = host.getHostname();
			// Two servers that resolve to the same hostname share one key, and the later one
			// overwrites the earlier.
			hostnameMetadataMap.put(hostname, appServerMetadata.getMetadata());
		}
		return hostnameMetadataMap;
	}

	public static Database.Metadata getDatabaseMetadata(Collection<Catalog.BackupMetadataV2.AppServerMetadata> appServerMetadatas, String type) {
		if (appServerMetadatas == null)
			return null;
		Collection<Database.AppServerMetadata> list = 
				new ArrayList<Database.AppServerMetadata>();
		for (Catalog.BackupMetadataV2.AppServerMetadata appServerMetadata : appServerMetadatas)
			list.add(new Database.AppServerMetadata(
					appServerMetadata.getAppServerId(),
					appServerMetadata.getAppServerAddress(),
					appServerMetadata.getMetadata()));
		return new Database.Metadata(list, type);
	}

	public static Database.Metadata getDatabaseMetadata(Object metadata) {
		if (metadata == null)
			return null;
		// The single entry has null server id and address, and the type is null because v1 records
		// none.
		Database.AppServerMetadata appServerMetadata = new Database.AppServerMetadata(null, null, metadata);
		Collection<Database.AppServerMetadata> list; 
		list = new ArrayList<Database.AppServerMetadata>(1);
		list.add(appServerMetadata);
		return new Database.Metadata(list, null);
	}
}
