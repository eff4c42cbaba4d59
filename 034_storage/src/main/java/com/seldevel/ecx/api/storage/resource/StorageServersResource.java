/*
 * Wraps a collection of storage servers for JSON output. The class lists CollectionResource
 * together with the storageServers name mix-in, so the element list can be written under that name
 * instead of the collection's default.
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {
         CollectionResource.class, StorageServersResourceNameMixin.class
})
public class StorageServersResource {
        // Unwrapped, so the collection's own properties appear at the top level of this object
        // rather than nested under a storageServers key.
        @JsonUnwrapped
        private CollectionResource<StorageServerResource> storageServers;
        
        /**
         * @return the storage servers
         */
        public CollectionResource<StorageServerResource> getStorageServers() {
            return storageServers;
        }
        
        /**
         * @param storageServers
         *            the storage servers to set
         */
        public void setStorageServers(CollectionResource<StorageServerResource> storageServers) {
            this.storageServers = storageServers;
        }
}
