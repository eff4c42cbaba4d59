/*
 * Adapts a catalog provider, obtained from CatalogFactory, to the BaseCatalogProvider and
 * SupportedObjectProvider contracts the controller calls. init must run first: it connects the
 * provider and fills the inherited supported-object map. destroy disconnects that same provider.
 * Most read, update and delete calls pass the caller's filter, together with this instance, to the
 * inherited applyPermissionFilter, then delegate to a base method with the provider. Failures are
 * mapped per method: listings return empty values, reads return null, and update and delete raise
 * XSBResourceNotFound. The create operations always throw XSBNotSupportedException.
 */
package com.seldevel.ecx.api.endeavour.catalog.purestorage.domain;

import com.seldevel.ecx.api.endeavour.catalog.purestorage.messages.Messages;
import com.seldevel.ecx.catalog.catalogprovider.purestorage.PureStorageCatalogProvider;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogAssociation;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogProvider;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObjectProvider;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.exception.XSBEmptyResultException;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.syncsort.dp.xsb.commons.XSBInvalidFilterException;
import com.syncsort.dp.xsb.commons.XSBInvalidPropertyException;
import com.syncsort.dp.xsb.commons.XSBNotFoundException;
import com.syncsort.dp.xsb.commons.XSBNotSupportedException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Catalog provider implementation. 
 */
public class CatalogProviderImpl extends BaseCatalogProvider implements SupportedObjectProvider {
   private static final Logger logger = LoggerFactory.getLogger(CatalogProviderImpl.class);
   
   /**
    * Must be set before init, which asks it for the catalog.
    */
   private CatalogFactory catalogFactory;

   public void setCatalogFactory(CatalogFactory catalogFactory) {
      this.catalogFactory = catalogFactory;
   }

   /**
    * Stays null until initProvider runs. Most methods dereference it, so calling them before init
    * fails with a NullPointerException.
    */
   private PureStorageCatalogProvider provider;

   private Catalog catalog;

   private SecurityHelper securityHelper;

   /**
    * Read once, when the instance is built, and used only by getMessage.
    */
   private Locale locale = XSBEnv.getLogLocale();
   private EnumMessageSource messages;

   public void setMessages(EnumMessageSource messages) {
      this.messages = messages;
   }
   
   /**
    * Starts as an empty list. Names in it are hidden from listSupportedObjects, but
    * createSupportObjectMap still registers them.
    */
   private List<String> supportedObjectExclusions = new ArrayList<String>();
   
   public void setSupportedObjectExclusions(List<String> supportedObjectExclusionList) {
      supportedObjectExclusions = supportedObjectExclusionList;
   }

   public void update(SupportedObject supportedObject,
         String id, Map<String, Object> newValues) {
      try {
         // The id becomes a JSON filter before the permission filter is merged in. An invalid
         // filter is rethrown unchanged, while an empty match becomes XSBResourceNotFound with the
         // original as cause.
         super.update(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(id)), newValues);
      } catch (XSBInvalidFilterException e) {
         logger.warn(e.getMessage());
         throw e;
      } catch (XSBEmptyResultException e) {
         logger.warn(e.getMessage());
         throw new XSBResourceNotFound(e.getMessage(), e); 
      }
        
   }
   
   public List<SupportedObject> listSupportedObjects() {
      // Passes null as the name, which the overload below ignores.
      return listSupportedObjects(null);
   }

   @Override
   public List<SupportedObject> listSupportedObjects(String catalogName) {
      // For example, with provider names a, b, c and exclusions [b], the result holds a and c,
      // sorted by SupportedObject's own ordering.
      List<SupportedObject> retVal = new ArrayList<SupportedObject>();
      List<SupportedCatalogObject> objectList = provider.getSupportedCatalogObjects();
      for (SupportedCatalogObject supportedCatalogObject : objectList) {
         if (!supportedObjectExclusions.contains(supportedCatalogObject.getName())) {
            retVal.add(new SupportedObject(supportedCatalogObject.getName()));
         }
      }
      Collections.sort(retVal);
      return retVal;
   }

   public Long getTotalRecords(SupportedObject supportedObject, Map<String, Object> params) {
      // Uses the same permission filter as listObjects, so totals match the listed rows. Unlike
      // the listing calls, any exception here propagates.
      return super.getTotalRecords(provider, supportedObject, applyPermissionFilter(this, supportedObject, params));
   }

   @SuppressWarnings("rawtypes")
   public List<CatalogObject> listObjects(SupportedObject supportedObject,
         Map<String, Object> params, int dataCount, int skipCount) {
      // Offset paging: dataCount rows after skipping skipCount. Both an empty match and an
      // authorization failure return an empty list, so callers cannot tell denial from absence.
      try {
         return super.listObjects(provider, supportedObject, applyPermissionFilter(this, supportedObject, params), dataCount, skipCount);
      } catch (XSBEmptyResultException e) {
         logger.warn(e.getMessage());
         return new ArrayList<CatalogObject>();
      } catch (XSBAuthorizationException e) {
         logger.warn(e.getMessage());
         return new ArrayList<CatalogObject>();
      }
   }

   @SuppressWarnings("rawtypes")
