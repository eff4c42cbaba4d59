/*
 * At startup, asks the plugin manager to refresh the stored information for each plugin it lists,
 * one plugin at a time. Because of @PostConstruct, update runs once after the bean is built. Each
 * plugin goes through updatePlugin, which catches any Exception, so a failing plugin is logged and
 * skipped while the rest still update.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.update;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.PluginManager;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginConnectionException;

import java.util.Objects;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Runner that updates the information of all configured plugins.
 */
public class PluginInformationUpdater {

    private static final Logger logger = LoggerFactory.getLogger(PluginInformationUpdater.class);

    private final PluginManager manager;

    /**
     * Constructs a new runner with the given plugin manager.
     *
     * @param manager The plugin manager to update.
     */
    @Autowired
    public PluginInformationUpdater(PluginManager manager) {
        // A null manager fails here at construction rather than later, inside update.
        this.manager = Objects.requireNonNull(manager);
    }

    @PostConstruct
    public void update() {
        for(Plugin plugin : manager.findAll()) {
            updatePlugin(plugin);
        }
    }

    private void updatePlugin(Plugin plugin) {
        try {
            manager.synchronizeInformation(plugin.getId());
            logger.info("Updated information for plugin '" + plugin.getName() + "'");
        } catch (PluginConnectionException e) {
            // Connection failures get their own message naming the plugin's href; this catch sits
            // before the general one so it is the one chosen for them.
            logger.warn(
                    "Could not update information for plugin '" + plugin.getName() + "' because a connection could not be established to " + plugin.getHref() + "...skipping:", e);
        } catch (Exception e) {
            logger.warn("Could not update information for plugin '" + plugin.getName() + "'...skipping:", e);
        }
    }
}
