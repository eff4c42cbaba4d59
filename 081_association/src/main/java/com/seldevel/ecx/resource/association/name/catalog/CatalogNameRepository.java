/*
 * Resolves a metadata path to a Name by querying a catalog. ResourceAssociationUtil splits the
 * path into a resource type and a primary key. The SupportedObjectMapper turns the type into a
 * DTOBase. The provider is then queried with a filter of pk equal to the key. The name of the
 * first hit becomes the result; a null or empty result list gives an empty Optional.
 */
package com.seldevel.ecx.resource.association.name.catalog;

import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.resource.association.name.Name;
import com.seldevel.ecx.resource.association.name.NameRepository;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class CatalogNameRepository implements NameRepository {
  private final NameCatalogProvider provider;
  private final SupportedObjectMapper mapper;
  
  public CatalogNameRepository(NameCatalogProvider provider, SupportedObjectMapper mapper) {
    this.provider = Objects.requireNonNull(provider);
    this.mapper = Objects.requireNonNull(mapper);
  }
  
  @Override
  public Optional<Name> findByMetadataPath(String metadataPath) {
    String resourceType = ResourceAssociationUtil.getResourceType(metadataPath);
    String pk = ResourceAssociationUtil.getResourcePk(metadataPath);
    
    List<DTOProviderBase> hypervisorObjects = query(resourceType, byPk(pk));
    
    if(hypervisorObjects != null && !hypervisorObjects.isEmpty()) {
      // If several objects share the pk, only the first in the provider's order is used.
      DTOProviderBase first = hypervisorObjects.get(0);
      String name = first.getName();
      return Optional.ofNullable(new Name(name));
    }
    return Optional.empty();
  }
  
  private static String byPk(String pk) {
    return ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", pk));
  }
  
  private List<DTOProviderBase> query(String resourceType, String filter) {
    return provider.query(mapper.from(resourceType), filter);
  }
}
