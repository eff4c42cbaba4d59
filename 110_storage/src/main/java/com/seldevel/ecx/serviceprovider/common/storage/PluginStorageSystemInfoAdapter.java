/*
 * Turns a PluginStorageSystemInfo into a StorageSystemInfo by copying seven values through
 * setters, once, at construction.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

public class PluginStorageSystemInfoAdapter extends StorageSystemInfo {
	public PluginStorageSystemInfoAdapter(final PluginStorageSystemInfo info) {
		setSystemId(info.getSystemId());
		setArray_name(info.getArray_name());
		setVersion(info.getVersion());
		setRevision(info.getRevision());
		setPrimaryKey(info.getPrimaryKey());
		setName(info.getName());
		setProperties(info.getProperties());
	}
}
