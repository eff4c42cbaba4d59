/*
 * Runs file-catalog discovery inside a powered-on guest VM, then copies the resulting per-volume
 * index files into a catalog directory and writes a JSON metadata record next to each one.
 * vmFileCatalogDiscover must run first. It checks the VM, resolves credentials and the guest port,
 * and loads or fetches host-key settings. It stores the discovery result, the excluded-disk UUIDs,
 * the VM name and the host address in fields. copyMeataDataFilesToLocation filters volumes against
 * those exclusions and the caller's disk set, then copies each kept index file. Condense, cancel
 * and the delete methods work from the same stored state, and the prototype scope gives each
 * lookup its own instance.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog;

import com.seldevel.ecx.resource.association.AssociationObjectWrapper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine.VmPowerState;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo.OsType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorRbacPath;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.helper.application.cal.AppServerObjects;
import com.seldevel.ecx.serviceprovider.helper.application.cal.file.catalog.FileCatalogServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer.Oskey;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer.Osuser;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer.Properties;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo.DiskInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.HostKeyUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.RetentionInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.RetentionInfo.RetentionType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Registered under the bean name FileCatalogImpl; prototype scope gives every lookup a fresh
 * instance, which matters because discovery results and flags live in mutable fields.
 */
@Component("FileCatalogImpl")
@Scope("prototype")
public class FileCatalogExecutor {

    /**
     * Injected collaborators: the catalog server runs guest discovery, condense and remote cancel;
     * the utils resolve identity credentials; the protection utils fetch and save host-key
     * settings.
     */
    @Autowired
    private FileCatalogServer fileServerCatalog;

    @Autowired
    private HypervisorProviderUtils utils;

    @Autowired
    private CommonProtectionUtils commonProtectionUtils;

    /**
     * Set at the start of vmFileCatalogDiscover; the copy, upload-folder and cancel paths read the
     * task context, VM info and job session value from it, so discovery has to be called first.
     */
    private FileCatalogInfo fileCatalogParams;

    /**
     * Discovery result, unset until discovery succeeds. getFileDiscoverResults and
     * copyMeataDataFilesToLocation check it for null, while the working-directory getters,
     * deletUploadFiles and deleteFileCatalogFolder read it directly and need a prior discovery.
     */
    private AppServerObjects appServerObjects;

    private static final Logger logger = LoggerFactory.getLogger(FileCatalogExecutor.class);
    /**
     * Keys looked up in the VM association's options map when loading stored host-key settings.
     */
    private String KEY = "key";
    private String KEYFINGERPRINT = "keyFingerprint";
    private String KEY_TYPE = "type";

    /**
     * Base paths resolved in init from preferences, each with a fixed fallback when the preference
     * is absent.
     */
    private String DIRECTORY_PATH = null;
    private String UPLOAD_DIRECTORY_PATH = null;
    /**
     * Default guest ports, replaced during discovery by the port preferences when those read as
     * Integer values.
     */
    private int Windows_port = 5985;
    private int Linux_port = 22;
    /**
     * Set when discovery finds the VM not powered on; condense and copy then refuse to run.
     */
    private boolean isPowerOFF = false;
    /**
     * When non-null, used instead of DIRECTORY_PATH as the catalog base directory for copied index
     * files.
     */
    private String userDefinedDirectoryPath = null;
    private String vmName = null;
    /**
     * Guest IP recorded during discovery; cancelFileCatalog only contacts the guest once this is
     * set.
     */
    private String vmHostAddress = null;

    /**
     * Excluded disk UUIDs, stored lower-case without hyphens, e.g. 6000C29A-1B2C becomes
     * 6000c29a1b2c, so parent-disk ids can be matched by substring.
     */
    private Set<String> excludedDiskUUIDs = new HashSet<>();
    /**
     * Makes cancelFileCatalog act at most once; set after a cancel attempt whether the remote call
     * succeeded or threw.
     */
    private boolean isCancelled = false;

    /*
     * Initialize common properties if any
     */
    @PostConstruct
    public void init() {

        // The preference value is cast directly to String; a missing value falls back to the fixed
        // catalog path.
        DIRECTORY_PATH = (String) PreferenceUtil.getValue("pref.protection.protectionprovider.filecatalog.indexfolder");
        if (DIRECTORY_PATH == null) {
            DIRECTORY_PATH = "/data2/filecatalog";
        }

        // The upload base is only read by deleteFileUploadFolder.
        UPLOAD_DIRECTORY_PATH = (String) PreferenceUtil.getValue("pref.protection.protectionprovider.uploads.uploadfolder");
        if (UPLOAD_DIRECTORY_PATH == null) {
            UPLOAD_DIRECTORY_PATH = "/data2/uploads";
        }

    }

