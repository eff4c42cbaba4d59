package com.seldevel.ecx.api.security.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.seldevel.ecx.api.security.exception.XSBTenantAdminNotValidException;
import com.seldevel.ecx.api.security.exception.XSBTenantNameNotValidException;
import com.syncsort.dp.xsb.persistence.dto.TenantDTO;

/**
 * Request body of a tenant: its name, description and, on create, its admin user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tenant {

	private String name;
	private String description;
	private User admin;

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

	public User getAdmin() {
		return admin;
	}

	public void setAdmin(User admin) {
		this.admin = admin;
	}

	/**
	 * A name is non-empty and holds no "/", which separates tenant and user in a login name.
	 */
	public static boolean isValidName(String name) {
		return name != null && !name.isEmpty() && !name.contains("/");
	}

	public void trimWhitespace() {
		if (name != null)
			name = name.trim();
		if (description != null)
			description = description.trim();
	}

	public void validateForCreate() {
		if (!isValidName(name)) {
			throw new XSBTenantNameNotValidException();
		}
		if (admin == null) {
			throw new XSBTenantAdminNotValidException();
		}
	}

	public TenantDTO toDTO() {
		TenantDTO dto = new TenantDTO();
		dto.setName(name);
		dto.setComment(description);
		return dto;
	}
}
