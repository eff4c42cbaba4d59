/*
 * Maps a resource type string to the DTOBase used in catalog queries.
 */
package com.seldevel.ecx.resource.association.name.catalog;

import com.syncsort.dp.xsb.persistence.dto.DTOBase;

public interface SupportedObjectMapper {
  DTOBase from(String resourceType);
}
