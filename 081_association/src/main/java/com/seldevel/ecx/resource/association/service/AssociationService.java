/*
 * Read and removal contract for associations, with removal keyed by provider node id, primary key
 * or metadata path.
 */
package com.seldevel.ecx.resource.association.service;

import com.seldevel.ecx.resource.association.path.MetadataPath;

import java.util.Collection;
import java.util.List;

public interface AssociationService<A extends Association> {

    List<A> findAll();

    void removeByProviderNodeId(String providerNodeId);

    void removeByPk(String pk);

    void removeByMetadataPath(MetadataPath metadataPath);

    void removeAllByMetadataPaths(Collection<MetadataPath> metadataPaths);
}
