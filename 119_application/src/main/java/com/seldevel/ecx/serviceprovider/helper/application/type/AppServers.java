/*
 * Jackson binding target for a JSON object whose appservers array becomes a list of AppServer.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Unknown JSON properties are skipped, and getAppservers returns null when appservers is absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppServers {

	
	@JsonProperty
	private List<AppServer> appservers;

	public List<AppServer> getAppservers() {
		return appservers;
	}


	
}
