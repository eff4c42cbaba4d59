/*
 * Turns one preference JSON node into a StorageManagementPreferenceResource: six named fields are
 * copied from the node, and a links object is built from the caller's storage id and preference
 * name key and attached to the resource.
 */
package com.seldevel.ecx.api.storage.resource.management.preference;

import com.fasterxml.jackson.databind.JsonNode;

public class StorageManagementPreferenceResourceAssembler {

	private static String PREFERENCE_ID = "id";
	private static String PREFERENCE_NAME = "name";
	private static String PREFERENCE_NAMEKEY = "nameKey";
	private static String PREFERENCE_TYPE = "type";
	private static String PREFERENCE_TYPEKEY = "typeKey";
	private static String PREFERENCE_VALUE = "value";

	public StorageManagementPreferenceResource toResource(String storageId, String serverId,
			String preferenceNameKey, JsonNode value) {
		StorageManagementPreferenceResource resource = new StorageManagementPreferenceResource();

		// Each field must be present, because JsonNode.get returns null for a missing key and
		// asText would then throw a NullPointerException.
		resource.setId(value.get(PREFERENCE_ID).asText());
		resource.setName(value.get(PREFERENCE_NAME).asText());
		resource.setNameKey(value.get(PREFERENCE_NAMEKEY).asText());
		resource.setType(value.get(PREFERENCE_TYPE).asText());
		resource.setTypeKey(value.get(PREFERENCE_TYPEKEY).asText());
		// The value stays a JsonNode rather than text, so numbers, booleans or nested objects pass
		// through unchanged.
		resource.setValue(value.get(PREFERENCE_VALUE));

		StorageManagementPreferenceResourceLinks links = new StorageManagementPreferenceResourceLinks();
		links.buildLinks(storageId, serverId, preferenceNameKey);
		resource.setLinks(links);

		return resource;
	}

}
