/*
 * Maintains a VADP's references by running each injected reference step in list order, and removes
 * them by deleting the VADP's vertex through the reference service. A failing step is logged and
 * followed by that deletion instead of being rethrown. An update is a removal followed by a fresh
 * creation.
 */
package com.seldevel.ecx.vadp.service.ref;

import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.service.ref.service.VadpReferenceService;
import com.seldevel.ecx.vadp.service.ref.step.ReferenceStep;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implementation of {@link ReferenceManager} using the association library.
 */
@Component
public class AssociationReferenceManager implements ReferenceManager {
    private static final Logger logger = LoggerFactory.getLogger(AssociationReferenceManager.class);

    private final VadpReferenceService service;

    private final List<ReferenceStep> steps;

    /**
     * Create a new {@link AssociationReferenceManager} with the given {@link VadpReferenceService}
     * and list of {@link ReferenceStep}s.
     *
     * @param service the {@link VadpReferenceService} to use
     * @param steps   the {@link ReferenceStep}s to use
     */
    @Autowired
    public AssociationReferenceManager(
            VadpReferenceService service,
            List<ReferenceStep> steps) {
        this.service = Objects.requireNonNull(service);
        this.steps = Objects.requireNonNull(steps);
    }

    @Override
    public void createReferences(Vadp vadp) {
        Objects.requireNonNull(vadp);

        List<ReferenceStep> completedSteps = new ArrayList<>();

        try {
            // Steps run in the injected list's order, and the first exception stops the remaining
            // steps.
            for (ReferenceStep step : steps) {
                step.create(vadp);
                completedSteps.add(step);
            }
        } catch (Exception e) {
            logger.error("Failed to create references...attempting to remove all already established references to VADP " +
                    "with ID " + vadp.getId() + ".", e);
            // Callers never see the step's exception, and errors raised by this removal are also
            // only logged.
            removeReferences(vadp);
        }
    }

    @Override
    public void updateReferences(Vadp vadp) {
        // Removal runs first so creation starts without this VADP's vertex; a failed removal is
        // only logged, so creation still runs.
        removeReferences(vadp);
        createReferences(vadp);
    }

    @Override
    public void removeReferences(Vadp vadp) {
        Objects.requireNonNull(vadp);

        try {
            // The vertex is looked up by the "vadp" key and the VADP id as a string.
            service.deleteVadpVertex(vadp);
        } catch (Exception e) {
            logger.error("Failed to remove references.", e);
        }
    }
}
