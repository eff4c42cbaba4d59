/*
 * Request body for a role, with helpers that check a permission id against the permission DAO and
 * turn the role into a RoleDTO for storage. Callers check each permission id before converting
 * with toRoleDTO.
 */
package com.seldevel.ecx.api.security.domain;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dao.RbacPermissionDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.RoleDTO;

/**
 * Request body of a role: its name, description and permission ids.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Role {

	private String name;
	private String description;
	private List<String> permissionIds;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getPermissionIds() {
		return permissionIds;
	}

	public void setPermissionIds(List<String> permissionIds) {
		this.permissionIds = permissionIds;
	}

	/**
	 * Only null and "" are rejected; whitespace is not trimmed, so " " counts as valid.
	 */
	public static boolean validString(String s) {
		return s != null && !s.isEmpty();
	}

	/**
	 * Throws {@link XSBPermissionDoesNotExistException} (with the id as parameter) for an
	 * unknown permission id.
	 */
	public static void validatePermissionId(String permissionId, RbacPermissionDAO rbacPermissionDAO) {
		// Both an unknown id and a null or empty id end at the same exception below.
		Object permission = null;
		try {
			// A null or empty id skips the DAO lookup entirely.
			permission = validString(permissionId) ? rbacPermissionDAO.readByName(permissionId) : null;
		} catch (XSBRecordDoesNotExistException e) {
			// A missing record is treated like a null result, so both raise the same permission
			// error.
			permission = null;
		}
		if (permission == null) {
			XSBPermissionDoesNotExistException exc = new XSBPermissionDoesNotExistException();
			// Passes the id as the exception's parameter; for an id of "" the parameter array is
			// [""].
			exc.setParams(new String[] { permissionId });
			throw exc;
		}
	}

	/**
	 * The description goes into the DTO's comment field, and the permission-id list is handed over
	 * as the same list, not a copy.
	 */
	public RoleDTO toRoleDTO() {
		RoleDTO dto = new RoleDTO();
		dto.setRoleName(name);
		dto.setComment(description);
		dto.setPermissionIds(permissionIds);
		return dto;
	}
}
