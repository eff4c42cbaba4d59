/*
 * Builds paged collections of instance resources by loading InstanceInfo records from
 * ApplicationDataProvider and converting each through InstanceResourceAssembler, in full or
 * catalog form. One pair of methods lists all instances of an application type. The other lists
 * the members of a database group, marking the primary and the secondaries and honouring a
 * primaryInstance filter. Any instance whose conversion throws ApplicationServerNotExistException
 * is left out rather than failing the whole list. Each collection gets its own links and is paged
 * through ResourceUtility with the caller's query options.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.controller.ApplicationControllerInfo;
import com.seldevel.ecx.api.application.domain.ApplicationServerNotExistException;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class InstancesResourceAssembler {
	
	@Autowired
	private InstanceResourceAssembler instanceResourceAssembler;

	@Autowired
	private ApplicationDataProvider applicationDataProvider;

	/**
	 * Lists instances of the controller's application type that match the filters, converts each
	 * in full form, and carries the request's catalog-related parameters into every link as
	 * fromParam.
	 */
	public ApplicationInstancesResource toResource(BaseQueryOptions queryOptions, Permission permission, ApplicationControllerInfo applicationControllerInfo) {
		List<InstanceInfo> xList = getInstances(applicationControllerInfo.getApplicationType(), queryOptions.getFilters());
		List<ApplicationInstanceResource> resources = new ArrayList<>();
		// SQL handling depends on the type name alone, compared ignoring case, so both "sql" and
		// "SQL" enable it.
		boolean sql = applicationControllerInfo.getApplicationType().equalsIgnoreCase("SQL");
		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);

		//convert each db resource into a hateoas resource
		for (InstanceInfo instanceInfo: xList) {
			try {
				InstanceResource iResource = instanceResourceAssembler.toResource(instanceInfo, sql, applicationControllerInfo, fromParam);
				if (iResource != null) {
					resources.add(iResource);
				}
			} catch (ApplicationServerNotExistException e) {
				//don't add in the returning list in case application server doesn't exist
			}
		}
		// These collection links are built from the controller's endpoint, while the group
		// listings build theirs from the application type.
		ApplicationInstancesResourceLinks links = new ApplicationInstancesResourceLinks(applicationControllerInfo.getEndpoint());
		links.buildLinks("instance", fromParam);

		CollectionResource<ApplicationInstanceResource> cRes = ResourceUtility.buildCollectionResource(resources, links, 
				queryOptions, ApplicationController.class);

		return new ApplicationInstancesResource(cRes);
	}

	private List<InstanceInfo> getInstances(String applicationType, Filters filters) {

		// Passes true as the provider's last argument, where the catalog listing passes false.
		List<InstanceInfo> children = applicationDataProvider.getInstances(applicationType, filters, null, true);

		return children;
	}

	/**
	 * Lists a database group's members in full form; without a primary instance key the result is
	 * empty, even when secondaries exist.
	 */
	public ApplicationInstancesResource toResource(String groupId, BaseQueryOptions queryOptions, ApplicationControllerInfo applicationControllerInfo) {
		DatabaseGroupInfo databaseGroupInfo = applicationDataProvider.getDbGroup(groupId, null, true);
		List<ApplicationInstanceResource> resources = new ArrayList<>();

		//convert each db resource into a hateoas resource
		String primaryInstancePk = databaseGroupInfo.getPrimaryInstancePk();
		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);
		if (primaryInstancePk != null) { 
			// null means there is no filter, so both primary and secondaries are included; true
			// keeps only the primary, and false keeps only the secondaries.
			Boolean primary = primaryOnly(queryOptions);
			if (primary == null || primary == true) { //all or primary only
				try {
					// The primary is loaded by key with SQL handling off and then flagged as
					// primary.
					InstanceResource resource = instanceResourceAssembler.toResource(primaryInstancePk, false, applicationControllerInfo, fromParam);
					resource.setPrimaryInstance(true);
					resources.add(resource);
				} catch (ApplicationServerNotExistException e) {
					//don't add in the returning list in case application server doesn't exist
				}

			} 

			if (primary == null || primary == false) {  //all or secondary only
				List<String> secondaryInstancePks = databaseGroupInfo.getSecondaryInstancePks();
				if (secondaryInstancePks != null && !secondaryInstancePks.isEmpty()) {
					// Secondaries are fetched in one call by key; a null result adds nothing.
					List<InstanceInfo> nodes = applicationDataProvider.getInstances(secondaryInstancePks, null, true);
					if (nodes != null) {
						for (InstanceInfo item: nodes) {
							try {
								InstanceResource resource = instanceResourceAssembler.toResource(item, false, applicationControllerInfo, fromParam);
								resource.setPrimaryInstance(false);
								resources.add(resource);
							} catch (ApplicationServerNotExistException e) {
								//don't add in the returning list in case application server doesn't exist
							}
						}
					}
				}
			}   
		}

		ApplicationInstancesResourceLinks links = new ApplicationInstancesResourceLinks(applicationControllerInfo.getApplicationType());
		links.buildDbGroupLinks(groupId);

		CollectionResource<ApplicationInstanceResource> cRes = ResourceUtility.buildCollectionResource(resources, links, 
				queryOptions, ApplicationController.class);

		return new ApplicationInstancesResource(cRes);
	}


	/**
	 * Returns true only for "primaryInstance = true", with the value compared ignoring case. Any
	 * other operator or value yields false, e.g. "primaryInstance = false" or "primaryInstance !=
	 * true". A missing filter or filter set yields null.
	 */
	private Boolean primaryOnly(BaseQueryOptions queryOptions) {

		Filters filters = queryOptions.getFilters();

		if (filters != null) {
			FilterWithOp primaryFilter = filters.getFilter("primaryInstance");

			if (primaryFilter != null) { 
				if (primaryFilter.getOp().equals("=") && primaryFilter.getValue().equalsIgnoreCase("true")){
					return true;
				}
				else {
					return false;
				}
			} 
		}

		return null;
	}

	/**
	 * Catalog form of the type listing; every instance gets catalog links, with SQL links when the
	 * type is SQL ignoring case, and the collection uses the version link set.
	 */
	public ApplicationInstancesResource toCatalogResource(BaseQueryOptions queryOptions, String applicationType) {

		//retrieve list of objects
		List<InstanceInfo> xList = getCatalogInstances(applicationType, queryOptions.getFilters());
		List<ApplicationInstanceResource> resources = new ArrayList<>();
		boolean sql = applicationType.equalsIgnoreCase("SQL");
		//convert each db resource into a hateoas resource
		for (InstanceInfo instanceInfo: xList) {
			try {
			InstanceCatalogResource resource = instanceResourceAssembler.toCatalogResource(instanceInfo, false, true, sql);
			resources.add(resource);
			} catch (ApplicationServerNotExistException e) {
				//don't add in the returning list in case application server doesn't exist
			}
		}

		ApplicationInstancesResourceLinks links = new ApplicationInstancesResourceLinks(applicationType);
		links.buildVersionLinks("instance");

		CollectionResource<ApplicationInstanceResource> cRes = ResourceUtility.buildCollectionResource(resources, links, 
				queryOptions, ApplicationController.class);

		return new ApplicationInstancesResource(cRes);
	}

	/**
	 * Catalog form of the group listing, following the same primary and secondary rules; the
	 * group's own application type chooses the link endpoint.
	 */
	public ApplicationInstancesResource toCatalogResource(String groupId, BaseQueryOptions queryOptions) {
		DatabaseGroupInfo dbGroup = applicationDataProvider.getDbGroup(groupId, false, false);
		List<ApplicationInstanceResource> resources = new ArrayList<>();

		//convert each db resource into a hateoas resource
		String primaryInstancePk = dbGroup.getPrimaryInstancePk();
		if (primaryInstancePk != null) {
			Boolean primary = primaryOnly(queryOptions);
			if (primary == null || primary == true) { //all or primary only
				try {
					// The String overload loads the primary and builds it with SQL off; its
					// catalog result is flagged as primary.
					InstanceResource resource = instanceResourceAssembler.toCatalogResource(primaryInstancePk, false);
					resource.setPrimaryInstance(true);
					resources.add(resource);
				} catch (ApplicationServerNotExistException e) {
				//don't add in the returning list in case application server doesn't exist
				} 
			} 

			if (primary == null || primary == false) {  //all or secondary only
				// Copying into a new list turns a null secondary list into an empty one, so the
				// emptiness check below covers both cases.
				List<String> secondaryInstancePks = new ArrayList<>();
				if (dbGroup.getSecondaryInstancePks() != null) {
					for (String item: dbGroup.getSecondaryInstancePks()) {
						secondaryInstancePks.add(item);
					}
				}
				if (!secondaryInstancePks.isEmpty()) {
					List<InstanceInfo> nodes = applicationDataProvider.getInstances(secondaryInstancePks, null, false);
					if (nodes != null) {
						for (InstanceInfo item: nodes) {
							try {
								InstanceCatalogResource resource = instanceResourceAssembler.toCatalogResource(item, false);
								resource.setPrimaryInstance(false);
								resources.add(resource);
							} catch (ApplicationServerNotExistException e) {
							//don't add in the returning list in case application server doesn't exist
							}
						}
					}
				}
			}
			
		}

		ApplicationInstancesResourceLinks links = new ApplicationInstancesResourceLinks(dbGroup.getApplicationType());
		links.buildDbGroupLinks(groupId);

		CollectionResource<ApplicationInstanceResource> cRes = ResourceUtility.buildCollectionResource(resources, links, 
				queryOptions, ApplicationController.class);

		return new ApplicationInstancesResource(cRes);
	}

	private List<InstanceInfo> getCatalogInstances(String applicationType, Filters filters) {
		
		// Loads with false as the provider's last argument, the same flag the single catalog
		// lookup uses.
		List<InstanceInfo> children = applicationDataProvider.getInstances(applicationType, filters, null, false);

		return children;
	}
}
