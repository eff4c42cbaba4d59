package com.seldevel.ecx.api.application.search;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.domain.ApplicationServerNotExistException;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Authorize;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.resource.ApplicationDatabaseResource;
import com.seldevel.ecx.api.application.resource.ApplicationSearchResource;
import com.seldevel.ecx.api.application.resource.DatabaseResourceAssembler;
import com.seldevel.ecx.api.application.resource.InstanceResource;
import com.seldevel.ecx.api.application.resource.InstanceResourceAssembler;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFolderResource;
import com.seldevel.ecx.api.application.resource.dbfolder.DatabaseFolderResourceAssembler;
import com.seldevel.ecx.api.application.resource.label.DatabaseLabelResource;
import com.seldevel.ecx.api.application.resource.label.DatabaseLabelResourceAssembler;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationObjectDTO;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The class ApplicationResourceSearch.java. Performs search operations on the
 * application resources
 */

public class ApplicationResourceSearch {

	@Autowired
	private DatabaseResourceAssembler databaseResourceAssembler;

	@Autowired
	private DatabaseFolderResourceAssembler databaseFolderResourceAssembler;

	@Autowired
	private DatabaseLabelResourceAssembler databaseLabelResourceAssembler;

	@Autowired
	private InstanceResourceAssembler instanceResourceAssembler;

	@Autowired
	private Authorize authorize;

	@Autowired
	private SecurityHelper securityHelper;

	@Autowired
	private ApplicationDataProvider applicationDataProvider;

	/**
	 * Searches for application resources matching the provided criteria, and
	 * returns the results wrapped in the appropriate resource objects. The
	 * criteria are specified in the query body and as search filters in query
	 * parameters.
	 *
	 * @param applicationType
	 *            the application type
	 * @param resourceType
	 *            the resource type to search for
	 * @param queryBody
	 *            the body of the search query
	 * @param maskedonly
	 *            if {@code true}, only masked resources are searched
	 * @param caseSensitive
	 *            if {@code true}, the search is case-sensitive
	 * @param queryOptions
	 *            contains filters and other query parameters
	 * @return a search resource object containing the object matching the
	 *         criteria
	 */
	public BaseResourcesSupport search(String applicationType,
			String resourceType, Map<String, Object> queryBody,
			boolean maskedonly, boolean caseSensitive,
			BaseQueryOptions queryOptions) {

		ApplicationSearchResourceLinks links = new ApplicationSearchResourceLinks();
		links.buildLinks(applicationType, queryOptions.getNonPaginationParamsStr());

		Permission perm = Permission.READ;
		if (!maskedonly && !securityHelper.isNativeAdminUser()
				&& authorize.byApplicationResourceType(Permission.MASKEDONLY, "applicationinstance")) {
			maskedonly = true;
			perm = Permission.MASKEDONLY;
		}

		// set up search parameters
		ApplicationResourceSearchParams searchParams = ApplicationResourceSearchParams
				.fromSearchApiParams(queryBody);
		if (resourceType != null) {
			searchParams.addResourceType(resourceType);
		}

		if (searchParams.getResourceTypes().isEmpty()) {
			searchParams.getResourceTypes().add("folder");
			searchParams.getResourceTypes().add("database");
		}

		// get the filter values
		boolean noStorageProfile = "true".equals(queryOptions
				.getAndRemoveFilterValue("unprotected"));
		String storageProfileName = queryOptions
				.getAndRemoveFilterValue("storageProfileName");

		boolean isFromHLO = ApplicationUtil.isFromHLO(queryOptions);
		Boolean maskedonlyParam = maskedonly;

		// perform the search
		List<ApplicationObjectDTO> allObjects = new ArrayList<>();
		for (String type : searchParams.getResourceTypes()) {
			if (!isSearchSupported(type)) {
				continue;
			}
			List<ApplicationObjectDTO> objList = null;
			searchParams.setResourceType(type);

			if ("instance".equals(type)) {
				objList = applicationDataProvider.searchInstances(applicationType, searchParams,
						queryOptions.getFilters(), caseSensitive,
						maskedonlyParam, isFromHLO);
			} else {
				objList = applicationDataProvider.searchResources(applicationType, searchParams,
						queryOptions.getFilters(), caseSensitive,
						maskedonlyParam, isFromHLO);
			}
			if (objList != null) {
				for (ApplicationObjectDTO object : objList) {
					allObjects.add(object);
				}
			}
		}

		String fromParam = ApplicationUtil
				.getCatalogRelatedRequestParams(queryOptions);
		// build resources for the returned objects
		List<BaseResourceSupport> resources = toResources(applicationType,
				allObjects, noStorageProfile, storageProfileName, isFromHLO, fromParam, perm);

		// build the collection resource
		CollectionResource<BaseResourceSupport> cRes = ResourceUtility
				.buildCollectionResource(resources, links, queryOptions,
						ApplicationController.class);
		return new ApplicationSearchResource<BaseResourceSupport>(cRes);
	}

