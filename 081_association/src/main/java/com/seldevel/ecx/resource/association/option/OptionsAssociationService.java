/*
 * Declares the service that ties option sets to resources. associate stores options for a
 * resource, and lookups by metadata path return them either as sourced AssociatedOptions resolved
 * with a NameRepository, or as a plain map.
 */
package com.seldevel.ecx.resource.association.option;

import com.seldevel.ecx.resource.association.Associable;
import com.seldevel.ecx.resource.association.name.NameRepository;
import com.seldevel.ecx.resource.association.option.service.OptionsAssociation;
import com.seldevel.ecx.resource.association.service.AssociationService;

import java.util.Map;

public interface OptionsAssociationService extends AssociationService<OptionsAssociation> {
    void associate(Associable resource, AssociableOptions options);

    AssociatedOptions findByMetadataPath(String metadataPath, NameRepository namesCache);

    Map<String, Object> findExistingOptions(String metadataPath);
}
