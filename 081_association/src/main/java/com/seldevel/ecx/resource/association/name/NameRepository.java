/*
 * Finds the Name for a resource metadata path, or empty when there is none.
 */
package com.seldevel.ecx.resource.association.name;

import java.util.Optional;

public interface NameRepository {
  Optional<Name> findByMetadataPath(String metadataPath);
}
