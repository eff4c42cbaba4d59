/*
 * Snapshots are read by id, listed overall or per volume, created on a volume and deleted. Each
 * method builds a path with PathBuilder and sends one request through the shared Connection,
 * reading SnapshotV1 objects or arrays. Creation sends a private SnapshotCreateRequest body
 * carrying only the snapshot name.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.restclient.exception.NotFoundRestException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Snapshot;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.SnapshotClient;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpMethod;

public class SnapshotClientV1 implements SnapshotClient {

	private final Connection connection;

	public SnapshotClientV1(Connection connection) {
		super();
		this.connection = connection;
	}

	@Override
	public Snapshot getSnapshot(String id) {

		String path = new PathBuilder().snapshot().id(id).toString();
		SnapshotV1 snapshot = connection.call(path).execute(HttpMethod.GET, SnapshotV1.class);

		return snapshot;
	}

	@Override
	public void delete(String id) {

		String path = new PathBuilder().snapshot().id(id).toString();

		// The DELETE response is read as SnapshotV1 but nothing is returned to the caller.
		connection.call(path).execute(HttpMethod.DELETE, SnapshotV1.class);
	}

	@Override
	public List<? extends Snapshot> getSnapshots() {

		try {
			String path = new PathBuilder().snapshot().toString();
	
			SnapshotV1[] snapshots = connection.call(path).execute(HttpMethod.GET, SnapshotV1[].class);
	
			// A NotFoundRestException becomes an empty ArrayList; otherwise the result is a
			// fixed-size list backed by the response array.
			return Arrays.asList(snapshots);
		} catch (NotFoundRestException e) {
			return new ArrayList<>();
		}
	}	

	@Override
	public List<? extends Snapshot> getSnapshotsForVolume(String volumeId) {

		String path = new PathBuilder().volume().id(volumeId).snapshot().toString();

		// Unlike getSnapshots, a NotFoundRestException here is not caught and reaches the caller.
		SnapshotV1[] snapshots = connection.call(path).execute(HttpMethod.GET, SnapshotV1[].class);

		return Arrays.asList(snapshots);
	}

	@Override
	public Snapshot createSnapshotsForVolume(String volumeId, String name) {

		// The name passes through ClientHelperUtil.convertToAsciiOnly before it becomes
		// snapshot_name, and the POST goes to the volume's snapshot path.
		String asciiName = ClientHelperUtil.convertToAsciiOnly(name);
		String path = new PathBuilder().volume().id(volumeId).snapshot().toString();

		SnapshotCreateRequest request = new SnapshotCreateRequest();
		request.setSnapshot_name(asciiName);

		SnapshotV1 snapshot = connection.call(path).requestBody(request).execute(HttpMethod.POST, SnapshotV1.class);

		return snapshot;
	}

	/**
	 * Request body for snapshot creation, serialized with the single property snapshot_name.
	 */
	private class SnapshotCreateRequest {
		@JsonProperty
		private String snapshot_name;

		public String getSnapshot_name() {
			return snapshot_name;
		}

		public void setSnapshot_name(String snapshot_name) {
			this.snapshot_name = snapshot_name;
		}
	}

}
