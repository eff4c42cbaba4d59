package com.seldevel.ecx.api.catalog.restore.resource.site;

/**
 * Obtains information about sites
 */
public interface SiteService {
    /**
     * @param id id of the site
     * @return name of the site with given id
     */
    String findName(long id);
}
