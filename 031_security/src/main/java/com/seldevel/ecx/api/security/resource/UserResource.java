/*
 * REST view of a user, holding its identity, its login and password history, its account flags and
 * its MFA state. The permission assignments and personas are optional lists, and only the personas
 * list is dropped from the JSON when null. The MFA part is a fixed nested object that is never
 * null; callers change it in place through getMfa().getTotp() rather than replacing it.
 */
package com.seldevel.ecx.api.security.resource;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A user: name, type, tenant, login and password state, MFA state, and (when asked for) its
 * permission assignments and personas.
 */
public class UserResource extends BaseResourceSupport {

	/**
	 * Written to JSON as "id" while the Java field is userId.
	 */
	@JsonProperty("id")
	private String userId;
	private String name;
	private String type;
	private String typeDisplayName;
	private Long tenantId;
	private String rbacPath;
	private String lastLogin;
	/**
	 * A nullable Integer, while the failed-login count below is a primitive int that reads 0 when
	 * unset.
	 */
	private Integer loginCount;
	private String lastFailedLogin;
	private int failedLogin;
	/**
	 * A primitive long, so a user whose password was never updated shows 0.
	 */
	private long lastPasswordUpdate;
	private boolean accountDisabled;
	private boolean accountLocked;
	private boolean passwordExpired;
	/**
	 * Password age and expiry are nullable, so they are written as null when not known.
	 */
	private Integer passwordAge;
	private Long passwordExpiresAt;
	private List<PermissionAssignmentResource> permissions;
	/**
	 * Dropped from the JSON when null, while an empty list is still written as []; this tells "not
	 * asked for" apart from "no personas".
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private List<PersonaResource> personas;
	/**
	 * Created with the object and has no setter, so it is never null and can't be swapped; state
	 * changes go through its getters.
	 */
	private final Mfa mfa = new Mfa();

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeDisplayName() {
		return typeDisplayName;
	}

	public void setTypeDisplayName(String typeDisplayName) {
		this.typeDisplayName = typeDisplayName;
	}

	public Long getTenantId() {
		return tenantId;
	}

	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public String getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(String lastLogin) {
		this.lastLogin = lastLogin;
	}

	public Integer getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(Integer loginCount) {
		this.loginCount = loginCount;
	}

	public String getLastFailedLogin() {
		return lastFailedLogin;
	}

	public void setLastFailedLogin(String lastFailedLogin) {
		this.lastFailedLogin = lastFailedLogin;
	}

	public int getFailedLogin() {
		return failedLogin;
	}

	public void setFailedLogin(int failedLogin) {
		this.failedLogin = failedLogin;
	}

	public long getLastPasswordUpdate() {
		return lastPasswordUpdate;
	}

	public void setLastPasswordUpdate(long lastPasswordUpdate) {
		this.lastPasswordUpdate = lastPasswordUpdate;
	}

	public boolean isAccountDisabled() {
		return accountDisabled;
	}

	public void setAccountDisabled(boolean accountDisabled) {
		this.accountDisabled = accountDisabled;
	}

	public boolean isAccountLocked() {
		return accountLocked;
	}

	public void setAccountLocked(boolean accountLocked) {
		this.accountLocked = accountLocked;
	}

	public boolean isPasswordExpired() {
		return passwordExpired;
	}

	public void setPasswordExpired(boolean passwordExpired) {
		this.passwordExpired = passwordExpired;
	}

	public Integer getPasswordAge() {
		return passwordAge;
	}

	public void setPasswordAge(Integer passwordAge) {
		this.passwordAge = passwordAge;
	}

	public Long getPasswordExpiresAt() {
		return passwordExpiresAt;
	}

	public void setPasswordExpiresAt(Long passwordExpiresAt) {
		this.passwordExpiresAt = passwordExpiresAt;
	}

	public List<PermissionAssignmentResource> getPermissions() {
		return permissions;
	}

	public void setPermissions(List<PermissionAssignmentResource> permissions) {
		this.permissions = permissions;
	}

	public List<PersonaResource> getPersonas() {
		return personas;
	}

	public void setPersonas(List<PersonaResource> personas) {
		this.personas = personas;
	}

	public Mfa getMfa() {
		return mfa;
	}

	/**
	 * The user's multi-factor authentication state.
	 */
	public static class Mfa {

		/**
		 * Also final and set up at construction, so getMfa().getTotp() never returns null.
		 */
		private final Totp totp = new Totp();

		public Totp getTotp() {
			return totp;
		}
	}

	/**
	 * Nested directly in UserResource, not in Mfa, though it is reached only through Mfa.
	 */
	public static class Totp {

		/**
		 * Both flags start false, so a user whose TOTP state is never set reads as not enabled and
		 * not enrolled.
		 */
		private boolean enabled;
		private boolean enrolled;

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean isEnrolled() {
			return enrolled;
		}

		public void setEnrolled(boolean enrolled) {
			this.enrolled = enrolled;
		}
	}
}
