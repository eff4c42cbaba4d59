/*
 * Holds the string tokens that name EMC VNX resource types, the vnxId filter property, the latest
 * version marker and the site segment.
 */
package com.seldevel.ecx.api.emcvnx.resource;

public class APIConstants {
       
	/**
	 * Values are lowercase tokens with no separators, for example HOST_IP_PORT is hostipport, so
	 * callers comparing against them must use that form.
	 */
	public final static String COPY = "copy";
	public final static String CIFS_SERVER = "cifsserver";
	public final static String CIFS_SHARE = "cifsshare";
	public final static String FILESYSTEM= "filesystem";
	public final static String FILE_INTERFACE = "fileinterface";
	public final static String HOST = "host";
	public final static String HOST_CONTAINER = "hostcontainer";
	public final static String HOST_INITIATOR = "hostinitiator";
	public final static String HOST_IP_PORT = "hostipport";
	public final static String HOST_LUN = "hostlun";
	public final static String IP_PORT = "ipport";
	public final static String NAS_SERVER = "nasserver";
	public final static String NFS_SERVER = "nfsserver";
	public final static String NFS_SHARE = "nfsshare";
	public final static String POOL = "pool";
	public final static String RECOVERT_POINT = "recoverypoint";
	public final static String SNAPSHOT = "snapshot";
	public final static String STORAGE_PROCESSOR = "storageprocessor";
	public final static String STORAGE_RESOURCE = "storageresource";
	public final static String VERSION = "version";
	/**
	 * EMCVNXBaseResourceLinks.buildRefLink sets this as the property of every filter it builds.
	 */
	public final static String VNX_ID = "vnxId";
	public final static String LATESTVERSION = "latest";
	public final static String SITE = "site";
	
}
