/*
 * Wraps an href and builds child URLs by joining segments with "/", returning a new Url each time.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.util.Urls;

public class Url {
	private final String href;

	public Url(String href) {
		this.href = href;
	}

	public String getHref() {
		return href;
	}

	public Url append(String... components) {
		// The components ("server", "s1") join to "server/s1". With no components, joinedPath
		// stays "" and the result ends in "/".
		String joinedPath = "";
		for (int i = 0; i < components.length; i++) {
			joinedPath += components[i];
			if (i != components.length - 1) {
				joinedPath += "/";
			}
		}

		return new Url(Urls.stripTrailingSlash(href) + "/" + joinedPath);
	}
}
