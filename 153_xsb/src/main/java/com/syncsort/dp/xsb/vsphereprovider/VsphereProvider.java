package com.syncsort.dp.xsb.vsphereprovider;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;
import com.syncsort.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.syncsort.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
import com.syncsort.dp.xsb.vsphereprovider.exception.VsphereCBTQueryException;
import com.syncsort.dp.xsb.vsphereprovider.exception.VsphereNoStatusFromProxy;
import com.syncsort.dp.xsb.vsphereprovider.type.VsphereClient;
import com.syncsort.dp.xsb.vsphereprovider.type.VsphereRestoreDisk;
import com.syncsort.dp.xsb.vsphereprovider.type.VsphereTrustManager;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * The vSphere provider: opens and closes sessions on vCenter or ESXi hosts over the vSphere web
 * services (yavijava), switches changed block tracking, and is where VM backups, copies and restores
 * through VADP proxies are started.
 */
public class VsphereProvider {

	/** Flags of a VM backup, or-ed into the backup flag the callers pass. */
	public enum BackupVMOptions {
		BACKUP_VM_OVERWRITE(1), BACKUP_VM_QUIESCE(2), BACKUP_VM_FULLMODE_VADP(4);

		private final int flag;

		BackupVMOptions(int flag) {
			this.flag = flag;
		}

		public int getFlag() {
			return flag;
		}
	}

	private static final String SDK_PATH = "/sdk";
	private static final String NO_DATA_MOVER = "Moving VM data through a VADP proxy is not known from the code: "
			+ "the proxy's backup and restore requests are not part of this repository";

	/**
	 * Logs in at https://host:port/sdk (http without SSL). With a trust manager the host's
	 * certificate must be one it trusts; without one any certificate is accepted.
	 */
	public VsphereClient openSession(String host, String username, String password, boolean ssl, String port,
			VsphereTrustManager trustManager) {
		try {
			URL url = new URL(ssl ? "https" : "http", host, Integer.parseInt(port), SDK_PATH);
			ServiceInstance si = trustManager != null ? new ServiceInstance(url, username, password, trustManager)
					: new ServiceInstance(url, username, password, true);
			VsphereClient client = new VsphereClient(si);
			client.setHostname(host);
			client.setUsername(username);
			client.setPassword(password);
			client.setSsl(ssl);
			client.setPort(port);
			client.setVsphereProvider(this);
			return client;
		} catch (RemoteException | java.net.MalformedURLException e) {
			throw new IllegalStateException("Login to " + host + " failed: " + e.getMessage(), e);
		}
	}

	public void closeSession(VsphereClient client) {
		if (client != null && client.getServiceInstance() != null) {
			client.getServiceInstance().getServerConnection().logout();
		}
	}

	public boolean isCBTEnabledOnVM(VirtualMachine vm) {
		VirtualMachineConfigInfo config = vm.getConfig();
		return config != null && Boolean.TRUE.equals(config.getChangeTrackingEnabled());
	}

	/** Switches changed block tracking off and waits for the reconfiguration. */
	public void disableCBT(VirtualMachine vm) throws RemoteException, InterruptedException {
		VirtualMachineConfigSpec spec = new VirtualMachineConfigSpec();
		spec.setChangeTrackingEnabled(false);
		Task task = vm.reconfigVM_Task(spec);
		String state = task.waitForTask();
		if (!Task.SUCCESS.equals(state)) {
			throw new IllegalStateException("Disabling changed block tracking on " + vm.getName() + " failed: " + state);
		}
	}

	/** A VM backup to storage through the VADP proxy of the candidate. */
	public VsphereBackupVmResult backup(String hypervisorSessionId, long jobSessionId, VsphereClient client,
			VsphereBackupVmResult previousBackup, JSONObject candidate, Map<String, String> datastoreNfsInfo,
			Map<String, List<String>> datastoreNfsInfos, Map<String, String> storageInfo, int backupFlag,
			int concurrent, int snapshotRetries, boolean fallbackToUnquiescedSnapshot, String snapshotName,
			List<String> excludedVirtualDisks, VsphereBackupVmUpdater callback, String policyName, String vmGroupId,
			boolean isVmc, ResourceSummaryObserver vmSummaryObserver, String vmKey, String vmUuid,
			String vmInstanceUuid, String vmName, int nfsVersion, String storageProxyIp, Storage storage)
			throws VsphereNoStatusFromProxy, VsphereCBTQueryException {
		throw new UnsupportedOperationException(NO_DATA_MOVER);
	}

	/** A VM copy to another vSphere server or datastores. */
	public VsphereBackupVmResult backupVm(String timestamp, VsphereClient sourceClient, String vmUuid,
			VsphereBackupVmResult previousBackup, VsphereClient destinationClient, String destinationFolderMoId,
			String destinationResourcePoolMoId, String destinationVmName, String proxySelection,
			List<String> excludedVirtualDisks, Map<String, String> datastoreNameMap, int backupFlag, int concurrent,
			int snapshotRetries, String policyName, VsphereBackupVmUpdater callback) {
		throw new UnsupportedOperationException(NO_DATA_MOVER);
	}

	/** A VM restore from storage through the given VADP proxy. */
	public void restore(String hypervisorSessionId, long jobSessionId, VsphereClient client, String vmUuid,
			String vmInstanceUuid, VadpProxyInfo proxy, Map<String, VsphereRestoreDisk> disks, int concurrent,
			VsphereBackupVmUpdater callback, String policyName, boolean isVmc, ManagedObjectReference vmMor,
			int retries, Storage storage) {
		throw new UnsupportedOperationException(NO_DATA_MOVER);
	}
}
