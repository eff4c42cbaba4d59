/*
 * Fixes the AssociationDiffDAO type to AssociationOptionsDiffDTO and adds no operations.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.AssociationOptionsDiffDTO;

public interface AssociationOptionsDiffDAO extends AssociationDiffDAO<AssociationOptionsDiffDTO> {
}
