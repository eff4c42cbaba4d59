/*
 * Holds one link with rel "ping". Its href is built from the current request's base URL, the
 * LifecycleController mapping and "/ping", so it needs an active request context.
 */
package com.seldevel.ecx.api.lifecycle.resources;

import com.seldevel.ecx.api.lifecycle.controller.LifecycleController;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class LifecycleResourceLinks {
    /**
     * These two link attributes are left out when the link is written as JSON.
     */
    @JsonIgnoreProperties({"title", "templated"})
    private final Link ping;

    public LifecycleResourceLinks() {
        ping = WebMvcLinkBuilder.linkTo(LifecycleController.class).slash("/ping").withRel("ping");
    }

    public Link getPing() {
        return ping;
    }
}
