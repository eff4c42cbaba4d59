/*
 * Per-instance result carried in the command output lists: the instance name and primary key, plus
 * lists of database and folder results, all settable and held by reference.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import java.util.List;

public class InstanceOutputInfo {
	private String name;
	private String primaryKey;
	private List<DatabaseOutputInfo> databases;
	/**
	 * Typed as FolderOutputInfo, while the input side describes folders with RelatedFolder.
	 */
	private List<FolderOutputInfo> relatedFolders;
	
	public String getName() {
		return name;
	}
	public String getPrimaryKey() {
		return primaryKey;
	}
	public List<DatabaseOutputInfo> getDatabases() {
		return databases;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}
	public void setDatabases(List<DatabaseOutputInfo> databases) {
		this.databases = databases;
	}
	public List<FolderOutputInfo> getRelatedFolders() {
		return relatedFolders;
	}
	public void setRelatedFolders(List<FolderOutputInfo> relatedFolders) {
		this.relatedFolders = relatedFolders;
	}
}
