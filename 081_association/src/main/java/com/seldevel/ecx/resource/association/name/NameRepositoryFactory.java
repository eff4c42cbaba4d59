/*
 * Factory producing the NameRepository used for metadata-path name lookups.
 */
package com.seldevel.ecx.resource.association.name;

public interface NameRepositoryFactory {
  NameRepository createNameRepository();
}
