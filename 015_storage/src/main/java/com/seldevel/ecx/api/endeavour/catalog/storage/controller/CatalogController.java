/*
 * Serves REST endpoints for the storage catalog: listing supported object types, querying objects
 * of one type, running actions, reading by id or primary key, reading versions, updating, deleting
 * and answering OPTIONS. Most handlers log and then delegate to BaseCatalogController, passing the
 * injected CatalogProviderImpl. Delete alone calls the provider directly. Query handlers write an
 * audit entry before delegating, while the by-key read, versions and update handlers delegate
 * first and then audit with the returned object's name. Both query handlers may then narrow the
 * returned list in place by the storageType request parameter.
 */
package com.seldevel.ecx.api.endeavour.catalog.storage.controller;

import com.seldevel.ecx.api.endeavour.catalog.storage.domain.CatalogProviderImpl;
import com.seldevel.ecx.api.endeavour.catalog.storage.type.GetSupportedObjectFilter;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogObject;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Exclude;
import com.syncsort.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.controller.BaseCatalogController;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.CatalogActionResultsResource;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectResource;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsResource;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectsResource;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.VersionsResource;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;
import com.wordnik.swagger.annotations.ApiParam;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class CatalogController extends BaseCatalogController {
	/**
	 * Request parameter that, when present on a query, makes filterStorageType run on the result;
	 * its value is compared case-insensitively with each object's storage type.
	 */
	static private final String STORAGE_TYPE = "storageType";
	private static final Logger logger = LoggerFactory.getLogger(CatalogController.class);

	/**
	 * Provider handed to every base-class call and used directly for deletes; setCatalogProvider
	 * can replace the injected instance.
	 */
	@Autowired
	private CatalogProviderImpl catalogProvider;
	
	@Autowired
	private SecurityHelper securityHelper;
	
	@Autowired
	private HttpAuditLogger httpAuditLogger;
	/**
	 * Supplies the message patterns (RETRIEVED_ALL, RETRIEVED_RESOURCE, UPDATED_RESOURCE) that
	 * MessageFormat fills in for audit entries.
	 */
	private OperationMessages om = new OperationMessages();

	public void setCatalogProvider(CatalogProviderImpl catalogProvider) {
		this.catalogProvider = catalogProvider;
	}

	@RequestMapping(method = RequestMethod.GET, value = "/")
	public HttpEntity<SupportedObjectsResource> listSupportedObjects(
			@RequestParam(required = false) Map<String, String> requestParams,
			@RequestParam(value = "embed", required = false) Embed embed) {

		logger.info("GET: list Supported Objects");

		// The reference id "storage" tells the base class which catalog's supported objects to
		// list.
		return super.listSupportedObjects(requestParams, embed, CatalogConstants.CATALOG_REFERENCE_ID);

	}

	@RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}")
	public HttpEntity<CatalogObjectsResource> getCatalogObjects(
			@ApiParam(required = true) @PathVariable String supportedObjectName,
			@RequestParam(required = false) Map<String, String> params,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = "exclude", required = false) Exclude exclude,
			@RequestParam(value = "filter", required = false) String filter,
			@RequestParam(value = "sort", required = false) String sort,
			@RequestParam(value = "pageStartIndex", required = false) Integer pageStartIndex,
			@RequestParam(value = "pageSize", required = false) Integer pageSize
			) {

		logger.info("GET:Supported Objects");
		logger.info("SupportedObjectName: " + supportedObjectName);
		// The audit argument is the reference id plus the object name, so a query for "site"
		// formats the pattern with "storage site"; it is written before retrieval, so it is logged
		// even when retrieval then throws.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, CatalogConstants.CATALOG_REFERENCE_ID + " " +supportedObjectName), securityHelper.getSessionId());
		// The filter, sort and paging values are not passed separately; Spring's all-parameters
		// map also holds them, so they reach the base class inside params.
		HttpEntity<CatalogObjectsResource> response = super.getSupportedObjects(
				supportedObjectName, params, embed, exclude, catalogProvider);
		// Filtering works on the response already built by the base class and changes its body in
		// place, so the same entity is returned.
		if (params.containsKey(STORAGE_TYPE)){
			filterStorageType(params, response);
		}
		return response;
	}
	
	/**
	 * Replaces the body's object list with those whose wrapped object is a StorageCatalogObject
	 * with a non-null storage type equal, ignoring case, to the storageType parameter. Example:
	 * storageType=nfs with objects typed "NFS", "s3" and null keeps only the "NFS" one;
	 * non-storage objects are dropped as well. A null list becomes an empty list.
	 */
	private static void filterStorageType(Map<String, String> params, HttpEntity<CatalogObjectsResource> response){
		List<CatalogObjectResource> resources = new ArrayList<CatalogObjectResource>();
		CatalogObjectsResource body =  response.getBody();
		String storageType  = params.get(STORAGE_TYPE);
		if (body.getCatalogObjects() != null) {
			for(CatalogObjectResource resource : body.getCatalogObjects()) {
				if (resource.getCatalogObject() instanceof StorageCatalogObject) {
					StorageCatalogObject storageCatalogObject = (StorageCatalogObject) resource.getCatalogObject();
					if (storageCatalogObject.getStorageType() != null && storageCatalogObject.getStorageType().equalsIgnoreCase(storageType) ) {
						resources.add(resource);
					}
				}
			}
		}
		body.setCatalogObjects(resources);
	}

	/**
	 * POST form of the query that takes the filter expression from the request body instead of the
	 * query string; otherwise it behaves like getCatalogObjects.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{supportedObjectName}/query")
	public HttpEntity<CatalogObjectsResource> getCatalogObjectsPost(
			@ApiParam(required = true) @PathVariable String supportedObjectName,
			@RequestParam(required = false) Map<String, String> params,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = "exclude", required = false) Exclude exclude,
			@RequestParam(value = "sort", required = false) String sort,
			@RequestParam(value = "pageStartIndex", required = false) Integer pageStartIndex,
			@RequestParam(value = "pageSize", required = false) Integer pageSize,			
			@RequestBody GetSupportedObjectFilter filter) {

		logger.info("GET:Supported Objects");
		logger.info("SupportedObjectName: " + supportedObjectName);
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, CatalogConstants.CATALOG_REFERENCE_ID + " " +supportedObjectName), securityHelper.getSessionId());

		// A body filter overwrites any filter given in the query string; a missing body or null
		// filter leaves params as sent.
		if(filter!=null && filter.getFilter()!=null){
			params.put("filter", filter.getFilter());
		}

		HttpEntity<CatalogObjectsResource> response = super.getSupportedObjects(
				supportedObjectName, params, embed, exclude, catalogProvider);
		if (params.containsKey(STORAGE_TYPE)){
			filterStorageType(params, response);
		}
		return response;
		
	}

	/**
	 * Runs a named action on a supported object type; the request goes through
	 * processHttpServletRequest first, and the action and parameters are handed on unchanged.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{supportedObjectName}")
	public HttpEntity<CatalogActionResultsResource> actionCatalog(
			HttpServletRequest request,
			@RequestParam(required = false, value = "action") String action,
			@RequestParam(required = false) Map<String, String> params,
			@PathVariable String supportedObjectName) {

		logger.info(String.format(
				"POST catalog action (supportedObject = %s, action= %s)",
				supportedObjectName, action));

		return super.actionCatalog(processHttpServletRequest(request), action,
				params, supportedObjectName, catalogProvider);
	}

	/**
	 * Returns the object as a raw String rather than a resource; embed is always a fresh Embed, so
	 * this endpoint takes no embed parameter. The session id comes from the X-Endeavour-SessionId
	 * header and may be null.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/{objectId}")
	public HttpEntity<String> getObjectByUuid(
			@PathVariable String supportedObjectName,
			@PathVariable String objectId,
			@RequestHeader(required=false,value="X-Endeavour-SessionId") 
			String sessionId,
			@RequestParam(value = "exclude", required = false) Exclude exclude) {
		logger.info(String.format(CatalogConstants.READ_OBJECT_BY_ID_FORMAT, supportedObjectName, objectId));

		return super.getObject(supportedObjectName, objectId, new Embed(), exclude,
				catalogProvider, sessionId);
	}

	/**
	 * A path segment starting with "pk." matches this more specific mapping rather than the
	 * objectId one, so "/site/pk.42" looks up primary key "42".
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/pk.{objectPk}")
	public HttpEntity<CatalogObjectResource> getObjectByPk(
			@PathVariable String supportedObjectName,
			@PathVariable String objectPk,
			@RequestParam(required = false, value = "embed") Embed embed,
			@RequestParam(required = false, value = "exclude") Exclude exclude) {
		logger.info(String.format(CatalogConstants.READ_OBJECT_BY_PK_FORMAT, supportedObjectName, objectPk));
		HttpEntity<CatalogObjectResource> resource = super.getObjectByPk(supportedObjectName, objectPk,
				catalogProvider, exclude, embed);
		// Audits after retrieval because the message needs the returned object's name, which
		// relies on the body being non-null.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "pure storage " +
				supportedObjectName, resource.getBody().getObjectName()), securityHelper.getSessionId());
		return resource;
	}

	/**
	 * The session id here is a query parameter, not the header used by getObjectByUuid; embed is
	 * not accepted and is passed as null.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/pk.{objectPk}/versions")
	public HttpEntity<VersionsResource> getObjectVersionByPk(
			@PathVariable String supportedObjectName,
			@PathVariable String objectPk,
			@RequestParam(value="sessionId",required=false) String sessionId,
			@RequestParam(required = false, value = "exclude") Exclude exclude) {
		logger.info(String.format(
				"GET read Versons: Supported object: %s objectPK: %s",
				supportedObjectName, objectPk));
		// The object is fetched first only to get its name for the audit entry; the versions come
		// from a separate base call afterwards.
		HttpEntity<CatalogObjectResource> resource = super.getObjectByPk(supportedObjectName, objectPk, catalogProvider, exclude, null);
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "pure storage " +
				supportedObjectName + " versions", resource.getBody().getObjectName()), securityHelper.getSessionId());

		return super.getObjectVersionsByPk(supportedObjectName, objectPk,
				catalogProvider, exclude, sessionId);
	}

	/**
	 * Updates an object from a free-form JSON map passed unchanged to the base class; the audit
	 * entry uses the name of the returned object.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{supportedObjectName}/{objectId}")
	public HttpEntity<CatalogObjectResource> updateObject(@RequestBody Map<String, Object> params, @PathVariable String supportedObjectName, @PathVariable String objectId){
		logger.info("PUT: update object");
		logger.debug("Supported object: "+supportedObjectName+" objectId: "+objectId);
		HttpEntity<CatalogObjectResource> resource = super.updateObject(supportedObjectName, objectId, params, catalogProvider);
		httpAuditLogger.logAuditMessage("PUT", MessageFormat.format(om.UPDATED_RESOURCE, "pure storage " +
				supportedObjectName, resource.getBody().getObjectName()), securityHelper.getSessionId());
		return resource;
	}

	/**
	 * Bypasses the base class and audit logging: it wraps the name in a SupportedObject and asks
	 * the provider to delete, reporting success as 204 No Content with no body.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{supportedObjectName}/{objectId}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteSupportedCatalog(@PathVariable String supportedObjectName, @PathVariable String objectId){
		logger.info("DEL: Object: SupportedObject = " + supportedObjectName + " id = " + objectId);
		SupportedObject supportedObject = new SupportedObject(supportedObjectName);
		catalogProvider.deleteCatalogObject(supportedObject, objectId);
	}

    /**
     * Answers OPTIONS requests with the allowed methods.
     * 
     * @return HttpEntity with the Allow header
     */
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity handleOptionsRequest() {
	final HttpHeaders headers = new HttpHeaders();
	headers.add("Allow", "GET, HEAD, POST, PUT, DELETE, OPTIONS");
	return new ResponseEntity(headers, HttpStatus.OK);
    }
}
