/*
 * Fetches a plugin's information from its info endpoint, building the URL from the href given at
 * construction.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginInformation;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.Url;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.util.Urls;

import java.util.Objects;

import org.springframework.http.HttpMethod;

/**
 * Retrieves the plugin information via the /info end-point
 */
public class RestPluginInfoRetriever {

	private static final class Paths{
		private static final String INFO = "info";
	}	
	
	private final RestPluginClient client;
	private final String href;
	
	public RestPluginInfoRetriever(final RestPluginClient client,
			final String href) {
		this.client = Objects.requireNonNull(client);
		this.href = Objects.requireNonNull(href);
	}
	
	/**
	 * Sends a GET with only the default JSON headers, with no auth or session, to the api path
	 * under baseUrl plus "info". The body is read as PluginInformation.
	 */
	public PluginInformation findInfo() {
		final String url = StandardPaths.apiPath(baseUrl(), Paths.INFO);
		return client.call(url, HttpMethod.GET, PluginInformation.class);
	}
	
	public  RestPluginClient getClient() {
		return client;
	}
	
	/**
	 * The trailing slash is removed on each read; the stored href keeps the form it was given.
	 */
	public String getHref() {
		return Urls.stripTrailingSlash(href);
	}
		
	public Url baseUrl() {
		return new Url(getHref());
	}
	
}
