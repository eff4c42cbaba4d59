/*
 * Carries user fields from a request, validates them by user type and converts them into a
 * UserDTO. validateForCreate fills in a default type, clears the password for non-native types and
 * checks the fields each type needs. toUserDTO then maps the type with UserType.valueOf and copies
 * source fields only for non-native users. Unknown JSON properties are ignored when reading.
 */
package com.seldevel.ecx.api.security.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.PermissionAssignment;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO.UserType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

	private String name;
	private String password;
	private String type;
	private String description;
	private String sourceProvider;
	private String sourceUser;
	private List<PermissionAssignment> permissions;
	private String sourceUserDN;
	private Map<String,Object> metadata;

	public String getSourceUserDN() {
		return sourceUserDN;
	}


	public void setSourceUserDN(String sourceUserDN) {
		this.sourceUserDN = sourceUserDN;
	}


	public List<PermissionAssignment> getPermissions() {
		return permissions;
	}


	public void setPermissions(List<PermissionAssignment> permissions) {
		this.permissions = permissions;
	}


	public String getSourceProvider() {
		return sourceProvider;
	}

	public void setSourceProvider(String sourceProvider) {
		this.sourceProvider = sourceProvider;
	}

	public String getSourceUser() {
		return sourceUser;
	}

	public void setSourceUser(String sourceUser) {
		this.sourceUser = sourceUser;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private static boolean validString(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        return true;
	}

	/**
	 * Rejects a null or empty name and any name containing "/", so "a/b" fails while "a b" passes.
	 */
	public static boolean isValidName(String name) {
		if (!validString(name)) {
			return false;
		}
		if (name.contains("/")) {
			return false;
		}
		return true;
	}

	/**
	 * Only checks that the string parses as a java.net.URI: a value with a space, such as "ldap
	 * host", fails, while a plain word passes.
	 */
	public static void validateSourceProvider(String sourceProvider) {
		if (!validString(sourceProvider)) {
			throw new XSBUserSourceProviderNotValidException();
		}
		try {
			new URI(sourceProvider);
		} catch (URISyntaxException e) {
			throw new XSBUserSourceProviderNotValidException();
		}
	}

	public static void validateSourceUser(String sourceUser) {
		if (!validString(sourceUser)) {
			throw new XSBUserSourceUserNotValidException();
		}
		try {
			new URI(sourceUser);
		} catch (URISyntaxException e) {
			throw new XSBUserSourceUserNotValidException();
		}
	}

	/**
	 * Only length is checked here: "abc1234" has 7 characters and throws the too-short exception,
	 * while "abc12345" passes.
	 */
	public static void validatePassword(String password) {
		if (!validString(password)) {
			throw new XSBUserPasswordNotValidException();
		}
		if (password.length() < 8) {
			throw new XSBPasswordTooShortException();
		}
	}

	/**
	 * Checks only for a non-empty value and reports failure with the source-user exception.
	 */
	public static void validateSourceUserDN(String sourceUser) {
		if (!validString(sourceUser)) {
			throw new XSBUserSourceUserNotValidException();
		}
	}

	/**
	 * Password and sourceUserDN are left as they are, and null fields stay null.
	 */
	public void trimWhitespace(){
		if(name!=null)
			name = name.trim();

		if(type!=null)
			type = type.trim();

		if(description!=null)
			description = description.trim();

		if(sourceProvider!=null)
			sourceProvider = sourceProvider.trim();

		if(sourceUser!=null)
			sourceUser = sourceUser.trim();
	}

	/**
	 * A null or empty type becomes the native type before the check, so such a user then needs a
	 * password of at least 8 characters. LDAP groups need only a valid name; LDAP users also need
	 * a source provider and source user that parse as URIs.
	 */
	public void validateForCreate() {
		if (!validString(type)) {
			type = UserType.NATIVE_USER.toString();
		}

		if (!type.equals(UserType.NATIVE_USER.toString())
				&& !type.equals(UserType.LDAP_GROUP.toString())
				&& !type.equals(UserType.LDAP_USER.toString())) {
			throw new XSBUserTypeNotValidException();
		}

		if ( !isValidName(name) ) {
			throw new XSBUserNameNotValidException();
		}
		if (type.equals(UserDTO.UserType.NATIVE_USER.toString())) {
			validatePassword(password);
		} else {
			// Ignore password
			password = null;
		}
		if (type.equals(UserType.LDAP_USER.toString())) {
			validateSourceProvider(sourceProvider);
			validateSourceUser(sourceUser);
		}
	}

	public UserDTO toUserDTO(){
		UserDTO userDTO = new UserDTO();
		userDTO.setUserName(getName());
		userDTO.setUserPassword(getPassword());
		// UserType.valueOf throws if the type is null or is not a constant name.
		userDTO.setUserType(UserType.valueOf(getType()));
		userDTO.setComment(getDescription());
		userDTO.setPermissions(getPermissions());
		userDTO.setMetadata(getMetadata());

		if (!getType().equals(UserType.NATIVE_USER.toString())) {
			userDTO.setSourceUser(getSourceUser());
			userDTO.setSourceProvider(getSourceProvider());
			userDTO.setSourceUserDN(getSourceUserDN());
		}

		return userDTO;
	}

	/**
	 * Union of role IDs across all assignments, so an ID shared by two assignments appears once;
	 * null permissions give an empty set.
	 */
	public Set<String> getAllRoleIds() {
		Set<String> roleIds = new HashSet<>();
		if (permissions != null) {
			for (PermissionAssignment pa : permissions) {
				roleIds.addAll(pa.getRoleIds());
			}
		}
		return roleIds;
	}


	/**
	 * Empty strings count as set, so only null fields are treated as absent, and metadata itself
	 * must be non-null.
	 */
	public boolean isMetadataOnly() {
		if (name == null && password == null && type == null &&
				description == null && sourceProvider == null &&
				sourceUser == null && permissions == null &&
				sourceUserDN == null &&
				metadata != null) {
			return true;
		}
		return false;
	}


	public Map<String, Object> getMetadata() {
		return metadata;
	}


	public void setMetadata(Map<String, Object> metadata) {
		this.metadata = metadata;
	}

}
