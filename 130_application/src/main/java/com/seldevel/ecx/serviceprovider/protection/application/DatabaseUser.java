/*
 * Holds a database user's id and username as read by Jackson from JSON; unknown keys are skipped
 * and missing ones leave null.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseUser
{
	//database user user id
	@JsonProperty
	private String id;
	
	//database user username
	@JsonProperty
	private String username;

	public String getId()
	{
		return id;
	}

	public String getUsername()
	{
		return username;
	}
	
	
}
