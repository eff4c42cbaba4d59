/*
 * Produces the JSON listing of all application types the caller may see. It reads the type set
 * from ApplicationDataProvider, choosing its form by whether the query comes from recovery. It
 * keeps the types that have registered controller info and pass the RBAC check, and fetches each
 * type's resource from that type's own endpoint through the REST client. It then wraps the results
 * in a collection with a self link and a "volumes" related link. The collection is serialized with
 * a private ObjectMapper that carries a name mixin.
 */
package com.seldevel.ecx.api.application.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.application.controller.AppControllerInfos;
import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.controller.ApplicationControllerInfo;
import com.seldevel.ecx.api.application.domain.ApiApplicationRestClient;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Authorize;
import com.seldevel.ecx.api.application.rbac.Path;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationsResourceAssembler {

	@Autowired
	private ApplicationResourceAssembler applicationResourceAssembler;

	/**
	 * Built in init rather than injected, because it needs a collection mixin applied. It stays
	 * null on an instance created outside the container.
	 */
	private ObjectMapper mapper;

	@Autowired
	private AppControllerInfos appControllerInfos;

	@Autowired
	private Authorize authorize;

	@Autowired
	private ApiApplicationRestClient apiApplicationRestClient;
	
	@Autowired
	private ApplicationDataProvider applicationDataProvider;

	/**
	 * Runs once after injection, so the mapper exists before toResource is first called.
	 */
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, ApplicationsResourceNameMixin.class);
	}

	public String toResource(BaseQueryOptions queryOptions, Permission permission) {

		CollectionResource<ApplicationResource> resource = buildApplicationsResource(queryOptions, permission);

		return ApplicationUtil.jsonToString(mapper, resource);
	}

	private CollectionResource<ApplicationResource> buildApplicationsResource(BaseQueryOptions queryOptions,
			Permission permission) {
		WebMvcLinkBuilder builder = linkTo(ApplicationController.class);

		Set<String> appTypesInDB = null;
		String requestParams = null;

		// The recovery case asks the provider with false and the normal case with true. The
		// catalog request parameters, possibly null, are threaded into every link below.
		boolean isFromRecovery = ApplicationUtil.isFromRecovery(queryOptions);
		requestParams = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);

		if (isFromRecovery) {
			appTypesInDB = applicationDataProvider.getApplicationTypes(false);
		} else {
			appTypesInDB = applicationDataProvider.getApplicationTypes(true);
		}

		List<ApplicationResource> resources = new ArrayList<ApplicationResource>();
		// Types that have no registered info, or fail the permission check, are skipped rather
		// than reported as errors.
		for (String appType : appTypesInDB) {
			ApplicationControllerInfo application = appControllerInfos.getInfo(appType);
			if (hasPermission(application, permission)) {
				resources.add(createResource(application, requestParams));
			}
		}

		BaseResourceLinks baselinks = new BaseResourceLinks();
		// The self link repeats the catalog parameters when there are any, so following it
		// reproduces the same query.
		if(requestParams != null ){
			baselinks.setSelf((builder.slash(requestParams)).withSelfRel());
		}else{
			baselinks.setSelf((builder).withSelfRel());
		}

		CollectionResource<ApplicationResource> retVal = ResourceUtility.buildCollectionResource(resources, baselinks,
				null, queryOptions, ApplicationController.class);

		// Wraps the built links so that an extra named "volumes" related link can be added. It
		// points to base/volume, or to base/volume/params when parameters exist.
		LinkHash hashLinks = new LinkHash((BaseResourceLinks) retVal.getLinks());
		if (requestParams != null){  
			hashLinks.add("volumes").withRelatedHref((builder.slash("volume").slash(requestParams).toString()));
		} else {
			hashLinks.add("volumes").withRelatedHref((builder.slash("volume").toString()));
		}
		
		retVal.setLinks(hashLinks);

		return retVal;
	}

	/**
	 * The parameter is reassigned only locally, so each loop iteration starts from the caller's
	 * original value. For example, "P" becomes "P&parenturl=" plus the controller URL, and null
	 * becomes "?parenturl=" plus that URL. The target endpoint then roots its links at this
	 * controller.
	 */
	private ApplicationResource createResource(ApplicationControllerInfo info, String requestParams) {

		if (requestParams != null) {
			requestParams = requestParams + "&parenturl=";
			requestParams = requestParams + linkTo(ApplicationController.class).toString();
		} else {
			requestParams = "?parenturl=" + linkTo(ApplicationController.class).toString();
		}

		// Fetches the type's description from its own endpoint and rebuilds it from the returned
		// JSON node.
		JsonNode node = apiApplicationRestClient.getByPath(info.getEndpoint() + requestParams);
		return applicationResourceAssembler.toResource(node);
	}

	/**
	 * Missing info always fails. A null permission skips the RBAC check entirely, and otherwise
	 * the application's RBAC path must grant the permission.
	 */
	private boolean hasPermission(ApplicationControllerInfo info, Permission permission) {
		return info != null && (permission == null
				|| (authorize.hasPermission(Path.getApplicationPath(info.getRbacName()), permission)));
	}
}
