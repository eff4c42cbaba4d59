/*
 * Lists relationships by volume or by volume group, adds one from a volume group to a remote
 * volume, and deletes either one relationship by id or the one between a volume and a remote id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

import java.util.List;

public interface RelationshipClient {
    public List<Relationship> getVolumeRelationships(String id);
    public List<Relationship> getVolumeGroupRelationships(String volumeGroupId);
    public Relationship addRelationshipToVolumeGroup(String volumeGroupId, String remoteVolume);
    public void deleteRelationshipForVolume(String id, String remoteId);
    public void deleteRelationship(String id);
}
