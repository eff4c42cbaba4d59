package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class IBMSVCMDiskGroup extends DTOProviderBase {
	private String ibmSvcMDiskGroupId;
	private String ibmSiteId;
	private Long freeCapacity;
	private Boolean dataReduction;
	private String ownerType;
	private String parentMdiskGrpId;
	private Tier[] tiers;

	public static class Tier {
		private String tier;

		public String getTier() {
			return tier;
		}

		public void setTier(String tier) {
			this.tier = tier;
		}
	}

	public String getIbmSvcMDiskGroupId() {
		return ibmSvcMDiskGroupId;
	}

	public void setIbmSvcMDiskGroupId(String ibmSvcMDiskGroupId) {
		this.ibmSvcMDiskGroupId = ibmSvcMDiskGroupId;
	}

	public String getIbmSiteId() {
		return ibmSiteId;
	}

	public void setIbmSiteId(String ibmSiteId) {
		this.ibmSiteId = ibmSiteId;
	}

	public Long getFreeCapacity() {
		return freeCapacity;
	}

	public void setFreeCapacity(Long freeCapacity) {
		this.freeCapacity = freeCapacity;
	}

	public Boolean getDataReduction() {
		return dataReduction;
	}

	public void setDataReduction(Boolean dataReduction) {
		this.dataReduction = dataReduction;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public String getParentMdiskGrpId() {
		return parentMdiskGrpId;
	}

	public void setParentMdiskGrpId(String parentMdiskGrpId) {
		this.parentMdiskGrpId = parentMdiskGrpId;
	}

	public Tier[] getTiers() {
		return tiers;
	}

	public void setTiers(Tier[] tiers) {
		this.tiers = tiers;
	}
}
