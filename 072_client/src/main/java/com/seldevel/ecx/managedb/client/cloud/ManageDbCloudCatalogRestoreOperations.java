/*
 * Declares one call that, given a cloud endpoint, returns the restore points known for it.
 */
package com.seldevel.ecx.managedb.client.cloud;

import com.seldevel.ecx.managedb.client.cloud.domain.CloudEndpoint;

import java.util.List;

public interface ManageDbCloudCatalogRestoreOperations {

    /***
     * Returns an endpoint's restore points.
     */
    List<ManageDbCloudRestorePoint> list(CloudEndpoint endpoint);
}
