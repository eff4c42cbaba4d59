/*
 * String labels for share protocols, with lower- and upper-case forms kept as separate constants.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

public class StorageShareType {
	public static final String NFS = "nfs";
	public static final String CIFS = "cifs";
	public static final String NFS_CAPS = "NFS";
	public static final String NFS41_CAPS = "NFS41";
	public static final String SMB = "smb";
}
