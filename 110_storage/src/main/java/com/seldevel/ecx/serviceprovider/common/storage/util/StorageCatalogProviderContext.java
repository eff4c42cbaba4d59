/*
 * Looks up storage LUN records in the catalog through the wrapped provider. The query's filter is
 * the toString text of a list of condition maps, each holding property, value and op with literal
 * double quotes inside the values. Both lookups return null, not an empty result, when nothing
 * matches.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps a catalog provider and job session context to read storage metadata from the catalog.
 *
 */
public class StorageCatalogProviderContext {

    private final DTOCatalogProvider catalogProvider;
    private final JobsessionContext sessionContext;

    public StorageCatalogProviderContext(DTOCatalogProvider provider, JobsessionContext context) {
        this.catalogProvider = provider;
        this.sessionContext = context;
        // initTypes is a package-private hook run at construction; here its body is empty.
        initTypes();
    }

    void initTypes() {
    }

    /**
     * A null vendor leaves the filter list empty, so the filter text is "[]" and no vendor
     * condition applies.
     */
    public Collection<StorageCatalogLun> getStorageLuns(String vendor) {
        List<Object> filter = new ArrayList<>();
        if (vendor != null) {
            Map<String, Object> obj = new HashMap<>();
            // The quotes are part of the stored strings because the provider sees the condition
            // only through the List and HashMap toString output.
            obj.put("property", "\"storageVendor\"");
            obj.put("value", "\"" + vendor + "\"");
            obj.put("op", "\"=\"");
            filter.add(obj);
        }

        List<StorageCatalogLun> rps = catalogProvider.query(new StorageCatalogLun(), filter.toString(), null, 0, 4096, FilterCriteria.CollectionCriteria.BASEONLY.name());
        if (rps != null && rps.size() > 0) {
            return rps;
        }
        return null;

    }

    /**
     * Matches on storageType, the lower-cased vendor, and on storageLunId, the UUID. Each
     * condition is dropped when its source is null, so with both null the filter is "[]".
     */
    public StorageCatalogLun getStorageLun(Resolvable resolvable) {
        // used for filtering
        List<Object> filter = new ArrayList<>();

        if (resolvable.getVendor() != null) {
            Map<String, Object> obj = new HashMap<>();
            obj.put("property", "\"storageType\"");
            // Only the vendor is lower-cased; the UUID is compared exactly as given.
            obj.put("value", "\"" + resolvable.getVendor().toLowerCase() + "\"");
            obj.put("op", "\"=\"");
            filter.add(obj);
        }
        if (resolvable.getUUID() != null) {
            Map<String, Object> obj = new HashMap<>();
            obj.put("property", "\"storageLunId\"");
            obj.put("value", "\"" + resolvable.getUUID() + "\"");
            obj.put("op", "\"=\"");
            filter.add(obj);
        }
        // Only the first returned record is used. The Resolvable's serial and LUN type play no
        // part in the match.
        List<StorageCatalogLun> rps = catalogProvider.query(new StorageCatalogLun(), filter.toString(), null, 0, 1, FilterCriteria.CollectionCriteria.BASEONLY.name());
        if (rps != null && rps.size() > 0) {
            return rps.get(0);
        }
        return null;
    }

}
