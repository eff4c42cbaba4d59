/*
 * Builds the network list response from a JSON node that holds a "networks" array. It converts the
 * node to maps, turns each entry back into a JsonNode and hands it to the single-network
 * assembler. It then adds collection links and page links and wraps everything in a
 * CollectionResource.
 */
package com.seldevel.ecx.api.storage.resource.management.netwrok;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A class to assemble the {@link StorageManagementNetworksResource} collection Resources
 * 
 *
 */
@Component
public class StorageManagementNetworksResourceAssembler {

	private static String NETWOR_NAME 	  = "name";
	private static String NETWORK_ID      = "id";
	
	/**
	 * Field injection: this is filled only when Spring creates the assembler, so a hand-built
	 * instance throws NullPointerException on first use.
	 */
	@Autowired
	StorageManagementNetworkResourceAssembler storageManagementNetworkResourceAssembler;

	/**
	 * 
	 * @param storageId
	 * @param serverId
	 * @param value  JsonNode contains all the networks managed by a server/storgeId
	 * @param queryOptions
	 * @return
	 */
	public StorageManagementNetworksResource toResource(String storageId, String serverId, JsonNode value,
			BaseQueryOptions queryOptions) {
		StorageManagementNetworksResource resource = new StorageManagementNetworksResource();

		// Prepare collection of StorageManagementNetworkResource
		List<StorageManagementNetworkResource> resources = new ArrayList<>();
		
		// A new mapper is made on each call; it converts in both directions below.
		ObjectMapper objMapper = new ObjectMapper();
		// Unchecked conversion: the value type is only assumed, so a "networks" value that is not
		// an array throws ClassCastException when it is read as a List.
		Map<String, List<Map<String, Object>>> values = objMapper.convertValue(value, Map.class);
		
		List<Map<String, Object>> networks = values.get("networks");
		
		// A missing "networks" key gives an empty collection rather than an error.
		if (networks != null) {
			networks.forEach(node -> {
				
				// A numeric id throws ClassCastException here; a missing id passes null on as the
				// link's networkId.
				String id = (String) node.get(NETWORK_ID);
				// Each map is turned back into a JsonNode because the single assembler reads
				// fields with JsonNode.get.
				JsonNode nodeVal = objMapper.convertValue(node, JsonNode.class);			
				resources.add(storageManagementNetworkResourceAssembler.toResource(storageId, serverId, id, nodeVal));
			});

		}

		StorageManagementNetworksResourceLinks links = new StorageManagementNetworksResourceLinks();
		links.buildLinks(storageId, serverId);
		// The total passed for paging is the number of networks built, here every entry in the
		// array; these links are rooted at StorageController, while each item's links use
		// StorageCatalogController.
		ResourceUtility.addPageLinksWithTotal(links, StorageController.class, resources.size(), queryOptions);
		resource.setStorageNetworks(
				ResourceUtility.buildCollectionResource(resources, links, queryOptions, StorageController.class));
		return resource;
	}
}
