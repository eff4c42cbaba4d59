/*
 * Single source of typed clients, one per resource area: volumes, snapshots, pools, networks,
 * shares, assignments, proxies, relationships, partners, volume groups, sessions, registration and
 * system information.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

public interface ClientFactory {
	VolumeClient volumeClient();

	SnapshotClient snapshotClient();
	
	PoolClient poolClient();

	NetworkClient networkClient();

	ShareClient shareClient();

	AssignmentClient assignmentClient();
	
	ProxyClient proxyClient();
	
	RelationshipClient relationshipClient();

	PartnerClient partnerClient();
	
	VolumeGroupClient volumeGroupClient();
	
	SessionClient sessionClient();
	
	RegistrationClient registrationClient();
	
	SystemClient systemClient();
}
