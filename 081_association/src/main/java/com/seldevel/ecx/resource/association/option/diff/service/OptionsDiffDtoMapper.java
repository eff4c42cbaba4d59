/*
 * Converts option diffs to and from their persistence DTO, field by field, in both directions.
 * Each direction copies the id, metadata path and audit data, converts the timestamp between a
 * zoned date-time and epoch milliseconds, and maps the added, modified and removed option lists
 * entry by entry through private overloads. Audit conversion goes to a separate audit mapper held
 * by the instance. A null input never produces null: it gives an empty DTO or an OptionsDiff with
 * a null metadata path.
 */
package com.seldevel.ecx.resource.association.option.diff.service;

import com.seldevel.ecx.resource.association.diff.AuditInformationDtoMapper;
import com.seldevel.ecx.resource.association.diff.DiffDtoMapper;
import com.seldevel.ecx.resource.association.option.diff.AddedOption;
import com.seldevel.ecx.resource.association.option.diff.ModifiedOption;
import com.seldevel.ecx.resource.association.option.diff.OptionsDiff;
import com.seldevel.ecx.resource.association.option.diff.RemovedOption;
import com.syncsort.dp.xsb.persistence.dto.AssociationOptionsDiffDTO;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

class OptionsDiffDtoMapper implements DiffDtoMapper<AssociationOptionsDiffDTO, OptionsDiff> {

	/**
	 * Created once in the constructor and reused by both directions for the audit part.
	 */
	private final AuditInformationDtoMapper auditMapper;
	
	public OptionsDiffDtoMapper() {
		auditMapper = new AuditInformationDtoMapper();
	}
	
	@Override
	public AssociationOptionsDiffDTO to(OptionsDiff diff) {
		AssociationOptionsDiffDTO dto = new AssociationOptionsDiffDTO();
		if (diff != null) {
			ZonedDateTime timestamp = diff.getTimestamp();
			
			dto.setId(diff.getId());
			// The zone is dropped and only the instant is kept, so a timestamp one second after
			// the epoch, in any zone, is stored as 1000.
			dto.setTimestamp(timestamp != null ? timestamp.toInstant().toEpochMilli() : null);
			dto.setMetadataPath(diff.getMetadataPath());
			// The method reference chooses the overload that matches the list element type, so
			// each of the three lists gets its own option DTO conversion.
			dto.setAdded(map(diff.getAdded(), OptionsDiffDtoMapper::to));
			dto.setModified(map(diff.getModified(), OptionsDiffDtoMapper::to));
			dto.setRemoved(map(diff.getRemoved(), OptionsDiffDtoMapper::to));
			dto.setAudit(auditMapper.to(diff.getAudit()));
		}
		return dto;
	}
	
	/**
	 * A null list becomes a new empty mutable list, so the target object never receives a null
	 * list. A non-null list is converted in order into a new list.
	 */
	private static <T, R> List<R> map(List<T> list, Function<T, R> func) {
		if (list == null) {
			return new ArrayList<>();
		}
		return list.stream().map(func).collect(Collectors.toList());
	}
	
	private static AssociationOptionsDiffDTO.AddedOptionDTO to(AddedOption option) {
		AssociationOptionsDiffDTO.AddedOptionDTO dto = new AssociationOptionsDiffDTO.AddedOptionDTO();
		dto.setKey(option.getKey());
		dto.setValue(option.getValue());
		return dto;
	}
	
	private static AssociationOptionsDiffDTO.ModifiedOptionDTO to(ModifiedOption option) {
		AssociationOptionsDiffDTO.ModifiedOptionDTO dto = new AssociationOptionsDiffDTO.ModifiedOptionDTO();
		dto.setKey(option.getKey());
		dto.setFrom(option.getFrom());
		dto.setTo(option.getTo());
		return dto;
	}
	
	private static AssociationOptionsDiffDTO.RemovedOptionDTO to(RemovedOption option) {
		AssociationOptionsDiffDTO.RemovedOptionDTO dto = new AssociationOptionsDiffDTO.RemovedOptionDTO();
		dto.setKey(option.getKey());
		return dto;
	}
	
	/**
	 * The metadata path goes into the constructor, so a null DTO still yields a diff object, with
	 * a null path and no other fields set.
	 */
	@Override
	public OptionsDiff from(final AssociationOptionsDiffDTO dto) {
		OptionsDiff diff = new OptionsDiff(dto != null ? dto.getMetadataPath() : null);
		if (dto != null) {
			diff.setId(dto.getId());
			// The stored epoch milliseconds come back as a UTC date-time. For example, 1000
			// becomes one second after the epoch in UTC, whatever zone the diff had before it was
			// stored.
			diff.setTimestamp(utcDate(dto.getTimestamp()));
			diff.setAdded(map(dto.getAdded(), OptionsDiffDtoMapper::from));
			diff.setModified(map(dto.getModified(), OptionsDiffDtoMapper::from));
			diff.setRemoved(map(dto.getRemoved(), OptionsDiffDtoMapper::from));
			diff.setAudit(this.auditMapper.from(dto.getAudit()));
		}
		return diff;
	}
	
	/**
	 * Sub-millisecond precision dropped in the other direction cannot be recovered here.
	 */
	private static ZonedDateTime utcDate(long timestamp) {
		return Instant.ofEpochMilli(timestamp).atZone(ZoneOffset.UTC);
	}
	
	private static AddedOption from(AssociationOptionsDiffDTO.AddedOptionDTO dto) {
		return new AddedOption(dto.getKey(), dto.getValue());
	}

	private static ModifiedOption from(AssociationOptionsDiffDTO.ModifiedOptionDTO dto) {
		return new ModifiedOption(dto.getKey(), dto.getFrom(), dto.getTo());
	}

	private static RemovedOption from(AssociationOptionsDiffDTO.RemovedOptionDTO dto) {
		return new RemovedOption(dto.getKey());
	}
}
