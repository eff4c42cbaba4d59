/*
 * Adds an "action" query parameter to a SimplePath's URL; for example, action "mount" gives "<path
 * URL>?action=mount".
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path;

public class PathWithAction implements Path {
	private final SimplePath path;
	private final String action;

	public PathWithAction(SimplePath path, String action) {
		this.path = path;
		this.action = action;
	}

	@Override
	public String asUrl(Url baseUrl) {
		return path.asUrl(baseUrl) + "?action=" + action;
	}
}
