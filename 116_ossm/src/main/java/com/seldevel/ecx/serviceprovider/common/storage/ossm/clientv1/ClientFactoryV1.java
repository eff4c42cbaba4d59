/*
 * Hands out V1 client objects for each area of the storage API: volumes, snapshots, pools,
 * networks, shares, assignments, proxies, partners, volume groups, sessions, relationships,
 * registration and system. Every factory method builds a new client on each call, and all of them
 * wrap the one Connection given at construction, so they share whatever session state that
 * Connection holds. Callers pick a client per area and then issue calls through it.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.AssignmentClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.ClientFactory;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.NetworkClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.PartnerClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.PoolClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.ProxyClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.RegistrationClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.RelationshipClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.SessionClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.ShareClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.SnapshotClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.SystemClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.VolumeClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.VolumeGroupClient;

/**
 * Implements the ClientFactory interface with the goal of obtaining proper V1
 * client instances which implement functionality for each client interface.
 */
public class ClientFactoryV1 implements ClientFactory {
	/**
	 * Public and final: set once at construction and passed unchanged to every client created
	 * here, so using a different connection needs a new factory.
	 */
	public final Connection connection;

	/**
	 * No null check is made here; with a null connection, the shown clients fail only when they
	 * first call it.
	 */
	public ClientFactoryV1(Connection connection) {
		this.connection = connection;
	}

	@Override
	public VolumeClient volumeClient() {
		// A new instance on each call; callers that want to reuse one must keep the returned
		// reference.
		return new VolumeClientV1(connection);
	}

	@Override
	public SnapshotClient snapshotClient() {
		return new SnapshotClientV1(connection);
	}

	@Override
	public PoolClient poolClient() {
		return new PoolClientV1(connection);
	}

	@Override
	public NetworkClient networkClient() {
		return new NetworkClientV1(connection);
	}

	@Override
	public ShareClient shareClient() {
		return new ShareClientV1(connection);
	}

	@Override
	public AssignmentClient assignmentClient() {
		return new AssignmentClientV1(connection);
	}

	@Override
	public ProxyClient proxyClient() {
		return new ProxyClientV1(connection);
	}

	@Override
	public PartnerClient partnerClient() {
		return new PartnerClientV1(connection);
	}

	@Override
	public VolumeGroupClient volumeGroupClient() {
		return new VolumeGroupClientV1(connection);
	}

	@Override
	public SessionClient sessionClient() {
		return new SessionClientV1(connection);
	}

	@Override
	public RelationshipClient relationshipClient() {
		return new RelationshipClientV1(connection);
	}

	@Override
	public RegistrationClient registrationClient() {
		return new RegistrationClientV1(connection);
	}

	@Override
	public SystemClient systemClient() {
		return new SystemClientV1(connection);
	}

	
	
}
