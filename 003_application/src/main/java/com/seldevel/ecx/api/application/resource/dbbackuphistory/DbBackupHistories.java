/*
 * Holds a list of DbBackupHistory entries as a single object, with a plain getter and setter for
 * that list.
 */
package com.seldevel.ecx.api.application.resource.dbbackuphistory;

import java.util.List;

public class DbBackupHistories{
	List<DbBackupHistory> dbBackupHistories;

	public List<DbBackupHistory> getDbBackupHistories() {
		return dbBackupHistories;
	}

	public void setDbBackupHistories(List<DbBackupHistory> dbBackupHistories) {
		this.dbBackupHistories = dbBackupHistories;
	}	
}
