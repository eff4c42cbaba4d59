/*
 * Supplies the paired service and resolver for one Diffable and Diff type.
 */
package com.seldevel.ecx.resource.association.diff;

public interface DiffServiceFactory<T extends Diffable, D extends Diff> {
  DiffService<D> createService();
  DiffResolver<T, D> createResolver();
}
