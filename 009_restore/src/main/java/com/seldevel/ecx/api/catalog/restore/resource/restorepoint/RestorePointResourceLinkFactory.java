/*
 * Creates the HATEOAS links for a single restore point resource. Links to controller endpoints are
 * derived with Spring HATEOAS linkTo/methodOn, which records the controller method call to resolve
 * its mapped URL without executing it. Self and restore share the same base URL, and up carries
 * the caller's query parameters back to the listing. Every link gets a title translated from its
 * ResourceLink.
 */
package com.seldevel.ecx.api.catalog.restore.resource.restorepoint;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;
import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.methodOn;

import com.seldevel.ecx.api.catalog.restore.controller.CatalogRestoreRestorePointController;
import com.seldevel.ecx.api.catalog.restore.controller.CatalogRestoreRestorePointSourceController;
import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.seldevel.ecx.api.catalog.restore.resource.ResourceLink;
import com.seldevel.ecx.catalog.restore.domain.RestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.syncsort.dp.xsb.commons.translation.Translator;

import java.net.URI;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriComponentsBuilder;

@Component
public class RestorePointResourceLinkFactory {

    /**
     * Query parameter appended to the self URL to form the restore action link.
     */
    private static final String ACTION_QUERY_PARAM_KEY = "action";
    private static final String RESTORE_ACTION = "restore";

    private final Translator translator;

    @Autowired
    public RestorePointResourceLinkFactory(Translator translator) {
        this.translator = Objects.requireNonNull(translator);
    }

    public Link self(RestorePointSource source, RestorePoint restorePoint) {
        return selfLink(source, restorePoint).withSelfRel().withTitle(translator.translate(ResourceLink.SELF));
    }

    /**
     * Shared by self and restore, so the restore URL is always the self URL plus a query
     * parameter.
     */
    private static WebMvcLinkBuilder selfLink(RestorePointSource source, RestorePoint restorePoint) {
        return linkTo(methodOn(CatalogRestoreRestorePointController.class).findById(source.getId(), restorePoint.getId()));
    }

    /**
     * Points at the listing endpoint for the source. The same request parameter map is passed to
     * findAll and used to expand template variables, so paging and filtering survive the trip
     * back.
     */
    public Link up(RestorePointSource source, RequestParameters params) {

        Map<String, Object> queryParams = params.getRequestParams();
        return linkTo(methodOn(CatalogRestoreRestorePointController.class).findAll(source.getId(), queryParams)).withRel(ResourceLink.UP.linkName()).expand(queryParams)
                .withTitle(translator.translate(ResourceLink.UP));

    }

    /**
     * Links to the restore point source resource itself, resolved through the source controller's
     * findById.
     */
    public Link source(RestorePointSource source) {
        return linkTo(methodOn(CatalogRestoreRestorePointSourceController.class).findById(source.getId())).withRel(ResourceLink.SOURCE.rel())
                .withTitle(translator.translate(ResourceLink.SOURCE));
    }

    /**
     * Takes the self URI and appends action=restore with UriComponentsBuilder. A self URL of X
     * therefore yields X?action=restore.
     */
    public Link restore(RestorePointSource source, RestorePoint restorePoint) {

        URI baseUri = selfLink(source, restorePoint).toUri();
        String completeHref = UriComponentsBuilder.fromUri(baseUri).queryParam(ACTION_QUERY_PARAM_KEY, RESTORE_ACTION).build().toUriString();
        return Link.of(completeHref).withRel(ResourceLink.RESTORE.rel()).withTitle(translator.translate(ResourceLink.RESTORE));

    }

}
