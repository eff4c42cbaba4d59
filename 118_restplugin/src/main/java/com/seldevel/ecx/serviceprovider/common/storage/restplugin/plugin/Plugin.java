package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginInformation;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.ConsistencyGroupOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.HostGroupOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.HostOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.LunOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.NetworkOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.PoolOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.ServerOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.SnapshotOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.StorageOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.TaskOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.VolumeOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionGenerator;

/**
 * This is the contract for the plugin that the app will talk with.
 *
 * It establishes both regular plugin type operations as well as the ability
 * to generate a session
 *
 * @see SessionGenerator
 */
public interface Plugin extends SessionGenerator {

    /**
     * Fetches the information about this plugin
     *
     * @return information of this plugin
     */
    PluginInformation findInfo();

    /**
     * Returns the unique identifier of this plugin
     *
     * @return unique identifier
     */
    long getId();

    /**
     * Returns the plugin type
     *
     * @return type of plugin
     */
    @Override
    String getType();

    /**
     * Returns the plugin name
     *
     * @return name of plugin
     */
    String getName();

    /**
     * Returns the url of the image this plugin shows
     *
     * @return url of the image this plugins shows
     */
    String getImageUrl();

    /**
     * Returns the url of the icon this plugin shows
     *
     * @return url of the icon this plugins shows
     */
    String getIconUrl();

    /**
     * Returns the current version of this plugin
     *
     * @return the current version of this plugin
     */
    String getVersion();

    /**
     * Returns the href of this plugin
     *
     * @return the href of this plugin
     */
    String getHref();

    /**
     * Returns the supports of this plugin
     *
     * @return supports of this plugin
     */
    PluginInformation.Support getSupports();

    /**
     * Returns the naming rules of this plugin
     *
     * @return naming rules of this plugin
     */
    PluginInformation.NameRules getNameRules();

    /**
     * Returns true if the plugin type can be accepted by this plugin
     * ,meaning, it is supported
     *
     * @return true if the plugin type can be accepted
     */
    boolean acceptsType(String type);

    /**
     * Performs storage operations for this plugin
     *
     * @return storage operations
     */
    StorageOperations storage();

    /**
     * Performs server operations for this plugin
     *
     * @return server operations
     */
    ServerOperations server();

    /**
     * Performs volume operations for this plugin
     *
     * @return volume operations
     */
    VolumeOperations volume();

    /**
     * Performs consistency groups operations for this plugin
     *
     * @return consistency group operations
     */
    ConsistencyGroupOperations consistencyGroup();

    /**
     * Performs lun operations for this plugin
     *
     * @return lun operations
     */
    LunOperations lun();

    /**
     * Performs host operations for this plugin
     *
     * @return host operations
     */
    HostOperations host();

    /**
     * Performs networks operations for this plugin
     *
     * @return network operations
     */
    NetworkOperations network();

    /**
     * Performs snapshot operations for this plugin
     *
     * @return snapshot operations
     */
    SnapshotOperations snapshot();

    /**
     * Performs pools operations for this plugin
     *
     * @return pools operations
     */
    PoolOperations pool();

    /**
     * Performs host group operations for this plugin
     *
     * @return host group operations
     */
    HostGroupOperations hostGroup();

    /**
     * Performs task related operations for this plugin
     *
     * @return task operations
     */
    TaskOperations task();
}
