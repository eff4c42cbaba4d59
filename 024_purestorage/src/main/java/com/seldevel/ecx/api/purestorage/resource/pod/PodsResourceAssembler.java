/*
 * Builds the pod list for one array. It gets the array's client from the session and fetches all
 * pods from its provider. Each pod is converted through PodResourceAssembler, collection links are
 * built, and sort properties are prefixed. The list, links and query options then go to
 * ResourceUtility, whose collection is wrapped in a PodsResource.
 */
package com.seldevel.ecx.api.purestorage.resource.pod;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PurePod;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class PodsResourceAssembler {
	@Autowired
	private PureStorageSession pureStorageSession;
	
	@Autowired
	private PodResourceAssembler podResourceAssembler;


	public PodsResource toResource(String pureId, BaseQueryOptions queryOptions) {
		PureClient client = pureStorageSession.getClient(pureId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();

		// Every pod is converted with the same site id and name taken from the client, so all
		// links and RBAC paths point to the same site.
		List<PurePod> pods = client.getPureStorageProvider().getPods(client);
		List<PodResource> dtos = new ArrayList<>();
		for (PurePod pod : pods) {
			PodResource podRes = podResourceAssembler.toResource(siteId, siteName, pureId, pod);
			dtos.add(podRes);
		}
			
		PodsResourceLinks pvolsLinks = new PodsResourceLinks();
		pvolsLinks.buildLinks(pureId, siteId, siteName);
		
		// The pod's fields sit under the resource's pod property, so sort properties are prefixed
		// with "pod."; for example, a sort on "name" becomes "pod.name". The sorters are changed
		// in place on the caller's query options.
		if (queryOptions.getSorters() != null) {
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				sortItem.setProperty("pod." + sortItem.getProperty());
			}
		}
		
		CollectionResource<PodResource> vsCollectionResource = ResourceUtility.buildCollectionResource(dtos, pvolsLinks, queryOptions, PureStorageController.class);
		PodsResource podsResource = new PodsResource(vsCollectionResource);
		return podsResource;
	}
}
