/*
 * Wraps a Connection to send volume-group REST requests. Each method builds a request path with
 * PathBuilder and sends it through connection.call(path), attaching a request body for the POST
 * calls. execute then maps the response onto a V1 model class, and results are returned through
 * the VolumeGroup and Relationship interfaces. The only state is the Connection given to the
 * constructor, which all calls share.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Relationship;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.VolumeGroup;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.VolumeGroupClient;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpMethod;

public class VolumeGroupClientV1 implements VolumeGroupClient {
	
	/**
	 * Set once in the constructor and never replaced, so every request made by this client goes
	 * through the same Connection.
	 */
	private Connection connection;

	public VolumeGroupClientV1(Connection connection){
		this.connection = connection;
	}

	public VolumeGroup createVolumeGroup(VolumeGroupCreateParam volumeGroupCreateParam) {
		final String path = new PathBuilder().volumeGroup().toString();
		// The create parameters object is sent as the POST body, and the response is read into a
		// VolumeGroupV1.
		VolumeGroupV1 volumeGroup = connection.call(path).requestBody(volumeGroupCreateParam).execute(HttpMethod.POST, VolumeGroupV1.class);
		return volumeGroup;
	}

	public VolumeGroup getVolumeGroup(String volumeGroupId) {
		final String path = new PathBuilder().volumeGroup().id(volumeGroupId).toString();
		VolumeGroupV1 volumeGroup = connection.call(path).execute(HttpMethod.GET,  VolumeGroupV1.class);
		return volumeGroup;
	}

	public void deleteVolumeGroup(String volumeGroupId) {
		final String path = new PathBuilder().volumeGroup().id(volumeGroupId).toString();
		VolumeGroupV1 volumeGroup = connection.call(path).execute(HttpMethod.DELETE,  VolumeGroupV1.class);
	}

	public Relationship addVolumeToGroup(String volumeId, String volumeGroupId) {
		if(volumeId == null || volumeGroupId == null){
			throw new InvalidParameterException("Invalid parameter for api addVolume to group , volumeId :" +volumeId + " volume Group id :" + volumeGroupId);
		}
		// The request goes to the volume's relationship path rather than the group's, and the
		// group is named only in the body.
		final String path = new PathBuilder().volume().id(volumeId).relationship().toString();
        Map<String, Object> addRelParam = new HashMap<String, Object>();
		// The group id is sent in the body as a number. "42" becomes 42, while a non-numeric id
		// such as "abc" makes Long.valueOf throw NumberFormatException before any request is sent.
		addRelParam.put(OssmConstants.VOLUME_GROUP_ID, Long.valueOf(volumeGroupId));
		RelastionshipV1 relationship = connection.call(path).requestBody(addRelParam).execute(HttpMethod.POST, RelastionshipV1.class);
		return relationship;
	}

	public List<Relationship> getVolumeGroupRelationships(String volumeGroupId) {
		if(volumeGroupId == null){
			throw new InvalidParameterException("Invalid parameter for api addVolume to group , volume Group id :" + volumeGroupId);
		}
		final String path = new PathBuilder().volumeGroup().id(volumeGroupId).relationship().toString();
		RelastionshipV1[] relationships = connection.call(path).execute(HttpMethod.GET, RelastionshipV1[].class);
		// Arrays.asList gives a fixed-size list backed by the returned array, so callers cannot
		// add or remove entries.
		return Arrays.asList(relationships);
	}
	
	public List<VolumeGroup> getAllVolumeGroups(){
		final String path = new PathBuilder().volumeGroup().toString();
		VolumeGroupV1[] volumeGroups = connection.call(path).execute(HttpMethod.GET, VolumeGroupV1[].class);
		return Arrays.asList(volumeGroups);
	}

}
