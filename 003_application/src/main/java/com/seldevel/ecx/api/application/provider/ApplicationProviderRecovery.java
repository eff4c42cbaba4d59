/*
 * Serves an application recovery catalog, passing each read, count, list, aggregation, delete and
 * export through the inherited permission filter and the BaseCatalogProvider operations on a
 * RecoveryVmwareCatalogProvider. init starts a background thread that gets the catalog from the
 * factory, connects the provider and fills the shared supported-object map from object names to
 * DTO classes. The thread assigns catalog last, so a non-null catalog means the provider and map
 * are ready. Several read and list calls turn empty or unauthorized results into empty lists, null
 * or "[]", while update and the delete calls raise XSBResourceNotFound. Creation calls throw
 * XSBNotSupportedException, and destroy disconnects only after loading has finished.
 */
package com.seldevel.ecx.api.application.provider;

import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogAssociation;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogProvider;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObjectProvider;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.exception.XSBEmptyResultException;
import com.syncsort.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBInvalidFilterException;
import com.syncsort.dp.xsb.commons.XSBInvalidPropertyException;
import com.syncsort.dp.xsb.commons.XSBNotFoundException;
import com.syncsort.dp.xsb.commons.XSBNotSupportedException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.syncsort.dp.xsb.persistence.dto.CatalogAssociation;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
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
 * Nearly every method here hands this.provider to the base class or calls it directly, so these
 * methods depend on the loader having set provider first.
 */
