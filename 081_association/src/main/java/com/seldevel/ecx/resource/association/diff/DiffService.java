/*
 * Lists stored diffs of type T, finds one by id and creates new ones.
 */
package com.seldevel.ecx.resource.association.diff;

import java.util.List;
import java.util.Optional;

public interface DiffService<T extends Diff> {
  List<T> findAll();
  Optional<T> findById(Long id);
  T create(T diff);
}
