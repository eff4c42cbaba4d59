/*
 * Mutable holder for one application server volume, filled through its setters. Sizes and the
 * session id are boxed Long, so an unknown value stays null and is left out of the JSON. clustered
 * is a primitive boolean, so it is always written, as false when never set. Lists and the metadata
 * map are stored by reference, not copied.
 */
package com.seldevel.ecx.api.application.resource.volume;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;
import java.util.Map;

/**
 * One volume of an application server as the API shows it (live view); the fields are those the
 * assembler copies from the catalog's VolumeInfo. Null fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationVolumeInfoResource extends BaseResourceSupport {

	private String id;
	private String name;
	private String host;
	private String jobId;
	private String providerNodeId;
	/**
	 * A Long here, while the job and provider node ids are text; callers must convert when
	 * matching it against string session ids.
	 */
	private Long sessionId;
	private String location;
	private String metadataPath;
	private String fsType;
	private boolean clustered;
	/**
	 * Set on its own; nothing checks that it is given only when clustered is true.
	 */
	private String ownerNode;
	/**
	 * No relation between usedSize and totalSize is checked; either can be null on its own.
	 */
	private Long totalSize;
	private Long usedSize;
	private String volumeSerialNo;
	/**
	 * diskIds and disks are set separately, and nothing here keeps them in step.
	 */
	private List<String> diskIds;
	/**
	 * A list because a volume may be reached at more than one path; an empty list is still
	 * written, only null is omitted.
	 */
	private List<String> mountPoints;
	private List<VolumeInfo.DiskInfo> disks;
	/**
	 * Held by reference; changes to the list after it is set show in the output.
	 */
	private List<AppServerVmInfo> appServerVmInfos;
	/**
	 * The wildcard types let the setter take any map, but code reading it through
	 * getVolumeMetadata cannot put entries into it, except null.
	 */
	private Map<?, ?> volumeMetadata;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getProviderNodeId() {
		return providerNodeId;
	}

	public void setProviderNodeId(String providerNodeId) {
		this.providerNodeId = providerNodeId;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMetadataPath() {
		return metadataPath;
	}

	public void setMetadataPath(String metadataPath) {
		this.metadataPath = metadataPath;
	}

	public String getFsType() {
		return fsType;
	}

	public void setFsType(String fsType) {
		this.fsType = fsType;
	}

	public boolean isClustered() {
		return clustered;
	}

	public void setClustered(boolean clustered) {
		this.clustered = clustered;
	}

	public String getOwnerNode() {
		return ownerNode;
	}

	public void setOwnerNode(String ownerNode) {
		this.ownerNode = ownerNode;
	}

	public Long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(Long totalSize) {
		this.totalSize = totalSize;
	}

	public Long getUsedSize() {
		return usedSize;
	}

	public void setUsedSize(Long usedSize) {
		this.usedSize = usedSize;
	}

	public String getVolumeSerialNo() {
		return volumeSerialNo;
	}

	public void setVolumeSerialNo(String volumeSerialNo) {
		this.volumeSerialNo = volumeSerialNo;
	}

	public List<String> getDiskIds() {
		return diskIds;
	}

	public void setDiskIds(List<String> diskIds) {
		this.diskIds = diskIds;
	}

	public List<String> getMountPoints() {
		return mountPoints;
	}

	public void setMountPoints(List<String> mountPoints) {
		this.mountPoints = mountPoints;
	}

	public List<VolumeInfo.DiskInfo> getDisks() {
		return disks;
	}

	public void setDisks(List<VolumeInfo.DiskInfo> disks) {
		this.disks = disks;
	}

	public List<AppServerVmInfo> getAppServerVmInfos() {
		return appServerVmInfos;
	}

	public void setAppServerVmInfos(List<AppServerVmInfo> appServerVmInfos) {
		this.appServerVmInfos = appServerVmInfos;
	}

	public Map<?, ?> getVolumeMetadata() {
		return volumeMetadata;
	}

	public void setVolumeMetadata(Map<?, ?> volumeMetadata) {
		this.volumeMetadata = volumeMetadata;
	}

}
