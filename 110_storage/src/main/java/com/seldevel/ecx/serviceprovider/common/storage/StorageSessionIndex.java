/*
 * Adds nothing to StorageSessionCatalog; it offers the same catalog queries.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

public interface StorageSessionIndex extends StorageSessionCatalog {
}
