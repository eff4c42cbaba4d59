/*
 * Converts a provider's device classes for one FCM node into a list resource with self and up
 * links. The classes keep their order, and an empty input gives an empty list that still has
 * links.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import com.seldevel.ecx.api.ibmfcm.controller.FcmController;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmDeviceClass;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;

import java.util.List;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class FcmDeviceClassesAssembler {

    /**
     * fcmId must be non-null, because createLinks takes a primitive long and unboxing a null would
     * throw.
     */
    public FcmDeviceClassesResource toResource(List<IbmFcmDeviceClass> deviceClasses, Long fcmId) {

        FcmDeviceClassesResource retval = new FcmDeviceClassesResource();

        for (IbmFcmDeviceClass deviceClass : deviceClasses) {
            retval.addDeviceClass(toResource(deviceClass));
        }

        retval.setLinks(createLinks(fcmId));

        return retval;
    }

    /**
     * A one-to-one field copy; deviceClass must be non-null.
     */
    public FcmDeviceClassResource toResource(IbmFcmDeviceClass deviceClass) {

        FcmDeviceClassResource retval = new FcmDeviceClassResource();

        retval.setName(deviceClass.getName());
        retval.setCopyServicesHardwareType(deviceClass.getCopyServicesHardwareType());
        retval.setCopyServicesPrimaryServerName(deviceClass.getCopyServicesPrimaryServerName());
        retval.setCopyServicesRemote(deviceClass.getCopyServicesRemote());
        retval.setCopyServicesServerName(deviceClass.getCopyServicesServerName());
        retval.setCopyServicesUsername(deviceClass.getCopyServicesUsername());
        retval.setTargetNaming(deviceClass.getTargetNaming());
        retval.setTargetSets(deviceClass.getTargetSets());

        return retval;
    }

    private LinkHash createLinks(long fcmId) {
    	
    	// For fcmId 3, the self link ends in /3/deviceclass and the up link ends in /3, both under
    	// FcmController's base link.
    	LinkBuilder linkBuilder = ControllerLinkBuilder.linkTo(FcmController.class).slash(fcmId);
    	
        Link selfLink = new Link(linkBuilder.slash("deviceclass").toString(), "self");
        Link upLink = new Link(linkBuilder.toString(), "up");
        LinkHash retval = new LinkHash(selfLink, upLink);

        return retval;
    }

}
