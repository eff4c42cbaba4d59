/*
 * Declares two pool queries on a plugin: list every pool, or look one up by href with an Optional
 * result.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginPool;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public interface SessionedPoolOperations {
	List<PluginPool> findAll(String pluginHref);
	Optional<PluginPool> findById(String pluginHref, String poolHref);
}
