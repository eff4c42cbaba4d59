/*
 * Turns disk records from ApplicationDataProvider into ApplicationDisksResource collections for
 * three views: the plain disk listing, the catalog listing built with toCatalogResource, and the
 * disks of one version chosen by a pk IN filter. Each entry point has two forms. One starts from
 * the ApplicationController base link, and the other takes a caller-supplied WebMvcLinkBuilder.
 * ApplicationDiskResourceAssembler builds each disk resource. This class fetches the records,
 * loops over them, adds the collection links and passes the result to
 * ResourceUtility.buildCollectionResource.
 */
package com.seldevel.ecx.api.application.resource.disk;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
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

public class ApplicationDisksResourceAssembler  extends BaseResourceLinks{
	@Autowired
	private ApplicationDataProvider applicationDataProvider;
	@Autowired
	private ApplicationDiskResourceAssembler applicationDiskResourceAssembler;
	
	public ApplicationDisksResource toResource(BaseQueryOptions queryOptions) {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(ApplicationController.class);
		return toResource(linkBuilder, queryOptions);
	}
	
	/**
	 * Passes true as the third argument to getDisks, where the catalog variant passes false.
	 * fromParam is computed once and used twice: it goes to every disk resource, and it becomes
	 * the last path segment of both collection links. With base B, self is B/disk/<fromParam> and
	 * up is B/<fromParam>.
	 */
	public ApplicationDisksResource toResource(WebMvcLinkBuilder linkBuilder, BaseQueryOptions queryOptions) {
		Filters filters = queryOptions.getFilters();
		List<DisksInfo> xList = applicationDataProvider.getDisks(filters, null, true);
		List<ApplicationDiskResource> resources = new ArrayList<>();
		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);
		for (DisksInfo node : xList) {
			resources.add(applicationDiskResourceAssembler.toResource(node, fromParam));
		}
		BaseResourceLinks links = new BaseResourceLinks();
		Link self = (linkBuilder.slash("disk")).slash(fromParam).withSelfRel();
		links.setSelf(self);
		links.setUp(linkBuilder.slash(fromParam).withRel("up"));
		CollectionResource<ApplicationDiskResource> cRes = ResourceUtility
				.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
		return new ApplicationDisksResource(cRes);
	}
	
	public ApplicationDisksResource toVersionResource(BaseQueryOptions queryOptions) {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(ApplicationController.class);

		return toVersionResource(linkBuilder, queryOptions);
	}
	/**
	 * Catalog counterpart of toResource. It fetches with false, builds each entry through
	 * toCatalogResource, and sets only a self link ending in the literal ?from=recovery segment,
	 * with no up link.
	 */
	public ApplicationDisksResource toVersionResource(WebMvcLinkBuilder linkBuilder, BaseQueryOptions queryOptions) {
		Filters filters = queryOptions.getFilters();
		List<DisksInfo> xList = applicationDataProvider.getDisks(filters, null, false);
		List<ApplicationDiskResource> resources = new ArrayList<>();
		for (DisksInfo node : xList) {
			resources.add(applicationDiskResourceAssembler.toCatalogResource(node));
		}
		BaseResourceLinks links = new BaseResourceLinks();
		Link self = (linkBuilder.slash("disk")).slash("?from=recovery").withSelfRel();
		 links.setSelf(self);
		 CollectionResource<ApplicationDiskResource> cRes = ResourceUtility
					.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
		 return new ApplicationDisksResource(cRes);
	}
	
	public BaseResourceSupport toVersionResource(String versionId, BaseQueryOptions queryOptions) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationController.class);
		return toVersionResource(controllerLink, versionId, queryOptions);
	}
	/**
	 * Returns a collection only when the filters hold a pk filter whose operator equals the exact,
	 * case-sensitive string IN. Every other request returns null, so callers must handle a null
	 * result.
	 */
	public BaseResourceSupport toVersionResource(WebMvcLinkBuilder controllerLink, String versionId, BaseQueryOptions queryOptions) {
		// The session id is the text after the last dot, so versionId label.7.42 gives 42. With no
		// dot, lastIndexOf returns -1 and the whole string is used.
		String sessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
		Filters filters =  queryOptions.getFilters();
		FilterWithOp fwOp 			= filters.getFilter("pk");
		FilterWithOp parentFilter 	= filters.getFilter("parentPk");
		if(fwOp != null && fwOp.getOp().equals("IN")) {
			List<ApplicationDiskResource> resources = new ArrayList<>();
			String fVal = fwOp.getValue();
			// Splits the IN value on commas into a set, so a repeated key yields one resource:
			// a,b,a gives a and b.
			Set<String>  diskPks = StringUtils.commaDelimitedListToSet(fVal);
			for(String pk : diskPks) {
				// Only the presence of a parentPk filter is checked, not its value. When present,
				// the overload that also receives queryOptions is used.
				if(parentFilter != null ) {
					resources.add(applicationDiskResourceAssembler.toVersionResource(pk, sessionId, queryOptions));
				} else {
					resources.add(applicationDiskResourceAssembler.toVersionResource(pk, sessionId));
				}
			}
			BaseResourceLinks links = new BaseResourceLinks();
			// The self link is B/version/<versionId>/disk, followed by the non-pagination query
			// string as its final segment.
			Link self = (((
							controllerLink.slash("version")).slash(versionId))
							.slash("disk")).slash(queryOptions.getNonPaginationParamsStr()).withSelfRel();
			links.setSelf(self);
			CollectionResource<ApplicationDiskResource> cRes = ResourceUtility.buildCollectionResource(
			 		resources, links, queryOptions, ApplicationController.class);
		 	return new ApplicationDisksResource(cRes);
		 }
		return null;
	}
}
