/*
 * Mutable condense settings read by IBMSVC2Provider. A positive age in days takes precedence over
 * the instance count, and when both are zero or below no snapshot is removed.
 */
package com.ibm.cdm.ibmsvc2provider.type;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Condense request: the age in days, the number of instances and the snapshot name prefixes it applies to. */
public class IBMSVC2CondenseReq {
	private int ageInDays;
	private int numInstances;
	private Set<String> snapshotPrefixes;
	private boolean includeIbmsvc2;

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

	public Set<String> getSnapshotPrefixes() {
		return snapshotPrefixes;
	}

	/**
	 * The list is copied into a new HashSet, dropping duplicates and order; a null list makes the
	 * HashSet constructor throw NullPointerException.
	 */
	public void setSnapshotPrefixes(List<String> list) {
		snapshotPrefixes = new HashSet<>(list);
	}

	public boolean isIncludeIbmsvc2() {
		return includeIbmsvc2;
	}

	public void setIncludeIbmsvc2(boolean includeIbmsvc2) {
		this.includeIbmsvc2 = includeIbmsvc2;
	}
}
