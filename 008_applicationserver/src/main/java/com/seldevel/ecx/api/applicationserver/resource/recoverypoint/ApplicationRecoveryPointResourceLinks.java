/*
 * Holds a recovery point's self link plus a map of named copy links. buildLinks sets self to the
 * controller base plus recoverypoint/{id}. It then turns each given href into a related link whose
 * scheme, host and port are taken from the controller's own URI, so the copy links name the server
 * the controller is reached on. The overload that takes a builder lets a different base be
 * supplied.
 */
package com.seldevel.ecx.api.applicationserver.resource.recoverypoint;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerCatalogController;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class ApplicationRecoveryPointResourceLinks extends BaseResourceLinks {
    private Map<String, org.springframework.hateoas.Link> copylinks;

    /**
     * JsonAnyGetter writes each map entry as its own property beside the base class links when
     * serialized, rather than nesting them under a copylinks key.
     */
    @JsonAnyGetter
    public Map<String, org.springframework.hateoas.Link> getCopylinks() {
        return copylinks;
    }

    public void setCopylinks(Map<String, Link> copylinks) {
        this.copylinks = copylinks;
    }
    private final static String RECOVERYPOINT = "recoverypoint";
    
    // Builds the links using the catalog controller's link builder
    void buildLinks (String recoveryPointId, Map<String, String> copyLinks) {
        WebMvcLinkBuilder controllerLink = linkTo(ApplicationServerCatalogController.class);
        buildLinks(controllerLink, recoveryPointId, copyLinks);
    }

    // The method that one can call to pass in a different link builder
    void buildLinks(WebMvcLinkBuilder controllerLink, String recoveryPointId, Map<String, String> copyLinks) {

        Link self = controllerLink
                .slash(RECOVERYPOINT)
                .slash(recoveryPointId)
                .withSelfRel();
        setSelf(self);
        URI uri = controllerLink.toUri();
        // A null map leaves copylinks as it was; otherwise a new map replaces any earlier one.
        if (copyLinks != null) {
            copylinks = new HashMap<>();
            for (Map.Entry <String, String> entry: copyLinks.entrySet()) {
                UriComponentsBuilder ucb = UriComponentsBuilder.fromHttpUrl(entry.getValue());
                ucb.scheme(uri.getScheme());
                ucb.host(uri.getHost());
                ucb.port(uri.getPort());
                String href = ucb.build().toString();
                org.springframework.hateoas.Link link = org.springframework.hateoas.Link.of(href, "related");
                copylinks.put(entry.getKey(), link);
            }
        }
    }
}
