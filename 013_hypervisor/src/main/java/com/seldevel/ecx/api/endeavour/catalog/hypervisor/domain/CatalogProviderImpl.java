/*
 * Serves the hypervisor catalog's supported objects to the REST layer by handing each read,
 * update, delete, aggregation, distinct and export call to the inherited base provider, together
 * with a connected hypervisor catalog provider. init must run first: it gets the catalog from the
 * factory, connects the provider and fills the inherited supported-object map, and destroy later
 * disconnects it. Most data calls first pass their filter through applyPermissionFilter with this
 * instance, and getPermissionsFilters builds the current session's permission criteria. Empty
 * results and filter errors become empty lists, null, "[]" or a not-found error, depending on the
 * operation.
 */
package com.seldevel.ecx.api.endeavour.catalog.hypervisor.domain;

import com.seldevel.ecx.api.endeavour.catalog.hypervisor.messages.Messages;
import com.seldevel.ecx.catalog.catalogprovider.hypervisor.HypervisorCatalogProvider;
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
import com.syncsort.dp.xsb.service.commons.rg.ResourceGroupChecker;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The controller hands this instance to its base-class methods as the catalog backend for every
 * request it serves.
 */
public class CatalogProviderImpl extends BaseCatalogProvider implements SupportedObjectProvider {

    private static final Logger logger = LoggerFactory.getLogger(CatalogProviderImpl.class);

    /**
     * Assigned only by initProvider, so every delegating method below needs init to have run
     * first.
     */
    private HypervisorCatalogProvider provider;
    /**
     * Kept so destroy can disconnect the provider from the same catalog it was connected to.
     */
    private Catalog catalog;

    /**
     * Supplies the session id that getPermissionsFilters passes to the provider.
     */
    private SecurityHelper securityHelper;
    /**
     * Consulted only by getAggregation, to choose which path field the permission filter should
     * match.
     */
    private ResourceGroupChecker resourceGroupChecker;

    /**
     * Factory used to obtain the catalog by its name.
     */
    private CatalogFactory catalogFactory;

    /**
     * Must be set before init, because initProvider asks this factory for the catalog.
     */
    public void setCatalogFactory(CatalogFactory catalogFactory) {
        this.catalogFactory = catalogFactory;
    }

    /**
     * Locale used for log formatting (messagesource).
     */
    private Locale locale = XSBEnv.getLogLocale();

    /**
     * MessageSource for catalog messages.
     */
    private EnumMessageSource messages;

    /**
     * Used by getMessage together with the log locale.
     */
    public void setMessages(EnumMessageSource messages) {
        this.messages = messages;
    }

    /**
     * List of objects that we do not want loaded.
     */
    private List<String> supportedObjectExclusions = new ArrayList<String>();

    /**
     * Replaces the list as a whole; names in it are hidden from listSupportedObjects but still go
     * into the supported-object map that init builds.
     */
    public void setSupportedObjectExclusions(List<String> supportedObjectExclusionList) {
        this.supportedObjectExclusions = supportedObjectExclusionList;
    }

