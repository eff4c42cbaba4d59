/*
 * Builds paged collection responses for the storage classes of one instance, as a catalog listing,
 * a listing whose links carry the request's catalog parameters, or each class's version at one
 * session. Each path fetches classes from ApplicationDataProvider, converts each one through
 * StorageClassResourceAssembler, and sets a self link under ApplicationController. It then passes
 * the list, links and options to ResourceUtility.buildCollectionResource and wraps the result in
 * StorageClassesResource.
 */
package com.seldevel.ecx.api.application.resource.storageclass;

import com.seldevel.ecx.api.application.controller.AppControllerInfos;
import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.type.StorageClass;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageClassesResourceAssembler {

	@Autowired
	private ApplicationDataProvider applicationDataProvider;

	@Autowired
	private StorageClassResourceAssembler storageClassResourceAssembler;

	/**
	 * {@link AppControllerInfos} to get Information about Application Controllers
	 */
	@Autowired
	private AppControllerInfos appControllerInfos;

	/**
	 * Method used to convert StorageClass data to StorageClasses resource
	 * 
	 * @param applicationType
	 * @param queryOptions
	 * @param instanceId
	 * @return
	 */
	public StorageClassesResource toCatalogResource(String applicationType, BaseQueryOptions queryOptions,
			String instanceId) {
		String parentPk = instanceId;

		// Filters from the query options are passed through unchanged. The last argument is false
		// here and true in toResource, which otherwise follows the same steps.
		List<StorageClass> storageClasses = applicationDataProvider.getStorageClasses(parentPk,
				queryOptions.getFilters(), null, false);

		List<StorageClassResource> resources = new ArrayList<StorageClassResource>();
		for (StorageClass storageClass : storageClasses) {
			resources.add(storageClassResourceAssembler.toCatalogResource(storageClass, instanceId, applicationType));
		}

		BaseResourceLinks links = new BaseResourceLinks();
		// The self link path is the application's endpoint, then
		// storageclass/<instanceId>/storageclass, then the fixed ?from=recovery segment that the
		// element catalog links also use.
		Link self = WebMvcLinkBuilder.linkTo(ApplicationController.class).slash(appControllerInfos.getEndpoint(applicationType))
				.slash("storageclass").slash(instanceId).slash("storageclass")
				.slash("?from=recovery").withSelfRel();
		links.setSelf(self);

		// Adding 'storageClass.' to the sort criteria
		if (queryOptions.getSorters() != null)
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				// Each sort property gets a prefix so it names a field of the nested storageClass,
				// so a sorter on name becomes storageClass.name. The sorters are changed in place,
				// so passing the same options object through again adds a second prefix.
				sortItem.setProperty("storageClass." + sortItem.getProperty());
			}

		CollectionResource<StorageClassResource> resource = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, ApplicationController.class);

		return new StorageClassesResource(resource);
	}

	/**
	 * Method used to convert StorageClass data to StorageClasses resource
	 * 
	 * @param applicationType
	 * @param queryOptions
	 * @param instanceId
	 * @return
	 */
	public StorageClassesResource toResource(String applicationType, BaseQueryOptions queryOptions, String instanceId) {
		// These catalog-related request parameters become one trailing path segment on the
		// collection self link and on every element's links.
		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);
		List<StorageClass> storageClasses = applicationDataProvider.getStorageClasses(instanceId,
				queryOptions.getFilters(), null, true);

		List<StorageClassResource> resources = new ArrayList<StorageClassResource>();
		for (StorageClass storageClass : storageClasses) {
			// Each element resolves its storage profile names only when its class has a metadata
			// path.
			resources.add(
					storageClassResourceAssembler.toResource(storageClass, instanceId, applicationType, fromParam));
		}

		BaseResourceLinks links = new BaseResourceLinks();
		Link self = WebMvcLinkBuilder.linkTo(ApplicationController.class).slash(appControllerInfos.getEndpoint(applicationType))
				.slash("storageclass").slash(instanceId).slash("storageclass")
				.slash(fromParam).withSelfRel();
		links.setSelf(self);

		// Adding 'storageClass.' to the sort criteria
		if (queryOptions.getSorters() != null)
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				// The same in-place prefixing happens here as in toCatalogResource.
				sortItem.setProperty("storageClass." + sortItem.getProperty());
			}

		CollectionResource<StorageClassResource> resource = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, ApplicationController.class);

		return new StorageClassesResource(resource);
	}

	/**
	 * Method to convert internal XSB StorageClass object to Rest StorageClass
	 * resource for a given application.
	 * 
	 * @param versionId
	 * @param queryOptions
	 * @return
	 */
	public BaseResourceSupport toVersionResource(String versionId, BaseQueryOptions queryOptions) {
		// ApplicationUtil splits the version id into an object id and a session id. The object id
		// is then used as the instance whose classes are listed.
		ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId);
		String objId = objInfo.objId;
		String sessionId = objInfo.sessionId;
		BaseResourceSupport resource = toVersionResource(objId, sessionId, queryOptions);
		return resource;
	}

	/**
	 * @param instanceId
	 * @param sessionId
	 * @param queryOptions
	 * @return
	 */
	private BaseResourceSupport toVersionResource(String instanceId, String sessionId, BaseQueryOptions queryOptions) {
		List<StorageClassResource> resources = new ArrayList<StorageClassResource>();

		// The instance's classes are listed without filters, whatever the query options hold. The
		// options only shape each class's copies and the paging.
		List<StorageClass> storageClasses = applicationDataProvider.getStorageClasses(instanceId, null, null, false);

		for (StorageClass storageClass : storageClasses) {

			String storageClassId = storageClass.getPrimaryKey();
			// Any exception while loading a class's version at this session skips that class. The
			// collection can therefore hold fewer elements than there are classes, or none at all.
			try {
				resources.add(storageClassResourceAssembler.toVersionResource(storageClassId, sessionId, queryOptions));
			} catch (Exception e) {
				continue;
			}
		}

		BaseResourceLinks links = new BaseResourceLinks();

		// With instance 7 and session 42, the path becomes version/instance.7.42/storageclass.
		WebMvcLinkBuilder selfLink = WebMvcLinkBuilder.linkTo(ApplicationController.class).slash("version")
				.slash("instance." + instanceId + '.' + sessionId).slash("storageclass");

		Map<String, Object> nonPaginationParams = queryOptions.getNonPaginationParams();

		Link self = LinkUtility.createParamsLink(selfLink.toUriComponentsBuilder(), "self", nonPaginationParams);

		links.setSelf(self);
		CollectionResource<StorageClassResource> cRes = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, ApplicationController.class);

		return new StorageClassesResource(cRes);

	}
}
