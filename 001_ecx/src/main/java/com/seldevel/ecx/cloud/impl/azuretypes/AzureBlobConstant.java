package com.seldevel.ecx.cloud.impl.azuretypes;

/**
 * 
 * This class provides STATIC constant that we need to access with in impl, which should not be exposed to outside world.
 *
 */
public class AzureBlobConstant {
	/**
	 * Ends with a slash, so request paths appended to it need no leading slash.
	 */
	public static final String BLOB_SERVICE_HOST = "blob.core.windows.net/";
	/**
	 * Value sent in the x-ms-version header.
	 */
	public static final String BLOB_SERVICE_VERSION = "2018-03-28";
	public static final String BLOB_UTF8_CHARSET = "UTF-8";
	public static final String BLOB_HTTPS = "https://"; // use https always
	public static final String BLOB_ENDPOINT = "endpoint";
	public static final String BLOB_STRING = "blob";
	public static final char DOT = '.';
	/**
	 * RFC 1123 form used for the x-ms-date header value.
	 */
	public static final String RFC1123_PATTERN = "EEE, dd MMM yyyy HH:mm:ss zzz";
	public static final String PREFIX_FOR_STORAGE_HEADER = "x-ms-";
	public static final String HEADER_DATE = "x-ms-date";
	public static final String HEADER_STORAGE_VERSION = "x-ms-version";
	public static final String HEADER_ERROR_CODE = "x-ms-error-code";
	public static final String HEADER_AUTHORIZATION = "Authorization";
	/**
	 * Query parameters; marker= carries the previous page's NextMarker to fetch the next page.
	 */
	public static final String BLOB_OPERATION_LIST = "comp=list";
	public static final String BLOB_RESOURCE_TYPE = "restype=";
	public static final String BLOB_URL_MARKER = "marker="; // e.g. marker=NEXT_MARKER_ARGUMENT paging ..
	public static final String BLOB_URL_PREFIX = "prefix="; // e.g. &prefix=PREFIX_FILTER
	public static final String SHAREDKEY = "SharedKey";
	public static final String AZURE_PLATFORM_DESCRIPTION =  "Microsoft Azure Cloud Platform";
 }
