/*
 * Backs up a set of VMs with the vmcli command on a remote server and records on each VM object
 * which backup it produced. backup lists existing backups with a generated inquire_detail script,
 * writes a VM-name list, runs the backup command, lists backups again, and compares the two
 * listings per VM through getNewBackupInfo. Local command files live in a fresh temp directory and
 * are deleted after each remote call. A JobMessageTimer runs around the remote work and is stopped
 * in a finally block.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.sppo;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.BackupInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.JobMessageTimer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.SPPOffLoadImpl;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.TSMParserUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.VeAndTsmConfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.VmcliError;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope: each lookup of this bean name creates a new instance.
 */
@Component("SPPOffLoadBackupProviderImplBean")
@Scope("prototype")
public class SPPOffLoadBackupProviderImpl extends SPPOffLoadImpl implements SPPOffLoadBackupProvider {

    private static final Logger logger = LoggerFactory.getLogger(SPPOffLoadBackupProviderImpl.class);

    @Autowired
    private EnumMessageSource messageSource;

    /**
     * Kept here as well as passed to the superclass so that backup and getInquireDetails can reach
     * runCmdOnGuest through getUtils.
     */
    private CommonsFactory commonsFactory;

    /**
     * The trailing colon in each placeholder makes the vmcli command paths default to an empty
     * string when the properties are unset.
     */
    @Autowired
    public SPPOffLoadBackupProviderImpl(CommonsFactory commonsFactory,
                    @Value("${hypervisor.common.sppo.vmcli.win.cmd:}") String vmcliWinCmd,
                    @Value("${hypervisor.common.sppo.vmcli.linux.cmd:}") String vmcliLinuxCmd) {
        super(commonsFactory, vmcliWinCmd, vmcliLinuxCmd);
        this.commonsFactory = commonsFactory;
    }

