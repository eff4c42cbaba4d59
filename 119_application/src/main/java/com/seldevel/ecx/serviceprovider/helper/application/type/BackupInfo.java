/*
 * Mutable bag of strings describing one backup: application type, backup type, host, instance,
 * database group and database (each as a name and an id), target path, cluster flag, disks,
 * schedule, policy and purge log time. Nothing validates or links these values; callers fill the
 * fields they need through setters. The static nested SqlBackupInfo separately carries Lsn values
 * and start and end times for the guest and the VM host, again as plain strings.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

public class BackupInfo {
	private String appType;
	private String backupType;
	private String host;
	private String instance;
	/**
	 * Names and ids are stored side by side for instance, database group and database; nothing
	 * keeps a name consistent with its id.
	 */
	private String instanceId;
	private String databaseGroup;
	private String databaseGroupId;
	private String db;
	private String dbId;
	private String targetPath;
	/**
	 * The accessors are named isCluster and setCluster, so bean-style tools see a property called
	 * cluster rather than isCluster.
	 */
	private boolean isCluster;
	/**
	 * Free-form string; this class gives it no set of allowed values.
	 */
	private String option;
	/**
	 * setDisks stores the caller's list reference as given, so later changes to that list show
	 * through getDisks.
	 */
	private List<DiskInfo> disks;
	private ScheduleInfo scheduleInfo;
	private String policyId;
	/**
	 * Held as a string with no format enforced here; any parsing is left to whoever reads it.
	 */
	private String purgeLogTime;
	
	public String getPurgeLogTime() {
		return purgeLogTime;
	}

	public void setPurgeLogTime(String purgeLogTime) {
		this.purgeLogTime = purgeLogTime;
	}

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public String getDatabaseGroup() {
		return databaseGroup;
	}

	public void setDatabaseGroup(String databaseGroup) {
		this.databaseGroup = databaseGroup;
	}

	public String getDatabaseGroupId() {
		return databaseGroupId;
	}

	public void setDatabaseGroupId(String databaseGroupId) {
		this.databaseGroupId = databaseGroupId;
	}

	public List<DiskInfo> getDisks() {
		return disks;
	}

	public void setDisks(List<DiskInfo> disks) {
		this.disks = disks;
	}
	public String getBackupType() {
		return backupType;
	}

	public void setBackupType(String backupType) {
		this.backupType = backupType;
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

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getDbId() {
		return dbId;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}

	public boolean isCluster() {
		return isCluster;
	}

	public void setCluster(boolean isCluster) {
		this.isCluster = isCluster;
	}

	public ScheduleInfo getScheduleInfo() {
		return scheduleInfo;
	}

	public void setScheduleInfo(ScheduleInfo scheduleInfo) {
		this.scheduleInfo = scheduleInfo;
	}

	/**
	 * Static nested class with no link to an enclosing BackupInfo, and BackupInfo holds no field
	 * of this type, so each one is created and passed on its own.
	 */
	public static class SqlBackupInfo{
		
		/**
		 * All Lsn values are kept as strings, so this class does not parse, order or compare them.
		 */
		private String firstLsn;
		private String lastLsn;
		private String checkpointLsn;
		private String dbBackupLsn;
		
		/**
		 * Each guest time is kept twice, as a UTC string and in a separate Unix-form field;
		 * setting one never updates the other, so callers must fill both if both are read.
		 */
		private String guestbackupStartTimeUTC;
		private String guestbackupEndTimeUTC;
		
		private String guestbackupStartTimeUTCUnix;
		private String guestbackupEndTimeUTCUnix;
		
		/**
		 * Each VM host time is reachable through two accessor pairs that differ only in case
		 * (getVmhostbackupStartTimeUTC and getVmHostbackupStartTimeUTC), and both pairs read and
		 * write this same field.
		 */
		private String vmhostbackupStartTimeUTC;
		private String vmhoststbackupEndTimeUTC;
		
		private String remoteHost;
		/**
		 * Stored exactly as given; no unit or sign convention is applied here.
		 */
		private String timeOffsetvCenterGuest;
		
		
		public String getTimeOffsetvCenterGuest() {
			return timeOffsetvCenterGuest;
		}

		public void setTimeOffsetvCenterGuest(String timeOffset) {
			this.timeOffsetvCenterGuest = timeOffset;
		}

		public String getGuestbackupStartTimeUTCUnix() {
			return guestbackupStartTimeUTCUnix;
		}

		public void setGuestbackupStartTimeUTCUnix(String guestbackupStartTimeUTCUnix) {
			this.guestbackupStartTimeUTCUnix = guestbackupStartTimeUTCUnix;
		}

		public String getGuestbackupEndTimeUTCUnix() {
			return guestbackupEndTimeUTCUnix;
		}

		public void setGuestbackupEndTimeUTCUnix(String guestbackupEndTimeUTCUnix) {
			this.guestbackupEndTimeUTCUnix = guestbackupEndTimeUTCUnix;
		}

		public String getVmhostbackupStartTimeUTC() {
			return vmhostbackupStartTimeUTC;
		}

		public void setVmhostbackupStartTimeUTC(String vmhostbackupStartTimeUTC) {
			this.vmhostbackupStartTimeUTC = vmhostbackupStartTimeUTC;
		}

		public String getVmhoststbackupEndTimeUTC() {
			return vmhoststbackupEndTimeUTC;
		}

		public void setVmhoststbackupEndTimeUTC(String vmhoststbackupEndTimeUTC) {
			this.vmhoststbackupEndTimeUTC = vmhoststbackupEndTimeUTC;
		}

		public String getRemoteHost() {
			return remoteHost;
		}

		public void setRemoteHost(String remoteHost) {
			this.remoteHost = remoteHost;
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

		public String getCheckpointLsn() {
			return checkpointLsn;
		}

		public void setCheckpointLsn(String checkpointLsn) {
			this.checkpointLsn = checkpointLsn;
		}

		public String getGuestbackupStartTimeUTC() {
			return guestbackupStartTimeUTC;
		}

		public void setGuestbackupStartTimeUTC(String guestbackupStartTimeUTC) {
			this.guestbackupStartTimeUTC = guestbackupStartTimeUTC;
		}

		public String getGuestbackupEndTimeUTC() {
			return guestbackupEndTimeUTC;
		}

		public void setGuestbackupEndTimeUTC(String guestbackupEndTimeUTC) {
			this.guestbackupEndTimeUTC = guestbackupEndTimeUTC;
		}

		/**
		 * Alias of getVmhostbackupStartTimeUTC and setVmhostbackupStartTimeUTC; a value written
		 * through either pair is read back by both.
		 */
		public String getVmHostbackupStartTimeUTC() {
			return vmhostbackupStartTimeUTC;
		}

		public void setVmHostbackupStartTimeUTC(String hostbackupStartTimeUTC) {
			this.vmhostbackupStartTimeUTC = hostbackupStartTimeUTC;
		}

		/**
		 * Alias of the vmhoststbackupEndTimeUTC accessors above, backed by the same field.
		 */
		public String getVmHoststbackupEndTimeUTC() {
			return vmhoststbackupEndTimeUTC;
		}

		public void setVmHoststbackupEndTimeUTC(String hoststbackupEndTimeUTC) {
			this.vmhoststbackupEndTimeUTC = hoststbackupEndTimeUTC;
		}

		public String getDbBackupLsn() {
			return dbBackupLsn;
		}

		/**
		 * The argument, named latestLsn, is stored as dbBackupLsn and is what getDbBackupLsn later
		 * returns.
		 */
		public void setDbBackupLsn(String latestLsn) {
			this.dbBackupLsn = latestLsn;
		}

		
	}
	
	
	
}
