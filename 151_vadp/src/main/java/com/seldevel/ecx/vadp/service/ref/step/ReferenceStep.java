package com.seldevel.ecx.vadp.service.ref.step;

import com.seldevel.ecx.vadp.common.domain.Vadp;

/**
 * Interface for steps in creating a VADP reference.
 */
public interface ReferenceStep {

    /**
     * Creates the references for the given VADP using the implemented step type.
     *
     * @param vadp the {@link Vadp} to create the reference for
     */
    void create(Vadp vadp);
}
