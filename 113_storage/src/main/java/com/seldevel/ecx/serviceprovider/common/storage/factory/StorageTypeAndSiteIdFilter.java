/*
 * Keeps storages whose type matches the given one while ignoring case, through StorageTypeFilter,
 * and whose site id equals the given one exactly. The site comparison is case-sensitive, and a
 * null siteId matches nothing.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.filter.StorageFilter;

class StorageTypeAndSiteIdFilter implements StorageFilter {

    private final String matchingType;
    private final String siteId;

    public StorageTypeAndSiteIdFilter(String matchingType, String siteId) {
        this.matchingType = matchingType;
        this.siteId = siteId;
    }

    @Override
    public boolean test(Storage input) {

        return new StorageTypeFilter(matchingType).test(input) //check type
                && siteId != null && siteId.equals(input.getSiteId()); //check site id
    }


}
