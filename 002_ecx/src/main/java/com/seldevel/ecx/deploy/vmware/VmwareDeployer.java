/*
 * Runs commands and moves files on a virtual machine's guest, passing every guest operation to the
 * single VMUtil built in the constructor. A command runs one of two ways. When the configured
 * agent process is seen running on the guest, a JSON request is uploaded for it and its PID file
 * is awaited (executeViaService, executeCommand). Otherwise executePrepare creates a per-request
 * guest directory and ships the tools, VMUtil starts the command, and checkStatus is polled until
 * the process ends. Both ways build a host log directory from the data log path, the yyyy-MM-dd
 * date, the hostname and the request ID, read the result JSON back into it, and map that JSON to
 * an OperationStatus. Settings are defaults overridden by an optional JSON file, loaded once in
 * the constructor into deployerConfig, which the other methods read.
 */
package com.seldevel.ecx.deploy.vmware;

import com.seldevel.ecx.deploy.Deployer;
import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.deploy.OperationControl;
import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.deploy.common.DeployerConfiguration;
import com.seldevel.ecx.deploy.common.DeployerHelper;
import com.seldevel.ecx.deploy.common.ExecuteRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.encryption.AESSimple;
import com.syncsort.dp.xsb.commons.utility.OptionsUtil;
import com.vmware.vim25.GuestProcessInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VmwareDeployer implements Deployer {
  private static final Logger logger = LoggerFactory.getLogger(VmwareDeployer.class);

  protected static final String FMT_NOT_SUPPORTED =
      "Method %s(%s) is not supported by %s implementation";
  /**
   * Upper bound on polling rounds in executeMonitor. The constructor sets it to 1800, and when
   * xOpts is non-null it is replaced by the "maxTries" option, with 200 passed as the default.
   */
  protected int maxTries;
  /**
   * Milliseconds slept between executeMonitor polls. It is 10000 unless xOpts is non-null, in
   * which case the "retryDelay" option is used, with 5000 passed as the default. With the option
   * defaults, the longest wait is 200 × 5000 ms = 1,000,000 ms, about 16.7 minutes.
   */
  protected int retryDelay = 10000;

  /**
   * The connection details are kept, not just handed to VMUtil, because the three-argument execute
   * passes them to each VMMonitor it starts.
   */
  protected DeployerFactory.OSType osType;
  protected String hostname;
  protected String user;
  protected String password;
  protected Map<String, String> xOpts;
  protected DeployerConfiguration deployerConfig;
  /**
   * Package-private, and set only by the constructor; every guest call in this class goes through
   * it via getVm().
   */
  VMUtil vm = null;

  public VMUtil getVm() {
    return vm;
  }

  public VmwareDeployer(final DeployerFactory.OSType osType, final String hostname, final String user,
      final String password, final Map<String, String> xOpts) throws Exception {

    // Set before the try block, so with null xOpts the wait bound stays at 1800 rounds of 10000
    // ms, which is 18,000 s or five hours.
    maxTries = 1800;
    this.osType = osType;
    this.hostname = hostname;
    this.user = user;
    this.password = password;
    this.xOpts = xOpts;

    try {
      // VMUtil is created first. If it throws, the failure is logged and rethrown, and no
      // configuration is loaded.
      vm = new VMUtil(osType, hostname, user, password, xOpts);
      if (xOpts != null) {
        maxTries = OptionsUtil.getIntOption(xOpts, "maxTries", true, 200);
        retryDelay = OptionsUtil.getIntOption(xOpts, "retryDelay", true, 5000);
      }
      // Must run here because every execute, status and cleanup path dereferences deployerConfig.
      loadECXVMDeployerconfig();
    } catch (final Exception e) {
      logger.info("VmwareDeployer(): Failed to construct VmwareDeployer. Exception = ({})",
          e.getMessage());
      throw e;
    }
  }

  @Override
  public void deliver(String fromDirPath, String fromFileName, String toDirPath, String toFileName,
      final Map<String, String> xOpts) throws Exception {
    // Passed straight to VMUtil, with the caller's options left unchanged.
    vm.deliver(fromDirPath, fromFileName, toDirPath, toFileName, xOpts);
  }

  @Override
  public OperationStatus retrieve(String fromDirPath, String fromFileName, String toDirPath,
      String toFileName, final Map<String, String> xOpts) throws Exception {
    // Uses getVm() rather than the field directly. The status comes back from VMUtil unchanged.
    final OperationStatus status =
        getVm().retrieve(fromDirPath, fromFileName, toDirPath, toFileName, xOpts);
    return status;
  }

  /**
   * Brings the log, PID and stdout files back to the host when host cleanup is off. It then
   * deletes the guest working directory and the host-side result JSON as configured. Any failure
   * is rewrapped with the class name, and the remaining steps are skipped.
   */
  protected void executeCleanup(final ExecuteRequest request) throws Exception {
    Map<String, String> xOpts = new HashMap<String, String>();
    xOpts.put("removeRecursively", "true");
    // The host copy of the result JSON, which checkStatus retrieved earlier. It is deleted only
    // when host cleanup is on.
    final Path path = FileSystems.getDefault().getPath(request.getInput().getWorkingDirHost(),
        request.getInput().getUniqueID() + ".json");
    try {
      if (!deployerConfig.isCleanUpHost()) {
        // Service requests produce no .ecxlog on the guest, so only PID and stdout are fetched for
        // them.
        if (!request.getInput().isService()) {
          retrieve(request.getInput().getWorkingDirGuest(),
              request.getInput().getUniqueID() + ".ecxlog",
              request.getInput().getWorkingDirHost(),
              request.getInput().getUniqueID() + ".ecxlog", xOpts);
        }
        retrieve(request.getInput().getWorkingDirGuest(),
            request.getInput().getUniqueID() + ".PID", request.getInput().getWorkingDirHost(),
            request.getInput().getUniqueID() + ".PID", xOpts);
        retrieve(request.getInput().getWorkingDirGuest(),
            request.getInput().getUniqueID() + ".stdout", request.getInput().getWorkingDirHost(),
            request.getInput().getUniqueID() + ".stdout", xOpts);
      }
      // The guest directory is removed only if its path contains the tools prefix, as the
      // directories built by executePrepare do. Any other working directory is left in place.
      if (deployerConfig.isCleanUpGuest()
          && request.getInput().getWorkingDirGuest().contains(deployerConfig.getEcxToolsPrefix())) {
        getVm().removeDirectory(request.getInput().getWorkingDirGuest(), xOpts);
      }
      if (deployerConfig.isCleanUpHost()) {
        Files.deleteIfExists(path);
        final File parentDirectory = new File(request.getInput().getWorkingDirHost());
        // The host request directory is removed only once it is empty, so any retrieved logs left
        // in it keep it in place.
        if (parentDirectory.isDirectory() && parentDirectory.list().length == 0) {
          parentDirectory.delete();
        }
      }

    } catch (final Exception e) {
      throw new Exception(String.format("%s : executeCleanup failed with: %s",
          VmwareDeployer.class.getName(), e.getMessage()), e);
    }
  }

  /**
   * Creates the host and guest working directories for one request and delivers the wrapper tools
   * into the guest one. Example: with the default settings and unique ID "42", the host directory
   * is /data/log/ecxdeployer/<yyyy-MM-dd>/<hostname>/42 and a Windows guest directory is
   * c:\temp\ecxtools42.
   */
  protected void executePrepare(final ExecuteRequest request) throws Exception {
    Map<String, String> xOpts = new HashMap<String, String>();
    // overwrite replaces tools left from an earlier run with the same name;
    // createParentDirectories lets deliver and mkdir build missing parents.
    xOpts.put("overwrite", "true");
    xOpts.put("createParentDirectories", "true");

    try {
      /*
       * Get the input paths from config
       */
      Date now = new Date();
      SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
      String sDate = "/" + dateFormatter.format(now);
      request.getInput().setWorkingDirHost(
          deployerConfig.getDatalogpath() + sDate + "/" + hostname + "/" + request.getInput().getUniqueID());
      // The mkdirs result is not checked, so an already existing directory is accepted silently.
      new File(request.getInput().getWorkingDirHost()).mkdirs();
      
      // The branch follows the OS type reported by VMUtil, and every non-Windows type takes the
      // Linux branch.
      if (getVm().getOsType().compareTo(DeployerFactory.OSType.WINDOWS) == 0) {
        String optDir = deployerConfig.getEcxGuestToolsPath() + "/windows/x64";
        // 32-bit Windows guests get the x32 build from the same tools root; all others get x64.
        if (getVm().is32bit()) {
          optDir = deployerConfig.getEcxGuestToolsPath() + "/windows/x32";
        }
        /*
         * Create a directory on windows guest that has a dedicated purpose of our ECX
         */
        request.getInput().setWorkingDirGuest(deployerConfig.getWindowsGuestToolsWorkingDir() + "\\"
            + deployerConfig.getEcxToolsPrefix() + request.getInput().getUniqueID());
        // The directory must exist before the deliveries below, which target it by name.
        getVm().makeDirectoryInGuest(request.getInput().getWorkingDirGuest(), xOpts);

        /*
         * Deliver the windows tools package.
         */
        getVm().deliver(optDir, "ecxagent.exe", request.getInput().getWorkingDirGuest(),
            "ecxagent.exe", xOpts);
       // The agent's libraries are copied beside ecxagent.exe in the same working directory.
       getVm().deliver(optDir, "log4cxx.dll", request.getInput().getWorkingDirGuest(),
            "log4cxx.dll", xOpts);
       getVm().deliver(optDir, "libapr-1.dll", request.getInput().getWorkingDirGuest(),
            "libapr-1.dll", xOpts);
       getVm().deliver(optDir, "libaprutil-1.dll", request.getInput().getWorkingDirGuest(),
            "libaprutil-1.dll", xOpts);
       getVm().deliver(optDir, "libssl-3-x64.dll", request.getInput().getWorkingDirGuest(),
            "libssl-3-x64.dll", xOpts);
       getVm().deliver(optDir, "libcrypto-3-x64.dll", request.getInput().getWorkingDirGuest(),
            "libcrypto-3-x64.dll", xOpts);
      } else {
        // Permission 000755 is added only on the Linux branch, so the created directory,
        // ecxcommand.sh and jq are executable there.
        xOpts.put("permission", "000755");

        /*
         * Create a directory on linux guest that has a dedicated purpose of our ECX
         */
        request.getInput().setWorkingDirGuest(deployerConfig.getLinuxGuestToolsPath() + "/"
            + deployerConfig.getEcxToolsPrefix() + request.getInput().getUniqueID());
        getVm().makeDirectoryInGuest(request.getInput().getWorkingDirGuest(), xOpts);

        /*
         * Deliver the Linux tools package.
         */
        getVm().deliver(deployerConfig.getEcxGuestToolsPath() + "/linux", "ecxcommand.sh",
            request.getInput().getWorkingDirGuest(), "ecxcommand.sh", xOpts);
        getVm().deliver(deployerConfig.getEcxGuestToolsPath() + "/linux", "jq",
            request.getInput().getWorkingDirGuest(), "jq", xOpts);
      }
    } catch (final Exception e) {
      throw e;
    }
  }

  /*
   * This method calls getVm().isProcessActive to get the status of the spawned command. Once the
   * process is no longer active, the result JSON is retrieved from the guest and parsed.
   */
  @Override
  public OperationStatus checkStatus(final OperationControl control) throws Exception {
    // The control must be an ExecuteRequest, normally one prepared by this class. Any other
    // OperationControl fails here with a ClassCastException.
    final ExecuteRequest executeRequest = (ExecuteRequest) control;
    final OperationStatus status = new OperationStatus();
    try {
      // While the process is active, no file is touched and only ACTIVE is returned; callers keep
      // polling until the state changes.
      if (getVm().isProcessActive(executeRequest)) {
        status.setState(OperationStatus.OperationState.ACTIVE);
      } else {
        // Copy/Retrieve results from the guest
        Map<String, String> xOpts = new HashMap<String, String>();
        // The result JSON is deleted from the guest as it is retrieved only when guest cleanup is
        // enabled.
        xOpts.put("deleteOnGuest", Boolean.toString(deployerConfig.isCleanUpGuest()));
        retrieve(executeRequest.getInput().getWorkingDirGuest(),
            executeRequest.getInput().getUniqueID() + ".json",
            executeRequest.getInput().getWorkingDirHost(),
            executeRequest.getInput().getUniqueID() + ".json", xOpts);

        /*
         * Parse the JSON data.
         */
        final ObjectMapper mapper = new ObjectMapper();
        try {
          // Parses the retrieved JSON back into an ExecuteRequest, of which only the output
          // section is read.
          final ExecuteRequest request = mapper.readValue(
              new File(executeRequest.getInput().getWorkingDirHost() + "/"
                  + executeRequest.getInput().getUniqueID() + ".json"),
              ExecuteRequest.class);
          // An empty status string means the wrapper wrote no result, so -1 with a fixed message
          // is returned instead.
          if (!request.getOutput().getStatus().isEmpty()) {
            // The status string becomes the result code. A non-numeric value throws
            // NumberFormatException out of this method.
            status.setResultCode(Integer.parseInt(request.getOutput().getStatus()));
            status.setState(OperationStatus.OperationState.COMPLETED);
            // If stdout contains one of these phrases, the output description is reported in place
            // of stdout.
            String[] messages = {"stdout could not be opened"};
            boolean matched = false;
            for (final String message : messages) {
              if (request.getOutput().getStdout().contains(message)) {
                matched = true;
                break;
              }
            }
            if (!matched) {
              status.setResultData(request.getOutput().getStdout());
            } else
              status.setResultData(request.getOutput().getDescription());
          } else {
            status.setResultCode(-1);
            status.setState(OperationStatus.OperationState.COMPLETED);
            status.setResultData("Unable to determine application output");
          }
        } catch (final Exception e) {
          throw e;
        }
      }
    } catch (final Exception e) {
      throw e;
    }
    return status;
  }

  /**
   * Waits for the process with bounded polling, then builds a status. Example: with maxTries 200,
   * the loop sleeps at most 200 times. If the process is still active then, iTry equals 200,
   * bRetrieve stays false and the wrapper path reports a timeout.
   */
  public OperationStatus executeMonitor(final ExecuteRequest executeRequest) throws Exception {
    final OperationStatus status = new OperationStatus();
    try {
      int iTry = 0;
      boolean bRetrieve = false;
      System.out.println("Retries " + maxTries + " Delay " + retryDelay);
      // The process check comes first in the condition, so a process that has already ended exits
      // the loop with no sleep at all.
      while (getVm().isProcessActive(executeRequest) && iTry < maxTries) {
        Thread.sleep(retryDelay);
        iTry++;
      }
      // bRetrieve is true only when the loop stopped because the process ended. Reaching maxTries
      // counts as a timeout even if the process ended on the last round.
      if (iTry < maxTries)
        bRetrieve = true;
      // Without the wrapper there is no result JSON, so the code is taken from the request's
      // output as VMUtil left it. This path reports COMPLETED whether or not the wait timed out.
      if (!executeRequest.getInput().isUseECXWrapper()) {
        status.setResultCode(executeRequest.getOutput().getResultCode());
        status.setState(OperationStatus.OperationState.COMPLETED);
        status.setResultData("exited with code " + executeRequest.getOutput().getResultCode());
      } else {
        if (bRetrieve) {
          // Copy/Retrieve results from the guest
          final Map<String, String> xOpts = new HashMap<String, String>();
          xOpts.put("deleteOnGuest", Boolean.toString(deployerConfig.isCleanUpGuest()));
          retrieve(executeRequest.getInput().getWorkingDirGuest(),
              executeRequest.getInput().getUniqueID() + ".json",
              executeRequest.getInput().getWorkingDirHost(),
              executeRequest.getInput().getUniqueID() + ".json", xOpts);
          // Failures while fetching the log, PID and stdout files are only warned about. Failure
          // to fetch the result JSON above is not caught and propagates.
          try {
            if (!deployerConfig.isCleanUpHost()) {
              /*
               * Copy/Retrieve the .ecxlog file from guest
               */
              if (!executeRequest.getInput().isService()) {
                retrieve(executeRequest.getInput().getWorkingDirGuest(),
                    executeRequest.getInput().getUniqueID() + ".ecxlog",
                    executeRequest.getInput().getWorkingDirHost(),
                    executeRequest.getInput().getUniqueID() + ".ecxlog", xOpts);
              }

              retrieve(executeRequest.getInput().getWorkingDirGuest(),
                  executeRequest.getInput().getUniqueID() + ".PID",
                  executeRequest.getInput().getWorkingDirHost(),
                  executeRequest.getInput().getUniqueID() + ".PID", xOpts);
              retrieve(executeRequest.getInput().getWorkingDirGuest(),
                  executeRequest.getInput().getUniqueID() + ".stdout",
                  executeRequest.getInput().getWorkingDirHost(),
                  executeRequest.getInput().getUniqueID() + ".stdout", xOpts);
            }
          } catch (final Exception e) {
            logger.warn("Unable to retrieve temporary files. Error {}", e.getMessage());
          }

          /*
           * Parse the JSON data.
           */
          final ObjectMapper mapper = new ObjectMapper();
          try {
            final ExecuteRequest request = mapper.readValue(
                new File(executeRequest.getInput().getWorkingDirHost() + "/"
                    + executeRequest.getInput().getUniqueID() + ".json"),
                ExecuteRequest.class);
            // Same mapping as in checkStatus: a numeric status becomes the result code, and the
            // stdout marker check picks stdout or the description.
            if (!request.getOutput().getStatus().isEmpty()) {
              status.setResultCode(Integer.parseInt(request.getOutput().getStatus()));
              status.setState(OperationStatus.OperationState.COMPLETED);
              String[] messages = {"stdout could not be opened"};
              boolean matched = false;
              for (final String message : messages) {
                if (request.getOutput().getStdout().contains(message)) {
                  matched = true;
                  break;
                }
              }
              if (!matched) {
                status.setResultData(request.getOutput().getStdout());
              } else
                status.setResultData(request.getOutput().getDescription());
            } else {
              status.setResultCode(-1);
              status.setState(OperationStatus.OperationState.COMPLETED);
              status.setResultData("Unable to determine application output");
            }
          } catch (final Exception e) {
            throw e;
          }
        } else {
          // Timeout on the wrapper path: -1 is returned without retrieving anything, and the guest
          // directory is left as it is.
          status.setResultCode(-1);
          status.setState(OperationStatus.OperationState.COMPLETED);
          status.setResultData("Timeout reached. Unable to determine application status.");
        }
      }
    } catch (final Exception e) {
      throw e;
    }
    return status;
  }

  /**
   * Runs the commands in array order and stops at the first failure, which is rethrown with the
   * failing command in its message. The working directory is forwarded, but execute(String,
   * String) does not use it.
   */
  public void execute(final String workingDirPath, final String[] commandList) throws Exception {
    final String parms = String.format("%s, %s", workingDirPath, "commandList[]");
    logger.debug("Deployer.{}({}) method called...", "execute", parms);
    for (final String command : commandList) {
      try {
        execute(workingDirPath, command);
      } catch (final Exception e) {
        throw new Exception(String.format("%s : failed executing command:%s %s",
            VmwareDeployer.class.getName(), command, e.getMessage()), e);
      }
    }
  }

  /**
   * True only when a guest process with this name (case-insensitive) has a null exit code, meaning
   * it is still running. Any error while listing processes is logged and yields false, which sends
   * execute down the tools path.
   */
  protected boolean isServiceInstalled(final String processName) {
    boolean isFound = false;

    try {
      final GuestProcessInfo[] processes = getVm().getGuestProcesses();
      for (final GuestProcessInfo info : processes) {
        if (info.getName().equalsIgnoreCase(processName)) {
          if (info.getExitCode() == null) {
            isFound = true;
            break;
          }
        }
      }
    } catch (final Exception e) {
      logger.warn("isServiceInstalled failed. Error {}", e);
    }
    return isFound;
  }

  /**
   * Sends a request to the guest service and waits for it to accept it. The request is written as
   * JSON on the host and uploaded to the service's input folder as <uniqueID>_SYSTEM.json. The PID
   * file is then fetched from its output folder and parsed into the request's output PID. With the
   * defaults, the input folder is c:\temp\ecxtools\temp\input.
   */
  protected OperationStatus executeCommand(final ExecuteRequest request) throws Exception {
    Map<String, String> xOpt = new HashMap<String, String>();
    final OperationStatus status = new OperationStatus();
    // Set before the JSON is written, so the serialized request carries the input folder path.
    request.getInput().setWorkingDirGuest(deployerConfig.getWindowsGuestToolsWorkingDir() + "\\" + deployerConfig.getEcxToolsPrefix() + "\\temp\\input");

    DeployerHelper.writeJsonConfiguration(
        request.getInput().getWorkingDirHost() + "/" + request.getInput().getUniqueID() + ".json",
        request);

    // renameAfterUpload is passed to deliver along with the upload of the request file.
    xOpt.put("renameAfterUpload", "true");
    deliver(request.getInput().getWorkingDirHost() + "/",
        request.getInput().getUniqueID() + ".json", request.getInput().getWorkingDirGuest(), request.getInput().getUniqueID() + "_SYSTEM.json", xOpt);

    // Switched to the output folder here, so the PID fetch below and the later checkStatus and
    // cleanup calls all read from it.
    request.getInput().setWorkingDirGuest(deployerConfig.getWindowsGuestToolsWorkingDir() + "\\" + deployerConfig.getEcxToolsPrefix() + "\\temp\\output");

    Map<String, String> xOpts = new HashMap<String, String>();
    // The PID file stays on the guest here; cleanup later retrieves it again.
    xOpts.put("deleteOnGuest", "false");

    /*
     * Wait for the service on the guest to write the PID file, retrying up to 10 times.
     */
    String lastError = "";
    boolean bFoundPid = false;
    // Up to 10 attempts 5 s apart, about 50 s in all, for the service to write the PID file.
    // Attempts are logged from 0 to 9, and the error text of the last failure is kept for the
    // warning.
    for (int i = 0; i < 10; i++) {
      try {
        logger.debug("Retrieving PID {} {} method called...", request.getInput().getWorkingDirGuest(), request.getInput().getUniqueID() + ".PID");
        getVm().retrieve(request.getInput().getWorkingDirGuest(),
           request.getInput().getUniqueID() + ".PID", request.getInput().getWorkingDirHost(),
           request.getInput().getUniqueID() + ".PID", xOpts);
        bFoundPid = true;
        break;
      } catch (final Exception e) {
        lastError = e.getMessage();
        logger.info("Unable to retrieve PID file. Attempt {} out of 10 . Error {}", i,  e.getMessage());
        Thread.sleep(5000);
      }
    }
    if (!bFoundPid) {
      logger.warn("Unable to retrieve PID file. Error {}", lastError);
      throw new Exception(
        "Unable to determine application PID. Please check that the \"" + deployerConfig.getServiceLongName() + "\" is running on the guest");
    }
   /* 
    * Get the PID 
    */
    String PID = "";
    // Joins all lines of the PID file and trims them, so trailing newlines or spaces do not break
    // parsing.
    final BufferedReader br =
      new BufferedReader(new FileReader(request.getInput().getWorkingDirHost() + "/" + request.getInput().getUniqueID() + ".PID"));
    try {
      final StringBuilder sb = new StringBuilder();
      String line = br.readLine();
      while (line != null) {
        sb.append(line);
        sb.append(System.lineSeparator());
        line = br.readLine();
      }
      PID = sb.toString();
      PID = PID.trim();
    } finally {
      br.close();
    }
    logger.debug("Found PID {} ...", PID);
    // An empty or non-numeric PID file throws NumberFormatException here.
    request.getOutput().setPid(Long.parseLong(PID));
    // Returns a fresh status that was never modified. executeViaService ignores this value and
    // tests its own status object.
    return status;
  }

  /**
   * Runs a command through the guest service and blocks until checkStatus stops reporting ACTIVE,
   * then fetches the logs through cleanup. The host log directory is created first and recorded as
   * the status log directory.
   */
  public OperationStatus executeViaService(final String command) throws Exception {
    OperationStatus status = new OperationStatus();
    final ExecuteRequest request = new ExecuteRequest();

    Date now = new Date();
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    String sDate = "/" + dateFormatter.format(now);
    request.getInput().setWorkingDirHost(
        deployerConfig.getDatalogpath() + sDate + "/" + hostname + "/" + request.getInput().getUniqueID());
    new File(request.getInput().getWorkingDirHost()).mkdirs();

    final String logDir = request.getInput().getWorkingDirHost();
    status.setLogDir(logDir);
    try {
      // The key is AESSimple.encrypt applied to the current epoch seconds joined with a fixed
      // suffix, so it changes with the time of the request.
      final long epoch = System.currentTimeMillis() / 1000;
      // Marks the request as a service request. Because of this flag, the cleanup paths skip the
      // .ecxlog file.
      request.getInput().setService(true);
      request.getInput().setCommand("");
      request.getInput().setArgument(command);
      request.getInput().setType("SYSTEM");
      request.getInput().setKey(AESSimple.encrypt("<ecx-command-key>",
          Long.toString(epoch) + "<ecx-command-salt>"));
      request.getInput().setServiceExeName(deployerConfig.getExeName());

      executeCommand(request);

    } catch (Exception e) {
      throw new Exception(
          String.format("%s : Exception in execute: %s", VmwareWinRMDeployer.class.getName(),
              e.getMessage()),
          e);
    }

    // Tests the status created in this method, not a value returned by executeCommand.
    if (status.getResultCode() == 0) {
      try {
        logger.debug("Starting checkStatus for thread {}", request.getOutput().getPid());
        // Sleeps 10 s before each check, including the first. checkStatus replaces the status
        // object on every round.
        do {
          Thread.sleep(10000);
          status = checkStatus(request);
        } while (status.getState().equals(OperationStatus.OperationState.ACTIVE));
        // checkStatus builds a new status, so the log directory set earlier is lost and must be
        // set again.
        status.setLogDir(logDir);
      } catch (Exception e) {
        throw new Exception(String.format("%s : Exception in executeMonitor error: %s",
            VmwareWinRMDeployer.class.getName(), e.getMessage()), e);
      }
      try {
        // cleanup only retrieves log files; a failure here is warned about and the finished status
        // is still returned.
        cleanup(request);
      } catch (Exception e) {
       logger.warn("executeCleanup failed. Error {}", e);
      }
    } else {
      throw new Exception(String.format("%s : Exception in launching execute command",
          VmwareWinRMDeployer.class.getName()));
    }

    return status;
  }

  /*
   * Runs the command on the guest and waits until it completes.
   * @see com.seldevel.ecx.deploy.Deployer#execute(java.lang.String)
   */
  @Override
  public OperationStatus execute(final String command) throws Exception {
    // Takes the service route whenever the configured executable is running on the guest.
    // Otherwise it prepares a tools directory, launches the command, polls every 10 s and cleans
    // up.
    if (isServiceInstalled(deployerConfig.getExeName())) {
      return executeViaService(command);
    }
    OperationStatus status = new OperationStatus();
    final ExecuteRequest request = new ExecuteRequest();
    try {
      executePrepare(request);
    } catch (Exception e) {
      throw new Exception(String.format("%s : Failed during executePreperation: %s",
          VmwareDeployer.class.getName(), e.getMessage()), e);
    }
    try {
      request.getInput().setCommand(""); // Use the system command option
      request.getInput().setArgument(command);
      getVm().execute(request);
    } catch (Exception e) {
      throw new Exception(
          String.format("%s : Exception in execute: %s", VmwareDeployer.class.getName(),
              e.getMessage()),
          e);
    }
    try {
      do {
        // A 10 s sleep comes before each check, so even a command that ends at once takes at least
        // one round.
        Thread.sleep(10000);
        status = checkStatus(request);
      } while (status.getState().equals(OperationStatus.OperationState.ACTIVE));
    } catch (Exception e) {
      throw new Exception(String.format("%s : Exception in executeMonitor error: %s",
          VmwareDeployer.class.getName(), e.getMessage()), e);
    }
    try {
      // Cleanup errors never fail the call. Messages containing "FileNotFound" are logged at info,
      // and all others at warn.
      executeCleanup(request);
    } catch (Exception e) {
      final String logMsg = e.getMessage();
      if (null != logMsg && logMsg.contains("FileNotFound")) {
        logger.info(logMsg);
      } else {
        logger.warn(logMsg);
      }
    }
    return status;
  }

  public OperationStatus execute(final String workingDirPath, final String command)
      throws Exception {
    OperationStatus status = new OperationStatus();
    try {
      // The working directory is ignored and the single-argument execute does all the work,
      // including the service check.
      status = execute(command);
    } catch (Exception e) {
      throw e;
    }
    return status;
  }

  /*
   * Use this if you need to know when the process exits.
   * @see com.seldevel.ecx.deploy.Deployer#execute(java.lang.String, java.lang.String, com.seldevel.ecx.deploy.OperationControl)
   */
  @Override
  public OperationStatus execute(final String workingDirPath, final String command,
      final OperationControl opControl) throws Exception {
    // Returns right after launch with an empty status. The VMMonitor thread receives the same
    // request and opControl to follow the process.
    OperationStatus status = new OperationStatus();
    final ExecuteRequest request = new ExecuteRequest();
    try {
      executePrepare(request);
    } catch (Exception e) {
      throw new Exception(String.format("%s : Failed during executePreperation: %s",
          VmwareDeployer.class.getName(), e.getMessage()), e);
    }
    try {
      request.getInput().setCommand(""); // Use the system command option
      request.getInput().setArgument(command);
      getVm().execute(request);
    } catch (Exception e) {
      throw new Exception(String.format("%s : Exception in executeCommand: %s",
          VmwareDeployer.class.getName(), e.getMessage()), e);
    }

    // Spawn a new running thread (VMMonitor) so the original thread can terminate
    new Thread(new VMMonitor(osType, hostname, user, password, xOpts, request, deployerConfig, opControl)).start();

    return status;
  }

  /**
   * Looks for the settings file in the process working directory first, then for
   * "ecxvmdeployer.json" on the classpath. A classpath resource is used only if its URL path is a
   * file that exists, so a resource packed inside a jar gives null.
   */
  private File getVMDeployerConfigFile() {

    // The package of the runtime class is used, so the default name is
    // repository/ecx-usr/com.seldevel.ecx.deploy.vmware.ecxvmdeployer.json, relative to the
    // process working directory.
    final String packageName = this.getClass().getPackage().getName();
    final String SOURCE_TEMPLATE_JSON_PATH =
        "repository/ecx-usr/" + packageName + ".ecxvmdeployer.json";
    final String filepath = SOURCE_TEMPLATE_JSON_PATH;
    File f = new File(filepath);
    if (f.exists()) {
      logger.info("Using src configuration file {}", filepath);
      return f;
    }
    final ClassLoader classLoader = this.getClass().getClassLoader();

    // With no resource found, the method returns null at once and logs nothing.
    final URL resUrl = classLoader.getResource("ecxvmdeployer.json");

    if (resUrl != null) {
      final File classFile = new File(resUrl.getPath());
      if (classFile.exists()) {
        logger.info("Using class configuration file {}", classFile);
        return classFile;
      }
    } else {
      return null;
    }

    logger.info("No suitable configuration file found");
    return null;
  }

  /**
   * Fills deployerConfig with defaults and then overlays the settings file. String fields in the
   * file replace defaults only when non-null. The three cleanup flags are always copied from the
   * file.
   */
  private void loadECXVMDeployerconfig() {
    deployerConfig = new DeployerConfiguration();

     // default value in case the configuration file does not exist
     deployerConfig.setDatalogpath("/data/log/ecxdeployer");
     deployerConfig.setWindowsGuestToolsWorkingDir("c:\\temp");
     deployerConfig.setLinuxGuestToolsPath("/opt/ECX");
     deployerConfig.setEcxGuestToolsPath("/opt/ECX/guesttools");
     deployerConfig.setCleanUpGuest(true);
     deployerConfig.setCleanUpHost(false);
     deployerConfig.setEcxToolsPrefix("ecxtools");
     deployerConfig.setCleanupServiceOnGuest(false); // by default we leave the service intact

    deployerConfig.setInstallDir("c:\\Program files");
    deployerConfig.setInstallCompanyName("Acme Corp");
    deployerConfig.setInstallProductName("ECX");
    deployerConfig.setServiceShortName("ecxagent");
    deployerConfig.setServiceLongName("Acme ECX agent");
    deployerConfig.setExeName("ecxagent.exe");
    deployerConfig.setRubyPath("/usr/bin/ruby");

     try {
       File f = getVMDeployerConfigFile();
       // With no file, all the defaults above remain in effect.
       if (f == null) {
         logger.info("Using default dataLogDirectory {}", deployerConfig.getDatalogpath());
         return;
       }
       final ObjectMapper mapper = new ObjectMapper();
       final DeployerConfiguration request = mapper.readValue(f, DeployerConfiguration.class);
       // The file is applied only when its datalogpath is non-empty. If it is null, the exception
       // is caught below and the defaults stay.
       if (!request.getDatalogpath().isEmpty()) {
         String value = request.getDatalogpath();
         if (value != null)
           deployerConfig.setDatalogpath(value);
         value = request.getWindowsGuestToolsWorkingDir();
         if (value != null)
           deployerConfig.setWindowsGuestToolsWorkingDir(value);
        
         value = request.getLinuxGuestToolsPath();
         if (value != null)
           deployerConfig.setLinuxGuestToolsPath(value);
         value = request.getEcxGuestToolsPath();
         if (value != null)
           deployerConfig.setEcxGuestToolsPath(value);
         value = request.getEcxToolsPrefix();
         if (value != null) {
           deployerConfig.setEcxToolsPrefix(value);
         }
         value = request.getInstallDir();
         if (value != null) {
           deployerConfig.setInstallDir(value);
         }
         value = request.getExeName();
         if (value != null) {
           deployerConfig.setExeName(value);
         }
         value = request.getInstallProductName();
         if (value != null) {
           deployerConfig.setInstallProductName(value);
         }
         value = request.getServiceShortName();
         if (value != null) {
          deployerConfig.setServiceShortName(value);
         }
         value = request.getServiceLongName();
         if (value != null) {
          deployerConfig.setServiceLongName(value);
        }
         value = request.getInstallCompanyName();
         if (value != null) {
          deployerConfig.setInstallCompanyName(value);
         }
          value = request.getRubyPath();
         if (value != null) {
          deployerConfig.setRubyPath(value);
         }    
         // These flags have no null check, so a file that omits them sets whatever
         // DeployerConfiguration holds by default.
         deployerConfig.setCleanUpGuest(request.isCleanUpGuest());
         deployerConfig.setCleanUpHost(request.isCleanUpHost());
         deployerConfig.setCleanupServiceOnGuest(request.isCleanupServiceOnGuest());
       

         logger.info("data log directory set to {}", deployerConfig.getDatalogpath());
         logger.info("windowsGuestToolsPath to {}", deployerConfig.getWindowsGuestToolsWorkingDir());
         logger.info("linuxGuestToolsPath to {}", deployerConfig.getLinuxGuestToolsPath());
         logger.info("ecxGuestToolsPath to {}", deployerConfig.getEcxGuestToolsPath());
         logger.info("setCleanUpGuest to {}", deployerConfig.isCleanUpGuest());
         logger.info("setCleanUpHost to {}", deployerConfig.isCleanUpHost());
         logger.info("setCleanupServiceOnGuest to {}", deployerConfig.isCleanupServiceOnGuest());

       }
     } catch (Exception e) {
       // A read or parse failure is logged, not thrown, and construction still succeeds.
       logger.error("Unable to set datalog directory. Error {}", e.getMessage());
     }
   }

   /*
    * Copy file to our data logs directory.
    */
   private void copyFile(String directoryName, String filename) throws IOException {
     Date now = new Date();
     SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

     Path srcPath = Paths.get(directoryName + "/"+ filename);
     Path dstPath = Paths.get(deployerConfig.getDatalogpath() + "/" + dateFormatter.format(now) + "/" + hostname + "/" + filename);
     new File(dstPath.toString()).mkdirs();
     System.out.printf("Copy file %s to %s\n", srcPath.toString(), directoryName.toString());
     try {
       Files.copy(srcPath,dstPath, StandardCopyOption.REPLACE_EXISTING);
     } catch (IOException e) {
       throw e;
     }
   }

  @Override
  public void close() {
    // Closes the VMUtil connection; the deployer is not usable afterwards.
    getVm().close();
  }

  @Override
  public void makeDirectory(String directory, Map<String, String> xOpts) throws Exception {
    getVm().makeDirectoryInGuest(directory, xOpts);
  }

  @Override
  public void removeDirectory(String directory, Map<String, String> xOpts) throws Exception {
    getVm().removeDirectory(directory, xOpts);
  }


  @Override
  public OperationStatus execute(String command, Map<String, String> xOpts) throws Exception {
    // "useWrapper" defaults to false. Without it, the command is run directly by VMUtil and waited
    // on with executeMonitor; with it, the single-argument execute takes over.
    boolean bUseWrapper = OptionsUtil.getBooleanOption(xOpts, "useWrapper", true, false);
    OperationStatus status = new OperationStatus();
    if (!bUseWrapper) {
      final ExecuteRequest request = new ExecuteRequest();
      Date now = new Date();
      SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
      String sDate = "/" + dateFormatter.format(now);
      try {
        // Unlike executePrepare, this host directory stops at the hostname, with no request ID and
        // no mkdirs.
        request.getInput().setWorkingDirHost(deployerConfig.getDatalogpath() + sDate + "/" + hostname);
        // Marking the request as not using the wrapper makes executeMonitor take its path that
        // does not use JSON.
        request.getInput().setUseECXWrapper(bUseWrapper);
        request.getInput().setCommand(command);
        getVm().execute(request);
      } catch (Exception e) {
        throw new Exception(
            String.format("%s : Exception in execute: %s", VmwareDeployer.class.getName(),
                e.getMessage()),
            e);
      }
      try {
        status = executeMonitor(request);
      } catch (Exception e) {
        throw new Exception(String.format("%s : Exception in executeMonitor error: %s",
            VmwareDeployer.class.getName(), e.getMessage()), e);
      }
    } else {
      status = execute(command);
    }
    return status;
  }

  /**
   * This is a public method which will do clean up on the guest.
   * 
   */

  @Override
  public void cleanup(final OperationControl control)
      throws Exception {
    // Only fetches the log, PID and stdout files back to the host, and only while host cleanup is
    // off. Each fetch deletes the guest copy when guest cleanup is on. The first failure is warned
    // about, the remaining fetches are skipped, and the method never throws.
    try {
      final Map<String, String> xOpts = new HashMap<String, String>();
      xOpts.put("deleteOnGuest", Boolean.toString(deployerConfig.isCleanUpGuest()));
      // The control must be an ExecuteRequest, or the cast fails; that failure is caught and only
      // warned about.
      final ExecuteRequest executeRequest = (ExecuteRequest) control;
      if (!deployerConfig.isCleanUpHost()) {
      
        if (!executeRequest.getInput().isService()) {
        /*
         * Copy/Retrieve the .ecxlog file from guest
         */
          retrieve(executeRequest.getInput().getWorkingDirGuest(),
            executeRequest.getInput().getUniqueID() + ".ecxlog",
          executeRequest.getInput().getWorkingDirHost(),
          executeRequest.getInput().getUniqueID() + ".ecxlog", xOpts);
        }

        retrieve(executeRequest.getInput().getWorkingDirGuest(),
          executeRequest.getInput().getUniqueID() + ".PID",
            executeRequest.getInput().getWorkingDirHost(),
            executeRequest.getInput().getUniqueID() + ".PID", xOpts);
      
        retrieve(executeRequest.getInput().getWorkingDirGuest(),
          executeRequest.getInput().getUniqueID() + ".stdout",
          executeRequest.getInput().getWorkingDirHost(),
          executeRequest.getInput().getUniqueID() + ".stdout", xOpts);
      }
    } catch (final Exception e) {
      logger.warn("Unable to retrieve temporary files. Error {}", e.getMessage());
    }
  }

  @Override
  public DeployerConfiguration getConfiguration() throws Exception {
    // Returns the deployer's own configuration object, so changes made by the caller affect later
    // calls on this deployer.
    return deployerConfig;
  }

  @Override
  public void remove() throws Exception {
    // Always throws. The message reads "Method remove('') is not supported by
    // com.seldevel.ecx.deploy.vmware.VmwareDeployer implementation".
    throw new Exception(String.format(FMT_NOT_SUPPORTED, "remove", "''", VmwareDeployer.class.getName()));
  }

  @Override
  public void changeOwner(String path, String newOwner) throws Exception {
    throw new UnsupportedOperationException("Unimplemented method 'changeOwner'");
  }

}
