/*
 * Fetches the storage system description with a GET on the bare session path, which has no
 * segments or query, and maps the reply to StorageInfo.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

import com.seldevel.ecx.serviceprovider.common.sdk.Connection;

import org.springframework.http.HttpMethod;

public class StorageInfoClient {
	private final Connection connection;

	public StorageInfoClient(Connection connection) {
		this.connection = connection;
	}

	public StorageInfo get() {
		String path =
				new PathBuilder(connection.getSessionId())
						.toString()
				;
		StorageInfo storageInfo = connection.call(path)
				.executeWaitForTask(HttpMethod.GET, StorageInfo.class);
		return storageInfo;
	}
}
