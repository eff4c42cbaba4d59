/*
 * Fetches, lists, creates and deletes shares; creation takes a path and a list of strings, and
 * deletion takes a volume id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

import java.util.List;

public interface ShareClient {
	Share getShare(String id);
	List<? extends Share> getShares();
	Share createShare(String path, List<String> array);
	void deleteShare(String volumeId);
}
