/*
 * Builds the host collection for one volume on one array. It fetches the volume's hosts through
 * the session's client and provider, wraps each host with the single-item assembler, and gives the
 * collection a self link ending in "/volume/{volId}/host". It also prefixes the caller's sort
 * properties to match the wrapped items. The shared collection builder then assembles the result,
 * which is returned under the "hosts" key.
 */
package com.seldevel.ecx.api.purestorage.resource.volume;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.api.purestorage.resource.CommonListResource;
import com.seldevel.ecx.api.purestorage.resource.CommonResource;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.VolumeHost;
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

public class VolumeHostsResourceAssembler {
	@Autowired
	private PureStorageSession pureStorageSession;
	
	@Autowired
	private VolumeHostResourceAssembler volumeHostResourceAssembler;
	
    public CommonListResource toResource(String pureId, String volId, BaseQueryOptions queryOptions) {
    	
    	PureClient client = pureStorageSession.getClient(pureId);
    	
    	// An empty list from the provider still yields a collection with its self link and no
    	// elements.
    	List<VolumeHost> vHosts = client.getPureStorageProvider().getVolumeHosts(client, volId);
        List<CommonResource> resources = new ArrayList<CommonResource>();
        
        for (VolumeHost vHost : vHosts) {
            resources.add(volumeHostResourceAssembler.toResource(pureId, vHost));
        }

        BaseResourceLinks links = new BaseResourceLinks();
        // For example, pureId "p1" and volId "v7" give the controller base followed by
        // "/p1/volume/v7/host".
        String selfHref = ControllerLinkBuilder.linkTo(PureStorageController.class).toUriComponentsBuilder()
                .pathSegment(pureId).pathSegment("volume").pathSegment(volId).pathSegment("host").build().toString();
        Link self = new Link(selfHref);
        links.setSelf(self);
        
        // we need to customize the sort property so it will match the item being processed
        if (queryOptions.getSorters() != null) {
            for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
                // The sorters in the caller's queryOptions are rewritten in place. "name" becomes
                // "object.name", so the same options object must not be passed through twice, or
                // it gets a second prefix.
                sortItem.setProperty("object." + sortItem.getProperty());
            }
        }

        // queryOptions must be non-null here and above, as it is used without a null check.
        CollectionResource<CommonResource> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions,
                PureStorageController.class);

        return new CommonListResource("hosts", resource);
    }

}