    /**
     * Precondition: vms is non-empty, since iterator().next() on an empty set throws
     * NoSuchElementException. The first VM's source datacenter and data mover are used for every
     * VM in the set. Returns the backup command's exit code; the per-VM outcome is written into
     * each HypervisorVmInfo.
     */
    @Override
    public long backup(VeAndTsmConfig veAndTsmConfig, Set<HypervisorVmInfo> vms, boolean isFull, JobsessionContext jc) {

        // resolve the VE server from veAndTsmConfig
        AppServer as = getAppServer(veAndTsmConfig.getSpectrumProtectVEServerInfo());

        Path tmpDir = null;
        Path cmdInputFile = null;
        Path cmdOutputFile = null;

        try {
            // Each call gets its own uniquely named directory under the system temp location, so
            // concurrent backups never share the fixed objectListFile or backup.log names.
            tmpDir = Files.createTempDirectory("SPPO");
        } catch (IOException e) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.FAILED_CREATE_TEMP, e), e);
        }

        UserContext userContext = jc.getRunAsUserContext();
        HypervisorVmInfo firstVm = vms.iterator().next();
        String vmWaredataCenterName = firstVm.getSppoSourceDataCenter();
        // The first VM's VMware datacenter name is the key into the per-datacenter node
        // configuration, whose target datacenter name is the one passed on the command line.
        String dataCenterName = veAndTsmConfig.getVeNodesPerVMwareDatacenter().get(vmWaredataCenterName).getTsmDatacenterName();
        String dataMoverName = firstVm.getSppoDataMover();
        // Both names go into the command line, so a missing one aborts before any remote call.
        if(dataCenterName == null || dataMoverName == null) {
            delTmpDir(tmpDir.resolve("backup.log"));
            throw new XSBException(LogUtil.getMessage(null, LogMessages.FAILED_FIND_BACKUP_COMMAND_LINE_DATACENTER_NAME_DATAMOVER_NAME, dataCenterName, dataMoverName));
        }
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.USING_DATACENTER_DATAMOVER.toString(), dataCenterName, dataMoverName);

        JobMessageTimer messageTimer = null;
        Map<String, Set<BackupInfo>> existingBackups = null;
        Map<String, Set<BackupInfo>> newBackups = null;
        Map<String, Set<String>> backupErrorsPerVm = new HashMap<>();
        long rc = 0;

        try {
            // The timer is created inside the try, so the finally block stops it on every path
            // that leaves the remote work.
            messageTimer = new JobMessageTimer(dataMoverName);
            messageTimer.start();

            // get backup ID's before we do the backup so we can see if there is a new one
            existingBackups = getInquireDetails(vms, as, tmpDir, dataCenterName, dataMoverName, false, userContext);
            // A null inquiry result is treated as no prior backups, so any backup found afterwards
            // counts as new in getNewBackupInfo.
            existingBackups = existingBackups == null ? new HashMap<String, Set<BackupInfo>>() : existingBackups;
            if(existingBackups.isEmpty()) {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.COMMAND_OUTPUT_PARSING_FOUND_EXISTING_BACKUPS.toString());
            }

            // create input file for vmcli.cmd/vmcli command
            cmdInputFile = tmpDir.resolve("objectListFile");
            // Writes one line per VM, 'vmname:' followed by the source VM name; this file is sent
            // with runCmdOnGuest as the command input.
            try(BufferedWriter bw = Files.newBufferedWriter(cmdInputFile,StandardCharsets.UTF_8)) {
                for(HypervisorVmInfo vm : vms) {
                    bw.write("vmname:" + vm.getSppoSourceVmName());
                    bw.newLine();
                }
            }  catch (IOException e) {
                delTmpDir(cmdInputFile);
                throw new XSBException(LogUtil.getMessage(null, LogMessages.FAILED_WRITE, cmdInputFile.toString(), e), e);
            }

            cmdOutputFile = tmpDir.resolve("backup.log");

            // The session ID makes the task name unique per job, e.g. SPPO_12345.
            String jobSessionId = jc.getSessionId().toString();

            // build and run vmcli.cmd/vmcli command
            String cmd = getVmcliPath(as.getOsType()) + getBackupTypeParm(isFull) +
                            getCmdInputFileParm() +
                            getDataCenterParm(dataCenterName) + getDataMoverParm(dataMoverName) +
                            getTaskNameParm("SPPO_" + jobSessionId);

            cmd = runCmdAsTdpvmwareUser(cmd, as.getOsType());

            // A non-zero exit code does not end the method: per-VM errors are parsed from the
            // output, and the second inquiry still decides which VMs got a new backup.
            rc = commonsFactory.getUtils().runCmdOnGuest(as, cmd, cmdInputFile, cmdOutputFile, userContext);
            if(rc != 0) {
                String eMsg = "vmcli backup command completed with rc=" + rc;

                // return code 1 is logged at level INFO, any other non-zero return code at level WARN
                if (rc == 1) {
                    LogUtil.jobLog(logger, eMsg);
                } else {
                    LogUtil.jobLogWarn(logger, eMsg);
                }

                try {
                    // If parsing fails it is only logged, backupErrorsPerVm stays empty, and later
                    // error messages carry no rc= detail.
                    VmcliError ve = TSMParserUtil.backupAndRestore(cmdOutputFile);
                    backupErrorsPerVm = ve.getVmErrors();
                    // errors in command output will be logged at level WARN
                    for(String err : ve.getErrors()) {
                        LogUtil.jobLogWarn(logger, err);
                    }
                } catch(Exception e) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.BACKUP_COMMAND_ERROR_PARSING.toString(), e);
                }
            }

            // The local files are removed before the second inquiry writes its own files into the
            // same temp directory.
            deleteFile(cmdInputFile);
            deleteFile(cmdOutputFile);

            // get backup ID's after the backup has been performed
            newBackups = getInquireDetails(vms, as, tmpDir, dataCenterName, dataMoverName, false, userContext);
            // An empty listing after the backup fails the whole call rather than individual VMs.
            if(newBackups == null || newBackups.isEmpty()) {
                delTmpDir(cmdOutputFile);
                throw new XSBException(LogUtil.getMessage(null, LogMessages.COMMAND_OUTPUT_PARSING_FOUND_NEW_BACKUPS));
            }
        } catch (RuntimeException e) {
            // Fixed names are used because cmdInputFile and cmdOutputFile may still be null if the
            // failure came early.
            deleteFile(tmpDir.resolve("objectListFile"));
            delTmpDir(tmpDir.resolve("backup.log"));
            throw e;
        } finally {
            if (messageTimer != null) {
                messageTimer.stop();
            }
        }

        delTmpDir(cmdOutputFile);

        // for each backed up VM set the details from new/old backups
        for(HypervisorVmInfo vm : vms) {
            String vmName = vm.getSppoSourceVmName();

            vm.setSppoDataCenter(dataCenterName);
            vm.setSppoDataMover(dataMoverName);

            // The ID set receives every non-blank backup ID listed for this VM after the backup,
            // old and new alike.
            Set<String> sppoBackupIds = new HashSet<>();
            vm.setSppoBackupIds(sppoBackupIds);
            Set<BackupInfo> nbis = newBackups.get(vmName);
            if(nbis != null) {
                for(BackupInfo nbi : nbis) {
                    String backupId = nbi.getBackupId();
                    if(!isEmptyString(backupId)) {
                        sppoBackupIds.add(backupId);
                    }
                }
            }

            // A null result means no backup appeared for this VM that was absent from the first
            // listing.
            BackupInfo nbi = getNewBackupInfo(vmName, newBackups, existingBackups);
            if(nbi == null) {
                StringBuilder eMsg = new StringBuilder("New backup ID not found.");
                // it is not an error (from the SP Offload point of view) if existing backup ID is found and resource is a template
                if(vm.isTemplate()) {
                    // The cast relies on the parser returning sorted sets; last() is the greatest
                    // element in that ordering and is reused as the template's backup.
                    SortedSet<BackupInfo> ebis = (SortedSet<BackupInfo>) existingBackups.get(vmName);
                    if(ebis != null && !ebis.isEmpty()) {
                        // no need to call set error message here - no error occurred
                        vm.setSppoFailed(false);
                        String backupId = ebis.last().getBackupId();
                        vm.setSppoBackupId(backupId);
                        vm.setSppoBackupTime(ebis.last().getBackupDate());
                        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.USING_EXISTING_BACKUP_ID_VM_TEMPLATE.toString(), backupId, vm.getSppoSourceVmName());
                        continue;
                    } else {
                        eMsg.append(" VM is a Template.");
                    }
                }
                // StringUtils.join returns null for a null collection, so the rc= suffix is added
                // only when the parsed output named errors for this VM, e.g. 'New backup ID not
                // found. rc=E1;E2'.
                String errs = StringUtils.join(backupErrorsPerVm.get(vmName), ';');
                if(errs != null) {
                    eMsg.append(" rc=" + errs);
                }
                // sppoFailed is not touched on this path, so the VM keeps its earlier failed state
                // and only its error text grows.
                vm.appendToLastErrorMessage(eMsg.toString());
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.BACKUP.toString(), vm.getSppoSourceVmName(), eMsg);
                continue;
            } else {
                vm.setSppoFailed(false);
                vm.setSppoBackupId(nbi.getBackupId());
                vm.setSppoBackupTime(nbi.getBackupDate());
            }
        }

        // The command's exit code is returned as is, even when every VM was matched to a new
        // backup.
        return rc;
    }

    /**
     * Returns the backup listed in newBackups but not in existingBackups for vmName, compared by
     * BackupInfo equality. Examples: new {A,B} and existing {A} give B; new {A} and existing {A}
     * give null; new {A} with no existing entry gives A. With several new entries a warning is
     * logged and the first one the HashSet iterates is returned.
     */
    BackupInfo getNewBackupInfo(String vmName, Map<String, Set<BackupInfo>> newBackups, Map<String, Set<BackupInfo>> existingBackups) {
        Set<BackupInfo> nbis = newBackups.get(vmName);
        if(nbis != null && !nbis.isEmpty()) {
            Set<BackupInfo> ebis = existingBackups.get(vmName);
            if(ebis != null && !ebis.isEmpty()) {
                Set<BackupInfo> latestbis = new HashSet<>(nbis);
                latestbis.removeAll(ebis);
                // remove existing, if no new backup id's then we failed to get a new backup
                if(latestbis.isEmpty()) {
                    return null;
                }
                if(latestbis.size() > 1) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.ONE_NEW_BACKUP_ID_FOUND_VM.toString(), vmName);
                }
                return latestbis.iterator().next(); // return back up info
            } else {
                return nbis.iterator().next(); // return back up info
            }
        }
        return null;
    }

    /**
     * Builds a script with one three-line block per VM, runs it on the guest, and parses the
     * single output log into backups keyed by VM name. The script gets remoteWorkDir as its first
     * argument, so VM names go to remoteWorkDir plus inquire_detail0, inquire_detail1 and so on.
     * IOException from the remote run or parsing becomes XSBException.
     */
    private Map<String, Set<BackupInfo>> getInquireDetails(Set<HypervisorVmInfo> vms, AppServer as, Path tmpDir, String dataCenterName, String dataMoverName, boolean isLatestBackup, UserContext userContext) {

        String inquireOutputFname = "inquire_detail.log";
        Path cmdOutputFile = tmpDir.resolve(inquireOutputFname);

        String osType = as.getOsType();
        // Only the exact string windows selects the batch script; any other OS type gets the bash
        // variant.
        String inquireCmd = osType.equals("windows") ? "inquire_detail.cmd" : "inquire_detail.sh";

        Path cmdInputFile = tmpDir.resolve(inquireCmd);

        try(BufferedWriter bw = Files.newBufferedWriter(cmdInputFile,StandardCharsets.UTF_8);) {
            int i = 0;
            // write script heading
            writeFirstLine(osType, bw);
            bw.newLine();

            // for each VM, one line to set the input file name, one to write the vmname and one for vmcmd/vmcli
            for(HypervisorVmInfo vm : vms) {

                // write input file name to use for vmname file
                writeSetInputFnameLine(osType, bw, i++);
                bw.newLine();

                // write vmname to input file
                writeVmNameToOutputFileLine(osType, bw, vm);
                bw.newLine();

                // write vmcmd/vmcli command
                writeCmdToExecuteLine(osType, bw, isLatestBackup, dataCenterName, dataMoverName);
                bw.newLine();
            }
        }  catch (IOException e) {
            delTmpDir(cmdInputFile);
            throw new XSBException(LogUtil.getMessage(null, LogMessages.FAILED_WRITE, cmdInputFile.toString(), e), e);
        }

        // The remote work directory is both the prefix of the script path and the script's first
        // argument.
        String cmd = remoteWorkDir + inquireCmd + " " + remoteWorkDir;
        cmd = runCmdAsTdpvmwareUser(cmd, osType);

        Map<String, Set<BackupInfo>> bi = null;
        // The finally block deletes both local files even when the command or parsing fails.
        try {
            commonsFactory.getUtils().runCmdOnGuest(as, cmd, cmdInputFile, cmdOutputFile, userContext);
            bi = TSMParserUtil.inquireDetail(cmdOutputFile).getVmBackupInfo();
        } catch (IOException e) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.COMMAND_OUTPUT_PARSING, e), e);
        } finally {
            deleteFile(cmdInputFile);
            deleteFile(cmdOutputFile);
        }
        return bi;
    }

    /**
     * On Windows the quoted vmcli path runs through cmd.exe /c so a path with spaces works; both
     * variants read the VM name file named by inputFname.
     */
    private void writeCmdToExecuteLine(String osType, BufferedWriter bw, boolean isLatestBackup, String dataCenterName, String dataMoverName) throws IOException {
        String s = osType.equals("windows") ?
                        "cmd.exe /c " + getVmcliPathDoubleQuoted() + getInquireDetailParm(isLatestBackup) +
                                        getDataCenterParm(dataCenterName) + getDataMoverParm(dataMoverName) +
                                        " -I %inputFname%"
                        :
                        getVmcliPath(osType) + getInquireDetailParm(isLatestBackup) +
                                        getDataCenterParm(dataCenterName) + getDataMoverParm(dataMoverName) +
                                        " -I $inputFname";

        bw.write(s);
    }

    private String getVmcliPathDoubleQuoted() {
        return "\"" + getVmcliCmd("windows") + "\"";
    }

    /**
     * Writes one echo line that puts 'vmname:' and the VM name into the current input file.
     * Examples: on Windows a&b% becomes a^&b%%; in bash O'Hara becomes 'vmname:O'\''Hara'.
     */
    private void writeVmNameToOutputFileLine(String osType, BufferedWriter bw, HypervisorVmInfo vm) throws IOException {
        String vmName = String.valueOf(vm.getSppoSourceVmName());
        // escape the VM name so it is echoed literally by the batch/shell script
        String s = osType.equals("windows") ? "echo vmname:" + vmName.replaceAll("([\\^&|<>()])", "^$1").replace("%", "%%") + " > %inputFname%" : "echo 'vmname:" + vmName.replace("'", "'\\''") + "' > $inputFname";
        bw.write(s);
    }

    private void writeSetInputFnameLine(String osType, BufferedWriter bw, int i) throws IOException {
        // The index keeps each VM's input file distinct; %1 and $1 expand to the remote work
        // directory passed as the script argument.
        String s = osType.equals("windows") ? "set inputFname= %1inquire_detail" + i  : "inputFname=$1inquire_detail" + i ;
        bw.write(s);
    }

    private void writeFirstLine(String osType, BufferedWriter bw) throws IOException {
        String s = osType.equals("windows") ? "@echo off" : "#!/bin/bash";
        bw.write(s);
    }

    /**
     * Whitespace-only IDs also count as empty.
     */
    private boolean isEmptyString(String string) {
        return string == null || string.trim().isEmpty();
    }

    private String getTaskNameParm(String taskName) {
        return " --name " + taskName;
    }

    private String getBackupTypeParm(boolean isFull) {
        // Example: isFull true gives ' -f backup -t TSM_IFFULL'; every parameter helper starts
        // with a space so the pieces concatenate directly.
        return " -f backup -t " + (isFull ? "TSM_IFFULL" : "TSM_IFINCR");
    }

    private String getInquireDetailParm(boolean isLatestBackup) {
        // The -a flag is appended only when isLatestBackup is true.
        return " -f inquire_detail" + (isLatestBackup ? " -a" : "");
    }

}
