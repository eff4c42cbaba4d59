/*
 * Keeps node records in the DAO and hands them out wrapped as DtoBasedVadp objects, each tied to a
 * newly created installer and client and to the shared actions strategy. Registration validates a
 * request through the field mapper before converting it to a DTO and adding it. An update works on
 * a copy: it saves the copy, then pushes or reads the remote configuration, and writes the
 * original record back if any step throws. The existence checks scan the full DAO listing.
 */
package com.seldevel.ecx.vadp.repository.dao;

import com.seldevel.ecx.vadp.common.domain.Configuration;
import com.seldevel.ecx.vadp.common.domain.UpdateRequest;
import com.seldevel.ecx.vadp.common.domain.UpdatedRegisteredVadp;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.common.domain.action.strategy.ActionsStrategy;
import com.seldevel.ecx.vadp.common.domain.key.PublicKey;
import com.seldevel.ecx.vadp.common.error.HostUnreachableException;
import com.seldevel.ecx.vadp.common.error.MissingRegistrationDetailsException;
import com.seldevel.ecx.vadp.common.error.VadpNotFoundException;
import com.seldevel.ecx.vadp.common.error.update.HostUnreachableOnUpdateException;
import com.seldevel.ecx.vadp.remote.client.RemoteVadpClientFactory;
import com.seldevel.ecx.vadp.remote.installer.RemoteVadpInstallerFactory;
import com.seldevel.ecx.vadp.repository.RepositoryRegistrationRequest;
import com.seldevel.ecx.vadp.repository.VadpRepository;
import com.syncsort.dp.xsb.persistence.dao.VadpDAO;
import com.syncsort.dp.xsb.persistence.dto.VadpDTO;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class DaoVadpRepository implements VadpRepository {
	private static final Logger logger = LoggerFactory.getLogger(DaoVadpRepository.class);

	private final RemoteVadpInstallerFactory installerFactory;
	private final RemoteVadpClientFactory clientFactory;
	private final VadpDAO dao;
	private final ActionsStrategy actionsStrategy;

	@Autowired
	public DaoVadpRepository(final RemoteVadpInstallerFactory installerFactory,
			final RemoteVadpClientFactory clientFactory, final VadpDAO dao, final ActionsStrategy actionsStrategy) {
		this.installerFactory = Objects.requireNonNull(installerFactory);
		this.clientFactory = Objects.requireNonNull(clientFactory);
		this.dao = Objects.requireNonNull(dao);
		this.actionsStrategy = Objects.requireNonNull(actionsStrategy);
	}

	@Override
	public List<Vadp> findAll() {
		return dao.listAll().stream()
				.map(this::fromDto)
				.collect(Collectors.toList());
	}

	/**
	 * Every call creates a new installer and client, so each wrapper returned by findAll or
	 * findById gets its own pair.
	 */
	private DtoBasedVadp fromDto(final VadpDTO dto) {
		return new DtoBasedVadp(dto, installerFactory.createInstaller(), clientFactory.createClient(), actionsStrategy);
	}

	@Override
	public Optional<Vadp> findById(final long id) {
		// A null DAO result becomes an empty Optional instead of a wrapper.
		return Optional.ofNullable(dao.getVadp(id)).map(this::fromDto);
	}

	@Override
	public UpdatedRegisteredVadp update(final long id, final UpdateRequest request) {
		Objects.requireNonNull(request);
		final Vadp existingVadp = findById(id).orElseThrow(VadpNotFoundException::new);
		try {
			// The copy leaves existingVadp untouched so the catch blocks can restore it. The
			// record is saved before the remote configuration call, so on a later failure that
			// saved change is overwritten with the old record.
			final Vadp updatedVadp = save(updateWithSaveRequest(existingVadp.copy(), request));
			final Optional<Configuration> configuration = updateConfiguration(updatedVadp, request);
			// An empty configuration result is passed on as null.
			return new UpdatedRegisteredVadp(updatedVadp, configuration.orElse(null));
		} catch (final HostUnreachableException e) {
			save(existingVadp);
			throw HostUnreachableOnUpdateException.withHostname(request.getHostAddress());
		} catch (final Exception e) {
			save(existingVadp);
			throw e;
		}
	}

	/**
	 * Each request field is applied only when non-null. A host address sets both the IP address
	 * and the hostname, and the public key replaces the stored one only when populated. The
	 * request's public key object itself must not be null.
	 */
	private Vadp updateWithSaveRequest(final Vadp vadp, final UpdateRequest request) {
		if (request.getHostAddress() != null) {
			vadp.setIpAddress(request.getHostAddress());
			vadp.setHostName(request.getHostAddress());
		}
		if (request.getSiteId() != null) {
			vadp.setSiteId(request.getSiteId());
		}
		if (request.getIdentityId() != null) {
			vadp.setIdentityId(request.getIdentityId().toString());
		}

		final PublicKey key = request.getPublicKey();
		if (key.isPopulated()) {
			vadp.setPublicKey(key);
		}

		return vadp;
	}

	/**
	 * When the request carries configuration it is pushed to the node; otherwise the node's
	 * current configuration is read back. Both paths go through the client.
	 */
	private Optional<Configuration> updateConfiguration(final Vadp updatedVadp, final UpdateRequest request) {
		if (request.hasConfiguration()) {
			return updatedVadp.updateConfiguration(request.toConfiguration());
		}
		return updatedVadp.findConfiguration();
	}

	@Override
	public Vadp save(final Vadp vadp) {
		// Returns a new wrapper around the DTO the DAO hands back, not the argument itself.
		return fromDto(dao.updateVadp(vadp.asDto()));
	}

	@Override
	public Vadp register(final RepositoryRegistrationRequest request) {
		// Validation has to come before conversion, because toDto reads the API token's value and
		// would fail on a null token.
		validate(request);
		final VadpDTO dto = dao.addVadp(toDto(request));
		return fromDto(dto);
	}

	private void validate(final RepositoryRegistrationRequest request) {
		final RepositoryRegistrationRequestFieldMapper mapper = new RepositoryRegistrationRequestFieldMapper();
		for (final Map.Entry<Supplier<?>, MissingRegistrationDetailsException.Field> mapping : mapper.map(request).entrySet()) {
			if (isMissing(mapping.getKey().get())) {
				throw MissingRegistrationDetailsException.forField(mapping.getValue());
			}
		}
	}

	/**
	 * Whitespace-only text counts as missing. For example, a hostname of "  " trims to empty and
	 * throws for HOSTNAME. Other objects are judged by their toString.
	 */
	private static boolean isMissing(final Object obj) {
		return obj == null || obj.toString().trim().isEmpty();
	}

	private static VadpDTO toDto(final RepositoryRegistrationRequest request) {
		final VadpDTO dto = new VadpDTO();

		// Required params => DB
		dto.setSiteId(String.valueOf(request.getSiteId()));
		dto.setIdentityId(String.valueOf(request.getIdentityId()));
		dto.setIpAddr(request.getIpAddress());
		dto.setInstanceId(request.getInstanceId());
		dto.setHostName(request.getHostname());
		dto.setSecurePort(request.getSecurePort()); // Because we never serve on non-secure port
		dto.setPort(request.getPort()); // Because we never serve on non-secure port
		dto.setVersion(request.getVersionString());
		dto.setDemo(request.isDemo());
		dto.setState(request.getState());
		dto.setDisplayName(request.getDisplayName());
		dto.setApiToken(request.getApiToken().getValue());
		dto.setKeyType(request.getKeyType());
		dto.setKeyFingerprint(request.getKeyFingerprint());
		dto.setKey(request.getKey());

		return dto;
	}

	@Override
	public void unregister(final Vadp vadp) {
		Objects.requireNonNull(vadp);
		dao.delete(vadp.getId());
	}

	@Override
	public Vadp updateState(final Vadp vadp, final VadpDTO.State state) {
		Objects.requireNonNull(vadp);
		vadp.setState(state);
		// Unlike save, this ignores the DAO result and returns the passed-in object, which has
		// already been changed.
		dao.updateVadp(vadp.asDto());
		logger.info("Set VADP '" + vadp + "' state to '" + state.getDisplayName() + "'.");
		return vadp;
	}

	@Override
	public boolean existsWithInstanceId(final String instanceId) {
		// Objects.equals makes a null argument match a record whose instance id is also null.
		return exists(v -> Objects.equals(v.getInstanceId(), instanceId));
	}

	private boolean exists(final Predicate<VadpDTO> predicate) {
		// Loads every record on each call, so the cost grows with the number of registered nodes.
		return dao.listAll().stream().anyMatch(predicate);
	}

	@Override
	public boolean existsWithHostname(String hostname) {
		return exists(v -> Objects.equals(v.getHostName(), hostname));
	}

}
