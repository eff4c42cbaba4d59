package com.seldevel.ecx.api.endeavour.catalog.hypervisor.controller;

import com.seldevel.ecx.api.endeavour.catalog.hypervisor.domain.CatalogProviderImpl;
import com.seldevel.ecx.api.endeavour.catalog.hypervisor.domain.LogMessages;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.Operation;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Exclude;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.controller.BaseCatalogController;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.CatalogActionResultsResource;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectResource;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsResource;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.SupportedObjectsResource;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.VersionsResource;
import com.wordnik.swagger.annotations.ApiParam;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * REST endpoints for the hypervisor catalog. Each handler logs and then hands off to the base
 * controller or the provider. Every response is JSON in UTF-8.
 */
@Controller
@RequestMapping(produces = { MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8" })
public class CatalogController extends BaseCatalogController {

    private static final Logger logger = LoggerFactory.getLogger(CatalogController.class);

    // Catalog
    @Autowired
    private CatalogProviderImpl catalogProvider;

    @Autowired
    private HttpAuditLogger auditLogger;

    // Replaces the autowired provider. Handlers read the field on every call, so a provider set
    // later applies to the requests that follow.
    public void setCatalogProvider(CatalogProviderImpl provider) {
        this.catalogProvider = provider;
    }

    /**
     * GET: Get a list of all supported objects
     *
     * @param params - the request parameters
     * @param embed - embed parameter
     *
     * @return a List of Supported objects as a SupportedObjectsResource object
     */
    @RequestMapping(method = RequestMethod.GET, value = { "/" })
    public HttpEntity<SupportedObjectsResource> listSupportedObjects(
            @RequestParam(required = false) Map<String, String> params,
            @RequestParam(value = "embed", required = false) Embed embed) {
        logger.info("GET: list Supported Objects"); //$NON-NLS-1$
        // The reference ID tells the base controller which catalog's supported objects to list.
        return super.listSupportedObjects(params, embed, CatalogConstants.CATALOG_REFERENCE_ID);
    }

    /**
     * GET: Get a list of objects for a specified supported object
     *
     * @param supportedObjectName - Supported object name
     * @param params - request parameters
     * @param embed - embedded properties
     * @param exclude - excluded properties
     * @param filter - filtered properties
     * @param sort - sorted properties
     * @param pageStartIndex - pageStartIndex property
     * @param pageSize - pageSize property
     *
     * @return a List of Supported objects as a com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.CatalogObjectsResource
     *         object
     */
    @RequestMapping(method = RequestMethod.GET, value = { "/{supportedObjectName}" })
    public HttpEntity<CatalogObjectsResource> getCatalogObjects(
            @ApiParam(required = true) @PathVariable String supportedObjectName,
            @RequestParam(required = false) Map<String, String> params,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(value = "exclude", required = false) Exclude exclude,
            @RequestParam(value = "filter", required = false) String filter,
            @RequestParam(value = "sort", required = false) String sort,
            @RequestParam(value = "pageStartIndex", required = false) Integer pageStartIndex,
            @RequestParam(value = "pageSize", required = false) Integer pageSize) {
        logger.info("GET:Supported Objects"); //$NON-NLS-1$
        logger.info("SupportedObjectName: " + supportedObjectName); //$NON-NLS-1$

        // Filter, sort and paging values are not passed on one by one. The map form of
        // @RequestParam collects every query parameter, so they still reach the base class inside
        // params.
        return super.getSupportedObjects(supportedObjectName, params, embed, exclude, catalogProvider);
    }

    /**
     * POST: Interact with the Catalog with a valid Requestbody and an action
     *
     * @param request
     * @param action - action string
     * @param params - Request parameters
     * @param supportedObjectName - Supported object name
     *
     * @return com.syncsort.dp.xsb.api.endeavour.catalog.commons.resource.CatalogActionResultsResource
     */
    @RequestMapping(method = RequestMethod.POST, value = { "/{supportedObjectName}" })
    public HttpEntity<CatalogActionResultsResource> actionCatalog(
            HttpServletRequest request,
            @RequestParam(required = false, value = "action") String action,
            @RequestParam(required = false) Map<String, String> params,
            @PathVariable String supportedObjectName
            ) {
        logger.info(String.format("POST catalog action (supportedObject = %s, action= %s)", supportedObjectName, action)); //$NON-NLS-1$

        // The success entry is written only after the base call returns. If writing that entry
        // throws, the catch block writes a failure entry as well. Rethrowing needs no throws
        // clause because the try body throws only unchecked exceptions.
        try {
            HttpEntity<CatalogActionResultsResource> response = super.actionCatalog(processHttpServletRequest(request), action, params, supportedObjectName,
                    catalogProvider);
            auditLogAction(action, supportedObjectName);
            return response;
        } catch (Exception e) {
            auditLogFailedAction(action, supportedObjectName);
            // The exception is rethrown unchanged so the controller advice can map it to the HTTP
            // response.
            throw e;
        }

    }

    // The action parameter is optional. When it is null, the key without an action is chosen so
    // the parameters match its placeholders: either (action, name) or just (name).
    private void auditLogAction(String action, String supportedObjectName) {
        if (action != null) {
            auditLogger.logByKeyWithParameters(Operation.ACTION, LogMessages.HYPERVISOR_CATALOG_ACTION_SUCCEEDED,
                    new Object[] { action, supportedObjectName });
        } else {
            auditLogger.logByKeyWithParameters(Operation.ACTION, LogMessages.HYPERVISOR_CATALOG_ACTION_SUCCEEDED_WITHOUT_ACTION,
                    new Object[] { supportedObjectName });
        }
    }

    // Mirrors auditLogAction with the failure keys and the same parameter order.
    private void auditLogFailedAction(String action, String supportedObjectName) {
        if (action != null) {
            auditLogger.logByKeyWithParameters(Operation.ACTION, LogMessages.HYPERVISOR_CATALOG_ACTION_FAILED,
                    new Object[] { action, supportedObjectName });
        } else {
            auditLogger.logByKeyWithParameters(Operation.ACTION, LogMessages.HYPERVISOR_CATALOG_ACTION_FAILED_WITHOUT_ACTION,
                    new Object[] { supportedObjectName });
        }
    }

    /**
     * GET: Get a object for a specified supported object by id
     *
     * @param supportedObjectName - Supported object name
     * @param objectId - Object id name
     * @param sessionIdHeader - session ID String value
     * @param exclude - excluded properties
     * @return org.springframework.http.HttpEntity.String
     */
    @RequestMapping(method = RequestMethod.GET, value = { "/{supportedObjectName}/{objectId}" })
    public HttpEntity<String> getObjectByUuid(@PathVariable String supportedObjectName, @PathVariable String objectId,
                                              @RequestHeader(required = false, value = "X-Endeavour-SessionId") String sessionIdHeader,
                                              @RequestParam(value = "exclude", required = false) Exclude exclude) {

        logger.info(String.format(CatalogConstants.READ_OBJECT_BY_ID_FORMAT, supportedObjectName, objectId));
        // This endpoint takes no embed parameter, so an empty Embed is passed. The session ID
        // comes from the X-Endeavour-SessionId header and may be null.
        return super.getObject(supportedObjectName, objectId, new Embed(), exclude, catalogProvider, sessionIdHeader);
    }

    /**
     * GET: Get a object for a specified supported object by primary key
     *
     * @param supportedObjectName - Supported object name
     * @param objectPk - Primary key for object
     * @param embed - embedded properties
     * @param exclude - exclude properties
     * @return org.springframework.http.HttpEntity.CatalogObjectResource
     */
    @RequestMapping(method = RequestMethod.GET, value = { "/{supportedObjectName}/pk.{objectPk}" })
    public HttpEntity<CatalogObjectResource> getObjectByPk(
        @PathVariable String supportedObjectName,
        @PathVariable String objectPk,
        @RequestParam(required = false, value = "embed") Embed embed,
        @RequestParam(required = false, value = "exclude") Exclude exclude) {

        // A path segment starting with "pk." lands here rather than in getObjectByUuid, because
        // Spring prefers the pattern with the literal prefix over a bare {objectId}.
        logger.info(String.format(CatalogConstants.READ_OBJECT_BY_PK_FORMAT, supportedObjectName, objectPk));
        return super.getObjectByPk(supportedObjectName, objectPk, catalogProvider, exclude, embed);
    }

    /**
     * GET: Get object version for an object for a specified supported object by primary key
     *
     * @param supportedObjectName - Supported object name
     * @param objectPk - Object Primary Key
     * @param sessionIdParam - session ID String value
     * @param exclude - exclude properties
     *
     * @return org.springframework.http.HttpEntity.VersionsResource
     */
    @RequestMapping(method = RequestMethod.GET, value = { "/{supportedObjectName}/pk.{objectPk}/versions" })
    public HttpEntity<VersionsResource> getObjectVersionByPk(@PathVariable String supportedObjectName, @PathVariable String objectPk,
                                                             @RequestParam(value = "sessionId", required = false) String sessionIdParam,
                                                             @RequestParam(required = false, value = "exclude") Exclude exclude) {
        logger.info(String.format("GET read Versons: Supported object: %s objectPK: %s", supportedObjectName, objectPk));
        // Here the session ID is an optional query parameter, not the header used by
        // getObjectByUuid.
        return super.getObjectVersionsByPk(supportedObjectName, objectPk, catalogProvider, exclude, sessionIdParam);
    }

    /**
     * PUT: Update a object for a specified supported object by the object id
     *
     * @param params - request parameters
     * @param supportedObjectName - supported object name
     * @param objectId - object id
     *
     * @return HttpEntity of CatalogObjectResource
     */
    @RequestMapping(method = RequestMethod.PUT, value = { "/{supportedObjectName}/{objectId}" })
    public HttpEntity<CatalogObjectResource> updateObject(@RequestBody Map<String, Object> params, @PathVariable String supportedObjectName,
                                                          @PathVariable String objectId) {
        logger.info("PUT: update object"); //$NON-NLS-1$
        logger.debug("Supported object: " + supportedObjectName + " objectId: " + objectId); //$NON-NLS-1$ //$NON-NLS-2$
        // The request body map holds the property values to set. The provider limits the update to
        // objects the caller is permitted to see.
        return super.updateObject(supportedObjectName, objectId, params, catalogProvider);
    }

    /**
     * DEL: Delete a object for a specified supported object by the object id
     *
     * @param supportedObjectName - supported object name
     * @param objectId - object id
     */
    @RequestMapping(method = RequestMethod.DELETE, value = { "/{supportedObjectName}/{objectId}" })
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void deleteSupportedCatalog(@PathVariable String supportedObjectName, @PathVariable String objectId) {
        // Deletion goes straight to the provider. A missing or hidden object becomes
        // XSBResourceNotFound there, and success answers 204 with no body.
        logger.info("DEL: Object: SupportedObject = " + supportedObjectName + " id = " + objectId);
        SupportedObject supportedObject = new SupportedObject(supportedObjectName);
        catalogProvider.deleteCatalogObject(supportedObject, objectId);
    }

    /**
     * Make OPTIONS available for all URLs
     *
     * @return HttpEntity
     */
    @SuppressWarnings("rawtypes")
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity handleOptionsRequest() {
        // Every path gets the same fixed Allow list, whatever methods it actually maps.
        HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, HEAD, POST, PUT, DELETE, OPTIONS"); //$NON-NLS-1$ //$NON-NLS-2$
        return new ResponseEntity(headers, HttpStatus.OK);
    }

}
