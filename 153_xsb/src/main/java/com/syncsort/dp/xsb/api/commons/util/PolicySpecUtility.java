package com.syncsort.dp.xsb.api.commons.util;

import java.util.List;
import java.util.Map;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Policy specs keep hrefs of other resources as stored when saved; these helpers point them at the
 * server (scheme, host, port) the current request came to.
 */
public final class PolicySpecUtility {

	private PolicySpecUtility() {
	}

	/** The scheme://host:port of the current request to the given controller. */
	public static String getIncomingURLFromController(Class<?> controller) {
		UriComponents uri = WebMvcLinkBuilder.linkTo(controller).toUriComponentsBuilder().build();
		return UriComponentsBuilder.newInstance().scheme(uri.getScheme()).host(uri.getHost()).port(uri.getPort())
				.build().toUriString();
	}

	/** Replaces, in place, the scheme, host and port of every "href" value of the spec by the given URL's. */
	@SuppressWarnings("unchecked")
	public static void searchReplacePersistentURL(Object spec, String incomingURL) {
		if (spec == null || incomingURL == null) {
			return;
		}
		if (spec instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) spec).entrySet()) {
				Object value = e.getValue();
				if ("href".equals(e.getKey()) && value instanceof String) {
					e.setValue(replace((String) value, incomingURL));
				} else {
					searchReplacePersistentURL(value, incomingURL);
				}
			}
		} else if (spec instanceof List) {
			for (Object o : (List<Object>) spec) {
				searchReplacePersistentURL(o, incomingURL);
			}
		}
	}

	private static String replace(String href, String incomingURL) {
		if (!href.startsWith("http://") && !href.startsWith("https://")) {
			return href;
		}
		UriComponents target = UriComponentsBuilder.fromUriString(incomingURL).build();
		return UriComponentsBuilder.fromUriString(href).scheme(target.getScheme()).host(target.getHost())
				.port(target.getPort()).build().toUriString();
	}
}
