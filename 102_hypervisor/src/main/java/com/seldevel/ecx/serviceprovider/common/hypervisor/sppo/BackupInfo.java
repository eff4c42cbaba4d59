/*
 * Value object pairing a backup ID with its date string. Equality, ordering and hash use only the
 * ID, so a TreeSet or HashSet keeps one entry per ID whatever the dates are. toString renders both
 * fields as a JSON object.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sppo;

import net.sf.json.JSONObject;

public class BackupInfo implements Comparable<BackupInfo>{
	String backupId;
	String backupDate;
	
	public String getBackupId() {
		return backupId;
	}

	public void setBackupId(String backupId) {
		this.backupId = backupId;
	}

	public String getBackupDate() {
		return backupDate;
	}

	public void setBackupDate(String backupDate) {
		this.backupDate = backupDate;
	}

	public String toString() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("backupId", this.backupId);
		jsonObject.put("backupDate", this.backupDate);
		return jsonObject.toString();
	}

	@Override
	public boolean equals(Object backupInfo)
	{
		if(backupInfo instanceof BackupInfo)
		{
			return this.backupId.equals(((BackupInfo)backupInfo).backupId);
		}
		else
		{
			// Object.equals compares identity, so a non-BackupInfo argument never matches.
			return super.equals(backupInfo);
		}
	}

	@Override
	public int compareTo(BackupInfo backupInfo)
	{
		// A TreeSet<BackupInfo> sorts and deduplicates by this plain string order of IDs.
		return this.backupId.compareTo(backupInfo.backupId);
	}

	@Override
	public int hashCode() {
		return this.backupId.hashCode();
	}
}
