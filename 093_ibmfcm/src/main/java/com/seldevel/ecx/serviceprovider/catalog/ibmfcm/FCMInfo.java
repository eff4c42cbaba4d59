/*
 * Pairs an FCM source node with the open FCM client for it, so both reach FCMBackup as one value.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.seldevel.ecx.ibmproviderfcm.type.Client;

public class FCMInfo {
	private Client session;
	private ProviderNode node;
	public FCMInfo(ProviderNode node, Client session) {
		setNode(node);
		setSession(session);
	}

	public Client getSession() {
		return session;
	}
	public void setSession(Client session) {
		this.session = session;
	}

	public ProviderNode getNode() {
		return node;
	}
	public void setNode(ProviderNode node) {
		this.node = node;
	}
}
