/*
 * Routes catalog-level cloud requests to the restore operations. Spring supplies the CLI restore
 * implementation through the constructor, and restore() hands back that one shared instance on
 * every call; the class keeps no other state.
 */
package com.seldevel.ecx.managedb.client.cli.cloud;

import com.seldevel.ecx.managedb.client.cloud.ManageDbCloudCatalogOperations;
import com.seldevel.ecx.managedb.client.cloud.ManageDbCloudCatalogRestoreOperations;

import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class CliManageDbCloudCatalogOperations implements ManageDbCloudCatalogOperations {

    private final CliManageDbCloudCatalogRestoreOperations restoreOps;

    public CliManageDbCloudCatalogOperations(CliManageDbCloudCatalogRestoreOperations restoreOps) {
        this.restoreOps = Objects.requireNonNull(restoreOps);
    }

    @Override
    public ManageDbCloudCatalogRestoreOperations restore() {
        return restoreOps;
    }
}
