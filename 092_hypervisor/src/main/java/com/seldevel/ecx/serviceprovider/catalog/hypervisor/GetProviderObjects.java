/*
 * Contract for one object-type cataloger: catalog it, name it and condense it afterward, with
 * defaults reporting no server-key support and no partial fetch.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import java.util.Collections;
import java.util.List;

public interface GetProviderObjects {
    List<CatalogingStats> catalogProviderObject();
    String getProviderObjectName();
    void condenseProviderObject();

    default List<String> getObjectKeysOnServer() {
        return Collections.emptyList();
    }

    default boolean supportGetObjectKeys() {
        return false;
    }

    default boolean isPartialGetObjects() {
        return false;
    }
}
