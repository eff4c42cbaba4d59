/*
 * Builds the collection response by converting each Plugin through the injected
 * PluginResourceAssembler, keeping the manager's order, and attaching a self link for the
 * collection.
 */
package com.seldevel.ecx.api.storage.restplugin.resource;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class PluginsResourceAssembler {
    @Autowired
    private PluginResourceAssembler assembler;

    public PluginsResource toResource(List<Plugin> plugins) {
        // Plugins list
        List<PluginResource> pluginResources = new ArrayList<>();
        // plugins must be non-null; an empty list gives an empty plugins array and a total of 0.
        for (Plugin plugin : plugins) {
            pluginResources.add(assembler.toResource(plugin));
        }

        // Plugins resource
        PluginsResource resource = new PluginsResource();
        resource.setPlugins(pluginResources);

        // Plugins resource links
        PluginsResourceLinks links = new PluginsResourceLinks();
        links.buildLinks();
        resource.setLinks(links);

        return resource;
    }
}
