package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin;

import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageType;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

/**
 * Manages the registered plugins
 */
public interface PluginManager {

    /**
     * Registers a plugin with the configuration provided in json format
     *
     * @param json non-null json
     */
    Plugin register(String json);

    /**
     * Unregisters a plugin by the identifier provided
     *
     * @param id valid unique identifier
     */
    void unregister(long id);

    /**
     * Find all registered plugins
     *
     * @return list of plugins found
     */
    List<Plugin> findAll();

    /**
     * Finds a plugin by the id passed in
     *
     * @param id valid unique identifier
     * @return found plugin or empty if it was not found
     */
    Optional<Plugin> findById(long id);

    /**
     * Partial plugin configuration update on a plugin identified with the id
     *
     * @param id   valid unique idenifier
     * @param json valid json
     * @return the updated plugin
     */
    Plugin update(long id, String json);

    /**
     * Synchronizes the information stored about the plugin in case information changed
     *
     * @param id valid unique identifier
     */
    Plugin synchronizeInformation(long id);

    /**
     * Queries all the supported storage types offered by the plugins
     *
     * @return list of storage types supported
     */
    List<StorageType> getSupportedTypes();

    /**
     * Fetches a plugin that supports the storage type passed in.
     *
     * @param type non-null storage type
     * @return plugin that supports the storage type
     */
    Optional<Plugin> findBySupportedType(String type);
}