	/**
	 * Tells whether search is currently supported for the given resource type.
	 * Search is implemented only for certain resource types.
	 *
	 * @param resourceType
	 *            the resource type to be searched
	 * @return {@code true} if search is supported for the given resource type
	 */
	private boolean isSearchSupported(String resourceType) {
		if ("database".equals(resourceType) || "folder".equals(resourceType)
				|| "instance".equals(resourceType)
				|| "label".equals(resourceType)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds resource objects from the DTOs that were returned by the search.
	 *
	 * @param applicationType
	 *            if specified, only databases of this application type will be
	 *            included in the result
	 * @param objList
	 *            the list of result DTOs
	 * @param unprotectedOnly
	 *            if {@code true}, only objects without storage profiles will be
	 *            included in the result
	 * @param storageProfileName
	 *            if this is specified, only objects protected under the given
	 *            storage profile will be included in the result
	 * @param isFromHLO
	 *            if {@code true}, catalog related information will be added to
	 *            the result resources
	 * @param fromParam
	 *            the catalog related request parameters
	 * @param perm
	 *            the permission required on a database resource
	 *
	 * @return a list of resource objects
	 */
	private List<BaseResourceSupport> toResources(String applicationType,
												 List<ApplicationObjectDTO> objList, boolean unprotectedOnly,
												 String storageProfileName, boolean isFromHLO,
												 String fromParam, Permission perm) {

		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for (ApplicationObjectDTO node : objList) {
			if (node instanceof DatabaseInfo) {
				DatabaseInfo dbNode = (DatabaseInfo) node;

				//Result may contain multiple types of applications
				if(applicationType!= null && !applicationType.isEmpty()
						&& !applicationType.equalsIgnoreCase(dbNode.getApplicationType())) {
					continue;
				}

				try {
					ApplicationDatabaseResource resource = null;
					if (isFromHLO) {
						resource = databaseResourceAssembler.toResource(dbNode, false, fromParam);
						if (!checkStorageProfile(resource.getStorageProfiles(), unprotectedOnly, storageProfileName)) {
							continue;
						}
					} else {
						resource = databaseResourceAssembler.toTimeZeroResource(dbNode, false);
					}
					if (resource != null && authorize.hasPermission(resource.getRbacPath(), perm)){
						resources.add(resource);
					}
				} catch (ApplicationServerNotExistException e) {
					// skip databases whose application server does not exist
					continue;
				} catch (IllegalArgumentException e) {
					// skip databases that cannot be converted
					continue;
				}
			} else if (node instanceof InstanceInfo) {

				InstanceResource resource = null;
				InstanceInfo instanceNode = (InstanceInfo) node;
				resource =instanceResourceAssembler.toCatalogResource(instanceNode,false);
				if(isFromHLO) {
					if(!checkStorageProfile(resource.getStorageProfiles(),unprotectedOnly,storageProfileName)) {
						continue;
					}
				}
				resources.add(resource);
			} else if (node instanceof DatabaseFolderInfo) {
				DatabaseFolderInfo dbFolderNode = (DatabaseFolderInfo) node;
				try {
					DatabaseFolderResource resource = null;
					if(isFromHLO) {
						resource = databaseFolderResourceAssembler.toResource(dbFolderNode,
								dbFolderNode.getInstancePk(),
								null,applicationType,fromParam);
						if(!checkStorageProfile(resource.getStorageProfiles(),unprotectedOnly,storageProfileName)) {
							continue;
						}
					}else {
						resource =  databaseFolderResourceAssembler.toCatalogResource(dbFolderNode,dbFolderNode.getParentPrimaryKey(),applicationType);
					}
					resources.add(resource);
				} catch (ApplicationServerNotExistException e) {
					// skip folders whose application server does not exist
					continue;
				} catch (IllegalArgumentException e) {
					// skip folders that cannot be converted
					continue;
				}
			} else if (node instanceof DatabaseLabelInfo) {
				DatabaseLabelInfo dbLabelNode = (DatabaseLabelInfo) node;
				try {
					DatabaseLabelResource resource = null;
					if(isFromHLO) {
						resource = databaseLabelResourceAssembler.toResource(dbLabelNode,
								dbLabelNode.getParentPrimaryKey(),
								applicationType,fromParam);
						if(!checkStorageProfile(resource.getStorageProfiles(),unprotectedOnly,storageProfileName)) {
							continue;
						}
					}else {
						resource = databaseLabelResourceAssembler.toCatalogResource(dbLabelNode, dbLabelNode.getParentPrimaryKey(),applicationType);
					}
					resources.add(resource);
				} catch (ApplicationServerNotExistException e) {
					// skip labels whose application server does not exist
					continue;
				} catch (IllegalArgumentException e) {
					// skip labels that cannot be converted
					continue;
				}
			}
		}
		return resources;
	}

	private boolean checkStorageProfile(List<String> storageProfiles,boolean unprotectedOnly,String storageProfileName) {
		if (unprotectedOnly && storageProfiles != null && storageProfiles.size() > 0) {
			return false;
		} else if (storageProfileName != null) {
			if (storageProfiles == null
					|| !storageProfiles.contains(storageProfileName)) {
				return false;
			}
		}
		return true;
	}
}
