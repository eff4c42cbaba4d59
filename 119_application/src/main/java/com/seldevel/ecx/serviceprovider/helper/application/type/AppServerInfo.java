/*
 * Flattens an AppServer into a persistence DTO based on DTOProviderBase, adding server type,
 * vSphere id, application type and OS type on top of the base class's fields. The static factory
 * getAppserverInfo is the only code in this file that fills it.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class AppServerInfo extends DTOProviderBase {
	/**
	 * No setter exists for this field and the factory does not copy it, so objects built by
	 * getAppserverInfo return null from getHostAddress.
	 */
	private String hostAddress;
	private String osType;
	private String serverType;
	private String vSphereId;
	private String applicationType;

	public String getHostAddress() {
		return hostAddress;
	}

	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public String getvSphereId() {
		return vSphereId;
	}

	public void setvSphereId(String vSphereId) {
		this.vSphereId = vSphereId;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	/**
	 * The server id fills both the primary key and the provider node id, and the server name fills
	 * both host and name. For example, a server with id s1 and name db01 gives primaryKey and
	 * providerNodeId s1, and host and name db01.
	 */
	public static AppServerInfo getAppserverInfo(AppServer appServer) {
		AppServerInfo app = new AppServerInfo();
		app.setPrimaryKey(appServer.getId());
		app.setSiteId(appServer.getSiteId());
		app.setHost(appServer.getName());
		app.setName(appServer.getName());
		app.setProviderNodeId(appServer.getId());
		app.setServerType(appServer.getServerType());
		app.setvSphereId(appServer.getVsphereId());
		app.setApplicationType(appServer.getApplicationType());
		app.setOsType(appServer.getOsType());
		return app;
	}

}