    /**
     * Discover File catalog for given VM
     * 
     * @param fileCatalogParams file catalog parameters of the VM
     */
    public void vmFileCatalogDiscover(FileCatalogInfo fileCatalogParams) {
        // Stored before any check, so the parameters stay reachable by later calls even when
        // validation below throws.
        this.fileCatalogParams = fileCatalogParams;
        TaskContext taskContext = fileCatalogParams.getTaskContext();
        HypervisorVmInfo vmInfo = fileCatalogParams.getVmInfo();

        HypervisorVirtualMachine vm = vmInfo.getHypervisorVM();
        HypervisorVirtualMachineConfigInfo guest = null;
        String vmUserIdentityUrl = fileCatalogParams.getVmUserIdentityUrl();
        String username = null;
        String password = null;
        Credential cred = null;
        OsType osType = null;
        String vmIpAddress = null;

        if (vm == null) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.FILE_CATALOG_VM_ERROR));
        }

        // Replaces vm with the one looked up by key through a clone of its management server, so
        // the power, tools and config checks below use that lookup's state.
        vm = vm.getManagementServer().clone().getVirtualMachine(vm.getKey());
        vmName = vm.getName();

        // Any power state other than ON fails discovery and sets isPowerOFF, which later blocks
        // condense and copy.
        if (vm.getPowerState() != VmPowerState.ON) {
            isPowerOFF = true;
            throw new XSBException(LogUtil.getMessage(null, LogMessages.FILE_CATALOG_HYPERVISOR_POWERON_ERROR));
        }

        // Guest tools must be installed and the config must expose a native object before the
        // guest OS type, name and IP can be queried.
        if (!vm.hasGuestToolsInstalled()) {
            logger.warn(LogUtil.getMessage(null, LogMessages.HYPERVISOR_GUEST_TOOLS_INSTALLED_VM));
            throw new XSBException(
                    LogUtil.getMessage(null, LogMessages.HYPERVISOR_TOOLS_INSTALLED_PLEASE_INSTALL_GUEST));
        }
        guest = vm.getConfig();
        if (guest == null || guest.getNativeObject() == null) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.FILE_CATALOG_HYPERVISOR_TOOLS_ERROR, vmName));
        }

        // Guests the agent does not support fail with both VM name and OS name in the message.
        if (!guest.isAgentSupported()) {
            String osName = guest.getOsName();
            throw new XSBException(
                    LogUtil.getMessage(null, LogMessages.FILE_CATALOG_NOT_SUPPORTED_GUEST_OS, vmName, osName));
        }

        // Excluded disk names that the VM does not report are skipped; the rest are normalised as
        // described on excludedDiskUUIDs.
        List<String> excludedVMDKs = vmInfo.getExcludedVMDKs();
        for (String excludedVMDK : excludedVMDKs) {
            HypervisorVirtualDisk excludedDisk = vm.getDisk(excludedVMDK);
            if (excludedDisk == null) {
                continue;
            }
            String backUuid = excludedDisk.getUuid();
            String backingUuid = backUuid.replaceAll("-", "").toLowerCase();
            excludedDiskUUIDs.add(backingUuid);
        }

        // Without an identity URL, cred stays null and discovery fails with the user-identity
        // error just below.
        if (vmUserIdentityUrl != null) {
            cred = utils.getUserKeyCred(vmUserIdentityUrl);
        }

        if (cred == null) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.FILE_CATALOG_USER_IDENTITY_ERROR, vmName));
        }

        username = cred.getUsername();
        password = cred.getPassword();
        try {
            // OS type and IP are read in one try block, and any exception here is reported as a
            // guest-tools error; vmName falls back to the IP when the VM has no name.
            osType = guest.getOsType();
            vmIpAddress = vm.getIpAddress();
            // vm name is null then add vmIpAddress
            if (vmName == null) {
                vmName = vmIpAddress;
            }
            vmHostAddress = vmIpAddress;
        } catch (Exception e) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.FILE_CATALOG_HYPERVISOR_TOOLS_ERROR, vmName));
        }

        // Discovery needs an address to connect to, so a null IP stops here.
        if (vmIpAddress == null) {
            throw new XSBException("Unable to resolve vm " + vmName + " IpAddress " + "");
        }

        // Builds the connection descriptor for the guest: credential user and password, IP,
        // lower-cased OS type name (WINDOWS becomes windows) and display name.
        AppServer appServer = new AppServer();
        appServer.setUsername(username);
        appServer.setHostAddress(vmIpAddress);
        appServer.setPassword(password);
        appServer.setOsType(osType.name().toLowerCase());
        appServer.setName(vmName);

        // Windows guests take the remote-management port preference and all others the SSH port
        // preference; a missing or non-Integer value throws inside the try, so the default 5985 or
        // 22 stays.
        if (osType.equals(OsType.WINDOWS)) {
            try {
                // file catalog on windows uses the winrm service
                Windows_port = (Integer) PreferenceUtil.getValue("pref.general.deploy.port.winrm");
            } catch (Exception e) {
            }
            appServer.setPortNumber(Windows_port);
        } else {
            try {
                Linux_port = (Integer) PreferenceUtil.getValue("pref.general.deploy.port.ssh");
            } catch (Exception e) {
            }
            appServer.setPortNumber(Linux_port);
        }
        if (cred != null)
            appServer.setPrivateKey(cred.getPrivateKey());

        // A user href is attached as an OS user; any other identity URL is treated as a key
        // reference and switches the descriptor to key authentication under the credential's user
        // name.
        if (utils.isUserHref(vmUserIdentityUrl)) {
        	Osuser osUser = new Osuser();
            osUser.setHref(vmUserIdentityUrl);
            appServer.setOsuser(osUser);
        } else {
        	Oskey oskey = new Oskey();
            oskey.setUsername(username);
            oskey.setHref(vmUserIdentityUrl);
            appServer.setOskey(oskey);
            appServer.setIsUseKeyAuthentication(true);
        }
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.FILE_CATALOG_DISCOVERY_START.toString(), vmName);
        try {
            // Exclusion paths and working folder come from the VM's options and go to guest
            // discovery; runAsSystemUser is only passed on the Windows call.
            String fileCatalogExclusionPaths = vmInfo.getOptions().getFileCatalogExclusionPaths();
            String guestToolsWorkingFolder = vmInfo.getOptions().getGuestToolsWorkingFolder();
            boolean runAsSystemUser = vmInfo.getOptions().isRunAsSystemUser();
            // load or fetch the host key settings before connecting to the guest
            checkTOFU(vmInfo, appServer, vmInfo.getVmAssocWrapper());
            // Windows guests use the Windows discovery and every other OS type the default one;
            // both return the object holding local and remote working directories, which are
            // copied onto vmInfo for later steps.
            if (osType.equals(OsType.WINDOWS)) {
                appServerObjects = fileServerCatalog.discoverFileServerWindows(taskContext, appServer,
                        fileCatalogExclusionPaths, guestToolsWorkingFolder, runAsSystemUser);
            } else {
                appServerObjects = fileServerCatalog.discoverFileServer(taskContext, appServer,
                        fileCatalogExclusionPaths, guestToolsWorkingFolder);
            }
            vmInfo.setFliLogDir(appServerObjects.getLocalFileDir());
            vmInfo.setRemoteFileDir(appServerObjects.getRemoteFileDir());
        } catch (Exception e) {
            logger.info("reason " + e);
            logger.info(LogUtil.getMessage(null, LogMessages.FILE_CATALOG_DISCOVERY_FAILED_VM_REASON, vmName, e));
            throw new XSBException(e.getLocalizedMessage());
        }
    }

    //Windows TOFU
    private void checkTOFU(HypervisorVmInfo vmInfo, AppServer appServer,
            AssociationObjectWrapper associationObjectWrapper) {
        // Windows guests and guests of unknown OS type on any port but 5986 return early with no
        // host-key handling; every other guest goes on. Settings already stored on the association
        // are loaded first, and only when they are incomplete are they fetched from the guest and
        // saved into the catalog.
        logger.info("appserver get os Type :: " + appServer.getOsType() + " check with window osType ::: "
                + OsType.WINDOWS.name());
        if (OsType.WINDOWS.name().equalsIgnoreCase(appServer.getOsType())) {
            if (!isWindowsSecurityPortUsed(appServer)) {
                //if windows is not using secured port, no TOFU flow for key is required
                return;
            }
        } else if (OsType.UNKNOWN.name().equalsIgnoreCase(appServer.getOsType())) {
            if (!isWindowsSecurityPortUsed(appServer)) {
                logger.info(
                        "Unknow Os Type may not be supported OS :: " + appServer.getOsType() + " compared to :::" + OsType.UNKNOWN.name());
                return;
            }
            
        }
        // Loading has to come first, because hasSecurityProperties reads the properties this step
        // fills on the descriptor.
        fillExistingSecurityPropertiesIntoAppServer(appServer, associationObjectWrapper);
        if (hasSecurityProperties(appServer)) {
            //nothing to do further
            //here either the all settings are filled using TOFU enabled and fetched or 
            //TOFU is disabled and key is provided explicitly along with fingerprint 
        } else {

            // Only plain values are passed, so this call saves the fetched settings under the VM's
            // metadata path and association without filling the descriptor's properties.
            commonProtectionUtils.fetchAndSaveTOFUInCatalog(vmInfo.getMetadataPath(), appServer.getOsType(),
                    vmInfo.getVmAssocWrapper(), vmInfo.getUrl(), appServer.getHostAddress(), appServer.getPortNumber());

        }
    }

    /**
     * Complete means a properties object with a fingerprint and, for non-Windows guests, a key;
     * the key type is never checked, so a Windows guest with only a fingerprint counts as
     * complete.
     */
    private boolean hasSecurityProperties(AppServer appServer) {
        if (appServer.getOpProperties() == null) {
            return false;
        } else if (appServer.getOpProperties().getKeyFingerprint() == null) {
            return false;
        }
        //for windows OS , here ignore the key which is needed for SSL 
        else if (!OsType.WINDOWS.name().equalsIgnoreCase(appServer.getOsType())) {
            if (appServer.getOpProperties().getKey() == null) {
                return false;
            }
        }
      return true;
    }

    private void fillExistingSecurityPropertiesIntoAppServer(AppServer appServer,
            AssociationObjectWrapper associationObjectWrapper) {

        // With trust-on-first-use disabled, the settings must already be on the association: a
        // missing wrapper, options map or fingerprint, or a missing key on a non-Windows guest,
        // throws instead of falling through to a fetch.
        if (HostKeyUtils.IsTrustOnFirstUseEnabled() == false) {
            if (associationObjectWrapper == null)
                throw new XSBException("Vm " + appServer.getName() + " key not available in vm Options");
            if (associationObjectWrapper.getOptions() == null)
                throw new XSBException("Vm " + appServer.getName() + " key not available in vm Options");
            if (associationObjectWrapper.getOptions().get(KEYFINGERPRINT) == null)
                throw new XSBException(
                        "Vm " + appServer.getName() + " key or key fingerprint not available in vm Options");
            if (!OsType.WINDOWS.name().equalsIgnoreCase(appServer.getOsType())
                    && associationObjectWrapper.getOptions().get(KEY) == null) {
                //for Windows,key is not needed
                throw new XSBException("Vm " + appServer.getName() + " key not available in vm Options for linux server.");
            }
        }
        if (HostKeyUtils.IsTrustOnFirstUseEnabled() == false) {
            logger.info("Tofu disabled ..... security setting fingerprint & key are available");
        } else {
            logger.info("Tofu is enabled....");
        }
        // Options are copied when a fingerprint exists and, for non-Windows guests, a key; a null
        // type is allowed.
        if (associationObjectWrapper != null && associationObjectWrapper.getOptions() != null) {
            String key = (String) associationObjectWrapper.getOptions().get(KEY);
            String keyFingerprint = (String) associationObjectWrapper.getOptions().get(KEYFINGERPRINT);
            String type = (String) associationObjectWrapper.getOptions().get(KEY_TYPE);
            // Returning here leaves the descriptor without properties, so hasSecurityProperties
            // reports incomplete and checkTOFU fetches the settings.
            if (keyFingerprint == null) {
                logger.info("key Fingerprint existing TOFU settings not found ... will fetch");
                return;
            }
            if (type == null) {
                logger.info("Key type existing TOFU settings not found... will ignore");
            }
            // A Windows guest with a fingerprint but no key still loads, in line with
            // hasSecurityProperties ignoring the key for Windows.
            if (key == null && !OsType.WINDOWS.name().equalsIgnoreCase(appServer.getOsType())) {
                logger.info("Key existing TOFU settings not found... will fetch");
                return;
            }
            logger.info("TOFU settings Loaded successfully.....");
            // The properties object is created on demand, then all three values overwrite what it
            // held; type may be stored as null.
            if (appServer.getOpProperties() == null)
                appServer.setOpProperties(new Properties());
            appServer.getOpProperties().setKey(key);
            appServer.getOpProperties().setKeyFingerprint(keyFingerprint);
            appServer.getOpProperties().setKeyType(type);
        } else {
            logger.info("key Fingerprint existing settings not found in Associations  ... will fetch");
        }
    }

    private boolean isWindowsSecurityPortUsed(AppServer appServer) {
        // Only port 5986 counts as secured; any other port, e.g. the default 5985, returns false
        // and skips host-key handling for Windows and unknown guests.
        if (appServer.getPortNumber() != 5986) {
            logger.info("Windows non secured connection enabled by use of port " + appServer.getPortNumber());
            return false;
        }
        return true;
    }

    /**
     * Both working-directory getters read the discovery result directly and need a prior
     * successful discovery.
     */
    public String getRemoteWorkingDirectory() {
        return appServerObjects.getRemoteFileDir();

    }

    public String getLocalWorkingDirectory() {
        return appServerObjects.getLocalFileDir();

    }

    /**
     * Fails with the discovery-failed message naming the VM when no result has been stored.
     */
    public AppServerObjects getFileDiscoverResults() {

        if (appServerObjects == null) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.FILE_CATALOG_HYPERVISOR_DISCOVERY_FAILED, vmName));
        }
        return appServerObjects;
    }

    /**
     * Returns true at the first disk whose lower-cased parent-disk id is a substring of any
     * excluded UUID; e.g. excluded 6000c29a1b2c matches parent 1B2C. A null or empty disk list or
     * an empty exclusion set yields false, and disks without a parent id are ignored.
     */
    private boolean isDiskInExcludinList(List<DiskInfo> diskList) {

        if (diskList == null || diskList.isEmpty()) {
            return false;
        }

        if (excludedDiskUUIDs == null || excludedDiskUUIDs.isEmpty()) {
            return false;
        }

        for (String vDiskUuid : excludedDiskUUIDs) {
            for (DiskInfo disk : diskList) {
                if (vDiskUuid != null && disk.getParentDisk() != null
                        && (vDiskUuid.contains((disk.getParentDisk()).toLowerCase()))) {
                    LogUtil.jobLog(logger, LogType.INFO, null,
                            LogMessages.VOLUME_EXCLUDED_DISK_UUID_PART_EXCLUSION_LIST.toString(), disk.getParentDisk());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only parent directories that are empty or cannot be listed (list() returns null) are
     * removed; any exception ends the loop and is only logged.
     */
    private void cleanupUploadDir(Set<File> parentDirs) {
        if (parentDirs == null || parentDirs.isEmpty()) {
            return;
        }

        logger.debug("To cleanup file upload directory");
        try {

            for (File parent : parentDirs) {
                if (parent != null && (parent.list() == null || parent.list().length < 1)) {
                    FileUtils.deleteDirectory(parent);
                }
            }
        } catch (Exception e) {
            logger.info(String.format("Failed to cleanup upload folder, error [%s]", e.getMessage()));
        }

    }

    /**
     * Checks a volume's disks against the caller's virtual-disk set, with the hypervisor type
     * compared case-insensitively; an empty disk list, or a type matching neither branch, returns
     * true.
     */
    private boolean areAllHypervisorDiskPresent(List<DiskInfo> disks, Set<String> vDiskUuidSet,
            String hypervisorType) {
        boolean areAllVDiskPresent = true;
        boolean singleDiskPresent = false;
        // For the first type, each disk's lower-cased parent id must be an exact member of the
        // set, so the set has to hold lower-case ids; parent ABC matches only if abc is present.
        if (hypervisorType.equalsIgnoreCase("vmware")) {

            for (DiskInfo disk : disks) {
                if (!vDiskUuidSet.contains(disk.getParentDisk().toLowerCase())) {
                    areAllVDiskPresent = false;
                    return areAllVDiskPresent;
                }
            }
        } else if (hypervisorType.equalsIgnoreCase("hyperv")) {

            // Every disk with a parent disk must match one of the virtual disks
            for (DiskInfo disk : disks) {

                // For the second type, singleDiskPresent is reset per disk and set when the
                // lower-cased parent id is contained in any set entry, so parent abc matches entry
                // xabcy; the first unmatched disk returns false, while disks without a parent id
                // are only logged.
                if (disk != null && disk.getParentDisk() != null) {
                    singleDiskPresent = false;
                    for (String vDisk : vDiskUuidSet) {
                        String diskParent = (disk.getParentDisk()).toLowerCase();
                        if (vDisk.contains(diskParent)) {
                            singleDiskPresent = true;
                        }
                    }
                    if (!singleDiskPresent) {
                        areAllVDiskPresent = false;
                        return areAllVDiskPresent;
                    }

                } else {
                    logger.info(
                            LogUtil.getMessage(null, LogMessages.DISK_NULL_PARENT_DISK_DISCOBVERY_RESULTS, disk.getPartition()));
                }

            }

        }
        // Reached when every disk passed, or when the type matched neither branch.
        return areAllVDiskPresent;

    }

    /**
     * Delete all upload files
     */

    public void deletUploadFiles() {
        // Deletes each discovered file, then tries to remove its containing directory; File.delete
        // only removes an empty directory and its result is ignored, so a directory still holding
        // other files stays. An IOException on one file is logged and the loop goes on.
        Map<String, String> fileNameToPaths = appServerObjects.getFileNameToPath();
        for (Map.Entry<String, String> entry : fileNameToPaths.entrySet()) {
            String fileName = entry.getKey();
            String filePath = entry.getValue();
            File sourceFile = new File(filePath);
            try {
                FileUtils.forceDelete(sourceFile);
                String nativeDir = filePath.substring(0, filePath.lastIndexOf(File.separator));
                logger.info(LogUtil.getMessage(null, LogMessages.NATIVEDIR_FILE_PATH, nativeDir));
                File nativeDirFile = new File(nativeDir);
                nativeDirFile.delete();
                logger.info(LogUtil.getMessage(null, LogMessages.DELETE_NATIVE_DIR_UPLOAD));
            } catch (IOException e) {
                logger.info(LogUtil.getMessage(null, LogMessages.FILE_DELETED_REASON, e));
            }

        }
    }

    /**
     * Generate metadata in JSON format for the cataloged volume
     * 
     * @param metaDataJsonFilePath
     * @param vm
     * @param guest
     * @param appServerObjects
     * @param volumeName
     * @param volId
     * @param jobId
     * @param backupStorageServer
     */
    @SuppressWarnings("unchecked")
    private void createFileMetaDataJSON(String metaDataJsonFilePath, HypervisorVirtualMachine vm,
            HypervisorVirtualMachineConfigInfo guest, AppServerObjects appServerObjects, String volumeName,
            String volId, String jobId, StorageServer backupStorageServer) {
        // Builds one flat JSON record per copied index file describing the VM, management server,
        // volume, job and storage server; the VM key is written under both vmgolballyuniqueid and
        // parentpk.
        JSONObject obj = new JSONObject();
        // Providernodeid- management server key
        obj.put("providernodeid", vm.getManagementServer().getKey());
        // vmname - vmname
        obj.put("vmname", vm.getName());
        // vmuniqueid - vmuniqueid
        obj.put("vmuniqueid", vm.getUniqueId());

        obj.put("vmgolballyuniqueid", vm.getKey());

        obj.put("parentpk", vm.getKey());
        // hypervisortye- hypervisortype
        obj.put("hypervisortype", vm.getHypervisorType());
        // vcentername
        obj.put("vcentername", vm.getManagementServer().getName());
        // volumeid
        obj.put("volumeid", volId);

        obj.put("jobid", jobId);
        // volumename- volumename
        obj.put("volumename", volumeName);
        // storageserver - name
        obj.put("storageserver", backupStorageServer.getName());

        // The access path is derived from the VM's metadata path and hypervisor type held in
        // fileCatalogParams, which discovery must have set.
        obj.put("rbacpath", HypervisorRbacPath
                .getRbacPathFromMetadataPath(fileCatalogParams.getVmInfo().getMetadataPath(), fileCatalogParams.getVmInfo().getHypervisorType()));
        // vmostype- osType
        OsType osType = guest.getOsType();
        if (osType != null) {
            obj.put("vmostype", osType.name());
        } else {
            obj.put("vmostype", guest.getOsName());
        }

        // vmmetadata is taken from the first discovered volume for every record, so all records of
        // one run carry the same value.
        obj.put("vmmetadata", appServerObjects.getVolumes().get(0).getVolumeMetadata());
        // The file is created or overwritten; a write failure is logged and not rethrown, so the
        // copied index file stays without its JSON record.
        try (FileWriter file = new FileWriter(metaDataJsonFilePath);) {
            file.write(obj.toJSONString());
            System.out.println("Successfully Copied JSON Object to File...");
            System.out.println("\nJSON Object: " + obj);
        } catch (IOException e) {
            logger.error(LogUtil.getMessage(null, LogMessages.IO_EXCEPTION, e.getMessage()));
        }
    }

    /**
     * Copies then force-deletes the source; on IOException the copy and delete are run once more,
     * and a second failure returns an error message instead of throwing, while null means the move
     * went through.
     */
    private String copyFile(String filePath, String destinationFilePath) {
        File sourceFile = new File(filePath);
        File destinationFile = new File(destinationFilePath);
        try {
            FileUtils.copyFile(sourceFile, destinationFile);
            logger.info(LogUtil.getMessage(null, LogMessages.SOURCE_FILE_COPIED_DELETING, sourceFile, destinationFile));
            FileUtils.forceDelete(sourceFile);

        } catch (IOException e) {
            logger.info(LogUtil.getMessage(null, LogMessages.COPYING_FILE_ECX_DIRECTORY));
            logger.info(LogUtil.getMessage(null, LogMessages.REASON, e));
            try {
                FileUtils.copyFile(sourceFile, destinationFile);
                logger.info(
                        LogUtil.getMessage(null, LogMessages.SOURCE_FILE_COPIED_DELETING, sourceFile, destinationFile));
                FileUtils.forceDelete(sourceFile);

            } catch (IOException e1) {
                logger.info(LogUtil.getMessage(null, LogMessages.REASON, e));

                String errorMessage = LogUtil.getMessage(null, LogMessages.FILE_CATALOG_COPY_DIR_FAILED, e.getMessage());
                return errorMessage;
            }
        }

        return null;
    }

    /**
     * Creates the directory and any missing parents, running the creation once more after an
     * IOException; a second failure throws XSBException, and an existing directory is left as is.
     */
    private void createVMFileMetaDataDirectory(String directroyFullPath) {

        Path path = Paths.get(directroyFullPath);
        if (!Files.exists(path)) {
            try {
                Files.createDirectories(path);
            } catch (IOException e) {
                logger.info(LogUtil.getMessage(null, LogMessages.RETRYING_FILE_PATH_DIRECTORY_CREATED, e));
                try {
                    Files.createDirectories(path);
                } catch (IOException e1) {
                    logger.info("failure to create dir reason " + e);
                    logger.info(LogUtil.getMessage(null, LogMessages.FILE_PATH_DIRECTORY_CREATED, e1));

                    throw new XSBException(LogUtil.getMessage(null, LogMessages.FILE_CATALOG_COPY_DIR_FAILED, e1.getMessage()));
                }
            }
        }
    }

    /*
     * Perform file catalog condense operation
     * 
     * @param taskContext
     * 
     * @param retentionInfo
     * 
     * @param userSessionId
     * 
     * returns job session ids deleted during the condense operation
     */
    public Long[] fileCatalogCondense(TaskContext taskContext, RetentionInfo retentionInfo,
            SessionIdentifier userSessionId) {
        // Refused when discovery found the VM powered off. Retention by instances passes the count
        // as the third argument and 0 as the fourth, retention by days the reverse; e.g. 7 days
        // calls condense(..., 0, 7). Any other type returns null.
        RetentionType type = retentionInfo.getRetentionType();
        Long deletedSessions[] = null;
        if (isPowerOFF) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.FILE_CATALOG_HYPERVISOR_POWERON_ERROR));
        }

        int retentionCount = retentionInfo.getRetentionCount();
        if (type.toString().equalsIgnoreCase("instances")) {
            deletedSessions = fileServerCatalog.condense(taskContext, userSessionId, retentionCount, 0);
        } else if (type.toString().equalsIgnoreCase("days")) {
            deletedSessions = fileServerCatalog.condense(taskContext, userSessionId, 0, retentionCount);
        }

        return deletedSessions;

    }

    /**
     * Utility method to delete filecatalog folder
     * 
     * @param sessionId
     */
    public void deleteFileCatalogFolder(String sessionId) {
        // Removes the session's folder under the configured catalog base, then the discovery's
        // temp directory when one was recorded; this reads appServerObjects, so discovery must
        // have run, and IOExceptions are only logged.
        String destination = DIRECTORY_PATH + File.separator + sessionId;
        logger.info(LogUtil.getMessage(null, LogMessages.DELETING_FILE_CATALOG_DIRECTORY, destination));
        try {
            FileUtils.deleteDirectory(new File(destination));
            if (appServerObjects.getTempDirectoryPath() != null)
                FileUtils.deleteDirectory(new File(appServerObjects.getTempDirectoryPath()));
        } catch (IOException e) {
            logger.info(LogUtil.getMessage(null, LogMessages.FAILED_DELETE_FILE_CATALOG_ALREADY_DELETED, e));
        }

    }

    public void deleteFileUploadFolder() {
        try {

            // The folder is UPLOAD_DIRECTORY_PATH joined with the job session value, e.g.
            // /data2/uploads/S1 for session S1; its whole tree is removed and IOExceptions are
            // only logged.
            String sessionId = fileCatalogParams.getJobSessionVal();
            Path destination = Paths.get(UPLOAD_DIRECTORY_PATH, sessionId);
            logger.info(LogUtil.getMessage(null, LogMessages.DELETE_NATIVE_DIR_UPLOAD, destination.toString()));
            FileUtils.deleteDirectory(new File(destination.toString()));
        } catch (IOException e) {
            logger.info(LogUtil.getMessage(null, LogMessages.DELETE_NATIVE_DIR_UPLOAD, e));
        }

    }

    /*
     * API to copy files from one location to another
     */
    public List<String> copyMeataDataFilesToLocation(String location, StorageServer backupStorageServer,
            Set<String> vDiskUuidSet) {
        // Needs a stored discovery result and a powered-on VM. Returns the error messages gathered
        // while filtering and copying; the list is empty when no volume was skipped for missing
        // disks and no copy failed.
        if (appServerObjects == null) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.DISCOVERY_RESULT_UNAVAILABLE));
        }
        if (isPowerOFF) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.HYPERVISOR_VM_POWER_UNSTABLE_STATE));
        }
        // Job id and session value come from the stored parameters, and the VM is the one held in
        // vmInfo rather than the re-read copy used during discovery.
        TaskContext taskContext = fileCatalogParams.getTaskContext();
        String jobId = taskContext.getJobsessionContext().getJobId();
        HypervisorVirtualMachine vm = fileCatalogParams.getVmInfo().getHypervisorVM();
        String jobSessionVal = fileCatalogParams.getJobSessionVal();
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.FILE_CATALOG_COPY_OUTPUT_FILE.toString(), vm.getName());

        Map<String, String> fileNameToPaths = appServerObjects.getFileNameToPath();
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.FILE_CATALOG_SAVE_OUTPUT.toString(), vm.getName());
        return createFileCatalogMataDataAndMoveOutputFile(vm, fileNameToPaths, appServerObjects, jobSessionVal, jobId,
                backupStorageServer, vDiskUuidSet);
    }

    public void cancelFileCatalog() {

        // A second call only logs. The first call contacts the guest only when discovery recorded
        // a host address, and sets isCancelled even if the remote cancel threw, so a failed cancel
        // is not repeated; before an address is known nothing happens and a later call can still
        // act.
        if (isCancelled) {
            if (fileCatalogParams.getVmInfo() != null) {
                logger.info("Vm " + fileCatalogParams.getVmInfo().getName() + "session already cancelled");
            }
            return;
        }

        if (vmHostAddress != null) {
            LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.CANCELLING_FILE_CATALOG.toString());
            try {
                this.fileServerCatalog.cancelRemoteOperation(vmHostAddress);
                logger.info("Cancel file catalog completed.");
                isCancelled = true;
            } catch (Exception e) {
                logger.info("Failed to cancel file catalog reason " + e);
                isCancelled = true;
            }

        }
    }

    /**
     * Streams the source in 4096-byte chunks into the destination, creating or truncating it; the
     * source file is not deleted.
     */
    private void fileMoverMemoryEfficient(String sourcePath, String destinationFilePath) throws IOException {
        File src = new File(sourcePath);
        File dest = new File(destinationFilePath);

        try (InputStream inputStream = new FileInputStream(sourcePath);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                OutputStream outputStream = new FileOutputStream(destinationFilePath)) {

            byte[] buffer = new byte[4096];

            int bytesRead;
            while ((bytesRead = bufferedInputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

        }
    }

    /**
     * Runs the stream copy up to twice; if both attempts fail, the second error's message is added
     * to errorMessages and the IOException is rethrown so the caller skips that file.
     */
    private void copyFileEfficient(String sourcePath, String destinationFilePath, List<String> errorMessages)
            throws IOException {
        try {
            fileMoverMemoryEfficient(sourcePath, destinationFilePath);
        } catch (IOException e) {
            logger.info(LogUtil.getMessage(null, LogMessages.COPYING_FILE_ECX_DIRECTORY));
            logger.info(LogUtil.getMessage(null, LogMessages.REASON, e));
            try {
                fileMoverMemoryEfficient(sourcePath, destinationFilePath);

            } catch (IOException e1) {
                logger.info(LogUtil.getMessage(null, LogMessages.REASON, e1));
                String errorMessage = LogUtil.getMessage(null, LogMessages.FILE_CATALOG_COPY_DIR_FAILED, e1.getMessage());
                errorMessages.add(errorMessage);
                throw e1;
            }
        }

    }

    private List<String> createFileCatalogMataDataAndMoveOutputFile(HypervisorVirtualMachine vm,
            Map<String, String> fileNameToPaths, AppServerObjects appServerObjects, String jobSessionVal,
            String jobId, StorageServer backupStorageServer, Set<String> vDiskUuidSet) {

        if (isPowerOFF) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.FILE_CATALOG_HYPERVISOR_POWERON_ERROR));
        }

        List<String> errorMessages = new ArrayList<String>();
        HypervisorVirtualMachineConfigInfo guest = vm.getConfig();
        OsType osType = guest.getOsType();
        // The catalog base is userDefinedDirectoryPath when set, else DIRECTORY_PATH, and files go
        // into a per-session subfolder, e.g. /data2/filecatalog/S1; both levels are created first
        // so copies have a target.
        String baseDirectoryPath = userDefinedDirectoryPath != null ? userDefinedDirectoryPath : DIRECTORY_PATH;
        createVMFileMetaDataDirectory(baseDirectoryPath);
        String directoryPath = baseDirectoryPath + File.separator + jobSessionVal;

        createVMFileMetaDataDirectory(directoryPath);

        List<VolumeInfo> vols = appServerObjects.getVolumes();
        appServerObjects.getDisksInfo();

        Map<String, String> fileNamesToVolNames = new HashMap<String, String>();
        Map<String, String> volsNamesToVolIds = new HashMap<String, String>();

        // Builds two lookups from the kept volumes: index file path to volume name, and volume
        // name to volume id. Volumes without a file index or on an excluded disk are skipped with
        // only a job log entry, while volumes with a disk missing from vDiskUuidSet are also
        // reported in errorMessages.
        for (VolumeInfo vol : vols) {

            if (vol.getFileIndex() == null) {
                LogUtil.jobLog(logger, LogType.INFO, null,
                        LogMessages.SKIPPING_FILE_CATALOG_VOLUME_FILE_INDEX_NULL.toString(), vol.getName());
                continue;
            }

            if (isDiskInExcludinList(vol.getDisks())) {
                LogUtil.jobLog(logger, LogType.INFO, null,
                        LogMessages.SKIPPING_FILE_CATALOG_VOLUME_VDISK_EXCLUSION_LIST.toString(), vol.getName());
                continue;
            }

            if (!areAllHypervisorDiskPresent(vol.getDisks(), vDiskUuidSet, vm.getHypervisorType())) {
                LogUtil.jobLog(logger, LogType.INFO, null,
                        LogMessages.SKIPPING_FILE_CATALOG_VOLUME_FOUND_VDISK_LIST.toString(), vol.getName());
                errorMessages.add(LogUtil.getMessage(null,
                        LogMessages.SKIPPING_FILE_CATALOG_VOLUME_FOUND_VDISK_LIST, vol.getName()));
                continue;
            }

            // The index file path must equal a key of the discovered file map for that volume's
            // file to be copied; two volumes with the same name keep the later id.
            String volfileName = vol.getFileIndex().getIndexFilePath();

            fileNamesToVolNames.put(volfileName, vol.getName());
            volsNamesToVolIds.put(vol.getName(), vol.getVolumeId());
        }

        // Only parent directories collected during Windows copies reach cleanup, and only empty
        // ones are removed there.
        Set<File> parentDirs = moveOutputFileForConsumtpion(vm, osType, jobId, jobSessionVal, backupStorageServer,
                directoryPath, fileNameToPaths, fileNamesToVolNames, volsNamesToVolIds, errorMessages);
        cleanupUploadDir(parentDirs);

        return errorMessages;

    }

    private Set<File> moveOutputFileForConsumtpion(HypervisorVirtualMachine vm, OsType osType, String jobId,
            String jobSessionVal, StorageServer backupStorageServer, String directoryPath,
            Map<String, String> fileNameToPaths, Map<String, String> fileNamesToVolNames,
            Map<String, String> volsNamesToVolIds, List<String> errorMessages) {
        Set<File> parentDirs = new HashSet<File>();
        HypervisorVirtualMachineConfigInfo guest = vm.getConfig();
        for (Map.Entry<String, String> entry : fileNameToPaths.entrySet()) {
            String fileName = entry.getKey();
            String filePath = entry.getValue();

            // A file whose name maps to no kept volume, or whose volume has no id, is skipped with
            // a job log entry.
            String volumeName = fileNamesToVolNames.get(fileName);
            String volId = volsNamesToVolIds.get(volumeName);
            if (volId == null) {
                LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.SKIPPED_VOL_CATALOGING.toString());
                continue;
            }

            // A name-based UUID of the VM's unique id prefixes the file name, so one VM gets the
            // same prefix on every run; e.g. vol1.idx becomes that UUID, an underscore, then
            // vol1.idx.
            String guuid = UUID.nameUUIDFromBytes(vm.getUniqueId().getBytes()).toString();

            String destinationFileName = guuid + "_" + fileName;
            String destinationFilePath = directoryPath + File.separator + destinationFileName;
            LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.FILE_CATALOG_DESTINATION_PATH.toString(),
                    vm.getName(), destinationFilePath);

            // Both branches copy the same way; only the Windows branch records the source's parent
            // directory for cleanup, and a failed copy in either branch is logged and gets no JSON
            // record.
            if (osType.equals(OsType.WINDOWS)) {
                try {

                    File src = new File(filePath);
                    File dest = new File(destinationFilePath);
                    copyFileEfficient(filePath, destinationFilePath, errorMessages);
                    File parentDir = new File(src.getParent());
                    if (parentDir != null) {
                        parentDirs.add(parentDir);
                    }
                } catch (IOException e) {
                    String errorMessage = LogUtil.getMessage(null, LogMessages.FILE_CATALOG_COPY_DIR_FAILED,
                            e.getMessage());
                    logger.info(errorMessage + e);
                    continue;
                }

            } else {
                try {
                    copyFileEfficient(filePath, destinationFilePath, errorMessages);
                } catch (IOException e) {
                    String errorMessage = LogUtil.getMessage(null, LogMessages.FILE_CATALOG_COPY_DIR_FAILED,
                            e.getMessage());
                    logger.info(errorMessage + e);
                    continue;
                }
            }

            // The JSON record sits next to the copied file with .json appended, e.g. abc_vol1.idx
            // gets abc_vol1.idx.json.
            String metaDatJson = destinationFilePath + ".json";

            createFileMetaDataJSON(metaDatJson, vm, guest, appServerObjects, volumeName, volId, jobId,
                    backupStorageServer);
        }
        return parentDirs;
    }

}
