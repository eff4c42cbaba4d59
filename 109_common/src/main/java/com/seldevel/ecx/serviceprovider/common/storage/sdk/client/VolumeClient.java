/*
 * Gets, lists, looks up by id list, creates and deletes volumes through the storage API over a
 * shared Connection. Each call builds its path with PathBuilder from the session id, drops any
 * optional filter that is null, and waits for the server task to finish. Listing and id lookups
 * read paged Volumes results and merge them with Pageable.collateLists into one list.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

import com.seldevel.ecx.serviceprovider.common.sdk.Connection;
import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpMethod;

public class VolumeClient {
	private final Connection connection;

	public VolumeClient(Connection connection) {
		this.connection = connection;
	}

	public void resize(String volumeId, long size) {
	}

	/**
	 * All three filters are optional. A null volumeId leaves the path at /volume, yet the reply is
	 * still read as one Volume.
	 */
	public Volume get(String partnerId, String subsystemId, String volumeId, String volumeType) {
		String path =
				new PathBuilder(connection.getSessionId())
						.volume().id(volumeId)
						.partnerIdQuery(partnerId)
						.subsystemIdQuery(subsystemId)
						.volumeTypeQuery(volumeType)
						.toString()
				;
		Volume volume = connection.call(path)
				.executeWaitForTask(HttpMethod.GET, Volume.class);
		return volume;
	}

	/**
	 * pageSize is written first here, so it takes the '?' and every filter after it is joined with
	 * '&'. Example: "/volume?pageSize=N&partner_id=p".
	 */
	public List<Volume> get(String partnerId, String subsystemId, String volumeType) {
		String path =
				new PathBuilder(connection.getSessionId())
						.volume()
						.pageSize(Pageable.DEFAULT_PAGE_SIZE)
						.partnerIdQuery(partnerId)
						.subsystemIdQuery(subsystemId)
						.volumeTypeQuery(volumeType)
						.toString()
				;
		List<Volumes> volumesList = connection.call(path)
				.executePageableWaitForTask(HttpMethod.GET, Volumes.class);
		List<Volume> volumes = Pageable.collateLists(volumesList);
		return volumes;
	}

	/**
	 * The ids are sent in the POST body under "volume_ids"; the URL carries only the page size and
	 * the partner filter.
	 */
	public List<Volume> query(String partnerId, List<String> volumeIds) {
		String path =
				new PathBuilder(connection.getSessionId())
						.volume().queryPath()
						.pageSize(Pageable.DEFAULT_PAGE_SIZE)
						.partnerIdQuery(partnerId)
						.toString()
				;
		Map<String, List<String>> volumeMap = new HashMap<>();
		volumeMap.put("volume_ids", volumeIds);
		List<Volumes> volumesList = connection.call(path)
				.requestBody(volumeMap)
				.executePageableWaitForTask(HttpMethod.POST, Volumes.class);
		List<Volume> volumes = Pageable.collateLists(volumesList);
		return volumes;
	}

	/**
	 * Only the subsystem id is copied from params into the query, and the whole params object goes
	 * in the body.
	 */
	public Volume create(String partnerId, VolumeCreateParam params) {
		String path =
				new PathBuilder(connection.getSessionId())
						.volume()
						.partnerIdQuery(partnerId)
						.subsystemIdQuery(params.getSubsystem_id())
						.toString()
				;
		Volume volume = connection.call(path)
				.requestBody(params)
				.executeWaitForTask(HttpMethod.POST, Volume.class);
		return volume;
	}

	/**
	 * With a null volumeId, id adds nothing and the DELETE is sent to /volume itself, still
	 * narrowed by partner if one is given.
	 */
	public void delete(String partnerId, String volumeId) {
		String path =
				new PathBuilder(connection.getSessionId())
						.volume().id(volumeId)
						.partnerIdQuery(partnerId)
						.toString()
				;
		connection.call(path)
				.executeWaitForTask(HttpMethod.DELETE, Void.class);
	}
}
