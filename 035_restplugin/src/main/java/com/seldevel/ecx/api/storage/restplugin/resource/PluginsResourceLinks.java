/*
 * Gives the collection resource a single self link to the controller's base URL; unlike the
 * per-plugin links, it sets no up or related link.
 */
package com.seldevel.ecx.api.storage.restplugin.resource;

import com.seldevel.ecx.api.storage.restplugin.controller.RestPluginController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class PluginsResourceLinks extends BaseResourceLinks {
    public void buildLinks() {
        ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(RestPluginController.class);
        Link self = controllerLink.withSelfRel();
        setSelf(self);
    }
}
