package com.seldevel.ecx.vadp.service;

import com.seldevel.ecx.vadp.common.domain.AutoUpdateResults;
import com.seldevel.ecx.vadp.common.domain.InstallerResult;
import com.seldevel.ecx.vadp.common.domain.RegistrationRequest;
import com.seldevel.ecx.vadp.common.domain.UpdateRequest;
import com.seldevel.ecx.vadp.common.domain.UpdatedRegisteredVadp;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.common.domain.security.Authorizer;

import java.util.List;
import java.util.Optional;

/**
 * Handles VADP registration and lifecycle operations.
 */
public interface VadpService {
    /**
     * Returns every registered VADP proxy.
     */
    List<Vadp> findAll();

    /**
     * The Optional lets callers handle an id with no proxy without an exception.
     */
    Optional<Vadp> findById(long id);

    /**
     * Registers a VADP proxy.
     *
     * @return registered VADP proxy
     */
    Vadp register(RegistrationRequest request);

    void unregister(Vadp vadp);

    /**
     * Takes the id rather than a Vadp entity, unlike most lifecycle methods here.
     */
    UpdatedRegisteredVadp updateConfiguration(long id, UpdateRequest request);

    /**
     * @return Updated VADP entity
     */
    Vadp suspend(Vadp vadp);

    /**
     * @return Updated VADP entity
     */
    Vadp resume(Vadp vadp);

    /**
     * Updates an already-registered VADP.
     * @return Update results
     */
    InstallerResult update(Vadp vadp, long userId);

    InstallerResult uninstall(Vadp vadp);

    AutoUpdateResults autoUpdateAll(Authorizer auth);

    /**
     * Single-proxy form of autoUpdateAll, reporting one result rather than aggregate counts.
     */
    Optional<AutoUpdateResults.AutoUpdateResult> autoUpdateById(long id, Authorizer auth);
}
