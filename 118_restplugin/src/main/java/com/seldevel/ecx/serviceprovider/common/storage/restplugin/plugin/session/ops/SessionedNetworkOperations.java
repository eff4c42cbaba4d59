/*
 * Declares two network queries on a plugin: list every network, or look one up by href with an
 * Optional result.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginNetwork;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public interface SessionedNetworkOperations {
	List<PluginNetwork> findAll(String pluginHref);
	Optional<PluginNetwork> findById(String pluginHref, String networkHref);
}
