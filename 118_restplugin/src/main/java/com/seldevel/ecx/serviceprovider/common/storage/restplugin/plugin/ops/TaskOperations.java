/*
 * Declares a typed task lookup: the caller passes the PluginTask subclass to return and gets it
 * wrapped in the commons Optional.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginTask;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

public interface TaskOperations {

	<T extends PluginTask<?>> Optional<T> findById(Session session, String storageId, Class<T> detailFeedClass);
	
}
