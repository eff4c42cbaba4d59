/*
 * Carries the three result lists side by side; nothing ties them together, so each is set on its
 * own and stays null until its setter is called.
 */
package com.seldevel.ecx.serviceprovider.common.application.resource;

import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;

import java.util.List;

/**
 * Body of the discover answer: the instances, databases and database groups found on the server.
 */
public class ServerDiscoverResult {

	private List<InstanceInfo> instances;
	private List<DatabaseInfo> databases;
	private List<DatabaseGroupInfo> databaseGroups;

	public List<InstanceInfo> getInstances() {
		return instances;
	}

	/**
	 * Setters keep the caller's list itself rather than a copy, so later changes to that list show
	 * through here.
	 */
	public void setInstances(List<InstanceInfo> instances) {
		this.instances = instances;
	}

	public List<DatabaseInfo> getDatabases() {
		return databases;
	}

	public void setDatabases(List<DatabaseInfo> databases) {
		this.databases = databases;
	}

	public List<DatabaseGroupInfo> getDatabaseGroups() {
		return databaseGroups;
	}

	public void setDatabaseGroups(List<DatabaseGroupInfo> databaseGroups) {
		this.databaseGroups = databaseGroups;
	}
}
