/*
 * Builds endpoint URLs for a remote host by joining a base of scheme, address and port, taken from
 * the ClientRequest, with a fixed path segment from Constants.Endpoints.
 */
package com.seldevel.ecx.vadp.remote.client.rest;

import com.seldevel.ecx.vadp.remote.client.ClientRequest;
import com.syncsort.dp.xsb.commons.utility.UrlGeneratorUtils;

public class RestUrlGenerator {

	/**
	 * Holds the endpoint path segments; the private constructors stop instantiation.
	 */
	public static final class Constants {
		
		private Constants () {
			// no-op
		}
		
		public static final class Endpoints {
			public static final String CONF = "conf";
			public static final String TASK_COUNT = "task/count";
			public static final String TASK = "task";
			public static final String CORE_COUNT = "system/cpucore";
			public static final String AVAILABLE_MEMORY = "system/availablememory";
			public static final String LOGCOLLECT = "logcollect";
			public static final String PING = "ping";
			
			private Endpoints() {
				// no-op
			}
		}
	}

	public String getTaskCountUrl(ClientRequest clientEndpoint) {
		return UrlGeneratorUtils.join(baseUrl(clientEndpoint), Constants.Endpoints.TASK_COUNT);
	}

	public String getCoreCountUrl(ClientRequest clientEndpoint) {
		return UrlGeneratorUtils.join(baseUrl(clientEndpoint), Constants.Endpoints.CORE_COUNT);
	}

	public String getAvailableMemoryUrl(ClientRequest clientEndpoint) {
		return UrlGeneratorUtils.join(baseUrl(clientEndpoint), Constants.Endpoints.AVAILABLE_MEMORY);
	}

	public String getTasksUrl(ClientRequest clientEndpoint) {
		return UrlGeneratorUtils.join(baseUrl(clientEndpoint), Constants.Endpoints.TASK);
	}

	public String getLogCollectUrl(ClientRequest clientEndpoint) {
		return UrlGeneratorUtils.join(baseUrl(clientEndpoint), Constants.Endpoints.LOGCOLLECT);
	}
	
	public String getLogCollectUrlForJobSession(ClientRequest clientEndpoint, long jobSessionId) {
		// The query string is appended to the path before joining, giving for example
		// "logcollect?jobSessionId=42".
		return UrlGeneratorUtils.join(baseUrl(clientEndpoint), Constants.Endpoints.LOGCOLLECT+"?jobSessionId="+jobSessionId);
	}

	public String getConfigurationUrl(ClientRequest clientEndpoint) {
		return UrlGeneratorUtils.join(baseUrl(clientEndpoint), Constants.Endpoints.CONF);
	}
	
	public String getPingUrl(ClientRequest clientEndpoint) {
		return UrlGeneratorUtils.join(baseUrl(clientEndpoint), Constants.Endpoints.PING);
	}

	private static String baseUrl(ClientRequest clientEndpoint) {
		String ip = clientEndpoint.getIpAddress();
		if(clientEndpoint.useSecurePort()) {
			return "https://"+ip+":"+clientEndpoint.getSecurePort();
		} else {
			return "http://"+ip+":"+clientEndpoint.getPort();
		}
	}
}
