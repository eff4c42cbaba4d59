/*
 * Wraps a list of screen views into one response. It sets a count and a self link that points at
 * the ScreenController base path, with no id.
 */
package com.seldevel.ecx.api.screen.resource;

import com.seldevel.ecx.api.screen.controller.ScreenController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class ScreensResource extends BaseResourceSupport {

	/**
	 * Starts as an empty list, so a resource that is never filled serializes with no screens
	 * rather than null.
	 */
	private List<ScreenResource> screens = new ArrayList<ScreenResource>();

	// total number of accessible screens for the user
	private long total;

	public List<ScreenResource> getScreens() {
		return screens;
	}

	public void setScreens(List<ScreenResource> screens) {
		this.screens = screens;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	/**
	 * The total is taken from the list size at this moment. Later changes to the list do not
	 * update it. A null list throws on size().
	 */
	public static ScreensResource toResource(List<ScreenResource> screens) {
		ScreensResource resource = new ScreensResource();
		resource.setScreens(screens);
		resource.setTotal(screens.size());
		BaseResourceLinks links = new BaseResourceLinks();
		// The link targets the collection itself, unlike the per-screen links that append an id.
		Link self = ControllerLinkBuilder.linkTo(ScreenController.class).withSelfRel();
		links.setSelf(self);
		resource.setLinks(links);
		return resource;
	}
}
