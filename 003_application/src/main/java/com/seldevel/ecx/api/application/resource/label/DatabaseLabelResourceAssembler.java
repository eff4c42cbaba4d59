/*
 * Builds DatabaseLabelResource objects for three views (live label, catalog label, label version),
 * plus the ApplicationVersionsResource listing of a label's versions. Data comes from
 * ApplicationDataProvider. Live views add storage profile names through
 * ApplicationResourceAssociation, and version views add copies from ApplicationVersionCopy,
 * rendered by VersionCopyResourceAssembler. Overloads that take an id fetch the record first, then
 * delegate to the overload taking a DatabaseLabelInfo, which assembles the resource. Link building
 * is left to DatabaseLabelResourceLinks; live and catalog views root it at the endpoint
 * AppControllerInfos gives for the application type.
 */
package com.seldevel.ecx.api.application.resource.label;

import com.seldevel.ecx.api.application.controller.AppControllerInfos;
import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.resource.ApplicationVersionsResource;
import com.seldevel.ecx.api.application.util.ApplicationLocationParams;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.api.application.versioncopy.ApplicationVersionCopy;
import com.seldevel.ecx.api.application.versioncopy.VersionCopy;
import com.seldevel.ecx.api.application.versioncopy.VersionCopyResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationResourceAssociation;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class DatabaseLabelResourceAssembler {
	@Autowired
	private ApplicationDataProvider applicationDataProvider;
	@Autowired
	private AppControllerInfos appControllerInfos;
	@Autowired
	ApplicationVersionCopy applicationVersionCopy;
	@Autowired
	private VersionCopyResourceAssembler versionCopyResourceAssembler;
	@Autowired
	private ApplicationResourceAssociation applicationAssociationUtil;
	
	/**
	 * Argument order differs between overloads: labelId comes first in the next one, and the core
	 * overload takes label, instanceId, applicationType. This path passes true to
	 * getDatabaseLabel, where toCatalogResource passes false.
	 */
	public DatabaseLabelResource toResource(
				String applicationType, String instanceId, String labelId, 
				String fromParam) {
		DatabaseLabelInfo dbLabelInfo 	= applicationDataProvider.getDatabaseLabel(labelId, null, true);
		return toResource(dbLabelInfo, instanceId, applicationType, fromParam);		
	}

	/**
	 * Passes a null instance id, so the links are built directly under the application endpoint
	 * and no instance link is set.
	 */
	public DatabaseLabelResource toResource
			(String labelId, String applicationType, String fromParam) {
		DatabaseLabelInfo dbLabelInfo 	= applicationDataProvider.getDatabaseLabel(labelId, null, true);
		return toResource(dbLabelInfo, null, applicationType, fromParam);		
	}

	/**
	 * Requires non-null alternate paths, because the HashSet copy constructor throws on null.
	 * Storage profiles are resolved in two steps: first the ids for the metadata path and
	 * alternate paths, then the names for those ids.
	 */
	public DatabaseLabelResource toResource(
				DatabaseLabelInfo dbLabel, String instanceId, 
				String applicationType, String fromParam) {
		Set<String> altPaths 			= new HashSet<>(dbLabel.getAlternatePaths());
		List<Long> storageProfileIds 	= applicationAssociationUtil
												.getIncludedStorageProfileIds(
													dbLabel.getMetadataPath(), 
													altPaths);
		List<String> storageProfiles 	= applicationAssociationUtil.getStorageProfileNames( 
																	storageProfileIds );
		DatabaseLabelResource resource 	= new DatabaseLabelResource();
		resource.setDbLabel(dbLabel);
		resource.setStorageProfiles(storageProfiles);
		DatabaseLabelResourceLinks links = new DatabaseLabelResourceLinks(appControllerInfos.getEndpoint(applicationType));
		// The links use the label's own primary key, never an id supplied by the caller.
		links.buildLinks(instanceId, dbLabel.getPrimaryKey(), fromParam);
		resource.setLinks(links);
		return resource;
	}

	public DatabaseLabelResource toCatalogResource(String applicationType, String instanceId, String labelId) {
		DatabaseLabelInfo dbLabelInfo = applicationDataProvider.getDatabaseLabel(labelId, null, false);
		return toCatalogResource(dbLabelInfo, instanceId, applicationType);		
	}
	/**
	 * The catalog view carries neither storage profiles nor copies. Its links pass a null parent
	 * label, so they sit under the instance or the bare endpoint and end in ?from=recovery.
	 */
	public DatabaseLabelResource toCatalogResource(DatabaseLabelInfo dbLabel, 
												   String instanceId, 
												   String applicationType) {
		DatabaseLabelResource resource = new DatabaseLabelResource();
		resource.setDbLabel(dbLabel);
		DatabaseLabelResourceLinks links = 
				new DatabaseLabelResourceLinks(appControllerInfos.getEndpoint(applicationType));
		String labelId = dbLabel.getPrimaryKey();
		links.buildCatalogLinks(instanceId, null, labelId);
		resource.setLinks(links);
		return resource;
	}
	
	/**
	 * With paretntLabelId set and instanceId null, the links nest under label/<paretntLabelId>. A
	 * non-null instanceId takes precedence, and the parent is then ignored.
	 */
	public DatabaseLabelResource toCatalogResource( 
		DatabaseLabelInfo dbLabel, String instanceId, 
		String paretntLabelId, String applicationType) {
		DatabaseLabelResource resource	= new DatabaseLabelResource();
		resource.setDbLabel(dbLabel);
		DatabaseLabelResourceLinks links = new DatabaseLabelResourceLinks(appControllerInfos.getEndpoint(applicationType));
		String labelId					 = dbLabel.getPrimaryKey();
		links.buildCatalogLinks(instanceId, paretntLabelId, labelId);
		resource.setLinks(links);
         return resource;
		}

	/**
	 * Fills copies from findCopies and sets only a self link of the form
	 * version/label.<pk>.<sessionId>; pk 7 with session 42 gives label.7.42. getSessionId must be
	 * non-null, or the longValue call throws.
	 */
	public DatabaseLabelResource toVersionResource(DatabaseLabelInfo version, BaseQueryOptions queryOptions) {
		List<VersionCopy> copies = findCopies(queryOptions, version);
		DatabaseLabelResource resource = new DatabaseLabelResource();
		resource.setDbLabel(version);
		resource.setCopies(versionCopyResourceAssembler.toResources(
				copies, "label",
				version.getPrimaryKey(),
				queryOptions));
		DatabaseLabelResourceLinks links = new DatabaseLabelResourceLinks("");
		links.buildVersionLinks(null, version.getPrimaryKey(), Long.toString(version.getSessionId().longValue()), false);
		resource.setLinks(links);
		return resource;
	}

	public DatabaseLabelResource toVersionResource(String labelId, String sessionId, BaseQueryOptions queryOptions) {
		DatabaseLabelInfo version = applicationDataProvider.getDatabaseLabelVersion(labelId, sessionId);
		return toVersionResource(version, queryOptions);
	}
	
	/**
	 * Splits the composite version id into object id and session through ApplicationUtil, then
	 * reuses the fetch-and-assemble version path.
	 */
	public BaseResourceSupport toResource(String appType, String versionId, 
										  Permission permission, BaseQueryOptions queryOptions) {
		ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId);
		return toVersionResource(objInfo.objId, objInfo.sessionId, queryOptions);
	}

	public ApplicationVersionsResource toVersionsResource(
		String applicationType, String instanceId, 
		String labelId, BaseQueryOptions queryOptions) {
		// Location parameters taken from the query options go to the provider together with the
		// options. Each returned version is then assembled with its copies exactly as in
		// toVersionResource.
		ApplicationLocationParams locationParams = ApplicationUtil.getLocationParams(queryOptions);
		List<DatabaseLabelInfo> versions 		 = applicationDataProvider.getDatabaseLabelVersions(labelId, locationParams, queryOptions);
		
		List<BaseResourceSupport> resources = new ArrayList<>();
		for (DatabaseLabelInfo version : versions) {
			resources.add(toVersionResource(version, queryOptions));
		}
		BaseResourceLinks links 		= new BaseResourceLinks();
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationController.class);
		// The self path is <applicationType>/instance/<instanceId>/label/<labelId>/version, with
		// the non-pagination query parameters added through LinkUtility.
		WebMvcLinkBuilder selfLink 		 = ((
													(((controllerLink.slash(applicationType))
													.slash("instance")).slash(instanceId))
													.slash("label")).slash(labelId)).
													slash("version");
		Map<String, Object> nonPaginationParams = queryOptions.getNonPaginationParams();
		Link self = LinkUtility.createParamsLink(UriComponentsBuilder.
											fromUri(selfLink.toUri()), "self", nonPaginationParams);
		links.setSelf(self);
		 CollectionResource<BaseResourceSupport> cRes = ResourceUtility
					.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
		return new ApplicationVersionsResource(cRes);
	}
	/**
	 * Looks copies up by the version's session id as a string, its object type and its primary
	 * key. It passes queryOptions.copy() rather than the caller's options object.
	 */
	private List<VersionCopy> findCopies(BaseQueryOptions queryOptions, DatabaseLabelInfo version){
		return applicationVersionCopy
						.getCopies(version.getSessionId().toString(), 
							version.getObjectType(), 
							version.getPrimaryKey(), 
							queryOptions.copy());
	}
	/**
	 * The provider picks the latest version from the label id, location parameters and query
	 * options, and the result is assembled like any other version.
	 */
	public DatabaseLabelResource toLatestVersionResource(
			String instanceId, String labelId, BaseQueryOptions queryOptions) {
		ApplicationLocationParams locationParams = ApplicationUtil.getLocationParams(queryOptions);
		DatabaseLabelInfo version = applicationDataProvider.getLatestDatabaseLabelVersion(labelId, 
																						  locationParams, 
																						  queryOptions);
		DatabaseLabelResource resource = toVersionResource(version, queryOptions);
		return resource;
	}
}
