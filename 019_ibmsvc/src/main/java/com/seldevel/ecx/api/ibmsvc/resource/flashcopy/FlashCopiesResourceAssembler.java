/*
 * Builds flash copy collection responses for one volume in two ways. toResource(client, ...)
 * fetches the volume's copies through the CLI provider and converts each non-null copy with
 * FlashCopyResourceAssembler. It then attaches self, up, volume and paging links and returns JSON
 * text written with the mapper set up in init. toCatalogResource takes copies already fetched,
 * converts each with FlashCopyDetailResourceAssembler, builds catalog links that carry the request
 * parameters, and returns an unserialized FlashCopiesResource.
 */
package com.seldevel.ecx.api.ibmsvc.resource.flashcopy;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCUtil;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCProviderHelper;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class FlashCopiesResourceAssembler {
	
	@Autowired
	private IBMSVCUtils ibmsvcUtils;
	
	@Autowired
	private FlashCopyResourceAssembler flashCopyResourceAssembler;
	
	@Autowired
	private FlashCopyDetailResourceAssembler flashCopyDetailResourceAssembler;
	
	@Autowired
	private AuthorizationLib authorizationLib;
	
	@Autowired
	private IBMSVCProviderHelper ibmsvcProviderHelper;
	
	private ObjectMapper mapper;
	
	/**
	 * mapper is assigned only here, after injection, so toResource(client, ...) depends on the
	 * container having run this method first.
	 */
	@PostConstruct
	private void init() {
		this.mapper = new ObjectMapper();
		// The first mix-in renames CollectionResource's elements to "flashcopies" in the output;
		// the second applies the provider base type ignore mix-in to every serialized copy.
		this.mapper.addMixInAnnotations(CollectionResource.class, FlashCopiesResourceNameMixin.class);
		this.mapper.addMixInAnnotations(IBMSVCFlashCopy.class, DTOProviderBaseTypeIgnoreMixin.class);
	}
	
	public String toResource(final IBMSVCClient client, final String ibmSvcId, final String volumeId, final BaseQueryOptions queryOptions) {
		IBMSVCFlashCopy[] copies = null;
		
		// buildFlashCopiesResource iterates this array directly, so it expects a non-null array
		// from the provider.
		copies = ibmsvcUtils.getCliIbmsvcProvider().getFlashCopies(client, volumeId);
		
		final CollectionResource<FlashCopyResource> resource = buildFlashCopiesResource(client, copies, ibmSvcId, volumeId, queryOptions);
		
		return IBMSVCUtil.jsonToString(this.mapper, resource);
	}
	
	private CollectionResource<FlashCopyResource> buildFlashCopiesResource(final IBMSVCClient client, final IBMSVCFlashCopy[] copies, final String ibmSvcId, final String volumeId, final BaseQueryOptions queryOptions) {
		
		
		final List<FlashCopyResource> resources = new ArrayList<FlashCopyResource>();
		
		// Null entries are skipped, so the collection can be shorter than the array; for example,
		// three entries with one null yield two resources and a total of 2.
		for (IBMSVCFlashCopy copy : copies) {
			if (copy != null) {
				resources.add(flashCopyResourceAssembler.toResource(client, copy, ibmSvcId, volumeId));
			}
		}
		
		final FlashCopiesResourceLinks links = new FlashCopiesResourceLinks(ibmSvcId);
		
		links.buildLinks(ibmSvcId, volumeId);
		
		// The total given for paging is the count after nulls were dropped, not the array length.
		ResourceUtility.addPageLinksWithTotal(links, IBMSVCController.class, resources.size(), queryOptions);
		
		return ResourceUtility.buildCollectionResource(resources, links, queryOptions, IBMSVCController.class);
	}	public FlashCopiesResource toCatalogResource(final String ibmSvcId, final String volumeId, final IBMSVCFlashCopy[] flashCopies, final BaseQueryOptions queryOptions) {
		// Each array entry is converted as is, so the array must hold no nulls; the catalog
		// request parameters are derived from queryOptions again for every copy and once more for
		// the links.
		final List<FlashCopyDetailResource> resources = new ArrayList<FlashCopyDetailResource>();
		
		for (IBMSVCFlashCopy flashCopy : flashCopies) {
			resources.add(flashCopyDetailResourceAssembler.toCatalogResource(ibmSvcId, volumeId, flashCopy, ibmsvcProviderHelper.getCatalogRelatedRequestParams(queryOptions)));
		}
		
		final FlashCopiesResourceLinks links = new FlashCopiesResourceLinks(ibmSvcId);
		
		links.buildCatalogLinks(ibmSvcId, volumeId, ibmsvcProviderHelper.getCatalogRelatedRequestParams(queryOptions));
		
		return toResource(resources, queryOptions, links);
	}
	
	/**
	 * This is the shared final step for catalog results: the list, links and queryOptions go to
	 * ResourceUtility.buildCollectionResource, and the result is wrapped, not serialized.
	 */
	public FlashCopiesResource toResource(final List<FlashCopyDetailResource> resources, final BaseQueryOptions queryOptions, final BaseResourceLinks links) {
		final FlashCopiesResource resource = new FlashCopiesResource();
		resource.setFlashcopies(ResourceUtility.buildCollectionResource(resources, links, queryOptions, IBMSVCController.class));
		return resource;
	}
}
