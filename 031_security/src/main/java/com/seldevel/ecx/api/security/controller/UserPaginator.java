/*
 * Serves pages of a user list held by reference, returning subList views backed by that list
 * rather than copies.
 */
package com.seldevel.ecx.api.security.controller;

import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import java.util.Collections;
import java.util.List;

public class UserPaginator {

	private List<UserDTO> users;

	public UserPaginator(List<UserDTO> users) {
		this.users = users;
	}

	public String getID() {
		return String.valueOf(this.hashCode());
	}

	public long getTotal() {
		return users.size();
	}

	public List<UserDTO> getUsers(int pageSize, int pageStartIndex) {
		if (users.size() <= pageStartIndex) {
			return Collections.emptyList();
		}
		// With 25 users, start 20 and page size 10, this test fails, so the last page holds
		// indexes 20 to 24.
		if (users.size() >= pageStartIndex + pageSize) {
			return users.subList(pageStartIndex, pageStartIndex + pageSize);
		}
		return users.subList(pageStartIndex, users.size());
	}

}
