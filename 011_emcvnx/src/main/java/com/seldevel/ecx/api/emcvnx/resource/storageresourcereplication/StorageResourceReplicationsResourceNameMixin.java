/*
 * When applied as a Jackson mixin, gives the collection's getElements list the JSON key
 * storageResourceReplications.
 */
package com.seldevel.ecx.api.emcvnx.resource.storageresourcereplication;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageResourceReplicationsResourceNameMixin {
    @JsonProperty("storageResourceReplications")
    List<StorageResourceReplicationResource> getElements();
}
