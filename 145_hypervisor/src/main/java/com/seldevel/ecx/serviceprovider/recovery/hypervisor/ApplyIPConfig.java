/*
 * Reconfigures guest network settings after a recovery: for each entry of hjc.getVMsInOrder() that
 * is powered on and has usable source NIC data, it builds a ClientNetworkReconfig document from
 * the policy subnet mappings and the guest NIC configurations, writes it as JSON into a dated
 * per-session working directory, and copies it with helper tools into the guest through a
 * Deployer. The helper is then run in the guest, and the returned ip.json is read back to count
 * per-interface results. run drives the whole sequence. waitForGuestTools must succeed before any
 * transfer, because it creates the shared deployer and sets windowsexedir and linuxexedir, which
 * the transfer, execute and retrieve helpers all read. The shared deployer and REST session are
 * released in run's finally block, which also powers machines off when the job did not ask for
 * them to stay on.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.deploy.Deployer;
import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualNic;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.syncsort.dp.xsb.resourceprovider.misc.VmGuestDoesNotExistException;
import com.syncsort.dp.xsb.resourceprovider.misc.VsphereMisc;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VSphereNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Step to update the VM Configuration with the selected NICs
 *
 */
@SuppressWarnings("ucd")
@Component("RECOVERY_HYPERVISOR_applyIPConfigStep")
@Scope("prototype")
public class ApplyIPConfig extends HypervisorJobStep {

    private static final Logger logger = LoggerFactory.getLogger( ApplyIPConfig.class);
    /**
     * Assigned at the start of run and read by nearly every helper; the component is
     * prototype-scoped, so each instance holds the state of a single job run.
     */
    private HypervisorJobContext hjc;
    private HypervisorContext hc;
    /**
     * Created in run before stepLogger.begin and before any helper that reports through it is
     * called.
     */
    private StepLogger stepLogger;
    @Autowired
    private AuthService authService;
    @Autowired
    private VsphereMisc vsphereMisc;

    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private static final String SDK = "sdk";

    /**
     * Base name of the guest working subdirectory; run appends a random UUID, so each run uses its
     * own directory such as "iptools" followed by 36 UUID characters, and cleanupGuest only
     * removes guest paths that contain this value.
     */
    private String toolsprefix = "iptools";

    /**
     * Created by createVMDeployer from waitForGuestTools, replaced once per processed guest (the
     * old one is closed first), and closed in run's finally block; deliver, execute and retrieve
     * all go through it.
     */
    private Deployer deployer;
    /**
     * REST session used by waitForGuestTools; each call deletes the previous session before
     * creating a new one, and run deletes the last one in its finally block.
     */
    private SessionIdentifier sessionId;

    /**
     * Guest tool directories derived from the deployer configuration; they stay null until a
     * deployer has been created, so command building and transfers must come after
     * waitForGuestTools.
     */
    private String windowsexedir;
    private String linuxexedir;

    /**
     * Root of the local working directories; run nests the date, the session id and the hypervisor
     * VM name beneath it.
     */
    @Autowired
    @Value(value = "${recovery.vmwarenetapp.applyipconfig.datalogdir}")
    private String datalogdir;

    @Autowired
    private IdentityUserMisc identityUserMisc;

    /**
     * Number of deployer creation attempts in waitForGuestTools; with zero no attempt is made and
     * the guest-tools error is reported at once.
     */
    @Autowired
    @Value("${recovery.vmwarenetapp.applyipconfig.retries}")
    private int retries;

    /**
     * Milliseconds passed to Thread.sleep between deployer attempts, after a power-on and before
     * logging the applied result.
     */
    @Autowired
    @Value("${recovery.vmwarenetapp.applyipconfig.delay}")
    private int delay;

    /**
     * Passed as the deleteOnGuest option when files are retrieved, and also decides whether
     * cleanupGuest removes the guest working directory.
     */
    @Autowired
    @Value("${recovery.vmwarenetapp.applyipconfig.cleanupguest}")
    private boolean cleanupguest;

    @Autowired
    @Value("${recovery.vmwarenetapp.applyipconfig.cleanuphost}")
    private boolean cleanuphost;

    /**
     * Builds a Hyper-V deployer. The management credential is looked up by the last path segment
     * of the user href, so ".../users/42" gives id "42". The Hyper-V host and that credential
     * travel as extra options, while the guest username and password are passed directly. The tool
     * directories come from the deployer configuration: Windows gets working dir + "\" + prefix +
     * "\", and Linux gets "/tmp/" + the upper-cased prefix + "/", so a prefix "abc" gives
     * "/tmp/ABC/". Any failure is printed and rethrown to the caller.
     */
    private void createHypervDeployer(
        HypervisorServer managementServer, DeployerFactory.OSType type, String hostname, String username, String password)
        throws Exception {

        try {
            String userHref = managementServer.getUser().getHref();
            String userId = userHref.substring(userHref.lastIndexOf('/') + 1);
            Credential cred = identityUserMisc.getCredential(userId);

            Map<String, String> xOpts = new HashMap<>();
            xOpts.put("hyperVHost", managementServer.getHostAddress());
            xOpts.put("hyperVUsername", cred.getUsername());
            xOpts.put("hyperVPassword", cred.getPassword());

            deployer = DeployerFactory.getDeployer(
                DeployerFactory.DPTYPE_HYPERV, type, hostname, managementServer.portNumber, username, password, xOpts);

            windowsexedir = deployer.getConfiguration().getWindowsGuestToolsWorkingDir() +
                "\\" + deployer.getConfiguration().getEcxToolsPrefix() + "\\";
            linuxexedir = "/tmp/" + deployer.getConfiguration().getEcxToolsPrefix().toUpperCase() + "/";

        }
        catch(Exception e) {
            System.out.printf("Exception caught %s", e.getMessage());
            throw e;
        }
    }

    /**
     * Builds a vSphere deployer. The SDK URL is the scheme ("https" when sslConnection is set,
     * otherwise "http"), the host address, the port and the "sdk" path. The management credential
     * is resolved from the user href as in the Hyper-V variant. uuid and instanceUuid are handed
     * to the deployer alongside fixed maxTries and retryDelay options. The direct port argument is
     * 0, so the port reaches the deployer only inside the URL. The directory fields are set the
     * same way as for Hyper-V.
     */
    private void createVmwareDeployer(
        HypervisorServer managementServer, DeployerFactory.OSType type, String hostname, String username, String password,
        String instanceUuid, String uuid) throws Exception {

        try {
            String scheme  = managementServer.isSslConnection() ? HTTPS : HTTP;
            String url = scheme + "://" + managementServer.getHostAddress() + ":"
                + managementServer.getPortNumber() + "/" + SDK ;

            String userHref = managementServer.getUser().getHref();
            String userId = userHref.substring(userHref.lastIndexOf('/') + 1);
            Credential cred = identityUserMisc.getCredential(userId);

            Map<String, String> xOpts = new HashMap<>();
            xOpts.put("vCenterURL", url);
            xOpts.put("vCenterUsername", cred.getUsername());
            xOpts.put("vCenterPassword", cred.getPassword());

            xOpts.put("instanceUuid", instanceUuid);
            xOpts.put("uuid", uuid);
            xOpts.put("maxTries", "40");
            xOpts.put("retryDelay", "10000");

            deployer = DeployerFactory.getDeployer("VMWARE", type, hostname, 0, username, password, xOpts );
            windowsexedir = deployer.getConfiguration().getWindowsGuestToolsWorkingDir() + "\\"
                + deployer.getConfiguration().getEcxToolsPrefix() + "\\";
            linuxexedir = "/tmp/" + deployer.getConfiguration().getEcxToolsPrefix().toUpperCase()  + "/";
        }
        catch(Exception e) {
            System.out.printf("Exception caught %s", e.getMessage());
            throw e;
        }
    }

