/*
 * Declares a catalog provider contract, extending ResourceCatalogProvider, that condenses catalog
 * data by job session for a host, deletes a host's latest instances and condenses Lucene search
 * data by session.
 */
package com.seldevel.ecx.catalog.catalogprovider.performance;

import com.syncsort.dp.xsb.catalog.catalogprovider.ResourceCatalogProvider;
import com.syncsort.dp.xsb.commons.SessionIdentifier;

import java.util.List;
import java.util.Set;

public interface PerformanceCatalogProvider extends ResourceCatalogProvider {
	/**
	 * Returns a Long array, the same type condenseLuceneSearchBySession takes.
	 */
	public Long[] condenseCatalogByJobSession(String hostName, Set<String> jobNames, Long preservedSessionId, 
			SessionIdentifier preservedSessionIdentifier, int batchSize, int maxTargetsToProcess);
	public void deleteLatestInstancesForHost(String theHostName, java.util.List<String> instancesToDelete);
	public void condenseLuceneSearchBySession(Long sessionsForCondense[]);
	
}
