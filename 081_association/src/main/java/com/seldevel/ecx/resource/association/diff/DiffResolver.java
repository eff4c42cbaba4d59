/*
 * Builds a diff for a created, modified (previous, current) or removed Diffable.
 */
package com.seldevel.ecx.resource.association.diff;

public interface DiffResolver<T extends Diffable, D extends Diff> {
  D resolveCreation(T created);
  D resolveModification(T previous, T current);
  D resolveRemoval(T removed);
}
