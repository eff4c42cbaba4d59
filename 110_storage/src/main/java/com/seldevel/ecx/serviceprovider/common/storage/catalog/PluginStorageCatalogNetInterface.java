/*
 * Network interface catalog record that declares nothing beyond what PluginStorageCatalogObject
 * provides.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

public class PluginStorageCatalogNetInterface extends PluginStorageCatalogObject {

}
