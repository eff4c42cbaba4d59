package com.seldevel.ecx.vadp.service.ref.step;

import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.service.ref.service.VadpReferenceService;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.association.Edge;
import com.syncsort.dp.xsb.api.commons.association.Vertex;

import java.util.Objects;

import org.springframework.stereotype.Component;

/**
 * {@link ReferenceStep} for the SITE to VADP reference.
 */
@Component
public class SiteReferenceStep implements ReferenceStep {

    /**
     * The vertex key for SITE.
     */
    public static final String SITE_VERTEX_KEY = "site";

    private final VadpReferenceService service;

    private final AssocLib assocLib;

    /**
     * Creates a {@link SiteReferenceStep} with the given {@link VadpReferenceService} and {@link AssocLib}.
     *
     * @param service   the {@link VadpReferenceService} to use
     * @param assocLib the {@link AssocLib} to use
     */
    public SiteReferenceStep(VadpReferenceService service, AssocLib assocLib) {
        this.service = Objects.requireNonNull(service);
        this.assocLib = Objects.requireNonNull(assocLib);
    }

    /**
     * Links the VADP's site to it with a "USES" edge that points from the site vertex to the VADP
     * vertex.
     */
    @Override
    public void create(Vadp vadp) {
        Objects.requireNonNull(vadp);
        Objects.requireNonNull(assocLib);

        // The site is keyed as text, the same way the VADP ID is formatted.
        String siteId = String.valueOf(vadp.getSiteId());
        Vertex vadpVertex = service.findOrCreateVadpVertex(vadp);

        // The site vertex is addressed by key and ID only, with no display name.
        Vertex siteVertex = assocLib.createVertex(SITE_VERTEX_KEY, siteId);

        assocLib.createEdge(new Edge(siteVertex, vadpVertex, "USES"));
    }
}
