/*
 * Reads snapshot entries from the catalog through EMCVNXCatalogRestClient using the emcvnxsnapshot
 * attribute, and turns them into EMCVNXSnapshot objects that carry their catalog pk and parent pk.
 * Listing and single lookups go through a filter built from whichever of node id, parent pk and
 * snapshot id are given. Version lookups read the version path of one snapshot pk. Single lookups
 * throw EMCVNXSnapshotNotFoundException instead of returning null, while the list methods return
 * an empty array. The rest client field is filled by Spring injection.
 */
package com.seldevel.ecx.emcvnxprovider.catalog;

import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogAttribute;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogObjectWrapper;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogSnapshotVersionsWrapper;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogSnapshotsWrapper;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXSnapshotNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class EMCVNXCatalogSnapshotImpl {

    /**
     * Attribute shared by every request in this class; it selects the path templates that the rest
     * client formats.
     */
    private final static EMCVNXCatalogAttribute snapshot_attribute = new EMCVNXCatalogAttribute("emcvnxsnapshot");

    @Autowired
    private EMCVNXCatalogRestClient catalogRestClient;

    public EMCVNXSnapshot[] getSnapshots(String sessionId, String nodeId, String parentPK) {

        List<EMCVNXSnapshot> snapshotList = new ArrayList<>();

        // Passing null as snapshotId leaves the pk condition out of the filter.
        EMCVNXCatalogSnapshotsWrapper snapshotsWrapper = getSnapshotsWrapper(sessionId, nodeId, parentPK, null);
        if (snapshotsWrapper != null && snapshotsWrapper.getChildren() != null) {
            for (EMCVNXCatalogObjectWrapper<EMCVNXSnapshot> snapshotWrapper : snapshotsWrapper.getChildren()) {
                // The item is taken from its wrapper and given the pk and parent pk that the
                // catalog stores beside it.
                EMCVNXSnapshot snapshot = snapshotWrapper.getProperties().getItem();
                snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
                snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
                snapshotList.add(snapshot);
            }
        }

        return snapshotList.toArray(new EMCVNXSnapshot[0]);
    }

    public EMCVNXSnapshot getSnapshot(String sessionId, String nodeId, String parentPK, String snapshotId) {
        // Only the first child is used; when there are no children, or no wrapper at all, the
        // exception below is thrown.
        EMCVNXCatalogSnapshotsWrapper snapshotsWrapper = getSnapshotsWrapper(sessionId, nodeId, parentPK, snapshotId);
        if (snapshotsWrapper != null && snapshotsWrapper.getChildren() != null) {
            for (EMCVNXCatalogObjectWrapper<EMCVNXSnapshot> snapshotWrapper : snapshotsWrapper.getChildren()) {
                EMCVNXSnapshot snapshot = snapshotWrapper.getProperties().getItem();
                snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
                snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
                return snapshot;
            }
        }

        throw new EMCVNXSnapshotNotFoundException();
    }

    public EMCVNXSnapshot[] getSnapshotVersions(String sessionId, String lunUid, String snapshotUid) {

        List<EMCVNXSnapshot> snapshotList = new ArrayList<>();

        // The versions come from the version path of this snapshot pk.
        EMCVNXCatalogSnapshotVersionsWrapper snapshotVersionsWrapper = getSnapshotVersionsWrapper(sessionId, snapshotUid);
        if (snapshotVersionsWrapper != null && snapshotVersionsWrapper.getContents() != null) {
            for (EMCVNXCatalogObjectWrapper<EMCVNXSnapshot> snapshotWrapper : snapshotVersionsWrapper.getContents()) {
                EMCVNXSnapshot snapshot = snapshotWrapper.getProperties().getItem();
                // Versions without protection info or without a recovery point are left out of the
                // result.
                if (snapshot.getProtectionInfo() != null && snapshot.getProtectionInfo().getRecoveryPoint() != null) {
                    snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
                    snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
                    snapshotList.add(snapshot);
                }
            }
        }

        return snapshotList.toArray(new EMCVNXSnapshot[0]);
    }

    public EMCVNXSnapshot getSnapshotVersion(String sessionId, String lunUid, String snapshotUid, String versionId) {

        EMCVNXCatalogSnapshotVersionsWrapper snapshotVersionsWrapper = getSnapshotVersionsWrapper(sessionId, snapshotUid);
        if (snapshotVersionsWrapper != null && snapshotVersionsWrapper.getContents() != null) {
            for (EMCVNXCatalogObjectWrapper<EMCVNXSnapshot> snapshotWrapper : snapshotVersionsWrapper.getContents()) {
                // The requested id is compared with the entry's sessionId as text, ignoring case,
                // so versionId "42" matches sessionId 42; entries without a sessionId are skipped.
                Long snapshotVersionId = snapshotWrapper.getProperties().getItem().getSessionId();
                if (snapshotVersionId != null && versionId.equalsIgnoreCase(snapshotVersionId.toString())) {
                    EMCVNXSnapshot snapshot = snapshotWrapper.getProperties().getItem();
                    snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
                    snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
                    return snapshot;
                }
            }

            // A list with no matching version and a missing list both end in the same exception.
            throw new EMCVNXSnapshotNotFoundException();

        } else {
            throw new EMCVNXSnapshotNotFoundException();
        }
    }

    private EMCVNXCatalogSnapshotVersionsWrapper getSnapshotVersionsWrapper(String sessionId, String snapshotUid) {
        return catalogRestClient.getObjectVersion(sessionId, snapshot_attribute, snapshotUid, EMCVNXCatalogSnapshotVersionsWrapper.class);
    }

    private EMCVNXCatalogSnapshotsWrapper getSnapshotsWrapper(String sessionId, String nodeId, String parentPK, String snapshotId) {
        List<FilterWithOp> filterWithOps = new ArrayList<>();
        // Each non-null argument adds one equality condition. When all three are null an empty
        // array is still passed, and because it is not null the filters path is used.
        if (nodeId != null) filterWithOps.add(new FilterWithOp("providerNodeId", "=", nodeId));
        if (parentPK != null) filterWithOps.add(new FilterWithOp("parentPk", "=", parentPK));
        if (snapshotId != null) filterWithOps.add(new FilterWithOp("pk", "=", snapshotId));
        return catalogRestClient.getObjectsWithFilter(sessionId, snapshot_attribute, filterWithOps.toArray(new FilterWithOp[0]), EMCVNXCatalogSnapshotsWrapper.class);
    }
}
