/*
 * Serves read-only JSON GET endpoints over resource managers, the resources each manager lists,
 * and resource tokens, all read from one catalog provider. Each handler first makes sure the
 * shared provider field is connected, either directly or through a private helper that calls
 * setCatalogProviderIfNull. It then queries with a filter string built from ApiFilterUtils specs
 * on the upper-cased manager type, and sometimes on the resource id. BASEONLY criteria fetch
 * current records (limit 1 or 1024), and VERSIONONLY criteria fetch version records (limit 1024).
 * Results are wrapped in resource objects carrying link sets and returned with 200, or with 404
 * where a single-item lookup finds nothing.
 */
package com.seldevel.ecx.api.resourcemanager.controller;

import com.seldevel.ecx.api.resourcemanager.resources.ResourceManagerLinks;
import com.seldevel.ecx.api.resourcemanager.resources.ResourceManagerResource;
import com.seldevel.ecx.api.resourcemanager.resources.ResourceManagersLinks;
import com.seldevel.ecx.api.resourcemanager.resources.ResourceObjectLinks;
import com.seldevel.ecx.api.resourcemanager.resources.ResourceObjectResource;
import com.seldevel.ecx.api.resourcemanager.resources.ResourceTokenLinks;
import com.seldevel.ecx.api.resourcemanager.resources.ResourceTokenResource;
import com.seldevel.ecx.api.resourcemanager.resources.ResourceTokensLinks;
import com.seldevel.ecx.serviceprovider.resourcemanager.catalog.ResourceManagerDTO;
import com.seldevel.ecx.serviceprovider.resourcemanager.catalog.ResourceTokenDTO;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ResourceManagerController {

	/**
	 * Used only by setCatalogProviderIfNull, to open the catalog that provider is connected to.
	 */
	@Autowired
	CatalogFactory catalogFactory;
	
	/**
	 * Null until the first request and then shared by every handler; it is written only inside the
	 * synchronized setCatalogProviderIfNull.
	 */
	DTOCatalogProvider provider;
	
	/**
	 * Returns one element per manager type, hypervisor first and storage second, built by
	 * getResourceManagerResources.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/", 
        produces = { "application/json;charset=UTF-8" })

	public HttpEntity<CollectionResource<ResourceManagerResource>> getResourceManagers() {
		CollectionResource<ResourceManagerResource> resources = getResourceManagerResources();
		resources.setLinks(new ResourceManagersLinks());
		return new ResponseEntity<CollectionResource<ResourceManagerResource>>(resources, HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/{resourceManagerType}", 
        produces = { "application/json;charset=UTF-8" })

	public HttpEntity<ResourceManagerResource> getResourceManager(
			@PathVariable String resourceManagerType) {
		// A null from the helper means the query for this type returned no record, which is
		// answered with 404 below.
		ResourceManagerResource rtn = getResourceManagerResource(resourceManagerType);
		if(rtn == null){
			return new ResponseEntity<ResourceManagerResource>(HttpStatus.NOT_FOUND);
		}
		return new ResponseEntity<ResourceManagerResource>(rtn, HttpStatus.OK);
	}
	
	/**
	 * The handler answers 404 in two cases: when no manager matches the type, or when that manager
	 * lists no resource with the id.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{resourceManagerType}/{resourceId}", 
        produces = { "application/json;charset=UTF-8" })

	public HttpEntity<ResourceObjectResource> getResourceById(
			@PathVariable String resourceManagerType, @PathVariable String resourceId) {
		setCatalogProviderIfNull();
		// The comparison ignores case, so "storage" and "STORAGE" both take the prefix; for
		// example, id "42" becomes "VSNAP:SERVER:42" before matching, while other types match the
		// id unchanged.
		if(resourceManagerType.equalsIgnoreCase("storage")){
			resourceId = "VSNAP:SERVER:"+resourceId;
		}
		
		List<FilterSpec> filterSpecs = null; 
		// The type is upper-cased so that a lower-case path segment compares against the same
		// upper-case values that getResourceManagerResources filters on.
		filterSpecs = ApiFilterUtils.getFilterSpec("resourceManagerType", "=", resourceManagerType.toUpperCase());
		
		// The query is limited to one record; a type with no matching manager is answered with
		// not-found.
		List<ResourceManagerDTO> resourceManagers = provider.query(new ResourceManagerDTO(), 
			ApiFilterUtils.getFilterString(filterSpecs), null, 0, 1, CollectionCriteria.BASEONLY.name());
		if(resourceManagers.isEmpty()){
			return new ResponseEntity<ResourceObjectResource>(HttpStatus.NOT_FOUND);
		}
		ResourceManagerDTO resourceManager = resourceManagers.get(0);
		
		ResourceObjectResource rtn = null;
		// There is no break, so if several resources share the id the last one wins; if none
		// match, rtn stays null and the response is not-found.
		for(ResourceManagerDTO.ResourceDTO res : resourceManager.getResources()){
			// Unlike the type check, the id comparison is exact and case-sensitive, against the
			// prefixed id for storage.
			if(res.getResourceId().equals(resourceId)){
				rtn = new ResourceObjectResource(res);
				// The link is built from the id after any prefix was added, not from the raw path
				// value.
				rtn.setLinks(new ResourceObjectLinks(resourceManagerType, resourceId));
			}
		}		
		if(rtn == null){
			return new ResponseEntity<ResourceObjectResource>(HttpStatus.NOT_FOUND);
		}
		return new ResponseEntity<ResourceObjectResource>(rtn, HttpStatus.OK);
	}

	/**
	 * Spring prefers this literal pattern over the "/{resourceManagerType}" template, so a request
	 * for "/resourcetoken" reaches this handler instead of being read as a manager type.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/resourcetoken", 
        produces = { "application/json;charset=UTF-8" })

	public HttpEntity<CollectionResource<ResourceTokenResource>> getResourceTokens() {
		// Lists every current token with no filter; the status is 200 even when the collection is
		// empty.
		CollectionResource<ResourceTokenResource> resources = getResourceTokenResources();
		return new ResponseEntity<CollectionResource<ResourceTokenResource>>(resources, HttpStatus.OK);
	}
	
	/**
	 * No 404 is produced here: an unknown type or id yields an empty collection with 200.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{resourceManagerType}/{resourceId}/resourcetoken", 
	        produces = { "application/json;charset=UTF-8" })

		public HttpEntity<CollectionResource<ResourceTokenResource>> getResourceTokensByResourceId( 
				@PathVariable String resourceManagerType, @PathVariable String resourceId) {
			CollectionResource<ResourceTokenResource> resource = getResourceTokenResource(resourceManagerType, resourceId);
			return new ResponseEntity<CollectionResource<ResourceTokenResource>>(resource, HttpStatus.OK);
		}

	
	/**
	 * Retrieve all the version information about resource managers 
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/version", 
        produces = { "application/json;charset=UTF-8" })

	public HttpEntity<CollectionResource<ResourceManagerResource>> getResourceManagersVersions() {
		CollectionResource<ResourceManagerResource> resources = getResourceManagerResourcesVersions();
		// The collection gets the same link set as the base listing at "/"; each element gets its
		// own links in the helper.
		resources.setLinks(new ResourceManagersLinks());
		return new ResponseEntity<CollectionResource<ResourceManagerResource>>(resources, HttpStatus.OK);
	}

	/**
	 * Retrieve all version information about a particular resource managers.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{resourceManagerType}/version", 
        produces = { "application/json;charset=UTF-8" })

	public HttpEntity<CollectionResource<ResourceManagerResource>> getResourceManagerVersion(
			@PathVariable String resourceManagerType) {
		// An unknown type is not rejected; the query simply returns nothing, and the response is
		// an empty collection with 200.
		CollectionResource<ResourceManagerResource> rtn = getResourceManagerResourceVersions(resourceManagerType);
		return new ResponseEntity<CollectionResource<ResourceManagerResource>>(rtn, HttpStatus.OK);
	}

	
	/**
	 * Retrieve all versions of information about an resource provided by a resource manager 
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{resourceManagerType}/{resourceId}/version", 
        produces = { "application/json;charset=UTF-8" })

	public HttpEntity<CollectionResource<ResourceObjectResource>> getVersionResourceById(
			@PathVariable String resourceManagerType, @PathVariable String resourceId) {
		// The storage prefix is applied exactly as in getResourceById, so the id matching and the
		// links below use the prefixed value.
		setCatalogProviderIfNull();
		if(resourceManagerType.equalsIgnoreCase("storage")){
			resourceId = "VSNAP:SERVER:"+resourceId;
		}
		
		List<FilterSpec> filterSpecs = null; 
		filterSpecs = ApiFilterUtils.getFilterSpec("resourceManagerType", "=", resourceManagerType.toUpperCase());
		
		// Up to 1024 version records of the manager are fetched, and every one is scanned below.
		List<ResourceManagerDTO> resourceManagers = provider.query(new ResourceManagerDTO(), 
			ApiFilterUtils.getFilterString(filterSpecs), null, 0, 1024, CollectionCriteria.VERSIONONLY.name());
		
		CollectionResource<ResourceObjectResource> resources = new CollectionResource<ResourceObjectResource>();
		// A matching resource is added from every version record that contains it, so the result
		// holds one element per version; with no match it is empty and still 200.
		for(ResourceManagerDTO resourceManager : resourceManagers){
			for(ResourceManagerDTO.ResourceDTO res : resourceManager.getResources()){
				if(res.getResourceId().equals(resourceId)){
					ResourceObjectResource resource = new ResourceObjectResource(res);
					resource.setLinks(new ResourceObjectLinks(resourceManagerType, resourceId));
					resources.getElements().add(resource);
				}
			}
		}	
		// The collection link is built from the same prefixed id as each element's link.
		resources.setLinks(new ResourceObjectLinks(resourceManagerType, resourceId));
		return new ResponseEntity<CollectionResource<ResourceObjectResource>>(resources, HttpStatus.OK);
	}
	

	/**
	 * Retrieve the versions of resourcesTokens
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/resourcetokens/version", 
        produces = { "application/json;charset=UTF-8" })

	public HttpEntity<CollectionResource<ResourceTokenResource>> getResourceTokensVersions() {
		// This path uses the plural "resourcetokens", while the current-token listing uses
		// "/resourcetoken"; as a literal two-segment pattern, it is preferred over
		// "/{resourceManagerType}/version".
		CollectionResource<ResourceTokenResource> resources = getVersionResourceTokenResources();
		return new ResponseEntity<CollectionResource<ResourceTokenResource>>(resources, HttpStatus.OK);
	}
	
	/**
	 * Get version information of a resourceToken for a resource on a resource manager
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{resourceManagerType}/{resourceId}/resourcetoken/version", 
	        produces = { "application/json;charset=UTF-8" })

		public HttpEntity<CollectionResource<ResourceTokenResource>> getResourceTokensVersionsByResourceId( 
				@PathVariable String resourceManagerType, @PathVariable String resourceId) {
			// The result is always returned with 200; an empty collection means no token version
			// matched the type and id.
			CollectionResource<ResourceTokenResource> resource = getResourceTokenResourceVersions(resourceManagerType, resourceId);
			return new ResponseEntity<CollectionResource<ResourceTokenResource>>(resource, HttpStatus.OK);
		}
	

	
	/**
	 * Lazily connects to the "recovery" catalog on first use.
	 */
	private synchronized void setCatalogProviderIfNull() {
		// Because the method is synchronized, concurrent first requests connect only once; every
		// later call sees a non-null provider and returns without touching the factory.
		if(provider == null){
			provider = catalogFactory.getCatalog("recovery", null).connect(null);
		}
	}


	/**
	 * Builds exactly two elements, each from the first BASEONLY record returned for its type
	 * (query limit 1). The filter values are upper-case, while the link segments passed to
	 * buildLinks are lower-case.
	 */
	private CollectionResource<ResourceManagerResource> getResourceManagerResources() {
		setCatalogProviderIfNull();
		
		List<FilterSpec> hypervisorFilterSpecs = null; 
		hypervisorFilterSpecs = ApiFilterUtils.getFilterSpec("resourceManagerType", "=", "HYPERVISOR");
		ResourceManagerDTO hypervisorResourceManager = provider.query(new ResourceManagerDTO(),
				ApiFilterUtils.getFilterString(hypervisorFilterSpecs), null, 0, 1, CollectionCriteria.BASEONLY.name()).get(0);
		
		List<FilterSpec> storageFilterSpecs = null; 
		storageFilterSpecs = ApiFilterUtils.getFilterSpec("resourceManagerType", "=", "STORAGE");
		ResourceManagerDTO storageResourceManager = provider.query(new ResourceManagerDTO(),
				ApiFilterUtils.getFilterString(storageFilterSpecs), null, 0, 1, CollectionCriteria.BASEONLY.name()).get(0);
			
		CollectionResource<ResourceManagerResource> resource = new CollectionResource<ResourceManagerResource>();
		
		ResourceManagerResource hypervisorResource = new ResourceManagerResource(hypervisorResourceManager);
		ResourceManagerLinks hypervisorLinks = new ResourceManagerLinks();
		hypervisorLinks.buildLinks("hypervisor");
		hypervisorResource.setLinks(hypervisorLinks);
		
		ResourceManagerResource storageResource = new ResourceManagerResource(storageResourceManager);
		ResourceManagerLinks storageLinks = new ResourceManagerLinks();
		storageLinks.buildLinks("storage");
		storageResource.setLinks(storageLinks);
		
		resource.getElements().add(hypervisorResource);
		resource.getElements().add(storageResource);
		
		return resource;
	}
	
	
	/**
	 * Collects every version record of both types, hypervisor entries before storage entries; each
	 * query is capped at 1024, so the collection holds at most 2048 elements.
	 */
	private CollectionResource<ResourceManagerResource> getResourceManagerResourcesVersions() {
		setCatalogProviderIfNull();
		
		List<FilterSpec> hypervisorFilterSpecs = null; 
		hypervisorFilterSpecs = ApiFilterUtils.getFilterSpec("resourceManagerType", "=", "HYPERVISOR");
		List<ResourceManagerDTO> hypervisorResourceManagers = provider.query(new ResourceManagerDTO(),
				ApiFilterUtils.getFilterString(hypervisorFilterSpecs), null, 0, 1024, CollectionCriteria.VERSIONONLY.name());
		
		List<FilterSpec> storageFilterSpecs = null; 
		storageFilterSpecs = ApiFilterUtils.getFilterSpec("resourceManagerType", "=", "STORAGE");
		List<ResourceManagerDTO> storageResourceManagers = provider.query(new ResourceManagerDTO(),
				ApiFilterUtils.getFilterString(storageFilterSpecs), null, 0, 1024, CollectionCriteria.VERSIONONLY.name());
			
		CollectionResource<ResourceManagerResource> resource = new CollectionResource<ResourceManagerResource>();
		
		
		// Every version record gets a fresh links object, all built for the same "hypervisor"
		// segment.
		for(ResourceManagerDTO hypervisorResourceDTO: hypervisorResourceManagers){
			ResourceManagerResource hypervisorResource = new ResourceManagerResource(hypervisorResourceDTO);
			ResourceManagerLinks hypervisorLinks = new ResourceManagerLinks();
			hypervisorLinks.buildLinks("hypervisor");
			hypervisorResource.setLinks(hypervisorLinks);
			resource.getElements().add(hypervisorResource);
		}
		
		for(ResourceManagerDTO storageResourceManagerDTO: storageResourceManagers){
			ResourceManagerResource storageResource = new ResourceManagerResource(storageResourceManagerDTO);
			ResourceManagerLinks storageLinks = new ResourceManagerLinks();
			storageLinks.buildLinks("storage");
			storageResource.setLinks(storageLinks);
			resource.getElements().add(storageResource);
		}
		
		
		return resource;
	}

	/**
	 * Only the filter value is upper-cased; buildLinks below receives the type exactly as the
	 * caller wrote it, so links keep the request's casing.
	 */
	private CollectionResource<ResourceManagerResource> getResourceManagerResourceVersions(
			String resourceManagerType) {
		setCatalogProviderIfNull();
		List<FilterSpec> filterSpecs = null; 
		filterSpecs = ApiFilterUtils.getFilterSpec("resourceManagerType", "=", resourceManagerType.toUpperCase());
		List<ResourceManagerDTO> resourceManagers = provider.query(new ResourceManagerDTO(), 
				ApiFilterUtils.getFilterString(filterSpecs), null, 0, 1024, CollectionCriteria.VERSIONONLY.name());
		CollectionResource<ResourceManagerResource> resources = new CollectionResource<ResourceManagerResource>();
		for(ResourceManagerDTO dto: resourceManagers){
			
			ResourceManagerResource resource = new ResourceManagerResource(dto);
			ResourceManagerLinks links = new ResourceManagerLinks();
			links.buildLinks(resourceManagerType);
			resource.setLinks(links);
			resources.getElements().add(resource);
		}
		resources.setLinks(new ResourceManagersLinks());
		return resources;
	}


	/**
	 * Returns null instead of an empty resource when no record matches, which getResourceManager
	 * turns into 404. Otherwise only the first record is used.
	 */
	private ResourceManagerResource getResourceManagerResource(String resourceManagerType) {
		setCatalogProviderIfNull();
		List<FilterSpec> filterSpecs = null; 
		filterSpecs = ApiFilterUtils.getFilterSpec("resourceManagerType", "=", resourceManagerType.toUpperCase());
		List<ResourceManagerDTO> resourceManagerDTOs = provider.query(new ResourceManagerDTO(), 
				ApiFilterUtils.getFilterString(filterSpecs), null, 0, 1, CollectionCriteria.BASEONLY.name());
		if(resourceManagerDTOs.isEmpty()){
			return null;
		}
		ResourceManagerDTO resourceManagerDTO = resourceManagerDTOs.get(0);
		ResourceManagerResource resource = new ResourceManagerResource(resourceManagerDTO);
		ResourceManagerLinks links = new ResourceManagerLinks();
		// The link is built from the path value as given, not the upper-cased filter value.
		links.buildLinks(resourceManagerType);
		resource.setLinks(links);		
		return resource;
	}

	/**
	 * Passes a null filter string, so the query is bounded only by the 1024 limit and the BASEONLY
	 * criteria.
	 */
	private CollectionResource<ResourceTokenResource> getResourceTokenResources() {
		setCatalogProviderIfNull();
		CollectionResource<ResourceTokenResource> resources = new CollectionResource<ResourceTokenResource>();
		List<ResourceTokenDTO> tokenDTOs = provider.query(new ResourceTokenDTO(), null, null, 0, 1024, CollectionCriteria.BASEONLY.name());
		for(ResourceTokenDTO dto : tokenDTOs){
			ResourceTokenResource resource = new ResourceTokenResource(dto);
			// The links come from each token's own type and id, since no request values exist in
			// this method.
			resource.setLinks(new ResourceTokenLinks(resource.getResourceManagerType(), resource.getResourceId()));
			resources.getElements().add(resource);
		}
		resources.setLinks(new ResourceTokensLinks());
		return resources;
		
	}

	
	/**
	 * Mirrors getResourceTokenResources, but with VERSIONONLY criteria, so each element is a token
	 * version rather than a current token.
	 */
	private CollectionResource<ResourceTokenResource> getVersionResourceTokenResources() {
		setCatalogProviderIfNull();
		CollectionResource<ResourceTokenResource> resources = new CollectionResource<ResourceTokenResource>();
		List<ResourceTokenDTO> tokenDTOs = provider.query(new ResourceTokenDTO(), null, null, 0, 1024, CollectionCriteria.VERSIONONLY.name());
		for(ResourceTokenDTO dto : tokenDTOs){
			ResourceTokenResource resource = new ResourceTokenResource(dto);
			resource.setLinks(new ResourceTokenLinks(resource.getResourceManagerType(), resource.getResourceId()));
			resources.getElements().add(resource);
		}
		resources.setLinks(new ResourceTokensLinks());
		return resources;
	}

	
	/**
	 * Narrows tokens to one manager type and one resource id; storage ids get the same prefix used
	 * by the resource lookups.
	 */
	private CollectionResource<ResourceTokenResource> getResourceTokenResource(String resourceManagerType, String id) {
		setCatalogProviderIfNull();
		if(resourceManagerType.equalsIgnoreCase("storage")){
			id = "VSNAP:SERVER:"+id;
		}
		List<FilterSpec> filterSpecs = null; 
		filterSpecs =ApiFilterUtils.getFilterSpec("resourceManagerType", "=", resourceManagerType.toUpperCase());
		// The return value of addFilterSpec is not used, so the id condition reaches the query
		// only through the filterSpecs list passed in.
		ApiFilterUtils.addFilterSpec(filterSpecs, "resourceId", "=", id);
		CollectionResource<ResourceTokenResource> resources = new CollectionResource<ResourceTokenResource>();
		List<ResourceTokenDTO> tokenDTOs = provider.query(new ResourceTokenDTO(), ApiFilterUtils.getFilterString(filterSpecs), null, 0, 1024, CollectionCriteria.BASEONLY.name());
		for(ResourceTokenDTO dto : tokenDTOs){
			ResourceTokenResource resource = new ResourceTokenResource(dto);
			// Element links use the token's stored type and id rather than the request parameters,
			// so they carry whatever casing and prefix the catalog holds.
			resource.setLinks(new ResourceTokenLinks(resource.getResourceManagerType(), resource.getResourceId()));
			resources.getElements().add(resource);
		}
		resources.setLinks(new ResourceTokensLinks());
		return resources;
	}

	
	/**
	 * Same filtering and prefix rule as getResourceTokenResource, but with VERSIONONLY criteria
	 * and the same 1024 cap.
	 */
	private CollectionResource<ResourceTokenResource> getResourceTokenResourceVersions(String resourceManagerType, String id) {
		setCatalogProviderIfNull();
		if(resourceManagerType.equalsIgnoreCase("storage")){
			id = "VSNAP:SERVER:"+id;
		}
		List<FilterSpec> filterSpecs = null; 
		filterSpecs =ApiFilterUtils.getFilterSpec("resourceManagerType", "=", resourceManagerType.toUpperCase());
		ApiFilterUtils.addFilterSpec(filterSpecs, "resourceId", "=", id);
		CollectionResource<ResourceTokenResource> resources = new CollectionResource<ResourceTokenResource>();
		List<ResourceTokenDTO> tokenDTOs = provider.query(new ResourceTokenDTO(), ApiFilterUtils.getFilterString(filterSpecs), null, 0, 1024, CollectionCriteria.VERSIONONLY.name());
		for(ResourceTokenDTO dto : tokenDTOs){
			ResourceTokenResource resource = new ResourceTokenResource(dto);
			resource.setLinks(new ResourceTokenLinks(resource.getResourceManagerType(), resource.getResourceId()));
			resources.getElements().add(resource);
		}
		resources.setLinks(new ResourceTokensLinks());
		return resources;
	}
}
