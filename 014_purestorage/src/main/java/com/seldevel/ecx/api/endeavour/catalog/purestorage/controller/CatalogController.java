/*
 * REST endpoints for one catalog, most of them thin wrappers that log the request and pass it to
 * an inherited BaseCatalogController helper, with the injected CatalogProviderImpl as the data
 * source. The routes cover listing supported objects, querying, POST actions, reading by id or pk,
 * version history, update, delete and OPTIONS. Several handlers also write an audit record through
 * HttpAuditLogger, tagged with the session id from SecurityHelper. The per-object audits run after
 * the base call returns, because they need the object name from the returned body. Delete skips
 * the base class and calls the provider directly.
 */
package com.seldevel.ecx.api.endeavour.catalog.purestorage.controller;

import com.seldevel.ecx.api.endeavour.catalog.purestorage.domain.CatalogProviderImpl;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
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
   private static final Logger logger = LoggerFactory.getLogger(CatalogController.class);

   /**
    * Spring injects this provider, and the setter below can replace it outside the wiring; every
    * data route reads from whichever instance is set last.
    */
   @Autowired
   private CatalogProviderImpl catalogProvider;

   @Autowired
   private SecurityHelper securityHelper;
   
   @Autowired
   private HttpAuditLogger httpAuditLogger;
   
   /**
    * Only its message templates (RETRIEVED_ALL, RETRIEVED_RESOURCE, UPDATED_RESOURCE) are read
    * here, as MessageFormat patterns, so one instance is shared by all requests.
    */
   private OperationMessages om = new OperationMessages();

   public void setCatalogProvider(CatalogProviderImpl provider) {
      this.catalogProvider = provider;
   }

   // this is to retrieve the list of supported catalog objects
   @RequestMapping(method = RequestMethod.GET, value = "/")
   public HttpEntity<SupportedObjectsResource> listSupportedObjects(
         @RequestParam(required = false) Map<String, String> requestParams,
         @RequestParam(value = "embed", required = false) Embed embed) {
         logger.info("GET: list Supported Objects");
         // The base helper is told which catalog to list by the fixed reference id rather than by
         // anything from the request.
         return super.listSupportedObjects(requestParams, embed, CatalogConstants.CATALOG_REFERENCE_ID);
   }

   // This is to handle the no id case, i.e. /{supportedObjectName}
   @RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}")
   public HttpEntity<CatalogObjectsResource> getCatalogObjects(
         @ApiParam(required = true) @PathVariable String supportedObjectName,
         @RequestParam(required = false) Map<String, String> params,
         @RequestParam(value = "embed", required = false) Embed embed,
         @RequestParam(value = "exclude", required = false) Exclude exclude,
         @RequestParam(value = "filter", required = false) String filter,
         @RequestParam(value = "sort", required = false) String sort,
         @RequestParam(value = "pageStartIndex", required = false) Integer pageStartIndex,
         @RequestParam(value = "pageSize", required = false) Integer pageSize)
   {
      logger.info ("GET:Supported Objects");
      logger.info ("SupportedObjectName: " + supportedObjectName);
      // The audit is written before the query runs, so it is recorded even if the query later
      // fails. Its single MessageFormat argument is the reference id, a space and the object name;
      // for an object named x it is CATALOG_REFERENCE_ID followed by " x".
      httpAuditLogger.logAuditMessage(
          "GET", 
          MessageFormat.format(om.RETRIEVED_ALL, 
              CatalogConstants.CATALOG_REFERENCE_ID + " " + supportedObjectName), 
              securityHelper.getSessionId());
      
      // filter, sort, pageStartIndex and pageSize are bound but not passed one by one. They still
      // reach the base call inside params, because an unnamed @RequestParam Map collects every
      // query parameter.
      return super.getSupportedObjects(supportedObjectName, params, embed, exclude, catalogProvider);
   }

   @RequestMapping(method = RequestMethod.POST, value = "/{supportedObjectName}")
   public HttpEntity<CatalogActionResultsResource> actionCatalog(HttpServletRequest request, @RequestParam(required = false, value = "action") String action,
         @RequestParam(required = false) Map<String, String> params, @PathVariable String supportedObjectName) {
      logger.info(String.format("POST catalog action (supportedObject = %s, action= %s)", supportedObjectName, action));
      
      // action is optional and may be null. The raw servlet request goes through the inherited
      // processHttpServletRequest before the base action receives it.
      return super.actionCatalog(processHttpServletRequest(request), action, params, supportedObjectName, catalogProvider);
   }

   // get object by id, called as /{supportedObjectName}/{objectId}
   @RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/{objectId}")
   public HttpEntity<String> getObjectByUuid(
         @PathVariable String supportedObjectName,
         @PathVariable String objectId,
         @RequestHeader(required = false, value = "X-Endeavour-SessionId") String sessionId,
         @RequestParam(value = "exclude", required = false) Exclude exclude)
   {
      logger.info(String.format(CatalogConstants.READ_OBJECT_BY_ID_FORMAT, supportedObjectName, objectId));
      // A newly built Embed is passed instead of any request value, so this route takes no embed
      // parameter. The session id comes from the X-Endeavour-SessionId header and may be null.
      // This route writes no audit record.
      return super.getObject(supportedObjectName, objectId, new Embed(), exclude, catalogProvider, sessionId);
   }

   // called as /{supportedObjectName}/pk.{objectPk}
   @RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/pk.{objectPk}")
   public HttpEntity<CatalogObjectResource> getObjectByPk(@PathVariable String supportedObjectName,
         @PathVariable String objectPk,
          @RequestParam(required = false, value = "embed") Embed embed,
          @RequestParam(required = false, value = "exclude") Exclude exclude) {
      logger.info(String.format(CatalogConstants.READ_OBJECT_BY_PK_FORMAT, supportedObjectName, objectPk));
      // The object is read first; if the base call throws, no audit record is written.
      HttpEntity<CatalogObjectResource> resource = super.getObjectByPk(supportedObjectName, objectPk, catalogProvider, exclude, embed);

      // The audit names the resource by the object name in the returned body, so it relies on the
      // read having produced a body.
      httpAuditLogger.logAuditMessage(
          "GET", 
          MessageFormat.format(om.RETRIEVED_RESOURCE, 
              "pure storage " + supportedObjectName, resource.getBody().getObjectName()), 
          securityHelper.getSessionId());
      
      return resource;
   }
   
   // get version data, called as /{supportedObjectName}/pk.{objectPk}/versions
   @RequestMapping(method = RequestMethod.GET, value = "/{supportedObjectName}/pk.{objectPk}/versions")
   public HttpEntity<VersionsResource> getObjectVersionByPk(@PathVariable String supportedObjectName,
         @PathVariable String objectPk, 
         @RequestParam(value = "sessionId", required = false) String sessionId,
         @RequestParam(required = false, value = "exclude") Exclude exclude) {
      // Unlike the by-id route, this one takes its session id from a query parameter named
      // sessionId, not from a header.
      logger.info(String.format("GET read Versons: Supported object: %s objectPK: %s", supportedObjectName, objectPk));
      // The object is read here, with a null embed, only to get its name for the audit. The
      // versions are then fetched by a separate call below, and the provider checks the object
      // again before returning them.
      HttpEntity<CatalogObjectResource> resource = super.getObjectByPk(supportedObjectName, objectPk, catalogProvider, exclude, null);
      
      httpAuditLogger.logAuditMessage(
          "GET", 
          MessageFormat.format(om.RETRIEVED_RESOURCE, 
              "pure storage " + supportedObjectName + " versions", resource.getBody().getObjectName()), 
          securityHelper.getSessionId());
      
      return super.getObjectVersionsByPk(supportedObjectName, objectPk, catalogProvider, exclude, sessionId);
   }

   @RequestMapping(method = RequestMethod.PUT, value = "/{supportedObjectName}/{objectId}")
   public HttpEntity<CatalogObjectResource> updateObject(@RequestBody Map<String, Object> params, @PathVariable String supportedObjectName,
                                                       @PathVariable String objectId) {
      logger.info("PUT: update object");
      logger.debug("Supported object: " + supportedObjectName + " objectId: "+objectId);
      // The update runs before the audit, so the record carries the object name as returned after
      // the change.
      HttpEntity<CatalogObjectResource> resource = super.updateObject(supportedObjectName, objectId, params, catalogProvider);
      
      httpAuditLogger.logAuditMessage(
          "PUT", 
          MessageFormat.format(om.UPDATED_RESOURCE, 
              "pure storage " + supportedObjectName, resource.getBody().getObjectName()), 
          securityHelper.getSessionId());
      return resource;
   }

   @RequestMapping(method = RequestMethod.DELETE, value = "/{supportedObjectName}/{objectId}")
   @ResponseStatus(value = HttpStatus.NO_CONTENT)
   public void deleteSupportedCatalog(@PathVariable String supportedObjectName, @PathVariable String objectId) {
      logger.info("DEL: Object: SupportedObject = " + supportedObjectName + " id = " + objectId);
      // The SupportedObject is built from the path name alone. The provider turns a missing or
      // unreadable object into XSBResourceNotFound, and on success the annotation answers 204 with
      // no body. No audit record is written for deletes.
      SupportedObject supportedObject = new SupportedObject(supportedObjectName);
      catalogProvider.deleteCatalogObject(supportedObject, objectId);
   }

   @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
   public HttpEntity handleOptionsRequest()
   {
      HttpHeaders headers = new HttpHeaders();
      // Serves OPTIONS for any path under this mapping, sending only the Allow header with status
      // 200.
      headers.add("Allow", "GET, HEAD, POST, PUT, DELETE, OPTIONS");
      return new ResponseEntity(headers, HttpStatus.OK);
   }

}
