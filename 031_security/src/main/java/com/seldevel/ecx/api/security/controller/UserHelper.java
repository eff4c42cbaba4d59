/*
 * Declares user operations: listing by tenant or by search criteria, fetching, creating, updating
 * and deleting users, credential changes, and toggles for password expiry, locking and enabling.
 * Create, update and the six toggles return a UserDTO, while delete and the credential changes
 * return nothing.
 */
package com.seldevel.ecx.api.security.controller;

import com.seldevel.ecx.api.security.domain.User;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.persistence.dto.UserSearchCriteria;

import java.util.List;

public interface UserHelper {

	public List<UserDTO> list(Long tenantId);

	public List<UserDTO> listUsers(UserSearchCriteria criteria);

	public UserDTO getUser(long id);

	public void deleteUser(long id);

	public UserDTO create(UserDTO dto);
	
	public UserDTO update(long id, User user);

	public void changePassword(long id, String oldPassword, String newPassword);

	public void changeUsername(long id, String oldUsername, String newUsername);
	
	/**
	 * Takes both old values and both new values, so username and password change in one call.
	 */
	public void changeCredentials(long id, String oldUsername, String oldPassword, String newUsername, String newPassword);

	public void createUserAssociations(UserDTO u);
	
	public UserDTO expirePassword(long id);
	
	public UserDTO unexpirePassword(long id);
	
	public UserDTO lockUser(long id);
	
	public UserDTO unlockUser(long id);
	
	public UserDTO disableUser(long id);
	
	public UserDTO enableUser(long id);
}
