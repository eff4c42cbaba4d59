/*
 * Snapshot of a remote run: an overall status string and percent, plus three optional lists of
 * per-database, per-folder and per-instance progress. Setters keep the list reference they are
 * given, so later changes to that list show through the getters. Each getter returns an empty list
 * when its field is null.
 */
package com.seldevel.ecx.remoteexecutor.type;

import java.util.Collections;
import java.util.List;

public class RemoteExecutionStatus {
	private String status;
	private int percent;
	private List<DatabaseProgress> databaseLevelProgress;
	private List<FolderProgress> folderLevelProgress;
	private List<InstanceProgress> instanceLevelProgress;
	public List<DatabaseProgress> getDatabaseLevelProgress() {
		// Returns Collections.emptyList() when unset, so callers can loop without a null check.
		// That list is immutable, and adding to it throws UnsupportedOperationException; the
		// folder and instance getters behave the same way.
		if (this.databaseLevelProgress != null) return this.databaseLevelProgress;
		else return Collections.emptyList();
	}

	public void setDatabaseLevelProgress(List<DatabaseProgress> databaseLevelProgress) {
		this.databaseLevelProgress = databaseLevelProgress;
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getPercent() {
		return percent;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}
	public List<FolderProgress> getFolderLevelProgress() {
		if (this.folderLevelProgress != null) return this.folderLevelProgress;
		else return Collections.emptyList();
	}
	public void setFolderLevelProgress(List<FolderProgress> folderLevelProgress) {
		this.folderLevelProgress = folderLevelProgress;
	}

	public List<InstanceProgress> getInstanceLevelProgress() {
		if (this.instanceLevelProgress != null) return this.instanceLevelProgress;
		else return Collections.emptyList();
	}
	public void setInstanceLevelProgress(List<InstanceProgress> instanceLevelProgress) {
		this.instanceLevelProgress = instanceLevelProgress;
	}
}
