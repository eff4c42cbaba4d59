package com.seldevel.ecx.vadp.service.ref;

import com.seldevel.ecx.vadp.common.domain.Vadp;

/**
 * Interface for creating, updating or removing references to a VADP from other entities in the
 * system.
 */
public interface ReferenceManager {

    /**
     * Creates a reference to the VADP represented by the given {@link Vadp} to the entities associated with it.
     *
     * @param vadp the VADP to create a reference for
     */
    void createReferences(Vadp vadp);

    /**
     * Updates a reference to the VADP represented by the given {@link Vadp} to the entities associated with it.
     *
     * @param vadp the VADP to update the references for
     */
    void updateReferences(Vadp vadp);

    /**
     * Removes all references to the given {@link Vadp}.
     *
     * @param vadp the VADP to be removed
     */
    void removeReferences(Vadp vadp);
}
