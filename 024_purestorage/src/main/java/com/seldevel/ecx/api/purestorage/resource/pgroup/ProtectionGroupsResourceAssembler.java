package com.seldevel.ecx.api.purestorage.resource.pgroup;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroup;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Convert Protection Group to REST Protection Group resource.
 *
 */
public class ProtectionGroupsResourceAssembler {

    @Autowired
    private PureStorageSession pureStorageSession;

    @Autowired
    private ProtectionGroupResourceAssembler protectionGroupResourceAssembler;

    /**
     * Convert Pure Protection Group storage to REST Resource.
     *
     * @param pureId ECX ID
     * @param queryOptions Query options to filter the results
     * @return REST resource of Protection Group.
     */
    public ProtectionGroupsResource toResource(String pureId, boolean target, BaseQueryOptions queryOptions) {
        // Without a pod id, all protection groups of the appliance are listed.
        return toResource(pureId, null, target, queryOptions);
    }

    /**
     * Convert Pure Protection Group storage to REST Resource.
     *
     * @param pureId ECX ID
     * @param podId POD ID of the pure
     * @param queryOptions Query options to filter the results
     * @return REST resource of Protection Group.
     */
    public ProtectionGroupsResource toResource(String pureId, String podId, boolean target, BaseQueryOptions queryOptions) {
        PureClient client = pureStorageSession.getClient(pureId);
        String siteId = client.getSiteId();
        String siteName = client.getSiteName();
        List<PureProtectionGroup> pgs;
        // An empty pod id is treated like null, so it lists every group of the appliance rather
        // than matching no pod.
        if (podId != null && !podId.isEmpty()) {
            pgs = client.getPureStorageProvider().getPodProtectionGroups(client, podId, target);
        } else {
            pgs = client.getPureStorageProvider().getProtectionGroups(client, target);
        }

        List<ProtectionGroupResource> pgroupResources = new ArrayList<>();
        // Builds one resource per group in provider order. An empty result still gets links and a
        // zero total.
        for (PureProtectionGroup pg : pgs) {
            pgroupResources.add(protectionGroupResourceAssembler.toResource(siteId, siteName, pureId, pg));
        }

        ProtectionGroupsResourceLinks pgroupsLinks = new ProtectionGroupsResourceLinks();
        pgroupsLinks.buildLinks(pureId, siteId, siteName);

        //Repackage sort names
        if (queryOptions.getSorters() != null) {
            // Rewrites the caller's Sorter objects in place, so "name" becomes "pg.name". Reusing
            // the same query options would prefix it twice.
            for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
                sortItem.setProperty("pg." + sortItem.getProperty());
            }
        }

        // Must come after the sort rewrite, since the collection is built from the rewritten
        // options.
        CollectionResource<ProtectionGroupResource> resource = ResourceUtility.buildCollectionResource(pgroupResources, pgroupsLinks, queryOptions, PureStorageController.class);
        return new ProtectionGroupsResource(resource);
    }
}
