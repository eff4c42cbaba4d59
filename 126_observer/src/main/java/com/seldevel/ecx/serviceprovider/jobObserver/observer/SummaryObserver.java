/*
 * Declares the register, lookup and whole-record replace operations on summaries keyed by
 * resource; ResourceSummaryObserver implements it and adds further update forms.
 */
package com.seldevel.ecx.serviceprovider.jobObserver.observer;

import java.util.Map;

public interface SummaryObserver {

	Map<String, ResourceSummaryInfo> getResourcesSummaryObserver();
	ResourceSummaryInfo getResourceSummaryInfo(String vmPk);
	boolean isResourceSummaryInfoRegistered(String vmPk);
	void registerResourceSummaryInfo(String vmPk);
	void updateResourceSummaryInfo(String resourcePk, ResourceSummaryInfo resourceSummaryInfo);
}
