/*
 * Runs agent commands on a Linux guest through a Deployer connection and manages the folders those
 * commands use on both sides. A session connects first, writing any private key to a local file.
 * It then derives a uuid-named remote working folder and a dated local folder. For full sessions
 * it compares the guest's version file with the local guest-apps version before pushing agent
 * archives, a certificate and a new version file. Each structured command writes input.json,
 * delivers it, runs the command on a one-thread worker and polls at a clamped interval, feeding
 * progress.json and status.log to the callback and delivering cancel or kill files on request.
 * Results come back as output.json or a return code, and command.log plus diagnostics are fetched
 * after every run.
 */
package com.seldevel.ecx.remoteexecutor.impl;

import com.seldevel.ecx.deploy.Deployer;
import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.deploy.common.DeployerHelper;
import com.seldevel.ecx.deploy.common.ECXAgentConfiguration;
import com.seldevel.ecx.deploy.winrm.CertificateUtilities;
import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.exception.RemoteExecutorSshException;
import com.seldevel.ecx.remoteexecutor.impl.messages.LogMessages;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.utility.HostUtils;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every injection or lookup its own instance, so the connection, folders,
 * offsets and cancel flags below belong to one session; the static lock map is the only state
 * shared between instances.
 */
@Component("sshLinux64RemoteExecutor")
@Scope("prototype")
public class RemoteExecutorImplSsh implements RemoteExecutor {

      /**
       * Default command for the exec overloads that take no command name, including the pre- and
       * post-upgrade steps.
       */
      private static final String UNIX_AGENT = "unixagent.sh";

      @Autowired
      private PreferenceServiceFactory preferenceServiceFactory;

      /**
       * Kept as text and parsed again on every poll by getPollingTimeInMillis, so a non-numeric
       * value makes each command fail inside executeCommand and surface as XSBException.
       */
      @Autowired
      @Value( "${remoteexecutor.pollingtime.time}" )
      protected String pollingtimeinsecs;

      /**
       * Parsed into waitBeforeTerminateMinutes by beanSetup; the parsed number is handed to each
       * exec callback before its command starts.
       */
      @Autowired
      @Value( "${remoteexecutor.waitbeforeterminate.mins}" )
      private String waitBeforeTerminateMinutesStringValue;

      /**
       * Parsed into waitMessageIntervalMinutes by beanSetup and used by printPeriodicMessage to
       * space out the waiting messages.
       */
      @Autowired
      @Value( "${remoteexecutor.waitmessageinterval.mins}" )
      private String waitMessageIntervalStringValue;

      private static final Logger logger = LoggerFactory.getLogger( RemoteExecutorImplSsh.class );

      /**
       * Fallback base directory on the guest when neither GUEST_REMOTE_DIR nor the deployer
       * configuration supplies one.
       */
      private static final String REMOTE_LOCATION = "/tmp";
      /**
       * Prefix of the per-user session directory; init appends an underscore and GUEST_USER, then
       * one uuid folder per instance beneath it.
       */
      private static final String REMOTE_SESSIONDIR = "spp_session";
      /**
       * Prefix of the per-user install directory that receives agent archives, the certificate and
       * version files; removeSession leaves it in place and uninstallService deletes it.
       */
      private static final String REMOTE_INSTALLDIR = "cdm_guestapps";
      /**
       * Base name of the version file; versionFileName adds a dash and the application for
       * application-specific copies, while the local copy always uses the bare name.
       */
      private static final String REMOTE_VERSIONFILE = "version";

      /**
       * Shared mapper used only to build the synthetic response when a command returns 200.
       */
      private static final ObjectMapper mapper = new ObjectMapper();
      /**
       * Local root under which init creates per-day session folders and createLocalPrivateKeyFile
       * writes key files.
       */
      public final static String LOCAL_LOCATION = "/data/log/guestdeployer";

      /**
       * Created by connectToRemoteHost; every transfer, directory operation and direct execute
       * goes through it, and removeSession closes it.
       */
      private Deployer deployer;
      private String remoteLocation;
      private String remoteRootFolder;
      private String remoteSessionFolder;
      private String remoteInstallFolder;
      private String localRootFolder;
      /**
       * Local path of the key file written from GUEST_PRV_KEY; it stays null when no key was
       * supplied, which is how removeSession and connection failures decide whether a file must be
       * deleted.
       */
      private String prvKeyFname;
      /**
       * Options passed to every deliver and retrieve and to the command worker;
       * connectToRemoteHost adds the key entries to whichever map is current at that time.
       */
      private Map<String, String> xOpts = new HashMap<String, String>();
      /**
       * Set only at the end of createSession or createSessionNoApps, after every step succeeded;
       * the public exec overloads refuse to run before then, and removeRemoteFolder does nothing
       * while it is false.
       */
      private boolean initialized = false;
      /**
       * Set when deployFiles pushes new agent files, and passed to the worker of every later
       * command run by this instance.
       */
      private boolean requiresExtraction = false;
      private Map<String, String> connectionParams;
      /**
       * Byte offset into the local status.log up to which messages were already parsed during the
       * current command.
       */
      private long statusFileBytesRead = 0;
      private String remoteHost;
      private String application;
      private RemoteExecutorUtils executorUtil;
      /**
       * Together with terminated, limits the cancel and kill requests to one successful delivery
       * per instance; a failed delivery leaves the flag false, so the next poll tries again.
       */
      private boolean cancelled = false;
      /**
       * Defaults kept when the corresponding property fails to parse.
       */
      private long waitBeforeTerminateMinutes = 30;
      private long waitMessageIntervalMinutes = 30;
      /**
       * Time of the last waiting message; beanSetup seeds it and no command resets it, so the
       * first message comes one interval after bean setup rather than after a command starts.
       */
      private long lastWaitingMessageTime = 0;
      /**
       * Maps each remote host to a lock object so that version checks and agent deployment for one
       * host run one at a time across all instances in this JVM; the map itself is guarded by
       * synchronizing on it.
       */
      private static final Map< String, Object > GUEST_TOOLS_REMOTE_VERSION_LOCK = new HashMap<>();
      private boolean terminated = false;
      /**
       * Set from ENFORCE_EXCEPTION_LIMIT; when true, failed status polls are counted and polling
       * stops once the count reaches CALLBACK_EXCEPTION_LIMIT.
       */
      private boolean useExceptionLimitOnCallback = false;

      /**
       * Converts the two minute properties after injection. Both are parsed inside one try, so if
       * the first parses and the second does not, the first keeps its new value and the second its
       * default; for example "45" and "x" give 45 and 30.
       */
      @PostConstruct
      public void beanSetup() {
            try {
                  waitBeforeTerminateMinutes = Long.parseLong(waitBeforeTerminateMinutesStringValue);
                  waitMessageIntervalMinutes = Long.parseLong(waitMessageIntervalStringValue);
            } catch(Exception e) {
                  LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.PROPERTY_INVALID_DEFAULT_MINTUES.toString());
            }

            lastWaitingMessageTime = System.currentTimeMillis();

            logger.info("application.common.waitbeforeterminate.minutes final value is set to " + waitBeforeTerminateMinutes + " minutes ");

