package com.seldevel.ecx.api.ibmfcm.util;

import static org.springframework.hateoas.server.mvc.ControllerLinkBuilder.linkTo;

import com.seldevel.ecx.api.ibmfcm.controller.FcmController;

import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class FcmUtils {

	/**
	 * Strip the scheme, host and port off an incoming URL and rebuild it with
	 * the current controller's base, keeping only the path.
	 * 
	 * If the incoming value is not a valid URL it is returned unchanged.
	 */
	public static String replaceIncomingUrl(String href) {
		if (href == null) {
			return null;
		}
		try {
			// A relative path such as "/api/x" has no scheme, so it fails here and comes back
			// unchanged.
			URL url = new URL(href);
			// need to blow off the scheme and host:port; pick the path off and
			// paste it on to our host port
			ControllerLinkBuilder controllerLinkBuilder = linkTo(FcmController.class);
			UriComponentsBuilder ucb = controllerLinkBuilder.toUriComponentsBuilder();
			ucb.replacePath(url.getPath());
			return ucb.build().toString();
		} catch (MalformedURLException e) {
			// not a proper URL; leave it as it is
		}
		return href;
	}

}
