/*
 * Builds the catalog-backup snapshots response from StorageSnapshot objects. Each snapshot is
 * converted by the injected StorageSnapshotResourceAssembler and enriched with the session id and
 * SLA policy name parsed from its name. The list is then sorted by creation time and wrapped with
 * a self link. The default order is newest first, and only the direction of the first sorter in
 * the query options is consulted.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.CatalogBackupSnapshotName;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Sorter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

public class CatalogBackupSnapshotsResourceAssembler {

    @Autowired
    private StorageSnapshotResourceAssembler snapshotResourceAssembler;

    public CatalogBackupSnapshotsResource toResource(List<StorageSnapshot> snapshots, BaseQueryOptions queryOptions) {
        List<StorageSnapshotResource> snapshotResources = new ArrayList<>();
        // A null list fails here with a NullPointerException; an empty list yields an empty
        // collection.
        for (StorageSnapshot snapshot : Objects.requireNonNull(snapshots)) {
            StorageSnapshotResource resource = snapshotResourceAssembler.toCatalogBackupResource(snapshot);
            postprocessResource(snapshot, resource);

            snapshotResources.add(resource);
        }
        sort(snapshotResources, queryOptions);
        CatalogBackupSnapshotsResourceLinks links = new CatalogBackupSnapshotsResourceLinks();
        links.buildLinks();
        return CatalogBackupSnapshotsResource.fromSnapshotResources(snapshotResources, links, queryOptions);
    }

    /**
     * Each field is set only when the parsed name yields it, so a name without a session id or
     * policy name leaves that field as the base assembler set it.
     */
    private static void postprocessResource(StorageSnapshot snapshot, StorageSnapshotResource resource) {
        CatalogBackupSnapshotName name = new CatalogBackupSnapshotName(snapshot.getName());
        if (name.getSessionId().isPresent()) {
            resource.setSessionId(name.getSessionId().get());
        }
        if (name.getSlaPolicyName().isPresent()) {
            resource.setSlaPolicyName(name.getSlaPolicyName().get());
        }
    }

    private void sort(List<StorageSnapshotResource> snapshots, BaseQueryOptions queryOptions) {
        // Sorts when options are null, giving the default order, or when they carry a sorters
        // object; options without one leave the list in input order.
        if (queryOptions == null || queryOptions.getSorters() != null) {
            snapshots.sort(compator(queryOptions));
        }
    }

    /**
     * Example: a first sorter that is ascending gives oldest first, while descending, or any other
     * or absent sorter, gives newest first. The sorter's field is never read; creation time is the
     * key in every case.
     */
    private static Comparator<StorageSnapshotResource> compator(BaseQueryOptions options) {
        if (hasSorters(options)) {
            Sorter sorter = options.getSorters().getSorters()[0];
            if (sorter.checkIfAsc()) {
                return ascendingComparator();
            }
            if (sorter.checkIfDesc()) {
                return ascendingComparator().reversed();
            }
            return defaultComparator();
        }
        return defaultComparator();
    }

    private static Comparator<StorageSnapshotResource> ascendingComparator() {
        return Comparator.comparing(StorageCatalogSnapshotResource::getCreationTime);
    }

    private static boolean hasSorters(BaseQueryOptions options) {
        return options != null && options.getSorters() != null && options.getSorters().getSorters() != null
                && options.getSorters().getSorters().length > 0;
    }

    private static Comparator<StorageSnapshotResource> defaultComparator() {
        return ascendingComparator().reversed();
    }
}
