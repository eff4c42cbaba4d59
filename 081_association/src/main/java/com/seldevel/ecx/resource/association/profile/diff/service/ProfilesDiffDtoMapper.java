/*
 * Converts profile diffs to and from their persistence DTO. Going out, the timestamp becomes epoch
 * milliseconds, and each included or excluded change keeps only its added and removed ids. Coming
 * back, each id is turned into a ChangedProfile whose name is looked up in the storage profile
 * repository, and the timestamp is rebuilt in UTC. Audit data goes through the shared audit mapper
 * in both directions.
 */
package com.seldevel.ecx.resource.association.profile.diff.service;

import com.seldevel.ecx.resource.association.diff.AuditInformationDtoMapper;
import com.seldevel.ecx.resource.association.diff.DiffDtoMapper;
import com.seldevel.ecx.resource.association.profile.diff.ProfilesDiff;
import com.seldevel.ecx.resource.association.profile.diff.ProfilesDiff.ChangedProfile;
import com.seldevel.ecx.resource.association.profile.diff.ProfilesDiff.ProfileChange;
import com.seldevel.ecx.resource.association.profile.repository.StorageProfileRepository;
import com.syncsort.dp.xsb.persistence.dto.AssociationProfilesDiffDTO;
import com.syncsort.dp.xsb.persistence.dto.AssociationProfilesDiffDTO.ProfileChangeDTO;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.stream.Collectors;

public class ProfilesDiffDtoMapper implements DiffDtoMapper<AssociationProfilesDiffDTO, ProfilesDiff> {

	private final AuditInformationDtoMapper auditMapper = new AuditInformationDtoMapper();
	private final StorageProfileRepository repository;

	public ProfilesDiffDtoMapper(StorageProfileRepository repository) {
		this.repository = repository;
	}

	@Override
	public AssociationProfilesDiffDTO to(ProfilesDiff diff) {
		AssociationProfilesDiffDTO target = new AssociationProfilesDiffDTO();

		// A null diff yields an empty DTO rather than null.
		if (diff != null) {
			ZonedDateTime timestamp = diff.getTimestamp();

			target.setId(diff.getId());
			// Only the instant is stored, not the zone. A diff stamped 10:00 at +02:00 is stored
			// as the millis of 08:00 UTC, and from reads it back as 08:00Z.
			target.setTimestamp(timestamp != null ? timestamp.toInstant().toEpochMilli() : null);
			target.setMetadataPath(diff.getMetadataPath());
			target.setIncluded(to(diff.getIncluded()));
			target.setExcluded(to(diff.getExcluded()));
			target.setAudit(auditMapper.to(diff.getAudit()));
		}

		return target;
	}

	private static ProfileChangeDTO to(ProfileChange change) {
		ProfileChangeDTO target = new ProfileChangeDTO();
		target.setAdded(change.getAddedIds());
		target.setRemoved(change.getRemovedIds());
		return target;
	}

	@Override
	public ProfilesDiff from(AssociationProfilesDiffDTO dto) {
		// The metadata path goes in through the constructor. A null dto still returns a diff, with
		// a null path and nothing else set.
		ProfilesDiff diff = new ProfilesDiff(dto != null ? dto.getMetadataPath() : null);

		if (dto != null) {
			diff.setId(dto.getId());
			diff.setTimestamp(utcDate(dto.getTimestamp()));
			diff.setIncluded(from(dto.getIncluded()));
			diff.setExcluded(from(dto.getExcluded()));
			diff.setAudit(auditMapper.from(dto.getAudit()));
		}

		return diff;
	}

	/**
	 * Example: 0 becomes 1970-01-01T00:00Z, whatever zone the diff had when it was written.
	 */
	private static ZonedDateTime utcDate(long timestamp) {
		return Instant.ofEpochMilli(timestamp).atZone(ZoneOffset.UTC);
	}

	/**
	 * The ids come back as ChangedProfile objects that carry names, while the outgoing to writes
	 * ids only.
	 */
	private ProfileChange from(ProfileChangeDTO dto) {
		ProfileChange change = new ProfileChange();
		change.setAdded(from(dto.getAdded()));
		change.setRemoved(from(dto.getRemoved()));
		return change;
	}

	/**
	 * Each Long unboxes into from(long), so the repository is called once per id, in list order.
	 */
	public List<ChangedProfile> from(List<Long> ids) {
		return ids.stream().map(this::from).collect(Collectors.toList());
	}

	public ChangedProfile from(long id) {
		ChangedProfile profile = new ChangedProfile();
		profile.setId(id);
		// The name is whatever the repository returns for this id at read time; it is not a value
		// stored with the diff.
		profile.setName(repository.getStorageProfileName(id));

		return profile;
	}
}
