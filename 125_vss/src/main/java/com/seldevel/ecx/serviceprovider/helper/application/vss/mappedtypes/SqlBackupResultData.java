/*
 * Plain data holder for backup results, one SqlBackupResults entry per database in a list. Each
 * entry carries an outcome (message and success), the instance, database and target path, and
 * start and end times in two forms. It also holds disk, SCSI and volume descriptors and four LSN
 * values. Every field is a String, including those whose names suggest numbers or flags, so
 * nothing is parsed or checked here and readers must convert and validate values themselves. The
 * list has no lazy creation, so getResults returns null until setResults is called.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.mappedtypes;

import java.util.List;

public class SqlBackupResultData {

	/**
	 * One result entry. All fields start null, and no setter derives, clears or cross-checks any
	 * other field.
	 */
	public static class SqlBackupResults {
		private String message;
		/**
		 * Text rather than a boolean; the values it may take are not fixed by this class.
		 */
		private String success;
		private String instance;
		private String db;
		private String targetPath;
		/**
		 * Each time comes as a display string and a separate UTC Unix time string. The pairs are
		 * set independently, so nothing keeps the two forms in step.
		 */
		private String backupStartTime;
		private String backupStartUTCUnixTime;
		private String backupEndTime;
		private String backupEndUTCUnixTime;
		/**
		 * Disk and SCSI address fields are strings even where names suggest numbers, such as disk
		 * number, port, path, target id and logical unit number. No range or format is enforced on
		 * them.
		 */
		private String coverdiskguid;
		private String coverdiskname;
		private String coverdiskno;
		private String partitionstyle;
		private String scsiid;
		private String scsilogicalunitno;
		private String scsipathid;
		private String scsiportno;
		private String scsitargetid;
		/**
		 * Volume fields are also strings. Extent and startingOffset must be parsed by the caller
		 * before any arithmetic.
		 */
		private String volStatus;
		private String volumeGuid;
		private String volumeMnt;
		private String volumeSerialNo;
		private String extent;
		private String startingOffset;
		private String remoteHost;
		/**
		 * The four LSN values are strings. Comparing or ordering them needs parsing first, and
		 * nothing here checks that first does not exceed last.
		 */
		private String firstLsn;
		private String lastLsn;
		private String checkPointLsn;
		private String dbBackupLsn;


		public String getRemoteHost() {
			return remoteHost;
		}

		public void setRemoteHost(String remoteHost) {
			this.remoteHost = remoteHost;
		}

		public String getCoverdiskguid() {
			return coverdiskguid;
		}

		public void setCoverdiskguid(String coverdiskguid) {
			this.coverdiskguid = coverdiskguid;
		}

		public String getCoverdiskname() {
			return coverdiskname;
		}

		public void setCoverdiskname(String coverdiskname) {
			this.coverdiskname = coverdiskname;
		}

		public String getCoverdiskno() {
			return coverdiskno;
		}

		public void setCoverdiskno(String coverdiskno) {
			this.coverdiskno = coverdiskno;
		}

		public String getPartitionstyle() {
			return partitionstyle;
		}

		public void setPartitionstyle(String partitionstyle) {
			this.partitionstyle = partitionstyle;
		}

		public String getScsiid() {
			return scsiid;
		}

		public void setScsiid(String scsiid) {
			this.scsiid = scsiid;
		}

		public String getScsilogicalunitno() {
			return scsilogicalunitno;
		}

		public void setScsilogicalunitno(String scsilogicalunitno) {
			this.scsilogicalunitno = scsilogicalunitno;
		}

		public String getScsipathid() {
			return scsipathid;
		}

		public void setScsipathid(String scsipathid) {
			this.scsipathid = scsipathid;
		}

		public String getScsiportno() {
			return scsiportno;
		}

		public void setScsiportno(String scsiportno) {
			this.scsiportno = scsiportno;
		}

		public String getScsitargetid() {
			return scsitargetid;
		}

		public void setScsitargetid(String scsitargetid) {
			this.scsitargetid = scsitargetid;
		}

		public String getVolStatus() {
			return volStatus;
		}

		public void setVolStatus(String volStatus) {
			this.volStatus = volStatus;
		}

		public String getVolumeGuid() {
			return volumeGuid;
		}

		public void setVolumeGuid(String volumeGuid) {
			this.volumeGuid = volumeGuid;
		}

		public String getVolumeMnt() {
			return volumeMnt;
		}

		public void setVolumeMnt(String volumeMnt) {
			this.volumeMnt = volumeMnt;
		}

		public String getVolumeSerialNo() {
			return volumeSerialNo;
		}

		public void setVolumeSerialNo(String volumeSerialNo) {
			this.volumeSerialNo = volumeSerialNo;
		}

		public String getExtent() {
			return extent;
		}

		public void setExtent(String extent) {
			this.extent = extent;
		}

		public String getStartingOffset() {
			return startingOffset;
		}

		public void setStartingOffset(String startingOffset) {
			this.startingOffset = startingOffset;
		}

		public String getBackupStartUTCUnixTime() {
			return backupStartUTCUnixTime;
		}

		public void setBackupStartUTCUnixTime(String backupStartUTCUnixTime) {
			this.backupStartUTCUnixTime = backupStartUTCUnixTime;
		}

		public String getBackupEndUTCUnixTime() {
			return backupEndUTCUnixTime;
		}

		public void setBackupEndUTCUnixTime(String backupEndUTCUnixTime) {
			this.backupEndUTCUnixTime = backupEndUTCUnixTime;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getSuccess() {
			return success;
		}

		public void setSuccess(String success) {
			this.success = success;
		}

		public String getInstance() {
			return instance;
		}

		public void setInstance(String instance) {
			this.instance = instance;
		}

		public String getDb() {
			return db;
		}

		public void setDb(String db) {
			this.db = db;
		}

		public String getBackupStartTime() {
			return backupStartTime;
		}

		public void setBackupStartTime(String backupStartTime) {
			this.backupStartTime = backupStartTime;
		}

		public String getBackupEndTime() {
			return backupEndTime;
		}

		public void setBackupEndTime(String backupEndTime) {
			this.backupEndTime = backupEndTime;
		}

		public String getFirstLsn() {
			return firstLsn;
		}

		public void setFirstLsn(String firstLsn) {
			this.firstLsn = firstLsn;
		}

		public String getLastLsn() {
			return lastLsn;
		}

		public void setLastLsn(String lastLsn) {
			this.lastLsn = lastLsn;
		}

		public String getCheckPointLsn() {
			return checkPointLsn;
		}

		public void setCheckPointLsn(String checkPointLsn) {
			this.checkPointLsn = checkPointLsn;
		}

		public String getDbBackupLsn() {
			return dbBackupLsn;
		}

		public void setDbBackupLsn(String dbBackupLsn) {
			this.dbBackupLsn = dbBackupLsn;
		}

		public String getTargetPath() {
			return targetPath;
		}

		public void setTargetPath(String targetPath) {
			this.targetPath = targetPath;
		}

	}

	/**
	 * Not initialized, unlike the result list in DocOutput, so an object that was never set holds
	 * null.
	 */
	private List<SqlBackupResults> results;

	/**
	 * Returns the stored list itself, or null if never set. Changes made through it change this
	 * object's data.
	 */
	public List<SqlBackupResults> getResults() {
		return results;
	}

	public void setResults(List<SqlBackupResults> results) {
		this.results = results;
	}
}
