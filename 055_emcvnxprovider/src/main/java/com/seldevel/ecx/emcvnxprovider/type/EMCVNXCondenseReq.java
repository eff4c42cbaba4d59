/*
 * Carries the inputs of a condense request: an age in days, an instance count and a list of
 * snapshot name prefixes, each stored and returned exactly as set.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import java.util.List;

public class EMCVNXCondenseReq {
	
	/**
	 * These are primitive ints, so an unset age or count reads as 0 rather than null.
	 */
	private int ageInDays;
	private int numInstances;
	private List<String> snapshotPrefixes;
	
	
	public int getAgeInDays() {
		return ageInDays;
	}
	public void setAgeInDays(int ageInDays) {
		this.ageInDays = ageInDays;
	}
	public int getNumInstances() {
		return numInstances;
	}
	public void setNumInstances(int numInstances) {
		this.numInstances = numInstances;
	}
	public List<String> getSnapshotPrefixes() {
		return snapshotPrefixes;
	}
	public void setSnapshotPrefixes(List<String> snapshotPrefixes) {
		this.snapshotPrefixes = snapshotPrefixes;
	}
	
}
