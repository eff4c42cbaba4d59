/*
 * Turns an API path into a URL string, given a base Url.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path;

public interface Path {
	String asUrl(Url baseUrl);
}
