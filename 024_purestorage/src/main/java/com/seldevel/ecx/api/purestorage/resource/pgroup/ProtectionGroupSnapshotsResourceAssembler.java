package com.seldevel.ecx.api.purestorage.resource.pgroup;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.purestorageprovider.type.CondenseParam;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupSnapshot;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Converts Pure Protection Group Snapshot to Protection Group Snapshot Resource.
 *
 */
public class ProtectionGroupSnapshotsResourceAssembler {

    @Autowired
    private PureStorageSession pureStorageSession;

    @Autowired
    private ProtectionGroupSnapshotResourceAssembler protectionGroupSnapshotResourceAssembler;

    /**
     * Builds the REST Resource from the given protection group snapshots.
     *
     * @param siteId site id to that particular appliance
     * @param siteName site name
     * @param pureId appliance id in ECX
     * @param pgId Protection group id
     * @param snapshots collection of Pure protection group snapshots
     * @param queryOptions All supported query options
     * @return REST resource of protection group snapshots
     */
    private ProtectionGroupSnapshotsResource toResource(String siteId, String siteName, String pureId, String pgId, List<PureProtectionGroupSnapshot> snapshots, BaseQueryOptions queryOptions) {
        // Builds one resource per snapshot, in the order the provider returned them. An empty list
        // still yields a collection with links.
        List<ProtectionGroupSnapshotResource> pgsnapResources = new ArrayList<>();
        for (PureProtectionGroupSnapshot pgsnap : snapshots) {
            pgsnapResources.add(protectionGroupSnapshotResourceAssembler.toResource(siteId, siteName, pureId, pgsnap));
        }

        ProtectionGroupSnapshotsResourceLinks pgsnapshotsLinks = new ProtectionGroupSnapshotsResourceLinks();
        // pgId is null on the create paths, so no "up" link to a protection group is built there.
        pgsnapshotsLinks.buildLinks(pureId, siteId, siteName, pgId);

        //Repackage sort names
        if (queryOptions.getSorters() != null) {
            // Rewrites the caller's Sorter objects in place, so a sort on "name" becomes
            // "snapshot.name". Passing the same query options in twice would give
            // "snapshot.snapshot.name".
            for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
                sortItem.setProperty("snapshot." + sortItem.getProperty());
            }
        }

        // Must run after the sort rewrite, because the collection is built from the rewritten
        // query options.
        CollectionResource<ProtectionGroupSnapshotResource> resource = ResourceUtility.buildCollectionResource(pgsnapResources, pgsnapshotsLinks, queryOptions, PureStorageController.class);
        return new ProtectionGroupSnapshotsResource(resource);
    }

    /**
     * Converts Pure Protection Group Snapshots to REST Resource.
     *
     * @param pureId appliance Id in ECX (which is used in REST API).
     * @param pgId Protection group id
     * @param queryOptions All supported query options
     * @return REST resource of protection group snapshots
     */
    public ProtectionGroupSnapshotsResource toResource(String pureId, String pgId, BaseQueryOptions queryOptions) {

        // The client for this appliance id supplies both the provider and the site id and name
        // used in the links.
        PureClient client = pureStorageSession.getClient(pureId);
        String siteId = client.getSiteId();
        String siteName = client.getSiteName();
        List<PureProtectionGroupSnapshot> snapshots = client.getPureStorageProvider().getPGroupSnaps(client, pgId);

        return toResource(siteId, siteName, pureId, pgId, snapshots, queryOptions);
    }

    /**
     * Creates new protection group snapshot REST Resource.
     * 
     * @param pureId appliance Id in ECX (which is used in REST API).
     * @param pgId Protection group id
     * @param suffix name for the new protection group snapshot
     * @return REST resource of protection group snapshots
     */
    public ProtectionGroupSnapshotsResource createResource(String pureId, String pgId, String suffix) {
        PureClient client = pureStorageSession.getClient(pureId);
        String siteId = client.getSiteId();
        String siteName = client.getSiteName();
        // The single protection group is wrapped in a list because the provider creates snapshots
        // for any number of groups.
        List<PureProtectionGroupSnapshot> snapshots = client.getPureStorageProvider().createPGroupSnaps(client, Arrays.asList(pgId),
                                suffix, false);

        // Sorters are null, so the rewrite loop is skipped and the new snapshots come back in
        // provider order.
        BaseQueryOptions queryOptions = new BaseQueryOptions(new HashMap<>(), null, null, null);
        // pgId is passed as null even though one group is known, so the response carries no "up"
        // link.
        return toResource(siteId, siteName, pureId, null, snapshots, queryOptions);
    }

    /**
     * Deletes additional protection group snapshots.
     * 
     * @param pureId appliance Id in ECX (which is used in REST API).
     * @param pgId Protection group id
     * @param param BEAN to hold query parameters for delete protection group snapshot REST api class
     */
    public void condense(String pureId, String pgId, CondenseParam param) {

        PureClient client = pureStorageSession.getClient(pureId);
        // The days, count and suffix limits go to the provider unchanged. Nothing is returned to
        // report what was removed.
        client.getPureStorageProvider().condensePGroupSnaps(client, pgId, param.getDays(), param.getNum(), param.getSuffixes());
    }

    /**
     * Creates new protection group snapshot REST Resource which can have multiple protection groups.
     * 
     * @param pureId appliance Id in ECX (which is used in REST API).
     * @param param BEAN to hold query parameters and APIs related to group snapshot create
     * @return REST resource of protection group snapshots
     */
    public ProtectionGroupSnapshotsResource createResource(String pureId, GroupSnapshotCreateParam param) {
        PureClient client = pureStorageSession.getClient(pureId);
        String siteId = client.getSiteId();
        String siteName = client.getSiteName();
        // Unlike the single-group create, all groups named in param are snapshotted in one
        // provider call with one suffix.
        List<PureProtectionGroupSnapshot> snapshots = client.getPureStorageProvider().createPGroupSnaps(
                                client, param.getGroups(), param.getSuffix(), false);

        BaseQueryOptions queryOptions = new BaseQueryOptions(new HashMap<>(), null, null, null);
        // Built with no protection group id, since the snapshots may span several groups.
        return toResource(siteId, siteName, pureId, null, snapshots, queryOptions);
    }

}
