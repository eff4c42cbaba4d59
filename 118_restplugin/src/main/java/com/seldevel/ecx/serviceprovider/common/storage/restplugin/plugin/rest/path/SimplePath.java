/*
 * Holds path components and renders them as an API URL through StandardPaths.apiPath.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.StandardPaths;

import org.apache.commons.lang.ArrayUtils;

public class SimplePath implements Path {
	private final String[] components;

	public SimplePath(String... components) {
		this.components = components;
	}

	public SimplePath append(String... components) {
		// addAll returns a new array, so this path stays unchanged and can be reused as a prefix
		// for several longer paths.
		String[] appendedComponents = (String[]) ArrayUtils.addAll(this.components, components);
		return new SimplePath(appendedComponents);
	}

	@Override
	public String asUrl(Url baseUrl) {
		return StandardPaths.apiPath(baseUrl, components);
	}
}
