/*
 * Sets the single link of a LUN summary: a self link {base}/{ibmSvcId}/lun/{id} rooted at the base
 * path of EMCVNXController.
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class LunSummaryResourceLinks extends BaseResourceLinks {
      private static final String LUN = "lun";
  
      /**
       * Replaces any earlier self link; up and the other links are left unset.
       */
      void buildLinks(String ibmSvcId, String id) {
            // Get the controller link builder.
            ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);
            
            // Build up the various links.
            Link self = controllerLink.slash(ibmSvcId).slash(LUN).slash(id).withSelfRel();
            
            // Set the various links.
            setSelf(self);
      }
}
