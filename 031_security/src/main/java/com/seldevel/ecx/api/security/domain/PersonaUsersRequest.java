package com.seldevel.ecx.api.security.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body naming the users to add to or remove from a persona.
 */
public class PersonaUsersRequest {

	private List<Long> userIds = new ArrayList<>();

	public List<Long> getUserIds() {
		return userIds;
	}

	public void setUserIds(List<Long> userIds) {
		this.userIds = userIds;
	}
}
