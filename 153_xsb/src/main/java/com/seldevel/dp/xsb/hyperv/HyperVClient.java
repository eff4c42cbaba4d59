/*
 * Drives a Hyper-V host and its storage, processes and failover cluster over one shared
 * WsmanConnection by building WQL text or WMI object paths and sending them as enumerations, gets
 * or method calls. Enumerations come back as property maps, and CimMapper turns them into the
 * typed classes. Some callers keep the raw maps so they can edit and send back an instance. Every
 * method call goes through invokeNoWait, which rejects any ReturnValue other than 0 and 4096, and
 * most go through invoke, which also polls the returned job once a second until it ends. Export,
 * migration and VHD validation take the job themselves and either hand it back or wait with a
 * deadline. Service singletons are found again on each call rather than cached.
 */
package com.seldevel.dp.xsb.hyperv;

import com.seldevel.dp.xsb.cim.CimMapper;
import com.seldevel.dp.xsb.cim.WMIJob;
import com.seldevel.dp.xsb.cim.wmi.cimv2.CIM_DataFile;
import com.seldevel.dp.xsb.cim.wmi.cimv2.WIN32_ComputerSystem;
import com.seldevel.dp.xsb.cim.wmi.cimv2.WIN32_Directory;
import com.seldevel.dp.xsb.cim.wmi.cimv2.WIN32_OperatingSystem;
import com.seldevel.dp.xsb.cim.wmi.cimv2.Win32_DiskDrive;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_Disk;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_InitiatorPort;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_Partition;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_StorageSetting;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_Volume;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_iSCSISession;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_iSCSITarget;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_iSCSITargetPortal;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_AvailableDisk;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Cluster;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_ClusterDiskPartition;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Disk;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Network;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_NetworkInterface;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Node;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Resource;
import com.seldevel.dp.xsb.cim.wmi.virtualization.CIM_ResourceAllocationSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_ComputerSystem;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_EthernetPortAllocationSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_KvpExchangeComponent;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_ResourceAllocationSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_StorageAllocationSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_VirtualEthernetSwitch;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_VirtualHardDiskSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_VirtualSystemReferencePoint;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_VirtualSystemSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_GuestNetworkAdapterConfiguration;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_Job;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_MemorySettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_MigrateJob;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_PlannedComputerSystem;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_ProcessorSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_VirtualHardDiskState;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_VirtualSystemCollection;
import com.seldevel.dp.xsb.hyperv.type.VDiskAddInfo;

import intel.management.wsman.WsmanConnection;
import intel.management.wsman.WsmanException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * A Hyper-V host (or failover cluster node) reached over WS-Management: its VMs, snapshots, virtual
 * disks and switches (root\virtualization\v2), disks, partitions, volumes and iSCSI (root\Microsoft\Windows\Storage),
 * files and processes (root\cimv2) and the cluster (root\MSCluster), through WQL queries and WMI methods.
 * A method that starts a job (return value 4096) is waited for, except where a job is handed back.
 */
public class HyperVClient {

	/**
	 * The namespaces are written with forward slashes for the connection, while namespaceOf looks
	 * for the backslash form inside object paths.
	 */
	static final String V2 = "root/virtualization/v2";
	static final String CIMV2 = "root/cimv2";
	static final String STORAGE = "root/Microsoft/Windows/Storage";
	static final String CLUSTER = "root/MSCluster";

	/**
	 * A WMI system property that holds the full object path of each enumerated instance; pathOf
	 * and the association walks read it to chain one query into the next.
	 */
	private static final String PATH = "__PATH";
	/**
	 * A ReturnValue meaning the method goes on running as a job whose reference is in the output's
	 * Job parameter; invokeNoWait accepts it alongside 0.
	 */
	private static final int JOB_STARTED = 4096;
	/**
	 * The pause between polls, used both for WMI jobs and for waiting on a host process.
	 */
	private static final long JOB_POLL_MS = 1000;
	/**
	 * 300,000 ms, that is 300 s; this caps only validateVHD, and its timeout message divides by
	 * 1000 to print 300.
	 */
	private static final long VALIDATE_TIMEOUT_MS = 300_000;
	/**
	 * Realized, snapshot and planned settings of one VM all share its VirtualSystemIdentifier, so
	 * this type is what picks the VM's current settings.
	 */
	private static final String REALIZED = "Microsoft:Hyper-V:System:Realized";
	/**
	 * The % wildcard makes this one fragment match every snapshot type under the prefix, whatever
	 * follows the last colon.
	 */
	private static final String SNAPSHOT_TYPES = "VirtualSystemType LIKE 'Microsoft:Hyper-V:Snapshot:%'";
	/**
	 * RequestedState values for RequestStateChange: startVM sends 2 and a forced stopVM sends 3.
	 */
	private static final int VM_STATE_ENABLED = 2;
	private static final int VM_STATE_DISABLED = 3;
	/**
	 * The snapshot type used by the two-argument createSnapshot.
	 */
	private static final int SNAPSHOT_FULL = 2;
	/**
	 * MigrationType values placed in MigrationSettingData: vmMigrate uses the first with a
	 * destination host, while storageMigrate and vdiskMigrate use the second with none.
	 */
	private static final int MIGRATION_VM_AND_STORAGE = 32771;
	private static final int MIGRATION_STORAGE = 32769;

	/**
	 * Every call of every method goes through this one connection, and the class adds no locking
	 * of its own around it.
	 */
	private final WsmanConnection connection;
	/**
	 * Never null after construction, because a null argument is replaced by an empty map.
	 */
	private final Map<String, String> options;

	public HyperVClient(WsmanConnection connection, Map<String, String> options) {
		this.connection = connection;
		this.options = options == null ? new HashMap<>() : options;
	}

	/**
	 * Closes the shared connection; every other method reaches the host through it, so call this
	 * only when done with the client.
	 */
	public void close() {
		connection.close();
	}

	// ---- WMI primitives

	private <T> List<T> query(String namespace, Class<T> type, String wql) {
		// One enumeration and a mapping of each returned property map into an instance of type, in
		// the order the host returns them.
		return CimMapper.toList(type, connection.enumerate(namespace, wql));
	}

