/*
 * Adapts a persistence DTO to Associable by passing name, metadata path and session id straight
 * through to it, and derives the display name, the path check and the resource type from that
 * path. listOf wraps every DTO of a list the same way.
 */
package com.seldevel.ecx.resource.association;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;
import java.util.stream.Collectors;

public class AssociableDto implements Associable {
	
	private final DTOProviderBase dto;
	
	public AssociableDto ( DTOProviderBase dto ) {
		this.dto = dto;
	}

	@Override public String getMetadataPath() {
		return dto.getMetadataPath();
	}
	@Override public String getName() {
		return dto.getName();
	}
	@Override public Long getSessionId() {
		return dto.getSessionId();
	}
	@Override public String getDisplayName() {
		// Name "db1" with path "/a/b" gives "db1(/a/b)"; a null path gives "db1(null)".
		return getName() + "(" + getMetadataPath() + ")";
	}
	@Override public boolean hasMetadataPath() {
		// A blank or whitespace-only path counts as absent.
		return getMetadataPath() != null && !getMetadataPath().trim().isEmpty();
	}

	public static List<Associable> listOf ( List<? extends DTOProviderBase> dtos ) {
		return dtos.stream().map(dto->new AssociableDto(dto)).collect(Collectors.toList());
	}

	@Override
	public String getResourceType() {
		return ResourceAssociationUtil.getResourceType( getMetadataPath() );
	}

}
