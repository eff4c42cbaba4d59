/*
 * Collects the request for creating an NFS-backed resource: a validated name and description plus
 * four optional nested blocks for replication, snapshot schedule, file system and NFS share
 * settings. The class-level NON_NULL rule drops each null property when Jackson writes this
 * object, so unset blocks never appear in the JSON.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import javax.validation.constraints.Size;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EMCVNXVmareNfsCreateParam {
	@Size(min=1, max=31)
	private String name;
	
	@Size(max=255)
	private String description;
	
	private ReplicationParameters replicationParameters;
	private SnapScheduleParameters snapScheduleParameters;
	/**
	 * The accessors are getFsParameters and setFsParameters, so the JSON key is fsParameters.
	 */
	private FilesystemParameters fsParameters;
	private NfsShareParameters nfsShareParameters;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public ReplicationParameters getReplicationParameters() {
		return replicationParameters;
	}
	public void setReplicationParameters(ReplicationParameters replicationParameters) {
		this.replicationParameters = replicationParameters;
	}
	public SnapScheduleParameters getSnapScheduleParameters() {
		return snapScheduleParameters;
	}
	public void setSnapScheduleParameters(SnapScheduleParameters snapScheduleParameters) {
		this.snapScheduleParameters = snapScheduleParameters;
	}
	public FilesystemParameters getFsParameters() {
		return fsParameters;
	}
	public void setFsParameters(FilesystemParameters fsParameters) {
		this.fsParameters = fsParameters;
	}
	public NfsShareParameters getNfsShareParameters() {
		return nfsShareParameters;
	}
	public void setNfsShareParameters(NfsShareParameters nfsShareParameters) {
		this.nfsShareParameters = nfsShareParameters;
	}
}
