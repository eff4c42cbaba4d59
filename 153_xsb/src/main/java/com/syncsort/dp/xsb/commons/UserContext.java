package com.syncsort.dp.xsb.commons;

import java.io.Serializable;
import java.util.List;

/** The user an operation or job runs as. */
public class UserContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long userId;
	private String name;
	private boolean isSysAdmin;
	private boolean ldapUser;
	/** DNs of the LDAP groups an LDAP user acts through. */
	private List<String> groups;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIsSysAdmin(boolean isSysAdmin) {
		this.isSysAdmin = isSysAdmin;
	}

	public boolean getLdapUser() {
		return ldapUser;
	}

	public void setLdapUser(boolean ldapUser) {
		this.ldapUser = ldapUser;
	}

	public List<String> getGroups() {
		return groups;
	}
}
