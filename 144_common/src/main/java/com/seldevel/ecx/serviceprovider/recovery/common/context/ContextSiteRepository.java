/*
 * SiteRepository that holds a single Site and converts it to and from a ContextSite. The
 * constructor rebuilds the Site from a context, and getContext wraps the current Site again.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.context;

import com.seldevel.ecx.serviceprovider.recovery.common.Site;
import com.seldevel.ecx.serviceprovider.recovery.common.SiteRepository;

public class ContextSiteRepository extends ContextObjectRepository<ContextSite> implements SiteRepository {

	private Site site;

	public ContextSiteRepository() {
	}

	public ContextSiteRepository(ContextSite context) {
		setSite(context != null ? context.toObject() : null);
	}
	
	public ContextSite getContext() {
		// Returns null when no Site is set.
		return ContextUtil.getContextObject(site, ContextSite.class);
	}
	
	public Site getSite() {
		return site;
	}
	
	public void setSite(Site site) {
		this.site = site;
	}
		
}
