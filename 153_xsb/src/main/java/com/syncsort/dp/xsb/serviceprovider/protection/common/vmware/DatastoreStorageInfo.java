package com.syncsort.dp.xsb.serviceprovider.protection.common.vmware;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

import java.util.ArrayList;
import java.util.List;

/** The storage behind a datastore: its volumes, each with the storage server or NetApp node holding it. */
public class DatastoreStorageInfo {

	private final List<StorageControllerAndVolume> controllerAndVolumes = new ArrayList<StorageControllerAndVolume>();

	public List<StorageControllerAndVolume> getControllerAndVolumes() {
		return controllerAndVolumes;
	}

	public static class StorageControllerAndVolume {

		private StorageServer storageServer;
		private NetappNode netappStorageController;
		private VolumeInfo volumeInfo;

		public StorageServer getStorageServer() {
			return storageServer;
		}

		public void setStorageServer(StorageServer storageServer) {
			this.storageServer = storageServer;
		}

		public NetappNode getNetappStorageController() {
			return netappStorageController;
		}

		public void setNetappStorageController(NetappNode netappStorageController) {
			this.netappStorageController = netappStorageController;
		}

		public VolumeInfo getVolumeInfo() {
			return volumeInfo;
		}

		public void setVolumeInfo(VolumeInfo volumeInfo) {
			this.volumeInfo = volumeInfo;
		}

		/** The name of the storage server, or else of the NetApp node, holding the volume. */
		public String getServerName() {
			if (storageServer != null) {
				return storageServer.getName();
			}
			return netappStorageController == null ? null : netappStorageController.getName();
		}
	}
}
