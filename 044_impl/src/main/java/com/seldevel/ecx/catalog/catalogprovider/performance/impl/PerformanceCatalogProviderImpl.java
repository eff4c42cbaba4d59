/*
 * Catalog provider for the PERFORMANCE catalog, built on BaseCatalogProvider. init registers the
 * catalog with a generic type. initIndexes and initSupportedTypes override base-class hooks to
 * declare that resourceSummary objects are ResourceSummaryDTO instances indexed by pk, session,
 * name and provider node. The job-session condense operations delegate to the base class and then
 * remove the affected sessions from a search service reached over HTTP on localhost, using the
 * searchEndpoint path and authService set through setters. Spring autowires the authorization,
 * association, security and site helpers.
 */
package com.seldevel.ecx.catalog.catalogprovider.performance.impl;

import com.seldevel.ecx.catalog.catalogprovider.performance.PerformanceCatalogProvider;
import com.syncsort.dp.xsb.association.Association;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dto.CatalogDTO;
import com.syncsort.dp.xsb.persistence.dto.ResourceSummaryDTO;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PerformanceCatalogProviderImpl extends BaseCatalogProvider
        implements PerformanceCatalogProvider, ApplicationContextAware
{
	private static final Logger logger = LoggerFactory.getLogger(PerformanceCatalogProviderImpl.class); 

    /**
     * Catalog name that init hands to initialize.
     */
    private static final String CATALOG_NAME    = "PERFORMANCE";
    /**
     * Field name used to filter catalog entries by job in catalogCondense.
     */
    private static final String JOBID_FIELD                = "jobId";
    
    /**
     * Index field names listed for resourceSummary in initIndexes.
     */
    private static final String NAME                = "name";
    private static final String SESSION_ID          = "sessionId";
    private static final String PK                  = "pk";
    private static final String PROVIDER_NODE_ID    = "providerNodeId";


    private String searchEndpoint;
    
    /**
     * Passed to cleanupSearchCatalog; set through its setter rather than autowired.
     */
    private AuthService authService;
    
    @Autowired
    private AuthorizationLib authorizationLib;
    
    @Autowired
	private Association association;
	
	@Autowired
	private SecurityHelper securityHelper;
	
	@Autowired
	private SiteDAO siteDAO;
	
    public AuthorizationLib getAuthorizationLib() {
		return authorizationLib;
	}



	public void setAuthorizationLib(AuthorizationLib authorizationLib) {
		this.authorizationLib = authorizationLib;
	}

	public String getSearchEndpoint() {
		return searchEndpoint;
	}

	public void setSearchEndpoint(String searchEndpoint) {
		this.searchEndpoint = searchEndpoint;
	}

	public AuthService getAuthService() {
		return authService;
	}

	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}

	/**
	 * Returns a new CatalogDTO with only its name and type set.
	 */
	public CatalogDTO createCatalog(String name,
            CatalogDTO.CatalogType catalogType)
    {
        CatalogDTO dto = new CatalogDTO();
        dto.setName(name);
        dto.setCatalogType(catalogType);
        return dto;
    }

    @Override
    protected Map<String, Object> initIndexes()
    {
    	// Maps each object type to its ordered index fields; only resourceSummary is listed, with
    	// pk first.
    	Map<String, Object> hIndexMap = new HashMap<String, Object>();
        String[] index = new String[]
                { PK,SESSION_ID, NAME, PROVIDER_NODE_ID };
        hIndexMap.put("resourceSummary", index);

        return hIndexMap;
    }

    @Override
    protected void initSupportedTypes()
    {
        addSupportedObject("resourceSummary", ResourceSummaryDTO.class);
    }

    /**
     * Registers this provider as the generic PERFORMANCE catalog and passes params through
     * unchanged; PerformanceCatalog.connect passes null here.
     */
    public void init(Map<String, Object> params){
    	initialize(params,CATALOG_NAME,CatalogDTO.CatalogType.GENERIC);
    }


    
    @Override
    public void catalogCondense(String policyId,
            int instancesToKeep)
    {
        logger.info("catalogCondense for :" + policyId + ".  Number of instance to keep ." + instancesToKeep );
        
        FilterCriteria filterForDistinct = new FilterCriteria();
        filterForDistinct.add(JOBID_FIELD,            FilterCriteria.FilterOp.getFilterOp("="), new Object[] { policyId });
    }

    @Override
    public boolean condenseCatalogNSearch(String jobId,
            Long currentSessionId, String providerNodeId)
    {
        logger.info("Current session id that will be retained in catalog: " + currentSessionId);
 
        // The base class does the condense work; its boolean is only logged and returned, so a
        // FAILED log line matches a false result.
        boolean status = condenseCatalogCommon(jobId, currentSessionId, providerNodeId);

        logger.info("Condense completed with status " + (status ? "SUCCESS" : "FAILED"));
        return status;
    }

    @Override
	public Long[] condenseCatalogByJobSession(String jobId,Set<String> objTypes, Long currentJobSessionId,	SessionIdentifier userSessionId,int instancesToKeep, int noOfDays) {

		// The base class returns the ids of the condensed sessions, or null. A null result skips
		// the search cleanup and is returned as is.
		Long[] sessionIds = super.condenseCatalogByJobSession(jobId, objTypes, currentJobSessionId, userSessionId, instancesToKeep, noOfDays);
		
		// Remove the condensed sessions from the search index as well
		if(sessionIds != null)
		{
			cleanupSearchCatalog("http://localhost:" + 8082 + "/" + searchEndpoint, sessionIds, authService);
		}
		return sessionIds;
	}


	public void deleteLatestInstancesForHost(String providerNodeId, List<String> pks) {
    }



	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		
	}
	
	@Override
	public String getSecurityFilterCriteria(String sessionId,
			String supportedObject) {
		return null;
	}

	@Override
	public void condenseLuceneSearchBySession(Long[] sessionsToDelete) {
		// Sends the given session ids to the same localhost:8082 search cleanup that runs after a
		// job-session condense.
		cleanupSearchCatalog("http://localhost:" + 8082 + "/" + searchEndpoint, sessionsToDelete, authService);
		
	}

	protected void deleteObjects(CatalogOperations catalogOp,Set<String> keys, FilterCriteria filterCriteria)
	{
		// A null key set means there is nothing to delete.
		if(keys == null) return;
		for (String key : keys)
		{
				// Each key is deleted on its own. A failure is logged at info level and skipped,
				// so one bad key does not stop the rest and no exception reaches the caller.
				try {
					catalogOp.delete(key, filterCriteria);
				} catch (Exception e)
				{
					logger.info("Failed to delete instances for " + key + " Reason :" + e.toString());
				}
		}
	}
    
    
}
