package com.syncsort.dp.xsb.api.commons.util;

import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/** Builds the href of an identity user on the server that serves the given controller. */
public final class UserUtility {

	private static final String USER_PATH = "/api/identity/user/";

	private UserUtility() {
	}

	public static String generateUserHrefString(Class<?> controller, Object userId) {
		return WebMvcLinkBuilder.linkTo(controller).toUriComponentsBuilder().replacePath(USER_PATH + userId)
				.replaceQuery(null).build().toUriString();
	}

	/** The user's href, or null when there is no user id. */
	public static ObjWithHref generateUserHrefObject(Class<?> controller, Object userId) {
		if (userId == null) {
			return null;
		}
		return new ObjWithHref(generateUserHrefString(controller, userId));
	}
}
