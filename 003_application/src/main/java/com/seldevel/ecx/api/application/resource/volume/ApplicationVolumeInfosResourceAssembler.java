/*
 * Builds HATEOAS collection resources that list volume information for the application API. Each
 * public entry point either starts from a link builder on ApplicationController or takes one from
 * the caller. It then gets volumes from ApplicationDataProvider, or primary keys from a "pk"
 * filter, turns each into a single-volume resource with ApplicationVolumeInfoResourceAssembler,
 * and sets a self link and sometimes an up link. ResourceUtility.buildCollectionResource combines
 * the items, links and query options, and the result is wrapped in ApplicationVolumeInfosResource.
 */
package com.seldevel.ecx.api.application.resource.volume;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.util.StringUtils;

public class ApplicationVolumeInfosResourceAssembler extends BaseResourceLinks{
	@Autowired
	private ApplicationVolumeInfoResourceAssembler applicationVolumeInfoResourceAssembler;
	@Autowired
	private ApplicationDataProvider applicationDataProvider;
	
	public ApplicationVolumeInfosResource toResource(BaseQueryOptions queryOptions) {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(ApplicationController.class);
		return this.toResource(linkBuilder, queryOptions);
	}
	
	/**
	 * Items are built with the catalog request parameters as fromParam, so both the item links and
	 * the collection links carry the listing's query context.
	 */
	public ApplicationVolumeInfosResource toResource(WebMvcLinkBuilder linkBuilder, BaseQueryOptions queryOptions) {

		Filters filters = queryOptions.getFilters();
		// The null second argument and the true flag set this listing apart from
		// toVersionResource, which passes false.
		List<VolumeInfo> volumes = applicationDataProvider.getVolumes(filters, null, true); 
		List<ApplicationVolumeInfoResource> resources = new ArrayList<ApplicationVolumeInfoResource>();
		// The same string goes into every item and is appended to the self and up links below.
		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);
		for (VolumeInfo volume: volumes) {
			ApplicationVolumeInfoResource res = applicationVolumeInfoResourceAssembler.toResource(volume, fromParam);
			resources.add(res); 
		}
		BaseResourceLinks links = new BaseResourceLinks();
		// Self is the volume path under the controller plus fromParam; up is the controller path
		// plus fromParam, without the volume segment.
		Link self = linkBuilder.slash("volume").slash(fromParam).withSelfRel();
		links.setSelf(self);
		Link up = linkBuilder.slash(fromParam).withRel("up");
		links.setUp(up);
		CollectionResource<ApplicationVolumeInfoResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
		return new ApplicationVolumeInfosResource(cRes);
	}
	
	public ApplicationVolumeInfosResource toVersionResource(BaseQueryOptions queryOptions) {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(ApplicationController.class);
		return this.toVersionResource(linkBuilder, queryOptions);
	}
	
	/**
	 * Unlike toResource, items come from toCatalogResource, and only a self link is set, with a
	 * fixed "?from=recovery" query in place of request parameters.
	 */
	public ApplicationVolumeInfosResource toVersionResource(WebMvcLinkBuilder linkBuilder, BaseQueryOptions queryOptions) {
		Filters filters = queryOptions.getFilters();
		List<VolumeInfo> volumes = applicationDataProvider.getVolumes(filters, null, false); 
		List<ApplicationVolumeInfoResource> resources = new ArrayList<ApplicationVolumeInfoResource>();
		for (VolumeInfo volume: volumes) {
			ApplicationVolumeInfoResource res = applicationVolumeInfoResourceAssembler.toCatalogResource(volume);
			resources.add(res); 
		}
		BaseResourceLinks links = new BaseResourceLinks();
		Link self = linkBuilder.slash("volume").slash("?from=recovery").withSelfRel();
		links.setSelf(self);
		CollectionResource<ApplicationVolumeInfoResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
		return new ApplicationVolumeInfosResource(cRes);
	}
	
	public BaseResourceSupport toVersionResource(String versionId, BaseQueryOptions queryOptions) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationController.class);
		return this.toVersionResource(controllerLink, versionId, queryOptions);
	}
	
	/**
	 * Returns a collection only when the query has a "pk" filter whose operator is "IN"; having no
	 * pk filter, or any other operator, gives null, which callers must handle.
	 */
	public BaseResourceSupport toVersionResource(WebMvcLinkBuilder controllerLink, String versionId, BaseQueryOptions queryOptions) {
		// session id is the part after the last '.' of the version id
		String sessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
		Filters filters = queryOptions.getFilters();
		FilterWithOp fwOp = filters.getFilter("pk");
		if (fwOp != null && fwOp.getOp().equals("IN")) {
			List<ApplicationVolumeInfoResource> resources = new ArrayList<ApplicationVolumeInfoResource>();
			String fVal = fwOp.getValue();
			// The filter value is split on commas into a set, so a key listed twice, as in
			// "a,b,a", yields only one resource.
			Set<String> volumePks = StringUtils.commaDelimitedListToSet(fVal);
			for (String pk: volumePks) {
				// Each item is looked up by its own key together with the session id taken from
				// the version id.
				ApplicationVolumeInfoResource res = applicationVolumeInfoResourceAssembler.toVersionResource(pk, sessionId);
				resources.add(res); 
			}
			BaseResourceLinks links = new BaseResourceLinks();
			// The self link rebuilds the version path with only the non-pagination parameters, so
			// it names the same selection without page settings.
			Link self = controllerLink.slash("version").slash(versionId).slash("volume").slash(queryOptions.getNonPaginationParamsStr()).withSelfRel();
			links.setSelf(self);
			CollectionResource<ApplicationVolumeInfoResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
			return new ApplicationVolumeInfosResource(cRes);
		}
		return null;
	}
}
