/*
 * Serves the application catalog through the generic operations of BaseCatalogProvider, passing
 * the connected ApplicationCatalogProvider along with the request. For reads, lists, counts,
 * updates, deletes and exports, the caller's permission filter is applied to the request's filter
 * before the call. init starts a background thread that fetches the catalog by its reference id,
 * connects it, fills the supported object map and only then publishes cataog, so every method that
 * uses provider depends on that thread having run. The methods differ mainly in how empty results,
 * invalid filters and authorization failures come back: as empty lists, null, "[]" or
 * XSBResourceNotFound.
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
import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.syncsort.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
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

public class ApplicationProviderHLO extends BaseCatalogProvider implements SupportedObjectProvider {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationProviderHLO.class);

    public static final String CATALOG_REFERENCE_ID = "application";

    private CatalogFactory catalogFactory;

    public void setCatalogFactory(CatalogFactory catalogFactory) {
        this.catalogFactory = catalogFactory;
    }
    
    /**
     * Fixed at construction from XSBEnv's log locale and used by getMessage for every lookup.
     */
    private Locale locale = XSBEnv.getLogLocale();

    private EnumMessageSource messages;

    public void setMessages(EnumMessageSource messages) {
        this.messages = messages;
    }

    /**
     * Set last by the loader, so a non-null value means provider and the supported object map are
     * ready; volatile makes the loader thread's write visible to request threads and to destroy.
     */
    private volatile Catalog cataog;

    /**
     * Assigned before cataog by the loader, and assigned again by the next attempt if a later load
     * step failed.
     */
    private volatile ApplicationCatalogProvider provider;

    /**
     * Names listed here are hidden by listSupportedObjects; the setter replaces the whole list.
     */
    private List<String> supportedObjectExclusions = new ArrayList<String>();
    private SecurityHelper securityHelper;

    public void setSupportedObjectExclusions(List<String> supportedObjectExclusionList) {
        this.supportedObjectExclusions = supportedObjectExclusionList;
    }

    /**
     * The id becomes a JSON filter, the permission filter narrows it, then the base class updates
     * the match. An invalid filter is logged and rethrown unchanged, while an empty match becomes
     * XSBResourceNotFound.
     */
    public void update(SupportedObject supportedObject, String id, Map<String, Object> newValues) {
        try {
            super.update(provider, supportedObject, applyPermissionFilter(this, supportedObject,
                    getJsonFilterData(id)), newValues);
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
        // Reads the list straight from provider, so this requires the background loader to have
        // connected the catalog.
        List<SupportedCatalogObject> objectList = provider.getSupportedCatalogObjects();
        for (SupportedCatalogObject supportedCatalogObject : objectList) {
            if (!supportedObjectExclusions.contains(supportedCatalogObject.getName())) {
                retVal.add(new SupportedObject(supportedCatalogObject.getName()));
            }
        }
        // Sorted by SupportedObject's own ordering, so the output does not follow the provider's
        // list order.
        Collections.sort(retVal);
        return retVal;
    }

    public Long getTotalRecords(SupportedObject supportedObject,
                                Map<String, Object> params) {
        // Unlike the list methods, exceptions from the count are not caught here and reach the
        // caller.
        return super.getTotalRecords(provider, supportedObject,
                applyPermissionFilter(this, supportedObject, params));
    }

    @Override
    public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int dataCount, int skipCount) {
        try {
            // An empty result or an authorization failure is logged and returned as an empty list,
            // the same as a query with no matches.
            return super.listObjects(provider, supportedObject, applyPermissionFilter(this, supportedObject, params), dataCount, skipCount);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            return new ArrayList<CatalogObject>();
        } catch (XSBAuthorizationException e) {
            logger.warn(e.getMessage());
            return new ArrayList<CatalogObject>();
        }
    }

    public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int dataCount, String pageSeed) {
        try {
            // Same error handling as the skip-count overload; here the page is chosen by pageSeed,
            // which is passed through to the base class.
            return super.listObjects(provider, supportedObject, applyPermissionFilter(this, supportedObject, params), dataCount, pageSeed);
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
            // Looks up by id rather than by primary key; an invalid id filter or no match is
            // logged and yields null.
            return super.readObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(id)));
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

    public String getAggregation(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
        try {
            // The filter is taken from queryParams or the request through
            // getJsonFilterDataFromParamOrRequest and narrowed by the permission filter. The raw
            // request goes to the base aggregation, and empty or unauthorized results become the
            // JSON text "[]".
            String jsonFilterData =
                    applyPermissionFilter(this, supportedObject,
                            getJsonFilterDataFromParamOrRequest(queryParams, request));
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
            String jsonFilterData =
                    applyPermissionFilter(this, supportedObject,
                            getJsonFilterDataFromParamOrRequest(queryParams, request));
            // The request must be a JSON object with a propertyName string, e.g.
            // {"propertyName":"host"}. A parse failure or a missing field raises JSONException,
            // which is reported as XSBInvalidPropertyException; the permission filter has already
            // been applied by then.
            String fieldName = JSONObject.fromObject(request).getString("propertyName");
            return super.getDistinct(provider, supportedObject, fieldName, jsonFilterData);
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

    /**
     * Returns at once while the catalog loads on a thread named ApplicationCatalogLoader, so
     * callers must not assume provider is set when init returns.
     */
    public void init() {
        // Loads the catalog in the background, retrying every 5 seconds up to 240 attempts
        Thread t = new Thread(new Runnable() {
            private final Logger threadLogger = LoggerFactory.getLogger(getClass());
            @Override
            public void run() {
                // The loop ends as soon as cataog is set; with 240 failed attempts, each followed
                // by a 5 second sleep, the loader gives up after 1200 seconds of waiting plus the
                // time spent in the attempts.
                for (int i = 0; cataog == null; i++) {
                    if (i >= 240) {
                        // Thrown on the loader thread, not to init's caller; it ends that thread
                        // and leaves cataog null.
                        throw new XSBException("Failed to load application catalog");
                    }
                    try {
                        Catalog loaded = catalogFactory.getCatalog(CATALOG_REFERENCE_ID, null);
                        // provider must be assigned before createSupportObjectMap, which reads it,
                        // and cataog is published last. If any step throws, cataog stays null and
                        // the next attempt fetches and connects again.
                        provider = (ApplicationCatalogProvider) loaded.connect(null);
                        createSupportObjectMap();
                        cataog = loaded;
                        threadLogger.warn("Application HLO catalog loaded");
                    } catch (Exception e) {
                    	threadLogger.warn(getClass().getSimpleName() + " -> Waiting for application HLO catalog to be loaded");
                        try {
                            // An interrupt ends the loader, keeping the thread's interrupt status.
                            Thread.sleep(5000);
                        } catch (InterruptedException e1) {
                        	threadLogger.warn("ApplicationProviderHLO->Thread->Sleep interrupted: {}", e1.getMessage());
                        	Thread.currentThread().interrupt();
                        	return;
                        }
                    }
                }
            }
        }, "ApplicationCatalogLoader");
        t.start();
    }

    /**
     * Does nothing if the catalog has not been loaded yet.
     */
    public void destroy() {
        // Reading the volatile field once keeps the null check and the disconnect on the same
        // reference.
        Catalog loaded = cataog;
        if (loaded != null) {
            loaded.disconnect(provider);
        }
    }

    public String getMessage(String value) {
        return Messages.getMessage(value, locale, messages);
    }

    public String getName() {
        return Messages.APPLICATION_CATALOG.getId();
    }

    public void createCatalogObject(SupportedObject supportedObject, Object jsonArray) {
        throw new XSBNotSupportedException();
    }

    public void deleteSupportedObject(SupportedObject supportedObject) {
        throw new XSBNotSupportedException();
    }

    public void deleteCatalogObject(SupportedObject supportedObject, String objectId) {
        try {
            super.deleteCatalogObject(provider, supportedObject,
                    applyPermissionFilter(this, supportedObject, getJsonFilterData(objectId)));
        } catch (XSBInvalidFilterException e) {
            logger.warn(e.getMessage());
            throw new XSBResourceNotFound(e.getMessage(), e);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            throw new XSBResourceNotFound(e.getMessage(), e);
        }
    }

    public void createSupportedObject(SupportedObject object) {
        throw new XSBNotSupportedException();
    }

    /**
     * Returns an empty string when the provider has no stats; otherwise the stats bean is
     * serialized as JSON with json-lib.
     */
    public String getStats() {
        CatalogStats stats = provider.getStats();
        if (null == stats) {
            return "";
        }
        return JSONObject.fromObject(stats).toString();
    }

    private void createSupportObjectMap() {
        // Clearing first makes the map hold only the provider's current objects, keyed by name
        // with their object classes; a later duplicate name overwrites an earlier one.
        getSupportedObjectMap().clear();
        List<SupportedCatalogObject> applicationList = provider.getSupportedCatalogObjects();
        for (SupportedCatalogObject supportedCatalogObject : applicationList) {
            getSupportedObjectMap().put(supportedCatalogObject.getName(), supportedCatalogObject.getObjectClass());
        }
    }

    public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
        return provider.listLicenseObjects();
    }

    public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk) {
        // Passes a null session id.
        return this.readObjectVersionsByPk(supportedObject, objectPk, null);
    }
    
    @Override
    public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk, String sessionId) {
        // The object must first be readable by primary key under the permission filter. Any null
        // from readObjectPk, from its empty or invalid-filter cases, becomes XSBNotFoundException
        // before versions are read from the _versions relation.
        CatalogObject catalogObject =
                this.readObjectPk(supportedObject, objectPk);
        if (null == catalogObject) {
            throw new XSBNotFoundException();
        }
        return super.readObjectVersionsByPk(provider, supportedObject, objectPk, "_versions",
                CATALOG_REFERENCE_ID, sessionId);
    }

    public List<CatalogAssociation> readObjectAssociations(CatalogObject catalogObject) {
        // Fetches every child of the _associations relation from offset 0 with Integer.MAX_VALUE
        // as the count, sorted per createJsonSortDataPk, with no permission filter applied. The
        // wrapped object must be a DTOBase or the cast throws ClassCastException.
        return provider.getChildren((DTOBase) catalogObject.getObject(), catalogObject.getPrimaryKey(),
                createJsonSortDataPk(), 0, Integer.MAX_VALUE, "_associations");
    }

    public List<CatalogAssociation> readObjectFileLink(CatalogObject catalogObject) {
        // Same as readObjectAssociations, but for the _filelink relation.
        return provider.getChildren((DTOBase) catalogObject.getObject(), catalogObject.getPrimaryKey(),
                createJsonSortDataPk(), 0, Integer.MAX_VALUE, "_filelink");
    }

	@Override
	public CatalogObject readObjectPk(SupportedObject supportedObject, String pk) {
		logger.info(String.format("readObjectPk (supportedObject = %s, pk = %s)", supportedObject.getName(), pk));
		try {
			// Unlike readObject, the filter is built from the primary key; invalid-filter and
			// empty results are logged and yield null.
			return super.readObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, createJsonFilterDataPk(pk)));
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			return null;
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			return null;
		}
	}

    @Override
    public JsonFilterWithOp[] getPermissionsFilters(SupportedObject supportedObject) {
        // Uses the injected securityHelper, which stays null until setSecurityHelper is called.
        return super.getPermissionsFilters(provider, securityHelper, supportedObject);
    }
    
    @Override
    public void exportData(SupportedObject supportedObject, String request, Map<String, Object> params) {
		// The request is parsed first, so malformed text fails here with a JSONException that is
		// not caught. After that, a null filter, then a missing path, name or type, raises
		// XSBInvalidPropertyException.
		JSONObject jsonRequest = JSONObject.fromObject(request);
		String jsonFilterData = getJsonFilterDataFromParamOrRequest(params, request);
		
		if (jsonFilterData == null) throw new XSBInvalidPropertyException("Invalid filter property for exportdata request.");
		
		String exportPath;
		String exportName;
		String exportType;
		try {
			exportPath = jsonRequest.getString("path");
			exportName = jsonRequest.getString("name");
			exportType = jsonRequest.getString("type");
		} catch (JSONException e) {
			throw new XSBInvalidPropertyException("Invalid path, name, or type property for exportdata request.");
		}
		
		// The permission filter is applied only after validation; the base method takes the name
		// before the path, then the type.
		super.exportData(provider, supportedObject, applyPermissionFilter(this, supportedObject, jsonFilterData),
				exportName,exportPath,exportType);
    }

    public SecurityHelper getSecurityHelper() {
        return securityHelper;
    }

    public void setSecurityHelper(SecurityHelper securityHelper) {
        this.securityHelper = securityHelper;
    }
}
