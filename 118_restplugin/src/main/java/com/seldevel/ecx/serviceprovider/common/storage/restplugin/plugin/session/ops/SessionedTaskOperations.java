/*
 * Declares one generic task lookup: the caller passes a Class token to pick the PluginTask subtype
 * and gets an Optional of that type back.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginTask;
import com.syncsort.dp.xsb.commons.utility.Optional;

public interface SessionedTaskOperations {
	<T extends PluginTask<?>> Optional<T> findById(String taskHref, Class<T> klass);
}
