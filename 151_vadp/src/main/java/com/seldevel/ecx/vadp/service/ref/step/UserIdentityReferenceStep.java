package com.seldevel.ecx.vadp.service.ref.step;

import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.service.ref.service.VadpReferenceService;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.association.Edge;
import com.syncsort.dp.xsb.api.commons.association.Vertex;

import java.util.Objects;

import org.springframework.stereotype.Component;

/**
 * {@link ReferenceStep} for the IDENTITYCREDENTIAL to VADP reference.
 */
@Component
public class UserIdentityReferenceStep implements ReferenceStep {

    /**
     * The vertex key for IDENTITYCREDENTIAL.
     */
    public static final String IDENTITY_VERTEX_KEY = "identitycredential";

    private final VadpReferenceService service;

    private final AssocLib assocLib;

    /**
     * Creates a {@link UserIdentityReferenceStep} with the given {@link VadpReferenceService} and {@link AssocLib}.
     *
     * @param service  the {@link VadpReferenceService} to use
     * @param assocLib the {@link AssocLib} to use
     */
    public UserIdentityReferenceStep(VadpReferenceService service, AssocLib assocLib) {
        this.service = Objects.requireNonNull(service);
        this.assocLib = Objects.requireNonNull(assocLib);
    }

    /**
     * Same pattern as the site step, for the identity credential. There is no explicit null check
     * here, so a null VADP fails at getIdentityId.
     */
    @Override
    public void create(Vadp vadp) {
        String identityId = String.valueOf(vadp.getIdentityId());
        Vertex vadpVertex = service.findOrCreateVadpVertex(vadp);

        Vertex identityVertex = assocLib.createVertex(IDENTITY_VERTEX_KEY, identityId);

        // The edge points from the identity to the VADP with the label "USES", mirroring the site
        // step.
        assocLib.createEdge(new Edge(identityVertex, vadpVertex, "USES"));
    }
}