    /**
     * The id becomes a filter and is narrowed by permissions; an invalid filter is rethrown as is,
     * while an empty match becomes XSBResourceNotFound, so the caller sees a missing object
     * whether it does not exist or is not visible.
     */
    public void update(SupportedObject supportedObject, String id, Map<String, Object> newValues) {
        try {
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
        // Gives the same result as the one-argument overload.
        return listSupportedObjects(null);
    }

    /**
     * Keeps the provider's order until the final sort and drops only the names that appear in
     * supportedObjectExclusions. For example, objects [vm, snapshot, host] with exclusions
     * [snapshot] leave two entries before sorting.
     */
    public List<SupportedObject> listSupportedObjects(String catalogName) {
        List<SupportedObject> retVal = new ArrayList<>();
        List<SupportedCatalogObject> objectList = provider.getSupportedCatalogObjects();
        for (SupportedCatalogObject supportedCatalogObject : objectList) {
            // Filter out unwanted objects
            if (!supportedObjectExclusions.contains(supportedCatalogObject.getName())) {
                retVal.add(new SupportedObject(supportedCatalogObject.getName()));
            }
        }

        // Sorted with SupportedObject's own ordering, so the response does not depend on the
        // provider's order.
        Collections.sort(retVal);
        return retVal;
    }

    public Long getTotalRecords(SupportedObject supportedObject, Map<String, Object> params) {
        // Unlike listObjects, no exceptions are caught here, so an empty result or an
        // authorization failure reaches the caller.
        return super.getTotalRecords(provider, supportedObject, applyPermissionFilter(this, supportedObject, params));
    }

    /**
     * Offset paging: dataCount rows after skipping skipCount. Both an empty result and an
     * authorization failure give an empty list, so the caller cannot tell "no data" from "not
     * permitted".
     */
    public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int dataCount, int skipCount) {
        try {
            return super.listObjects(provider, supportedObject, applyPermissionFilter(this, supportedObject, params), dataCount, skipCount);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            return new ArrayList<>();
        } catch (XSBAuthorizationException e) {
            logger.warn(e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Seed-based paging variant, with the same mapping of empty and unauthorized results to an
     * empty list.
     */
    public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int dataCount, String pageSeed) {
        try {
            return super.listObjects(provider, supportedObject, applyPermissionFilter(this, supportedObject, params), dataCount, pageSeed);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            return new ArrayList<>();
        } catch (XSBAuthorizationException e) {
            logger.warn(e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Both an invalid id filter and a missing or invisible object give null rather than an
     * exception.
     */
    public CatalogObject readObject(SupportedObject supportedObject, String id) {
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
            // Same as readObject, but the filter is built from the primary key instead of the id.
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

    public String getAggregation(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {

        try {
            // The filter comes from the query parameters or the request body and is narrowed by
            // permissions before any resource-group adjustment.
            String jsonFilterData = applyPermissionFilter(this, supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));

            // Special handling for objects whose permission path depends on the resource group type
            if (SUPPORTED_OBJECTS_HYPERVISOR_VM_CHECK_RG.contains(supportedObject.getName())) {
                // An absent or empty set of types, or more than one type, leaves the filter
                // unchanged and falls through to the plain aggregation below.
                Optional<Set<String>> optionalRgTypes = resourceGroupChecker.getRgTypesInfo();

                if (optionalRgTypes.isPresent()) {
                    Set<String> rgTypes = optionalRgTypes.get();
                    if (!rgTypes.isEmpty()) {

                        if (rgTypes.size() > 1) {
                            // Multiple of rg types ( host, tag or tagcategory )
                            logger.error("getAggregation: multiple resource group selections");
                        } else {
                            // rg = single set: ( host, tag or tagcategory )
                            String rgType = rgTypes.stream().findFirst().get();
                            String updatePermissionFilterData = null;
                            // Every occurrence of the text rbacPathId in the filter JSON is
                            // rewritten, so permissions are checked against another path field.
                            switch (rgType) {
                                case "host":
                                    // Filter on the rbacPath of the vmhost instead of the object itself
                                    updatePermissionFilterData = jsonFilterData.replaceAll("rbacPathId", "rbacPathIdVmHost");
                                    return super.getAggregation(provider, supportedObject, request, updatePermissionFilterData);

                                case "tag":
                                case "tagcategory":
                                    // Filter on the alternate (tag/tag category) paths
                                    updatePermissionFilterData = jsonFilterData.replaceAll("rbacPathId", "alternatePaths.rbacPathId");
                                    return super.getAggregation(provider, supportedObject, request, updatePermissionFilterData);

                                // Any other type keeps the unmodified filter and reaches the
                                // default call below.
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
            // Reached for objects outside the resource-group check list and for every case the
            // switch did not return from.
            return super.getAggregation(provider, supportedObject, request, jsonFilterData);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            // An empty JSON array string, so callers parsing the result get an empty aggregation
            // instead of an error.
            return "[]";
        } catch (XSBAuthorizationException e) {
            logger.warn(e.getMessage());
            return "[]";
        }
    }

    public List<String> getDistinct(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
        try {
            // The permission filter is built before the body is parsed, so a filter error is
            // raised before any property error.
            String jsonFilterData = applyPermissionFilter(this, supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));

            JSONObject jsonRequest = JSONObject.fromObject(request);
            // A missing propertyName or a body that is not valid JSON throws JSONException, which
            // is reported as XSBInvalidPropertyException.
            String fieldName = jsonRequest.getString("propertyName");

            return super.getDistinct(provider, supportedObject, fieldName, jsonFilterData);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            return new ArrayList<>();
        } catch (JSONException e) {
            throw new XSBInvalidPropertyException("Invalid propertyName specified.", e);
        }
    }

    /**
     * Initializes the instance to the point where it is ready to be used.
     */
    public void init() {
        // Order matters: createSupportObjectMap reads from the provider that initProvider
        // connects.
        initProvider();

        createSupportObjectMap();
    }

    /**
     * Initializes the provider implementation.
     */
    public void initProvider() {
        // connect to catalog.
        catalog = catalogFactory.getCatalog("hypervisor", null);

        // get catalog provider.
        provider = (HypervisorCatalogProvider) catalog.connect(null);
    }

    /**
     * Closes the instance and deallocates any resources taken.
     */
    public void destroy() {
        // Needs init to have run, since both catalog and provider are set there.
        catalog.disconnect(provider);
    }

    public String getMessage(String value) {
        return Messages.getMessage(value, locale, messages);
    }

    public String getName() {
        // The catalog name is the message id of HYPERVISOR_CATALOG, not a text translated through
        // messages.
        return Messages.HYPERVISOR_CATALOG.getId();
    }

    // *********************************************
    // Unsupported operations
    // *********************************************
    public void createCatalogObject(SupportedObject supportedObject, Object jsonArray) {
        // Catalog objects cannot be created through this provider.
        throw new XSBNotSupportedException();
    }

    public void deleteSupportedObject(SupportedObject supportedObject) {
        throw new XSBNotSupportedException();
    }

    /**
     * An invalid filter and an empty match both become XSBResourceNotFound; the controller's
     * DELETE answers 204 only when this method returns normally.
     */
    public void deleteCatalogObject(SupportedObject supportedObject, String objectId) {
        try {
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
    public void setSupportedObjectMap(Map<String, DTOBase> supportedObjectMap) {
        // Passes straight to the base class; init later clears the inherited map and refills it
        // from the provider.
        super.setSupportedObjectMap(supportedObjectMap);
    }

    public void createSupportedObject(SupportedObject object) {
        throw new XSBNotSupportedException();
    }

    /**
     * Gives an empty string when the provider has no stats, otherwise the stats bean serialized to
     * a JSON string.
     */
    public String getStats() {
        CatalogStats stats = provider.getStats();

        if (null == stats) {
            return "";
        }

        return JSONObject.fromObject(stats).toString();
    }

    public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
        // License entity counts come straight from the provider, in its order.
        return provider.listLicenseObjects();
    }

    private void createSupportObjectMap() {
        // Cleared first so that running init again leaves no stale entries.
        getSupportedObjectMap().clear();

        List<SupportedCatalogObject> list = provider.getSupportedCatalogObjects();
        for (SupportedCatalogObject supportedCatalogObject : list) {
            // Maps each object name to its DTO class; exclusions are not applied here.
            getSupportedObjectMap().put(supportedCatalogObject.getName(), supportedCatalogObject.getObjectClass());
        }

    }

    public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk) {
        // Same as the three-argument overload with no session id.
        return readObjectVersionsByPk(supportedObject, objectPk, null);
    }

    public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk, String sessionId) {
        // The object is read first with the permission filter, so a missing or invisible object
        // throws XSBNotFoundException before any versions are queried.
        CatalogObject catalogObject = readObjectPk(supportedObject, objectPk);
        if (null == catalogObject) {
            throw new XSBNotFoundException();
        }

        // The versions property name and the catalog name are passed as fixed strings.
        return super.readObjectVersionsByPk(provider, supportedObject, objectPk, "_versions", "hypervisor",
                sessionId);
    }

    /**
     * Generates a json object representing the permissions that the current
     * user has for a specific supported object
     *
     * @param supportedObject the supported object
     */
    public JsonFilterWithOp[] getPermissionsFilters(SupportedObject supportedObject) {
        // The criteria depend on the current session and the object name.
        String stringFilter = provider.getSecurityFilterCriteria(securityHelper.getSessionId(), supportedObject.getName());

        if (stringFilter == null) {
            // A null result means the provider returned no criteria; callers get null, not an
            // empty array.
            return null;
        }

        return JsonFilterWithOp.deSerialize(stringFilter);
    }

    /**
     * Exports the data returned by a query
     *
     * @param request body of the request sent to the REST API
     * @param queryParams the set of parameters associated with the request
     */
    public void exportData(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {

        // The body is parsed once and supplies both the filter and the export target.
        JSONObject jsonRequest = JSONObject.fromObject(request);
        String jsonFilterData = getJsonFilterDataFromParamOrRequest(queryParams, request);

        // An export without a filter in the parameters or the body is rejected.
        if (jsonFilterData == null) {
            throw new XSBInvalidPropertyException("Invalid filter property for exportdata request.");
        }

        String exportPath;
        String exportName;
        String exportType;
        // All three keys are required; if any is missing the request fails with a single combined
        // error.
        try {
            exportPath = jsonRequest.getString("path");
            exportName = jsonRequest.getString("name");
            exportType = jsonRequest.getString("type");
        } catch (JSONException e) {
            throw new XSBInvalidPropertyException("Invalid path, name, or type property for exportdata request.");
        }

        // The permission filter is applied last, just before the export.
        super.exportData(provider, supportedObject, applyPermissionFilter(this, supportedObject, jsonFilterData), exportName, exportPath, exportType);
    }

    /**
     * Returns the SecurityHelper bean used by Catalog Provider
     *
     * @return returns the SecurityHelper bean
     */
    public SecurityHelper getSecurityHelper() {
        // Also the source of the session id used by getPermissionsFilters.
        return securityHelper;
    }

    /**
     * Sets the SecurityHelper bean to be used by Catalog Provider
     *
     * @param securityHelper the SecurityHelper bean
     */
    public void setSecurityHelper(SecurityHelper securityHelper) {
        this.securityHelper = securityHelper;
    }

    /**
     * Needed only for getAggregation on objects whose permissions depend on the resource group
     * type.
     */
    public void setResourceGroupChecker(ResourceGroupChecker resourceGroupChecker) {
        this.resourceGroupChecker = resourceGroupChecker;
    }
}