public List<CatalogObject> listObjects(SupportedObject supportedObject,
         Map<String, Object> params, int dataCount, String pageSeed) {
      // Seed-based paging variant, with the same empty-list handling as the offset version above.
      try {
         return super.listObjects(provider, supportedObject, applyPermissionFilter(this, supportedObject, params), dataCount, pageSeed);
      } catch (XSBEmptyResultException e) {
         logger.warn(e.getMessage());
         return new ArrayList<CatalogObject>();
      } catch (XSBAuthorizationException e) {
         logger.warn(e.getMessage());
         return new ArrayList<CatalogObject>();
      }
   }


   public CatalogObject readObject(SupportedObject supportedObject,
         String id) {
      // An invalid id filter and an empty match both yield null, not an exception.
      try {
         return super.readObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(id)));
      } catch (XSBInvalidFilterException e) {
         logger.warn(e.getMessage());
         return null;
      } catch (XSBEmptyResultException e) {
         logger.warn(e.getMessage());
         return null; 
      }
   }

   public CatalogObject readObjectPk(SupportedObject supportedObject, String pk) {
      try {
         // Same as readObject, but the filter is built from the primary key by
         // createJsonFilterDataPk. readObjectVersionsByPk relies on its null result.
         return super.readObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, createJsonFilterDataPk(pk)));
      } catch (XSBInvalidFilterException e) {
         logger.warn(e.getMessage());
         return null;
      } catch (XSBEmptyResultException e) {
         logger.warn(e.getMessage());
         return null; 
      }
   }
 
   public String getSchema(SupportedObject supportedObject) {
      return super.getSchema(provider, supportedObject);
   }

   public String getAggregation(SupportedObject supportedObject,
         String request, Map<String, Object> queryParams) {
      try {
         // The filter comes from the query parameters or the request body. An empty match or an
         // authorization failure returns the JSON text "[]".
         String jsonFilterData = applyPermissionFilter(this, supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));
         return super.getAggregation(provider, supportedObject, request, jsonFilterData);
      } catch (XSBEmptyResultException e) {
         logger.warn(e.getMessage());
         return "[]";
      } catch (XSBAuthorizationException e) {
         logger.warn(e.getMessage());
         return "[]";
      }
   }

   public List<String> getDistinct(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
      try {
         // The filter is built before propertyName is read, so an empty match returns an empty
         // list even if propertyName is bad. For a request {"propertyName":"name"}, fieldName is
         // "name". A body that cannot be parsed, or one without propertyName, raises
         // XSBInvalidPropertyException. XSBAuthorizationException is not caught here.
         String jsonFilterData = applyPermissionFilter(this, supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));
         String fieldName = JSONObject.fromObject(request).getString("propertyName");
         return super.getDistinct(provider, supportedObject, fieldName, jsonFilterData);
      } catch (XSBEmptyResultException e) {
         logger.warn(e.getMessage());
         return new ArrayList<String>();
      } catch (JSONException e) {
         throw new XSBInvalidPropertyException("Invalid propertyName specified.", e);
      }
   }

   
   public void init() {
      // The order matters: createSupportObjectMap reads from the provider that initProvider sets.
      initProvider();
      createSupportObjectMap();
   }

   public void initProvider() {
      catalog = catalogFactory.getCatalog("purestorage", null);
      // The cast fails with ClassCastException if connect returns another provider type.
      provider = (PureStorageCatalogProvider)catalog.connect(null);
   }

   public void destroy() {
      // Requires init to have set catalog; otherwise this throws a NullPointerException.
      catalog.disconnect(provider);
   }
   
   public String getMessage(String value) {
      // Resolves the key through Messages, using the log locale and the injected message source.
      return Messages.getMessage(value,locale,messages );
   }

   public String getName() {
      return Messages.PURESTORAGE_CATALOG.getId();
   }

   /**
    * Creating catalog objects is not supported.
    * @param supportedObject Name of the supported object
    * @param jsonArray Values for the new object
    */
   public void createCatalogObject(SupportedObject supportedObject,
         Object jsonArray) {
      throw new XSBNotSupportedException();
   }

   /**
    * Deleting the supported object is not supported.
    * @param supportedObject Name of the supported object
    */
   public void deleteSupportedObject(SupportedObject supportedObject) {
      throw new XSBNotSupportedException();
   }

   
   public void deleteCatalogObject(SupportedObject supportedObject, String objectId) {
      try {
         // Unlike update, an invalid filter also becomes XSBResourceNotFound, so both failures
         // look the same to the caller.
         super.deleteCatalogObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(objectId)));
      } catch (XSBInvalidFilterException e) {
         logger.warn(e.getMessage());
         throw new XSBResourceNotFound(e.getMessage(), e); 
      } catch (XSBEmptyResultException e) {
         logger.warn(e.getMessage());
         throw new XSBResourceNotFound(e.getMessage(), e); 
      }
   }
   
   @Override
   public void setSupportedObjectMap (Map<String, DTOBase> supportedObjectMap) {
      super.setSupportedObjectMap(supportedObjectMap);
   }

   /**
   * Creating supported objects is not supported.
   * @param object Name of the supported object
   */
   public void createSupportedObject(SupportedObject object)
   {
      throw new XSBNotSupportedException();
   }

   public String getStats() {
      // Returns an empty string when the provider has no stats; otherwise the stats object is
      // serialized to JSON text with json-lib.
      CatalogStats stats = provider.getStats();
      
      if (null == stats) {
         return "";
      } else {
         return JSONObject.fromObject(stats).toString();
      }
   }

   public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
      return provider.listLicenseObjects();
   }

   private void createSupportObjectMap() {
      // Clears the map first, so running init again rebuilds it instead of adding to it. Each
      // entry maps an object name to its object class, and the exclusions are not applied here.
      getSupportedObjectMap().clear();
      List<SupportedCatalogObject> list = provider.getSupportedCatalogObjects();
      for (SupportedCatalogObject supportedCatalogObject : list) {
         getSupportedObjectMap().put(supportedCatalogObject.getName(), supportedCatalogObject.getObjectClass());
      }
   }

   public List<BaseCatalogAssociation> readObjectVersionsByPk(
         SupportedObject supportedObject, String objectPk) {
      // Delegates with a null session id.
      return readObjectVersionsByPk(supportedObject, objectPk, null);
   }

   @SuppressWarnings("unchecked")
   @Override
   public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk, String sessionId) {
      // The permission-filtered read works as an existence check. A missing pk, or one the caller
      // may not see, raises XSBNotFoundException before any versions are read.
      CatalogObject catalogObject = readObjectPk(supportedObject, objectPk);
      
      if (null == catalogObject) {
         throw new XSBNotFoundException();
      }
      // returns all the versions irrespective of permission
      return super.readObjectVersionsByPk(provider, supportedObject, objectPk, "_versions", "purestorage", sessionId);
   }
   
   @Override
   public JsonFilterWithOp[] getPermissionsFilters(SupportedObject supportedObject) {
      // filter string in JSON format from the catalog provider
      String stringFilter = provider.getSecurityFilterCriteria(securityHelper.getSessionId(), supportedObject.getName());
      if (stringFilter == null)
         return null;
      return JsonFilterWithOp.deSerialize(stringFilter);
   }
    
    @Override
    public void exportData(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
        // The body is parsed outside the try, so a JSONException from unparsable text propagates
        // as it is.
        JSONObject jsonRequest = JSONObject.fromObject(request);
        
        String jsonFilterData = getJsonFilterDataFromParamOrRequest(queryParams, request);
        // A request with no filter, in either the parameters or the body, is refused.
        if (jsonFilterData == null) {
            throw new XSBInvalidPropertyException("Invalid filter property for exportdata request.");
       }
        
        String exportPath;
        String exportName;
        String exportType;
        
        try {
            // path, name and type are all required, and any one missing raises
            // XSBInvalidPropertyException.
            exportPath = jsonRequest.getString("path");
            exportName = jsonRequest.getString("name");
            exportType = jsonRequest.getString("type");
        } catch (JSONException e) {
            throw new XSBInvalidPropertyException("Invalid path, name, or type property for exportdata request.");
        }
        
        // The permission filter is merged last, just before delegating. Note that the base call
        // takes the name before the path.
        super.exportData(provider, supportedObject, applyPermissionFilter(this, supportedObject, jsonFilterData), exportName,
            exportPath, exportType);
   }

   public SecurityHelper getSecurityHelper() {
      return securityHelper;
   }

   public void setSecurityHelper(SecurityHelper securityHelper) {
      this.securityHelper = securityHelper;
   }

}
