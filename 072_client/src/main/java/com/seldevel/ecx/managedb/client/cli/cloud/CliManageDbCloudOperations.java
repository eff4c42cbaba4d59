/*
 * Exposes cloud catalog operations by holding the injected ManageDbCloudCatalogOperations and
 * returning that same instance from catalog(). It keeps no other state, and a null collaborator
 * fails at construction through requireNonNull.
 */
package com.seldevel.ecx.managedb.client.cli.cloud;

import com.seldevel.ecx.managedb.client.cloud.ManageDbCloudCatalogOperations;
import com.seldevel.ecx.managedb.client.cloud.ManageDbCloudOperations;

import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class CliManageDbCloudOperations implements ManageDbCloudOperations {

    private final ManageDbCloudCatalogOperations catalogOps;

    public CliManageDbCloudOperations(ManageDbCloudCatalogOperations catalogOps) {
        this.catalogOps = Objects.requireNonNull(catalogOps);
    }

    @Override
    public ManageDbCloudCatalogOperations catalog() {
        return catalogOps;
    }
}
