/*
 * Path segments for REST routes and links; PureStorageResourceLinks appends VOLUME, SNAPSHOT,
 * HOST, HGROUP, OFFLOAD and POD after an array id, and API_SITE holds a {siteId} template.
 */
package com.seldevel.ecx.api.purestorage.resource;

public class APIConstants {

	public static final String API_SITE = "/api/site/{siteId}";
	public static final String HGROUP = "hgroup";
	public static final String HOST = "host";
	public static final String PGROUP = "pgroup";
	public static final String PGROUP_SNAPSHOT = "pgroupsnapshot";
	public static final String OFFLOAD = "offload";
	public static final String POD = "pod";
	public static final char SLASH = '/';
	public static final String SNAPSHOT = "snapshot";
	public static final String VOLUME = "volume";
	public static final String USAGE = "usage";
}
