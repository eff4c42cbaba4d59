package com.syncsort.dp.xsb.serviceprovider.commons.policy;

/**
 * The recovery catalog as a protection job uses it (query, persist and delete of catalog objects of
 * the job's session). Its members wait for the catalog provider classes
 * (com.syncsort.dp.xsb.catalog.catalogprovider) they delegate to.
 */
public class ProtectionCatalogProviderContext {
}
