/*
 * Contract for keeping catalog job nodes in step with storages: add a node, replace an old
 * storage's node with a new one, or remove a node.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory;

import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;

public interface Cataloger {

	void addToCatalogJob(StorageDescriptor storage);
	
	public void updateCatalogJobNode(StorageDescriptor oldStorage, StorageDescriptor newStorage);
	
	void removeNode(StorageDescriptor storage);
}
