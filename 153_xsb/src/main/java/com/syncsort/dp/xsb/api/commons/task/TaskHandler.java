package com.syncsort.dp.xsb.api.commons.task;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

/** Knows the base URL of the controller whose long-running tasks it reports. */
@Component
public class TaskHandler {

	private volatile String baseUrl;

	/** Takes the base URL from the controller's mapping on the current request's server. */
	public void setUrls(Class<?> controller) {
		this.baseUrl = WebMvcLinkBuilder.linkTo(controller).toUri().toString();
	}

	public String getBaseUrl() {
		return baseUrl;
	}
}
