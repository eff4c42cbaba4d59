/*
 * Turns one network's JSON node into a StorageManagementNetworkResource with self, up and edit
 * links. It reads three text fields and four raw subtrees by key, then builds a
 * StorageManagementNetworkResourceLinks from the ids passed in.
 * StorageManagementNetworksResourceAssembler calls it once for each entry of the "networks" array.
 */
package com.seldevel.ecx.api.storage.resource.management.netwrok;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.stereotype.Component;

/**
 * 
 * populate NetworkResource object with content from jsonNode 
 *
 */
@Component
public class StorageManagementNetworkResourceAssembler {


	/**
	 * JSON keys looked up in the network node; each must match the key in the source data exactly.
	 */
	private static String NETWORK_ID 			= "id";
	private static String NETWORK_NAME 			= "name";
	private static String HW_ADDRS 				= "hw_addr";
	private static String NETWORK_IPV4_ADDRS 	= "ip4_addrs";
	private static String NETWORK_IPV6_ADDRS 	= "ip6_addrs";
	private static String NETWORK_SERVICES 		= "services";
	private static String NETWORK_SERVICE_TYPES = "service_types";
	private static String NETWORK_CURRENT_REQUEST = "current_request";
	

	public StorageManagementNetworkResourceAssembler() {

	}

	/**
	 * Function to convert a network of a managed server to API response
	 * 
	 * @param storageId
	 * @param serverId
	 * @param networkId
	 * @param value JsonNode describing the network
	 * @return a {@link StorageManagementNetworkResource}
	 */
	public StorageManagementNetworkResource toResource(String storageId, String serverId, String networkId,
			 JsonNode value) {

		StorageManagementNetworkResource resource = new StorageManagementNetworkResource();
		// JsonNode.get returns null for a missing key, so a node without id, name or hw_addr
		// throws NullPointerException here; a JSON null value becomes the text "null".
		resource.setId(value.get(NETWORK_ID).asText());
		resource.setName(value.get(NETWORK_NAME).asText());
		resource.setHw_addr(value.get(HW_ADDRS).asText());
		
		// Missing keys leave these fields null instead of failing, unlike the three text fields
		// above.
		resource.setIp4_addrs(value.get(NETWORK_IPV4_ADDRS));
		resource.setIp6_addrs(value.get(NETWORK_IPV6_ADDRS));
		resource.setServices(value.get(NETWORK_SERVICES));
		resource.setService_types(value.get(NETWORK_SERVICE_TYPES));
		resource.setCurrent_request(value.get(NETWORK_CURRENT_REQUEST));
		
		// Links use the networkId argument, not the id read from the node; the collection
		// assembler passes the node's own "id" value, so the two match.
		StorageManagementNetworkResourceLinks links = new StorageManagementNetworkResourceLinks();
		links.buildLinks(storageId,serverId, networkId);
		resource.setLinks(links);
		
		return resource;
	}

}
