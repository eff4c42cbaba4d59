package com.seldevel.ecx.api.application.controller;

import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.query.ApplicationAssociatedArgs;
import com.seldevel.ecx.api.application.query.CatalogObject;

import java.util.List;

/**
 * Contains various configured information about an application.
 */
public interface ApplicationControllerInfo {
    /**
     * Returns the supported application type.
     * 
     *  @return - application type.
     */
    public String getApplicationType();

    /**
     * Return the rbac name of this type of application.
     * 
     * @return - returns the rbac name of this application.
     */
    public String getRbacName();

    /**
     * Returns the endpoint name for this type of application.
     * 
     * @return - returns the endpoint name.
     */
    public String getEndpoint();

    /**
     * Returns the display name for this type of application.
     * 
     * @return - returns the display name.
     */
    public String getDisplayName();

  
    /**
     * Return the catalog objects for the given versions or backups.
     * 
     * @param clientSessionId The client session id.
     * @param args An array of version or backup ids of the type associated with this application.
     * @param catalogRestClient The provider used to query the catalog.
     * @return - returns a list of catalog objects.
     */
    public List<CatalogObject> getCatalogObjectsAssociated(String clientSessionId,
            ApplicationAssociatedArgs[] args, ApplicationDataProvider catalogRestClient);
}
