/*
 * Builds the three links of one plugin resource from the controller's own URL: self points at the
 * plugin id under the controller, up points at the controller itself, and storages, with rel
 * related, points at a sibling path named after the plugin type. For example, a controller URL
 * ending in /api/plugin and the type foo give a storages link ending in /api/foo.
 */
package com.seldevel.ecx.api.storage.restplugin.resource;

import com.seldevel.ecx.api.storage.restplugin.controller.RestPluginController;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class PluginResourceLinks extends BaseResourceLinks {
    private Link storages;

    public Link getStorages() {
        return storages;
    }

    public void setStorages(Link storages) {
        this.storages = storages;
    }

    public void buildLinks(Plugin plugin) {
        ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(RestPluginController.class);
        // slash appends the id as a path segment, so an id of 7 gives the controller URL followed
        // by /7.
        Link self = controllerLink.slash(plugin.getId()).withSelfRel();
        Link up = controllerLink.withRel("up");
        Link storages = storagesLink(up, plugin);

        this.setSelf(self);
        this.setUp(up);
        this.setStorages(storages);
    }


    private static Link storagesLink(Link up, Plugin plugin) {
        // Strip the last path segment of the controller URL
        String storageApiUrl = up.getHref().substring(0, up.getHref().lastIndexOf('/'));
        return new Link(storageApiUrl + "/" + plugin.getType(), "related");
    }
}
