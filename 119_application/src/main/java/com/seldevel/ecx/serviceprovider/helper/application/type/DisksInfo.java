/*
 * Holds one disk's description as an application object: vendor, model, SCSI addressing, cover
 * volume and cover disk fields, VM and hypervisor links, size and status, each a plain value with
 * a getter and setter. Identity rests on uuid. When uuid is set, equals and hashCode both use only
 * it, so two instances with the same uuid count as one in hash-based collections even if every
 * other field differs. When uuid is null, both defer to the parent type. The JSON key "type" maps
 * to the diskType field through the annotated accessors.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DisksInfo extends ApplicationObjectDTO {

	private String vendor;
	private String model;
	private String uuid;
	private String scsiid;
	private String mountedvolumename;
	private String covervolumeguid;
	private String covervolumeserialno;
	private String coverdiskname;
	private String coverdiskguid;
	private String scsitargetid;
	private String scsibusid;
	private String scsiportno;
	private String scsilogicalunitno;
	private String servertype;
	private DiscoverResult.VmInfo vmInfo;
	private String virtualDiskPk;
	private String coverdiskno;
	private String vsphereId;
	private String storageLunPk;
	private String sharename;
	private String server;
	private String hypervisorId;
	
	private String applicationServerName;
	
	private String applicationServerId;
	
	private String diskType;
	
	/**
	 * Boxed Long, so an unreported size stays null and is kept apart from a real size of zero.
	 */
	private Long size;
	
	private String status;

	/** The disk's flags as the agent reports them. */
	private Object flags;

	/**
	 * Jackson writes this value under the key "type" rather than "diskType", and the matching
	 * annotation on the setter reads it back from the same key.
	 */
	@JsonProperty("type")
	public String getDiskType() {
		return diskType;
	}

	@JsonProperty("type")
	public void setDiskType(String type) {
		this.diskType = type;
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

	public String getApplicationServerName() {
		return applicationServerName;
	}

	public void setApplicationServerName(String application_server_name) {
		this.applicationServerName = application_server_name;
	}

	public String getApplicationServerId() {
		return applicationServerId;
	}

	public void setApplicationServerId(String application_server_id) {
		this.applicationServerId = application_server_id;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getScsiid() {
		return scsiid;
	}

	public void setScsiid(String scsiid) {
		this.scsiid = scsiid;
	}

	public String getMountedvolumename() {
		return mountedvolumename;
	}

	public void setMountedvolumename(String mountedvolumename) {
		this.mountedvolumename = mountedvolumename;
	}

	public String getCovervolumeguid() {
		return covervolumeguid;
	}

	public void setCovervolumeguid(String covervolumeguid) {
		this.covervolumeguid = covervolumeguid;
	}

	public String getCovervolumeserialno() {
		return covervolumeserialno;
	}

	public void setCovervolumeserialno(String covervolumeserialno) {
		this.covervolumeserialno = covervolumeserialno;
	}

	public String getCoverdiskname() {
		return coverdiskname;
	}

	public void setCoverdiskname(String coverdiskname) {
		this.coverdiskname = coverdiskname;
	}

	public String getCoverdiskguid() {
		return coverdiskguid;
	}

	public void setCoverdiskguid(String coverdiskguid) {
		this.coverdiskguid = coverdiskguid;
	}

	public String getScsibusid() {
		return scsibusid;
	}

	public void setScsibusid(String scsibusid) {
		this.scsibusid = scsibusid;
	}

	public String getScsiportno() {
		return scsiportno;
	}

	public void setScsiportno(String scsiportno) {
		this.scsiportno = scsiportno;
	}

	public String getScsilogicalunitno() {
		return scsilogicalunitno;
	}

	public void setScsilogicalunitno(String scsilogicalunitno) {
		this.scsilogicalunitno = scsilogicalunitno;
	}

	public String getScsitargetid() {
		return scsitargetid;
	}

	public void setScsitargetid(String scsitargetid) {
		this.scsitargetid = scsitargetid;
	}

	public String getServertype() {
		return servertype;
	}

	public void setServertype(String servertype) {
		this.servertype = servertype;
	}

	public DiscoverResult.VmInfo getVmInfo() {
		return vmInfo;
	}

	public void setVmInfo(DiscoverResult.VmInfo vmInfo) {
		this.vmInfo = vmInfo;
	}

	public String getVirtualDiskPk() {
		return virtualDiskPk;
	}

	public void setVirtualDiskPk(String virtualDiskPk) {
		this.virtualDiskPk = virtualDiskPk;
	}

	/**
	 * Returned as an untyped Object, so callers must check its runtime type before casting it to
	 * anything.
	 */
	public Object getFlags() {
		return flags;
	}

	public void setFlags(Object flags) {
		this.flags = flags;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getCoverdiskno() {
		return coverdiskno;
	}

	public void setCoverdiskno(String coverdiskno) {
		this.coverdiskno = coverdiskno;
	}

	public String getStorageLunPk() {
		return storageLunPk;
	}

	public void setStorageLunPk(String storageLunPk) {
		this.storageLunPk = storageLunPk;
	}

	public String getSharename() {
		return sharename;
	}

	public void setSharename(String sharename) {
		this.sharename = sharename;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}
	
	/**
	 * Null and non-DisksInfo arguments are never equal. With this.uuid set, only the uuids are
	 * compared: uuid "d1" against another instance with uuid "d1" gives true, and against one with
	 * a null uuid gives false. Only this object's uuid picks the branch, so a null-uuid instance
	 * falls back to super.equals whatever the other holds.
	 */
	@Override
	public boolean equals(Object arg) {
		if (arg == null) {
			return false;
		}
		if (!(arg instanceof DisksInfo)) {
			return false;
		}
		DisksInfo other = (DisksInfo)arg;
		if (this.uuid != null) {
			return this.uuid.equals(other.uuid);
		} else {
			return super.equals(arg);
		}
	}
	
	/**
	 * Branches on uuid the same way equals does, so equal uuids give equal hashes. Changing uuid
	 * after the object is in a HashSet, or after it is used as a HashMap key, leaves it filed
	 * under the old hash.
	 */
	@Override
	public int hashCode() {
		if (uuid != null) {
			return uuid.hashCode();
		} else {
			return super.hashCode();
		}
	}

	public String getHypervisorId() {
		return hypervisorId;
	}

	public void setHypervisorId(String hypervisorId) {
		this.hypervisorId = hypervisorId;
	}

}
