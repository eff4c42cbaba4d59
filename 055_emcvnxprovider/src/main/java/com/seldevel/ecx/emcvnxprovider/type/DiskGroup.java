/*
 * Plain holder for one disk group's identity, tier, disk technology, sizes, speeds and disk
 * counts. It carries no Jackson annotations, so any mapping or filling is done by callers. Every
 * field uses a boxed type, so a value that was never reported stays null rather than zero. Getters
 * and setters store and return values without conversion or checks.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.DiskTechnologyEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.HotSparePolicyStatusEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.TierTypeEnum;

import javax.validation.constraints.Size;

/**
 * The object keeps no rules across its fields; for example, unconfiguredDisks is not checked
 * against totalDisks.
 */
public class DiskGroup {
	
	private String id;

	/**
	 * The 32-character limit holds only when a Bean Validation validator is run on the object; a
	 * null name passes. setName itself stores any length, so a 40-character name is kept until
	 * validation rejects it.
	 */
	@Size(
        max = 32
    )
	private String name;

	private String emcPartNumber;
	
	private TierTypeEnum tierType;
	
	private DiskTechnologyEnum diskTechnology;
	
	/**
	 * diskSize and advertisedSize are held separately and never derived from each other.
	 */
	private Long diskSize;
	
	private Long advertisedSize;
	
	private Long rpm;
	
	private Long speed;
	
	/**
	 * totalDisks, minHotSpareCandidates and unconfiguredDisks are plain counts with no range
	 * checks, so negative or inconsistent values are stored as given.
	 */
	private Integer totalDisks;
	
	private Integer minHotSpareCandidates;
	
	private HotSparePolicyStatusEnum hotSparePolicyStatus;
	
	private Integer unconfiguredDisks;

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

	public String getEmcPartNumber() {
		return emcPartNumber;
	}

	public void setEmcPartNumber(String emcPartNumber) {
		this.emcPartNumber = emcPartNumber;
	}

	public TierTypeEnum getTierType() {
		return tierType;
	}

	public void setTierType(TierTypeEnum tierType) {
		this.tierType = tierType;
	}

	public DiskTechnologyEnum getDiskTechnology() {
		return diskTechnology;
	}

	public void setDiskTechnology(DiskTechnologyEnum diskTechnology) {
		this.diskTechnology = diskTechnology;
	}

	public Long getDiskSize() {
		return diskSize;
	}

	public void setDiskSize(Long diskSize) {
		this.diskSize = diskSize;
	}

	public Long getAdvertisedSize() {
		return advertisedSize;
	}

	public void setAdvertisedSize(Long advertisedSize) {
		this.advertisedSize = advertisedSize;
	}

	public Long getRpm() {
		return rpm;
	}

	public void setRpm(Long rpm) {
		this.rpm = rpm;
	}

	public Long getSpeed() {
		return speed;
	}

	public void setSpeed(Long speed) {
		this.speed = speed;
	}

	public Integer getTotalDisks() {
		return totalDisks;
	}

	public void setTotalDisks(Integer totalDisks) {
		this.totalDisks = totalDisks;
	}

	public Integer getMinHotSpareCandidates() {
		return minHotSpareCandidates;
	}

	public void setMinHotSpareCandidates(Integer minHotSpareCandidates) {
		this.minHotSpareCandidates = minHotSpareCandidates;
	}

	public HotSparePolicyStatusEnum getHotSparePolicyStatus() {
		return hotSparePolicyStatus;
	}

	public void setHotSparePolicyStatus(HotSparePolicyStatusEnum hotSparePolicyStatus) {
		this.hotSparePolicyStatus = hotSparePolicyStatus;
	}

	public Integer getUnconfiguredDisks() {
		return unconfiguredDisks;
	}

	public void setUnconfiguredDisks(Integer unconfiguredDisks) {
		this.unconfiguredDisks = unconfiguredDisks;
	}

}
