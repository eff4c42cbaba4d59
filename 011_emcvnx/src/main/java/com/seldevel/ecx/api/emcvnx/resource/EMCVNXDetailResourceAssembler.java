/*
 * Turns an EMCVNX domain object into an EMCVNXDetailResource for API output. Name and host address
 * come from the stored record when one exists; every other field comes from the object passed in.
 * The site name is looked up from the site id. Links are then built from the site and from whether
 * the object grants edit and deregister permission through EMCVNXRbac.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNX;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXDoesNotExistException;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRbac;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXStore;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXSiteDoesNotExistException;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class EMCVNXDetailResourceAssembler
{
    @Autowired
    private AuthorizationLib authorizationLib;

    @Autowired
    private EMCVNXStore emcvnxStore;

    @Autowired
    private EMCVNXRbac rbac;


    public EMCVNXDetailResource toResource(EMCVNX emcvnx)
    {
        EMCVNXDetailResource resource = new EMCVNXDetailResource();

        String emcvnxId = emcvnx.getId();
        resource.setEmcvnxId(emcvnxId);
        // The resource's type field carries the model value taken from additional_info.
        resource.setType(emcvnx.getModel());
        resource.setVersion(emcvnx.getVersion());

        resource.setRbacPath(rbac.getRbacPath(emcvnx));
        // Stored name and host address take precedence; if the id has no record, the values of the
        // object passed in are used instead.
        try
        {
            EMCVNX emcvnxDB = emcvnxStore.read(emcvnxId);

            resource.setName(emcvnxDB.getName());
            resource.setHostAddress(emcvnxDB.getHostAddress());
        }
        catch ( EMCVNXDoesNotExistException ex )
        {
            resource.setName(emcvnx.getName());
            resource.setHostAddress(emcvnx.getHostAddress());
        }
        resource.setUser(emcvnx.getUser());
        resource.setComment(emcvnx.getComment());
        resource.setPortNumber(emcvnx.getPortNumber());
        resource.setProperties(emcvnx.getProperties());
        resource.setSslConnection(emcvnx.getSslConnection());
        resource.setUniqueId(emcvnx.getUniqueId());
        // An unknown site leaves the site name null, and buildLinks receives it as null.
        if ( emcvnx.getSiteId() != null )
        {
            resource.setSiteId(emcvnx.getSiteId());
            try
            {
                resource.setSiteName(emcvnxStore.getSiteName(emcvnx.getSiteId()));
            }
            catch ( EMCVNXSiteDoesNotExistException e ){}
        }
        EMCVNXResourceLinks links = new EMCVNXResourceLinks();
        // The two flags are whether EMCVNXRbac grants emcvnx.edit and emcvnx.deregister on this
        // object.
        links.buildLinks(emcvnxId, resource.getSiteId(), resource.getSiteName(),rbac.hasPermission(emcvnx,"emcvnx.edit"),rbac.hasPermission(emcvnx,"emcvnx.deregister"));
        resource.setLinks(links);

        return resource;
    }
}
