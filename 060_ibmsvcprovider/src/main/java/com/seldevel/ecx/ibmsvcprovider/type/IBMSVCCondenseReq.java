package com.seldevel.ecx.ibmsvcprovider.type;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Condense request: the age in days, the number of instances and the
 * flash copy name prefixes it applies to.
 *
 */
@SuppressWarnings({"PMD.UnusedPrivateField", "PMD.ClassNamingConventions"})
public class IBMSVCCondenseReq {
	private int ageInDays;
	private int numInstances;
	private Set<String> flashCopyPrefixes;

	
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

	public Set<String> getFlashCopyPrefixes() {
		return flashCopyPrefixes;
	}

	// Stores the given set itself, so later changes made to that set show here too.
	public void setFlashCopyPrefixes(Set<String> flashCopyPrefixes) {
		this.flashCopyPrefixes = flashCopyPrefixes;
	}
	
	// Copies into a new HashSet, which drops order and duplicates: ["a","a","b"] becomes
	// {"a","b"}. A bare null argument matches both overloads and won't compile.
	public void setFlashCopyPrefixes(List<String> list) {
		flashCopyPrefixes = new HashSet<>(list);
	}
}