	/**
	 * Gives null when nothing matches, so callers that read a field straight off the result need
	 * the instance to exist.
	 */
	private <T> T first(String namespace, Class<T> type, String wql) {
		List<T> found = query(namespace, type, wql);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Used where the caller needs __PATH or other untyped properties, or wants to change an
	 * instance and send the whole map back.
	 */
	private List<Map<String, Object>> instances(String namespace, String wql) {
		return connection.enumerate(namespace, wql);
	}

	/**
	 * Unlike first, a miss here throws and names the WQL; with several matches only the first
	 * one's path is used.
	 */
	private String pathOf(String namespace, String wql) {
		List<Map<String, Object>> found = instances(namespace, wql);
		if (found.isEmpty()) {
			throw new WsmanException("Not found: " + wql);
		}
		return String.valueOf(found.get(0).get(PATH));
	}

	/**
	 * Each service class is expected to have a single instance, so SELECT * gives its path; every
	 * service call therefore costs one extra enumeration.
	 */
	private String servicePath(String className) {
		return pathOf(V2, "SELECT * FROM " + className);
	}

	/** WQL string literal quoting. */
	private static String q(String value) {
		return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	/**
	 * Gives a one-key object path with the value in double quotes and backslashes and quotes
	 * escaped; for example a Win32_Directory whose Name is C:\VMs becomes
	 * Win32_Directory.Name="C:\\VMs".
	 */
	private static String objectPath(String className, String key, String value) {
		return className + "." + key + "=\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/**
	 * The two-key path of a VM; the name goes in without escaping, so it must hold no double quote
	 * or backslash.
	 */
	private static String vmPath(String vmName) {
		return "Msvm_ComputerSystem.CreationClassName=\"Msvm_ComputerSystem\",Name=\"" + vmName + "\"";
	}

	/**
	 * Takes alternating name and value arguments; the LinkedHashMap keeps them in the order given,
	 * and no arguments give an empty map. An odd count throws ArrayIndexOutOfBoundsException on
	 * the last name, and a non-String name throws ClassCastException.
	 */
	private static Map<String, Object> params(Object... nameValues) {
		Map<String, Object> params = new LinkedHashMap<>();
		for (int i = 0; i < nameValues.length; i += 2) {
			params.put((String) nameValues[i], nameValues[i + 1]);
		}
		return params;
	}

	/** Invokes and waits for a job it starts; a return value other than 0 fails. */
	private Map<String, Object> invoke(String namespace, String path, String method, Map<String, Object> input) {
		// Gives the method's own output, such as ResultingResourceSettings, not the job's; the job
		// only decides whether to throw.
		Map<String, Object> output = invokeNoWait(namespace, path, method, input);
		Object job = output.get("Job");
		// Job is present only when the method runs on; the loop sleeps before each update so
		// isDone reflects fresh state. There is no deadline here, so the wait lasts as long as the
		// job runs.
		if (job != null) {
			WMIJob started = new WMIJob(connection, namespace, job.toString());
			while (!started.isDone()) {
				sleep();
				started.update();
			}
			// A finished but failed job is turned into a WsmanException carrying the job's own
			// error message.
			if (started.isFailed()) {
				throw new WsmanException(method + " failed: " + started.getErrorMessage());
			}
		}
		return output;
	}

	private Map<String, Object> invokeNoWait(String namespace, String path, String method, Map<String, Object> input) {
		// A null input becomes an empty map, so the connection always gets a parameter map.
		Map<String, Object> output = connection.invoke(namespace, path, method, input == null ? params() : input);
		// A missing ReturnValue counts as 0, and parsing the string form accepts a numeric or a
		// string value; a non-numeric value throws NumberFormatException.
		int returnValue = Integer.parseInt(String.valueOf(output.getOrDefault("ReturnValue", "0")));
		// Only 0 (done) and 4096 (job started) pass; for example a ReturnValue of 32775 throws
		// with the method name and the target path.
		if (returnValue != 0 && returnValue != JOB_STARTED) {
			throw new WsmanException(method + " on " + path + " returned " + returnValue);
		}
		return output;
	}

	/**
	 * Gives null when the method returned no Job, such as a call that completed with 0.
	 */
	private static String jobPath(Map<String, Object> output) {
		Object job = output.get("Job");
		return job == null ? null : job.toString();
	}

	/**
	 * Restores the interrupt flag before throwing, so code further up still sees the thread as
	 * interrupted, and turns the checked exception into an unchecked WsmanException.
	 */
	private static void sleep() {
		try {
			Thread.sleep(JOB_POLL_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new WsmanException("Interrupted while waiting for a WMI job", e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T result(Class<T> type, Object value) {
		// Embedded-instance output parameters come back as maps; null or any other value gives
		// null instead of a mapped object.
		return value instanceof Map ? CimMapper.toObject(type, (Map<String, Object>) value) : null;
	}

	/**
	 * Reads one instance by its path, with the namespace worked out from the path text.
	 */
	public <T> T getObjectByPath(Class<T> type, String path) {
		return CimMapper.toObject(type, connection.get(namespaceOf(path), path));
	}

	private static String namespaceOf(String path) {
		// Checks cluster, then storage, then cimv2, and falls back to virtualization; for example
		// MSFT_Volume.ObjectId="x" starts with msft_ and gives STORAGE, and an Msvm_ or
		// CIM_ResourceAllocationSettingData path matches nothing and gives V2. Of the CIM_
		// classes, only CIM_DataFile is sent to cimv2.
		String lower = path.toLowerCase();
		if (lower.contains("root\\mscluster") || lower.startsWith("mscluster_")) {
			return CLUSTER;
		}
		if (lower.contains("root\\microsoft\\windows\\storage") || lower.startsWith("msft_")) {
			return STORAGE;
		}
		if (lower.contains("root\\cimv2") || lower.startsWith("win32_") || lower.startsWith("cim_datafile")) {
			return CIMV2;
		}
		return V2;
	}

	// ---- host

	public WIN32_OperatingSystem getOS() {
		return first(CIMV2, WIN32_OperatingSystem.class, "SELECT * FROM Win32_OperatingSystem");
	}

	public WIN32_ComputerSystem getSystem() {
		return first(CIMV2, WIN32_ComputerSystem.class, "SELECT * FROM Win32_ComputerSystem");
	}

	/**
	 * Selects only UUID; gives null when there is no product instance, and the string "null" when
	 * the property is absent.
	 */
	public String getUUID() {
		List<Map<String, Object>> products = instances(CIMV2, "SELECT UUID FROM Win32_ComputerSystemProduct");
		return products.isEmpty() ? null : String.valueOf(products.get(0).get("UUID"));
	}

	/** Whether the host's Windows version is at least major.minor. */
	public boolean checkOSVersion(int major, int minor) {
		// Only the first two dot-separated parts count, so a build number is ignored. For example,
		// Version 6.3.9600 with checkOSVersion(6, 2) gives 6 == 6 and 3 >= 2, so true, while
		// checkOSVersion(10, 0) gives false because 6 < 10. A one-part version is read as minor 0.
		String[] version = getOS().Version.split("\\.");
		int hostMajor = Integer.parseInt(version[0]);
		int hostMinor = version.length > 1 ? Integer.parseInt(version[1]) : 0;
		return hostMajor > major || (hostMajor == major && hostMinor >= minor);
	}

	public MSVM_ComputerSystem getHost() {
		// The host shares the Msvm_ComputerSystem class with its VMs, and the Caption tells the
		// two apart, as getVMList filters on 'Virtual Machine'.
		return first(V2, MSVM_ComputerSystem.class, "SELECT * FROM Msvm_ComputerSystem WHERE Caption='Hosting Computer System'");
	}

	// ---- processes and files

	/** Starts a command line on the host; gives its process id. */
	public String execCmd(String commandLine) {
		// Create is called on the class path, not on an instance, and returns as soon as the
		// process is started; the id is given as a string, or "null" if absent.
		Map<String, Object> output = invoke(CIMV2, "Win32_Process", "Create", params("CommandLine", commandLine));
		return String.valueOf(output.get("ProcessId"));
	}

	/** Waits until the process has ended. */
	public void waitProcess(String processId) {
		// Polls once a second until no process with the id remains, with no deadline.
		// Long.parseLong keeps the unquoted id in the WQL numeric, and a non-numeric id throws
		// NumberFormatException.
		while (!instances(CIMV2, "SELECT ProcessId FROM Win32_Process WHERE ProcessId=" + Long.parseLong(processId)).isEmpty()) {
			sleep();
		}
	}

	private void runAndWait(String commandLine) {
		// Only the end of the process is awaited; its exit code is not read.
		waitProcess(execCmd(commandLine));
	}

	public WIN32_Directory getDirectory(String path) {
		// Name is the full path, quoted by q, for example C:\VMs becomes 'C:\\VMs'; null means no
		// such directory.
		return first(CIMV2, WIN32_Directory.class, "SELECT * FROM Win32_Directory WHERE Name=" + q(path));
	}

	public void createDirectory(String path) {
		// The path is wrapped in double quotes so that a path with spaces stays one argument to
		// mkdir, and the call returns only once cmd.exe has ended.
		runAndWait("cmd.exe /c mkdir \"" + path + "\"");
	}

	public void deleteDirectory(String path) {
		invoke(CIMV2, objectPath("Win32_Directory", "Name", path), "Delete", null);
	}

	public void deleteFile(String path) {
		invoke(CIMV2, objectPath("CIM_DataFile", "Name", path), "Delete", null);
	}

	public void renameFile(String path, String newPath) {
		// FileName is the full new path, not just a new file name.
		invoke(CIMV2, objectPath("CIM_DataFile", "Name", path), "Rename", params("FileName", newPath));
	}

	public void copyFile(String path, String destination) {
		invoke(CIMV2, objectPath("CIM_DataFile", "Name", path), "Copy", params("FileName", destination));
	}

	/** The files directly in a directory. */
	public List<CIM_DataFile> getFiles(String directory) {
		// ResultClass=CIM_DataFile keeps only files directly associated with the directory and
		// leaves out subdirectories.
		return query(CIMV2, CIM_DataFile.class, "ASSOCIATORS OF {" + objectPath("Win32_Directory", "Name", directory)
				+ "} WHERE ResultClass=CIM_DataFile");
	}

	/** The share's size and free space are not offered by WMI for a remote SMB share. */
	public long getSmbShareSize(String sharePath) {
		// This always throws UnsupportedOperationException, so callers must expect it for every
		// share.
		throw new UnsupportedOperationException("The size of SMB share " + sharePath + " cannot be read over WMI");
	}

	public long getSmbShareFreeSpace(String sharePath) {
		// This always throws, the same as getSmbShareSize.
		throw new UnsupportedOperationException("The free space of SMB share " + sharePath + " cannot be read over WMI");
	}

	// ---- VMs

	public List<MSVM_ComputerSystem> getVMList() {
		// The Caption filter leaves the host's own entry out of the list.
		return query(V2, MSVM_ComputerSystem.class, "SELECT * FROM Msvm_ComputerSystem WHERE Caption='Virtual Machine'");
	}

	public MSVM_ComputerSystem getVM(String vmName) {
		// This matches Name, the same key that vmPath uses, and has no Caption filter.
		return first(V2, MSVM_ComputerSystem.class, "SELECT * FROM Msvm_ComputerSystem WHERE Name=" + q(vmName));
	}

	public MSVM_ComputerSystem getVMByName(String displayName) {
		// ElementName is the display name, which can repeat, so with several matches only the
		// first returned is given.
		return first(V2, MSVM_ComputerSystem.class,
				"SELECT * FROM Msvm_ComputerSystem WHERE Caption='Virtual Machine' AND ElementName=" + q(displayName));
	}

	public void startVM(String vmName) {
		// invoke waits for the state change job, so the call returns after the host has finished
		// the request.
		invoke(V2, vmPath(vmName), "RequestStateChange", params("RequestedState", VM_STATE_ENABLED));
	}

	/** Turns the VM off, or with force false asks its guest to shut down. */
	public void stopVM(String vmName, boolean force) {
		// With force, the VM is switched off without involving the guest. Without it, the shutdown
		// request goes to the VM's Msvm_ShutdownComponent, and pathOf throws if the VM has none.
		if (force) {
			invoke(V2, vmPath(vmName), "RequestStateChange", params("RequestedState", VM_STATE_DISABLED));
		} else {
			String shutdown = pathOf(V2, "SELECT * FROM Msvm_ShutdownComponent WHERE SystemName=" + q(vmName));
			invoke(V2, shutdown, "InitiateShutdown", params("Force", false, "Reason", "Shut down by the backup server"));
		}
	}

	public void deleteVM(String vmName) {
		// DestroySystem runs on the management service with the VM's path and is waited for.
		invoke(V2, servicePath("Msvm_VirtualSystemManagementService"), "DestroySystem", params("AffectedSystem", vmPath(vmName)));
	}

	public MSVM_VirtualSystemSettingData getVMSetting(String vmName) {
		// Gives the current settings of the VM, not those of any snapshot or planned system, or
		// null if none exist.
		return first(V2, MSVM_VirtualSystemSettingData.class, "SELECT * FROM Msvm_VirtualSystemSettingData WHERE VirtualSystemIdentifier="
				+ q(vmName) + " AND VirtualSystemType=" + q(REALIZED));
	}

	public void modifyVMSetting(MSVM_VirtualSystemSettingData setting) {
		invoke(V2, servicePath("Msvm_VirtualSystemManagementService"), "ModifySystemSettings", params("SystemSettings", setting));
	}

	/** The InstanceID prefix of the resources of a VM (by name) or of a settings object (by InstanceID). */
	private static String resourcePrefix(String vmOrSettingId) {
		// Builds a LIKE pattern matching every InstanceID that starts with the VM id or settings
		// id; a value without the Microsoft: prefix gets it. Brackets are escaped first so that
		// the brackets added for % and _ are not escaped again. For example ab_1 gives
		// 'Microsoft:ab[_]1%'.
		String id = vmOrSettingId.startsWith("Microsoft:") ? vmOrSettingId : "Microsoft:" + vmOrSettingId;
		return q(id.replace("[", "[[]").replace("%", "[%]").replace("_", "[_]") + "%");
	}

	public List<MSVM_StorageAllocationSettingData> getVmDisks(String vmOrSettingId) {
		// ResourceType 31 is the same type addVmDisks gives the disk file, so the drive entries of
		// type 17 are not listed.
		return query(V2, MSVM_StorageAllocationSettingData.class, "SELECT * FROM Msvm_StorageAllocationSettingData WHERE ResourceType=31 AND InstanceID LIKE "
				+ resourcePrefix(vmOrSettingId));
	}

	public MSVM_StorageAllocationSettingData getVirtualDisk(String instanceId) {
		return first(V2, MSVM_StorageAllocationSettingData.class, "SELECT * FROM Msvm_StorageAllocationSettingData WHERE InstanceID=" + q(instanceId));
	}

	/** The pass-through (physical) disk drives of a VM. */
	public List<MSVM_ResourceAllocationSettingData> getRdmDisks(String vmName) {
		// Pass-through drives are told apart by their ResourceSubType within the VM's resource
		// prefix.
		return query(V2, MSVM_ResourceAllocationSettingData.class, "SELECT * FROM Msvm_ResourceAllocationSettingData WHERE ResourceSubType="
				+ q("Microsoft:Hyper-V:Physical Disk Drive") + " AND InstanceID LIKE " + resourcePrefix(vmName));
	}

	public List<MSVM_ResourceAllocationSettingData> getVMResources(String vmName) {
		// Every resource settings object under the prefix, of any type.
		return query(V2, MSVM_ResourceAllocationSettingData.class,
				"SELECT * FROM Msvm_ResourceAllocationSettingData WHERE InstanceID LIKE " + resourcePrefix(vmName));
	}

	public List<MSVM_EthernetPortAllocationSettingData> getNetConnections(String vmName) {
		return query(V2, MSVM_EthernetPortAllocationSettingData.class,
				"SELECT * FROM Msvm_EthernetPortAllocationSettingData WHERE InstanceID LIKE " + resourcePrefix(vmName));
	}

	public Msvm_ProcessorSettingData getVMProcessorSetting(String vmName) {
		// There is no type filter beyond the class, so this gives the first match or null.
		return first(V2, Msvm_ProcessorSettingData.class, "SELECT * FROM Msvm_ProcessorSettingData WHERE InstanceID LIKE " + resourcePrefix(vmName));
	}

	public Msvm_MemorySettingData getVMMemorySetting(String vmName) {
		return first(V2, Msvm_MemorySettingData.class, "SELECT * FROM Msvm_MemorySettingData WHERE InstanceID LIKE " + resourcePrefix(vmName));
	}

	public MSVM_KvpExchangeComponent getKvpExchangeComponent(String vmName) {
		// Matched by SystemName, which holds the VM's Name; null if the VM has none.
		return first(V2, MSVM_KvpExchangeComponent.class, "SELECT * FROM Msvm_KvpExchangeComponent WHERE SystemName=" + q(vmName));
	}

	public Msvm_GuestNetworkAdapterConfiguration getGuestNetworkConfiguration(CIM_ResourceAllocationSettingData nic) {
		// The adapter's settings path is always built with the synthetic port class, whatever
		// subclass nic is, and walked to its guest configuration; null when none is associated.
		return first(V2, Msvm_GuestNetworkAdapterConfiguration.class, "ASSOCIATORS OF {"
				+ objectPath("Msvm_SyntheticEthernetPortSettingData", "InstanceID", nic.InstanceID)
				+ "} WHERE ResultClass=Msvm_GuestNetworkAdapterConfiguration");
	}

	/** Connects each NIC (by its InstanceID) to the switch (by its Name) the map gives. */
	public void updateVMNetworks(String vmSettingId, Map<String, String> nicToSwitch) {
		// Every changed connection is collected and sent in one ModifyResourceSettings call, and
		// no call is made when nothing matched.
		List<Object> changed = new ArrayList<>();
		// Inside this loop the variable named connection is the port allocation object and hides
		// the WS-Management connection field.
		for (MSVM_EthernetPortAllocationSettingData connection : getNetConnections(vmSettingId)) {
			for (Map.Entry<String, String> entry : nicToSwitch.entrySet()) {
				// Parent holds the object path of the adapter's port settings, which contains the
				// NIC's InstanceID, so a substring test links the two.
				if (connection.Parent != null && connection.Parent.contains(entry.getKey())) {
					// HostResource is replaced by a one-element array, for example a map value sw1
					// gives Msvm_VirtualEthernetSwitch.Name="sw1".
					connection.HostResource = new String[] { objectPath("Msvm_VirtualEthernetSwitch", "Name", entry.getValue()) };
					changed.add(connection);
				}
			}
		}
		if (!changed.isEmpty()) {
			invoke(V2, servicePath("Msvm_VirtualSystemManagementService"), "ModifyResourceSettings", params("ResourceSettings", changed));
		}
	}

	/** Lets Hyper-V give the VM's network adapters their MAC addresses. */
	public void setNicsAsDynamic(String vmSettingId) {
		// Raw maps are used so that every other property of each adapter goes back unchanged and
		// only StaticMacAddress is switched to false.
		List<Map<String, Object>> nics = instances(V2, "SELECT * FROM Msvm_SyntheticEthernetPortSettingData WHERE InstanceID LIKE "
				+ resourcePrefix(vmSettingId));
		for (Map<String, Object> nic : nics) {
			nic.put("StaticMacAddress", false);
		}
		// Skips the service call when the VM has no synthetic adapters.
		if (!nics.isEmpty()) {
			invoke(V2, servicePath("Msvm_VirtualSystemManagementService"), "ModifyResourceSettings", params("ResourceSettings", nics));
		}
	}

	/** Adds a synthetic disk drive per disk on its controller and unit, with the disk file in it. */
	public List<MSVM_StorageAllocationSettingData> addVmDisks(String vmSettingId, List<VDiskAddInfo> disks, boolean readOnly) {
		// Each disk takes two AddResourceSettings calls in order: first the drive of type 17 on
		// its controller and unit, and then the disk file of type 31 whose Parent is that new
		// drive, so the file cannot be added before the drive exists.
		String service = servicePath("Msvm_VirtualSystemManagementService");
		String configuration = objectPath("Msvm_VirtualSystemSettingData", "InstanceID", vmSettingId);
		List<MSVM_StorageAllocationSettingData> added = new ArrayList<>();
		for (VDiskAddInfo disk : disks) {
			// AddressOnParent is sent as a string, for example unit number 0 gives "0".
			Map<String, Object> drive = params("ResourceType", 17, "ResourceSubType", "Microsoft:Hyper-V:Synthetic Disk Drive",
					"Parent", objectPath("Msvm_ResourceAllocationSettingData", "InstanceID", disk.getControllerId()),
					"AddressOnParent", String.valueOf(disk.getUnitNumber()));
			Map<String, Object> driveOut = invoke(V2, service, "AddResourceSettings",
					params("AffectedConfiguration", configuration, "ResourceSettings", List.of(drive)));
			// readOnly is sent as 1 in HostResourceBlockCache, otherwise 0, and HostResource is a
			// one-element list holding the file path.
			Map<String, Object> file = params("ResourceType", 31, "ResourceSubType", "Microsoft:Hyper-V:Virtual Hard Disk",
					"Parent", first(driveOut.get("ResultingResourceSettings")), "HostResource", List.of(disk.getPath()),
					"HostResourceBlockCache", readOnly ? 1 : 0);
			Map<String, Object> fileOut = invoke(V2, service, "AddResourceSettings",
					params("AffectedConfiguration", configuration, "ResourceSettings", List.of(file)));
			// Each added file setting is read back by its resulting path, so the list follows the
			// input order. If a later disk fails, the earlier ones stay added and the exception
			// propagates.
			added.add(getObjectByPath(MSVM_StorageAllocationSettingData.class, first(fileOut.get("ResultingResourceSettings"))));
		}
		return added;
	}

	/**
	 * Resulting references may come as a list or a single value: a non-empty List gives its first
	 * element, any other non-null value, an empty list included, its toString form, and null gives
	 * null.
	 */
	private static String first(Object references) {
		if (references instanceof List && !((List<?>) references).isEmpty()) {
			return String.valueOf(((List<?>) references).get(0));
		}
		return references == null ? null : references.toString();
	}

	/** Removes resources (by InstanceID) from the VM. */
	public void removeVmDisks(String vmSettingId, List<String> instanceIds) {
		// Every id is addressed through the Msvm_ResourceAllocationSettingData class, and all
		// removals go in one call that is waited for; an empty list still makes the call.
		List<String> paths = new ArrayList<>();
		for (String id : instanceIds) {
			paths.add(objectPath("Msvm_ResourceAllocationSettingData", "InstanceID", id));
		}
		invoke(V2, servicePath("Msvm_VirtualSystemManagementService"), "RemoveResourceSettings", params("ResourceSettings", paths));
	}

	public Msvm_PlannedComputerSystem importVM(String configurationPath, String snapshotFolder, boolean newIdentifier,
			String name, Map<String, String> networkMap) {
		// The import creates a planned system that exists apart from the VMs until
		// realizePlannedVM turns it into one; ImportedSystem is that planned system's path.
		Map<String, Object> output = invoke(V2, servicePath("Msvm_VirtualSystemManagementService"), "ImportSystemDefinition",
				params("SystemDefinitionFile", configurationPath, "SnapshotFolder", snapshotFolder, "GenerateNewSystemIdentifier", newIdentifier));
		Msvm_PlannedComputerSystem planned = getObjectByPath(Msvm_PlannedComputerSystem.class, String.valueOf(output.get("ImportedSystem")));
		if (name != null) {
			// A rename changes the planned settings, fetched as a raw map so the rest stays as
			// imported, before the system is realized.
			Map<String, Object> setting = connection.get(V2, pathOf(V2, "SELECT * FROM Msvm_VirtualSystemSettingData WHERE VirtualSystemIdentifier="
					+ q(planned.Name) + " AND VirtualSystemType='Microsoft:Hyper-V:System:Planned'"));
			setting.put("ElementName", name);
			invoke(V2, servicePath("Msvm_VirtualSystemManagementService"), "ModifySystemSettings", params("SystemSettings", setting));
		}
		if (networkMap != null && !networkMap.isEmpty()) {
			// The planned Name serves as the resource prefix, so resourcePrefix makes it
			// Microsoft:<name>% for the connection lookup.
			updateVMNetworks(planned.Name, networkMap);
		}
		return planned;
	}

	public MSVM_ComputerSystem realizePlannedVM(String plannedName) {
		// Realizing keeps the planned Name, so the real VM is then found by that same name.
		invoke(V2, servicePath("Msvm_VirtualSystemManagementService"), "RealizePlannedSystem",
				params("PlannedSystem", "Msvm_PlannedComputerSystem.CreationClassName=\"Msvm_PlannedComputerSystem\",Name=\"" + plannedName + "\""));
		return getVM(plannedName);
	}

	// ---- snapshots, reference points, export

	public List<MSVM_VirtualSystemSettingData> getSnapshotList(String vmName) {
		// Every snapshot type of the VM, in the order the host returns them.
		return query(V2, MSVM_VirtualSystemSettingData.class, "SELECT * FROM Msvm_VirtualSystemSettingData WHERE VirtualSystemIdentifier="
				+ q(vmName) + " AND " + SNAPSHOT_TYPES);
	}

	public MSVM_VirtualSystemSettingData getSnapshot(String instanceId) {
		return first(V2, MSVM_VirtualSystemSettingData.class, "SELECT * FROM Msvm_VirtualSystemSettingData WHERE InstanceID=" + q(instanceId));
	}

	public MSVM_VirtualSystemSettingData createSnapshot(String vmName, String name) {
		// A full snapshot that is not quiesced, renamed when name is given.
		return createSnapshot(vmName, name, SNAPSHOT_FULL, false);
	}

	/**
	 * @param type the snapshot type (2 full, 0x8000 a recovery snapshot for backup)
	 * @param quiesce application-consistent (through the guest's VSS) rather than crash-consistent
	 */
	public MSVM_VirtualSystemSettingData createSnapshot(String vmName, String name, int type, boolean quiesce) {
		// ConsistencyLevel is 1 when quiesce is set and 2 otherwise, and disks that cannot be
		// snapshotted are ignored rather than failing the call.
		Map<String, Object> settings = params("ConsistencyLevel", quiesce ? 1 : 2, "IgnoreNonSnapshottableDisks", true);
		Map<String, Object> output = invoke(V2, servicePath("Msvm_VirtualSystemSnapshotService"), "CreateSnapshot",
				params("AffectedSystem", vmPath(vmName), "SnapshotSettings", settings, "SnapshotType", type));
		Object resulting = output.get("ResultingSnapshot");
		// If the output names no ResultingSnapshot, the newest snapshot by CreationTime stands in,
		// which may be null when the VM has none.
		MSVM_VirtualSystemSettingData snapshot = resulting != null
				? getObjectByPath(MSVM_VirtualSystemSettingData.class, resulting.toString())
				: latest(getSnapshotList(vmName));
		// The rename is a second call on the new settings, so with name null the host's default
		// name stays.
		if (name != null && snapshot != null) {
			snapshot.ElementName = name;
			modifyVMSetting(snapshot);
		}
		return snapshot;
	}

	/**
	 * Takes the first entry, then replaces it only when both times are known and the newer one is
	 * strictly later; for example times 10, null and 30 give 30. A first entry with no time is
	 * never replaced, and an empty list gives null.
	 */
	private static MSVM_VirtualSystemSettingData latest(List<MSVM_VirtualSystemSettingData> snapshots) {
		MSVM_VirtualSystemSettingData latest = null;
		for (MSVM_VirtualSystemSettingData snapshot : snapshots) {
			if (latest == null || (snapshot.CreationTime != null && latest.CreationTime != null
					&& snapshot.CreationTime.getTimestamp() > latest.CreationTime.getTimestamp())) {
				latest = snapshot;
			}
		}
		return latest;
	}

	public void deleteSnapshot(String snapshotId, String vmName) {
		// DestroySnapshot is waited for, so the snapshot is gone when this returns.
		invoke(V2, servicePath("Msvm_VirtualSystemSnapshotService"), "DestroySnapshot",
				params("AffectedSnapshot", objectPath("Msvm_VirtualSystemSettingData", "InstanceID", snapshotId)));
	}

	public void deleteAllSnapshots(String vmName) {
		// The list is read once before deleting, and the deletes run one at a time, each waited
		// for.
		for (MSVM_VirtualSystemSettingData snapshot : getSnapshotList(vmName)) {
			deleteSnapshot(snapshot.InstanceID, vmName);
		}
	}

	public void applySnapshot(String snapshotId) {
		// The host's job for applying the snapshot is waited for.
		invoke(V2, servicePath("Msvm_VirtualSystemSnapshotService"), "ApplySnapshot",
				params("Snapshot", objectPath("Msvm_VirtualSystemSettingData", "InstanceID", snapshotId)));
	}

	/** Turns a recovery snapshot into a reference point (the base of the next incremental backup). */
	public void convertToReferencePoint(String snapshotId) {
		// Used after a backup export so the recovery snapshot can serve as the
		// DifferentialBackupBase of a later exportRecoverySnapshot.
		invoke(V2, servicePath("Msvm_VirtualSystemSnapshotService"), "ConvertToReferencePoint",
				params("AffectedSnapshot", objectPath("Msvm_VirtualSystemSettingData", "InstanceID", snapshotId)));
	}

	public MSVM_VirtualSystemReferencePoint getReferencePoint(String instanceId) {
		return first(V2, MSVM_VirtualSystemReferencePoint.class, "SELECT * FROM Msvm_VirtualSystemReferencePoint WHERE InstanceID=" + q(instanceId));
	}

	public void deleteReferencePoint(String instanceId, String vmName) {
		// DestroyReferencePoint runs on the reference point service and is waited for.
		invoke(V2, servicePath("Msvm_VirtualSystemReferencePointService"), "DestroyReferencePoint",
				params("AffectedReferencePoint", objectPath("Msvm_VirtualSystemReferencePoint", "InstanceID", instanceId)));
	}

	/** Exports the VM as of a snapshot, with its disks, into a folder; gives the running job. */
	public Msvm_Job exportSnapshot(String vmName, String snapshotId, String path) {
		// Copies the configuration as of the snapshot together with its storage, leaves out
		// runtime state, and writes straight into path without a per-VM subdirectory.
		return export(vmName, params("CopySnapshotConfiguration", 2, "CopyVmStorage", true, "CopyVmRuntimeInformation", false,
				"CreateVmExportSubdirectory", false,
				"SnapshotVirtualSystem", objectPath("Msvm_VirtualSystemSettingData", "InstanceID", snapshotId)), path);
	}

	/**
	 * Exports a recovery snapshot for backup: the whole disks, or with a reference point only what
	 * changed since it.
	 */
	public Msvm_Job exportRecoverySnapshot(String vmName, String snapshotId, boolean copyVmRuntimeInformation,
			String referencePointId, String path) {
		// Same as the excluding variant with no disks excluded.
		return exportRecoverySnapshotExcludingDisks(vmName, snapshotId, copyVmRuntimeInformation, referencePointId, path, null);
	}

	public Msvm_Job exportRecoverySnapshotExcludingDisks(String vmName, String snapshotId, boolean copyVmRuntimeInformation,
			String referencePointId, String path, List<String> excludedDiskIds) {
		// Sets mode 3 with BackupIntent 1 and no live state capture. Without referencePointId no
		// DifferentialBackupBase is set, so the whole disks are exported.
		Map<String, Object> settings = params("CopySnapshotConfiguration", 3, "CopyVmStorage", true,
				"CopyVmRuntimeInformation", copyVmRuntimeInformation, "CreateVmExportSubdirectory", false, "CaptureLiveState", 0,
				"BackupIntent", 1, "SnapshotVirtualSystem", objectPath("Msvm_VirtualSystemSettingData", "InstanceID", snapshotId));
		if (referencePointId != null) {
			settings.put("DifferentialBackupBase", objectPath("Msvm_VirtualSystemReferencePoint", "InstanceID", referencePointId));
		}
		// Excluded disks are given by their storage settings InstanceIDs and sent as object paths.
		if (excludedDiskIds != null && !excludedDiskIds.isEmpty()) {
			List<String> excluded = new ArrayList<>();
			for (String id : excludedDiskIds) {
				excluded.add(objectPath("Msvm_StorageAllocationSettingData", "InstanceID", id));
			}
			settings.put("ExcludedVirtualHardDisks", excluded);
		}
		return export(vmName, settings, path);
	}

	private Msvm_Job export(String vmName, Map<String, Object> settings, String path) {
		// The export is started without waiting, so the returned job still runs and the caller
		// must poll it.
		Map<String, Object> output = invokeNoWait(V2, servicePath("Msvm_VirtualSystemManagementService"), "ExportSystemDefinition",
				params("ComputerSystem", vmPath(vmName), "ExportDirectory", path, "ExportSettingData", settings));
		return new Msvm_Job(connection, V2, jobPath(output));
	}

	/**
	 * The changed areas (offset to length) of a disk since a change tracking id are read through the
	 * host's virtual disk API, which WMI does not offer.
	 */
	public Map<Long, Long> getChangedBlocks(String diskPath, String changeTrackingId, int offset, long length) {
		// This always throws UnsupportedOperationException whatever the arguments.
		throw new UnsupportedOperationException("Changed blocks of " + diskPath + " cannot be read over WMI");
	}

	// ---- virtual hard disks

	public MSVM_VirtualHardDiskSettingData getVirtualHardDiskSettingData(String path) {
		// The setting data comes back as an embedded instance in SettingData; the result is null
		// when it is not a map.
		Map<String, Object> output = invoke(V2, servicePath("Msvm_ImageManagementService"), "GetVirtualHardDiskSettingData", params("Path", path));
		return result(MSVM_VirtualHardDiskSettingData.class, output.get("SettingData"));
	}

	public void setVirtualHardDiskSettingData(MSVM_VirtualHardDiskSettingData setting) {
		// The object goes in as VirtualDiskSettingData and the job is waited for.
		invoke(V2, servicePath("Msvm_ImageManagementService"), "SetVirtualHardDiskSettingData", params("VirtualDiskSettingData", setting));
	}

	public Msvm_VirtualHardDiskState getVHDState(String path) {
		Map<String, Object> output = invoke(V2, servicePath("Msvm_ImageManagementService"), "GetVirtualHardDiskState", params("Path", path));
		// The same pattern as the setting data, read from the State output.
		return result(Msvm_VirtualHardDiskState.class, output.get("State"));
	}

	/** Fails when the disk file (and its chain) is not valid; a check that does not end in time gives a TimeoutException. */
	public void validateVHD(String path) throws TimeoutException {
		// Validation is started without invoke so that its job can be waited for here with a
		// deadline instead of without one.
		Map<String, Object> output = invokeNoWait(V2, servicePath("Msvm_ImageManagementService"), "ValidateVirtualHardDisk", params("Path", path));
		WMIJob job = new WMIJob(connection, V2, jobPath(output));
		// With the 300 s cap the deadline is now plus 300,000 ms.
		long end = System.currentTimeMillis() + VALIDATE_TIMEOUT_MS;
		while (!job.isDone()) {
			// The deadline is checked before each sleep, so the wait may run up to one poll and
			// one update past it. The job is cancelled before the TimeoutException is thrown.
			if (System.currentTimeMillis() > end) {
				job.cancel();
				throw new TimeoutException("Validating " + path + " did not end within " + VALIDATE_TIMEOUT_MS / 1000 + " s");
			}
			sleep();
			job.update();
		}
		if (job.isFailed()) {
			throw new WsmanException("ValidateVirtualHardDisk failed: " + job.getErrorMessage());
		}
	}

	public void mergeVirtualDisk(String sourcePath, String destinationPath) {
		// invoke waits for the merge job, so the source is merged into the destination when this
		// returns.
		invoke(V2, servicePath("Msvm_ImageManagementService"), "MergeVirtualHardDisk",
				params("SourcePath", sourcePath, "DestinationPath", destinationPath));
	}

	// ---- migration

	public Msvm_MigrateJob vmMigrate(String vmName, String destinationHost, String configurationPath, String snapshotPath,
			String pagingPath, Map<String, String> diskPaths, Map<String, String> networkMap) {
		// Migrates the VM with its storage to destinationHost, and the job is returned still
		// running.
		return migrate(vmName, destinationHost, MIGRATION_VM_AND_STORAGE, configurationPath, snapshotPath, pagingPath, diskPaths);
	}

	public Msvm_MigrateJob storageMigrate(String vmName, String configurationPath, String snapshotPath, String pagingPath,
			Map<String, String> diskPaths) {
		// With no destination host the VM stays where it is and only its files move.
		return migrate(vmName, null, MIGRATION_STORAGE, configurationPath, snapshotPath, pagingPath, diskPaths);
	}

	public Msvm_MigrateJob vdiskMigrate(String vmName, Map<String, String> diskPaths) {
		// Only disks move; configuration, snapshot and paging paths are left as they are.
		return migrate(vmName, null, MIGRATION_STORAGE, null, null, null, diskPaths);
	}

	/** diskPaths: a disk's InstanceID to the path its file moves to. */
	private Msvm_MigrateJob migrate(String vmName, String destinationHost, int type, String configurationPath,
			String snapshotPath, String pagingPath, Map<String, String> diskPaths) {
		// DestinationHost is put in even when null, and MigrationSettingData goes in as a nested
		// parameter map.
		Map<String, Object> input = params("ComputerSystem", vmPath(vmName), "DestinationHost", destinationHost,
				"MigrationSettingData", params("MigrationType", type, "TransportType", 5));
		if (configurationPath != null) {
			// The VM's current settings are fetched as a raw map and given the three new roots; a
			// non-null configurationPath gates all three, so a null snapshotPath or pagingPath is
			// written as null.
			Map<String, Object> system = connection.get(V2, objectPath("Msvm_VirtualSystemSettingData", "InstanceID", getVMSetting(vmName).InstanceID));
			system.put("ConfigurationDataRoot", configurationPath);
			system.put("SnapshotDataRoot", snapshotPath);
			system.put("SwapFileDataRoot", pagingPath);
			input.put("NewSystemSettingData", system);
		}
		// Each disk's settings are fetched fresh and get a one-element HostResource with the new
		// file path; for example an entry with value E:\VMs\d0.vhdx sends that path for that disk.
		if (diskPaths != null && !diskPaths.isEmpty()) {
			List<Object> disks = new ArrayList<>();
			for (Map.Entry<String, String> entry : diskPaths.entrySet()) {
				Map<String, Object> disk = connection.get(V2, objectPath("Msvm_StorageAllocationSettingData", "InstanceID", entry.getKey()));
				disk.put("HostResource", List.of(entry.getValue()));
				disks.add(disk);
			}
			input.put("NewResourceSettingData", disks);
		}
		// Started without waiting and handed back as a migration job the caller must poll.
		Map<String, Object> output = invokeNoWait(V2, servicePath("Msvm_VirtualSystemMigrationService"), "MigrateVirtualSystemToHost", input);
		return new Msvm_MigrateJob(connection, V2, jobPath(output));
	}

	// ---- switches and VM groups

	public List<MSVM_VirtualEthernetSwitch> getVirtualEthernetSwitches() {
		return query(V2, MSVM_VirtualEthernetSwitch.class, "SELECT * FROM Msvm_VirtualEthernetSwitch");
	}

	public MSVM_VirtualEthernetSwitch getVirtualEthernetSwitch(String name) {
		// Matched by the switch's Name key, not its display name; null if none.
		return first(V2, MSVM_VirtualEthernetSwitch.class, "SELECT * FROM Msvm_VirtualEthernetSwitch WHERE Name=" + q(name));
	}

	/** The switch (its Name) bound to the host's network adapter with this device id. */
	public String getSwitchIdFromAdapter(String adapterId) {
		// DeviceID is matched as a substring, so % or _ in adapterId act as wildcards, and pathOf
		// throws if no external port matches.
		String port = pathOf(V2, "SELECT * FROM Msvm_ExternalEthernetPort WHERE DeviceID LIKE " + q("%" + adapterId + "%"));
		// The walk goes from the port to its LAN endpoints and then to the switches, and the first
		// switch found is returned at once; null means the port reaches no switch.
		for (Map<String, Object> lan : instances(V2, "ASSOCIATORS OF {" + port + "} WHERE ResultClass=Msvm_LANEndpoint")) {
			for (Map<String, Object> sw : instances(V2, "ASSOCIATORS OF {" + lan.get(PATH) + "} WHERE ResultClass=Msvm_VirtualEthernetSwitch")) {
				return String.valueOf(sw.get("Name"));
			}
		}
		return null;
	}

	public List<Msvm_VirtualSystemCollection> getCollections() {
		return query(V2, Msvm_VirtualSystemCollection.class, "SELECT * FROM Msvm_VirtualSystemCollection");
	}

	public Msvm_VirtualSystemCollection getCollection(String collectionId) {
		return first(V2, Msvm_VirtualSystemCollection.class, "SELECT * FROM Msvm_VirtualSystemCollection WHERE CollectionID=" + q(collectionId));
	}

	public List<MSVM_ComputerSystem> getColletcionVMs(String collectionId) {
		// The collection's member VMs are found through association.
		return query(V2, MSVM_ComputerSystem.class, "ASSOCIATORS OF {" + objectPath("Msvm_VirtualSystemCollection", "CollectionID", collectionId)
				+ "} WHERE ResultClass=Msvm_ComputerSystem");
	}

	public void deleteCollection(String collectionId) {
		// Destroys the group and waits for the job.
		invoke(V2, servicePath("Msvm_CollectionManagementService"), "DestroyCollection",
				params("Collection", objectPath("Msvm_VirtualSystemCollection", "CollectionID", collectionId)));
	}

	public void renameCollection(String collectionId, String newName) {
		// Renames the group and waits for the job.
		invoke(V2, servicePath("Msvm_CollectionManagementService"), "RenameCollection",
				params("Collection", objectPath("Msvm_VirtualSystemCollection", "CollectionID", collectionId), "NewName", newName));
	}

	// ---- disks, partitions, volumes

	public List<MSFT_Disk> getDisks() {
		return query(STORAGE, MSFT_Disk.class, "SELECT * FROM MSFT_Disk");
	}

	public MSFT_Disk getDiskByNumber(int number) {
		// The number is an int, so it goes into the WQL unquoted.
		return first(STORAGE, MSFT_Disk.class, "SELECT * FROM MSFT_Disk WHERE Number=" + number);
	}

	public MSFT_Disk getDiskByUniqueId(String uniqueId) {
		return first(STORAGE, MSFT_Disk.class, "SELECT * FROM MSFT_Disk WHERE UniqueId=" + q(uniqueId));
	}

	public MSFT_Disk getDiskBySerial(String serial) {
		return first(STORAGE, MSFT_Disk.class, "SELECT * FROM MSFT_Disk WHERE SerialNumber=" + q(serial));
	}

	/** As getDiskBySerial, refreshing the host's storage cache first when the disk is not seen yet. */
	public MSFT_Disk getDiskBySerialEx(String serial, Map<String, String> extraOptions) {
		// A second lookup follows a full rediscovery only after a miss; null means the disk is
		// still unseen after it.
		MSFT_Disk disk = getDiskBySerial(serial);
		if (disk == null) {
			// A full rediscovery costs one waited Discover call per storage provider.
			storageDiscover(3);
			disk = getDiskBySerial(serial);
		}
		return disk;
	}

	/**
	 * The walk goes from the volume to its partitions and then from each partition to its disk, in
	 * that order.
	 */
	public List<MSFT_Disk> getDisksByVolume(String volumeObjectId) {
		List<MSFT_Disk> disks = new ArrayList<>();
		for (Map<String, Object> partition : instances(STORAGE, "ASSOCIATORS OF {" + objectPath("MSFT_Volume", "ObjectId", volumeObjectId)
				+ "} WHERE AssocClass=MSFT_PartitionToVolume")) {
			disks.addAll(query(STORAGE, MSFT_Disk.class, "ASSOCIATORS OF {" + partition.get(PATH) + "} WHERE AssocClass=MSFT_DiskToPartition"));
		}
		return disks;
	}

	public List<MSFT_Partition> getPartitionsByDisk(String diskObjectId) {
		return query(STORAGE, MSFT_Partition.class, "ASSOCIATORS OF {" + objectPath("MSFT_Disk", "ObjectId", diskObjectId)
				+ "} WHERE AssocClass=MSFT_DiskToPartition");
	}

	public List<MSFT_Partition> getPartitionsByVolume(String volumeObjectId) {
		return query(STORAGE, MSFT_Partition.class, "ASSOCIATORS OF {" + objectPath("MSFT_Volume", "ObjectId", volumeObjectId)
				+ "} WHERE AssocClass=MSFT_PartitionToVolume");
	}

	/** The volumes of the host; with all false only those with a drive letter. */
	public List<MSFT_Volume> getVolumes(boolean all) {
		// With all false, volumes that have no drive letter, such as mount-point-only ones, are
		// left out.
		return query(STORAGE, MSFT_Volume.class, "SELECT * FROM MSFT_Volume" + (all ? "" : " WHERE DriveLetter IS NOT NULL"));
	}

	/** The volumes on a disk. */
	public List<MSFT_Volume> getVolumes(String diskObjectId) {
		// The walk goes from the disk to its partitions and then from each partition to its
		// volumes.
		List<MSFT_Volume> volumes = new ArrayList<>();
		for (MSFT_Partition partition : getPartitionsByDisk(diskObjectId)) {
			volumes.addAll(query(STORAGE, MSFT_Volume.class, "ASSOCIATORS OF {" + objectPath("MSFT_Partition", "ObjectId", partition.ObjectId)
					+ "} WHERE AssocClass=MSFT_PartitionToVolume"));
		}
		return volumes;
	}

	/** A volume by its ObjectId, UniqueId or path. */
	public MSFT_Volume getVolume(String key) {
		// One key is tried against three properties with OR, and the first match wins.
		return first(STORAGE, MSFT_Volume.class, "SELECT * FROM MSFT_Volume WHERE ObjectId=" + q(key) + " OR UniqueId=" + q(key)
				+ " OR Path=" + q(key));
	}

	public List<WIN32_Directory> getVolumeMountPoints(String volumePath) {
		// volumePath is the Win32_Volume DeviceID, and the Win32_MountPoint association gives the
		// directories where the volume is mounted.
		return query(CIMV2, WIN32_Directory.class, "ASSOCIATORS OF {" + objectPath("Win32_Volume", "DeviceID", volumePath)
				+ "} WHERE AssocClass=Win32_MountPoint");
	}

	/**
	 * Gives true if any disk behind the volume is read-only, and a null IsReadOnly counts as not
	 * read-only; the result is never null.
	 */
	public Boolean isVolumeReadOnly(String volumeObjectId) {
		for (MSFT_Disk disk : getDisksByVolume(volumeObjectId)) {
			if (Boolean.TRUE.equals(disk.IsReadOnly)) {
				return true;
			}
		}
		return false;
	}

	public void onlineDisk(String diskObjectId) {
		invoke(STORAGE, objectPath("MSFT_Disk", "ObjectId", diskObjectId), "Online", null);
	}

	public void offlineDisk(String diskObjectId) {
		invoke(STORAGE, objectPath("MSFT_Disk", "ObjectId", diskObjectId), "Offline", null);
	}

	/** Initializes a raw disk as GPT. */
	public void initializeDisk(String diskObjectId) {
		invoke(STORAGE, objectPath("MSFT_Disk", "ObjectId", diskObjectId), "Initialize", params("PartitionStyle", 2));
	}

	public void clearDiskReadOnly(String diskObjectId) {
		// Only IsReadOnly is set, to false.
		invoke(STORAGE, objectPath("MSFT_Disk", "ObjectId", diskObjectId), "SetAttributes", params("IsReadOnly", false));
	}

	public void onlinePartition(String partitionObjectId) {
		invoke(STORAGE, objectPath("MSFT_Partition", "ObjectId", partitionObjectId), "Online", null);
	}

	/** A partition over the whole disk, formatted NTFS with the label and allocation unit size. */
	public MSFT_Volume createVolume(String diskObjectId, String label, Integer blockSize) {
		// The partition takes all the free space and gets no drive letter. The CreatedPartition
		// embedded instance gives the ObjectId used to find its volume, and pathOf throws if no
		// volume is associated yet.
		Map<String, Object> created = invoke(STORAGE, objectPath("MSFT_Disk", "ObjectId", diskObjectId), "CreatePartition",
				params("UseMaximumSize", true, "AssignDriveLetter", false));
		MSFT_Partition partition = result(MSFT_Partition.class, created.get("CreatedPartition"));
		String volume = pathOf(STORAGE, "ASSOCIATORS OF {" + objectPath("MSFT_Partition", "ObjectId", partition.ObjectId)
				+ "} WHERE AssocClass=MSFT_PartitionToVolume");
		// Full false asks for a quick format, and AllocationUnitSize is sent only when blockSize
		// is given, otherwise the host chooses.
		Map<String, Object> format = params("FileSystem", "NTFS", "FileSystemLabel", label, "Full", false);
		if (blockSize != null) {
			format.put("AllocationUnitSize", blockSize);
		}
		Map<String, Object> formatted = invoke(STORAGE, volume, "Format", format);
		MSFT_Volume result = result(MSFT_Volume.class, formatted.get("FormattedVolume"));
		// Falls back to reading the volume by path when Format returns no FormattedVolume.
		return result != null ? result : getObjectByPath(MSFT_Volume.class, volume);
	}

	/** Grows the volume's partition to the largest size the disk allows. */
	public MSFT_Volume expandVolume(String volumeObjectId) {
		// Each partition of the volume is resized to the SizeMax that GetSupportedSize reports,
		// and the volume is then read again to show the new size.
		for (MSFT_Partition partition : getPartitionsByVolume(volumeObjectId)) {
			String path = objectPath("MSFT_Partition", "ObjectId", partition.ObjectId);
			Map<String, Object> sizes = invoke(STORAGE, path, "GetSupportedSize", null);
			invoke(STORAGE, path, "Resize", params("Size", sizes.get("SizeMax")));
		}
		return getVolume(volumeObjectId);
	}

	public void renameVolume(String volumeObjectId, String label) {
		// The label is set with SetFileSystemLabel and the call waits for the host.
		invoke(STORAGE, objectPath("MSFT_Volume", "ObjectId", volumeObjectId), "SetFileSystemLabel", params("FileSystemLabel", label));
	}

	public void addAccessPath(String volumeId, String accessPath, boolean assignDriveLetter) {
		// volumeId may be any key getVolume accepts; it is resolved to the ObjectId, and the
		// access path is added to every partition of the volume.
		for (MSFT_Partition partition : getPartitionsByVolume(getVolume(volumeId).ObjectId)) {
			invoke(STORAGE, objectPath("MSFT_Partition", "ObjectId", partition.ObjectId), "AddAccessPath",
					params("AccessPath", accessPath, "AssignDriveLetter", assignDriveLetter));
		}
	}

	public void removeAccessPath(String volumeId, String accessPath) {
		// Resolved the same way as addAccessPath, removing the path from each partition.
		for (MSFT_Partition partition : getPartitionsByVolume(getVolume(volumeId).ObjectId)) {
			invoke(STORAGE, objectPath("MSFT_Partition", "ObjectId", partition.ObjectId), "RemoveAccessPath", params("AccessPath", accessPath));
		}
	}

	public MSFT_StorageSetting getStorageSetting() {
		// Get and Set are called on the class path, not on an instance, and Get returns the
		// setting as an embedded instance.
		Map<String, Object> output = invoke(STORAGE, "MSFT_StorageSetting", "Get", null);
		return result(MSFT_StorageSetting.class, output.get("StorageSetting"));
	}

	/** Sets the policy for new disks (1 = online all) and, when given, the scrub policy. */
	public void setStorageSetting(int newDiskPolicy, Integer scrubPolicy) {
		// ScrubPolicy is sent only when given, so a null leaves the host's value alone.
		Map<String, Object> input = params("NewDiskPolicy", newDiskPolicy);
		if (scrubPolicy != null) {
			input.put("ScrubPolicy", scrubPolicy);
		}
		invoke(STORAGE, "MSFT_StorageSetting", "Set", input);
	}

	/** Has the storage providers discover storage again down to the level (3 = full). */
	public void storageDiscover(int level) {
		// Every storage provider is asked in turn, and each Discover call is waited for.
		for (Map<String, Object> provider : instances(STORAGE, "SELECT * FROM MSFT_StorageProvider")) {
			invoke(STORAGE, String.valueOf(provider.get(PATH)), "Discover", params("DiscoveryLevel", level));
		}
	}

	public List<Win32_DiskDrive> getDiskDrives() {
		return query(CIMV2, Win32_DiskDrive.class, "SELECT * FROM Win32_DiskDrive");
	}

	public Win32_DiskDrive getDiskDrive(int index) {
		// Index is an int, so it goes into the WQL unquoted.
		return first(CIMV2, Win32_DiskDrive.class, "SELECT * FROM Win32_DiskDrive WHERE Index=" + index);
	}

	// ---- iSCSI

	/** The host's initiator ports, or those of one connection type name (e.g. iSCSI). */
	public List<MSFT_InitiatorPort> getInitiators(String connectionType) {
		// Filtering happens here, not in WQL: a case-insensitive substring test on InstanceName,
		// where a null type returns every port and ports without an InstanceName never match.
		List<MSFT_InitiatorPort> ports = query(STORAGE, MSFT_InitiatorPort.class, "SELECT * FROM MSFT_InitiatorPort");
		if (connectionType == null) {
			return ports;
		}
		List<MSFT_InitiatorPort> selected = new ArrayList<>();
		for (MSFT_InitiatorPort port : ports) {
			if (port.InstanceName != null && port.InstanceName.toLowerCase().contains(connectionType.toLowerCase())) {
				selected.add(port);
			}
		}
		return selected;
	}

	public List<MSFT_iSCSITargetPortal> getISCSTargetPortals() {
		return query(STORAGE, MSFT_iSCSITargetPortal.class, "SELECT * FROM MSFT_iSCSITargetPortal");
	}

	public MSFT_iSCSITargetPortal addISCSTargetPortal(String initiatorInstanceName, String address) {
		// InitiatorInstanceName is sent only when given; New is called on the class and gives the
		// created portal.
		Map<String, Object> input = params("TargetPortalAddress", address);
		if (initiatorInstanceName != null) {
			input.put("InitiatorInstanceName", initiatorInstanceName);
		}
		Map<String, Object> output = invoke(STORAGE, "MSFT_iSCSITargetPortal", "New", input);
		return result(MSFT_iSCSITargetPortal.class, output.get("CreatedTargetPortal"));
	}

	public void refreshISCSITargets() {
		// Each portal is updated in turn so its target list is refreshed before getISCSTargets is
		// read.
		for (Map<String, Object> portal : instances(STORAGE, "SELECT * FROM MSFT_iSCSITargetPortal")) {
			invoke(STORAGE, String.valueOf(portal.get(PATH)), "Update", null);
		}
	}

	public List<MSFT_iSCSITarget> getISCSTargets() {
		return query(STORAGE, MSFT_iSCSITarget.class, "SELECT * FROM MSFT_iSCSITarget");
	}

	/** The targets a portal (by address) offers. */
	public List<MSFT_iSCSITarget> getISCSTargets(String portalAddress) {
		// The portal is found by its address, and pathOf throws if there is none; its targets come
		// through association.
		return query(STORAGE, MSFT_iSCSITarget.class, "ASSOCIATORS OF {" + pathOf(STORAGE,
				"SELECT * FROM MSFT_iSCSITargetPortal WHERE TargetPortalAddress=" + q(portalAddress))
				+ "} WHERE AssocClass=MSFT_iSCSITargetToiSCSITargetPortal");
	}

	public MSFT_iSCSISession connectToISCSITarget(String nodeAddress) {
		// IsPersistent true asks for the session to be kept across restarts, and the created
		// session comes back as an embedded instance.
		Map<String, Object> output = invoke(STORAGE, "MSFT_iSCSITarget", "Connect", params("NodeAddress", nodeAddress, "IsPersistent", true));
		return result(MSFT_iSCSISession.class, output.get("CreatedSession"));
	}

	public void disconnectISCSITarget(String sessionIdentifier) {
		// The session is looked up first to learn its target's node address, and Disconnect then
		// runs on that target with the session id.
		MSFT_iSCSISession session = first(STORAGE, MSFT_iSCSISession.class,
				"SELECT * FROM MSFT_iSCSISession WHERE SessionIdentifier=" + q(sessionIdentifier));
		invoke(STORAGE, objectPath("MSFT_iSCSITarget", "NodeAddress", session.TargetNodeAddress), "Disconnect",
				params("SessionIdentifier", sessionIdentifier));
	}

	public List<MSFT_iSCSISession> getISCSISessions() {
		return query(STORAGE, MSFT_iSCSISession.class, "SELECT * FROM MSFT_iSCSISession");
	}

	public List<MSFT_Disk> getISCSIDisks(String sessionIdentifier) {
		// The disks that an iSCSI session exposes, found through association.
		return query(STORAGE, MSFT_Disk.class, "ASSOCIATORS OF {" + objectPath("MSFT_iSCSISession", "SessionIdentifier", sessionIdentifier)
				+ "} WHERE AssocClass=MSFT_iSCSISessionToDisk");
	}

	// ---- failover cluster

	public boolean isClusterSupported() {
		try {
			// Any runtime failure, such as a host without the cluster namespace, reads as false,
			// and so does a namespace with no cluster instance.
			return !instances(CLUSTER, "SELECT Name FROM MSCluster_Cluster").isEmpty();
		} catch (RuntimeException e) {
			return false;
		}
	}

	public List<MSCluster_Cluster> getClusters() {
		return query(CLUSTER, MSCluster_Cluster.class, "SELECT * FROM MSCluster_Cluster");
	}

	public List<MSCluster_Node> getClusterNodes() {
		return query(CLUSTER, MSCluster_Node.class, "SELECT * FROM MSCluster_Node");
	}

	public List<MSCluster_Network> getClusterNetworks() {
		return query(CLUSTER, MSCluster_Network.class, "SELECT * FROM MSCluster_Network");
	}

	public List<MSCluster_NetworkInterface> getClusterNetworkInterfaces(String networkName) {
		return query(CLUSTER, MSCluster_NetworkInterface.class, "SELECT * FROM MSCluster_NetworkInterface WHERE Network=" + q(networkName));
	}

	public List<MSCluster_Resource> getClusterVMs() {
		// Resources are picked by their Type name; Physical Disk is used in the same way below.
		return query(CLUSTER, MSCluster_Resource.class, "SELECT * FROM MSCluster_Resource WHERE Type='Virtual Machine'");
	}

	public List<MSCluster_Resource> getClusterDiskResources() {
		return query(CLUSTER, MSCluster_Resource.class, "SELECT * FROM MSCluster_Resource WHERE Type='Physical Disk'");
	}

	public MSCluster_Resource getClusterResource(String id) {
		return first(CLUSTER, MSCluster_Resource.class, "SELECT * FROM MSCluster_Resource WHERE Id=" + q(id));
	}

	public MSCluster_Resource getClusterResourceByDisk(String diskId) {
		// Goes from the cluster disk's Id to its resource through association; null if none.
		return first(CLUSTER, MSCluster_Resource.class, "ASSOCIATORS OF {" + objectPath("MSCluster_Disk", "Id", diskId)
				+ "} WHERE AssocClass=MSCluster_ResourceToDisk");
	}

	/** The name of the cluster disk resource whose volume holds the path (e.g. a file on a CSV). */
	public String getClusterResourceByCSVName(String path) {
		// Both sides are lowercased for the comparison, and each partition offers its mount points
		// and its own Path as candidate roots.
		String lower = path.toLowerCase();
		for (MSCluster_ClusterDiskPartition partition : query(CLUSTER, MSCluster_ClusterDiskPartition.class, "SELECT * FROM MSCluster_DiskPartition")) {
			List<String> roots = new ArrayList<>();
			if (partition.MountPoints != null) {
				roots.addAll(List.of(partition.MountPoints));
			}
			if (partition.Path != null) {
				roots.add(partition.Path);
			}
			for (String root : roots) {
				// A root matches only at a path component boundary. For example root
				// C:\ClusterStorage\Volume1 matches C:\ClusterStorage\Volume1\vm.vhdx because the
				// next character is a backslash, but not ...\Volume10\vm.vhdx, while a root such
				// as X:\ that ends in a backslash matches anything under it.
				if (!root.isEmpty() && lower.startsWith(root.toLowerCase()) && (root.endsWith("\\")
						|| lower.length() == root.length() || lower.charAt(root.length()) == '\\')) {
					// If the disk or its resource is missing, the scan moves on, and it throws
					// only after every partition fails.
					MSCluster_Disk disk = getClusterDiskByPartition(partition.Path);
					MSCluster_Resource resource = disk == null ? null : getClusterResourceByDisk(disk.Id);
					if (resource != null) {
						return resource.Name;
					}
				}
			}
		}
		throw new WsmanException("No cluster disk holds " + path);
	}

	public List<MSCluster_Disk> getClusterDisks() {
		return query(CLUSTER, MSCluster_Disk.class, "SELECT * FROM MSCluster_Disk");
	}

	public MSCluster_Disk getClusterDisk(String id) {
		return first(CLUSTER, MSCluster_Disk.class, "SELECT * FROM MSCluster_Disk WHERE Id=" + q(id));
	}

	public MSCluster_Disk getClusterDiskByPartition(String partitionPath) {
		return first(CLUSTER, MSCluster_Disk.class, "ASSOCIATORS OF {" + objectPath("MSCluster_DiskPartition", "Path", partitionPath)
				+ "} WHERE AssocClass=MSCluster_DiskToDiskPartition");
	}

	public MSCluster_ClusterDiskPartition getClusterPartition(String path) {
		return first(CLUSTER, MSCluster_ClusterDiskPartition.class, "SELECT * FROM MSCluster_DiskPartition WHERE Path=" + q(path));
	}

	public List<MSCluster_ClusterDiskPartition> getClusterPartitionsByResource(String resourceName) {
		// The walk goes from the resource to its disks and then from each disk to its partitions.
		List<MSCluster_ClusterDiskPartition> partitions = new ArrayList<>();
		for (Map<String, Object> disk : instances(CLUSTER, "ASSOCIATORS OF {" + objectPath("MSCluster_Resource", "Name", resourceName)
				+ "} WHERE AssocClass=MSCluster_ResourceToDisk")) {
			partitions.addAll(query(CLUSTER, MSCluster_ClusterDiskPartition.class, "ASSOCIATORS OF {" + disk.get(PATH)
					+ "} WHERE AssocClass=MSCluster_DiskToDiskPartition"));
		}
		return partitions;
	}

	public MSCluster_AvailableDisk getClusterAvailableDisk(String id) {
		return first(CLUSTER, MSCluster_AvailableDisk.class, "SELECT * FROM MSCluster_AvailableDisk WHERE Id=" + q(id));
	}

	/** The label of the (first) volume of a disk the cluster can add, as the host sees it. */
	public String getClusterAvailableVolumeLabel(String id) {
		// An Id with a dash is matched only against Guid. Any other Id is also decoded by
		// Long.decode and tried as the MBR Signature, for example 0x1A2B gives Signature=6699 OR
		// Guid='0x1A2B'. The first non-empty label found is returned, and the method throws when
		// no volume has one.
		MSCluster_AvailableDisk available = getClusterAvailableDisk(id);
		for (Map<String, Object> disk : instances(STORAGE, "SELECT * FROM MSFT_Disk WHERE "
				+ (available.Id.contains("-") ? "" : "Signature=" + Long.decode(available.Id) + " OR ")
				+ "Guid=" + q(available.Id))) {
			for (MSFT_Partition partition : getPartitionsByDisk(String.valueOf(disk.get("ObjectId")))) {
				for (MSFT_Volume volume : query(STORAGE, MSFT_Volume.class, "ASSOCIATORS OF {" + objectPath("MSFT_Partition", "ObjectId", partition.ObjectId)
						+ "} WHERE AssocClass=MSFT_PartitionToVolume")) {
					if (volume.FileSystemLabel != null && !volume.FileSystemLabel.isEmpty()) {
						return volume.FileSystemLabel;
					}
				}
			}
		}
		throw new WsmanException("No volume label on cluster disk " + id);
	}

	/** Adds the available disk to the cluster as a resource of the given name; gives its first partition. */
	public MSCluster_ClusterDiskPartition addDiskToCluster(String clusterName, String id, String resourceName) {
		// AddToCluster is waited for, and the same Id then finds the new cluster disk and its
		// resource.
		invoke(CLUSTER, objectPath("MSCluster_AvailableDisk", "Id", id), "AddToCluster", null);
		MSCluster_Disk disk = getClusterDisk(id);
		MSCluster_Resource resource = getClusterResourceByDisk(disk.Id);
		// The resource is renamed only when a different name is asked for, and the partitions are
		// then read under whichever name is final; null means the resource has none.
		if (resourceName != null && !resourceName.equals(resource.Name)) {
			renameResource(resource.Name, resourceName);
		}
		List<MSCluster_ClusterDiskPartition> partitions = getClusterPartitionsByResource(resourceName != null ? resourceName : resource.Name);
		return partitions.isEmpty() ? null : partitions.get(0);
	}

	/** Takes a cluster shared volume out of the CSVs first, then deletes the disk resource. */
	public void deleteClusterDiskResource(String clusterName, Boolean clusterSharedVolume, String resourceName) {
		String resource = objectPath("MSCluster_Resource", "Name", resourceName);
		// The volume is removed from the cluster shared volumes before the resource is deleted, in
		// that order.
		if (Boolean.TRUE.equals(clusterSharedVolume)) {
			invoke(CLUSTER, resource, "RemoveFromClusterSharedVolumes", null);
		}
		invoke(CLUSTER, resource, "DeleteResource", null);
	}

	public void onlineClusterResource(String resourceName) {
		// BringOnline is sent a TimeOut of 60 and the call waits for it.
		invoke(CLUSTER, objectPath("MSCluster_Resource", "Name", resourceName), "BringOnline", params("TimeOut", 60));
	}

	public void renameResource(String resourceName, String newName) {
		invoke(CLUSTER, objectPath("MSCluster_Resource", "Name", resourceName), "Rename", params("newName", newName));
	}

	public void renameResourceGroup(String groupName, String newName) {
		invoke(CLUSTER, objectPath("MSCluster_ResourceGroup", "Name", groupName), "Rename", params("newName", newName));
	}

	public void removeResourceGroup(String groupName) {
		// DestroyGroup is sent Options 0.
		invoke(CLUSTER, objectPath("MSCluster_ResourceGroup", "Name", groupName), "DestroyGroup", params("Options", 0));
	}

	/** Makes the VM (by its Name, the VM id) highly available in the cluster. */
	public void addVirtualMachine(String clusterName, String vmName) {
		// AddVirtualMachine is called on the class and waited for.
		invoke(CLUSTER, "MSCluster_ResourceGroup", "AddVirtualMachine", params("VirtualMachine", vmName));
	}
}
