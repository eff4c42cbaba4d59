package com.seldevel.ecx.vadp.service.ref.service;

import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.association.Vertex;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service for creating, finding and removing vertexes representing VADPs from the association library.
 */
@Component
public class VadpReferenceService {

    /**
     * The vertex key for VADP.
     */
    public static final String VADP_VERTEX_KEY = "vadp";

    private final AssocLib assocLib;

    /**
     * Create a new {@link VadpReferenceService} with the given {@link AssocLib}.
     *
     * @param assocLib the {@link AssocLib} to use
     */
    @Autowired
    public VadpReferenceService(AssocLib assocLib) {
        this.assocLib = Objects.requireNonNull(assocLib);
    }

    /**
     * Determines whether there is already a VADP {@link Vertex} for the given VADP and creates one if there is none.
     *
     * @param vadp the VADP to find or create a {@link Vertex} for
     * @return an existing or new {@link Vertex} for the given VADP
     */
    public Vertex findOrCreateVadpVertex(Vadp vadp) {
        Objects.requireNonNull(vadp);

        // The vertex is addressed by the "vadp" key plus the VADP ID as text, with the display
        // name passed along. Every step calls this for the same VADP, so repeated calls must yield
        // the same vertex.
        return assocLib.createVertex(VADP_VERTEX_KEY, extractId(vadp), vadp.getDisplayName());
    }

    /**
     * Vertex IDs are strings, so an ID of 42 becomes "42". Creation and deletion both format the
     * ID here, so they address the same vertex.
     */
    private static String extractId(Vadp vadp) {
        return String.valueOf(vadp.getId());
    }

    /**
     * Deletes the VADP {@link Vertex} for the given VADP.
     *
     * @param vadp the VADP to delete the {@link Vertex} for
     */
    public void deleteVadpVertex(Vadp vadp) {
        Objects.requireNonNull(vadp);
        assocLib.deleteVertex(VADP_VERTEX_KEY, extractId(vadp));
    }
}
