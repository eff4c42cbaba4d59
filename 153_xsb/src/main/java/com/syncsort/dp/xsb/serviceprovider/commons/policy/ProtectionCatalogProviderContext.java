package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;
import java.util.Map;

/**
 * The recovery catalog as a protection or recovery job uses it: query, persist, update and delete of
 * catalog objects, handed on to the recovery catalog's provider for the job's session.
 */
public class ProtectionCatalogProviderContext {

	private final RecoveryVmwareCatalogProvider provider;
	private final JobsessionContext jobsessionContext;
	private final EnumMessageSource messageSource;

	public ProtectionCatalogProviderContext(RecoveryVmwareCatalogProvider provider, JobsessionContext jobsessionContext,
			EnumMessageSource messageSource) {
		this.provider = provider;
		this.jobsessionContext = jobsessionContext;
		this.messageSource = messageSource;
	}

	public <T extends DTOBase> List<T> query(T dto, String filterData, String sorterData, int skipCount, int dataCount,
			String collectionCriteria) {
		return provider.query(dto, filterData, sorterData, skipCount, dataCount, collectionCriteria);
	}

	public Long getTotalRecords(DTOBase dto, String filterData, String collectionCriteria) {
		return provider.getTotalRecords(dto, filterData, collectionCriteria);
	}

	public void delete(DTOBase dto, String filterData, String collectionCriteria) {
		provider.delete(dto, filterData, collectionCriteria);
	}

	public void update(DTOBase dto, String filterData, Map<String, Object> newValues, String collectionCriteria) {
		provider.update(dto, filterData, newValues, collectionCriteria);
	}

	/** Stores the objects as found by this job's session. */
	public void persistProviderObjects(String nodeName, String nodeId, DTOProviderBase... objects) {
		provider.persistProviderObjects(nodeName, nodeId, jobsessionContext.getSessionId(), objects);
	}

	public void persistProviderObjects(String nodeName, String nodeId, Long sessionId, DTOProviderBase... objects) {
		provider.persistProviderObjects(nodeName, nodeId, sessionId, objects);
	}

	public void persistProviderErrorObjects(String nodeName, String nodeId, DTOProviderBase... objects) {
		provider.persistProviderErrorObjects(nodeName, nodeId, objects);
	}
}