    /**
     * Closes and clears any existing deployer first, so the retry loop in waitForGuestTools and
     * the per-guest calls leave at most one deployer open. A server type equal to "hyperv" in any
     * case selects Hyper-V, and every other value selects vSphere. A null type throws
     * NullPointerException, which is printed and rethrown like any other failure.
     */
    private void createVMDeployer(
        HypervisorServer managementServer, DeployerFactory.OSType type, String hostname, String username, String password,
        String instanceUuid, String uuid) throws Exception {

        try {
            if (deployer != null) {
                deployer.close();
                deployer = null;
            }
            if(managementServer.getType().equalsIgnoreCase("hyperv"))
                createHypervDeployer(managementServer, type, hostname, username, password);
            else
                createVmwareDeployer(managementServer, type, hostname, username, password, instanceUuid, uuid);
        }
        catch(Exception e) {
            System.out.printf("Exception caught %s", e.getMessage());
            throw e;
        }
    }

    /**
     * Returns true only when the target has no vApp URI, a mount exists, the mounted hypervisor VM
     * can be resolved and its power state is ON. Only the last case is logged as an error. run
     * uses this to skip entries, and updateVMPowerState uses it to pick which machines to power
     * off.
     */
    private boolean isPoweredOn(VM vm) {
        String vAppUri = vm.getTarget().getVAppUri();
        if (vAppUri != null) {
            return false;
        }

        VM.Mounted mounted = vm.getMounted();
        if (mounted == null) {
            return false;
        }

        HypervisorVirtualMachine hypervisorVm = mounted.getHypervisorVm(hc);
        if (hypervisorVm == null) {
            return false;
        }
        if (hypervisorVm.getPowerState() != HypervisorVirtualMachine.VmPowerState.ON){
            LogUtil.jobLogError(
                logger, LogMessages.ERROR_VMWARE_POWERON, vm.getName(), ""
            );
            return false;
        }
        return true;
    }

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_APPLYIPCONFIG;
    }

    /**
     * GETs the vSphere node over the given session after HttpUtil rewrites the URI from https to
     * http. It then fills the node's username and password from the credential stored for the node
     * id. A null response body would fail with NullPointerException at node.getId().
     */
    VSphereNode getVSphereNode(SessionIdentifier sessionId, String uri) {

        HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
        uri = HttpUtil.replaceHttpsWithHttp(uri);

        ResponseEntity<VSphereNode> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, VSphereNode.class);
        VSphereNode node = response.getBody();
        Credential cred = vsphereMisc.getCredential(node.getId());
        node.setUsername(cred.getUsername());
        node.setPassword(cred.getPassword());
        return node;
    }

    /**
     * Delivers the request file to the guest as ip.json and then ships the Windows helper files
     * into the same remote directory. A failure on ip.json jumps to the outer catch, while
     * failures on later files are recorded without stopping the walk. All calls share one option
     * map that deletes on guest, creates parent directories and removes recursively.
     */
    private boolean transferNetworkClient2Windows(VM vm, String directory, String configfile) {
        boolean transfer = true;

        try {
            Map<String, String> xOpts = new HashMap<>();

            xOpts.put("deleteOnGuest", ("true"));
            xOpts.put("createParentDirectories", ("true"));
            xOpts.put("removeRecursively", ("true"));
            xOpts.put("deleteServiceOnGuest", ("false"));

            // Fixed local source directory for the Windows helper; every regular file placed here
            // is shipped to the guest, whatever its name.
            String optDir = "/opt/ECX/guesttools/windows/x64/ipreconfig";
            String remoteDir = windowsexedir + toolsprefix;
            // A one-element array because the forEach lambda can only capture effectively final
            // locals; the lambda writes false into it to report any failed file.
            boolean[] delivered = {true};
            // ip.json goes first. If it fails, the method returns false; a later per-file
            // failure is logged and also makes the method return false.
            deployer.deliver(directory, configfile, remoteDir, "ip.json", xOpts);

            try (
                Stream<Path> copyFileList = Files.walk(Paths.get(optDir))
            ) {
                // Every regular file under optDir, at any depth, is delivered flat into remoteDir
                // under its own file name. If optDir is missing, the error is logged and the
                // transfer returns false.
                copyFileList.filter(filePath -> (Files.isRegularFile(filePath)))
                .forEach(path -> {
                    try {
                        logger.info("Transferring file " + path + " to remote host");
                        deployer.deliver(path.getParent().toString(), path.getFileName().toString(), remoteDir, path.getFileName().toString(), xOpts);
                    }
                    catch (Exception ex) {
                        logger.info("Error", ex);
                        // A failed file is logged and reported on the step status, and the walk
                        // continues with the remaining files.
                        stepLogger.getMessage(LogMessages.ERROR_VMWARE_GUEST_FILETRANSFER, vm.getName(), ex.getMessage())
                            .error().toLog().toStatus();
                        delivered[0] = false;
                    }
                });
            } catch (Exception e) {
                logger.info("Transfer file error ", e);
                delivered[0] = false;
            }
            transfer = delivered[0];
        }
        catch (Exception e) {
            logger.info("Error", e);
            stepLogger.getMessage(LogMessages.ERROR_VMWARE_GUEST_FILETRANSFER, vm.getName(), e.getMessage())
                .error().toLog().toStatus();
            transfer = false;
        }

        return transfer;
    }

    /**
     * Delivers four files in order into linuxexedir + toolsprefix: the request as ip.json,
     * networkscripts.tar, jq and update_nics.sh. The first exception skips the remaining
     * deliveries, is reported on the step status and makes the method return false.
     */
    private boolean transferNetworkClient2Linux(VM vm, String directory, String configfile) {
        boolean transfer = true;

        try {
            Map<String, String> xOpts = new HashMap<>();

            xOpts.put("overWrite", "true");
            xOpts.put("deleteOnGuest", "true");
            xOpts.put("createParentDirectories", "true");
            xOpts.put("removeRecursively", "true");
            xOpts.put("deleteServiceOnGuest","false");

            logger.info("deliver ecx deployer to guest directory " + linuxexedir +toolsprefix);
            deployer.deliver(directory, configfile, linuxexedir +toolsprefix, "ip.json", xOpts);
            deployer.deliver("/opt/ECX/guesttools/linux", "networkscripts.tar", linuxexedir + toolsprefix, "networkscripts.tar", xOpts);
            // Added only after ip.json and the tar file have been sent, so only jq and
            // update_nics.sh are delivered with mode 000755, which the command built in
            // applyClientConfiguration needs to run update_nics.sh directly.
            xOpts.put("permission", "000755");
            deployer.deliver("/opt/ECX/guesttools/linux", "jq", linuxexedir +toolsprefix, "jq", xOpts);
            deployer.deliver("/opt/ECX/guesttools/linux", "update_nics.sh", linuxexedir +toolsprefix, "update_nics.sh", xOpts);
        }
        catch (Exception e) {
            logger.info("Error", e);
            stepLogger.getMessage(LogMessages.ERROR_VMWARE_GUEST_FILETRANSFER, vm.getName(), e.getMessage())
                .error().toLog().toStatus();
            transfer = false;
        }

        return transfer;
    }

    private boolean isIPReconfiguration() {
        return hjc.isApplyIPConfiguration();
    }

    /**
     * True only for a move to production in which every entry reports a different vCenter; with an
     * empty list the loop does not run, so a move to production yields true and run skips the
     * whole step.
     */
    private boolean isMoveToProductionDifferentVCenter() {
        if (!hjc.isMoveToProduction()) return false;
        for (VM vm : hjc.getVMs()) {
            if (!vm.isDifferentVCenter(hjc)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies Filename from the guest directory into workingDir under a unique name: uniqueId "u1"
     * at epoch second 1000 gives "u1-1000" + Filename, with no separator before Filename. The
     * guest directory is removed only when cleanupguest is set and its path contains toolsprefix.
     * Any exception raised inside is logged at info level and swallowed.
     */
    private void cleanupGuest(VM vm, String guestDirectory, String workingDir, String Filename) throws Exception {
        Map<String, String> xOpts = new HashMap<>();
        xOpts.put("deleteOnGuest", Boolean.toString(cleanupguest));
        xOpts.put("removeRecursively", "true");

        try {
            long epoch = System.currentTimeMillis() / 1000;
            String unique = vm.getUniqueId() + "-" + epoch;
            deployer.retrieve(guestDirectory, Filename, workingDir, unique+Filename, xOpts);
            if (cleanupguest) {
               if (guestDirectory.contains(toolsprefix))
                   deployer.removeDirectory(guestDirectory, xOpts);
            }
        }
        catch (Exception e) {
            logger.info("Failed to cleanup guest: ", e);
        }
    }

    /**
     * Runs the helper command in the guest through the current deployer. Exit code 0 leads to
     * printApplyIPResult, whose answer becomes the result, with its exceptions reported as an
     * unknown application error and turned into false. A non-zero code is logged with its value
     * and returns false.
     */
    private boolean runNetworkClient(
        String command, VM vm, String filename, String workingDir, boolean bWindows) {
        OperationStatus status;
        String guestDir;

        try {
            boolean bResultStatus = false;
            status = deployer.execute(command);
            // A zero exit code only shows that the command ran; success is decided by the
            // per-interface states in the returned ip.json.
            if (status.getResultCode() == 0) {
                try {
                    bResultStatus = printApplyIPResult(vm, filename, workingDir, bWindows);
                } catch (Exception e) {
                    stepLogger.getMessage(LogMessages.ERROR_VMWARE_GUEST_APPLICATIONUNKNOWN, vm.getName(), e.getMessage())
                        .error().toLog().toStatus();
                }
                return bResultStatus;
            } else {
                LogUtil.jobLogError(logger, LogMessages.ERROR_VMWARE_GUEST_APPLICATIONERROR, vm.getName(), status.getResultCode());
                return false;
            }

        } catch (Exception e) {
            stepLogger.getMessage(LogMessages.ERROR_VMWARE_GUEST_APPLICATION, vm.getName(), e.getMessage())
                .error().toLog().toStatus();
            return false;
        } finally {
            // The finally block runs on every path, including the early returns above, so
            // update_nics.log is always fetched and the guest directory cleaned up for the
            // platform chosen by bWindows.
            if (bWindows)
                guestDir = windowsexedir + toolsprefix;
            else
                guestDir =  linuxexedir +toolsprefix;
            try {
                cleanupGuest(vm, guestDir, workingDir, "update_nics.log");
            } catch (Exception e) {
                stepLogger.getMessage(LogMessages.ERROR_IPCONFIG_UNABLE_CLEANUP_GUEST).warning().toLog();
            }
        }
    }

    /**
     * Prepares a guest connection and reports whether one was made. It recreates the REST session,
     * loads the catalog VM from the source URI, follows its options link to a user credential and
     * loads the target management server. It then derives uuid and instanceUuid and tries up to
     * retries times to create a deployer. It returns true only when a deployer was created,
     * leaving deployer and both tool directories set for the calls that follow.
     */
    private boolean waitForGuestTools(VM vm, VM.Target target) {

        HypervisorVirtualMachine hypervisorVm = vm.getMounted().getHypervisorVm(hc);

        String uri;
        logger.info("VM " + hypervisorVm.getName());
        uri = vm.getSourceUri();
        Catalog.HypervisorVm hypervisorVM = null;

        // create a session for the REST requests
        if (sessionId != null)
            Util.deleteSession(authService, sessionId);
        sessionId = Util.createSession(authService, hjc.getUserId());

        Credential cred = null;
        HypervisorServer hypervisorServer = null;
        String uuid = null;
        String instanceUuid = null;

        try {
            hypervisorVM = Util.getRestObject(sessionId, uri, Catalog.HypervisorVm.class);
            String optionsUri = hypervisorVM.getLinks().getOptions();

            // get VM credentials
            Option option = Util.getRestObject(sessionId, optionsUri, Option.class);

            // Without a user link in the options there is no guest credential, so the method stops
            // before any deployer is created.
            if(option.getOptions().getUser() == null){
                LogUtil.jobLogWarn(logger, LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION,vm.getName(), "No suitable userid found");
                return false;
            }

            String userHref = option.getOptions().getUser().getHref();
            String userId = userHref.substring(userHref.lastIndexOf('/') + 1);
            cred = identityUserMisc.getCredential(userId);

            String managementServerURL = target.getManagementServer(hjc).getUri();
            hypervisorServer = Util.getRestObject(sessionId, managementServerURL, HypervisorServer.class);

            // for move to production the unique id of the catalog VM is used;
            // the uuid and instanceuuid are reconstructed from the unique id
            String unique = hypervisorVm.getUniqueId();
            // hypervisorVm (the mounted machine) and hypervisorVM (the catalog entry) differ only
            // by case; a move to production takes the unique id from the catalog entry.
            if(hjc.isMoveToProduction())
                unique = hypervisorVM.getUniqueId();

            if(unique != null && !unique.isEmpty()) {
                try {
                    // split and get uuid and instanceuuid. Format of the unique id is uuid:instanceUUID
                    if(unique.contains(":")) {
                        // The split is at the first colon, so "abc:def" gives uuid "abc" and
                        // instanceUuid "def", and "a:b:c" gives "a" and "b:c". Without a colon
                        // both stay null and are passed to the deployer as null.
                        uuid = unique.substring(0, unique.indexOf(":"));
                        instanceUuid = unique.substring(unique.indexOf(":") + 1);
                    }
                } catch (Exception e) {
                    LogUtil.jobLog(
                        logger, LogUtil.LogType.ERROR, null, LogMessages.ERROR_GETTING_IDS.toString(), e.getMessage());
                }
            }
        }
        catch (HypervisorJobException e) {
            stepLogger.getMessage(LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION, vm.getName(), e.getClass().getSimpleName())
                .warning().toLog().toStatus();
            return false;
        }
        catch (VmGuestDoesNotExistException e) {
            stepLogger.getMessage(LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION, vm.getName(), e.getClass().getSimpleName())
                .warning().toLog().toStatus();
            return false;
        }
        catch (Exception e) {
            // Every lookup failure, whatever its class, is reported as a guest authentication
            // warning naming only the exception class, and the guest is skipped.
            stepLogger.getMessage(LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION, vm.getName(), e.getClass().getSimpleName())
                .warning().toLog().toStatus();
            return false;
        }
        Boolean bFoundPassword = false;
        String password = cred.getPassword();
        boolean bTools = false;
        stepLogger.getMessage(LogMessages.INFO_IPCONFIG_WAITING_FOR_GUEST).toLog();

        logger.info("retries: "+retries +" delay "+ delay);

        String finalErrMsg = "";
        Exception finalException = new Exception();
        // Each attempt picks the OS type from the guest full name (containing "windows" in any
        // case means Windows) and breaks out as soon as a deployer is built. A failing attempt
        // sleeps delay ms, including after the last attempt, so retries 3 and delay 5000 can wait
        // up to 15 seconds in sleeps.
        for(int i = 0; i < retries; i++) {
            DeployerFactory.OSType type = null;
            if(vm.getGuestFullName().toLowerCase().contains("windows")) {
                type = DeployerFactory.OSType.WINDOWS;
            }
            else {
                type = DeployerFactory.OSType.LINUX;
            }
            try {
                createVMDeployer(hypervisorServer, type, hypervisorVm.getName(), cred.getUsername(), password, instanceUuid, uuid);
                bTools = true;
                break;
            }
            catch(Exception e) {
                finalErrMsg = e.getMessage();
                finalException = e;
                String [] messages = {
                    "VI SDK invoke exception:com.vmware.vim25.InvalidGuestLogin",
                    "VI SDK invoke exception:com.vmware.vim25.InvalidLogin",
                    "VI SDK invoke exception:java.net.UnknownHostException",
                    "VI SDK invoke exception:com.vmware.vim25.GuestComponentsOutOfDate",
                    "VI SDK invoke exception:java.net.ConnectException",
                    "VMware tools not installed",
                    "Unable to locate guestVM"
                };
                // look for errors that retrying won't fix
                boolean matched = false;

                // The check is a substring test on the exception message; an exception with a null
                // message never matches, so it is always retried.
                for (String s: messages) {
                    if (e.getMessage() != null && e.getMessage().contains(s)) {
                        matched = true;
                        break;
                    }
                }

                if (matched) {
                    LogUtil.jobLogError(logger, LogMessages.ERROR_VMWARE_GUEST_DEPLOYER, vm.getName(), e.getMessage());
                    return false;
                }

                // An interrupt is swallowed, which clears the thread's interrupted flag, and the
                // loop goes on with the next attempt.
                try {
                    Thread.sleep(delay);
                }
                catch(InterruptedException ie) {
                    // do nothing
                }
            }
        } // for loop

        if(!bTools){
            logger.info("Error: ", finalException);
            // The reported wait is computed with int division: retries 30 and delay 10000 give
            // 300000/1000 = 300 seconds, then 300/60 = 5 minutes, while retries 5 and delay 10000
            // give 50/60 = 0.
            LogUtil.jobLogError(
                logger, LogMessages.ERROR_VMWARE_GUEST_GUESTTOOLS, vm.getName(), ((retries *delay)/1000)/60, finalErrMsg);
            return false;
        }
        bFoundPassword = true;

        if(!bFoundPassword){
            LogUtil.jobLogWarn(logger, LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION,vm.getName(), "No suitable userid found");
            return false;
        }
        return true;
    }
    /*
     * Transfer the new ip configuration configuration file to the target machine.
     * Run the ECX networkTools application to reconfigure virtual machine
     */
    private boolean applyClientConfiguration(
        String workingDir, String filename, VM vm, String name, VM.Target target) {
        String command = "";
        boolean bWindows;

        // Uses the same "windows" test as waitForGuestTools, so the command format and file layout
        // match the OS type the deployer was created with.
        bWindows = vm.getGuestFullName().toLowerCase().contains("windows");
        try {
            boolean status = waitForGuestTools(vm, target);
            if (!status)
                return false;

            if (bWindows) {
                // With windowsexedir "C:\W\P\" and toolsprefix "iptoolsU" the command becomes
                // "C:\W\P\iptoolsU\NetworkTools.exe" -f "C:\W\P\iptoolsU\ip.json", with both paths
                // in quotes so spaces in them survive.
                command = "\"" + windowsexedir + toolsprefix;
                command += "\\NetworkTools.exe\" -f \"" + windowsexedir +
                    toolsprefix +"\\ip.json\"";
                status = transferNetworkClient2Windows(vm, workingDir, filename);
                if (!status)
                    return false;
            } else {
                // Runs "sudo -V" on the guest through the deployer just created. Output of
                // update_nics.sh is redirected into update_nics.log in the same directory, which
                // runNetworkClient later retrieves.
                if (isSudoEnabled())
                    command = "sudo ";
                command += linuxexedir +toolsprefix +"/update_nics.sh -f " +
                linuxexedir +toolsprefix +"/ip.json > " +
                linuxexedir +toolsprefix +"/update_nics.log 2>&1 ";
                status = transferNetworkClient2Linux(vm, workingDir, filename);
                if (!status)
                    return false;
            }

            status = runNetworkClient(command, vm, filename, workingDir, bWindows);
            if (status) {
                return true;
            }

        } catch (Exception e) {
            // Rethrows unchanged, so a runtime failure reaches run's catch, which marks the task
            // partial and stops processing the remaining guests.
            throw e;
        }
        return false;
    }

    /**
     * Treats sudo as available only when "sudo -V" exits with 0; any exception counts as
     * unavailable.
     */
    private boolean isSudoEnabled(){
        try{
            OperationStatus sudoStatus = deployer.execute("sudo -V");
            if(sudoStatus.getResultCode() != 0)
                return false;
            return true;
        }

        catch(Exception e){}

        return false;
    }

    /**
     * Retrieves the guest's ip.json to workingDir under the same file name the request was written
     * to, then parses it with single values accepted as arrays and empty strings as null. An
     * interface counts as a success when its state is "Completed" in any case. All successes give
     * true; all failures give false with the last failing description. A mix gives false and a
     * partial message, so 3 interfaces with 2 completed report 1 failure of 3. An empty interface
     * list gives 0 == 0, which counts as all successful.
     */
    private boolean printApplyIPResult(
        VM vm, String filename, String workingDir, boolean bWindows) throws Exception {

        HypervisorVirtualMachine hypervisorVm = vm.getMounted().getHypervisorVm(hc);
        boolean bResultStatus = false;

        Map<String,String> xOpts = new HashMap<>();
        xOpts.put("deleteOnGuest", Boolean.toString(cleanupguest));

        try {
            if(bWindows)
                deployer.retrieve(windowsexedir + toolsprefix, "ip.json", workingDir, filename, xOpts);
            else
                deployer.retrieve(linuxexedir + toolsprefix, "ip.json", workingDir, filename, xOpts);
        }
        catch (Exception e) {
            throw e;
        }
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);

        try {
            ClientNetworkReconfig map = mapper.readValue(new File(workingDir + "/" + filename), ClientNetworkReconfig.class);
            int iInterfaceCount = map.getNetworkInterfaces().size();
            int iTotalSuccess = 0;
            int iTotalFailure = 0;
            String lastError = "";
            // Interfaces marked Completed by generateClientNetworkConfiguration because they
            // needed no change count as successes here unless the guest tool changes their state.
            for (ClientNetworkReconfig.mapNetworkInterface mapInterface : map.getNetworkInterfaces()) {
                if(mapInterface.getState().equalsIgnoreCase("Completed"))
                    iTotalSuccess++;
                else {
                    lastError = mapInterface.getDescription();
                    iTotalFailure++;
                }
            }
            Thread.sleep(delay);

            // log the result in the job session log
            if(iInterfaceCount == iTotalSuccess) {
                LogUtil.jobLogDetail(logger, LogMessages.INFO_VMWARE_GUEST_ALLNICSUCCESS, hypervisorVm.getName());
                bResultStatus = true;
            }
            else if(iInterfaceCount == iTotalFailure) {
                LogUtil.jobLogError(logger, LogMessages.ERROR_VMWARE_GUEST_ALLNICERROR, hypervisorVm.getName(), lastError);
                bResultStatus = false;
            }
            else {
                LogUtil.jobLogError(
                    logger, LogMessages.ERROR_VMWARE_GUEST_PARTIALNICSUCCESS, iTotalFailure, iInterfaceCount,
                    hypervisorVm.getName(), lastError);
                bResultStatus = false;
            }
            return bResultStatus;
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Writes the request as pretty-printed JSON to directory + "//" + filename. Generation,
     * mapping and I/O errors are printed to standard error and swallowed, so run goes on to
     * transfer the file whether or not it was written.
     */
    private void writeJsonConfiguration(
        String directory, String filename, ClientNetworkReconfig map) {
        String filepath = directory + "//" + filename;

        ObjectMapper mapper = new ObjectMapper();
        mapper.getSerializationConfig().without(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        try {
            mapper.writerWithDefaultPrettyPrinter().writeValue(new File(filepath), map);
            mapper.writerWithDefaultPrettyPrinter().writeValueAsString(map);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies, for each target NIC, the MAC address of the first hypervisor NIC whose device id
     * matches case-insensitively into the NIC's destination MAC; a NIC without a match keeps its
     * current value. run calls this only for Hyper-V machines, before the request is generated.
     */
    private void updateNICInformation(
        HypervisorVirtualMachine vm, VM.Target target) {
        for (VM.Target.Nic nic : target.getNics()) {
            String key = nic.getVmDeviceId();
            Collection<HypervisorVirtualNic> vmNics = vm.getNics();
            for (HypervisorVirtualNic nicInfo : vmNics) {
                if(nicInfo.getVmDeviceId().equalsIgnoreCase(key)) {
                    nic.setDstMacAddress(nicInfo.getMacAddress());
                    break;
                }
            }
        }
    }

    /**
     * Returns false as soon as any target NIC with a source MAC maps to a guest configuration
     * holding a non-empty IP address; otherwise true, including for an empty NIC list. run still
     * proceeds when this is true but the target has exactly one NIC.
     */
    private boolean hasNoCatalogIPInformation(
        VM vm, VM.Target target) {
        boolean bRet = true;
        for (VM.Target.Nic nic : target.getNics()) {
            if(nic.getSrcMacAddress() != null) {
                VM.GuestNicConfiguration config = getSourceIPConfig(vm, nic.getSrcMacAddress());
                if(config != null) {
                    if(config.getIpAdddress() != null && !(config.getIpAdddress().isEmpty()))
                        bRet = false;
                }
            }
        }
        return bRet;
    }

    /**
     * True only when every target NIC has a source MAC and a matching guest configuration whose
     * boot protocol is DHCP or null; the first NIC that fails stops the loop with false. An empty
     * NIC list gives true, so run skips the guest as all-DHCP.
     */
    private boolean isAllDHCP(VM vm, VM.Target target) {
        logger.info("Checking is all DHCP");
        boolean isAllDHCP = true;
        for (VM.Target.Nic nic : target.getNics()) {
            if(nic.getSrcMacAddress() != null) {
                VM.GuestNicConfiguration config = getSourceIPConfig(vm, nic.getSrcMacAddress());
                if(config != null) {
                    if(config.getBootProto() != null) {
                        if (!(config.getBootProto().equalsIgnoreCase("DHCP"))) {
                          logger.info("sourceIPConfig for " + nic.getSrcMacAddress() + " is STATIC");
                          isAllDHCP = false;
                          break;
                        }
                        else {
                          logger.info("sourceIPConfig for " + nic.getSrcMacAddress() + " is DHCP");
                        }
                    }
                } else {
                  isAllDHCP = false;
                  break;
                }
            } else {
                isAllDHCP = false;
                break;
            }
        }
        return isAllDHCP;
    }

    /**
     * When original IPs are to be applied the check passes at once. Otherwise it passes on the
     * first target NIC that lacks source information or whose configuration yields a non-null
     * getNewConfiguration result. Because that method always returns a value for a DHCP source,
     * any DHCP NIC counts as mapped, while an empty NIC list gives false.
     */
    private boolean hasMapping(VM vm, VM.Target target) {
        logger.info("Checking for mappings");
        boolean mapping = false;
        if(hjc.isApplyOriginalIP())
            return true; // assume the same mapping will occur

        for (VM.Target.Nic nic : target.getNics()) {
            if(nic.getSrcMacAddress() != null) {
                VM.GuestNicConfiguration config = getSourceIPConfig(vm, nic.getSrcMacAddress());
                if(config != null) {
                    ClientNetworkReconfig.mapIPConfiguration newMapping =
                        getNewConfiguration(config, target);
                    if(newMapping != null) {
                       logger.info("Found mapping for " + nic.getSrcMacAddress());
                       mapping = true;
                       break;
                    }
                }
                else {
                    // no source IP information, assume there is a mapping
                    mapping = true;
                    break;
                }
            }
            else {
                // no source IP information, assume there is a mapping
                mapping = true;
                break;
            }
        }
        return mapping;
    }

    /**
     * Builds the request in two parts. First, one IP mapping per policy subnet mapping, copied for
     * the guest tool. Second, one interface entry per target NIC, added even when the NIC has no
     * source MAC. For each entry with a source configuration: retainIP copies the source settings
     * into the destination; a found mapping supplies the destination; no mapping marks the entry
     * Completed, so the NIC is left unchanged.
     */
    private ClientNetworkReconfig generateClientNetworkConfiguration(
        VM vm, VM.Target target, boolean retainIP) {

        ClientNetworkReconfig map = new ClientNetworkReconfig();
        List<PolicyMappings.Subnet.Mapping> mappings = target.getSubnetMappings().getMappings();
        int dnsIndex;

        // loop through mapping and create a mapping
        for (PolicyMappings.Subnet.Mapping subnetmap : mappings) {
            ClientNetworkReconfig.mapIPConfiguration ipMap = new ClientNetworkReconfig.mapIPConfiguration();

            // Only non-null source subnet and target subnet, mask and gateway are copied; the
            // destination boot protocol is always set, to DHCP or STATIC.
            if(subnetmap.getSource().getSubnet() != null) {
                ipMap.getSrc_config().setSubnet(subnetmap.getSource().getSubnet());
            }
            if(subnetmap.getTarget().getSubnet() != null)
                ipMap.getDst_config().setSubnet(subnetmap.getTarget().getSubnet());
            if(subnetmap.getTarget().getSubnetmask() != null)
                ipMap.getDst_config().setSubnetmask(subnetmap.getTarget().getSubnetmask());
            if(subnetmap.getTarget().getGateway() != null)
                ipMap.getDst_config().setGateway(subnetmap.getTarget().getGateway());
            if(subnetmap.getTarget().isDhcp()) {
                ipMap.getDst_config().setBootproto("DHCP");
            }
            else {
                ipMap.getDst_config().setBootproto("STATIC");
            }
            dnsIndex = 0;
            if(subnetmap.getTarget().getDnslist() != null) {
                String[] dnsList = new String[subnetmap.getTarget().getDnslist().size()];
                for (String dns : subnetmap.getTarget().getDnslist()) {
                    if (dns.isEmpty())
                        dns = "0.0.0.0";
                    dnsList[dnsIndex] = dns;
                    dnsIndex++;
                }
                ipMap.getDst_config().setDnslist(dnsList);
            } else {
                ipMap.getDst_config().setDnslist(new String[] {"0.0.0.0" });
            }
            map.addIPMapping(ipMap);
        }
        // Get source IP configurations
        for (VM.Target.Nic nic : target.getNics()) {
            ClientNetworkReconfig.mapNetworkInterface mapInterface = new ClientNetworkReconfig.mapNetworkInterface();

            if(nic.getSrcMacAddress() == null) {
                logger.info("interfaceMapping. getSrcMacAddress  missing");
            }
            if(nic.getDstMacAddress() == null) {
                logger.info("interfaceMapping. getDstMacAddress  missing");
            }
            if(nic.getDstMacAddress() != null) {
                logger.info("interfaceMapping dst " + nic.getDstMacAddress());
                mapInterface.setDst_mac(nic.getDstMacAddress());
            }
            // For a move to production the destination MAC is always overwritten with the source
            // MAC, even when that is null; the log line shows the destination MAC that is being
            // replaced.
            if(hjc.isMoveToProduction()) {
                logger.info("Override interfaceMapping dstMAC " + nic.getDstMacAddress());
                mapInterface.setDst_mac(nic.getSrcMacAddress());
            }

            if(nic.getSrcMacAddress() != null) {
                logger.info("interfaceMapping src " + nic.getSrcMacAddress());
                mapInterface.setSrc_mac(nic.getSrcMacAddress());
                // get the source IP configuration
                logger.info("getting sourceIPConfig " + nic.getSrcMacAddress());
                VM.GuestNicConfiguration config = getSourceIPConfig(vm, nic.getSrcMacAddress());

                if(config != null) {
                    logger.info("Checking for subnet mappings");
                    ClientNetworkReconfig.mapIPConfiguration newMapping = null;
                    // With retainIP the mapping lookup is skipped, newMapping stays null and the
                    // final else branch copies the source settings into the destination.
                    if(!retainIP)
                        newMapping = getNewConfiguration(config, target);
                    mapInterface.getSrcConfig().setIpaddress(config.getIpAdddress());
                    mapInterface.getSrcConfig().setSubnetmask(config.getSubnetMask());
                    mapInterface.getSrcConfig().setGateway(config.getGateWay());

                    if("DHCP".equalsIgnoreCase(config.getBootProto()))
                        mapInterface.getSrcConfig().setBootproto("DHCP");
                    else
                        mapInterface.getSrcConfig().setBootproto("STATIC");

                    if(config.getDnsList() != null)
                        mapInterface.getSrcConfig().setDnslist(config.getDnsList());
                    else
                        mapInterface.getSrcConfig().setDnslist(new String[] {"0.0.0.0" });

                    if(newMapping != null && !retainIP) {
                        logger.info("Found subnet mapping. Applying to configuration");

                        if(config.getBootProto() != null && (config.getBootProto().equalsIgnoreCase("DHCP"))) {
                            // A DHCP source is marked Completed with a note, but its destination
                            // fields are still filled from the mapping below.
                            mapInterface.setState("Completed");
                            mapInterface.setDescription("Configuration is already defined as DHCP");
                        }
                        mapInterface.getDstConfig().setSubnetmask(newMapping.getDst_config().getSubnetmask());
                        // The mapping's subnet field holds the translated host address computed by
                        // getNewConfiguration, which is why it becomes the destination IP address.
                        mapInterface.getDstConfig().setIpaddress(newMapping.getDst_config().getSubnet());
                        mapInterface.getDstConfig().setBootproto(newMapping.getDst_config().getBootproto());
                        if(newMapping.getDst_config().getDnslist() != null) {
                          mapInterface.getDstConfig().setDnslist(newMapping.getDst_config().getDnslist());
                        }
                        else
                            mapInterface.getDstConfig().setDnslist(new String[] {});

                        mapInterface.getDstConfig().setGateway(newMapping.getDst_config().getGateway());

                    }
                    else if(!retainIP){
                        // no mapping, leave the NIC unchanged
                        mapInterface.setState("Completed");
                        mapInterface.setDescription("No suitable subnet mapping found for this NIC");
                    }
                    else {
                        mapInterface.getDstConfig().setIpaddress(config.getIpAdddress());
                        String subnetMask = config.getSubnetMask();
                        // A null source mask is sent as an empty string, while the gateway is
                        // copied as it stands.
                        if(subnetMask == null)
                            subnetMask = "";
                        mapInterface.getDstConfig().setSubnetmask(subnetMask);
                        mapInterface.getDstConfig().setGateway(config.getGateWay());

                        if("DHCP".equalsIgnoreCase(config.getBootProto()))
                            mapInterface.getDstConfig().setBootproto("DHCP");
                        else
                            mapInterface.getDstConfig().setBootproto("STATIC");

                        if(config.getDnsList() != null)
                            mapInterface.getDstConfig().setDnslist(config.getDnsList());
                        else
                            mapInterface.getDstConfig().setDnslist(new String[] {"0.0.0.0" });
                    }
                }
            }
            map.addInterface(mapInterface);
        }
        return(map);
    }

    /**
     * StringTokenizer skips empty tokens, so a pattern with doubled dots such as "10..x" yields
     * "10" just like "10.x".
     */
    private String getMaskPattern(
        String ipmask) {
        String mask = "";
        // Octets written as "x" (any case) are dropped and the rest are joined with dots. For
        // example, "10.1.x.x" gives "10.1" and "10.x.3.x" gives "10.3". An all-"x" pattern leaves
        // an empty string.
        StringTokenizer st = new StringTokenizer(ipmask, ".");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if(!token.equalsIgnoreCase("x"))
                mask += token + ".";
        }
        if (!mask.isEmpty())
            mask = mask.substring(0, mask.length() -1);
        return mask;
    }

    /**
     * Picks the destination settings for one source NIC. A DHCP source always gets a DHCP result
     * that keeps its address and DNS list. Otherwise the first policy mapping whose source prefix
     * matches wins, and with no match the method returns null. An all-"x" source pattern gives an
     * empty prefix, and "" + "." never prefixes an address that begins with a digit, so such a
     * mapping never matches.
     */
    private ClientNetworkReconfig.mapIPConfiguration getNewConfiguration(
        VM.GuestNicConfiguration srcconfig, VM.Target target) {
        ClientNetworkReconfig.mapIPConfiguration map = null;

        // If DHCP then retain
        if("DHCP".equalsIgnoreCase(srcconfig.getBootProto())){
            map = new ClientNetworkReconfig.mapIPConfiguration();
            map.dst_config.setSubnet(srcconfig.getIpAdddress());
            map.dst_config.setSubnetmask("");
            map.dst_config.setGateway("");
            map.dst_config.setBootproto("DHCP");
            map.dst_config.setDnslist(srcconfig.getDnsList());
            return map;
        }
        List<PolicyMappings.Subnet.Mapping> mappings = target.getSubnetMappings().getMappings();
        for (PolicyMappings.Subnet.Mapping submap : mappings) {
            String dstmask = "";
            String srcsubnet = submap.getSource().getSubnet();
            String srcmask = getMaskPattern(srcsubnet);
            String dstsubnet = submap.getTarget().getSubnet();
            if(dstsubnet != null)
                dstmask = getMaskPattern(dstsubnet);
            if((srcconfig.getIpAdddress() + ".").startsWith(srcmask + ".")) {
                logger.info("Found matching mask for " + srcmask);
                map = new ClientNetworkReconfig.mapIPConfiguration();
                if(submap.getTarget().isDhcp()) {
                    map.dst_config.setBootproto("DHCP");
                    map.dst_config.setSubnet(srcconfig.getIpAdddress());
                    map.dst_config.setSubnetmask("");
                    map.dst_config.setGateway("");
                    map.dst_config.setDnslist(srcconfig.getDnsList());
                } else {
                    map.dst_config.setBootproto("STATIC");
                    String ipaddress = srcconfig.getIpAdddress();
                    ipaddress = dstmask + ipaddress.substring(srcmask.length());
                    map.dst_config.setSubnet(ipaddress);
                    map.dst_config.setSubnetmask(submap.getTarget().getSubnetmask());
                    map.dst_config.setGateway(submap.getTarget().getGateway());
                    if(submap.getTarget().getDnslist() == null || submap.getTarget().getDnslist().isEmpty() == true) {
                        logger.info("Using src dnslist  " + srcconfig.getDnsList());
                        map.dst_config.setDnslist(srcconfig.getDnsList());
                    }
                    else {
                        int dnsIndex = 0;
                        String[] dnsList = new String[submap.getTarget().getDnslist().size()];
                        for (String dns : submap.getTarget().getDnslist()) {
                            if (dns.isEmpty())
                                dns = "0.0.0.0";
                            dnsList[dnsIndex] = dns;
                            dnsIndex++;
                        }
                        map.dst_config.setDnslist(dnsList);
                    }
                }
                return map;
            }
        }
        return map;
    }

    /**
     * Returns the first guest NIC configuration whose MAC equals mac ignoring case, skipping
     * configurations with a null MAC, or null when none matches; several checks call it again for
     * the same NIC.
     */
    private VM.GuestNicConfiguration getSourceIPConfig(
        VM vm, String mac) {
        logger.info("getsourceIPConfig " + mac);
        for (VM.GuestNicConfiguration config : vm.getGuestNicConfigurations()) {
            if(config.getMacAddress() != null) {
              if (config.getMacAddress().equalsIgnoreCase(mac))
              {
                  logger.info("Found matching config for " + mac);
                  return config;
              }
            }
        }
        return null;
    }

    /**
     * For each VM apply the IP configuration sequentially
     */
    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc,
                    StepLoggerFactory slf) {
        this.hjc = hjc;
        hc = HypervisorContext.get(jc);

        // Appended on every call, so each run gets its own guest directory name; a second run on
        // the same instance would append a second UUID.
        toolsprefix += UUID.randomUUID().toString();

        stepLogger = slf.createStepLogger(logger, getStepID());

        // Both early returns happen before the try block, so they skip stepLogger.begin and the
        // finally cleanup, power-off included.
        if (!isIPReconfiguration()) return;
        if (isMoveToProductionDifferentVCenter()) return;

        int nVMs = 0;

        try {

            stepLogger.begin();

            boolean result = false;

            for (VM vm : hjc.getVMsInOrder()) {

                // For a move to production the machine is powered on first, so that the power
                // check below can see it as ON.
                if(hjc.isMoveToProduction()){
                    this.powerOnVM(vm);
                }

                // Dont reconfigure VMs that are not powered on
                if(!isPoweredOn(vm)) {
                    continue;
                }
                VM.Target target = vm.getTarget();
                HypervisorVirtualMachine hypervisorVm = vm.getMounted().getHypervisorVm(hc);

                // Proceeds when at least one NIC has catalog IP information, or when the target
                // has exactly one NIC; otherwise the guest is logged as lacking catalog
                // information and skipped.
                if (!(hasNoCatalogIPInformation(vm, target)) || target.getNics().size() == 1) {
                    // The hypervisor type is compared case-sensitively with "hyperv" here, whereas
                    // createVMDeployer compares the server type ignoring case.
                    if(hypervisorVm.getHypervisorType().equals("hyperv"))
                        updateNICInformation(hypervisorVm, target);

                    if(isAllDHCP(vm, target)) {
                        LogUtil.jobLogDetail(logger, LogMessages.INFO_VMWARE_GUEST_ALLDHCP, hypervisorVm.getName());
                        continue;
                    }
                    if(!(hasMapping(vm, target))) {
                        LogUtil.jobLogDetail(logger, LogMessages.INFO_VMWARE_GUEST_NOMAPPING, hypervisorVm.getName());
                        continue;
                    }

                    Date now = new Date();
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                    // sDate starts with "/", so the working path looks like datalogdir +
                    // "//yyyy-MM-dd/" + session id + "/" + VM name; mkdirs ignores its result, so
                    // an existing directory is fine.
                    String sDate = "/" + dateFormatter.format(now);
                    String workingDir = datalogdir + "/" + sDate + "/" + jc.getSessionId() + "/" + hypervisorVm.getName() ;

                    File outputLogFile = new File(workingDir.toString());
                    outputLogFile.mkdirs();

                    boolean retainIP = false;
                    // Original IPs are retained only when no subnet mappings exist; with mappings
                    // present the mapping path is used even in original-IP mode.
                    if(hjc.isApplyOriginalIP()) {
                        // need to check if there is a mapping
                        if(target.getSubnetMappings().getMappings().size() == 0) // no mapping and need to retain
                        retainIP = true;
                    }
                    ClientNetworkReconfig map = generateClientNetworkConfiguration(vm, target, retainIP);

                    long epoch = System.currentTimeMillis()/1000;
                    // The file name carries the unique id and the epoch second, for example unique
                    // "u1" at second 1000 gives "ecxIPconfigu1-1000.json", so two runs for the
                    // same guest within one second would share a name.
                    String jsonfile = "ecxIPconfig" + vm.getUniqueId() + "-" + epoch + ".json";

                    writeJsonConfiguration(workingDir, jsonfile, map);
                    result = applyClientConfiguration(workingDir, jsonfile, vm, hypervisorVm.getName(), target);

                }
                else
                {
                    LogUtil.jobLogDetail(logger, LogMessages.INFO_VMWARE_GUEST_NOCATALOGINFORMATION, hypervisorVm.getName());
                    continue;
                }

                // Cancellation is checked only after a guest has been processed; the continue
                // paths above bypass this check.
                if(hjc.isCancelling()) {
                    break;
                }

                // A failed guest marks the task PARTIAL, but the loop goes on with the remaining
                // guests; only successes are counted.
                if (!result) {
                    hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
                } else {
                    ++nVMs;
                }

            }

            stepLogger.end(nVMs);
        }
        catch (Exception e) {
            // Any exception ends the loop for all remaining guests and marks the task PARTIAL; the
            // finally block still runs.
            logger.error("Error setting IP config.", e);
            hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
            return;
        }
        finally {
            if(deployer != null)
                deployer.close();
            // sessionId is still null when no guest reached waitForGuestTools, and that null is
            // passed here as it stands.
            Util.deleteSession(authService, sessionId);
            updateVMPowerState();
            stepLogger.exit(nVMs);
        }
    }

    /**
     * Powers off every entry that is currently on when the job did not request power-on, including
     * entries this step skipped or failed on.
     */
    private void updateVMPowerState() {

        for (VM vm : hjc.getVMsInOrder()) {

            if(!isPoweredOn(vm)) {
                continue;
            }

            HypervisorVirtualMachine hypervisorVm = vm.getMounted().getHypervisorVm(hc);

            if (!hjc.isPowerOn()) {
                hypervisorVm.powerOff();
            }
        }
    }

    /**
     * Uses the same guards as isPoweredOn, powers the machine on only when it is not ON and then
     * sleeps delay ms; a swallowed interrupt ends the wait early, and guest tools readiness is
     * left to the retries in waitForGuestTools.
     */
    private void powerOnVM(VM vm){

        String vAppUri = vm.getTarget().getVAppUri();
        if (vAppUri != null) return;

        VM.Mounted mounted = vm.getMounted();
        if (mounted == null) {
            return;
        }

        HypervisorVirtualMachine hypervisorVm = mounted.getHypervisorVm(hc);
        if (hypervisorVm == null) {
            return;
        }
        if (hypervisorVm.getPowerState() != HypervisorVirtualMachine.VmPowerState.ON){
             hypervisorVm.powerOn();
            try {
                Thread.sleep(delay);
            }
            catch(InterruptedException ie) {
                // do nothing
            }
        }

    }

    /**
     * Jackson binding of the options resource; unknown properties are ignored, and only the user
     * href is read by waitForGuestTools to find the guest credential.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Option {
        Options options;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Options   {

            @JsonProperty
            private boolean runAsSystemUser;

            @JsonProperty
            private String keyFingerprint;

            @JsonProperty
            private String keyType;

            @JsonProperty
            private String key;

            @JsonProperty
            private User user;

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class User {

                String href;

                public String getHref() {
                    return href;
                }

                public void setHref(String href) {
                    this.href = href;
                }
            }

            public User getUser() {
                return user;
            }

            public boolean getRunAsSystemUser() {
                return runAsSystemUser;
            }

            /**
             * Exposes the key property under the name getPublicKey.
             */
            public String getPublicKey() {
                return key;
            }

            public String getKeyFingerprint() {
                return keyFingerprint;
            }

            public String getKeyType() {
                return keyType;
            }
            public void setUser(User user) {
                this.user = user;
            }
        }

        public Options getOptions() {
            return options;
        }

        public void setOptions(Options options) {
            this.options = options;
        }
    }

    /**
     * Jackson binding of the management server resource. type chooses the Hyper-V or vSphere
     * deployer, sslConnection chooses the URL scheme, and the last segment of the user href names
     * the stored management credential.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HypervisorServer {
        private String name;
        private String hostAddress;
        private String type;
        private User user;

        private boolean sslConnection;

        private Integer portNumber;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class User {

            String href;

            public String getHref() {
                return href;
            }

            public void setHref(String href) {
                this.href = href;
            }
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHostAddress() {
            return hostAddress;
        }

        public void setHostAddress(String hostaddress) {
            this.hostAddress = hostaddress;
        }

        public boolean isSslConnection() {
            return sslConnection;
        }

        public void setSslConnection(boolean sslConnection) {
            this.sslConnection = sslConnection;
        }

        public Integer getPortNumber() {
            return portNumber;
        }

        public void setPortNumber(Integer portNumber) {
            this.portNumber = portNumber;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
