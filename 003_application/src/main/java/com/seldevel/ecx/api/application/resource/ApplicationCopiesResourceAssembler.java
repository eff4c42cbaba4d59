/*
 * Lists the snapshot copies that belong to one storage profile. Each copy is reduced to a resource
 * holding only its snapshot version id and protection info.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApplicationCopiesResourceAssembler {
    @Autowired
    private ApplicationDataProvider provider;

    public ApplicationCopiesResource toResource(long sla) {
        // The profile id is compared as text, so sla 5 filters on protectionInfo.storageProfileId
        // = "5".
        List<JsonFilterWithOp> filters = JsonFilterWithOp.buildList()
                .add("protectionInfo.storageProfileId", "=", String.valueOf(sla)).build();
        List<StorageCatalogSnapshot> result = provider.getAllSnapshotCopies(filters);

        // Keeps the provider's order and creates one resource per snapshot.
        List<ApplicationCopyResource> copies = result.stream()
                .map(s -> this.toResource(s)).collect(Collectors.toList());

        return new ApplicationCopiesResource(copies);
    }

    private ApplicationCopyResource toResource(StorageCatalogSnapshot s) {
        ApplicationCopyResource appResource = new ApplicationCopyResource();
        appResource.setSnapshotVersionId(s.getSnapshotVersionId());
        appResource.setProtectionInfo(s.getProtectionInfo());
        return appResource;
    }

}
