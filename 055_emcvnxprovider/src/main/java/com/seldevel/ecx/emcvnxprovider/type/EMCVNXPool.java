/*
 * Holds one storage pool as parsed from JSON, with two nested types: PoolTier for each tier's
 * layout, capacity and members, and PoolFASTVP for the pool's data-relocation state. Jackson fills
 * the outer object member by member, builds one PoolTier per element of the tiers array and one
 * PoolFASTVP from its nested object, and skips keys that none of the three types declares. Every
 * member is a boxed or reference type, so a missing key leaves null rather than zero or false. No
 * value is derived: each getter returns exactly what its setter or the parser stored.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.FastVPRelocationRateEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.FastVPStatusEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.PoolDataRelocationTypeEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.RaidStripeWidthEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.RaidTypeEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.TierTypeEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.UsageHarvestStateEnum;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

import javax.validation.constraints.Size;

/**
 * JSON keys with no matching member are dropped instead of failing the parse; this covers property
 * names only, not unknown enum values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXPool extends DTOProviderBase {

	//var
	@JsonProperty("id")
	private String poolId;
	private EMCVNXHealth health;
	/**
	 * The size limit is checked only when a Bean Validation validator runs on this object; Jackson
	 * stores a longer name unchanged, and a null name passes the check.
	 */
	@Size(max = 32)
	private String name;
	/**
	 * Same rule as name with a 128-character limit: a 129-character description parses and fails
	 * only at validation.
	 */
	@Size(max = 128)
	private String description;
	/**
	 * With Jackson's default settings, a value matching no RaidTypeEnum constant fails the whole
	 * parse, even though unknown keys are ignored.
	 */
	private RaidTypeEnum raidType;
	/**
	 * Capacity figures are boxed Longs, so a missing key leaves null; arithmetic such as
	 * getSizeTotal() - getSizeUsed() then throws NullPointerException when unboxing.
	 */
	private Long sizeFree;
	private Long sizeTotal;
	private Long sizeUsed;
	private Long sizeSubscribed;
	private Integer alertThreshold;
	/**
	 * Thresholds are Float, so a JSON number is held at single precision: 85.5 is stored exactly,
	 * while 85.3 becomes the nearest float.
	 */
	private Float poolSpaceHarvestHighThreshold;
	private Float poolSpaceHarvestLowThreshold;
	private Float snapSpaceHarvestHighThreshold;
	private Float snapSpaceHarvestLowThreshold;
	/**
	 * Boolean rather than boolean: null means the key was absent, which is distinct from false.
	 */
	private Boolean isFASTCacheEnabled;
	/**
	 * One PoolTier per element of the JSON tiers array, in array order; an absent key leaves null
	 * rather than an empty list.
	 */
	private List<PoolTier> tiers;
	/**
	 * Jackson carries this rename over to getCreateTime and setCreateTime, so the property is read
	 * and written as creationTime; the value stays a raw string with no date parsing.
	 */
	@JsonProperty("creationTime")
	private String createTime;
	private Boolean isEmpty;
	private PoolFASTVP poolFastVP;
	private Boolean isHarvestEnabled;
	private UsageHarvestStateEnum harvestState;
	private Boolean isSnapHarvestEnabled;
	private Long metadataSizeSubscribed;
	private Long snapSizeSubscribed;
	private Long metadataSizeUsed;
	private Long snapSizeUsed;
	private Long rebalanceProgress;
	/**
	 * A plain count here, whereas PoolTier.disks is a list of Disk objects with its count in
	 * diskCount.
	 */
	private Integer disks;
	/**
	 * Kept in JSON order as ObjectReferenceWithId entries; null when the key is absent.
	 */
	private List<ObjectReferenceWithId> virtualDisks;
	
	//internal static class
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PoolTier{
		private TierTypeEnum tierType;
		private RaidStripeWidthEnum raidStripeWidth;
		private RaidTypeEnum raidType;
		private Long sizeTotal;
		private Long sizeUsed;
		private Long sizeFree;
		/**
		 * The three moving sizes are independent boxed values; none is derived from sizeTotal or
		 * from each other, so any may be null alone.
		 */
		private Long sizeMovingDown;
		private Long sizeMovingUp;
		private Long sizeMovingWithin;
		private String name;
		private List<RaidGroup> raidGroups;
		private List<Disk> disks;
		private List<ObjectReferenceWithId> poolUnits;
		/**
		 * Nothing keeps diskCount equal to disks.size(); either may be set while the other is
		 * null.
		 */
		private Integer diskCount;
		
		public TierTypeEnum getTierType() {
			return tierType;
		}
		public void setTierType(TierTypeEnum tierType) {
			this.tierType = tierType;
		}
		public RaidStripeWidthEnum getRaidStripeWidth() {
			return raidStripeWidth;
		}
		public void setRaidStripeWidth(RaidStripeWidthEnum raidStripeWidth) {
			this.raidStripeWidth = raidStripeWidth;
		}
		public RaidTypeEnum getRaidType() {
			return raidType;
		}
		public void setRaidType(RaidTypeEnum raidType) {
			this.raidType = raidType;
		}
		public Long getSizeTotal() {
			return sizeTotal;
		}
		public void setSizeTotal(Long sizeTotal) {
			this.sizeTotal = sizeTotal;
		}
		public Long getSizeUsed() {
			return sizeUsed;
		}
		public void setSizeUsed(Long sizeUsed) {
			this.sizeUsed = sizeUsed;
		}
		public Long getSizeFree() {
			return sizeFree;
		}
		public void setSizeFree(Long sizeFree) {
			this.sizeFree = sizeFree;
		}
		public Long getSizeMovingDown() {
			return sizeMovingDown;
		}
		public void setSizeMovingDown(Long sizeMovingDown) {
			this.sizeMovingDown = sizeMovingDown;
		}
		public Long getSizeMovingUp() {
			return sizeMovingUp;
		}
		public void setSizeMovingUp(Long sizeMovingUp) {
			this.sizeMovingUp = sizeMovingUp;
		}
		public Long getSizeMovingWithin() {
			return sizeMovingWithin;
		}
		public void setSizeMovingWithin(Long sizeMovingWithin) {
			this.sizeMovingWithin = sizeMovingWithin;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		/**
		 * Returns the stored list itself, not a copy, so changes made through it alter this tier.
		 */
		public List<RaidGroup> getRaidGroups() {
			return raidGroups;
		}
		public void setRaidGroups(List<RaidGroup> raidGroups) {
			this.raidGroups = raidGroups;
		}
		public List<Disk> getDisks() {
			return disks;
		}
		public void setDisks(List<Disk> disks) {
			this.disks = disks;
		}
		public List<ObjectReferenceWithId> getPoolUnits() {
			return poolUnits;
		}
		public void setPoolUnits(List<ObjectReferenceWithId> poolUnits) {
			this.poolUnits = poolUnits;
		}
		public Integer getDiskCount() {
			return diskCount;
		}
		public void setDiskCount(Integer diskCount) {
			this.diskCount = diskCount;
		}
	}
	
	//internal static class
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PoolFASTVP{
		/**
		 * PoolFASTVP holds relocation status, rate, schedule flag, pending move sizes, progress
		 * and last run times, all mapped by name with unknown keys skipped.
		 */
		private FastVPStatusEnum status;
		private FastVPRelocationRateEnum relocationRate;
		private Boolean isScheduleEnabled;
		/**
		 * The duration estimate and the last start and end times stay raw strings; callers parse
		 * them as needed.
		 */
		private String relocationDurationEstimate;
		/**
		 * These sizes are held apart from the PoolTier moving sizes; nothing here sums the tiers
		 * into them.
		 */
		private Long sizeMovingDown;
		private Long sizeMovingUp;
		private Long sizeMovingWithin;
		/**
		 * No range check: a value outside 0 to 100 is stored as given.
		 */
		private Integer percentComplete;
		private PoolDataRelocationTypeEnum type;
		private Long dataRelocated;
		private String lastStartTime;
		private String lastEndTime;
		
		public FastVPStatusEnum getStatus() {
			return status;
		}
		public void setStatus(FastVPStatusEnum status) {
			this.status = status;
		}
		public FastVPRelocationRateEnum getRelocationRate() {
			return relocationRate;
		}
		public void setRelocationRate(FastVPRelocationRateEnum relocationRate) {
			this.relocationRate = relocationRate;
		}
		public Boolean getIsScheduleEnabled() {
			return isScheduleEnabled;
		}
		public void setIsScheduleEnabled(Boolean isScheduleEnabled) {
			this.isScheduleEnabled = isScheduleEnabled;
		}		
		public Long getSizeMovingDown() {
			return sizeMovingDown;
		}
		public void setSizeMovingDown(Long sizeMovingDown) {
			this.sizeMovingDown = sizeMovingDown;
		}
		public Long getSizeMovingUp() {
			return sizeMovingUp;
		}
		public void setSizeMovingUp(Long sizeMovingUp) {
			this.sizeMovingUp = sizeMovingUp;
		}
		public Long getSizeMovingWithin() {
			return sizeMovingWithin;
		}
		public void setSizeMovingWithin(Long sizeMovingWithin) {
			this.sizeMovingWithin = sizeMovingWithin;
		}
		public Integer getPercentComplete() {
			return percentComplete;
		}
		public void setPercentComplete(Integer percentComplete) {
			this.percentComplete = percentComplete;
		}
		public PoolDataRelocationTypeEnum getType() {
			return type;
		}
		public void setType(PoolDataRelocationTypeEnum type) {
			this.type = type;
		}
		public Long getDataRelocated() {
			return dataRelocated;
		}
		public void setDataRelocated(Long dataRelocated) {
			this.dataRelocated = dataRelocated;
		}
		public String getRelocationDurationEstimate() {
			return relocationDurationEstimate;
		}
		public void setRelocationDurationEstimate(String relocationDurationEstimate) {
			this.relocationDurationEstimate = relocationDurationEstimate;
		}
		public String getLastStartTime() {
			return lastStartTime;
		}
		public void setLastStartTime(String lastStartTime) {
			this.lastStartTime = lastStartTime;
		}
		public String getLastEndTime() {
			return lastEndTime;
		}
		public void setLastEndTime(String lastEndTime) {
			this.lastEndTime = lastEndTime;
		}	
	}
	
	
	//methods
	public String getPoolId() {
		return poolId;
	}
	public void setPoolId(String poolId) {
		this.poolId = poolId;
	}
	public EMCVNXHealth getHealth() {
		return health;
	}
	public void setHealth(EMCVNXHealth health) {
		this.health = health;
	}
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
	public RaidTypeEnum getRaidType() {
		return raidType;
	}
	public void setRaidType(RaidTypeEnum raidType) {
		this.raidType = raidType;
	}
	public Long getSizeFree() {
		return sizeFree;
	}
	public void setSizeFree(Long sizeFree) {
		this.sizeFree = sizeFree;
	}
	public Long getSizeTotal() {
		return sizeTotal;
	}
	public void setSizeTotal(Long sizeTotal) {
		this.sizeTotal = sizeTotal;
	}
	public Long getSizeUsed() {
		return sizeUsed;
	}
	public void setSizeUsed(Long sizeUsed) {
		this.sizeUsed = sizeUsed;
	}
	public Long getSizeSubscribed() {
		return sizeSubscribed;
	}
	public void setSizeSubscribed(Long sizeSubscribed) {
		this.sizeSubscribed = sizeSubscribed;
	}
	public Integer getAlertThreshold() {
		return alertThreshold;
	}
	public void setAlertThreshold(Integer alertThreshold) {
		this.alertThreshold = alertThreshold;
	}
	public Float getPoolSpaceHarvestHighThreshold() {
		return poolSpaceHarvestHighThreshold;
	}
	/**
	 * No check keeps the high threshold above the low one: setting 70 here and 80 as the low
	 * threshold is accepted.
	 */
	public void setPoolSpaceHarvestHighThreshold(
			Float poolSpaceHarvestHighThreshold) {
		this.poolSpaceHarvestHighThreshold = poolSpaceHarvestHighThreshold;
	}
	public Float getPoolSpaceHarvestLowThreshold() {
		return poolSpaceHarvestLowThreshold;
	}
	public void setPoolSpaceHarvestLowThreshold(Float poolSpaceHarvestLowThreshold) {
		this.poolSpaceHarvestLowThreshold = poolSpaceHarvestLowThreshold;
	}
	public Float getSnapSpaceHarvestHighThreshold() {
		return snapSpaceHarvestHighThreshold;
	}
	public void setSnapSpaceHarvestHighThreshold(
			Float snapSpaceHarvestHighThreshold) {
		this.snapSpaceHarvestHighThreshold = snapSpaceHarvestHighThreshold;
	}
	public Float getSnapSpaceHarvestLowThreshold() {
		return snapSpaceHarvestLowThreshold;
	}
	public void setSnapSpaceHarvestLowThreshold(Float snapSpaceHarvestLowThreshold) {
		this.snapSpaceHarvestLowThreshold = snapSpaceHarvestLowThreshold;
	}
	public Boolean getIsFASTCacheEnabled() {
		return isFASTCacheEnabled;
	}
	public void setIsFASTCacheEnabled(Boolean isFASTCacheEnabled) {
		this.isFASTCacheEnabled = isFASTCacheEnabled;
	}	
	/**
	 * Returns the stored list itself; adding or removing tiers through it changes this pool, and
	 * null comes back if tiers was never set.
	 */
	public List<PoolTier> getTiers() {
		return tiers;
	}
	public void setTiers(List<PoolTier> tiers) {
		this.tiers = tiers;
	}

	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	/**
	 * Returns the raw Boolean, so if (pool.getIsEmpty()) throws NullPointerException when the key
	 * was missing; Boolean.TRUE.equals(pool.getIsEmpty()) reads it without unboxing.
	 */
	public Boolean getIsEmpty() {
		return isEmpty;
	}
	public void setIsEmpty(Boolean isEmpty) {
		this.isEmpty = isEmpty;
	}
	public PoolFASTVP getPoolFastVP() {
		return poolFastVP;
	}
	public void setPoolFastVP(PoolFASTVP poolFastVP) {
		this.poolFastVP = poolFastVP;
	}
	public Boolean getIsHarvestEnabled() {
		return isHarvestEnabled;
	}
	public void setIsHarvestEnabled(Boolean isHarvestEnabled) {
		this.isHarvestEnabled = isHarvestEnabled;
	}
	public UsageHarvestStateEnum getHarvestState() {
		return harvestState;
	}
	public void setHarvestState(UsageHarvestStateEnum harvestState) {
		this.harvestState = harvestState;
	}
	public Boolean getIsSnapHarvestEnabled() {
		return isSnapHarvestEnabled;
	}
	public void setIsSnapHarvestEnabled(Boolean isSnapHarvestEnabled) {
		this.isSnapHarvestEnabled = isSnapHarvestEnabled;
	}
	public Long getMetadataSizeSubscribed() {
		return metadataSizeSubscribed;
	}
	public void setMetadataSizeSubscribed(Long metadataSizeSubscribed) {
		this.metadataSizeSubscribed = metadataSizeSubscribed;
	}
	public Long getSnapSizeSubscribed() {
		return snapSizeSubscribed;
	}
	public void setSnapSizeSubscribed(Long snapSizeSubscribed) {
		this.snapSizeSubscribed = snapSizeSubscribed;
	}
	public Long getMetadataSizeUsed() {
		return metadataSizeUsed;
	}
	public void setMetadataSizeUsed(Long metadataSizeUsed) {
		this.metadataSizeUsed = metadataSizeUsed;
	}
	public Long getSnapSizeUsed() {
		return snapSizeUsed;
	}
	public void setSnapSizeUsed(Long snapSizeUsed) {
		this.snapSizeUsed = snapSizeUsed;
	}
	public Long getRebalanceProgress() {
		return rebalanceProgress;
	}
	public void setRebalanceProgress(Long rebalanceProgress) {
		this.rebalanceProgress = rebalanceProgress;
	}
	public Integer getDisks() {
		return disks;
	}
	public void setDisks(Integer disks) {
		this.disks = disks;
	}
	public List<ObjectReferenceWithId> getVirtualDisks() {
		return virtualDisks;
	}
	/**
	 * Keeps the caller's list by reference; later changes to that list show up through
	 * getVirtualDisks.
	 */
	public void setVirtualDisks(List<ObjectReferenceWithId> virtualDisks) {
		this.virtualDisks = virtualDisks;
	}
}
