/*
 * Creates the collection-level HATEOAS links for a restore point listing. The self link resolves
 * to the listing endpoint with the request's query parameters expanded, and both source and up
 * resolve to the owning source resource. Titles are translated from the matching ResourceLink.
 */
package com.seldevel.ecx.api.catalog.restore.resource.restorepoint;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;
import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.methodOn;

import com.seldevel.ecx.api.catalog.restore.controller.CatalogRestoreRestorePointController;
import com.seldevel.ecx.api.catalog.restore.controller.CatalogRestoreRestorePointSourceController;
import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.seldevel.ecx.api.catalog.restore.resource.ResourceLink;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.syncsort.dp.xsb.commons.translation.Translator;

import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class RestorePointsResourceLinkFactory {

    private final Translator translator;

    @Autowired
    public RestorePointsResourceLinkFactory(Translator translator) {
        this.translator = Objects.requireNonNull(translator);
    }

    /**
     * The same request parameter map is passed to findAll and used to expand the link template, so
     * the self link reproduces the current query.
     */
    public Link self(RestorePointSource source, RequestParameters params) {
        Map<String, Object> queryParams = params.getRequestParams();
        return linkTo(methodOn(CatalogRestoreRestorePointController.class).findAll(source.getId(), queryParams)).withSelfRel().expand(queryParams)
                .withTitle(translator.translate(ResourceLink.SELF));
    }

    public Link source(RestorePointSource source) {
        return sourceLink(source).withRel(ResourceLink.SOURCE.rel()).withTitle(translator.translate(ResourceLink.SOURCE));
    }

    /**
     * Shared by source and up, so both links always resolve to the same URL and differ only in rel
     * and title.
     */
    private static WebMvcLinkBuilder sourceLink(RestorePointSource source) {
        return linkTo(methodOn(CatalogRestoreRestorePointSourceController.class).findById(source.getId()));
    }

    /**
     * The parent of a restore point listing is its source, so this reuses the source URL.
     */
    public Link up(RestorePointSource source) {
        return sourceLink(source).withRel(ResourceLink.UP.rel()).withTitle(translator.translate(ResourceLink.UP));
    }

}
