/*
 * Converts one flash copy into its detail resource. The live path fetches the copy by volume and
 * copy id through the CLI provider, then fills in the system id, site info, the copy and per-copy
 * links. It returns JSON written with the mapper from init. The catalog path takes an already
 * fetched copy, builds catalog links and returns the resource object itself.
 */
package com.seldevel.ecx.api.ibmsvc.resource.flashcopy;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCUtil;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceAssembler;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class FlashCopyDetailResourceAssembler extends IBMSVCBaseResourceAssembler {
	
	@Autowired
	private IBMSVCUtils ibmsvcUtils;
	@Autowired
	private AuthorizationLib authorizationLib;
	
	private ObjectMapper mapper;
	
	@PostConstruct
	private void init() {
		this.mapper = new ObjectMapper();
		this.mapper.addMixInAnnotations(IBMSVCFlashCopy.class, DTOProviderBaseTypeIgnoreMixin.class);
	}
	
	/**
	 * The fetched copy is discarded; the method returns true once getFlashCopy returns, and any
	 * exception from that call propagates to the caller.
	 */
	public Boolean checkVolume(IBMSVCClient client, String volumeId, String copyId) {
		ibmsvcUtils.getCliIbmsvcProvider().getFlashCopy(client, volumeId, copyId);
		return true;
	}
	
	// ====================================================================================================
	// Conversion methods for converting from IBMSVCFlashCopy to corresponding RESTful resource
	// ====================================================================================================
	
	public String toResource(final IBMSVCClient client, final String copyId, final String ibmSvcId, final String volumeId) {
		// The provider takes volumeId before copyId, the reverse of this method's parameter order.
		final IBMSVCFlashCopy copy = ibmsvcUtils.getCliIbmsvcProvider().getFlashCopy(client, volumeId, copyId);
		
		final FlashCopyDetailResource resource = buildFlashCopyResource(copy, copyId, ibmSvcId, volumeId);
		
		return IBMSVCUtil.jsonToString(this.mapper, resource);
	}
	
	private FlashCopyDetailResource buildFlashCopyResource(final IBMSVCFlashCopy copy, final String copyId, final String ibmSvcId, final String volumeId) {
		final FlashCopyDetailResource resource = new FlashCopyDetailResource();
		resource.setIbmSvcId(ibmSvcId);
		// setSiteInfo reads from copy and must run before buildLinks, which takes the site name
		// back from the resource.
		setSiteInfo(ibmSvcId, resource, copy);
		resource.setCopy(copy);
		final String id = copy.getPrimaryKey();
		
		FlashCopyResourceLinks links = new FlashCopyResourceLinks(ibmSvcId);
		
		// The link id is the copy's primary key rather than the requested copyId, and the site id
		// is read back from the stored copy.
		links.buildLinks(ibmSvcId, volumeId, id, resource.getCopy().getSiteId(), resource.getSiteName());
		
		resource.setLinks(links);
		
				
		return resource;
	}
	
	public FlashCopyDetailResource toCatalogResource(String ibmSvcId, String volumeId, IBMSVCFlashCopy flashCopy, String requestParams) {
		FlashCopyResourceLinks links = new FlashCopyResourceLinks(ibmSvcId); 
		links.buildCatalogLinks(ibmSvcId, volumeId, flashCopy.getPrimaryKey(), requestParams);
		return this.toResource(ibmSvcId, volumeId, flashCopy, links);
	}
	
	/**
	 * Unlike buildFlashCopyResource, this path never calls setSiteInfo, and the catalog links it
	 * receives contain no site link.
	 */
	private FlashCopyDetailResource toResource(final String ibmSvcId, final String volumeId, IBMSVCFlashCopy flashCopy, FlashCopyResourceLinks links) {
		final FlashCopyDetailResource resource = new FlashCopyDetailResource();
		resource.setCopy(flashCopy);
		resource.setLinks(links);
		resource.setIbmSvcId(ibmSvcId);
		return resource;
	}
}
