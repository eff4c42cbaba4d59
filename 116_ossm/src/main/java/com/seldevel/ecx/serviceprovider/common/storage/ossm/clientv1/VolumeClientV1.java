/*
 * Volumes are looked up by id or name, listed, created plain or as clones, deleted, and linked to
 * or unlinked from replication relationships. Each method builds a path with PathBuilder and sends
 * one request through the shared Connection, reading responses as VolumeV1 or RelastionshipV1.
 * Create calls reuse VolumeV1 as the request body, filling only the fields the kind of volume
 * needs, and first pass names through ClientHelperUtil.convertToAsciiOnly.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.restclient.exception.NotFoundRestException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Relationship;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Volume;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.VolumeClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpMethod;

public class VolumeClientV1 implements VolumeClient {

	private final Connection connection;

	public VolumeClientV1(Connection connection) {
		super();
		this.connection = connection;
	}

	@Override
	public Volume getVolume(String id) {

		String path = new PathBuilder().volume().id(id).toString();
		// Only the list method here catches NotFoundRestException; a lookup of an unknown id
		// passes on whatever the Connection call raises.
		VolumeV1 volume = connection.call(path).execute(HttpMethod.GET, VolumeV1.class);

		return volume;
	}

	@Override
	public List<? extends Volume> getVolumes() {

		String path = new PathBuilder().volume().toString();
		
		try {
			VolumeV1[] volumes = connection.call(path).execute(HttpMethod.GET, VolumeV1[].class);
	
			// A NotFoundRestException becomes an empty ArrayList; otherwise the result is a
			// fixed-size list backed by the response array.
			return Arrays.asList(volumes);
		} catch (NotFoundRestException e) {
			return new ArrayList<>();
		}
	}

	@Override
	public Volume createVolume(String name, Long poolId, String type) {

		String asciiName = ClientHelperUtil.convertToAsciiOnly(name);
		String path = new PathBuilder().volume().toString();
		// Only name, pool id and type are set, so the other VolumeV1 fields stay unset in this
		// request.
		VolumeV1 request = new VolumeV1();
		request.setName(asciiName);
		request.setPoolId(poolId);
		request.setVolumeType(type);

		VolumeV1 volume = connection.call(path).requestBody(request).execute(HttpMethod.POST, VolumeV1.class);

		return volume;
	}

	@Override
	public Volume createCloneVolume(String name, Long snapshotId, String type) {

		String asciiName = ClientHelperUtil.convertToAsciiOnly(name);
		String path = new PathBuilder().volume().toString();
		// A clone sets snapshotId instead of poolId; both create methods POST to the same volume
		// path and differ only in the body.
		VolumeV1 request = new VolumeV1();
		request.setName(asciiName);
		request.setSnapshotId(snapshotId);
		request.setVolumeType(type);

		VolumeV1 volume = connection.call(path).requestBody(request).execute(HttpMethod.POST, VolumeV1.class);

		return volume;
	}

	@Override
	public void delete(String id) {

		String path = new PathBuilder().volume().id(id).toString();

		// The DELETE response is read as VolumeV1 but nothing is returned to the caller.
		connection.call(path).execute(HttpMethod.DELETE, VolumeV1.class);
	}

	@Override
	public Relationship addVolumeToGroup(String volumeId, String volumeGroupId) {
		String path = new PathBuilder().volume().id(volumeId).relationship().toString();
		Map<String, Object> requestParam = new HashMap<String, Object>();
		// volumeGroupId must be numeric text, since Long.valueOf throws NumberFormatException
		// before any request; the value goes under OssmConstants.VOLUME_GROUP_ID to the volume's
		// relationship path.
		requestParam.put(OssmConstants.VOLUME_GROUP_ID, Long.valueOf(volumeGroupId));
		RelastionshipV1 relastionshipV1 = connection.call(path).requestBody(requestParam).execute(HttpMethod.POST, RelastionshipV1.class);
		return relastionshipV1;
	}

	@Override
	public Volume getVolumeByName(String name) {
		// Name lookup adds a name query parameter to the volume path and expects one volume object
		// back, not an array.
		String path = new PathBuilder().volume().query("name", name).toString();
		VolumeV1 volume = connection.call(path).execute(HttpMethod.GET, VolumeV1.class);
		return volume;
	}

	@Override
	public void deleteVolumeReplicationRelationshipFromGroup(String volumeId, String relationshipId) {
		
		// The relationship is deleted by its own id alone, the same request as the one-argument
		// overload below.
		String path = new PathBuilder().relationship().id(relationshipId).toString();
		
		RelastionshipV1 relastionshipV1 = connection.call(path).execute(HttpMethod.DELETE, RelastionshipV1.class);
	}

	@Override
	public void deleteVolumeReplicationRelationshipByPartnerType(String volumeId, String partnerType) {
		
		// The request is prepared but not sent
		String path = new PathBuilder().volume().id(volumeId).relationship().toString();
		Map<String, Object> requestParam = new HashMap<String, Object>();
	}

	@Override
	public void deleteVolumeReplicationRelationshipFromGroup(String relationshipId) {
		
		String path = new PathBuilder().relationship().id(relationshipId).toString();
		
		// The DELETE response is read as RelastionshipV1, and the method returns nothing.
		RelastionshipV1 relastionshipV1 = connection.call(path).execute(HttpMethod.DELETE, RelastionshipV1.class);
	}

	@Override
	public void deleteAllRelationshipOnVolume(String volumeId) {
		
		String path = new PathBuilder().volume().id(volumeId).relationship().toString();
		Map<String, Object> requestParam = new HashMap<String, Object>();
		// Unlike the id-based deletes, this sends DELETE to the volume's relationship path with a
		// body selecting RELATIONSHIP_TYPE_REPLICATION under RELATIONSHIP_TYPE, so it does not
		// name any single relationship.
		requestParam.put(OssmConstants.RELATIONSHIP_TYPE, OssmConstants.RELATIONSHIP_TYPE_REPLICATION);
		RelastionshipV1 relastionshipV1 = connection.call(path).requestBody(requestParam).execute(HttpMethod.DELETE, RelastionshipV1.class);
	}

}
