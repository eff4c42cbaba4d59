/*
 * Declares a single lookup of the storage behind a Session, which needs no id and returns the
 * commons Optional.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginStorage;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

public interface StorageOperations {

	Optional<PluginStorage> find(Session session);
	
}
