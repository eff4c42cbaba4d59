/*
 * Lists the volumes mapped to one host on an array as a sortable collection. It fetches the
 * mappings through the array's provider and turns each into a resource through the single-mapping
 * assembler. It then adds a self link, rewrites the sort keys and hands everything to the shared
 * collection builder under the name "volumes".
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.api.purestorage.resource.CommonListResource;
import com.seldevel.ecx.api.purestorage.resource.CommonResource;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureHostVolume;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class HostVolumesResourceAssembler {

	@Autowired
	private PureStorageSession pureStorageSession;
	@Autowired
	private HostVolumeResourceAssembler hostVolumeResourceAssembler;

	public CommonListResource toResource(String pureId, String hostId,
			BaseQueryOptions queryOptions) {
		
		PureClient client = pureStorageSession.getClient(pureId);
		
		// Both trailing arguments are null, so no further criteria go to the provider.
		List<PureHostVolume> hVols = client
				.getPureStorageProvider().getHostVolumes(client, hostId, null, null);
		
        List<CommonResource> resources = new ArrayList<>();
        
        for(PureHostVolume hVol : hVols) {
        	resources.add(hostVolumeResourceAssembler.toResource(pureId, hVol));
        }
        
        BaseResourceLinks links = new BaseResourceLinks();
        // Self points at .../{pureId}/host/{hostId}/volume under the controller base.
        Link self = ControllerLinkBuilder.linkTo(PureStorageController.class).slash(pureId)
				.slash("host").slash(hostId).slash("volume").withSelfRel();
        links.setSelf(self);
        
        if(queryOptions.getSorters() != null){
            for (Sorter sortItem : queryOptions.getSorters().getSorters()){
                // The sorters are changed in place on the caller's queryOptions, e.g. "name"
                // becomes "object.name"; a second pass over the same options would give
                // "object.object.name".
                sortItem.setProperty("object." + sortItem.getProperty());
            }
        }
        
        CollectionResource<CommonResource> resource = ResourceUtility.buildCollectionResource(
				resources, links, queryOptions, PureStorageController.class);
        
        return new CommonListResource("volumes", resource);
	}

}
