/*
 * Declares two no-argument storage lookups, each returning the imported utility Optional, one
 * plain and one named for use with a new session.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginStorage;
import com.syncsort.dp.xsb.commons.utility.Optional;

public interface SessionedStorageOperations {
	Optional<PluginStorage> find();

	Optional<PluginStorage> findWithNewSession();
}
