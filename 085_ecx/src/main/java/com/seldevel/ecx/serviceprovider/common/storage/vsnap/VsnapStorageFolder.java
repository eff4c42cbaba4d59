/*
 * Represents one path inside a vsnap volume as a folder-type storage object whose parent is the
 * vsnap server. Its identity comes from a hash of the volume id and path. Its getters read from
 * the wrapped VsnapPath rather than querying the server. Volume, pool and destroy operations go
 * back to the owning server using the stored volume and pool ids.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCommonUtil;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapPath;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsnapStorageFolder extends BaseStoragePathObject implements StorageFolder {

	private VsnapStorageServer storageServer;
	private VsnapPath path;
	private String folderVolumePathHash;

	private static final Logger logger = LoggerFactory
			.getLogger(VsnapStorageFolder.class);

	public VsnapStorageFolder(VsnapStorageServer storageServer,
			VsnapPath path) {
		// Both identifiers hash the same input: the volume id joined to the path with a plus sign,
		// so volume v1 and path /data give v1+/data. The first also prefixes the server id and the
		// literal segment path, so the same path on different volumes or servers gets distinct
		// values.
		super(StorageObjectType.FOLDER,
				storageServer.getId()
						+ "."
						+ "path"
						+ "."
						+ VsnapCommonUtil.generateHash(path.getVol_id() + "+"
								+ path.getPath()), VsnapCommonUtil
						.generateHash(path.getVol_id() + "+" + path.getPath()),
				path.getPath(), "vsnap");
		this.storageServer = storageServer;
		this.path = path;

		logger.info("Generating key for vsnap storage folder on server "
				+ storageServer.getHostAddress() + " volume "
				+ path.getVol_id() + " path " + path.getPath());
		this.folderVolumePathHash = VsnapCommonUtil.generateHash(path.getVol_id() + "+" + path.getPath());

	}

	@Override
	public StoragePathObject getPathParent() {
		return this.storageServer;
	}

	@Override
	public String getPath() {
		return this.path.getPath();
	}

	public String getVolumeId() {
		return this.path.getVol_id();
	}

	public String getPoolId() {
		return this.path.getPool_id();
	}

	public String getSize() {
		return this.path.getSize_used();
	}

	/**
	 * Asks the server for the volume on each call by the stored volume id, so it can fail with
	 * connection or not-found errors even though the folder itself was built.
	 */
	public StorageVolume getFolderVolume()
			throws StorageConnectionException, StorageVolumeGetException,
			StorageVolumeNotFoundException {
		return this.storageServer.getVolume(this.path.getVol_id(), null);
	}

	public StoragePool getFolderPool() throws StorageConnectionException,
			StoragePoolGetException {
		return this.storageServer.getStoragePool(this.path.getPool_id());
	}

	@Override
	public void destroyStorageFolder() {
		// A folder with no path has nothing to name on the server, so destroying it does nothing
		// and raises no error.
		if (this.path.getPath() == null) {
			return;
		}
		List<String> paths = new ArrayList<String>();
		// The server call takes a list of paths on one volume, and this folder always passes a
		// list holding only its own path.
		paths.add(this.path.getPath());
		storageServer.destoryStorageFolder(this.path.getVol_id(), null, paths);
		
	}

}
