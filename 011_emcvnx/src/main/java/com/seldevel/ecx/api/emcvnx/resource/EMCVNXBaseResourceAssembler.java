/*
 * Copies the site of a registered EMC VNX onto a DTO and its resource, reading the VNX through
 * EMCVNXRegistar and the site name through EMCVNXStore.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNX;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRegistar;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXStore;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXSiteDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import org.springframework.beans.factory.annotation.Autowired;

public class EMCVNXBaseResourceAssembler {

    @Autowired
    private EMCVNXRegistar emcvnxRegistar;

    @Autowired
    private EMCVNXStore emcvnxStore;

    public void setSiteInfo(String emcvnxId, EMCVNXBaseResourceSupport resource, DTOProviderBase baseResource)
    {
        EMCVNX emcvnx = emcvnxRegistar.read(emcvnxId);
        // A VNX without a site changes nothing. If the site no longer exists, the site id is still
        // copied but the resource's site name stays unset.
        if ( emcvnx.getSiteId() != null )
        {
            baseResource.setSiteId(emcvnx.getSiteId());
            try
            {
                resource.setSiteName(emcvnxStore.getSiteName(emcvnx.getSiteId()));
            }
            catch ( EMCVNXSiteDoesNotExistException e ){}
        }
    }
}
