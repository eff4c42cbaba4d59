/*
 * Holds shared constants for the storage API: parameter keys, match-mode names, endpoint templates
 * for local service calls, storage status and type labels, error messages and per-type ports. No
 * field holds state, since each one is static final.
 */
package com.seldevel.ecx.api.storage.domain;

public class Constants {

	public static final String STORAGETYPE = "storageType";
	public static final String SITEID = "siteId";
	public static final String USERID = "userId";
	public static final String SCHEMA = "schema";
	public static final String FORM = "form";
	public static final String KEY = "key";
	public static final String VALUE = "value";
	public static final String REGISTER = "register";
	public static final String UNREGISTER = "unregister";
	public static final String STORAGE_ID = "storageId";
	public static final String FROM = "from";
	public static final String TIME = "time";
	/**
	 * Both match-mode values are upper-case, unlike the lower-case keys above, so any
	 * case-sensitive comparison must use these exact strings.
	 */
	public static final String REGEX = "REGEX";
	public static final String REGEXCASEINSENSITIVE = "REGEXCASEINSENSITIVE";
	
	public static final String CATALOG_STORAGE_POOL_AGGREGATE_ENDPOINT ="http://localhost:8082/api/endeavour/catalog/storage/pool?action=aggregate";
	public static final String STORAGES_RESOURCE_ENDPOINT = "http://localhost:8082/api/storage";
	public static final String STORAGE_RESOURCE_ENDPOINT = "http://localhost:8082/api/storage/%s";
	public static final String STORAGE_STATUS_ENDPOINT = "http://localhost:8082/api/storage/%s/management";
	/**
	 * Built by string concatenation, so it keeps the single %s of the status endpoint; formatting
	 * it with id 5 gives a path ending in /api/storage/5/management/pool.
	 */
	public static final String STORAGE_MANAGEMENT_POOL_ENDPOINT = STORAGE_STATUS_ENDPOINT + "/pool";
	
	public static final String SITE_ENDPOINT = "http://localhost:8082/api/site/%s";
	
	/**
	 * The status labels differ in case ("Ready" is capitalised, the rest are lower-case), so
	 * exact-match comparisons must use these constants rather than retyped text.
	 */
	public static final String STORAGE_ONLINE = "online";
	public static final String STORAGE_OFFLINE = "offline";
	public static final String STORAGE_READY = "Ready";
	public static final String STORAGE_INITIALIZING = "initalizing";
	
	public static final int STORAGE_SPACE_THRESHOLD_PERCENTAGE = 80;
	
	public static final String STORAGE_UNKNOWN_TYPE = "unknown";
	
	public static final String STORAGE_ERROR_MESSAGE = "Storage is not available";
	public static final String STORAGE_FULL_MESSAGE = "Storage is full";
	
	
	public static final int STORAGE_VSNAP_PORT = 8900;
	public static final int STORAGE_SP_PORT = 3337;

	public static final String STORAGE_VSNAP_TYPE = "vsnap";
	public static final String STORAGE_SP_TYPE = "sp";

	/**
	 * A private constructor stops callers from creating instances; every member is reached
	 * statically.
	 */
	private Constants(){
	}
}
