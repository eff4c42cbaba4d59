package com.syncsort.dp.xsb.serviceprovider.commons.type;

import java.util.Map;

import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Catalog record of the application metadata of one backup (snapshot and log backup metadata). From version 2 on each
 * metadata map holds a {@link MetaData} per app server, which the getters give back typed when the record is read
 * back from the catalog (as plain JSON maps).
 */
public class BackupMetaData extends DTOProviderBase {

	private String appMetadataType;
	private String databseId;
	private Map<String, Object> logBackupMetadata;
	private String logBackupMetadataType;
	private Map<String, Object> metadata;
	private Map<String, Object> snapshotBackupMetadata;
	private String snapshotBackupMetadataType;
	private int version;

	public String getAppMetadataType() {
		return appMetadataType;
	}

	public void setAppMetadataType(String appMetadataType) {
		this.appMetadataType = appMetadataType;
	}

	public void setDatabseId(String databseId) {
		this.databseId = databseId;
	}

	public Map<String, Object> getLogBackupMetadata() {
		return perServer(logBackupMetadata);
	}

	public void setLogBackupMetadata(Map<String, Object> logBackupMetadata) {
		this.logBackupMetadata = logBackupMetadata;
	}

	public String getLogBackupMetadataType() {
		return logBackupMetadataType;
	}

	public void setLogBackupMetadataType(String logBackupMetadataType) {
		this.logBackupMetadataType = logBackupMetadataType;
	}

	public Map<String, Object> getMetadata() {
		return perServer(metadata);
	}

	public void setMetadata(Map<String, Object> metadata) {
		this.metadata = metadata;
	}

	public Map<String, Object> getSnapshotBackupMetadata() {
		return perServer(snapshotBackupMetadata);
	}

	public void setSnapshotBackupMetadata(Map<String, Object> snapshotBackupMetadata) {
		this.snapshotBackupMetadata = snapshotBackupMetadata;
	}

	public String getSnapshotBackupMetadataType() {
		return snapshotBackupMetadataType;
	}

	public void setSnapshotBackupMetadataType(String snapshotBackupMetadataType) {
		this.snapshotBackupMetadataType = snapshotBackupMetadataType;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	private Map<String, Object> perServer(Map<String, Object> entries) {
		if (version >= 2 && entries != null) {
			entries.replaceAll((server, entry) -> entry instanceof Map
					? CatalogOperations.convert(CatalogOperations.toTree(entry), MetaData.class) : entry);
		}
		return entries;
	}

	/** The metadata one app server reported for the backup, with the server's id and address. */
	public static class MetaData {
		private String appServerId;
		private String appServerAddress;
		private Object metadata;

		public MetaData() {
		}

		public MetaData(String appServerId, String appServerAddress, Object metadata) {
			this.appServerId = appServerId;
			this.appServerAddress = appServerAddress;
			this.metadata = metadata;
		}

		public String getAppServerId() {
			return appServerId;
		}

		public String getAppServerAddress() {
			return appServerAddress;
		}

		public Object getMetadata() {
			return metadata;
		}
	}
}
