/*
 * Adapts a restore proxy to the hypervisor restore interface for vSphere. A caller first passes
 * the target VM through setVmId, which records its UUIDs and reference. restore then runs the
 * proxy's restore with a vSphere client opened for the proxy's session and closes that client
 * afterwards. Progress reported by the proxy flows through the nested Updater, which converts
 * vSphere results and disk entries into hypervisor types before forwarding them. copyConfigFiles
 * fetches a VM's vmx, vmxf and nvram files through the proxy from NFS or a samba share and uploads
 * them to a datastore folder with a file browser.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmUpdater;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorRestoreProxy;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.filebrowser.FileBrowser;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.proxy.RestoreProxy;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.vsphereprovider.backup.VsphereBackupDisk;
import com.syncsort.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.syncsort.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
import com.syncsort.dp.xsb.vsphereprovider.type.VsphereClient;
import com.vmware.vim25.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMwareRestoreProxy implements HypervisorRestoreProxy {


	/**
	 * Wraps the caller's updater so the vSphere restore code can report through it; cancellation,
	 * VM removal and proxy release are passed straight through.
	 */
	public static class Updater implements VsphereBackupVmUpdater {

		private final HypervisorBackupVmUpdater updater;

		public Updater(HypervisorBackupVmUpdater updater) {
			this.updater = updater;
		}

		@Override
		public boolean isCancelled() {
			return updater.isCancelled();
		}

		@Override
		public void updateStatus(VsphereBackupVmResult backupResult) {
				// Converted on every call, so each update forwards a new result object.
				HypervisorBackupVmResult hypervisorResult = vsphereBackupVmResultToHypervisorBackupVmResult(backupResult);
				updater.updateStatus(hypervisorResult);
		}

		@Override
		public void updateAccess(List<String> ipAddresses) {
		}


		@Override
		public void removeVMfromProxy(String jobSessionId, String vmName, String vmUniqueId) {
			updater.removeVMfromProxy(jobSessionId, vmName, vmUniqueId);
		}

		@Override
		public void releaseProxy(String reqId) {
			updater.releaseProxy(reqId);
		}

		public static HypervisorBackupVmResult vsphereBackupVmResultToHypervisorBackupVmResult(VsphereBackupVmResult vsphereResult) {

			HypervisorBackupVmResult result = new HypervisorBackupVmResult();

			// The vSphere status text becomes the hypervisor result's message.
			result.setMessage(vsphereResult.getStatus());
			result.setProcessedBytes(vsphereResult.getProcessedBytes());
			result.setPercentage(vsphereResult.getPercentage());
			result.setStartTime(vsphereResult.getStartTime());

			List<VsphereBackupDisk> vsphereDisks = vsphereResult.getDisks();
			List<HypervisorBackupDisk> disks = new ArrayList<>();
			// A null disk list yields an empty list, never null, on the hypervisor result.
			if( vsphereDisks != null) {
				vsphereDisks.stream().forEach(vsphereDisk -> disks.add(vsphereBackupDiskToHypervisorBackupDisk(vsphereDisk)));
			}
			result.setDisks(disks);

			return result;
		}

		public static HypervisorBackupDisk vsphereBackupDiskToHypervisorBackupDisk(VsphereBackupDisk vsphereDisk) {

			HypervisorBackupDisk disk = new HypervisorBackupDisk();

			disk.setSourceUuid(vsphereDisk.getSourceUuid());
			disk.setProcessedBytes(vsphereDisk.getProcessedBytes());
			disk.setStatus(vsphereDisk.getStatus());
			// Only the source-side transport mode is carried over.
			disk.setTransportMode(vsphereDisk.getSrcTransportMode());

			return disk;
		}

	}

	private final VMwareManagementServer server;
	private final RestoreProxy proxy;

	/**
	 * Set by setVmId and passed to the proxy on restore; null until a VMware VM has been given.
	 */
	private String vmUuid;
	private String vmInstanceUuid;
	private ManagedObjectReference vmMor;
	/**
	 * Set after the first removeVm so later calls do nothing.
	 */
	private boolean removed;

	private static final Logger logger = LoggerFactory.getLogger(VMwareRestoreProxy.class);

	public VMwareRestoreProxy(VMwareManagementServer server, RestoreProxy proxy) {
		this.server = server;
		this.proxy = proxy;
	}

	@Override
	public String getId() {
		return proxy.getId();
	}

	@Override
	public String getName() {
		return proxy.getName();
	}

	@Override
	public void setVmId(HypervisorVirtualMachine vm) {
		// Any other VM type leaves the stored identifiers unchanged.
		if (vm instanceof VMwareVirtualMachine) {
			VMwareVirtualMachine vmwareVm = (VMwareVirtualMachine) vm;
			vmUuid = vmwareVm.getUuid();
			vmInstanceUuid = vmwareVm.getProps().getString("config.instanceUuid");
			vmMor = vmwareVm.getMor();
		}
	}

	@Override
	public String copyConfigFiles(String vmKey, long jobSessionId, List<String> nfsHosts, String nfsPath,
			String sourcePath, String destDatacenterKey,
			String destPath, boolean storageProxyAssigned, Storage storage,
			String proxyAddress, ApplicationUtils applicationUtils, String webSessionId) {

		ApplicationCredentials.Credentials credentials = null;

		// Credentials are fetched only when the storage's server has transport encryption enabled;
		// otherwise they stay null and the request carries only the NFS hosts and path.
		if (storage != null && storage.getStorageServer(storage.getStorageServerId()) != null && storage.getStorageServer(storage.getStorageServerId()).isTransportEncryptionEnabled()) {
			logger.info("copyConfigFiles: Using Credentials to create samba share ...");

			try {
				String userIdHref = "http://localhost:8082/api/identity/user/"+ storage.getUserId();
				AppServer tmpAppSrv = new AppServer(proxyAddress, "linux", "vmware");
				int accessCount = 100;

				// A failure here stops the copy with an XSBException naming the storage.
				credentials = applicationUtils.getCredentialsFromHref(userIdHref, tmpAppSrv, webSessionId, accessCount);
			} catch (Exception e) {
				throw new XSBException("Failed to get credentials for samba share for storage server " + storage.getName(), e);
			}
		} else {
			logger.info("copyConfigFiles: Using NFS ...");
		}

		// Download the configuration files from proxy
		RestoreProxy.GetConfigFilesResponse response = downloadConfigFilesFromProxy(vmKey, jobSessionId, nfsHosts, nfsPath,
				sourcePath, storageProxyAssigned, credentials);
		// Upload the configuration files to datastore.
		uploadConfigFilesToDatastore(destDatacenterKey, destPath, response);

		// Returns the host reported in the proxy's response.
		return response.getHost();
	}

	public RestoreProxy.GetConfigFilesResponse downloadConfigFilesFromProxy(String vmKey, long jobSessionId, List<String> nfsHosts, String nfsPath,
			String sourcePath, boolean storageProxyAssigned, ApplicationCredentials.Credentials credentials) {
		try {
			RestoreProxy.GetConfigFilesRequest.NfsInfo nfsInfo = new RestoreProxy.GetConfigFilesRequest.NfsInfo(nfsHosts, nfsPath, credentials);
			String vmxPath = sourcePath;
			// Sibling file names come from the vmx path: e.g. vm/a.vmx gives vm/a.vmxf and, by
			// dropping the last three characters, vm/a.nvram; a path shorter than three characters
			// throws, and the exception is wrapped below.
			String vmxfPath = vmxPath + "f";
			String nvramPath = vmxPath.substring(0, vmxPath.length() - 3) + "nvram";
			RestoreProxy.GetConfigFilesRequest request = new RestoreProxy.GetConfigFilesRequest(vmKey, jobSessionId, nfsInfo, vmxPath, vmxfPath, nvramPath, storageProxyAssigned);
			RestoreProxy.GetConfigFilesResponse response = proxy.getConfigFiles(request);
			return response;
		} catch (Exception e) {
			throw new HypervisorException(server, "Failed to download config files from proxy", e);
		}
	}

	public void uploadConfigFilesToDatastore(String destDatacenterKey, String destPath, RestoreProxy.GetConfigFilesResponse response) {
		VMwareDatacenter datacenter = server.getDatacenter(destDatacenterKey);
		// Drops the first character of the datacenter path, e.g. /DC1 becomes DC1.
		String dcPath = datacenter.getPath().substring(1);
		String dsName = VMwareUtil.getDatastoreNameFromPath(destPath);
		String path = VMwareUtil.getFilePath(destPath);

		FileBrowser fb;
		try {
			fb = new FileBrowser(server);
		} catch (Exception e) {
			throw new HypervisorException(server, "Failed to create file browser.", e);
		}

		// Each file is written under the destination folder using only its file name from the
		// proxy's path; a null body is skipped.
		uploadFileToDatastore(fb, dcPath, dsName, getPath(path, response.getVmxPath()), response.getVmxData());
		uploadFileToDatastore(fb, dcPath, dsName, getPath(path, response.getVmxfPath()), response.getVmxfData());
		uploadFileToDatastore(fb, dcPath, dsName, getPath(path, response.getNvramPath()), response.getNvramData());
	}

	public static String getPath(String path, String file) {
		// Plain concatenation with no separator, so path must already end with one.
		String newPath = path + VMwareUtil.getFileName(file);
		return newPath;
	}

	public void uploadFileToDatastore(FileBrowser fb, String dcPath, String dsName, String path, String data) {
		// A file the proxy did not return is skipped rather than treated as an error.
		if (data == null) {
			return;
		}
		try {
			fb.upload(dcPath, dsName, path, data);
		} catch (Exception e) {
			throw new HypervisorException(server, "Failed to upload config files from proxy", e);
		}
	}

	@Override
	public List<String> getAddresses() {
		return proxy.getAddresses();
	}

	@Override
	public void updateEsxHostnameMapping() {
		server.updateEsxHostnameMappingForRestoreProxy(getId());
	}

	@Override
	public void updateDiskInfo(Collection<DiskInfo> updatedDiskInfo) {
		proxy.updateDiskInfo(updatedDiskInfo);
	}

	@Override
	public RestoreResult restore(HypervisorBackupVmUpdater updater, Storage storage) {
		Updater proxyUpdater = new Updater(updater);
		VsphereClient client = null;
		try {
			// The client is tied to the session id in the proxy's VM info and is closed in finally
			// even when the restore fails.
			client = server.getVsphereClient(proxy.getVmInfo().getSessionId());
			boolean isVmc = proxy.getVmInfo().isVmc();
			RestoreProxy.RestoreResult result = proxy.restore(client, vmUuid, vmInstanceUuid, proxyUpdater, isVmc, vmMor, storage);
			return getResult(result);

		} catch (Exception e) {
			// Uses the cause's message when it has one, else a generic text.
			throw new HypervisorException(server, (e.getMessage() != null? e.getMessage(): "Failed to restore VM"), e);
		} finally {
			if (client != null) {
				server.closeVsphereClient(client);
			}
		}
	}

	public RestoreResult getResult(RestoreProxy.RestoreResult result) {
		return null;
	}

	@Override
	public void removeVm() {
		// Keeps the VM from being removed from the proxy twice.
		if (!removed) {
			proxy.removeVm();
			removed = true;
		}
	}
}
