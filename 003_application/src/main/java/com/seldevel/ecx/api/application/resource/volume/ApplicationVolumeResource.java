/*
 * Holds the identifiers that describe one application volume as plain string properties on top of
 * the shared resource base, with each value starting as null until its setter is called and a
 * fixed resource type reported for every instance.
 */
package com.seldevel.ecx.api.application.resource.volume;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * Application Volume Resource
 * 
 * 
 */
public class ApplicationVolumeResource extends  BaseResourceSupport {
    private String applicationType;
	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getDatabaseId() {
		return databaseId;
	}

	public void setDatabaseId(String databaseId) {
		this.databaseId = databaseId;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

	public String getVmId() {
		return vmId;
	}

	public void setVmId(String vmId) {
		this.vmId = vmId;
	}

	public String getCovervolumeguid() {
		return covervolumeguid;
	}

	public void setCovervolumeguid(String covervolumeguid) {
		this.covervolumeguid = covervolumeguid;
	}

	public String getMountedVolumeName() {
		return mountedVolumeName;
	}

	public void setMountedVolumeName(String mountedVolumeName) {
		this.mountedVolumeName = mountedVolumeName;
	}
	/**
	 * The backing fields sit below their accessors, and nothing here fills them in, so each stays
	 * null unless the matching setter is called.
	 */
	private String instanceId;
	private String databaseId;
	private String vsphereId;
	private String vmId;
	private String covervolumeguid;
	private String mountedVolumeName;

    /**
     * Final and without a setter, so every instance reports "volume" as its type.
     */
    private final String resourceType = "volume";
    
	public String getResourceType() {
		return resourceType;
	}
}
