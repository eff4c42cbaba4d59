/*
 * Queries the catalog for objects of the given DTO type that match a filter string.
 */
package com.seldevel.ecx.resource.association.name.catalog;

import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

public interface NameCatalogProvider {
  List<DTOProviderBase> query(DTOBase type, String filter);
}
