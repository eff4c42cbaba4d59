/*
 * Implements a diff service on top of an association diff DAO, with a mapper converting between
 * stored DTOs and diff objects; subclasses supply both through the protected constructor, which
 * rejects null. Every read passes DTOs through the mapper's from direction. Create maps the diff
 * to a DTO, stores it, then reads the record back by the returned id.
 */
package com.seldevel.ecx.resource.association.diff;

import com.syncsort.dp.xsb.persistence.dao.AssociationDiffDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class AbstractDaoDiffService<DtoType extends DTOBase, DiffType extends Diff> implements DiffService<DiffType> {
  private final AssociationDiffDAO<DtoType> dao;
  private final DiffDtoMapper<DtoType, DiffType> mapper;
  
  protected AbstractDaoDiffService(AssociationDiffDAO<DtoType> dao, DiffDtoMapper<DtoType, DiffType> mapper) {
    this.dao = Objects.requireNonNull(dao);
    this.mapper = Objects.requireNonNull(mapper);
  }

  @Override
  public List<DiffType> findAll() {
    return dao.listAll().stream().map(mapper::from).collect(Collectors.toList());
  }

  @Override
  public Optional<DiffType> findById(Long id) {
    try {
      return Optional.ofNullable(dao.read(id)).map(mapper::from);
    } catch (XSBRecordDoesNotExistException e) {
      return Optional.empty();
    }
  }

  @Override
  public DiffType create(DiffType diff) {
    Long id = dao.create(mapper.to(diff));
    // Returns what the DAO holds for the new id, not the caller's argument.
    return mapper.from(dao.read(id));
  }
}
