/*
 * Gives a LUN summary collection a single self link, <EMCVNXController base>/{id}/lun; it sets no
 * up or other links.
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class LunsSummaryResourceLinks extends BaseResourceLinks {

    private static final String LUN = "lun";
        
    /**
     * The argument is used only as the path segment between the controller base and "lun".
     */
    void buildLinks(String ibmSvcId) {
        Link self;
        
        ControllerLinkBuilder controllerLink = ControllerLinkBuilder.
                linkTo(EMCVNXController.class);
        
        self = controllerLink.slash(ibmSvcId).slash(LUN).withSelfRel();
        
        setSelf(self);
    }
    
}
