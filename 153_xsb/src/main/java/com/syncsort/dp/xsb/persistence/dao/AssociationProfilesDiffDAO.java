/*
 * Binds the generic association diff contract to AssociationProfilesDiffDTO and adds no methods of
 * its own.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.AssociationProfilesDiffDTO;

public interface AssociationProfilesDiffDAO extends AssociationDiffDAO<AssociationProfilesDiffDTO> {
}
