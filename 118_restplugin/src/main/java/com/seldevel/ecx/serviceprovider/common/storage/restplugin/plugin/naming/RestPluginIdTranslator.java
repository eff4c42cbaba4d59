package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming;

import java.util.ArrayList;
import java.util.List;

/**
 * Identifiers may be prepended with the entity type, for example "user.[id]" or "entityPool.[id]", or appear
 * without any prefix, for example "[hostid]".
 * <p>
 * This class inspects the identifiers and makes sure they are returned without the prefixed <code>entity_type</code> (if
 * any).
 * 
 */
public class RestPluginIdTranslator {

	/**
	 * Cuts after the last dot, so "user.a.b" yields "b"; an id without a dot returns as is; a null
	 * id throws.
	 */
	public static String getUnpackedId(String id) {
		final int i = id.lastIndexOf('.');
		if (i != -1)
			id = id.substring(i+1);
		return id;
	}
	
	/**
	 * Returns a new list in the same order; the input list is left as it was.
	 */
	public static List<String> getUnpackedIds(List<String> ids) {
		List<String> newIds = new ArrayList<>();
		for (int i=0; i<ids.size(); i++) {
			newIds.add(getUnpackedId(ids.get(i)));
		}
		
		return newIds;
	}
}
