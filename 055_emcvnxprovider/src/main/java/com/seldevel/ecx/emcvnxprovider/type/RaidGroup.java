/*
 * Models a RAID group read from JSON: the disk group, RAID type, stripe width, parity disk count
 * and member disks, with unknown JSON properties ignored.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RaidGroup {
	private DiskGroup diskGroup;
	private EMCVNXGlobalEnum.RaidTypeEnum raidType;
	private EMCVNXGlobalEnum.RaidStripeWidthEnum stripeWidth;
	/**
	 * Integer rather than int, so a missing parity count stays null instead of turning into 0.
	 */
	private Integer parityDisks;
	/**
	 * Nothing checks this list against parityDisks or stripeWidth; each value is stored as given.
	 */
	private List<Disk> disks;
	
	public DiskGroup getDiskGroup() {
		return diskGroup;
	}
	public void setDiskGroup(DiskGroup diskGroup) {
		this.diskGroup = diskGroup;
	}
	public EMCVNXGlobalEnum.RaidTypeEnum getRaidType() {
		return raidType;
	}
	public void setRaidType(EMCVNXGlobalEnum.RaidTypeEnum raidType) {
		this.raidType = raidType;
	}
	public EMCVNXGlobalEnum.RaidStripeWidthEnum getStripeWidth() {
		return stripeWidth;
	}
	public void setStripeWidth(EMCVNXGlobalEnum.RaidStripeWidthEnum stripeWidth) {
		this.stripeWidth = stripeWidth;
	}
	public Integer getParityDisks() {
		return parityDisks;
	}
	public void setParityDisks(Integer parityDisks) {
		this.parityDisks = parityDisks;
	}
	public List<Disk> getDisks() {
		return disks;
	}
	public void setDisks(List<Disk> disks) {
		this.disks = disks;
	}
}
