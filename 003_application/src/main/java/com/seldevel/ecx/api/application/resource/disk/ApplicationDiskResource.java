package com.seldevel.ecx.api.application.resource.disk;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * Serialized with null fields left out, so any property the assembler never sets or reads as null
 * is absent from the JSON rather than written as null.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationDiskResource extends BaseResourceSupport {

	private String	id;
	private String 	name;
	private String	vendor;
	private String	uuid;
	private String  host;
	private String	mountedVolumeName;
	private String 	coverVolumeGuid;
	private String	coverVolumeSerialNo;
	private String	coverDiskName;
	private String	coverDiskGuid;
	private String	scsiId;
	/**
	 * The SCSI numbers are boxed so that null can mean "no value" and be left out of the output;
	 * the assembler stores null only when the source value is an explicit JSON null.
	 */
	private Integer	scsiTargetId;
	private Integer scsiBusId;
	private Integer	scsiPortNo;
	private Integer	scsiLogicalUnitNo;
	
	/**
	 * Only the catalog and version builders in the assembler set this and storageLunPk; resources
	 * from toResource(JsonNode) leave them null, so they are not serialized.
	 */
	private String	virtualDiskPk;
	private String	siteId;
	private String	providerNodeId;
	private String	providerUniqueId;
	private String	jobId;
	/**
	 * The assembler always fills this from a primitive long, so it is never null on resources it
	 * builds; a missing source value becomes 0.
	 */
	private Long	sessionId;
	private String	diskType;
	private	String	server;
	private	String	sharename;
	private String  storageLunPk;
	
	/**
	 * Final with no setter and never null, so every serialized disk carries resourceType "disk"
	 * whatever else is missing.
	 */
	private String model;
	private Long size;
	private String status;
	private String metadataPath;
	private Object flags;
	private String location;
	private final String resourceType = "disk";

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the vendor
	 */
	public String getVendor() {
		return vendor;
	}
	/**
	 * @param vendor the vendor to set
	 */
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}
	/**
	 * @param uuid the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}
	/**
	 * @param host the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}
	/**
	 * @return the mountedVolumeName
	 */
	public String getMountedVolumeName() {
		return mountedVolumeName;
	}
	/**
	 * @param mountedVolumeName the mountedVolumeName to set
	 */
	public void setMountedVolumeName(String mountedVolumeName) {
		this.mountedVolumeName = mountedVolumeName;
	}
	/**
	 * @return the coverVolumeGuid
	 */
	public String getCoverVolumeGuid() {
		return coverVolumeGuid;
	}
	/**
	 * @param coverVolumeGuid the coverVolumeGuid to set
	 */
	public void setCoverVolumeGuid(String coverVolumeGuid) {
		this.coverVolumeGuid = coverVolumeGuid;
	}
	/**
	 * @return the coverVolumeSerialNo
	 */
	public String getCoverVolumeSerialNo() {
		return coverVolumeSerialNo;
	}
	/**
	 * @param coverVolumeSerialNo the coverVolumeSerialNo to set
	 */
	public void setCoverVolumeSerialNo(String coverVolumeSerialNo) {
		this.coverVolumeSerialNo = coverVolumeSerialNo;
	}
	/**
	 * @return the coverDiskName
	 */
	public String getCoverDiskName() {
		return coverDiskName;
	}
	/**
	 * @param coverDiskName the coverDiskName to set
	 */
	public void setCoverDiskName(String coverDiskName) {
		this.coverDiskName = coverDiskName;
	}
	/**
	 * @return the coverDiskGuid
	 */
	public String getCoverDiskGuid() {
		return coverDiskGuid;
	}
	/**
	 * @param coverDiskGuid the coverDiskGuid to set
	 */
	public void setCoverDiskGuid(String coverDiskGuid) {
		this.coverDiskGuid = coverDiskGuid;
	}
	
	/**
	 * @return the scsiId
	 */
	public String getScsiId() {
		return scsiId;
	}
	/**
	 * @param scsiId the scsiId to set
	 */
	public void setScsiId(String scsiId) {
		this.scsiId = scsiId;
	}
	/**
	 * @return the scsiTargetId
	 */
	public Integer getScsiTargetId() {
		return scsiTargetId;
	}
	/**
	 * @param scsiTargetId the scsiTargetId to set
	 */
	public void setScsiTargetId(Integer scsiTargetId) {
		this.scsiTargetId = scsiTargetId;
	}
	/**
	 * @return the scsiBusId
	 */
	public Integer getScsiBusId() {
		return scsiBusId;
	}
	/**
	 * @param scsiBusId the scsiBusId to set
	 */
	public void setScsiBusId(Integer scsiBusId) {
		this.scsiBusId = scsiBusId;
	}
	/**
	 * @return the scsiPortNo
	 */
	public Integer getScsiPortNo() {
		return scsiPortNo;
	}
	/**
	 * @param scsiPortNo the scsiPortNo to set
	 */
	public void setScsiPortNo(Integer scsiPortNo) {
		this.scsiPortNo = scsiPortNo;
	}
	/**
	 * @return the scsiLogicalUnitNo
	 */
	public Integer getScsiLogicalUnitNo() {
		return scsiLogicalUnitNo;
	}
	/**
	 * @param scsiLogicalUnitNo the scsiLogicalUnitNo to set
	 */
	public void setScsiLogicalUnitNo(Integer scsiLogicalUnitNo) {
		this.scsiLogicalUnitNo = scsiLogicalUnitNo;
	}
	/**
	 * @return the virtualDiskPk
	 */
	public String getVirtualDiskPk() {
		return virtualDiskPk;
	}
	/**
	 * @param virtualDiskPk the virtualDiskPk to set
	 */
	public void setVirtualDiskPk(String virtualDiskPk) {
		this.virtualDiskPk = virtualDiskPk;
	}
	/**
	 * @return the siteId
	 */
	public String getSiteId() {
		return siteId;
	}
	/**
	 * @param siteId the siteId to set
	 */
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	/**
	 * @return the providerNodeId
	 */
	public String getProviderNodeId() {
		return providerNodeId;
	}
	/**
	 * @param providerNodeId the providerNodeId to set
	 */
	public void setProviderNodeId(String providerNodeId) {
		this.providerNodeId = providerNodeId;
	}
	/**
	 * @return the providerUniqueId
	 */
	public String getProviderUniqueId() {
		return providerUniqueId;
	}
	/**
	 * @param providerUniqueId the providerUniqueId to set
	 */
	public void setProviderUniqueId(String providerUniqueId) {
		this.providerUniqueId = providerUniqueId;
	}
	/**
	 * @return the jobId
	 */
	public String getJobId() {
		return jobId;
	}
	/**
	 * @param jobId the jobId to set
	 */
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	/**
	 * @return the sessionId
	 */
	public Long getSessionId() {
		return sessionId;
	}
	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}
	/**
	 * @return the resourceType
	 */
	public String getResourceType() {
		// Always returns "disk"; clients can tell disk resources apart by this field.
		return resourceType;
	}
	
	public String getDiskType() {
			return diskType;
	}
	
	public void setDiskType(String diskType) {
			this.diskType = diskType;
	}

	public String getServer() {
			return server;
	}

	public void setServer(String server) {
			this.server = server;
	}

	public String getSharename() {
			return sharename;
	}

	public void setSharename(String sharename) {
			this.sharename = sharename;
	}

	public String getStorageLunPk() {
		return storageLunPk;
	}

	public void setStorageLunPk(String storageLunPk) {
		this.storageLunPk = storageLunPk;
	}

	

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMetadataPath() {
		return metadataPath;
	}

	public void setMetadataPath(String metadataPath) {
		this.metadataPath = metadataPath;
	}

	public Object getFlags() {
		return flags;
	}

	public void setFlags(Object flags) {
		this.flags = flags;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