            logger.info("remoteexecutor.waitmessageinterval.mins final value is set to " + waitMessageIntervalMinutes + " minutes ");
      }

      /**
       * Callback used by the raw-command exec overloads. Because isCheckStatusFile returns false,
       * performCallBacks returns true right after its cancel and terminate checks, which are both
       * false here, so no progress.json or status.log is fetched and no failure is ever counted.
       */
      private RemoteExecutorCallBack dontCheckStatusFileCallBack = new RemoteExecutorCallBack() {
            @Override
            public void statusUpdate( RemoteExecutionStatus status ) {
                  // no op
            }

            @Override
            public boolean isCancelled() {
                  return false;
            }

            @Override
            public boolean canBeTerminated() {
                  return false;
            }

            @Override
            public boolean isCheckStatusFile() {
                  return false;
            }

            @Override
            public void updateWaitBeforeTerminateInMinutes( Long value ) {
                  // no op
            }
            
            @Override
            public boolean isStatusUpdateSupported() {
                  return false;
            }

            @Override
            public boolean isCatalogSuccessfulItems() {
                  return true;
            }
      };

      /**
       * Full session setup, where order matters: the deployer must exist before its configuration
       * can supply the working directory, and init needs remoteLocation to build folder names.
       * executorUtil must exist before deployFiles, because the pre- and post-upgrade commands
       * parse status.log through it, and the local folder must exist before deployFiles downloads
       * and writes version files into it. initialized is set last, so any exception leaves the
       * session unusable for exec.
       */
      @Override
      public void createSession( Map< String, String > params ) {
            connectionParams = params;
            // GUEST_HOST also keys the per-host deploy lock and appears in every error message
            // below.
            remoteHost = connectionParams.get( "GUEST_HOST" );
            application = connectionParams.get( "GUEST_APPLICATION" );

            // Only the exact string "true" enables the limit; any other value or a missing key
            // leaves it off.
            if ( params.get( "ENFORCE_EXCEPTION_LIMIT" ) != null && params.get( "ENFORCE_EXCEPTION_LIMIT" ).equals( "true" ) ) {
                  useExceptionLimitOnCallback = true;
            }

            connectToRemoteHost();

            // Working directory precedence is GUEST_REMOTE_DIR, then the deployer configuration,
            // then /tmp; an exception from the configuration lookup counts as a missing value.
            remoteLocation = connectionParams.get( "GUEST_REMOTE_DIR" );
            if (remoteLocation == null) {
                try {
                    remoteLocation = deployer.getConfiguration().getLinuxGuestToolsWorkingDir();
                } catch (Exception e) {
                }
            }
            if (remoteLocation == null) {
                remoteLocation = REMOTE_LOCATION;
            }
            // Trimmed after the fallbacks, so surrounding spaces from either source never reach
            // the folder names built by init.
            remoteLocation = remoteLocation.trim();
            init();
            executorUtil = new RemoteExecutorUtils( remoteRootFolder, localRootFolder, remoteHost );
            createLocalFolder();

            createRemoteFolder();
            deployFiles(application);
            initialized = true;
      }

      /**
       * Same setup as createSession, but it reads neither GUEST_APPLICATION nor
       * ENFORCE_EXCEPTION_LIMIT and skips deployFiles, so there is no version check, upgrade or
       * certificate push; it only prepares the connection and the session folders.
       */
      @Override
      public void createSessionNoApps( Map< String, String > params ) {
            connectionParams = params;
            remoteHost = connectionParams.get( "GUEST_HOST" );

            connectToRemoteHost();

            remoteLocation = connectionParams.get( "GUEST_REMOTE_DIR" );
            if (remoteLocation == null) {
                try {
                    remoteLocation = deployer.getConfiguration().getLinuxGuestToolsWorkingDir();
                } catch (Exception e) {
                }
            }
            if (remoteLocation == null) {
                remoteLocation = REMOTE_LOCATION;
            }
            remoteLocation = remoteLocation.trim();
            init();
            executorUtil = new RemoteExecutorUtils( remoteRootFolder, localRootFolder, remoteHost );
            createLocalFolder();
            createRemoteFolder();
            initialized = true;
      }

      /**
       * Builds folder names and the local folder, then only connects. No remote folder is created
       * and initialized stays false, so the public exec overloads still refuse to run afterwards.
       * Failures of the local steps are wrapped in XSBException, while connection failures
       * propagate from connectToRemoteHost.
       */
      @Override 
      public void validateSessionNoDeployment( Map< String, String > params ) {
            connectionParams = params;
            try {
                  init();
            	  createLocalFolder();
            } catch( Exception e) {
            	throw new XSBException( "Validate session no deployment error is: " + e, e);
            }
            connectToRemoteHost();
      }

      /**
       * Runs the default agent script with the given input object.
       */
      @Override
      public <T> T exec( Object input, Class<T> opType,
                  RemoteExecutorCallBack callBack ) {
            return exec( UNIX_AGENT, input, opType, callBack );
      }

      @Override
      public <T> T exec( String command, Object input, Class<T> opType,
                  RemoteExecutorCallBack callBack ) {
            return exec( command, input, opType, callBack, false );
      }

      /**
       * Structured command run: the input is serialized to input.json and delivered into the
       * remote session folder, the command runs with status polling through the callback, and the
       * reply is read back from output.json. ignoreInitialize lets deployFiles run upgrade
       * commands while createSession has not yet set initialized.
       */
      public <T> T exec( String command, Object input, Class<T> opType,
                  RemoteExecutorCallBack callBack, boolean ignoreInitialize ) {
            if ( !initialized && !ignoreInitialize ) {
                  throw new XSBException( "Not established connection/initialized properly for " + remoteHost );
            }

            // Hands the configured termination wait to the caller's callback before the command
            // starts.
            if ( callBack != null ) {
               callBack.updateWaitBeforeTerminateInMinutes( waitBeforeTerminateMinutes );
            }
   
            logger.info( "Processing exec, command:" + command + ": local folder:" + localRootFolder );
            createLocalJsonFile( input, "input.json" );
            deployInputJson();
            long status = executeCommand( command, null, callBack, false, false, false );
            // A 200 return code short-circuits: an opType is built from a fixed JSON document
            // whose output.status is "200", and output.json is never fetched.
            if ( status == 200 ) {
                  try {
                        return mapper.readValue( "{\"output\": {\"status\": \"200\"}}",
                                    opType );
                  } catch ( IOException e ) {
                        throw new XSBException(
                                    "Could not convert 200 status code response to JSON",
                                    e );
                  }
            }
            // Every other code, failures included, leads to fetching output.json; retrieveFile
            // throws XSBException when that transfer fails, even when opType is null.
            retrieveOutputJson();
            T output = null;
            // A null opType skips parsing; parseResults itself returns null when the local file is
            // missing.
            if ( opType != null ) {
                  output = parseResults( "output.json", opType );
            }
            return output;
      }

      /**
       * Runs a raw command through exec(command, args), then copies each line of the command.log
       * that executeCommand fetched during its cleanup into the job log, tagged with the guest
       * host. A missing or unreadable log only produces a warning, and the return code is passed
       * back unchanged.
       */
      @Override
      public long execOutputToJobLog( String command, String args ) {
            if ( !initialized ) {
                  throw new XSBException( "Not established connection/initialized properly for " + remoteHost );
            }

            long rc = exec( command, args );

            // if command.log is accessible, read it and add output to job log
            String outFname = localRootFolder + File.separator + "command.log";
            File f = new File( outFname );
            if ( f.isFile() && f.canRead() ) {
                  // read the log and output each line to job log
                  try {
                        try ( BufferedReader br = new BufferedReader(
                                    new FileReader( outFname ) ); ) {
                              // Read from file line by line until entire file is consumed
                              String line;
                              // Each line becomes its own job log entry; a read error stops the
                              // copying but keeps the entries already written.
                              while ( ( line = br.readLine() ) != null ) {
                                    LogUtil.jobLog( logger, LogType.DETAIL, "[" + connectionParams.get( "GUEST_HOST" ) + "]", LogMessages.SCRIPT_EXECUTION_OUTPUT, line );
                              }
                        }
                  } catch ( Exception e ) {
                        LogUtil.jobLog( logger, LogType.WARN, null, LogMessages.COPYING_COMMAND_OUTPUT_JOB_LOG.toString(), e );
                  }
            } else {
                  logger.warn( "Unable to access {}, command out will not be added to job log", outFname );
            }
            return rc;
      }

      /**
       * Raw command whose output log is compressed on the guest. Once executeCommand has fetched
       * the log, the local command.log is uncompressed into cmdOutputFile. A decompression failure
       * is only logged, and the command's return code is returned either way.
       */
      @Override
      public long exec( String cmd, Path cmdOutputFile ) {
              if ( !initialized ) {
                      throw new XSBException( "Not established connection/initialized properly for " + remoteHost );
            }

            // Arguments: the no-status callback, run from the temporary folder, no remote folder
            // path added, compressed output log.
            long rc = executeCommand( cmd, null, dontCheckStatusFileCallBack, true, false, true );
            Path src = null;
              try {
                    src = Paths.get( localRootFolder + File.separator + "command.log" );
                    RemoteExecutorUtils.unCompress( src, cmdOutputFile );                   
              } catch ( IOException e ) {
                    LogUtil.jobLog( logger, LogType.WARN, null, LogMessages.FAILED_UNCOMPRESS.toString(), src, cmdOutputFile, e );
              }
              
              return rc;
      }

      /**
       * Raw command run from the temporary folder with the remote folder path added and args
       * appended after a space; status.log is not polled.
       */
      @Override
      public long exec( String command, String args ) {
            if ( !initialized ) {
                  throw new XSBException( "Not established connection/initialized properly for " + remoteHost );
            }
      
            return executeCommand( command, args, dontCheckStatusFileCallBack, true, true, false );
      }

      /**
       * Copies a file from the remote session folder into the local session folder under the same
       * name and returns the local path; a failed transfer becomes XSBException.
       */
      @Override
      public String retrieveFile( String fileName ) {
            try {
                  deployer.retrieve( remoteRootFolder, fileName, localRootFolder, fileName, xOpts );
            } catch ( Exception e ) {
                  throw new XSBException( "Failed to retrieve " + fileName + " from " + remoteHost + ". e=" + e.getMessage(), e );
            }
            return localRootFolder + File.separator + fileName;
      }

      /**
       * Variant with explicit directories on both sides; the returned path is toDirPath joined
       * with toFileName.
       */
      @Override
      public String retrieveFile( String fromDirPath, String fromFileName, String toDirPath, String toFileName ) {
            try {
                  deployer.retrieve( fromDirPath, fromFileName, toDirPath, toFileName, xOpts );
            } catch ( Exception e ) {
                  throw new XSBException( "Failed to retrieve " + fromFileName + " from " + remoteHost + ". e=" + e.getMessage(), e );
            }
            return toDirPath + File.separator + toFileName;
      }

      /**
       * Uploads a local file into the remote session folder under the same name, using the session
       * options.
       */
      @Override
      public void deliverFile( String dirPath, String fileName ) {
            try {
                  deployer.deliver( dirPath, fileName, remoteRootFolder, fileName, xOpts );
            } catch ( Exception e ) {
                  throw new XSBException( "Failed to deliver " + dirPath + File.separator + fileName + " to " + remoteHost + ". e=" + e, e );
            }
      }

      @Override
      public void deliverFile( String fromDirPath, String fromFileName, String toDirPath, String toFileName ) {
            try {
                  deployer.deliver( fromDirPath, fromFileName, toDirPath, toFileName, xOpts );
            } catch ( Exception e ) {
                  throw new XSBException( "Failed to deliver " + fromDirPath + File.separator + fromFileName + " to " + remoteHost + ". e=" + e, e );
            }
      }


      /**
       * Teardown deletes any local key file, removes the remote session folder and closes the
       * connection. initialized is cleared last because removeRemoteFolder does nothing once it is
       * false; the install folder and the local session folder stay in place.
       */
      @Override
      public void removeSession() {
            if (prvKeyFname != null) {
                deleteLocalKeyFile();
            }

            removeRemoteFolder();
            disconnectFromRemoteHost();
            initialized = false;
      }

      /**
       * Creates a remote directory with no options rather than the session's xOpts.
       */
      public void makeDirectory( String directory ) {
            try {
                  deployer.makeDirectory( directory, null );
            } catch ( Exception e ) {
                  throw new XSBException( "Failed to create directory " + directory + " on " + remoteHost + ". e=" + e , e );
            }
      }

      /**
       * Uses its own option map, holding only RECURSE set to true, instead of the session's xOpts,
       * so the whole tree is removed.
       */
      public void removeDirectory( String directory ) {
            Map<String, String> xOpts = new HashMap<>();
            xOpts.put( "RECURSE", Boolean.TRUE.toString() );
            try {
                  deployer.removeDirectory( directory, xOpts );
            } catch ( Exception e ) {
                  throw new XSBException( "Failed to remove directory " + directory + " on " + remoteHost + ". e=" + e, e );
            }
      }

      /**
       * Retrieve with no options; unlike retrieveFile it passes null instead of the session's
       * xOpts.
       */
      public void retrieve( String fromDirPath, String fromFileName, String toDirPath, String toFileName ) {
            try {
                  deployer.retrieve( fromDirPath, fromFileName, toDirPath, toFileName, null );
            } catch ( Exception e ) {
                  throw new XSBException( "Failed to move file " + fromDirPath + "\\" + fromFileName + " on " + remoteHost + " to " + toDirPath + "/" + toFileName + ". e=" + e.getMessage(), e );
            }
      }

      /**
       * Builds every folder name for this instance from a fresh uuid. Example: remoteLocation
       * "/tmp/" and GUEST_USER "u" give install folder "/tmp/cdm_guestapps_u", session folder
       * "/tmp/spp_session_u" and remote root "/tmp/spp_session_u/<uuid>". Locally the root is
       * LOCAL_LOCATION/<yyyy-MM-dd>/<uuid> without a sessionId, or
       * LOCAL_LOCATION/<yyyy-MM-dd>/s/<uuid>/<host> with sessionId "s". The same uuid names both
       * roots.
       */
      private void init() {
            String uuid = UUID.randomUUID().toString();
            String jobSessionId = connectionParams.get( "sessionId" );

            // Removes one trailing separator so the joins below do not produce a doubled slash;
            // only one is removed, so "/tmp//" becomes "/tmp/".
            if ( this.remoteLocation != null && this.remoteLocation.endsWith( File.separator ) ) {
                this.remoteLocation = this.remoteLocation.substring( 0, this.remoteLocation.length() - File.separator.length() );
            }
            remoteInstallFolder = remoteLocation + File.separator + REMOTE_INSTALLDIR + "_" + connectionParams.get( "GUEST_USER" );
            remoteSessionFolder = remoteLocation + File.separator + REMOTE_SESSIONDIR + "_" + connectionParams.get( "GUEST_USER" );
            remoteRootFolder = remoteSessionFolder + File.separator + uuid;
            localRootFolder = LOCAL_LOCATION + File.separator + getDateSuffix();
            if (jobSessionId == null) {
                  localRootFolder += File.separator + uuid;
            } else {
                  localRootFolder += File.separator + jobSessionId + File.separator + uuid + File.separator + remoteHost;
            }
            LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.ECX_LOG_DIR.toString(), localRootFolder);
      }

      /**
       * Formats today's local date as yyyy-MM-dd; Calendar months are zero-based, so a month value
       * of 0 prints as 01.
       */
      private String getDateSuffix() {
            Calendar cal = Calendar.getInstance();
            StringBuilder currentTime = new StringBuilder();
            Formatter formatter = new Formatter( currentTime );
            formatter.format( "%04d-%02d-%02d", cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ) + 1, cal.get( Calendar.DATE ) );
            formatter.close();

            return currentTime.toString();
      }

      private boolean notEmptyOrNull(String s) {
          return (s != null && s != "");
      }

      /**
       * Version file name for an application: "db" gives "version-db", while null gives "version".
       */
      private String versionFileName(String app) {
          return REMOTE_VERSIONFILE + ((notEmptyOrNull(app)) ? "-" + app : "");
      }

      /**
       * Reads the guest's version files from versionFileDirectory, the application-specific file
       * first and then the generic one, each downloaded to the same local path. A file that cannot
       * be fetched or parsed is skipped. The loop does not stop at a match, so when both files
       * parse, the returned object and version are those of the generic file. If none parse, a
       * fresh AgentVersion with skipUpdate false is returned. latest is set when the version
       * equals the local guest-apps version, ignoring case.
       */
      protected ECXAgentConfiguration.AgentVersion isServiceInstalled(String versionFileDirectory, String application) {
            Map<String, String> xOpts = new HashMap<>();
            // Passes deleteOnGuest as false with each retrieval, so the version file is asked to
            // stay on the guest.
            xOpts.put( "deleteOnGuest", "false" );
            String[] versionFiles = notEmptyOrNull(application) ? 
                new String[] { versionFileName(application), versionFileName(null) }
                : new String[] { versionFileName(null) };
            String version = "";
            ECXAgentConfiguration.AgentVersion agentVersion = new ECXAgentConfiguration.AgentVersion();
            agentVersion.setSkipUpdate(false);

            for (String versionFile : versionFiles) {
                try {
                    logger.info( "Retrieving version file [" + versionFile + "]" );
                    deployer.retrieve( versionFileDirectory, versionFile, localRootFolder, REMOTE_VERSIONFILE, xOpts );
            
                    // Unknown properties in the version file are ignored instead of failing the
                    // parse.
                    ObjectMapper mapper = new ObjectMapper().configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );
            
                    try {
                        agentVersion = mapper.readValue( new File( localRootFolder + File.separator + REMOTE_VERSIONFILE ),ECXAgentConfiguration.AgentVersion.class );
                        version = agentVersion.getVersion(); 
                    } catch ( Exception e ) {
                        // Should not get here unless file is corrupt or something.
                        logger.info( "Unable to determine guest version" );
                        continue;
                    }
                } catch ( Exception e ) {
                    logger.info( "Guest Service version unknown" );
                    continue;
                }
      
                String currentVersion = DeployerHelper.getRPMGuestAppsVersion();
                // The comparison ignores case, and an empty version never counts as latest.
                if ( !version.isEmpty() && version.equalsIgnoreCase( currentVersion )) {
                    LogUtil.jobLog( logger, LogType.INFO, null, LogMessages.GUEST_TOOLS_ALREADY_LATEST.toString(), 
                        connectionParams.get( "GUEST_HOST" ), version);
                    agentVersion.setLatest(true);
                }
                logger.info( "Guest tools on " + connectionParams.get( "GUEST_HOST" ) + " at version "+ version + " latest version is " + currentVersion );
            }
            return agentVersion;
      }

      /**
       * Makes a folder usable in a remote shell command: "data" becomes "~/data", "~" becomes
       * "~/", and "/tmp" or "~/x" are returned unchanged.
       */
      protected String normalizeRemoteFolder(String remoteFolder) {
          if (!remoteFolder.startsWith( "/" ) && !remoteFolder.startsWith("~")) {
              return "~/" + remoteFolder;
          }
          if (remoteFolder.startsWith( "~" ) && remoteFolder.length() == 1) {
              return "~/";
          }
          return remoteFolder;
      }

      /**
       * Runs df on the guest for the normalized folder, takes the available-kilobytes column of
       * the last line and lets test compare it with 614400; exit code 0 means more space than
       * that. A non-zero code or any exception yields false, and deployFiles then only logs a
       * warning.
       */
      protected boolean sufficientFreeSpaceOnServer(String remoteFolder) {
          try {
              // 614400 With 600MB as free space.
              // Will return a failed result if not enough space
              // to install. We will still get a SSH success status code.
              String cmd = "test $(df -Pk " + quoteRemotePath(normalizeRemoteFolder(remoteFolder)) + " | tail -n 1 | awk '{ print $4}') -gt 614400";
              OperationStatus status = deployer.execute( cmd );
              if ( status.getResultCode() == 0 ) {
                  return true;
              } else {
                  return false;
              }
          } catch ( Exception e ) {
              logger.info( "Space Check Exception: " + e.getMessage() );
              return false;
          }
  }

  /**
   * POSIX single quoting: the value is wrapped in single quotes and each embedded quote becomes
   * '\'' (close, escaped quote, reopen), so a'b becomes 'a'\''b'.
   */
  private static String shellQuote(String value) {
      return "'" + value.replace("'", "'\\''") + "'";
  }

  /**
   * Quotes a path for the remote shell while keeping a leading tilde expandable: "~/a b" gives
   * ~/'a b', "~" stays ~, "~/" stays ~/, and "/tmp/x y" gives '/tmp/x y'. A tilde prefix that
   * holds characters other than letters, digits, dot, underscore and hyphen, such as "~a;b/c", is
   * quoted whole, so the shell does not expand it.
   */
  private static String quoteRemotePath(String path) {
      if (path.startsWith("~")) {
          int slash = path.indexOf('/');
          String prefix = slash < 0 ? path : path.substring(0, slash);
          if (prefix.matches("~[A-Za-z0-9._-]*")) {
              if (slash < 0) {
                  return prefix;
              }
              String rest = path.substring(slash + 1);
              return prefix + "/" + (rest.isEmpty() ? "" : shellQuote(rest));
          }
      }
      return shellQuote(path);
  }

  /**
   * Returns the single lock object for remoteHost, creating it on first use; putIfAbsent under the
   * map's monitor gives every instance for the same host the same object.
   */
  private Object getRemoteGuestToolsVersionLock() {
      synchronized ( GUEST_TOOLS_REMOTE_VERSION_LOCK ) {
          GUEST_TOOLS_REMOTE_VERSION_LOCK.putIfAbsent(remoteHost, new Object());
          return GUEST_TOOLS_REMOTE_VERSION_LOCK.get(remoteHost);
      }
  }

  /**
   * Serializes input to JSON through XmlJsonUtils using its runtime class, replacing any local
   * file of that name; every failure, including a null input, becomes XSBException.
   */
  private void createLocalJsonFile( Object input, String fileName ) {
            try {
                  String jsonInputFile = localRootFolder + File.separator + fileName;
                  Path jsonFile = Paths.get( jsonInputFile );
                  Files.deleteIfExists( jsonFile );
                  try ( FileOutputStream fpStream = new FileOutputStream( jsonInputFile ) ) {
                        XmlJsonUtils xmlJsonUtils = new XmlJsonUtils();
                        xmlJsonUtils.marshalJson( input.getClass(), input, fpStream );
                        fpStream.flush();
                  }
            } catch ( Exception e ) {
                  throw new XSBException( "Failed to create discover input for " + remoteHost + ". e=" + e, e );
            }
      }

      /**
       * Uploads the local input.json into the remote session folder; exec always calls this right
       * after createLocalJsonFile.
       */
      private void deployInputJson() {
            try {
                  deployer.deliver( localRootFolder, "input.json", remoteRootFolder, "input.json", xOpts );
            } catch ( Exception e ) {
                  throw new XSBException( "Failed to deploy input.json for " + remoteHost, e );
            }
      }

      /**
       * Creates the local session folder and any parents; a folder that already exists is not an
       * error.
       */
      private void createLocalFolder() {
            Path localFolder = Paths.get( localRootFolder );
            try {
                  Files.createDirectories( localFolder );
            } catch ( IOException e ) {
                  throw new XSBException( "Failed to create local folder " + localRootFolder + " for " + remoteHost + ". e=" + e, e );
            }
      }

      /**
       * Opens the connection. The port comes from GUEST_PORT_NUMBER; when it is missing or 0, the
       * ssh port preference is used, or 22 if that lookup throws. A private key is written to a
       * local file whose path goes into xOpts, and public key entries are added only when both key
       * and type are given. If the factory fails, the key file is deleted and the exception is
       * rethrown, with non-XSBException ones wrapped in RemoteExecutorSshException.
       */
      private void connectToRemoteHost() {
            String remoteHost = connectionParams.get( "GUEST_HOST" );
            String userName = connectionParams.get( "GUEST_USER" );
            String password = connectionParams.get( "GUEST_PASSWORD" );
            String prvKey = connectionParams.get( "GUEST_PRV_KEY" );
            String portString = connectionParams.get( "GUEST_PORT_NUMBER" );

            String pubKey = connectionParams.get( "GUEST_PUB_KEY" );
            String pubKeyType = connectionParams.get( "GUEST_PUB_KEY_TYPE" );
            String pubKeyFingerPrint = connectionParams.get( "GUEST_PUB_KEY_FINGERPRINT" );
            int portNumber = portString == null ? 0 : Integer.parseInt( portString );

            if ( portNumber == 0 ) {
                  try {
                        portNumber = (Integer) (preferenceServiceFactory.getService()).getValue( "pref.general.deploy.port.ssh" );
                  } catch ( Exception e ) {
                        portNumber = 22;
                  }
                  // connectionParams is the caller's own map, so the chosen port is written into
                  // it and the command worker later receives it.
                  connectionParams.put( "GUEST_PORT_NUMBER", String.valueOf( portNumber ) );
            }

            if ( prvKey != null ) {
                  createLocalPrivateKeyFile( prvKey, remoteHost );
                  xOpts.put( "PRIVATE_KEY_FILE", prvKeyFname );        
            }

            if ( pubKey != null && pubKeyType != null ) {
                  xOpts.put( "XOPT_PUBLIC_KEY", pubKey );
                  xOpts.put( "XOPT_PUBLIC_KEY_TYPE", pubKeyType );
                  // The fingerprint entry is added whenever key and type are present, even if the
                  // fingerprint itself is null.
                  xOpts.put( "XOPT_PUBLIC_KEY_FINGER_PRINT", pubKeyFingerPrint );
            }

            try {
                  deployer = DeployerFactory.getDeployer( DeployerFactory.DPTYPE_GENERIC, DeployerFactory.OSType.LINUX, remoteHost, portNumber, userName, password, xOpts );
            } catch ( XSBException e ) {
                if (prvKeyFname != null) {
                  deleteLocalKeyFile();
                }
                  throw e;
            } catch ( Exception e ) {
                if (prvKeyFname != null) {
                  deleteLocalKeyFile();
                }
                  throw new RemoteExecutorSshException( e.getMessage(), e );
            }
      }

      /**
       * Writes the key text as UTF-8 to LOCAL_LOCATION/<yyyy-MM-dd>/id<host>, so host "h1" gives
       * the file "idh1". Parent directories are created first, and an existing file is
       * overwritten; a failure in either step becomes XSBException.
       */
      private void createLocalPrivateKeyFile( String privateKey, String remotehost ) {
            prvKeyFname = LOCAL_LOCATION + File.separator + getDateSuffix() + File.separator + "id" + remotehost;

            // Create the file and any required directories
            try {
                  File pkeyFile = new File(prvKeyFname);
                  pkeyFile.getParentFile().mkdirs();
                  pkeyFile.createNewFile();
            } catch ( Exception e ) {
                  throw new XSBException( "Failed to create private key file or directories for " + remoteHost + ". e=" + e, e );
            }

            try ( FileOutputStream fpStream = new FileOutputStream( prvKeyFname ); ) {
                  fpStream.write( privateKey.getBytes( StandardCharsets.UTF_8 ) );
            } catch ( Exception e ) {
                  throw new XSBException( "Failed to write to private key file for " + remoteHost + ". e=" + e, e );
            }
      }

      /**
       * Deletes the key file if present; a failure is logged as an error and not rethrown, so
       * teardown and error handling continue.
       */
      private void deleteLocalKeyFile() {
            Path id_path = Paths.get( prvKeyFname );
            if( id_path != null ) {
                  try {
                        Files.deleteIfExists( id_path );
                  } catch ( IOException e ) {
                        LogUtil.jobLog( logger, LogType.ERROR, null, LogMessages.FAILED_DELETE_PRIVATE_KEY_FILE.toString(), prvKeyFname, e);
                  }
            }
      }

      private void removeLocalPrivateKeyFile() {
            if ( prvKeyFname != null ) {
                  File f = new File( prvKeyFname );
                  if ( !f.delete() ) {
                        LogUtil.jobLog( logger, LogType.WARN, null, LogMessages.FAILED_DELETE_PRIVATE_KEY_FILE.toString(), prvKeyFname );
                  }
            }
      }

      private void removeLocalFolder() {
            if ( !initialized ) {
                  logger.info( "Session not initalized" );
                  return;
            }
            
            Path localFolder = Paths.get( localRootFolder );
            try ( DirectoryStream<Path> directoryStream = Files.newDirectoryStream( localFolder ); ) {
                  for ( Path file : directoryStream ) {
                        Files.deleteIfExists( file );
                  }
                  Files.deleteIfExists( localFolder );
            } catch ( IOException e ) {
                  LogUtil.jobLog( logger, LogType.ERROR, null, LogMessages.FAILED_REMOVE_LOCAL_FOLDER.toString(), localFolder, e );
            }
      }

      /**
       * Closes the deployer only if connectToRemoteHost created one; a session whose connection
       * failed has nothing to close.
       */
      private void disconnectFromRemoteHost() {
            if ( deployer != null ) {
                  deployer.close();
            }
      }

      /**
       * Creates the uuid session folder, then the install folder; any failure, including a failed
       * retry inside createRemoteSessionDir, becomes XSBException.
       */
      private void createRemoteFolder() {
            try {
                createRemoteSessionDir();
                deployer.makeDirectory( remoteInstallFolder, null );
            } catch ( Exception e ) {
                  throw new XSBException( "Failed to create folder on " + remoteHost + ". e=" + e, e );
            }
      }

      /**
       * If the first mkdir fails, ownership of the shared per-user session folder is handed to
       * GUEST_USER and the mkdir is tried once more; an exception from either step propagates to
       * createRemoteFolder.
       */
      private void createRemoteSessionDir() throws Exception {
        try {
              deployer.makeDirectory( remoteRootFolder, null );
        } catch (Exception e) {
              // fix session folder ownership
              deployer.changeOwner( remoteSessionFolder, connectionParams.get( "GUEST_USER" ) );

              // retry creating the session folder
              deployer.makeDirectory( remoteRootFolder, null );
        }
      }

      /**
       * Writes the version object as JSON with empty beans allowed; a failure is logged without
       * stopping deployment.
       */
      private void writeVersion( String filepath, ECXAgentConfiguration.AgentVersion version ) {
            ObjectMapper mapper;
            try {
                  mapper = new ObjectMapper();
                  mapper.configure( SerializationFeature.FAIL_ON_EMPTY_BEANS, false );
                  mapper.writeValue( new File( filepath ), version );
            } catch ( Exception e ) {
                  LogUtil.jobLog( logger, LogType.ERROR, null, LogMessages.FAILED_WRITE_VERSION_FILE.toString(), filepath, remoteHost, e );
            }
      }

      /**
       * Pushes agent files when the guest is not current, holding the per-host lock throughout so
       * concurrent sessions for one host never deploy at once. A guest that is latest or marked
       * skip-update gets only the certificate. Otherwise the space check only warns, an installed
       * upgrade-aware agent runs its pre-upgrade command, requiresExtraction is set, and a version
       * file naming the local version is delivered. Selected files from DEPLOY_DIR are then copied
       * into the install folder, followed by the certificate and, when pre-upgrade ran, the
       * post-upgrade command.
       */
      private void deployFiles( String application ) {
          Object lock = getRemoteGuestToolsVersionLock();
          boolean ranPreAgentUpgrade = false;
          synchronized( lock ) {
              ECXAgentConfiguration.AgentVersion guestAgentVersion = isServiceInstalled( remoteInstallFolder, application );
              if ( guestAgentVersion.isLatest() || guestAgentVersion.isSkipUpdate() ) {
                  deployCertificate();
                  return;
              }
              try {
                  if ( !sufficientFreeSpaceOnServer( remoteLocation ) ) {
                      LogUtil.jobLog( logger, LogType.WARN, null, LogMessages.INSUFFICIENT_SPACE_ON_SERVER.toString(), remoteHost, remoteLocation );
                  } else {
                      logger.info( "Sufficient space on server [" + remoteHost + "]" );
                  }
              } catch ( Exception e ) { }
      
              // If the existing agent is upgrade aware run any necessary pre upgrade steps
              if (guestAgentVersion.isInstalled() && guestAgentVersion.isUpgradeAware()) {
                  preAgentUpgrade();
                  ranPreAgentUpgrade = true;
              }
            
              // From here on, every command run by this instance passes requiresExtraction to its
              // worker, including the post-upgrade command below.
              requiresExtraction = true;

              String currentVersion = DeployerHelper.getRPMGuestAppsVersion();
              LogUtil.jobLog( logger, LogType.INFO, null, LogMessages.UPDATING_GUEST_TOOLS_VERSION.toString(), 
                    connectionParams.get( "GUEST_HOST" ), currentVersion);
              ECXAgentConfiguration.AgentVersion agentVersion = new ECXAgentConfiguration.AgentVersion();
              agentVersion.setVersion( currentVersion );
              agentVersion.setUpgradeAware( true );
              // The new version file is written and delivered before the agent archives; a failed
              // delivery is only logged, and deployment continues.
              writeVersion( localRootFolder + File.separator + REMOTE_VERSIONFILE, agentVersion );
              try {
                  deployer.deliver( localRootFolder, REMOTE_VERSIONFILE, remoteInstallFolder, versionFileName( application ), xOpts );
              } catch ( Exception e ) {
                  LogUtil.jobLog( logger, LogType.ERROR, null, LogMessages.FAILED_DEPLOY_VERSION_FILE.toString(), remoteHost, e );
              }
              String deployDir = connectionParams.get( "DEPLOY_DIR" );
              // A missing or empty DEPLOY_DIR falls back to the built-in deploy directory.
              if ( deployDir == null || deployDir.isEmpty() ) {
                  deployDir = "/opt/ECX/guesttools/linux/x86_64";
            }

            Path localFolder = Paths.get( deployDir );

            // Determine which files are required for agent deployment
            HashSet<String> commonFiles = new HashSet<>(Arrays.asList("agent_resources.tgz",
                        "agent_unix.tgz",
                        "unixagent.sh"));
            // Selection rule per file name: the listed common files, names starting with python_
            // and names starting with agentFile are sent. With application "db", agentFile is
            // "agent_db.tgz", so agent_db.tgz goes and agent_fs.tgz is skipped. With no
            // application, agentFile is the prefix "agent_", so every agent_ archive goes. For
            // application vadpproxy, every remaining file is sent as well.
            String pythonPrefix = "python_";
            String agentFile = notEmptyOrNull(application) ? "agent_" + application + ".tgz"
                        : "agent_";

            // An error while listing or delivering stops the remaining transfers; it is logged,
            // and the certificate and post-upgrade steps still run.
            try ( DirectoryStream<Path> directoryStream = Files.newDirectoryStream( localFolder ); ) {
                  for ( Path file : directoryStream ) {
                        String fileName = file.getFileName().toString();

                        // Only transfer files needed for application installation
                        if (commonFiles.contains(fileName) || fileName.startsWith(pythonPrefix) || fileName.startsWith(agentFile)) {
                              logger.info("Transferring file " + fileName + " to remote host");
                              deployer.deliver( deployDir, fileName, remoteInstallFolder, fileName, xOpts );
                        } else if ("vadpproxy".equals(application)) {
                              // The VADP proxy gets every file of the deploy directory.
                              logger.info("Transferring file " + fileName + " to remote host for VADP proxy");
                              deployer.deliver(deployDir, fileName, remoteInstallFolder, fileName, xOpts);
                        } else {
                              logger.info("Skipping transfer of file " + fileName + " as it is not required");
                        }
                  }
            }
            catch ( Exception e ) {
                  LogUtil.jobLog( logger, LogType.ERROR, null, LogMessages.FAILED_DEPLOY_FILE.toString(), localFolder, remoteHost, e );
            }
            deployCertificate();
            // If we are upgrading run any necessary post upgrade steps for the new agent.
            if (ranPreAgentUpgrade) {
                postAgentUpgrade();
            }
        }
      }

      /**
       * Reads the polling property on each call and clamps it between the RemoteExecutorConstants
       * minimum and maximum seconds before converting to milliseconds; a value in range such as 10
       * gives 10000.
       */
      private long getPollingTimeInMillis() {
            long pollingtimeinsecsL = Integer.parseInt( pollingtimeinsecs );
            long pollingintervalinmilli;

            if ( pollingtimeinsecsL < RemoteExecutorConstants.MIN_POLLING_TIME ) { // Too low, set min to 5.
                  pollingintervalinmilli = RemoteExecutorConstants.MIN_POLLING_TIME * 1000;
            } else if ( pollingtimeinsecsL > RemoteExecutorConstants.MAX_POLLING_TIME ) { // Too high, set max to 180
                  pollingintervalinmilli = RemoteExecutorConstants.MAX_POLLING_TIME * 1000;
            } else {
                  pollingintervalinmilli = pollingtimeinsecsL * 1000;
            }
            return pollingintervalinmilli;
      }

      /**
       * Executes a command on the remote host
       * 
       * @return exit results of command
       */
      private long executeCommand( String command, String args, RemoteExecutorCallBack callBack, boolean executeCommandFromTmpFolder, boolean addRemoteFolderPathToCommand, boolean isCompressOutputLog ) {
            try {
                  // Replaces every _SUBSTITUTE_REMOTE_WORKING_DIRECTORY_ token with the remote
                  // session folder; quoteReplacement keeps any $ or backslash in the path literal.
                  // Example: "run.sh _SUBSTITUTE_REMOTE_WORKING_DIRECTORY_/in" becomes "run.sh
                  // <remoteRootFolder>/in".
                  command = command.replaceAll( "_SUBSTITUTE_REMOTE_WORKING_DIRECTORY_", Matcher.quoteReplacement( remoteRootFolder ) );
                  // Non-blank args are appended after one space; null or blank args leave the
                  // command unchanged.
                  if ( args != null && !args.trim().isEmpty() ) {
                        command += ( " " + args );
                  }

                  // The worker receives the session folders, the run flags, the remote command.log
                  // path and requiresExtraction as they stand at this moment.
                  RemoteExecutorWorkerSsh.CommandExecutorParams executorParams = new RemoteExecutorWorkerSsh.CommandExecutorParams( connectionParams, command, remoteRootFolder, remoteInstallFolder, executeCommandFromTmpFolder, addRemoteFolderPathToCommand, remoteRootFolder + File.separator + "command.log", isCompressOutputLog, requiresExtraction );
                  RemoteExecutorWorkerSsh executor = new RemoteExecutorWorkerSsh( executorParams, xOpts );
                  // One single-thread pool per command; shutdown right after submit lets the
                  // submitted task finish while refusing new ones, so the thread ends with the
                  // command.
                  ExecutorService execService = Executors.newFixedThreadPool( 1 );
                  Future<OperationStatus> future = execService.submit( executor );
                  execService.shutdown();
                  Integer callbackExceptions = 0;

                  // Sleeps before the first check, so every command takes at least one polling
                  // interval. Polling ends when the worker is done or, with the exception limit
                  // enabled, when failed callback rounds reach CALLBACK_EXCEPTION_LIMIT; in the
                  // latter case future.get below still blocks until the worker returns.
                  do {
                        Thread.sleep( getPollingTimeInMillis() );

                        if (  !performCallBacks( callBack, false) && useExceptionLimitOnCallback) {
                              callbackExceptions = callbackExceptions + 1;
                              logger.info( "Callback exceptions count: " + callbackExceptions.toString() );
                        }

                        printPeriodicMessage();
                 } while ( !future.isDone() && callbackExceptions < RemoteExecutorConstants.CALLBACK_EXCEPTION_LIMIT );

                  // One last round after the worker ends picks up status messages written near
                  // completion and resets the status.log offset.
                  performCallBacks( callBack, true );

                  OperationStatus status = future.get();

                  // Non-zero codes are logged, 8 as an error and the rest as warnings, and
                  // returned either way; only exceptions, such as a worker failure raised by
                  // future.get, become XSBException.
                  long result = status.getResultCode();
                  if ( result != 0 ) {
                    if ( result == 8 ) {
                      LogUtil.jobLog( logger, LogType.ERROR, null, LogMessages.FAILED_EXECUTE_COMMAND.toString(), remoteHost );
                      return result;
                    } else {
                      LogUtil.jobLog( logger, LogType.WARN, null, LogMessages.COMMAND_EXECUTED_FAILED_RETURN_CODE.toString(), remoteHost, result );
                    }
                  }
                  return result;
            } catch ( Exception e ) {
                  throw new XSBException( "Failed to execute command on " + remoteHost + ". e=" + e, e );
            } finally {
                  // collect the command log and diagnostics from the remote host
                  retrieveFileForLogCollect( "command.log" + ( connectionParams.containsKey( "REMOTE_EXECUTOR_LOG_IS_COMPRESSED" ) ? ".gz" : "" ) );
                  // These downloads run even when the command threw. A file the guest did not
                  // produce is only logged by retrieveFileForLogCollect, and the .gz suffix
                  // depends on whether REMOTE_EXECUTOR_LOG_IS_COMPRESSED is present as a key, not
                  // on its value.
                  retrieveFileForLogCollect( "diag.tar.gz" );
            }
      }

      /**
       * Logs a waiting message at most once per interval. With a 30-minute interval, a poll 29
       * minutes after the last message logs nothing, while one at 30 minutes logs and restarts the
       * clock. A clock value of zero is treated as now.
       */
      private void printPeriodicMessage() {
            if ( lastWaitingMessageTime == 0 ) {
                  lastWaitingMessageTime = System.currentTimeMillis();
            }
            long currentTimeMs = System.currentTimeMillis();
            long nextMessageTime = lastWaitingMessageTime + waitMessageIntervalMinutes * 60 * 1000;
            // Next message time has passed
            if ( nextMessageTime <= currentTimeMs ) {
               LogUtil.jobLog( logger, LogType.DETAIL, null, LogMessages.WAITING_FOR_REMOTE_COMMAND.toString(), remoteHost );
               lastWaitingMessageTime = currentTimeMs;
            }
      }

    /**
     * Wraps one log download with the RemoteExecutorUtils space task: the task is started before
     * the transfer and waited for in finally, whether or not the transfer succeeds, and a failed
     * transfer is only logged.
     */
    private void retrieveFileForLogCollect(String fileName) {

          Future<?> task = null;
          ExecutorService executorService = RemoteExecutorUtils.submitFreeGuestdeployerLogSpaceTask(task);

          try {
            deployer.retrieve( remoteRootFolder, fileName, localRootFolder, fileName, xOpts );
          } catch ( Exception e ) {
              logger.info( fileName + " excluded from log collect. e="+e.getMessage() );
            } finally {
                  RemoteExecutorUtils.waitForFreeGuestdeployerLogSpaceTask(executorService);
            }
    }

      /**
       * One polling round. With a callback, a cancel request is delivered first, then a terminate
       * request, and callbacks that do not want status files end the round with true. Otherwise
       * progress.json goes to the callback when supported, and status.log is parsed from the last
       * offset. Returns false when either file could not be fetched or processed; a null callback
       * still reads status.log.
       */
      private boolean performCallBacks( RemoteExecutorCallBack callBack, boolean isLastCall ) {
            if ( callBack != null ) {
                  if ( callBack.isCancelled() ) {
                      cancelRemoteCommand(callBack.isCatalogSuccessfulItems());
                  }
                  if ( callBack.canBeTerminated() ) {
                      terminateRemoteCommand();
                  }

                  if ( !callBack.isCheckStatusFile() ) {
                        return true;
                  }
            }

            boolean successful = true;

            try {
                  // retrieve progress.json and pass it to the callback
                  if ( callBack != null && callBack.isStatusUpdateSupported() ) {
                      try {
                          deployer.retrieve( remoteRootFolder, "progress.json", localRootFolder, "progress.json", xOpts );
                          // parseResults returns null when the download left no local file, so the
                          // callback can receive null.
                          RemoteExecutionStatus execStatus = parseResults( "progress.json", RemoteExecutionStatus.class );
                          callBack.statusUpdate( execStatus );
                      }
                      catch ( Exception e ) {
                          logger.info( "Failed to retrieve/process progress.json. e=" + e.getMessage() );
                          successful = false;
                      }
                  }
                  // if status file is accessible, read to process remaining messages
                  deployer.retrieve( remoteRootFolder, "status.log", localRootFolder, "status.log", xOpts );
                  // Only bytes after statusFileBytesRead are parsed. For example, a first poll
                  // that sees 120 bytes parses from 0 and moves the offset to 120, so a later
                  // 200-byte file is parsed from 120.
                  List<RemoteExecutorUtils.StatusMessage> statusMessages = executorUtil.parseResults( "status.log", statusFileBytesRead );

                  // only messages beyond this offset are parsed on the next call
                  statusFileBytesRead = new File( localRootFolder + File.separator + "status.log" ).length();
                  // On the last call the offset returns to 0, so the next command in this
                  // session reads its new status.log from the start, whether or not messages
                  // were found.
                  if (isLastCall) {
                     statusFileBytesRead = 0;
                  }
                  // Messages go to executorUtil only when the newly read part held any.
                  if ( !statusMessages.isEmpty() ) {
                        executorUtil.processMessages( statusMessages );
                  }
            } catch ( Exception e ) {
                  logger.info( "Failed to process status/messages from new log file. e=" + e.getMessage() );
                  successful = false;
            }
            return successful;
      }

      /**
       * Delivers kill.json to the remote session folder at most once per instance; terminated is
       * set only after a successful delivery, so a failed attempt is retried on the next poll. A
       * failure to write the local file throws XSBException out of the polling loop.
       */
      private void terminateRemoteCommand() {
            if (terminated) {
                  return;
            }
            LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.REQUESTING_REMOTE_COMMAND_TERMINATION.toString());
            RemoteExecutorCancelCommand cancel = new RemoteExecutorCancelCommand();
            createLocalJsonFile( cancel, "kill.json" );
            try {
                deployer.deliver( localRootFolder, "kill.json", remoteRootFolder, "kill.json", xOpts );
                terminated = true;
            } catch ( Exception e ) {
                  LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.FAILED_DELIVER_TERMINATE_COMMAND.toString(), remoteHost, e);
            }
      }

      /**
       * Delivers cancel.json, carrying catalogSuccessfulItems, to the remote session folder,
       * following the same once-only and retry rule as terminateRemoteCommand but tracked through
       * cancelled.
       */
      public void cancelRemoteCommand( boolean catalogSuccessfulItem ) {
            if (cancelled) {
                return;
            }
            LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.REQUESTING_REMOTE_COMMAND_CANCELLATION.toString());
            RemoteExecutorCancelCommand cancel = new RemoteExecutorCancelCommand();
            if ( catalogSuccessfulItem ) {
                cancel.setCatalogSuccessfulItems( true );
            }
            else {
                  cancel.setCatalogSuccessfulItems( false );
            }
            createLocalJsonFile( cancel, "cancel.json" );
            try {
                deployer.deliver( localRootFolder, "cancel.json", remoteRootFolder, "cancel.json", xOpts );
                cancelled = true;
            } catch ( Exception e ) {
                    LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.FAILED_DELIVER_CANCEL_COMMAND.toString(), remoteHost, e);
            }
      }

      @Override
      public void cancelRemoteCommand() {
         // not implemented
      }

      /**
       * Fetches output.json into the local session folder; a failed transfer throws XSBException.
       */
      private void retrieveOutputJson() {
            retrieveFile( "output.json" );
      }

      /**
       * Deletes the uuid session folder with rm -rf when the deployer configuration enables guest
       * cleanup, quoting the path through quoteRemotePath. It does nothing before the session is
       * initialized, and errors are only logged.
       */
      private void removeRemoteFolder() {
            if ( !initialized ) {
                  logger.info( "Session not initalized" );
                  return;
            }
            
            try {
                  if (deployer.getConfiguration().isCleanUpGuest()) {
                    deployer.execute( "rm -rf " + quoteRemotePath( remoteRootFolder ) );
                  }
            } catch ( Exception e ) {
                  LogUtil.jobLog( logger, LogType.ERROR, null, LogMessages.FAILED_REMOVE_FOLDER.toString(), remoteRootFolder, remoteHost, e );
            }
      }

      /**
       * Reads a local JSON file into opType through XmlJsonUtils; a missing file yields null, and
       * a parse failure becomes XSBException.
       */
      private <T> T parseResults( String fileName, Class<T> opType ) {
            String jsonOpFile = localRootFolder + File.separator + fileName;
            Path path = Paths.get( jsonOpFile );
            if ( !Files.exists( path ) ) {
                  return null;
            }
                
            XmlJsonUtils xmlJsonUtils = new XmlJsonUtils();
            T output = null;
            try {
                  output = xmlJsonUtils.unmarshalJson( opType, jsonOpFile );
            } catch ( Exception e ) {
                  logger.info( "Parsing output failed for " + remoteHost + ". e=" + e.getMessage() );
                  throw new XSBException( "Failed to parse command output for " + remoteHost + ". Parsing output failed.", e );
            }
            
            return output;
      }

      /**
       * Runs the agent script with -r without a callback, then recursively deletes the install
       * folder. The deletion runs whatever return code the script gave, but an exception from the
       * script skips it.
       */
      public void uninstallService() {
            executeCommand( "unixagent.sh", "-r", null, false, false, false );
            removeDirectory( remoteInstallFolder );
      }

      /**
       * The uuid remote session folder, which stays null until init has run.
       */
      @Override
      public String getTemporaryWorkingDirectory() {
            return remoteRootFolder;
      }

      /**
       * Get local working directory
       * 
       */
      @Override
      public String getLocalWorkingDirectory() {
            return localRootFolder;
      }

      /**
       * Get the address of this ECX server
       * 
       */
      public String getECXAddress() {
            // The lookup order is the deployer configuration's address, the sppserverip preference
            // (trimmed), the first name from hostname -A, and the first non-loopback IPv4 address.
            // The first non-empty result wins, and an empty string is returned when all of them
            // fail or an unexpected exception occurs.
            try {
                  if ( !deployer.getConfiguration().getEcxAddress().isEmpty() ) {
                        logger.info( "ECX Address from deployer config " + deployer.getConfiguration().getEcxAddress() );
                        return deployer.getConfiguration().getEcxAddress();
                  }

                  String ecxHost = null;
                  try {
                     ecxHost = (String) (preferenceServiceFactory.getService()).getValue( "pref.general.sppserverip" );
                  } catch ( Exception e ) {
                      logger.info( "Get spp address failed." , e );
                  }
                  if ( ecxHost != null && !ecxHost.isEmpty() ) {
                        logger.info( "Address from global preference " + ecxHost );
                        return ecxHost.trim();
                  } 
      
                  String dnsAddress = getAddressFromHost();
                  if ( dnsAddress != null && !dnsAddress.isEmpty() ) {
                        logger.info( "ECX Address from hostname " + dnsAddress );
                        return dnsAddress.trim();
                  }

                  String nicIP = getNicIPAddress();
                  if ( nicIP != null && !nicIP.isEmpty() ) {
                        logger.info( "ECX Address from NIC " + nicIP );
                        return nicIP.trim();
                  }
      
                  LogUtil.jobLog( logger, LogType.WARN, null, LogMessages.UNABLE_GET_HOST_ADDRESS_APPLIANCE.toString() );
                  return "";
            } catch ( Exception e ) {
                  LogUtil.jobLog( logger, LogType.WARN, null, LogMessages.UNABLE_GET_HOST_ADDRESS.toString(), e.getMessage() );
                  return "";
            }
      }

      /**
       * Runs hostname -A with stderr merged into the output, takes the first non-empty line and
       * returns its first space-separated token; a line "hostA hostB " gives "hostA". No output
       * gives an empty string, and an I/O failure logs a warning and returns empty.
       */
      private String getAddressFromHost() {
            ProcessBuilder procesbuilder = new ProcessBuilder("/bin/hostname", "-A");
            procesbuilder.redirectErrorStream( true );

            Process process = null;
            try {
                  process = procesbuilder.start();
                  InputStream is = process.getInputStream();
                  InputStreamReader isr = new InputStreamReader( is );
                  BufferedReader br = new BufferedReader( isr );

                  String line = "";
                  String dnsName = ""; 

                  while ( ( line = br.readLine() ) != null ) {
                        if ( !line.isEmpty() ) {
                              dnsName = line;
                              break;
                        }
                  }

                  String dnsResult = dnsName.trim();
                  String[] dns = dnsResult.split( " " );
                  logger.info( "ECX Address from ECX_HOST " + dns[ 0 ] );
                  return dns[ 0 ].trim();
            } catch ( IOException e ) {
                  LogUtil.jobLog( logger, LogType.WARN, null, LogMessages.UNABLE_GET_ADDRESS_HOSTNAME.toString(), e.getMessage() );
                  return "";
            }
      }

      /**
       * Returns the first non-loopback IPv4 address in enumeration order, or empty when there is
       * none or enumeration fails.
       */
      private String getNicIPAddress() {
        try {
              Enumeration< NetworkInterface > ifaces = NetworkInterface.getNetworkInterfaces();

              while( ifaces.hasMoreElements() ) {
                    NetworkInterface iface = ifaces.nextElement();
                    Enumeration< InetAddress > addresses = iface.getInetAddresses();

                    while( addresses.hasMoreElements() ) {
                          InetAddress address = addresses.nextElement();

                          if( !address.isLoopbackAddress() && ( address instanceof Inet4Address ) ) {
                                return address.getHostAddress();
                          }
                    }
              }
        } catch ( SocketException e ) {
              LogUtil.jobLog( logger, LogType.WARN, null, LogMessages.UNABLE_GET_ADDRESS_NETWORKINTERFACES.toString(), e.getMessage() );
        }
        return "";
      }


      /**
       * Replaces the whole option map used by later transfers and commands; entries that
       * connectToRemoteHost added to the previous map are not carried over.
       */
      @Override
      public void setxOpts(Map<String, String> xOpts) {
            this.xOpts = xOpts;
      }

      @Override
      public int getRemoteDeployerPort() {
          throw new XSBException( "Not implemented" );
      }

      /**
       * Sends the server certificate to the install folder under a fixed name. In a container
       * deployment the source is tls.crt in the ingress directory; otherwise it is the file with
       * the fixed name in the configuration directory. If the scan finds a private key, a copy
       * without the key is written under /tmp and that copy is sent instead. A failed scan, strip
       * or delivery is logged and never stops deployFiles.
       */
      private void deployCertificate() {
            String sourceFileName = "";
            String targetFileName = "ecx-beta.crt";
            String strippedLocation = "/tmp"; // Location where stripped certificate should be written to
            String deployDir = "";
            CertificateUtilities certUtils = new CertificateUtilities();

            try {

                  if(HostUtils.isDockerDeployment())
                  {
                    logger.info("This is a docker deployment");
                    sourceFileName = "tls.crt";
                    deployDir = "/etc/ingress-tls/"; // directory with certificate & key files
                  }
                  else // non-docker (full rpm) configuration
                  {
                    logger.info("This is a standard deployment");
                    sourceFileName = targetFileName;
                    deployDir = "/opt/virgo/configuration"; // directory with certificate & key files
                  }


                  // scan certificate to determine if an RSA key is included
                  if (!certUtils.ScanCertificateForPrivateKey(deployDir + File.separator + sourceFileName))
                        throw new Exception(String.format("deployCertificate(): Error Scanning Certificate. '%s'",
                                    deployDir + File.separator + sourceFileName));

                  // if certificate contains a key, create a file without it
                  if (certUtils.ContainsPrivateKey()) {
                    logger.info("exportCertificate(): certificate contains a private key, removing");
                    if (!certUtils.StripPrivateKeyFromCertificate(deployDir + File.separator + sourceFileName, strippedLocation, sourceFileName)) {
                      throw new Exception( String.format( "Error Removing Private Key from Certificate. '%s'",
                              deployDir + File.separator + sourceFileName ));
                    }

                    // Switches the source directory to where the stripped copy was written; the
                    // file name stays the same.
                    deployDir = certUtils.GetFullDestPath();
                    logger.info("deployCertificate(): Certificate without private key written to '" + deployDir + sourceFileName + "'");
                  }

                  logger.info("deployCertifcate(): Transferring file '" + deployDir +
                                          File.separator + sourceFileName +
                                          "'' to remote host");
                  deployer.deliver( deployDir, sourceFileName, remoteInstallFolder, targetFileName, xOpts );
            } catch (Exception e) {
                  LogUtil.jobLog( logger, LogType.ERROR, null, LogMessages.FAILED_DEPLOY_FILE.toString(), deployDir, remoteHost, e );
            }
      }

      private void preAgentUpgrade() {
            LogUtil.jobLog( logger, LogType.DEBUG, null, LogMessages.RUNNING_AGENT_PREUPGRADE.toString());
            /**
             * Issue agent command which will run any pre upgrade steps required by the agent,
             * then delete the temporary folder. A failure is only logged.
             */
            RemoteExecutorPreUpgradeCommand preUpgrade = new RemoteExecutorPreUpgradeCommand();
            try {
                // Runs with ignoreInitialize because deployFiles calls this during createSession;
                // the null callback means status.log is still polled, and the null opType skips
                // parsing the output.
                exec( UNIX_AGENT, preUpgrade, null, null, true );
                removeRemoteFolder();
            } catch (Exception e) {
                LogUtil.jobLog( logger, LogType.WARN, null, LogMessages.FAILED_AGENT_PREUPGRADE.toString(), remoteHost, e.getMessage());
            }
      }

      private void postAgentUpgrade() {
            LogUtil.jobLog( logger, LogType.DEBUG, null, LogMessages.RUNNING_AGENT_POSTUPGRADE.toString());
            /**
             * Issue agent command which will run any post upgrade steps required by the new agent,
             * then delete the temporary folder. A failure is only logged.
             */
            RemoteExecutorPostUpgradeCommand postUpgrade = new RemoteExecutorPostUpgradeCommand();
            try {
                // Same call pattern as the pre-upgrade step; it runs after the new files and
                // certificate were delivered, with requiresExtraction already true.
                exec( UNIX_AGENT, postUpgrade, null, null, true );
                removeRemoteFolder();
            } catch (Exception e) {
                LogUtil.jobLog( logger, LogType.WARN, null, LogMessages.FAILED_AGENT_POSTUPGRADE.toString(), remoteHost, e.getMessage());
            }
      }
}
