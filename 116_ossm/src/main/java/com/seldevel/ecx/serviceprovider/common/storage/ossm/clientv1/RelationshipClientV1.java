/*
 * Creates, lists and deletes relationships of volumes and volume groups through the shared
 * Connection. Most methods check their ids for null and throw InvalidParameterException before any
 * request is sent. Each one builds a path under volume/{id}/relationship,
 * volumeGroup/{id}/relationship or relationship/{id} and sends GET, POST or DELETE. Create and
 * list calls map responses to RelastionshipV1, while delete calls parse the response and do not
 * return it.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Relationship;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.RelationshipClient;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpMethod;

public class RelationshipClientV1 implements RelationshipClient {

    private Connection connection;
    public RelationshipClientV1(final Connection connection) {

        this.connection = connection;
    }

    @Override
    public Relationship addRelationshipToVolumeGroup(String volumeId, String volumeGroupId) {

        // Both ids are required; a null in either throws before any request is sent.
        if( volumeId == null || volumeGroupId == null) {

            throw new InvalidParameterException("Invalid parameter for api addVolume to group , volumeId :"+volumeId+ " volume Group id :"+volumeGroupId);
        }

        final String path = new PathBuilder().volume().id(volumeId).relationship().toString();
        final Map<String, Object> addRelParam = new HashMap<>();
        // The group id is parsed to a Long so that it goes out as a JSON number; for example, "42"
        // becomes 42, while a non-numeric value throws NumberFormatException.
        addRelParam.put(OssmConstants.VOLUME_GROUP_ID, Long.valueOf(volumeGroupId));
        final RelastionshipV1 relationship = connection.call(path)
                .requestBody(addRelParam)
                .execute(HttpMethod.POST, RelastionshipV1.class);
        return relationship;
    }

    /**
     * Sends DELETE to volume/{id}/relationship with a JSON body naming the relationship type.
     */
    @Override
    public void deleteRelationshipForVolume(String volumeId,String partnerType) {
    	if(volumeId == null ) {
            throw new InvalidParameterException("Invalid parameter for api delete relationship on volume Id :"+volumeId);
        }
    	// A null type falls back to OssmConstants.RELATIONSHIP_TYPE_REPLICATION, so this form
    	// always sends a type key.
    	if(partnerType == null ) {
    		partnerType = OssmConstants.RELATIONSHIP_TYPE_REPLICATION;
        }
        final String path = new PathBuilder().volume().id(volumeId).relationship().toString();
        Map<String,Object> requestParam = new HashMap<String, Object>();
        requestParam.put(OssmConstants.RELATIONSHIP_TYPE, partnerType);
        // The parsed response is not returned; the method either completes or throws.
        final RelastionshipV1 relastionshipV1 = connection.call(path).requestBody(requestParam).execute(HttpMethod.DELETE, RelastionshipV1.class);
        
        
    }
    /**
     * Like the two-argument form, this targets volume/{id}/relationship, but it sends
     * no relationship type in the request body.
     */
    public void deleteRelationshipForVolume(final String volumeId) {

        if(volumeId == null ) {
            throw new InvalidParameterException("Invalid parameter for api delete relationship on volume Id :"+volumeId);
        }

        final String path = new PathBuilder().volume().id(volumeId).relationship().toString();
        final RelastionshipV1 relationships = connection.call(path).execute(HttpMethod.DELETE, RelastionshipV1.class);

    }


    /**
     * GETs volume/{id}/relationship and returns a fixed-size list backed by the response array. No
     * exception is caught here, unlike in ProxyClientV1.getProxies.
     */
    @Override
    public List<Relationship> getVolumeRelationships(String volumeId) {

        if(volumeId == null ) {
            throw new InvalidParameterException("Invalid parameter for api getRelationship on volume  , volume  id :"+volumeId);
        }

        final String path = new PathBuilder().volume().id(volumeId).relationship().toString();
        final RelastionshipV1[] relationships = connection.call(path).execute(HttpMethod.GET, RelastionshipV1[].class);
        return Arrays.asList(relationships);

    }

    /**
     * Same flow as getVolumeRelationships, but under volumeGroup/{id}/relationship.
     */
    @Override
    public List<Relationship> getVolumeGroupRelationships(String volumeGroupId) {

        if(volumeGroupId == null ) {
            throw new InvalidParameterException("Invalid parameter for api addVolume to group , volume Group id :"+volumeGroupId);
        }

        final String path = new PathBuilder().volumeGroup().id(volumeGroupId).relationship().toString();

        final RelastionshipV1[] relationships = connection.call(path).execute(HttpMethod.GET, RelastionshipV1[].class);
        return Arrays.asList(relationships);
    }

	/**
	 * Unlike the other methods, it has no null check, so the id reaches PathBuilder as given.
	 */
	@Override
	public void deleteRelationship(String relationshipId) {

		final String path = new PathBuilder().relationship().id(relationshipId).toString();

        final RelastionshipV1 relastionshipV1 = connection.call(path).execute(HttpMethod.DELETE, RelastionshipV1.class);

	}

}
