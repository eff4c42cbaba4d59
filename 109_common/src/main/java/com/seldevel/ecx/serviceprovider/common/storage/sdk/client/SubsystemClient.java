/*
 * Reads subsystems through the storage API, either one by id at /subsystem/{id} or all of them as
 * pages merged into one list. Both methods build the path from the connection's session id and
 * wait for the task to finish.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

import com.seldevel.ecx.serviceprovider.common.sdk.Connection;
import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;

import java.util.List;

import org.springframework.http.HttpMethod;

public class SubsystemClient {
	private final Connection connection;

	public SubsystemClient(Connection connection) {
		this.connection = connection;
	}

	public Subsystem get(String subsystemId) {
		String path =
				new PathBuilder(connection.getSessionId())
						.subsystem().id(subsystemId)
						.toString()
				;
		Subsystem subsystem = connection.call(path)
				.executeWaitForTask(HttpMethod.GET, Subsystem.class);
		return subsystem;
	}

	/**
	 * Unlike the snapshot and volume listings, this sends no pageSize query.
	 */
	public List<Subsystem> get() {
		String path =
				new PathBuilder(connection.getSessionId())
						.subsystem()
						.toString()
				;
		List<Subsystems> subsystemsList = connection.call(path)
				.executePageableWaitForTask(HttpMethod.GET, Subsystems.class);
		List<Subsystem> volumes = Pageable.collateLists(subsystemsList);
		return volumes;
	}
}
