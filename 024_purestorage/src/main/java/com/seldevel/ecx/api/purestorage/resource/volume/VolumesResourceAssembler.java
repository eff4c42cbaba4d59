/*
 * Builds the volume list for one array, or for one pod on that array. It fetches volumes through
 * the session's client and provider, narrows them using the filters in queryOptions, and wraps
 * each one with the single-volume assembler. It then adds collection-level links and prefixes the
 * sort properties. The shared collection builder assembles the result, which is wrapped as a
 * VolumesResource.
 */
package com.seldevel.ecx.api.purestorage.resource.volume;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.api.purestorage.util.PureStorageProviderHelper;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureVolume;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class VolumesResourceAssembler {
    @Autowired
    private PureStorageSession pureStorageSession;

    @Autowired
    private VolumeResourceAssembler volumeResourceAssembler;

    public VolumesResource toResource(String pureId, BaseQueryOptions queryOptions) {
        // A null pod id makes the full method list every volume on the array.
        return toResource(pureId, null, queryOptions);
    }

    public VolumesResource toResource(String pureId, String podId, BaseQueryOptions queryOptions) {        
        PureClient client = pureStorageSession.getClient(pureId);
        String siteId = client.getSiteId();
        String siteName = client.getSiteName();

        List<PureVolume> volumes;
        
        // A null or empty podId lists every volume on the array; any other value lists only that
        // pod's volumes.
        if (podId == null || podId.isEmpty()) {
        	volumes = client.getPureStorageProvider().getVolumes(client);
        } else {
        	volumes = client.getPureStorageProvider().getPodVolumes(client, podId);
        }

        Filters filters = queryOptions.getFilters();
        
        // The filters come from queryOptions, which must be non-null since it is used without a
        // check.
        List<PureVolume> filteredVolumes = PureStorageProviderHelper.filterByPkList(volumes, filters);

        List<VolumeResource> resources = new ArrayList<>();

        for (PureVolume volume : filteredVolumes) {
            // The site id and name are read once per call and shared by every item.
            resources.add(volumeResourceAssembler.toResource(siteId, siteName, pureId, volume));
        }

        VolumesResourceLinks links = new VolumesResourceLinks();
        links.buildLinks(pureId, siteId, siteName);

        // we need to customize the sort property so it will match the item being processed
        if (queryOptions.getSorters() != null) {
            for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
                // The sorters in the caller's queryOptions are rewritten in place to match the
                // getVolume property of VolumeResource. For example, "name" becomes "volume.name",
                // and reusing the same options object would prefix it again.
                sortItem.setProperty("volume." + sortItem.getProperty());
            }
        }

        CollectionResource<VolumeResource> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions,
                PureStorageController.class);
        return new VolumesResource(resource);
    }
}
