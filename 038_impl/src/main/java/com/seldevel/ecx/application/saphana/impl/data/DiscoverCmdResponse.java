/*
 * Binds the JSON reply to a discover call into database, disk and overview lists plus a log backup
 * flag and path. Nested entries are turned into DatabaseDTO, DatabaseDiskInfo and GenericInfo
 * objects by Jackson, and unknown keys are ignored at every level that carries the same
 * annotation.
 */
package com.seldevel.ecx.application.saphana.impl.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class DiscoverCmdResponse {
	
	@JsonProperty
	private List<DatabaseDTO> M_DATABASES;
	
	@JsonProperty
	private List<DatabaseDiskInfo> M_DISKS;
	
	@JsonProperty
	private List<GenericInfo> M_SYSTEM_OVERVIEW;
	
	/**
	 * A primitive, so it reads as false when the key is missing or when the JSON value is null.
	 */
	@JsonProperty
	private boolean LOG_BACKUP_ELIGIBLE;
	
	@JsonProperty
	private String LOG_BACKUP_PATH;

	
	
	public boolean getLOG_BACKUP_ELIGIBLE() {
		return LOG_BACKUP_ELIGIBLE;
	}

	public void setLOG_BACKUP_ELIGIBLE(boolean lOG_BACKUP_ELIGIBLE) {
		LOG_BACKUP_ELIGIBLE = lOG_BACKUP_ELIGIBLE;
	}

	public String getLOG_BACKUP_PATH() {
		return LOG_BACKUP_PATH;
	}

	public void setLOG_BACKUP_PATH(String lOG_BACKUP_PATH) {
		LOG_BACKUP_PATH = lOG_BACKUP_PATH;
	}

	public List<DatabaseDTO> getM_DATABASES() {
		return M_DATABASES;
	}

	public void setM_DATABASES(List<DatabaseDTO> m_DATABASES) {
		M_DATABASES = m_DATABASES;
	}

	public List<DatabaseDiskInfo> getM_DISKS() {
		return M_DISKS;
	}

	public void setM_DISKS(List<DatabaseDiskInfo> m_DISKS) {
		M_DISKS = m_DISKS;
	}

	public List<GenericInfo> getM_SYSTEM_OVERVIEW() {
		return M_SYSTEM_OVERVIEW;
	}

	public void setM_SYSTEM_OVERVIEW(List<GenericInfo> m_SYSTEM_OVERVIEW) {
		M_SYSTEM_OVERVIEW = m_SYSTEM_OVERVIEW;
	}

	/**
	 * All three lists must be set, because size() is called on each directly; with 2 databases, 5
	 * overview rows and 3 disks it returns "DiscoverCmdResponse : 2 ::5 :::3".
	 */
	public String printme() {
		return "DiscoverCmdResponse : "+M_DATABASES.size()+" ::"+getM_SYSTEM_OVERVIEW().size()+" :::"+M_DISKS.size();
	}	
}
