/*
 * Converts one flash copy into the summary resource used for each element of the live collection.
 * It sets the system id, site info and copy, then builds per-copy links from the copy's primary
 * key, site id and site name.
 */
package com.seldevel.ecx.api.ibmsvc.resource.flashcopy;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceAssembler;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class FlashCopyResourceAssembler extends IBMSVCBaseResourceAssembler {
	
	@Autowired
	private AuthorizationLib authorizationLib;
	
	public FlashCopyResource toResource(final IBMSVCClient client, final IBMSVCFlashCopy copy, final String ibmSvcId, final String volumeId) {
		FlashCopyResource  resource = new FlashCopyResource();
		resource.setIbmSvcId(ibmSvcId);
		// Site info has to be set before buildLinks, because the link step reads getSiteName from
		// this resource.
		setSiteInfo(ibmSvcId, resource, copy);
		resource.setCopy(copy);
		final String id = copy.getPrimaryKey();
		FlashCopyResourceLinks links = new FlashCopyResourceLinks(ibmSvcId);
		
		links.buildLinks(ibmSvcId, volumeId, id, resource.getCopy().getSiteId(), resource.getSiteName());
		
		resource.setLinks(links);
		
		return resource;
	}	
}
