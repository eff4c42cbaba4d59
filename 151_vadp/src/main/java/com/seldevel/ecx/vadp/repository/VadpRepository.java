/*
 * Declares the persistence operations for registered nodes: listing, lookup by id, update, saving,
 * registration from a RepositoryRegistrationRequest, removal, state changes and existence checks
 * by instance id or hostname.
 */
package com.seldevel.ecx.vadp.repository;

import com.seldevel.ecx.vadp.common.domain.UpdateRequest;
import com.seldevel.ecx.vadp.common.domain.UpdatedRegisteredVadp;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.syncsort.dp.xsb.persistence.dto.VadpDTO;

import java.util.List;
import java.util.Optional;

public interface VadpRepository {

	List<Vadp> findAll();

	Optional<Vadp> findById(long id);

	UpdatedRegisteredVadp update(long id, UpdateRequest request);

	Vadp save(Vadp vadp);

	Vadp register(RepositoryRegistrationRequest request);

	void unregister(Vadp vadp);

	Vadp updateState(Vadp vadp, VadpDTO.State state);

	boolean existsWithInstanceId(String instanceId);

	boolean existsWithHostname(String hostname);

}
