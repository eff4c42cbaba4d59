package com.syncsort.dp.xsb.serviceprovider.commons.catcondense;

import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Condenses the catalog (and its search index) of one source node after an inventory job has
 * cataloged it: the node's objects this job wrote in earlier sessions are deleted, so only the
 * current session's remain.
 */
public class CatalogCondenseUtil {

	private static final Logger logger = LoggerFactory.getLogger(CatalogCondenseUtil.class);

	private final JobsessionContext sessionContext;
	private final DTOCatalogProvider catalogProvider;

	public CatalogCondenseUtil(JobsessionContext sessionContext, DTOCatalogProvider catalogProvider) {
		this.sessionContext = sessionContext;
		this.catalogProvider = catalogProvider;
	}

	/**
	 * The source is a policy source entry; its node is the entry's "id", or else the last path
	 * segment of its "href" (without a query).
	 */
	public void catalogNSearchCondense(Map<String, Object> source) {
		String nodeId = nodeIdOf(source);
		if (!catalogProvider.condenseCatalogNSearch(sessionContext.getJobId(), sessionContext.getSessionId(), nodeId)) {
			logger.warn("Catalog condense of node " + nodeId + " for job session " + sessionContext.getSessionId()
					+ " did not complete");
		}
	}

	static String nodeIdOf(Map<String, Object> source) {
		Object id = source.get("id");
		if (id != null) {
			return id.toString();
		}
		String href = (String) source.get("href");
		if (href.indexOf('?') > -1) {
			href = href.substring(0, href.indexOf('?'));
		}
		return href.substring(href.lastIndexOf('/') + 1);
	}
}
