/*
 * Answers storage catalog queries for storages, servers, volumes, snapshots, consistency groups
 * and their snapshots, and also looks up sites through the site DAO. Each catalog query builds a
 * JSON array of filters from its criteria and turns it into list data. It then asks listObjects
 * for one object type through the provider, with a page size and skip count, and converts the
 * returned catalog objects into storage catalog types. Single-item getters request one object at
 * offset zero and throw a not-found exception when nothing comes back. The catalog factory and
 * site DAO must be set and init called before any query, because init opens the catalog, obtains
 * the provider and fills the supported-object map; destroy disconnects that provider.
 */
package com.seldevel.ecx.api.storage.domain;

import com.seldevel.ecx.api.storage.exception.StorageDefaultSiteDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageSiteDoesNotExistException;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.catalog.catalogprovider.storage.StorageCatalogProviderFactory;
import com.seldevel.ecx.resource.association.name.catalog.NameDtoCatalogProvider;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageAssociatedArgs;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.VersionCopySite;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageServerNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.syncsort.dp.xsb.commons.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public class StorageIndexStore extends StorageIndexBaseCatalogProvider {
    
    /**
     * Serves both as the catalog name opened in init and as the object type name queried by
     * getStorages.
     */
    private static final String CATALOG_NAME = "storage";
    
    private SiteDAO siteDAO;
    private CatalogFactory catalogFactory;
    /**
     * Stays null until init runs; every query and createNameProvider pass this provider along, so
     * calling them earlier hands on a null provider.
     */
    private DTOCatalogProvider provider;
    /**
     * Kept so destroy can disconnect the provider from the same catalog that supplied it.
     */
    private Catalog catalog;
        
    /**
     * Must be called before init, which reads this factory to open the catalog.
     */
    public void setCatalogFactory( CatalogFactory catalogFactory ){
        this.catalogFactory = catalogFactory;
    }  
    
    /**
     * Returns quietly when a site with this numeric id exists. A null or non-numeric id makes
     * parseLong throw NumberFormatException, which is reported the same way as a missing record:
     * as StorageSiteDoesNotExistException carrying the given id as its parameter.
     */
    public void verifySite(String siteId) {
        try {
            siteDAO.read(Long.parseLong(siteId));
        }
        catch(XSBRecordDoesNotExistException | NumberFormatException e) {
            StorageSiteDoesNotExistException ex = new StorageSiteDoesNotExistException(e.getMessage(), e);
            ex.setParams(new String[] { siteId });
            throw ex;
        }
    }

    /**
     * Applies the same checks as verifySite but returns the site's name; "abc" and an id with no
     * record both end in StorageSiteDoesNotExistException.
     */
    public String getSiteName(String siteId) {
        try {
            SiteDTO site = siteDAO.read(Long.valueOf(siteId));
            return site.getSiteName();
        }
        catch(XSBRecordDoesNotExistException | NumberFormatException e) {
            StorageSiteDoesNotExistException ex = new StorageSiteDoesNotExistException(e.getMessage(), e);
            ex.setParams(new String[] { siteId });
            throw ex;
        }
    }

    /**
     * Reads every site and returns the id of the first one, in listAll order, whose default flag
     * is TRUE. A null flag counts as not default, and an empty list or a list with no flagged site
     * throws StorageDefaultSiteDoesNotExistException.
     */
    public String getDefaultSiteId() {
        List<SiteDTO> dtos = siteDAO.listAll();
        for (SiteDTO dto : dtos) {
            if((dto.getDefaultSite() != null) && dto.getDefaultSite()) {
                return String.valueOf(dto.getId());
            }
        }
        throw new StorageDefaultSiteDoesNotExistException("");
    }
    
    public StorageCatalogStorage getStorage( String storageId, String storageType, String from) throws StorageException {
        
        List<String> arr = new ArrayList<String>();
        arr.add( storageId );
        
        // Wraps the id in a one-element list with no site filter, a page size of 1 and skip 0;
        // with storageType null only the id filter applies, so a match of any type is returned.
        StorageCatalogStorage[] sts = getStorages(arr, storageType, null, null, 1, 0);

        // A null or empty result becomes StorageNotFoundException naming the requested id.
        if ( sts==null || sts.length==0)
            throw new StorageNotFoundException( null, null, storageId, null);
        return sts[0];
    }

    /**
     * Adds one filter for each non-null argument among storageIds, storageType and siteId, so
     * passing all three as null lists every storage object, paged by dataCount and skipCount. For
     * example, ids ["7"], type null and site "2" yield two filters.
     */
    public StorageCatalogStorage[] getStorages(List<String> storageIds, String storageType, String siteId, String from, int dataCount, int skipCount) throws StorageException {
        
        JSONArray filters = new JSONArray();

        if ( storageIds!=null)
            filters.add( createStorageIdsJsonFilter(storageIds));    
       
        if ( storageType!=null)
            filters.add( createStorageTypeJsonFilter(storageType));
        
        if ( siteId!=null ) 
            filters.add( createSiteIdJsonFilter(siteId));
        
        List<CatalogObject> objects = listObjects(
                provider, 
                new SupportedObject(CATALOG_NAME), 
                toFilterData( filters), 
                dataCount, 
                skipCount);

        return toStorageCatalogStorages( objects );        
    }

    /**
     * Looks up a server through the server id filter and reads only the first match; a null or
     * empty result throws StorageServerNotFoundException naming the id.
     */
    public StorageCatalogServer getServer( String serverId, String from) throws StorageException {

        JSONArray filters = createJsonFilterData( createServerIdJsonFilter(serverId));
        List<CatalogObject> objects = listObjects(
                provider,
                new SupportedObject("server"),
                toFilterData(filters),
                1,
                0);
        if ( objects == null || objects.size() == 0 )
            throw new StorageServerNotFoundException( null, null, serverId, null);
        
        return toStorageCatalogServer( objects.get(0) );
    }

    public StorageCatalogServer[] getServers( String storageType, String storageId, String from, int dataCount, int skipCount) throws StorageException {
        
        // The storageId argument goes into the provider id filter rather than a storage id filter,
        // combined with the storage type filter.
        JSONArray filters = createJsonFilterData( createStorageTypeJsonFilter(storageType), createProviderIdJsonFilter(storageId) );
        
        List<CatalogObject> objects = listObjects(
                provider, 
                new SupportedObject("server"), 
                toFilterData(filters ), 
                dataCount, 
                skipCount);
        return toStorageCatalogServers( objects ); 
    }

    /**
     * Fetches a volume by primary key; when nothing matches, StorageVolumeNotFoundException is
     * thrown with the requested id.
     */
    public StorageCatalogVolume getVolume( String volumeId, String from) throws StorageException {

        JSONArray filters = createJsonFilterData( createPKJsonFilter(volumeId) );        
        List<CatalogObject> objects = listObjects(
                provider,
                new SupportedObject("volume"),
                toFilterData(filters),
                1,
                0);
        if ( objects == null || objects.size() == 0 )
            throw new StorageVolumeNotFoundException(volumeId);
        
        return toStorageCatalogVolume( objects.get(0) );
    }
    
    /**
     * Narrows volumes by storage type, storage id and server id together, then pages the result.
     */
    public StorageCatalogVolume[] getVolumesByServer( String storageType, String storageId, String serverId, String from, int dataCount, int skipCount) throws StorageException {
        
        JSONArray filters = createJsonFilterData( 
                createStorageTypeJsonFilter(storageType),
                createStorageIdJsonFilter(storageId),
                createServerIdJsonFilter(serverId) );
                    
        List<CatalogObject> objects = listObjects(
                provider, 
                new SupportedObject("volume"),
                toFilterData(filters), 
                dataCount, 
                skipCount);
        
        return toStorageCatalogVolumes( objects ); 
    }

    /**
     * Works like getVolumesByServer without the server criterion.
     */
    public StorageCatalogVolume[] getVolumes(String storageType, String storageId, String from, int dataCount, int skipCount) throws StorageException {
        
        JSONArray filters = createJsonFilterData( createStorageTypeJsonFilter(storageType), createStorageIdJsonFilter(storageId));        
        
        List<CatalogObject> objects = listObjects(
                provider, 
                new SupportedObject("volume"),
                toFilterData(filters), 
                dataCount, 
                skipCount);
            
        return toStorageCatalogVolumes( objects ); 
    }

    /**
     * Takes filter and sort arrays that the caller has already built; searchVolumes reaches this
     * overload.
     */
    public StorageCatalogVolume[] getVolumes(JSONArray filters, JSONArray sorter, String from, int dataCount, int skipCount) throws StorageException {
        
        Map<String, Object> listData = toFilterData(filters);
        
        // Sort data is merged into the same map as the filter data, so a sort key with the same
        // name as a filter key replaces it; with sorter null, only filters are sent.
        if ( sorter!=null )
            listData.putAll( toSortData(sorter) );
        
        List<CatalogObject> objects = listObjects(
                provider, 
                new SupportedObject("volume"),
                listData, 
                dataCount, 
                skipCount);
            
        return toStorageCatalogVolumes( objects ); 
    }

    /**
     * Looks up a snapshot by primary key and uses the first match only; when none is found,
     * StorageSnapshotNotFoundException is thrown.
     */
    public StorageCatalogSnapshot getSnapshot( String snapshotId, String from) throws StorageException {

        JSONArray filters = createJsonFilterData( createPKJsonFilter(snapshotId));
        List<CatalogObject> objects = listObjects(
                provider,
                new SupportedObject("snapshot"),
                toFilterData(filters),
                1,
                0);

        if ( objects == null || objects.size() == 0 )
            throw new StorageSnapshotNotFoundException( null, null, snapshotId, null);
        
        return toStorageCatalogSnapshot( objects.get(0) );
    }

    /**
     * Lists the snapshots filtered by one volume id, paged by dataCount and skipCount.
     */
    public StorageCatalogSnapshot[] getSnapshots( String volumeId, String from, int dataCount, int skipCount) throws StorageException {

        JSONArray filters = createJsonFilterData( createVolumeIdJsonFilter(volumeId));
        List<CatalogObject> objects = listObjects(
                provider,
                new SupportedObject("snapshot"),
                toFilterData(filters),
                dataCount,
                skipCount);

        return toStorageCatalogSnapshots( objects );
    }
    
    public StorageCatalogLun getLun( String storageType, String storageId, String serverId, String volumeId, String lunId, String from) throws StorageException {
        // Always throws XSBNotSupportedException; this store does not serve LUN lookups.
        throw new XSBNotSupportedException();
    }

    public StorageCatalogLun[] getLuns( String storageType, String storageId, String serverId, String volumeId, String from) throws StorageException {
        // Always throws XSBNotSupportedException, like getLun.
        throw new XSBNotSupportedException();
    }

    /**
     * Fetches a consistency group by primary key. When none exists, the code throws
     * StorageVolumeNotFoundException with the group id, so callers must catch that type for this
     * case.
     */
    public StorageCatalogConsistencyGroup getConsistencyGroup( String consistencyGroupId, String from) throws StorageException {

        JSONArray filters = createJsonFilterData( createPKJsonFilter(consistencyGroupId));        
        List<CatalogObject> objects = listObjects(
                provider,
                new SupportedObject("consistencygroup"),
                toFilterData(filters),
                1,
                0);
        if ( objects == null || objects.size() == 0 )
            throw new StorageVolumeNotFoundException(consistencyGroupId);
        
        return toStorageCatalogConsistencyGroup(objects.get(0));
    }

    /**
     * Filters consistency groups by storage id and storage type, then pages the result.
     */
    public StorageCatalogConsistencyGroup[] getConsistencyGroups( String storageType, String storageId, String from, int dataCount, int skipCount) throws StorageException {
        
        JSONArray filters = createJsonFilterData( 
                createStorageIdJsonFilter(storageId),
                createStorageTypeJsonFilter(storageType));
        
        List<CatalogObject> objects = listObjects(
                provider, 
                new SupportedObject("consistencygroup"), 
                toFilterData(filters), 
                dataCount, 
                skipCount);
        return toStorageCatalogConsistencyGroups(objects);
    }
    
    /**
     * Looks up a consistency group snapshot by primary key; a miss throws
     * StorageSnapshotNotFoundException, the same type getSnapshot uses.
     */
    public StorageCatalogConsistencyGroupSnapshot getConsistencyGroupSnapshot( String snapshotId, String from) throws StorageException {
        
        JSONArray filters = createJsonFilterData( createPKJsonFilter(snapshotId));        
        List<CatalogObject> objects = listObjects(
                provider,
                new SupportedObject("consistencygroupsnapshot"),
                toFilterData(filters),
                1,
                0);
        if ( objects == null || objects.size() == 0 )
            throw new StorageSnapshotNotFoundException(null, null, snapshotId, null);
        
        return toStorageCatalogConsistencyGroupSnapshot(objects.get(0));
    }

    /**
     * Lists the snapshots of one consistency group, also narrowed by storage type.
     */
    public StorageCatalogConsistencyGroupSnapshot[] getConsistencyGroupSnapshots( String storageType, String consistencyGroupId, String from, int dataCount, int skipCount ) throws StorageException {

        JSONArray filters = createJsonFilterData( createStorageTypeJsonFilter(storageType), createStorageConsistencyGroupIdJsonFilter(consistencyGroupId));        

        List<CatalogObject> objects = listObjects(provider,
                new SupportedObject("consistencygroupsnapshot"), 
                toFilterData(filters), dataCount, skipCount);

        return toStorageCatalogConsistencyGroupSnapshots(objects);
    }  
    
    public List<VersionCopySite> getCopySitesAssociated( StorageAssociatedArgs[] args, Map<String, String> nodeSiteMap ) throws StorageException {
        // Always throws XSBNotSupportedException.
        throw new XSBNotSupportedException();
    }

    /**
     * Turns each non-null search entry into a regex filter on that property, applying
     * caseSensitive to all of them, and forwards the page size and start index from options. For
     * example, {name: "db.*", pool: null} yields a single regex filter on name. Both searchParams
     * and options are dereferenced, so neither may be null.
     */
    public StorageCatalogVolume[] searchVolumes( boolean caseSensitive, Map<String, Object> searchParams, BaseQueryOptions options) throws StorageException {
        
        JSONArray filters = new JSONArray();
        for (Map.Entry<String, Object> entry : searchParams.entrySet()) {
            // Skipping null values avoids calling toString on null, so such keys add no criterion.
            if(entry.getValue() == null) {
                continue;
            }
           
          filters.add( createRegexJsonFilter( caseSensitive, 
                                                entry.getKey(), 
                                                entry.getValue().toString()));   
        }
        JSONArray sorter = null;
        // Without sorters, sorter stays null and getVolumes sends filter data only.
        if(options.getSorters() != null) {
            sorter = createSorterJSONObject(options.getSorters());
        }
        return getVolumes( filters, sorter, StorageHelper.getFromValue( options ), options.getPageSize(), options.getPageStartIndex());
    }
    
    /**
     * The order matters: the catalog is opened first, the provider is derived from it, and only
     * then can the supported-object map be built from that provider.
     */
    public void init() {
        catalog = catalogFactory.getCatalog( CATALOG_NAME, null );
        provider = StorageCatalogProviderFactory.getProvider( catalog);
        createSupportObjectMap();
    }
    
    private void createSupportObjectMap() {
        
        // Clearing first means a repeated init leaves only the current provider's objects; if two
        // objects share a name, the last one put wins.
        getSupportedObjectMap().clear();
        
        List<SupportedCatalogObject> list = provider.getSupportedCatalogObjects();
        for( SupportedCatalogObject supportedCatalogObject : list ) {
            // Keys are object names and values are their object classes;
            // StorageSupportedObjectMapper reads this map by resource type.
            getSupportedObjectMap().put( supportedCatalogObject.getName(), supportedCatalogObject.getObjectClass() );
        }
    }
    
    public void destroy() {
        // Relies on init having run, since catalog is null before that.
        catalog.disconnect(provider);
    }
    
    public void setSiteDAO(SiteDAO siteDAO) {
        this.siteDAO = siteDAO;
    }

    public NameDtoCatalogProvider createNameProvider() {
       // The result shares the provider obtained in init; if called before init, it receives null.
       return new NameDtoCatalogProvider( provider );
    }

}
