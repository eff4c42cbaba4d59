/*
 * Adds a folder key and name to InstanceProgress, giving a per-folder entry with the inherited
 * phase, size and timing fields and no validation.
 */
package com.seldevel.ecx.remoteexecutor.type;

public class FolderProgress extends InstanceProgress {

	private String folderPrimaryKey;
	private String folderName;

	public String getFolderPrimaryKey() {
		return folderPrimaryKey;
	}
	public void setFolderPrimaryKey(String folderPrimaryKey) {
		this.folderPrimaryKey = folderPrimaryKey;
	}
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

}
