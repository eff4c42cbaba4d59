/*
 * Declares a cache, kept per hypervisor, from object primary keys to linked metadata paths. It has
 * calls to fill, reload and clear it, to mark a hypervisor loaded, to record an object's links,
 * and to resolve the related paths of a metadata path.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.MetadataPathMissingException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.syncsort.dp.xsb.commons.type.LinkedMetadataPaths;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface RelatedObjectsCache {

    void populateCache(String hypervisorKey);

    Map<String, LinkedMetadataPaths> getRelatedObjectMap(String hypervisorKey);

    Map<String, Map<String, LinkedMetadataPaths>> getRelatedObjectMap();

    void reload();

    void clear(String hypervisorKey);

    void loaded(String hypervisorKey);

    void saveIndirectRelation(HypervisorObjectDTO object, Collection<String> linkedObjectKeys);

    Set<String> getRelPaths(String metadataPath, Collection<String> linkedResourcePks)
            throws MetadataPathMissingException;

}
