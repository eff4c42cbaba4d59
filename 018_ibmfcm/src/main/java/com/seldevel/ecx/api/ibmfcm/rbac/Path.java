/*
 * Builds the resource strings used in permission checks; {0} appears twice so the site id fills
 * both the site and the ibmfcm-collection segments.
 */
package com.seldevel.ecx.api.ibmfcm.rbac;

import java.text.MessageFormat;

public class Path {

	private Path(){}

	public static String getNodePath(long siteId, long nodeId) {
		// The "#" pattern prints ids without grouping, so site 1234 and node 5 give
		// site:0/site:1234/site.all.ibmfcm:1234/ibmfcm:5.
		return MessageFormat.format("site:0/site:{0,number,#}/site.all.ibmfcm:{0,number,#}/ibmfcm:{1,number,#}", siteId, nodeId);
	}
	
	public static String getNodesPath(long siteId) {
		return MessageFormat.format("site:0/site:{0,number,#}/site.all.ibmfcm:{0,number,#}", siteId);
	}
	
}
