/*
 * Builds the navigation links for a single version copy: self, up, a related link to its version,
 * and on the resource path a source link to the search endpoint. The first buildLinks overload
 * keeps a fixed subset of query parameters unencoded. The second overload encodes every
 * non-pagination parameter. Links are stored in this object, the inherited self and up through
 * setSelf and setUp, so they are serialized with the resource it is attached to.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;
import com.syncsort.dp.xsb.commons.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class VersionCopyResourceLinks extends HypervisorCatalogBaseResourceLinks {

	private static final String FROM = "from";
	private static final String EMBED_COPIES = "embedCopies";
	private static final String OMIT_IF_NO_COPIES = "omitIfNoCopies";
	/**
	 * Set only by the resource-path buildLinks when a search filter string is supplied; otherwise
	 * it stays null.
	 */
	Link source;
	
	// This link can be used to link the version
	Link version;

	public VersionCopyResourceLinks(String hypervisorId, String fromParam) {
		super(hypervisorId, fromParam);
	}

	public Link getVersion() {
		return version;
	}

	public void setVersion(Link version) {
		this.version = version;
	}
	
	public Link getSource() {
		return source;
	}

	/**
	 * Version-id path. For hypervisor "h1", version "v1" and copy "c1", self is
	 * .../h1/version/v1/copy/c1 followed by the formatted query, up drops the copy id, and related
	 * stops at the version.
	 */
	void buildLinks(String hypervisorId, String versionId, String id, String fromParam, BaseQueryOptions queryOptions)
	{
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
		String formattedQueryParams = formatQueryParams(queryOptions);
		
		// self ( base controller link + hypervisor id + version/id + copy/id )
		Link self = controllerLink
				.slash(hypervisorId)
				.slash("version")
				.slash(versionId)
				.slash("copy")
				.slash(id)
				.slash(formattedQueryParams)
				.withSelfRel();
				
		// Up ( base controller link + hypervisor id + version/id + "copy" )
		Link up =controllerLink
				.slash(hypervisorId)
				.slash("version")
				.slash(versionId)
				.slash("copy")
				.slash(formattedQueryParams)
				.withRel("up");
		
		// related ( base controller link + hypervisor id + version/id )
		Link versionLink = controllerLink				
				.slash(hypervisorId)
				.slash("version")
				.slash(versionId)
				.slash(formattedQueryParams)
				.withRel("related");
		
		setSelf(self);
		setUp(up);
		setVersion(versionLink);
	}

	/**
	 * Keeps only from, vmId, embedCopies and omitIfNoCopies, in that order, joined by "&". For
	 * example, from=x and vmId=5 give "?from=x&vmId=5", and with none present the result is just
	 * "?". Values are not URL-encoded here.
	 */
	private static String formatQueryParams(BaseQueryOptions queryOptions) {
		List<String> copiesQueryParams = new ArrayList<>();
		Map<String, Object> queryParams = queryOptions.getNonPaginationParams();
		addParameterIfIncluded(copiesQueryParams, queryParams, FROM);
		addParameterIfIncluded(copiesQueryParams, queryParams, "vmId");
		addParameterIfIncluded(copiesQueryParams, queryParams, EMBED_COPIES);
		addParameterIfIncluded(copiesQueryParams, queryParams, OMIT_IF_NO_COPIES);

		return "?" + String.join("&", copiesQueryParams);
	}

	/**
	 * A key that is present but maps to null still renders as "param=null".
	 */
	private static void addParameterIfIncluded(List<String> copiesQueryParams, Map<String, Object> queryParams, String param) {
		if (queryParams.containsKey(param)) {
			copiesQueryParams.add(param + "=" + queryParams.get(param));
		}
	}


	/**
	 * Resource path: self and up sit under hypervisorId/resourceType/resourceId/copy, while
	 * related points to the composed version id under the version path.
	 */
	void buildLinks(String hypervisorId, String resourceType, String resourceId, String versionId, String id, String fromParam, String searchfilter, BaseQueryOptions queryOptions)
	{
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
		String formattedQueryParams = LinkUtility.formatAndEncodeQueryParameters(queryOptions.getNonPaginationParams());
		
		// self ( base controller link + hypervisor id + resource type/id + copy/id )
		Link self = controllerLink
				.slash(hypervisorId)
				.slash(resourceType)
				.slash(resourceId)
				.slash("copy")
				.slash(id)
				.slash(formattedQueryParams)
				.withSelfRel();
				
		// Up ( base controller link + hypervisor id + resource type/id + "copy" )
		Link up =controllerLink
				.slash(hypervisorId)
				.slash(resourceType)
				.slash(resourceId)
				.slash("copy")
				.slash(formattedQueryParams)
				.withRel("up");
		
		// related ( base controller link + hypervisor id + version/id )
		Link versionLink = controllerLink				
				.slash(hypervisorId)
				.slash("version")
				.slash(versionId)
				.slash(formattedQueryParams)
				.withRel("related");
		
		if (searchfilter != null) {
			// Reuses the scheme and host of the controller link but replaces its path with the
			// search endpoint. The filter string is URL-encoded into the "filter" query parameter
			// of a link with rel "related".
			UriComponentsBuilder ucb = controllerLink.toUriComponentsBuilder();
			ucb.replacePath("/api/endeavour/search");
			String sourceUrl = ucb
					.queryParam("filter", StringUtils.encodeURL(searchfilter))
					.build().toString();
			source = Link.of(sourceUrl, "related");
		}
		
		setSelf(self);
		setUp(up);
		setVersion(versionLink);
	}

}
