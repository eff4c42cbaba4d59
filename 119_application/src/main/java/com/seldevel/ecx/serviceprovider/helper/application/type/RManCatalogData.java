package com.seldevel.ecx.serviceprovider.helper.application.type;

/**
 * Remote RMAN catalog database and the user that logs in to it; passed to the Oracle agent under
 * the option RMAN_REMOTE_CATALOG_INFO.
 */
public class RManCatalogData {

	private String databaseName;
	private String databasePk;
	private String username;
	private String password;

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getDatabasePk() {
		return databasePk;
	}

	public void setDatabasePk(String databasePk) {
		this.databasePk = databasePk;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
