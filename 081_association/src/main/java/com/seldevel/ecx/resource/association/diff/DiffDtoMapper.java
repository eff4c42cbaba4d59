/*
 * Converts in both directions between a diff and its persistence DTO type.
 */
package com.seldevel.ecx.resource.association.diff;

public interface DiffDtoMapper<DtoType, DiffType extends Diff> {
  DtoType to(DiffType diff);
  DiffType from(DtoType dto);
}
