/*
 * Holds a database group as mapped by Jackson from JSON, ignoring unknown keys, with href getters
 * that unwrap its databases and servers links.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseGroup
{
	@JsonProperty
	private String name;
	
	@JsonProperty
	private String id;
	
	@JsonProperty
	private String type;
	
	@JsonProperty
	private boolean isClustered;
	
	/**
	 * Bound to the JSON key serverids in all lowercase; Jackson matches keys case-sensitively by
	 * default, so a serverIds key is ignored and this field stays null.
	 */
	@JsonProperty
	private List<String> serverids;
	
	@JsonProperty
	private Links links;

	public String getName()
	{
		return name;
	}
	
	public boolean isClustered()
	{
		return isClustered;
	}
	
	public String getId()
	{
		return id;
	}

	public String getType()
	{
		return type;
	}

	public List<String> getServerids()
	{
		return serverids;
	}

	/**
	 * Both href getters return null when the links block or the requested link is absent.
	 */
	public String getDatabasesHRef()
	{
		if ((links != null) && (links.databases != null))
		{
			return links.databases.href;
		}
		return null;
	}

	public String getServersHRef()
	{
		if ((links != null) && (links.servers != null))
		{
			return links.servers.href;
		}
		return null;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	static public class Links
	{
		@JsonProperty
		protected Link databases;

		@JsonProperty
		protected Link servers;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	static public class Link
	{
		@JsonProperty
		protected String rel;

		@JsonProperty
		protected String href;
	}
}
