/*
 * Connects to a vCenter server through the vSphere API, finds one guest virtual machine, and then
 * runs guest operations on it: starting programs, polling them, making and removing directories,
 * and copying files in both directions. The constructor sets the shared state that every later
 * call depends on: the vCenter session in si, the located virtualMachine and the guest credentials
 * in npa. It also rejects guests that are powered off, lack running tools or refuse the login.
 * File copies go through HTTP PUT and GET requests to URLs that the guest file manager returns.
 * close logs the session out.
 */
package com.seldevel.ecx.deploy.vmware;

import com.seldevel.ecx.deploy.DeployerFactory.OSType;
import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.deploy.common.DeployerHelper;
import com.seldevel.ecx.deploy.common.ExecuteRequest;
import com.syncsort.dp.xsb.commons.utility.OptionsUtil;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.FileTransferInformation;
import com.vmware.vim25.GuestFileAttributes;
import com.vmware.vim25.GuestInfo;
import com.vmware.vim25.GuestPosixFileAttributes;
import com.vmware.vim25.GuestProcessInfo;
import com.vmware.vim25.GuestProgramSpec;
import com.vmware.vim25.GuestWindowsFileAttributes;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NamePasswordAuthentication;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.GuestOperationsManager;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.util.MorUtil;
import com.vmware.vim25.mo.util.PropertyCollectorUtil;
import com.vmware.vim25.ws.TrustAllSSL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMUtil {
	private static final Logger logger = LoggerFactory.getLogger(VMUtil.class);

	/**
	 * Read from options at construction and handed out through getters for callers that poll; the
	 * methods here never read them.
	 */
	private int maxTries;
	private int retryDelay;
	private OSType osType;
	/**
	 * Guest login credentials, set once the VM is found and passed to every guest process and file
	 * call.
	 */
	private NamePasswordAuthentication npa;
	private VirtualMachine virtualMachine;
	/**
	 * vCenter session; the constructor either sets it or throws.
	 */
	private ServiceInstance si = null;
	private String instanceUuid;
	/**
	 * The VM config uuid; when non-null, the constructor looks the VM up by uuid instead of by
	 * hostname.
	 */
	private String Uuid;
	/**
	 * Set by the constructor from the guest's full OS name.
	 */
	private boolean is32bitarch = false; // default false.

	/**
	 * Passed to ServiceInstance when the vCenter session is opened.
	 */
	boolean ignoreCert = true;

	/**
	 * A trust-all socket factory built once per class load and applied to every HTTPS upload and
	 * download connection; it stays null if building it throws RemoteException.
	 */
	private static SSLSocketFactory sslSocketFactory;

	static {

		try {
			sslSocketFactory = TrustAllSSL.getTrustContext().getSocketFactory();
		} catch (RemoteException e) {
			sslSocketFactory = null;
		}
	}

	/**
	 * Builds a ready-to-use handle, checking in order: the vCenter login, the VM lookup, the power
	 * state, the tools version, the tools status, the architecture and the guest login. Any failed
	 * check ends the constructor with an Exception whose message names the step.
	 */
	VMUtil(OSType osType, String hostname, String user, String password, Map<String, String> xOpts) throws Exception {
		this.osType = osType;
		this.virtualMachine = null;

		// Each read copies xOpts into a fresh HashMap, so the caller's map is passed only as a
		// source.
		String vCenterURL = OptionsUtil.getOption(new HashMap<String, String>(xOpts), "vCenterURL", false);
		String vCenterUsername = OptionsUtil.getOption(new HashMap<String, String>(xOpts), "vCenterUsername", false);
		String vCenterPassword = OptionsUtil.getOption(new HashMap<String, String>(xOpts), "vCenterPassword", false);
		// Both uuid options may be missing; the lookup below branches on whether they are null.
		instanceUuid = OptionsUtil.getOption(new HashMap<String, String>(xOpts), "instanceUuid", true);
		Uuid = OptionsUtil.getOption(new HashMap<String, String>(xOpts), "uuid", true);
		// 200 and 5000 are passed as the values to use when the options are absent.
		maxTries = OptionsUtil.getIntOption(new HashMap<String, String>(xOpts), "maxTries", true, 200);
		retryDelay = OptionsUtil.getIntOption(new HashMap<String, String>(xOpts), "retryDelay", true, 5000);

		try {
			// Any failure here, such as a bad URL or a rejected login, is rewrapped so the message
			// says the vCenter connection failed.
			si = new ServiceInstance(new URL(vCenterURL), vCenterUsername, vCenterPassword, ignoreCert);
		} catch (Exception e) {
			throw new Exception(String.format("Unable to connect to vcenter: %s", e.getMessage()), e);
		}

		logger.debug("vCenter session established");

		// virtualMachine was just set to null, so this block runs on every construction.
		if (virtualMachine == null) {
			try {
				// A present uuid option selects the uuid lookup, which also uses instanceUuid when
				// that is present; otherwise the VM is matched by hostname through an inventory
				// search from the root folder.
				if (Uuid != null) {
					logger.debug("Searching VM by InstanceUUid {} and Uuid. {} method called...", instanceUuid, Uuid);
					virtualMachine = getVMfromUUID(instanceUuid, Uuid);
				} else {
					logger.debug("Searching VM {} by name", hostname);
					Folder rootFolder = si.getRootFolder();
					virtualMachine = (VirtualMachine) new VMInventoryNavigator(rootFolder)
							.searchManagedEntity("VirtualMachine", hostname);
				}
			} catch (Exception e) {
				// Logs out before rethrowing, so a failed lookup does not leave the vCenter
				// session open.
				si.getServerConnection().logout();

				throw new Exception(String.format("Unable to locate guestVM. Exception %s", e.getMessage()), e);
			}

			// Both lookups can return null without throwing, for example when no VM matches.
			if (virtualMachine == null) {
				si.getServerConnection().logout();

				throw new Exception(String.format("Unable to locate guestVM"));
			}

			// Credentials are stored only after a VM is found; validateGuestLogin below depends on
			// them.
			setNamePasswordAuthentication(user, password);
		}

		GuestInfo info = virtualMachine.getGuest();
		// The state string is compared without regard to case, so "NOTRUNNING" also rejects the
		// guest.
		if (info.getGuestState().equalsIgnoreCase("notRunning")) {
			throw new Exception(String.format("Guest is not powered on"));
		}

		// Exception if we get toolsVersion 0
		String toolVersion = virtualMachine.getGuest().getToolsVersion();
		// A reported version of "0" is treated as missing tools.
		if (toolVersion.equalsIgnoreCase("0")) {
			throw new Exception(String.format("VMware Tools is not installed or the version reported is zero; "
					+ "install / reinstall VMware Tools on guest OS"));
		}

		// Any status other than exactly "guestToolsRunning" rejects the guest, because guest
		// operations go through the tools.
		if (!"guestToolsRunning".equals(virtualMachine.getGuest().toolsRunningStatus)) {
			si.getServerConnection().logout();

			throw new Exception(String.format("guestTools not running on client machine"));
		}

		// Check if guest machine is 32 bit

		try {
			// For example, a full name ending in "(32-bit)" in any letter case sets the flag to
			// true; any exception here, including a null name, leaves it false.
			String fullName = virtualMachine.getGuest().getGuestFullName();
			if (fullName.toLowerCase().endsWith("(32-bit)")) {
				set32bit(true);
			} else {
				set32bit(false);
			}
		} catch (Exception e) {
			set32bit(false);
		}

		try {
			// This is the first guest call made with the stored credentials, so bad credentials
			// fail here and not on the first real operation.
			validateGuestLogin();
		} catch (Exception e) {
			si.getServerConnection().logout();

			throw new Exception(String.format("Unable to login to guest. Exception %s", e.getMessage()), e);
		}
	}

	/**
	 * Returns the vCenter clock in whole seconds since the Unix epoch, truncating the
	 * milliseconds; for example 12345 ms gives 12. It returns null when there is no session or the
	 * call fails.
	 */
	public Long getvCenterUTCUnixTime() {
		Long time = null;

		if (si != null) {
			try {
				Calendar cal = si.currentTime();

				time = cal.getTimeInMillis() / 1000;
			} catch (Exception e) {
			}
		}
		return time;
	}

	/**
	 * Wraps a raw type and value pair as a managed object reference and lets MorUtil return the
	 * matching subclass, so a "VirtualMachine" reference can be cast to VirtualMachine.
	 */
	public static ManagedEntity getManagedEntity2(ServiceInstance si, String morVal, String type) {
		ManagedObjectReference mor = new ManagedObjectReference();
		mor.setType(type);
		mor.set_value(morVal);

		return MorUtil.createExactManagedEntity(si.getServerConnection(), mor);
	}

	/**
	 * Searches below the folder by the class's simple name, so VirtualMachine.class searches for
	 * "VirtualMachine". The cast to T[] is unchecked because of erasure; the caller in this class
	 * stores the result as ManagedEntity[].
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] findEntities(Folder folder, Class<T> clazz) throws Exception {
		ManagedEntity[] entities = null;

		try {
			entities = new VMInventoryNavigator(folder).searchManagedEntities(clazz.getSimpleName());
		} catch (Exception e) {
			throw e;
		}
		return (T[]) entities;
	}

	/*
	 * Walks all VMs in the inventory and matches on the config uuid.
	 */
	private VirtualMachine findVmBySearching(String vmGuid) {
		// Returns null both when the search throws and when no VM matches; VMs with no config or
		// no config uuid are skipped.
		Folder rootFolder = si.getRootFolder();

		ManagedEntity[] mes = null;
		try {
			mes = findEntities(rootFolder, VirtualMachine.class);
		} catch (Exception e) {
			return null;
		}
		if (mes != null) {
			for (ManagedEntity me : mes) {
				VirtualMachine vm = (VirtualMachine) me;
				VirtualMachineConfigInfo vmConfigInfo = vm.getConfig();
				if (vmConfigInfo != null && vmConfigInfo.getUuid() != null) {
					if (vmConfigInfo.getUuid().equalsIgnoreCase(vmGuid)) {
						return vm;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the already located VM if there is one, ignoring both arguments. Otherwise a
	 * non-null instance uuid selects one property-collector pass over the whole inventory, and a
	 * null one selects a SearchIndex lookup by config uuid with an inventory walk as the fallback.
	 * Either path returns null when nothing matches.
	 */
	public VirtualMachine getVMfromUUID(String virtualMachineInstanceUuid, String virtualMachineUuid) throws Exception {

		if (virtualMachine == null) {
			VirtualMachine vm = null;

			try {
				if (virtualMachineInstanceUuid != null) {
					logger.debug("search VM by InstanceUUid");
					Folder rootFolder = si.getRootFolder();
					ObjectSpec os = new ObjectSpec();
					os.setObj(rootFolder.getMOR());
					os.setSkip(Boolean.FALSE);
					// A full traversal from the root folder makes the collector reach every VM in
					// every datacenter and folder.
					os.setSelectSet(PropertyCollectorUtil.buildFullTraversal());

					PropertyFilterSpec pfs = new PropertyFilterSpec();
					pfs.setObjectSet(new ObjectSpec[] { os });
					// Only the two uuid properties of each VirtualMachine are fetched, which keeps
					// each ObjectContent small.
					pfs.setPropSet(PropertyCollectorUtil.buildPropertySpecArray(new String[][] {
							{ "VirtualMachine", "config.uuid", "config.instanceUuid" } }));

					ObjectContent[] oc = si.getPropertyCollector()
							.retrieveProperties(new PropertyFilterSpec[] { pfs });
					for (ObjectContent obj : oc) {

						if (obj != null && obj.getPropSet() != null) {
							// A VM matches only if every fetched property is non-null and both
							// uuids equal the arguments without regard to case; for example, a
							// null virtualMachineUuid fails the config.uuid comparison.
							boolean isMatch = true;
							for (DynamicProperty prop : obj.getPropSet()) {
								if (prop.getVal() == null) {
									isMatch = false;
									break;
								}
								if (prop.getName().equalsIgnoreCase("config.uuid")) {
									String val = (String) prop.getVal();
									if (!val.equalsIgnoreCase(virtualMachineUuid)) {
										isMatch = false;
										break;
									}
								}

								else if (prop.getName().equalsIgnoreCase("config.instanceUuid")) {
									String val = (String) prop.getVal();
									if (!val.equalsIgnoreCase(virtualMachineInstanceUuid)) {
										isMatch = false;
										break;
									}
								}
							}
							if (isMatch == true) {
								// Turns the matched reference into a VirtualMachine object so that
								// guest operations can use it.
								vm = (VirtualMachine) getManagedEntity2(si, obj.getObj().getVal(),
										obj.getObj().getType());
								return vm;
							}
						}
					}
				} else {
					logger.debug("search VM by uuid");
					// A null datacenter searches all datacenters, and true asks for a virtual
					// machine rather than a host.
					vm = (VirtualMachine) si.getSearchIndex().findByUuid(null, virtualMachineUuid, true);
					if (vm == null) {
						logger.debug("search VM by searching uuid");
						vm = findVmBySearching(virtualMachineUuid);
					}
				}

				return vm;
			} catch (Exception e) {
				throw e;
			}
		} else {
			return virtualMachine;
		}
	}

	/**
	 * Polls the process whose PID execute stored, and returns true while it is still running. When
	 * an exit code is present, it copies the code into the request output first: 0 returns false,
	 * and a code such as 3 throws "Error 3". A null process list returns false, and an empty list
	 * falls through to true.
	 */
	public boolean isProcessActive(ExecuteRequest executeRequest) throws Exception {
		long pid = executeRequest.getOutput().getPid();
		long[] pids = { pid };

		try {
			GuestProcessInfo[] processes = getGuestOperationsManager().getProcessManager(virtualMachine)
					.listProcessesInGuest(getNamePasswordAuthentication(), pids);

			if (processes != null) {
				// Only the first reported entry is examined; a running process has no exit code yet.
				if (processes.length > 0) {
					GuestProcessInfo process = processes[0];
					if (process.getExitCode() != null) {
						executeRequest.getOutput().setResultCode(process.getExitCode().intValue());

						if (process.getExitCode().intValue() != 0) {
							throw new Exception(String.format("Unable to run command on client. Error %d", 
									process.getExitCode()));
						}
						return false;
					}
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			// An InvalidState fault in the message is taken as a passing condition, so the process
			// is reported as still active and the caller keeps polling; any other error is
			// rethrown.
			String[] messages = {
				"com.vmware.vim25.InvalidState"
			};
			
			boolean matched = false;
			
			for (String message: messages) {
				if (e.getMessage().contains(message)) {
					matched = true;
					
					break;
				}
			}
			
			if (matched) {
				logger.debug("Error encountered monitoring process. {}", e.getMessage());
				return true;
			}
			
			throw e;
		}

		return true;
	}

	/**
	 * Passing null PIDs asks the guest for its whole process list.
	 */
	public GuestProcessInfo[] getGuestProcesses() throws Exception {
		try {
			GuestProcessInfo[] processes = getGuestOperationsManager().getProcessManager(virtualMachine)
					.listProcessesInGuest(getNamePasswordAuthentication(), null);

			return processes;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Reads an environment variable with an empty name only to make an authenticated guest call;
	 * the method returns true or throws.
	 */
	public boolean validateGuestLogin() throws Exception {
		try {
			String[] envNames = { "" };
			getGuestOperationsManager().getProcessManager(virtualMachine)
					.readEnvironmentVariableInGuest(getNamePasswordAuthentication(), envNames);
			return true;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Asks the session for the manager on every call, without caching it.
	 */
	public GuestOperationsManager getGuestOperationsManager() {
		GuestOperationsManager gom = si.getGuestOperationsManager();
		return gom;
	}

	/**
	 * Replaces the stored credentials with a new object, so later guest calls use the new user.
	 */
	public void setNamePasswordAuthentication(String username, String password) {
		npa = new NamePasswordAuthentication();

		npa.username = username;
		npa.password = password;
	}

	public NamePasswordAuthentication getNamePasswordAuthentication() {
		return npa;
	}

	/**
	 * Streams a local file to the guest with an HTTP PUT, using 30-second connect and read
	 * timeouts and a 100 KB buffer, and succeeds only on status 200; for example, a 500 response
	 * throws. The streams and connection are closed in the try block and again in the finally
	 * block, where closeQuietly ignores the repeat closes.
	 */
	private static void uploadData(String urlString, String fileName, long fileSize) throws Exception {
		logger.info("uploadData method called...");

		HttpURLConnection conn = null;
		URL urlSt = new URL(urlString);

		logger.info("opening connection...");
		conn = (HttpURLConnection) urlSt.openConnection();
		logger.info("opened connection...");
		// The guest transfer URLs are normally HTTPS, and this factory makes the handshake accept
		// the server certificate.
		if (conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
		}

		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setConnectTimeout(30 * 1000);
		conn.setReadTimeout(30 * 1000);

		conn.setRequestProperty("Content-Type", "application/octet-stream");
		conn.setRequestMethod("PUT");

		// The length comes from the caller and must equal the number of bytes in the file; deliver
		// passes File.length() of the same path.
		conn.setRequestProperty("Content-Length", Long.toString(fileSize));

		OutputStream out = null;
		InputStream in = null;
		int returnErrorCode;
		try {
			logger.info("getting output stream");
			out = conn.getOutputStream();

			in = new FileInputStream(fileName);

			byte[] buf = new byte[1024 * 100];
			int len = 0;

			logger.info("writing data to outputstream");
			// read returns -1 at end of file, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			logger.info("closing streams");
			in.close();
			out.close();

			logger.info("getting response");
			// The response code is read only after the body is fully written and the output stream
			// is closed.
			returnErrorCode = conn.getResponseCode();

			logger.info("Received response.");
			logger.info("disconnecting");
			conn.disconnect();
			logger.info("disconnect successful");
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
			conn.disconnect();
		}

		// If the try block threw, the exception has already propagated, so the code is always
		// assigned when this line runs.
		if (HttpURLConnection.HTTP_OK != returnErrorCode) {
			throw new Exception(String.format("File Upload is unsuccessful. Error  %s", returnErrorCode));
		} else {
			logger.info("upload successful");
		}
	}

	/**
	 * Copies one local file into a guest directory. It first creates the target directory with
	 * parent directories, then builds the guest path and file attributes for the OS type, and then
	 * uploads the file. Options: overwrite defaults to true, renameAfterUpload to false and
	 * permission to 644.
	 */
	public void deliver(String fromDirPath, String fromFileName, String toDirPath, String toFileName,
		Map<String, String> xOpts) throws Exception {

		String parms = String.format("%s, %s, %s, %s", fromDirPath, fromFileName, toDirPath, toFileName);
		
		logger.info("Deployer.{}({}) method called...", "deliver", parms);
		
		/*
		 * Ensure directory is present
		 */
		Map<String, String> xOptsMkdir = new HashMap<String, String>();
		// Parent creation is forced here regardless of the caller's options.
		xOptsMkdir.put("createParentDirectories", "true");
		
		try {
			makeDirectoryOnGuest(getGuestOperationsManager(), getVirtualMachine(), getNamePasswordAuthentication(), 
					toDirPath, xOptsMkdir);
		} catch (Exception e) {
			// An error whose message contains "already exists" is ignored so that existing
			// directories can be reused; any other error is wrapped and ends the delivery.
			String[] messages = {
				"already exists"
			};
			
			boolean matched = false;
			
			for (String message: messages) {
				if (e.getMessage().contains(message)) {
					matched = true;
					
					break;
				}
			}
			
			if (!matched) {
				throw new Exception(String.format("Exception in deliver error: %s", e.getMessage()), e);
			}
		}
		
		boolean bOverWrite = OptionsUtil.getBooleanOption(
				new HashMap<String, String>(xOpts), "overwrite", true, true); 
		boolean bRenameAfterUload = OptionsUtil.getBooleanOption(
				new HashMap<String, String>(xOpts), "renameAfterUpload", true, false); 
		long permission = OptionsUtil.getLongOption(
				new HashMap<String, String>(xOpts), "permission", true, 644l);	// 0644
		
		// The number is zero-padded to four digits so that Long.decode reads it as octal; for
		// example 644 becomes "0644", which decodes to 420, the mode rw-r--r--.
		String strPermission = String.format("%04d", permission);

		GuestFileAttributes guestFileAttributes = null;
		String localFilePath = "";
		String guestFilePath = "";

		// The local path always uses "/", while the guest path uses "\" for Windows guests.
		if (getOsType().compareTo(OSType.WINDOWS) == 0) {
			localFilePath = fromDirPath + "/" + fromFileName;
			guestFilePath = toDirPath + "\\" + toFileName;

			// Windows attributes carry no mode, so the permission option has no effect on Windows
			// guests.
			guestFileAttributes = new GuestWindowsFileAttributes();
		} else {
			localFilePath = fromDirPath + "/" + fromFileName;
			guestFilePath = toDirPath + "/" + toFileName;

			GuestPosixFileAttributes guestPosixFileAttributes = new GuestPosixFileAttributes();
			guestPosixFileAttributes.setPermissions(Long.decode(strPermission));

			guestFileAttributes = guestPosixFileAttributes;
		}

		File file = new File(localFilePath);
		// File.length returns 0 for a missing file; the file open in uploadData then fails with an
		// exception.
		long filesize = file.length();

		transferToGuest(getGuestOperationsManager(), getVirtualMachine(), getNamePasswordAuthentication(), guestFilePath,
				guestFileAttributes, filesize, bOverWrite, localFilePath, bRenameAfterUload);
	}

	/**
	 * Asks the guest file manager for an upload URL, points the URL at the vCenter host, and PUTs
	 * the file to it. With renameAfterUpload, the bytes go to a temporary name first and are moved
	 * onto the target only after the upload succeeds, so the target never holds a partial file.
	 */
	public void transferToGuest(GuestOperationsManager gom, VirtualMachine vm, NamePasswordAuthentication npa,
			String guestFilePath, GuestFileAttributes guestFileAttributes, long filesize, boolean bOverwrite,
			String localFilePath, boolean renameAfterUpload) throws Exception {

		try {
			String workingFile = guestFilePath;
			
			if (renameAfterUpload) {
				// For example, "/opt/w/a.json" becomes "/opt/w/a.json.tmp." followed by a random
				// UUID.
				workingFile = workingFile + ".tmp." + UUID.randomUUID().toString();
			}
			
			String fileUploadUrl = gom.getFileManager(vm).initiateFileTransferToGuest(npa, workingFile,
					guestFileAttributes, filesize, bOverwrite);
			
			// Replace URL with the correct hostname
			URL tempURLObject = new URL(fileUploadUrl);
			// The returned URL can hold "*" in place of a host; every "*" is replaced with the
			// host of the vCenter connection URL, and "\\*" makes the regex match a literal star.
			fileUploadUrl = fileUploadUrl.replaceAll("\\*", vm.getServerConnection().getUrl().getHost());

			uploadData(fileUploadUrl, localFilePath, filesize);

			if (renameAfterUpload) {
				// The final true lets the move replace an existing file at the target path.
				gom.getFileManager(vm).moveFileInGuest(npa, workingFile, guestFilePath, true);
			}
		} catch (MalformedURLException e) {
			throw new Exception(String.format("MalformedURLException: %s", e.getMessage()), e);
		} catch (UnknownHostException e) {
			throw new Exception(String.format("Unable to resolve hostname while transferring file to guest: %s", 
					e.getMessage()), e);
		} catch (Exception e) {
			logger.info("Error", e);

			// An InvalidState fault gets an extra hint to restart the tools in the guest; all
			// other errors are wrapped without it.
			String[] messages = {
				"com.vmware.vim25.InvalidState"
			};

			boolean isMatch = false;

			for (String message: messages) {
				if (e.getMessage().contains(message)) {
					isMatch = true;

					break;
				}
			}

			if (isMatch) {
				throw new Exception(String.format("Exception in transferring file to guest from SPP error: %s. " + 
					"Please restart the VMWare tools on the client machine", e.getMessage()), e);
			}

			throw new Exception(String.format("Exception in transferring file to guest from SPP error: %s",
					e.getMessage()), e);
		}
	}

	/**
	 * Mirrors transferToGuest: it asks for a download URL, replaces "*" with the vCenter host, and
	 * GETs the file into localFilePath. An optional guest-side delete follows, and its failure is
	 * only logged. It returns result code 0 and empty data on success and throws otherwise.
	 */
	public OperationStatus transferFromGuest(GuestOperationsManager gom, VirtualMachine vm, NamePasswordAuthentication npa,
			String guestFilePath, boolean bDeleteOnGuest, String localFilePath)
			throws Exception {
		OperationStatus status = new OperationStatus();
		FileTransferInformation fileDownload = null;

		try {
			fileDownload = gom.getFileManager(vm).initiateFileTransferFromGuest(npa, guestFilePath);

			String downloadUrl = fileDownload.getUrl();
			URL tempdownloadUrlObject = null;
			tempdownloadUrlObject = new URL(fileDownload.getUrl());
			
			downloadUrl = downloadUrl.replaceAll("\\*", vm.getServerConnection().getUrl().getHost());


			downLoadData(downloadUrl, localFilePath, fileDownload.getSize());

			// The delete runs only after the download returned without error, so a failed copy
			// keeps the guest file.
			if (bDeleteOnGuest) {
				try {
					gom.getFileManager(vm).deleteFileInGuest(npa, guestFilePath);
				} catch (Exception e) {
					logger.info("Unable to remove file {} on guest. Error {}", guestFilePath, e.getMessage());
				}
			}
		} catch (MalformedURLException e) {
			throw new Exception(String.format("MalformedURLException: %s", e.getMessage()), e);
		} catch (UnknownHostException e) {
			throw new Exception(String.format("Unable to resolve hostname while transferring file from guest: %s", 
				e.getMessage()), e);
		} catch (Exception e) {
			logger.info("Error", e);
			
			String[] messages = {
				"com.vmware.vim25.InvalidState"
			};
			
			boolean isMatch = false;
			
			for (String message: messages) {
				if (e.getMessage().contains(message)) {
					isMatch = true;
					
					break;
				}
			}
			
			if (!isMatch) {
				throw new Exception(String.format("Exception in transferring file from guest to SPP error: %s", 
					e.getMessage()), e);
			} else {
				throw new Exception(String.format("Exception in transferring file from guest to SPP error: %s. " +
					"Please restart the VMWare tools on the client machine", e.getMessage()), e);
			}
		}
		
		status.setResultCode(0);	status.setResultData("");

		return status;
	}

	/**
	 * Builds the guest source path with "\" for Windows guests and "/" otherwise; the local target
	 * always uses "/". deleteOnGuest defaults to false.
	 */
	public OperationStatus retrieve(String fromDirPath, String fromFileName, String toDirPath, String toFileName,
			Map<String, String> xOpts) throws Exception {
		
		String parms = String.format("%s, %s, %s, %s", fromDirPath, fromFileName, toDirPath, toFileName);
		
		logger.info("Deployer.{}({}) method called...", "retrieve", parms);
	
		boolean bDeleteOnGuest = OptionsUtil.getBooleanOption(
			new HashMap<String, String>(xOpts), "deleteOnGuest", true, false); 
		
		String guestFilePath;
		String localFilePath;

		if (getOsType().compareTo(OSType.WINDOWS) == 0) {
			guestFilePath = fromDirPath + "\\" + fromFileName;
			localFilePath = toDirPath + "/" + toFileName;
		} else {
			guestFilePath = fromDirPath + "/" + fromFileName;
			localFilePath = toDirPath + "/" + toFileName;
		}
		
		logger.info("Retrieve from {} to {}", guestFilePath, localFilePath);

		OperationStatus status = transferFromGuest(getGuestOperationsManager(), getVirtualMachine(),
				getNamePasswordAuthentication(), guestFilePath, bDeleteOnGuest, localFilePath);

		return status;
	}

	/**
	 * Creates a directory on the located VM with the stored credentials; createParentDirectories
	 * defaults to true. A RemoteException whose message contains FileAlreadyExists is ignored, so
	 * calling this twice for the same path succeeds.
	 */
	public void makeDirectoryInGuest(String directoryPath, Map<String, String> xOpts)
			throws Exception {
		
		boolean createParentDirectories = OptionsUtil.getBooleanOption(
			new HashMap<String, String>(xOpts), "createParentDirectories", true, true);

		try {
			getGuestOperationsManager().getFileManager(virtualMachine).makeDirectoryInGuest(
					getNamePasswordAuthentication(), directoryPath, createParentDirectories);
		} catch (RemoteException e) {
			String[] messages = {
				"com.vmware.vim25.FileAlreadyExists"
			};

			boolean isMatch = false;

			for (String message: messages) {
				if (e.getMessage().contains(message)) {
					isMatch = true;

					break;
				}
			}

			if (!isMatch) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Same as makeDirectoryInGuest, but the manager, VM and credentials are passed in; deliver
	 * uses this form.
	 */
	public void makeDirectoryOnGuest(GuestOperationsManager gom, VirtualMachine vm, NamePasswordAuthentication npa, 
			String directoryPath, Map<String, String> xOpts) 
			throws Exception {
		
		boolean createParentDirectories = OptionsUtil.getBooleanOption(
			new HashMap<String, String>(xOpts), "createParentDirectories", true, true);

		try {
			gom.getFileManager(vm).makeDirectoryInGuest(npa, directoryPath, createParentDirectories);
		} catch (RemoteException e) {
			String[] messages = {
				"com.vmware.vim25.FileAlreadyExists"
			};

			boolean isMatch = false;
			
			for (String message: messages) {
				if (e.getMessage().contains(message)) {
					isMatch = true;
					
					break;
				}
			}
			
			if (!isMatch) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Fetches a guest file with an HTTP GET and writes it to fileName, creating the file or
	 * truncating an existing one. It uses 30-second timeouts and a 100 KB buffer and succeeds only
	 * on status 200.
	 */
	private static void downLoadData(String urlString, String fileName, long fileSize) throws Exception {
		logger.info("downLoadData method called...");
		HttpURLConnection conn = null;
		URL urlSt = new URL(urlString);

		logger.info("opening connection");
		conn = (HttpURLConnection) urlSt.openConnection();
		logger.info("opened connection");
		
		if (conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
		}

		conn.setDoInput(true);
		conn.setConnectTimeout(30 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setDoOutput(true);

		conn.setRequestProperty("Content-Type", "application/octet-stream");
		conn.setRequestMethod("GET");

		InputStream in = null;
		OutputStream out = null;
		int returnErrorCode;
		try {
			logger.info("getting input and output streams...");
			in = conn.getInputStream();
			out = new FileOutputStream(fileName);

			byte[] buf = new byte[1024 * 100];
			int len = 0;

			logger.info("writing to outputstream");
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			logger.info("closing all streams");
			in.close();
			out.close();

			logger.info("getting response");
			returnErrorCode = conn.getResponseCode();

			logger.info("disconnecting");
			conn.disconnect();
			logger.info("disconnecting successful");
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
			conn.disconnect();
		}

		if (HttpURLConnection.HTTP_OK != returnErrorCode) {
			throw new Exception(String.format("File Download is unsuccessful. %d", returnErrorCode));
		} else {
			logger.info("download successful");
		}
	}

	/**
	 * Deletes a guest directory; removeRecursively defaults to true, which removes the directory's
	 * contents as well.
	 */
	public void removeDirectoryFromGuest(GuestOperationsManager gom, VirtualMachine vm, NamePasswordAuthentication npa, 
			String directory, Map<String, String> xOpts)
			throws RemoteException {

		boolean recursiveRemove = OptionsUtil.getBooleanOption(
			new HashMap<String, String>(xOpts), "removeRecursively", true, true);

		try {
			gom.getFileManager(vm).deleteDirectoryInGuest(npa, directory, recursiveRemove);
		} catch (RemoteException e) {
			String[] messages = {
				"com.vmware.vim25.FileAlreadyExists"
			};

			boolean isMatch = false;
			
			for (String message: messages) {
				if (e.getMessage().contains(message)) {
					isMatch = true;
					
					break;
				}
			}
			
			if (!isMatch) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Uses the VM and credentials stored by the constructor.
	 */
	public void removeDirectory(String directory, Map<String, String> xOpts) throws RemoteException {	
		removeDirectoryFromGuest(getGuestOperationsManager(), getVirtualMachine(), getNamePasswordAuthentication(), 
				directory, xOpts);
	}

	/**
	 * Starts one program in the guest and records its PID in the request output for
	 * isProcessActive to poll; it does not wait for the program to finish. In wrapper mode, it
	 * first writes the request as <uniqueID>.json in the host working directory and delivers that
	 * file to the guest working directory, then runs the wrapper with -f pointing at that file.
	 */
	public void execute(ExecuteRequest request) throws Exception {
		Map<String, String> xOpt = new HashMap<String, String>();

		if (request.getInput().isUseECXWrapper()) {
			DeployerHelper.writeJsonConfiguration(request.getInput().getWorkingDirHost() + "/"
				+ request.getInput().getUniqueID() + ".json", request);
			
			// The empty option map gives the defaults: overwrite on, no rename and mode 0644.
			deliver(request.getInput().getWorkingDirHost() + "/",
				request.getInput().getUniqueID() + ".json", request.getInput().getWorkingDirGuest(),
				request.getInput().getUniqueID() + ".json", xOpt);
		}

		GuestProgramSpec spec = new GuestProgramSpec();
		
		if (!request.getInput().isUseECXWrapper()) {
			// Without the wrapper, the command string itself is used as the program path, with no
			// arguments.
			spec.programPath = request.getInput().getCommand();
			spec.arguments = "";
		} else if (this.getOsType().compareTo(OSType.WINDOWS) == 0) {
			spec.programPath = request.getInput().getWorkingDirGuest() + "\\sppagent.exe";
			spec.arguments = "-f \"" + request.getInput().getWorkingDirGuest() + "\\"
				+ request.getInput().getUniqueID() + ".json" + "\"";
		} else {
			spec.programPath = request.getInput().getWorkingDirGuest() + "/ecxcommand.sh";
			// For example, a working directory /w and ID abc give the arguments " -f /w//abc.json
			// > /w/abc.log 2>&1", which send both output streams to abc.log.
			spec.arguments = " -f " + request.getInput().getWorkingDirGuest() + "//"
				+ request.getInput().getUniqueID() + ".json" + " > " + request.getInput().getWorkingDirGuest() + "/"
				+ request.getInput().getUniqueID() + ".log" + " 2>&1";
		}

		long pid = -1;
		
		try {
			logger.info("Running program in guest {} {} ...", spec.programPath, spec.arguments);
			
			pid = getGuestOperationsManager().getProcessManager(virtualMachine).startProgramInGuest(getNamePasswordAuthentication(), spec);
		} catch (Exception e) {
			throw e;
		}

		// The PID stays -1 only if the start throws, and in that case this line is never reached.
		request.getOutput().setPid(pid);

		logger.info("PID in guest {}", pid);
	}

	public OSType getOsType() {
		return osType;
	}

	public void setOsType(OSType osType) {
		this.osType = osType;
	}

	public VirtualMachine getVirtualMachine() {
		return virtualMachine;
	}

	public void setVirtualMachine(VirtualMachine virtualMachine) {
		this.virtualMachine = virtualMachine;
	}

	public ServiceInstance getSi() {
		return si;
	}

	public void setSi(ServiceInstance si) {
		this.si = si;
	}

	/**
	 * Ends the vCenter session; the guest operations above need a new instance afterwards.
	 */
	public void close() {
		si.getServerConnection().logout();
	}

	public boolean is32bit() {
		return is32bitarch;
	}

	public void set32bit(boolean is32bit) {
		this.is32bitarch = is32bit;
	}

	public int getMaxTries() {
		return maxTries;
	}

	public void setMaxTries(int maxTries) {
		this.maxTries = maxTries;
	}

	public int getRetryDelay() {
		return retryDelay;
	}

	public void setRetryDelay(int retryDelay) {
		this.retryDelay = retryDelay;
	}
}
