/*
 * Wraps an AppServer with its name and id copied at construction, plus a set of its own IPs, a set
 * of its own and peer IPs, and optional initiator details. Identity is the id alone, so instances
 * can key hash sets and maps per server.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.InitiatorsInfo;

import java.util.HashSet;
import java.util.Set;

public class AppServerInfo {

	private String name;
	private String id;
	private AppServer appServer;
	/**
	 * The getter hands out this same set, so changes made by callers show up here.
	 */
	private Set<String> appServerIps = new HashSet<>();

	// IPs of this server and all its peer server(s)
	private Set<String> allPeerServerIps = new HashSet<>();
	
	private InitiatorsInfo initiatorsInfo;
	
	public AppServerInfo(AppServer appServer) {
		this.name = appServer.getName();
		this.id = appServer.getId();
		this.appServer = appServer;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public AppServer getAppServer() {
		return appServer;
	}

	public Set<String> getAppServerIps() {
		return appServerIps;
	}

	/**
	 * Each IP also goes into allPeerServerIps, which keeps the server's own IPs inside the peer
	 * set; both sets absorb duplicates.
	 */
	public void addToAppServerIps(String ip) {
		appServerIps.add(ip);
		allPeerServerIps.add(ip);
	}


	public Set<String> getAllPeerServerIps() {
		return allPeerServerIps;
	}

	public void addToAllPeerServerIps(String ip) {
		allPeerServerIps.add(ip);
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (!(obj instanceof AppServerInfo)) {
			return false;
		}
		if (obj == this) {
			return true;
		}

		final AppServerInfo rhs = (AppServerInfo) obj;
		// Only the id counts: two wrappers with the same id but different names are equal, which
		// matches hashCode.
		return this.id.equals(rhs.getId());
	}
	
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	@Override
	public String toString() {
		return "{" + name + ":" + id +"}";
	}

	public InitiatorsInfo getInitiatorsInfo() {
		return initiatorsInfo;
	}

	public void setInitiatorsInfo(InitiatorsInfo initiatorsInfo) {
		this.initiatorsInfo = initiatorsInfo;
	}
}
