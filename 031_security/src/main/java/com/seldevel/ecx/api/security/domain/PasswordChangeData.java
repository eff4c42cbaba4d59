package com.seldevel.ecx.api.security.domain;

/**
 * Request body of a password (and optionally user name) change.
 */
public class PasswordChangeData {

	private String oldPassword;
	private String newPassword;
	private String oldUsername;
	private String newUsername;

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getOldUsername() {
		return oldUsername;
	}

	public void setOldUsername(String oldUsername) {
		this.oldUsername = oldUsername;
	}

	public String getNewUsername() {
		return newUsername;
	}

	public void setNewUsername(String newUsername) {
		this.newUsername = newUsername;
	}

	/**
	 * Only native users have a password here, and a new one must be given.
	 */
	public void validate(boolean isNativeUser) {
		if (!isNativeUser) {
			throw new XSBUserTypeNotValidException();
		}
		if (newPassword == null || newPassword.isEmpty()) {
			throw new XSBNewPasswordNotValidException();
		}
	}
}
