/*
 * The storage system description is read with one GET on the system path through the shared
 * Connection and returned as SystemV1. The System interface is written with its full package so it
 * is not confused with java.lang.System.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.SystemClient;

import org.springframework.http.HttpMethod;

public class SystemClientV1 implements SystemClient {

	private final Connection connection;

	public SystemClientV1(Connection connection) {
		super();
		this.connection = connection;
	}

	@Override
	public com.seldevel.ecx.serviceprovider.common.storage.ossm.client.System getSystem() {
		String path = new PathBuilder().system().toString();

		SystemV1 system = connection.call(path).execute(HttpMethod.GET, SystemV1.class);

		return system;
	}

}
