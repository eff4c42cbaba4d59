package com.seldevel.ecx.application.saphana.impl.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Unknown JSON keys are skipped, so extra columns in the command output do not break
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BackupCmdResponse {
	
	/**
	 * The annotation makes Jackson use the field name as the key, so the exact upper-case spelling
	 * must match the JSON.
	 */
	@JsonProperty
	private List<DatabaseDTO> M_DATABASES;
	
	@JsonProperty
	private SnapshotData SNAPSHOTDATA;
	
	@JsonProperty
	private List<GenericInfo> M_SYSTEM_OVERVIEW;

	public SnapshotData getSNAPSHOTDATA() {
		return SNAPSHOTDATA;
	}

	public void setSNAPSHOTDATA(SnapshotData sNAPSHOTDATA) {
		SNAPSHOTDATA = sNAPSHOTDATA;
	}

	public List<DatabaseDTO> getM_DATABASES() {
		return M_DATABASES;
	}

	public void setM_DATABASES(List<DatabaseDTO> m_DATABASES) {
		M_DATABASES = m_DATABASES;
	}

	public List<GenericInfo> getM_SYSTEM_OVERVIEW() {
		return M_SYSTEM_OVERVIEW;
	}

	public void setM_SYSTEM_OVERVIEW(List<GenericInfo> m_SYSTEM_OVERVIEW) {
		M_SYSTEM_OVERVIEW = m_SYSTEM_OVERVIEW;
	}
	
	/**
	 * Both lists must be non-null here. A response missing either key makes size() throw.
	 */
	public String printme() {
		return "BackupCmdResponse : "+M_DATABASES.size()+" ::"+getM_SYSTEM_OVERVIEW().size();
	}
	
	
}
