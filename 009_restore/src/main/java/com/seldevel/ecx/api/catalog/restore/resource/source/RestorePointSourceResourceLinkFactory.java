/*
 * Produces the HATEOAS links for a single restore point source. Controller links are derived from
 * controller method mappings via linkTo and methodOn, and each is titled with a translated link
 * name. The site link is different: it is a plain href made by taking the base of the up link and
 * appending a fixed site path, and it is titled with the site's name from SiteService.
 */
package com.seldevel.ecx.api.catalog.restore.resource.source;

import com.seldevel.ecx.api.catalog.restore.controller.CatalogRestoreRestorePointController;
import com.seldevel.ecx.api.catalog.restore.controller.CatalogRestoreRestorePointSourceController;
import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.seldevel.ecx.api.catalog.restore.resource.ResourceLink;
import com.seldevel.ecx.api.catalog.restore.resource.site.SiteService;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.syncsort.dp.xsb.commons.translation.Translator;

import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.stereotype.Component;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;
import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.methodOn;

/**
 * Creates links for {@link RestorePointSourceResource} resource
 */
@Component
public class RestorePointSourceResourceLinkFactory {

    private final Translator translator;
    private final SiteService siteService;

    @Autowired
    public RestorePointSourceResourceLinkFactory(Translator translator, SiteService siteService) {
        this.translator = Objects.requireNonNull(translator);
        this.siteService = Objects.requireNonNull(siteService);
    }

    public Link self(RestorePointSource source) {
        return linkTo(methodOn(CatalogRestoreRestorePointSourceController.class).findById(source.getId())).withSelfRel()
                .withTitle(translator.translate(ResourceLink.SELF));
    }

    public Link up(RequestParameters params) {
        Map<String, Object> queryParams = params.getRequestParams();

        // expand fills any template variables in the findAll mapping from the request parameters,
        // so the up link repeats the caller's query.
        return linkTo(methodOn(CatalogRestoreRestorePointSourceController.class).findAll(queryParams))
                .withRel(ResourceLink.UP.linkName())
                .expand(queryParams)
                .withTitle(translator.translate(ResourceLink.UP));
    }

    public Link restorePoints(RestorePointSource source, RequestParameters params) {
        Map<String, Object> queryParams = params.getRequestParams();

        // Same pattern as up, but scoped to this source's id through the restore point
        // controller's findAll mapping.
        return linkTo(methodOn(CatalogRestoreRestorePointController.class).findAll(source.getId(), queryParams))
                .withRel(ResourceLink.RESTORE_POINTS.linkName())
                .expand(queryParams)
                .withTitle(translator.translate(ResourceLink.RESTORE_POINTS));
    }

    public Link site(long siteId, RequestParameters params) {
        String baseHref = baseUrl(params);

        // This path is fixed rather than taken from a mapped controller. When baseUrl returns an
        // empty string, the href is relative and begins with /api/site/.
        return Link.of(baseHref + "/api/site/" + siteId)
                .withRel(ResourceLink.SITE.linkName())
                .withTitle(siteService.findName(siteId));
    }

    private String baseUrl(RequestParameters params) {
        String upHref = up(params).getHref();
        int apiIndex = upHref.indexOf("/api");
        // Keeps everything before the first /api, for example the scheme, host and port of an
        // absolute up href. Index 0 (the href already starts with /api) and -1 (no /api at all)
        // both fall through to an empty base.
        if(apiIndex > 0) {
            return upHref.substring(0, apiIndex);
        }
        return "";
    }
}
