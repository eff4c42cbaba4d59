/*
 * Shared string constants for the catalog manager: system command paths, script names and
 * directories, local REST endpoints, header names and request keys. CatalogManagerServiceImpl uses
 * the sudo command, the scripts directory, the wrapper and restore script names, the log prefixes,
 * the product info endpoint and the session id header.
 */
package com.seldevel.ecx.catalogmanager.domain;

public class Constants {
	public static final String HTTP_POST="POST";
	/**
	 * The single quotes are part of the string value itself.
	 */
	public static final String HTTP_ACCEPT_JSON="'Accept:application/json'";
	public static final String CURL = "/usr/bin/curl";
	public static final String CURL_SHOW_ERROR_OPTION = "--show-error";
	public static final String CURL_REQUEST_OPTION = "--request";
	public static final String CURL_HEADER_OPTION = "--header";
	public static final String CURL_USER_OPTION = "--user";
	public static final String EMI_MICROSERVICE_URL = "http://localhost:8092";
	/**
	 * Both service endpoints are built on the same local base URL, so changing that base moves
	 * both.
	 */
	public static final String PRODUCT_SESSION_API= EMI_MICROSERVICE_URL+"/api/endeavour/session";
	public static final String PRODUCT_INFO_API= EMI_MICROSERVICE_URL+"/api/getproductinfo";

    //CatalogManager specific
	public static final String ECXADMIN_SCRIPTS_LOCATION = "/opt/ECX/tools/scripts";
	public static final String CATALOGMANAGER_LOCATION = "/data/log/adminconsole";
	/**
	 * The backup and restore log prefixes sit in the same directory. The service appends the
	 * current milliseconds and ".log" to each.
	 */
	public static final String CATALOG_BACKUP_LOG_FILENAME_PREFIX = CATALOGMANAGER_LOCATION+"/managedb-catalogbackup-";
	public static final String CATALOG_RESTORE_LOG_FILENAME_PREFIX = CATALOGMANAGER_LOCATION+"/managedb-catalogrestore-";
	public static final String SUDO = "sudo";
	/**
	 * The -S option makes sudo read the password from standard input.
	 */
	public static final String SUDOWITHSOPTION="sudo -S";
	public static final String PYTHON = "/usr/bin/python";
	public static final String SHELLSCRIPT = "";
	public static final String SPACE=" ";
	public static final String UNDERSCORE="_";
	public static final String FORWARD_SLASH="/";
	public static final String GREP = "/bin/grep";
	public static final String LINUX_PIPE="|";
	public static final String HYPHEN ="-";
	public static final String PERIOD = ".";
	public static final String BASH_SHELL="/bin/bash";
	public static final String SH_SHELL="/bin/sh";
	public static final String ENDPOINT_API="api";
	public static final String ENDPOINT_CATALOG="catalog";
	public static final String ENDPOINT_CATALOG_ACTIONS="actions";
	public static final String ENDPOINT_PLUGINNAME = "catalogmanager";
	public static final String CATALOG_MODE = "cmode";
	public static final String CATALOG_TARGET = "ctarget";
	public static final String REMOTE_HOST = "remotehost";
	public static final String CATALOG_ACTION = "action";
	public static final String SUDO_PYTHON="sudo /usr/bin/python";
	/**
	 * The service runs this wrapper for backup, restore and both dry runs, choosing the mode with
	 * --mode.
	 */
	public static final String MANAGEDB_WRAPPER_SCRIPT = "managedb_wrapper.sh";
	public static final String RESTORE_FROM_JOB_SCRIPT = "restore_wrapper.sh";
	/**
	 * The service runs this script, not RESTORE_FROM_JOB_SCRIPT, for restoreFromJob.
	 */
	public static final String NEW_RESTORE_FROM_JOB_SCRIPT = "restore-catalog";
	public static final String LICENSE_FILENAME = "ECX.lic";
	public static final String EXCLUDE_FA_CATALOG = "excludeFACatalog";

	/**
	 * The service sends this header to the product info endpoint. ENDEAVOUR_SESSIONID_HEADER is a
	 * separate, differently named header.
	 */
	public static final String SESSIONID_HEADER="x-ac-sessionid";
	public static final String ENDPOINT_GET_RESTORE_POINTS = "getrestorepoints";

	public static final String BACKUP_LOCATION = "backuplocation";
	public static final String SESSIONID_VALIDATION_URL = "http://localhost:8082/api/endeavour/sysdiag";
    public static final String ENDEAVOUR_SESSIONID_HEADER="X-Endeavour-SessionId";
}
