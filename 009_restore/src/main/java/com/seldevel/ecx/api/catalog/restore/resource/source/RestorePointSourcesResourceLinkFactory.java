/*
 * Builds the self link of the sources list from the source controller's findAll mapping. The
 * request parameters fill its template variables, and the link gets a translated title.
 */
package com.seldevel.ecx.api.catalog.restore.resource.source;

import com.seldevel.ecx.api.catalog.restore.controller.CatalogRestoreRestorePointSourceController;
import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.seldevel.ecx.api.catalog.restore.resource.ResourceLink;
import com.syncsort.dp.xsb.commons.translation.Translator;

import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.stereotype.Component;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;
import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.methodOn;

/**
 * Creates links for {@link RestorePointSourcesResource} resource
 */
@Component
public class RestorePointSourcesResourceLinkFactory {

    private final Translator translator;

    @Autowired
    public RestorePointSourcesResourceLinkFactory(Translator translator) {
        this.translator = Objects.requireNonNull(translator);
    }

    public Link self(RequestParameters params) {
        Map<String, Object> queryParams = params.getRequestParams();

        // This gives the same href as the up link of each single source, since both expand the
        // same mapping with the same parameters.
        return linkTo(methodOn(CatalogRestoreRestorePointSourceController.class).findAll(queryParams)).withSelfRel()
                .expand(queryParams)
                .withTitle(translator.translate(ResourceLink.SELF));
    }
}
