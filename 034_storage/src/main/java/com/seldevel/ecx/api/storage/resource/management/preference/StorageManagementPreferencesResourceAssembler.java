/*
 * Assembles the preference collection returned for one storage. Array entries from the main JSON
 * value come first, then any extra nodes, each converted by the single-preference assembler. The
 * result is wrapped with collection links and with page links whose total is the number of
 * assembled entries.
 */
package com.seldevel.ecx.api.storage.resource.management.preference;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageManagementPreferencesResourceAssembler {

	private static String PREFERENCE_NAMEKEY = "nameKey";

	/**
	 * Filled only by Spring injection, so an instance created with new fails on the first element
	 * it converts.
	 */
	@Autowired
	StorageManagementPreferenceResourceAssembler storageManagementPreferenceResourceAssembler;

	public StorageManagementPreferencesResource toResource(String storageId, String serverId, JsonNode value,
			List<JsonNode> extraValuesToAdd, BaseQueryOptions queryOptions) {

		StorageManagementPreferencesResource resource = new StorageManagementPreferencesResource();
		List<StorageManagementPreferenceResource> resources = new ArrayList<>();
		// A value that is not an array adds nothing, yet extra nodes are still appended and links
		// are still built.
		if (value.isArray()) {

			value.forEach(node -> {
				// Every node needs a nameKey field, which becomes the last segment of that
				// preference's links.
				String nameKey = node.get(PREFERENCE_NAMEKEY).asText();
				resources.add(storageManagementPreferenceResourceAssembler.toResource(storageId, serverId, nameKey,
						node));
			});
		}

		// A null or empty extras list is skipped; otherwise extras keep their list order after the
		// array entries.
		if (extraValuesToAdd != null && extraValuesToAdd.size() > 0) {
			for (JsonNode val : extraValuesToAdd) {
				String nameKey = val.get(PREFERENCE_NAMEKEY).asText();
				resources.add(storageManagementPreferenceResourceAssembler.toResource(storageId, serverId, nameKey,
						val));
			}
		}

		StorageManagementPreferencesResourceLinks links = new StorageManagementPreferencesResourceLinks();
		links.buildLinks(storageId, serverId);

		// The total counts both sources: three array nodes plus two extras give a total of five.
		ResourceUtility.addPageLinksWithTotal(links, StorageController.class,
				resources.size(), queryOptions);

		resource.setPreferences(ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				StorageController.class));
		return resource;
	}

}
