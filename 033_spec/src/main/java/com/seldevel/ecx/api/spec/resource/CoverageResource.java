/*
 * Response body holding a list of coverage statistics, which addStats grows one entry at a time.
 */
package com.seldevel.ecx.api.spec.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

public class CoverageResource extends BaseResourceSupport {
	private List<CoverageResourceStats> stats;

	
	/**
	 * @return the stats
	 */
	public List<CoverageResourceStats> getStats() {
		return stats;
	}

	/**
	 * @param stats the stats to set
	 */
	public void setStats(List<CoverageResourceStats> stats) {
		this.stats = stats;
	}
	
	/**
	 * The list is created on the first add when none was set, so addStats works on a fresh
	 * instance and also after setStats(null).
	 */
	public void addStats(CoverageResourceStats stats) {
		if (this.stats == null) {
			this.stats = new ArrayList<CoverageResourceStats>();
		}
		this.stats.add(stats);
	}
}
