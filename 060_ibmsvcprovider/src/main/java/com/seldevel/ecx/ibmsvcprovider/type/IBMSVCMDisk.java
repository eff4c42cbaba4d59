/*
 * DTO for an MDisk with its id, status, mode, owning group by id and by name, capacity and tier,
 * extending the imported DTO base class.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class IBMSVCMDisk extends DTOProviderBase {
	private String ibmSvcMDiskId;
	private String status;
	private String mode;
	/**
	 * The group is stored both as an id and as a name, and the class does not keep the two
	 * consistent.
	 */
	private String mdiskGrpId;
	private String mdiskGrpName;
	/**
	 * Capacity is a boxed Long with no unit fixed here; null means unset, and unboxing it then
	 * throws NullPointerException.
	 */
	private Long capacity;
	private String tier;

	public String getIbmSvcMDiskId() {
		return ibmSvcMDiskId;
	}

	public void setIbmSvcMDiskId(String ibmSvcMDiskId) {
		this.ibmSvcMDiskId = ibmSvcMDiskId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getMdiskGrpId() {
		return mdiskGrpId;
	}

	public void setMdiskGrpId(String mdiskGrpId) {
		this.mdiskGrpId = mdiskGrpId;
	}

	public String getMdiskGrpName() {
		return mdiskGrpName;
	}

	public void setMdiskGrpName(String mdiskGrpName) {
		this.mdiskGrpName = mdiskGrpName;
	}

	public Long getCapacity() {
		return capacity;
	}

	public void setCapacity(Long capacity) {
		this.capacity = capacity;
	}

	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}
}
