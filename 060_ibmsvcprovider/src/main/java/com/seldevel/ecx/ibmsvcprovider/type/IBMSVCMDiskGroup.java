/*
 * DTO for an MDisk group: identity, site, status, capacity figures, a data reduction flag, owner
 * type, parent group id, and a per-tier breakdown held as an array of the nested Tier type.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class IBMSVCMDiskGroup extends DTOProviderBase {
	private String ibmSvcMDiskGroupId;
	private String ibmSiteId;
	private String status;
	/**
	 * capacity and freeCapacity are independent boxed Longs, and nothing here checks that the free
	 * amount stays within the capacity.
	 */
	private Long capacity;
	private Long freeCapacity;
	private Boolean dataReduction;
	private String ownerType;
	/**
	 * The parent group is linked by id only, with no matching name field.
	 */
	private String parentMdiskGrpId;
	private Tier[] tiers;

	/**
	 * Static nested value that pairs a tier type with its MDisk count, so it can be created
	 * without an enclosing group.
	 */
	public static class Tier {
		private String type;
		private Integer mdiskCount;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public Integer getMdiskCount() {
			return mdiskCount;
		}

		public void setMdiskCount(Integer mdiskCount) {
			this.mdiskCount = mdiskCount;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getCapacity() {
		return capacity;
	}

	public void setCapacity(Long capacity) {
		this.capacity = capacity;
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

	/**
	 * Returns the stored array itself, so a caller that writes into it changes this object's
	 * tiers.
	 */
	public Tier[] getTiers() {
		return tiers;
	}

	/**
	 * Keeps the passed array reference rather than a copy.
	 */
	public void setTiers(Tier[] tiers) {
		this.tiers = tiers;
	}
}
