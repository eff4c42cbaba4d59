/*
 * Declares list-all, read by id and create for any DTOBase subtype T, with create returning the
 * new id.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import java.util.List;

public interface AssociationDiffDAO<T extends DTOBase> {

    List<T> listAll();

    T read(Long id);

    Long create(T dto);
}