public class ApplicationProviderRecovery extends BaseCatalogProvider implements SupportedObjectProvider {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationProviderRecovery.class);

    /**
     * Key passed to catalogFactory.getCatalog when loading, and the catalog reference given to the
     * base readObjectVersionsByPk.
     */
    public static final String CATALOG_REFERENCE_ID = "recovery";
    /**
     * Fixed namespace that listRecoveryPoints passes to the provider's getRecoveryPoints.
     */
    public static final String NAMESPACE = "applicationvmview";
    private CatalogFactory catalogFactory;
    /**
     * Written by the loader thread and read by request threads; volatile makes the loader's
     * assignment visible to them.
     */
    private volatile RecoveryVmwareCatalogProvider provider;
    /**
     * Assigned by the loader only after provider and the supported-object map are set. The loader
     * loops while it is null, and destroy checks it to see whether anything was connected.
     */
    private volatile Catalog catalog;
    private SecurityHelper securityHelper;

    public RecoveryVmwareCatalogProvider getProvider() {
        return provider;
    }

    public void setProvider(RecoveryVmwareCatalogProvider provider) {
        this.provider = provider;
    }

    public void setCatalogFactory(CatalogFactory catalogFactory) {
        this.catalogFactory = catalogFactory;
    }

    /**
     * Captured once when the instance is built; getMessage always uses this locale.
     */
    private Locale locale = XSBEnv.getLogLocale();
    private EnumMessageSource messages;

    public void setMessages(EnumMessageSource messages) {
        this.messages = messages;
    }

    /**
     * Names left out by listSupportedObjects. It starts empty, so nothing is excluded until the
     * setter replaces the list reference.
     */
    private List<String> supportedObjectExclusions = new ArrayList<String>();

    /**
     * @param supportedObjectExclusionList the supported object names to exclude
     */
    public void setSupportedObjectExclusions(List<String> supportedObjectExclusionList) {
        this.supportedObjectExclusions = supportedObjectExclusionList;
    }

    public void update(SupportedObject supportedObject, String id, Map<String, Object> newValues) {
        try {
            // The id is turned into a JSON filter and narrowed by the permission filter before
            // updating. An invalid filter is rethrown unchanged, while an empty result becomes
            // XSBResourceNotFound.
            super.update(this.provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(id)), newValues);
        } catch (XSBInvalidFilterException e) {
            logger.warn(e.getMessage());
            throw e;
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            throw new XSBResourceNotFound(e.getMessage(), e);
        }
    }

    public List<SupportedObject> listSupportedObjects() {
        return listSupportedObjects(null);
    }

    @Override
    public List<SupportedObject> listSupportedObjects(String catalogName) {

        List<SupportedObject> retVal = new ArrayList<SupportedObject>();

        List<SupportedCatalogObject> objectList = this.provider.getSupportedCatalogObjects();

        for (SupportedCatalogObject supportedCatalogObject : objectList) {

            if (!this.supportedObjectExclusions.contains(supportedCatalogObject.getName())) {
                retVal.add(new SupportedObject(supportedCatalogObject.getName()));
            }

        }

        Collections.sort(retVal);

        return retVal;
    }

    @Override
    public Long getTotalRecords(SupportedObject supportedObject, Map<String, Object> params) {
        // Unlike listObjects, nothing is caught here, so empty-result or authorization exceptions
        // reach the caller.
        return super.getTotalRecords(this.provider, supportedObject, applyPermissionFilter(this, supportedObject, params));
    }

    @Override
    public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int dataCount, int skipCount) {
        // Empty results and authorization failures are both logged and return an empty list, so a
        // caller without results sees no objects instead of an error.
        try {
            return super.listObjects(this.provider, supportedObject, applyPermissionFilter(this, supportedObject, params), dataCount, skipCount);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            return new ArrayList<CatalogObject>();
        } catch (XSBAuthorizationException e) {
            logger.warn(e.getMessage());
            return new ArrayList<CatalogObject>();
        }
    }

    /** The matching objects with their older versions (every stored copy), all of them. */
    public List<CatalogObject> listObjectsAndVersions(SupportedObject supportedObject, Map<String, Object> params) {
        // Passes BASEANDVERSION as the collection criteria. Unlike the paged listObjects
        // overloads, exceptions here are not caught.
        return super.listObjects(this.provider, supportedObject, applyPermissionFilter(this, supportedObject, params), 0, 0,
                FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
    }

    public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int dataCount, String pageSeed) {
        try {
            // Handles errors the same way as the skip-count overload, but pages by pageSeed
            // instead of a skip count.
            return super.listObjects(this.provider, supportedObject, applyPermissionFilter(this, supportedObject, params), dataCount, pageSeed);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            return new ArrayList<CatalogObject>();
        } catch (XSBAuthorizationException e) {
            logger.warn(e.getMessage());
            return new ArrayList<CatalogObject>();
        }
    }

    @Override
    public CatalogObject readObject(SupportedObject supportedObject, String id) {
        try {
            // Returns null instead of throwing when the id yields an invalid filter or an empty
            // result.
            return super.readObject(this.provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(id)));
        } catch (XSBInvalidFilterException e) {
            logger.warn(e.getMessage());
            return null;
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            return null;
        }
    }

    @Override
    public CatalogObject readObjectPk(SupportedObject supportedObject, String pk) {
        try {
            // Same as readObject, but the filter is built from the primary key. listRecoveryPoints
            // and readObjectVersionsByPk rely on the null this returns.
            return super.readObject(this.provider, supportedObject, applyPermissionFilter(this, supportedObject, createJsonFilterDataPk(pk)));
        } catch (XSBInvalidFilterException e) {
            logger.warn(e.getMessage());
            return null;
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            return null;
        }
    }

    public String getSchema(SupportedObject supportedObject) {
        // The schema lookup applies no permission filter.
        return super.getSchema(this.provider, supportedObject);
    }

    @Override
    public String getAggregation(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
        try {
            // The filter comes from the query parameters or the request body and is narrowed by
            // permissions before aggregating. Empty or unauthorized results yield the JSON text
            // [].
            String jsonFilterData = applyPermissionFilter(this, supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));
            return super.getAggregation(this.provider, supportedObject, request, jsonFilterData);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            return "[]";
        } catch (XSBAuthorizationException e) {
            logger.warn(e.getMessage());
            return "[]";
        }
    }

    @Override
    public List<String> getDistinct(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
        try {
            String jsonFilterData = applyPermissionFilter(this, supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));
            // propertyName is read only after the filter is built. A missing propertyName raises
            // JSONException, reported as XSBInvalidPropertyException.
            String fieldName = JSONObject.fromObject(request).getString("propertyName");
            return super.getDistinct(this.provider, supportedObject, fieldName, jsonFilterData);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            return new ArrayList<String>();
        } catch (XSBAuthorizationException e) {
            logger.warn(e.getMessage());
            return new ArrayList<String>();
        } catch (JSONException e) {
            throw new XSBInvalidPropertyException("Invalid propertyName specified.", e);
        }
    }

    public List<CatalogAssociation> listRecoveryPoints(SupportedObject supportedObject, String pk) {
        String objectType = supportedObject.getName();
        String namespace = NAMESPACE;

        // This is the DTO class registered for the type by createSupportObjectMap. An unregistered
        // type gives an empty list instead of failing.
        DTOBase parentDto = getSupportedObjectMap().get(objectType);
        if (null == parentDto) {
            return new ArrayList<CatalogAssociation>();
        }
        // As in readObjectVersionsByPk, the object is read through readObjectPk, which applies the
        // permission filter, so an object the caller may not see yields no recovery points either.
        if (null == readObjectPk(supportedObject, pk)) {
            return new ArrayList<CatalogAssociation>();
        }

        // The recovery points are fetched from the provider directly, with no second permission
        // filter, using the fixed NAMESPACE.
        return this.provider.getRecoveryPoints(parentDto, pk, null, 0, Integer.MAX_VALUE, namespace);
    }

    /**
     * Initialize the Catalog Provider
     */
    public void init() {
        // Only starts the background loader, so this returns before the catalog is available.
        this.initProvider();
    }

    public void initProvider() {
        // Load the recovery catalog in the background, retrying every 5 seconds up to 240 attempts
        Thread loader = new Thread(new Runnable() {
            private final Logger threadLogger = LoggerFactory.getLogger(this.getClass());

            @Override
            public void run() {
                // Counts attempts. At 5 seconds each, 240 attempts come to 1200 seconds, about 20
                // minutes, before the XSBException ends the loader thread; the caller of init
                // never sees that exception.
                int i = 0;
                while (catalog == null) {
                    if (i >= 240)
                        throw new XSBException("Failed to load recovery catalog");
                    try {
                        Catalog loaded = catalogFactory.getCatalog(CATALOG_REFERENCE_ID, null);
                        // Any failure here, including a ClassCastException if the connected
                        // provider is another type, is caught below and retried after the pause.
                        provider = (RecoveryVmwareCatalogProvider) loaded.connect(null);
                        // The map is filled before catalog is assigned, so the loop ends, and
                        // destroy acts, only once both the provider and the map are ready.
                        createSupportObjectMap();
                        catalog = loaded;
                        threadLogger.warn("Application recovery catalog loaded");
                    } catch (Exception e) {
                        threadLogger.warn(getClass().getSimpleName() + " -> Waiting for recovery catalog to be loaded");
                        try {
                            Thread.sleep(10 * 500);
                        } catch (InterruptedException e1) {
                            // An interrupted sleep is logged and ends the loader, keeping the
                            // thread's interrupt status.
                            threadLogger.warn("ApplicationProviderRecovery->Thread->Sleep interrupted: {}", e1.getMessage());
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                    i += 1;
                }
            }
        }, "RecoveryCatalogLoader");

        loader.start();
    }

    /**
     * Destroy the Catalog Provider
     */
    public void destroy() {
        // Does nothing if the catalog has not been loaded yet.
        Catalog loaded = this.catalog;
        if (loaded != null) {
            // Disconnects the provider that the loader connected from this same catalog.
            loaded.disconnect(this.provider);
        }
    }

    public String getMessage(String value) {
        // Known ids are translated through the message source, and any other value comes back
        // unchanged.
        return Messages.getMessage(value, locale, messages);
    }

    public String getName() {
        // Always the id of APPLICATION_CATALOG, which is "application".
        return Messages.APPLICATION_CATALOG.getId();
    }

    /**
     * This catalog offers no creation or supported-object deletion; these calls and
     * createSupportedObject always throw XSBNotSupportedException.
     */
    public void createCatalogObject(SupportedObject supportedObject, Object jsonArray) {
        throw new XSBNotSupportedException();
    }

    public void deleteSupportedObject(SupportedObject supportedObject) {
        throw new XSBNotSupportedException();
    }

    public void deleteCatalogObject(SupportedObject supportedObject, String objectId) {
        try {
            // Unlike update, an invalid filter here is also reported as XSBResourceNotFound.
            super.deleteCatalogObject(this.provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(objectId)));
        } catch (XSBInvalidFilterException e) {
            logger.warn(e.getMessage());
            throw new XSBResourceNotFound(e.getMessage(), e);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            throw new XSBResourceNotFound(e.getMessage(), e);
        }
    }

    public void deleteCatalogDb(SupportedObject supportedObject, String dbId) {
        // delete the DB associated with the recovery Point
        try {
            // Matches on pk alone, then deletes through the provider with BASEANDVERSION. The
            // object type's name must be registered in the supported-object map to give the
            // starting DTO.
            List<FilterWithOp> filters = new ArrayList<FilterWithOp>();
            filters.add(new FilterWithOp("pk", "=", dbId));
            String fs = FilterWithOp.toString(filters.toArray(new FilterWithOp[] {}));
            DTOBase start = this.getSupportedObjectMap().get(supportedObject.getName());
            this.provider.delete(start, applyPermissionFilter(this, supportedObject, fs),
                    FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
        } catch (XSBInvalidFilterException e) {
            logger.warn(e.getMessage());
            throw new XSBResourceNotFound(e.getMessage(), e);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            throw new XSBResourceNotFound(e.getMessage(), e);
        }
    }

    /**
     * Remove a catalog DB with the given ID that belongs to the specific job session.
     */
    public void deleteCatalogDbBasedOnSession(SupportedObject supportedObject, String dbId, String sessionId) {
        // delete the DB associated with the recovery Point
        try {
            // Both pk and sessionId must match, so a DB with the right id from another session is
            // not matched.
            List<FilterWithOp> filters = new ArrayList<FilterWithOp>();
            filters.add(new FilterWithOp("pk", "=", dbId));
            filters.add(new FilterWithOp("sessionId", "=", sessionId));
            String fs = FilterWithOp.toString(filters.toArray(new FilterWithOp[] {}));
            DTOBase start = this.getSupportedObjectMap().get(supportedObject.getName());
            this.provider.delete(start, applyPermissionFilter(this, supportedObject, fs),
                    FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
        } catch (XSBInvalidFilterException e) {
            logger.warn(e.getMessage());
            throw new XSBResourceNotFound(e.getMessage(), e);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            throw new XSBResourceNotFound(e.getMessage(), e);
        }
    }

    /**
     * Set supported object map
     * 
     * @param supportedObjectMap the supportedObjectMap to set
     */
    @Override
    public void setSupportedObjectMap(Map<String, DTOBase> supportedObjectMap) {
        // Delegates unchanged. When the loader runs, createSupportObjectMap clears and refills
        // whatever map is set here.
        super.setSupportedObjectMap(supportedObjectMap);
    }

    public void createSupportedObject(SupportedObject object) {
        throw new XSBNotSupportedException();
    }

    public String getStats() {
        CatalogStats stats = provider.getStats();
        // Callers get an empty string, not null, when the provider has no stats; otherwise they
        // get the stats serialized as JSON.
        if (null == stats) {
            return "";
        }
        return JSONObject.fromObject(stats).toString();

    }

    public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
        return this.provider.listLicenseObjects();
    }

    private void createSupportObjectMap() {

        // Clearing first drops any earlier contents. If two supported objects share a name, the
        // class of the later one wins.
        this.getSupportedObjectMap().clear();

        List<SupportedCatalogObject> list = this.provider.getSupportedCatalogObjects();

        for (SupportedCatalogObject supportedCatalogObject : list) {
            this.getSupportedObjectMap().put(supportedCatalogObject.getName(), supportedCatalogObject.getObjectClass());
        }

    }

    public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk) {
        // Passes a null session id.
        return readObjectVersionsByPk(supportedObject, objectPk, null);
    }

    @Override
    public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk, String sessionId) {
        // Reading through readObjectPk first turns an object that cannot be read into
        // XSBNotFoundException before any versions are fetched.
        CatalogObject catalogObject = readObjectPk(supportedObject, objectPk);
        if (null == catalogObject) {
            throw new XSBNotFoundException();
        }
        return super.readObjectVersionsByPk(this.provider, supportedObject,
                objectPk, "_versions", CATALOG_REFERENCE_ID, sessionId);
    }

    public JsonFilterWithOp[] getPermissionsFilters(SupportedObject supportedObject) {
        // Uses the injected securityHelper, so setSecurityHelper must have been called first.
        return super.getPermissionsFilters(this.provider, this.securityHelper, supportedObject);
    }

    @Override
    public void exportData(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {

        // The request must be JSON text. A null filter from the parameters or request is rejected
        // before path, name and type are read.
        JSONObject jsonRequest = JSONObject.fromObject(request);

        String jsonFilterData = getJsonFilterDataFromParamOrRequest(queryParams, request);

        if (jsonFilterData == null)
            throw new XSBInvalidPropertyException("Invalid filter property for exportdata request.");

        String exportPath, exportName, exportType;
        // All three keys are required, and any missing one is reported as a single
        // invalid-property error.
        try {
            exportPath = jsonRequest.getString("path");
            exportName = jsonRequest.getString("name");
            exportType = jsonRequest.getString("type");
        } catch (JSONException e) {
            throw new XSBInvalidPropertyException("Invalid path, name, or type property for exportdata request.");
        }

        // The permission filter is applied only after validation, and the base call receives the
        // name before the path.
        super.exportData(this.provider, supportedObject, applyPermissionFilter(this, supportedObject, jsonFilterData), exportName,
                exportPath, exportType);
    }

    public SecurityHelper getSecurityHelper() {
        return securityHelper;
    }

    public void setSecurityHelper(SecurityHelper securityHelper) {
        this.securityHelper = securityHelper;
    }

}
