/*
 * Finds the users linked to one resource pool or one role through the user DAO and returns only
 * their ids, in the order the DAO gives them.
 */
package com.seldevel.ecx.api.security.service;

import com.syncsort.dp.xsb.persistence.dao.UserDAO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Util {
	
	@Autowired
	private UserDAO userDAO;
	
	public List<Long> getUsersOfResourcePool(long poolId) {
		List<Long> userIds = new ArrayList<>();
		// The DAO takes a list of string ids, so the single id is wrapped as a one-element list,
		// e.g. 7 becomes ["7"].
		for (UserDTO user : userDAO.getUsersByResourcePool(Arrays.asList(String.valueOf(poolId)))) {
			userIds.add(user.getId());
		}
		return userIds;
	}
	
	public List<Long> getUsersOfRole(long roleId) {
		List<Long> userIds = new ArrayList<>();
		for (UserDTO user : userDAO.getUsersByRole(Arrays.asList(String.valueOf(roleId)))) {
			userIds.add(user.getId());
		}
		return userIds;
	}
}
