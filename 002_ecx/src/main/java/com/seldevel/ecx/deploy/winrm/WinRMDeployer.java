/*
 * Connects to a Windows guest over WinRM to install and upgrade a guest agent service, move files
 * both ways, and run commands through that service or directly. The constructor works out the
 * port, security protocol, credentials and working directories. In Kerberos mode it first gets a
 * ticket through Init, then unless DoNotCheckService is set it runs checkService, which installs
 * or upgrades the agent and imports the server certificate. Every operation builds a fresh
 * ExecuteRequest from the stored connection fields and passes it to static WinRM helpers. To run a
 * command through the service, executeCommand uploads a JSON input file, reads back a PID file and
 * looks up the image name; checkStatus then polls the process with tasklist until it ends and
 * reads the result JSON, and cleanup or executeCleanup fetch or remove the leftover files.
 */
package com.seldevel.ecx.deploy.winrm;

import com.seldevel.ecx.deploy.Deployer;
import com.seldevel.ecx.deploy.DeployerFactory.OSType;
import com.seldevel.ecx.deploy.OperationControl;
import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.deploy.OperationStatus.OperationState;
import com.seldevel.ecx.deploy.common.DeployerConfiguration;
import com.seldevel.ecx.deploy.common.DeployerHelper;
import com.seldevel.ecx.deploy.common.ECXAgentConfiguration;
import com.seldevel.ecx.deploy.common.ECXAgentConfiguration.AgentVersion;
import com.seldevel.ecx.deploy.common.ExecuteRequest;
import com.seldevel.ecx.deploy.common.SecurityProtocolConst;
import com.seldevel.ecx.deploy.common.SecurityProtocolConst.SecurityProtocol;
import com.seldevel.ecx.deploy.common.ZipInput;
import com.seldevel.ecx.deploy.messages.LogMessages;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.InvalidHostNameAuthException;
import com.syncsort.dp.xsb.commons.InvalidUserNamePasswordAuthException;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.encryption.AESSimple;
import com.syncsort.dp.xsb.commons.utility.HostUtils;
import com.syncsort.dp.xsb.commons.utility.OptionsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connection state is set once by the constructor and read by every method to build a new
 * ExecuteRequest, so a setter called later changes all requests made after it.
 */
public class WinRMDeployer implements Deployer {

	/** Class Level variable to hold the domain name or localhost or "." for current domain */
	private String realm;
	
	/** Class Level variable to hold user on the local/domain */
	private String username;

	/** Class Level variable to hold the password of user on the local/domain */
	private String password;

	/** Class Level variable to hold the cypherpassword of user on the local/domain */
	private String cipherPassword;

	/** Class Level variable to hold GUEST's DNS name */
	private String guestFQDN;

	/** Class Level variable to hold WinRM Port value */
	private int winRMPort = 5985;

	/** Class Level variable to hold host name */
	protected String targetHostname;
	
	/** Class Level variable to hold agent version */
	private AgentVersion agentVersion;
	
	/** Class Level variable to hold instance */
	private long instance;

	/** Class Level variable to hold security protocol */
	private SecurityProtocol securityProtocol;

	/** Class Level variable to hold RPM Version */
	private String rpmVersion;

	/** Class Level variable to hold ECX address */
	private String ecxAddress;
	/** Class Level variable to hold the SSL certificate fingerprint */
	private String sslCertFingerPrint;

	/**
	 * 1000 * 180 = 180000 ms. Used as the execute timeout for the agent install command and the
	 * certificate import.
	 */
	private static final long INSTALL_TIMEOUT = (1000 * 180); // 3 minutes
	/**
	 * Execute timeout for each tasklist query in isServiceInstalled, isProcessActive and
	 * retrieveImageName.
	 */
	private static final long STATUS_TIMEOUT = (1000 * 180); // 3 minutes
	
	/**
	 * Options key read by setSslCertFingerPrint at construction, and read again on each call to
	 * execute(command, xOpts) to set that request's fingerprint.
	 */
	public static final String GUEST_PUB_KEY_FINGERPRINT = "GUEST_PUB_KEY_FINGERPRINT"; 
	/** Logger for deployer messages */
	private static final Logger logger = LoggerFactory.getLogger(WinRMDeployer.class);

	/**
	 * Obtained from DeployerHelper in the constructor, which then changes it (guest tools
	 * directory, temporary working directory) before any request is built from it.
	 */
	protected DeployerConfiguration deployerConfig;
	
	/**
	 * Static, so the certificate delivery and import in exportCertificate run one at a time across
	 * every instance in the JVM.
	 */
	private static final Object certificateLock = new Object();

    /**
     * The port is chosen in this order: a non-zero portNumber, then the "winrmPort" option, then
     * 5985. The "securityProtocol" option chooses KERBEROS when it equals "kerberos" in any case
     * and NEGOTIATE for any other non-empty text; when it is absent the configured protocol is
     * used. The protocol must be known before Init, which branches on it. Missing credentials
     * throw InvalidUserNamePasswordAuthException and a null host throws
     * InvalidHostNameAuthException.
     */
    public WinRMDeployer(OSType osType,  String hostname, int portNumber,
            String user, String password, Map<String, String> xOpts)
            throws Exception {
        // One timestamp serves as the instance id and as the key of the temporary working
        // directory, so both name the same run.
        long timestamp = System.currentTimeMillis();
        // Every later change in this constructor goes into this configuration object, which all
        // requests read.
        this.deployerConfig = DeployerHelper.getDeployerconfig();
        boolean bNotCheckService = false;

        // portNumber 0 means "not given"; any other value wins over the options.
        if (portNumber != 0) {
            // Explicit port overrides the default
            this.winRMPort = portNumber;
        }

        // With a null options map, no option is read and the protocol comes straight from the
        // configuration.
        if (xOpts != null) {
            // GUEST_REMOTE_DIR, when present, replaces the guest tools working directory, which
            // executeCommand and deliverService use to build guest paths.
            String guestToolsWorkingFolder = xOpts.get("GUEST_REMOTE_DIR");
            if (guestToolsWorkingFolder != null) {
                this.deployerConfig.setWindowsGuestToolsWorkingDir(guestToolsWorkingFolder);
            }

            // The port option is read only when no explicit port was passed; a missing option
            // keeps the current value, 5985.
            if (portNumber == 0) {
                // Port from options, falling back to the default
                this.winRMPort = OptionsUtil.getIntOption(new HashMap<>(xOpts),
                        "winrmPort", true, this.winRMPort);
            }

            // Each OptionsUtil call gets a copy of the options as a HashMap, so the caller's map
            // is only read here.
            String securityProtocol = OptionsUtil.getOption(new HashMap<>(xOpts),
                    "securityProtocol", true);
            if (securityProtocol != null && !securityProtocol.isEmpty()) {
                // For example "Kerberos" or "KERBEROS" selects KERBEROS, while "ntlm" or any other
                // non-empty text selects NEGOTIATE.
                if (securityProtocol.equalsIgnoreCase(SecurityProtocol.KERBEROS.toString())) {
                    this.setSecurityProtocol(SecurityProtocol.KERBEROS);
                } else {
                    this.setSecurityProtocol(SecurityProtocol.NEGOTIATE);
                }
            } else {
                // Default from config
                this.setSecurityProtocol(this.deployerConfig.getWinRMSecurityProtocol());
            }
            // Defaults to false
            bNotCheckService = OptionsUtil.getBooleanOption(new HashMap<>(xOpts),
                    "DoNotCheckService", true, false);
        } else {
            // Without options the configured protocol applies, and bNotCheckService stays false,
            // so checkService runs.
            this.setSecurityProtocol(this.deployerConfig.getWinRMSecurityProtocol());
        }

        // A null host name skips everything below and throws InvalidHostNameAuthException from the
        // else branch.
        if (hostname != null) {
            // Both must be non-null even in Kerberos mode, because the password is encrypted into
            // the ticket script and the request files.
            if (user == null || password == null) {
                throw new InvalidUserNamePasswordAuthException(
                        "Incorrect input paramters supplied. Missing user or password", hostname);
            }

            // The user name keeps its full "user@REALM" form; only the realm is copied out.
            if (user.contains("@")) {
                this.setRealm(user.substring(user.indexOf("@") + 1));
            }

            // "svc" becomes ".\svc", while "DOMAIN\svc" and "svc@REALM" are left unchanged.
            if (!user.contains("@") && !user.contains("\\")) {
                // Treat a plain user name as a local user
                user = ".\\" + user;
            }

            this.targetHostname = hostname;
            this.setUsername(user);
            this.setPassword(password);
            // The host name also serves as the guest FQDN, which appears in warning messages.
            this.setGuestFQDN(hostname);
            this.setWinRMPort(this.winRMPort);
            this.setInstance(timestamp);
            // Resolved once here; every later request carries this address.
            this.setEcxAddress(getECXAddress(this.deployerConfig));
            // Passing a null options map leaves the fingerprint null.
            this.setSslCertFingerPrint(xOpts);

            // The temporary working directory is keyed by the timestamp and host name and must
            // exist in the configuration before Init and checkService build their requests.
            this.deployerConfig.useDefaultTemporaryWorkingDirectory(xOpts, timestamp, this.targetHostname);
            LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
                    LogMessages.ECX_LOG_DIR.toString(),
                    new Object[] { this.deployerConfig.getTemporaryWorkingDirectoryHost() });

            // Init runs before checkService, so in Kerberos mode the ticket is made before any
            // remote query.
            Init(hostname);

            // The "DoNotCheckService" option set to true skips the install, upgrade and
            // certificate steps entirely.
            if (!bNotCheckService) {
                try {
                    checkService();
                } catch (Exception e) {
                    throw e;
                }
            }
        } else {
            throw new InvalidHostNameAuthException(
                    "Incorrect input paramters supplied. Missing hostname");
        }
    }
    
    /**
     * A non-empty configured address is returned as is. Otherwise the local host name is resolved
     * and its canonical name is returned. Any exception, including a null configured address
     * failing at isEmpty, gives an empty string rather than an error.
     */
    private String getECXAddress(DeployerConfiguration deployerConfig) throws SocketException  {
    	try {
    		if (!deployerConfig.getEcxAddress().isEmpty())
    			return deployerConfig.getEcxAddress();
    		// getCanonicalHostName does a reverse lookup and returns the textual IP address when
    		// no name can be found.
    		InetAddress dns = InetAddress.getByName(InetAddress.getLocalHost().getHostName());
    		return dns.getCanonicalHostName();
		} catch (UnknownHostException ex) {
			return "";
		} catch (Exception ex) {
			return "";
		}
    }
    
	/**
	 * Does nothing unless the protocol is KERBEROS. In that case it writes the ticket shell script
	 * to <host working dir>/<uniqueID>.sh and then runs generateKerberosTicket with the same
	 * request, so both build the same script path.
	 */
	protected void Init(String hostname) throws Exception {

		// check if argument for kerberos is set
		if ( this.getSecurityProtocol() == SecurityProtocolConst.SecurityProtocol.KERBEROS) {

			// initializing request object
			ExecuteRequest installRequest = new ExecuteRequest(this.deployerConfig, username, password,
					hostname, this.getSecurityProtocol(), this.getWinRMPort(), this.getInstance(), this.getEcxAddress(), this.getSslCertFingerPrint());
					
			// Built from the request's host working directory and unique id;
			// generateKerberosTicket builds the same path again from the same request.
			final String shellPath = installRequest.getInput().getWorkingDirHost() + "/"
					+ installRequest.getInput().getUniqueID() + ".sh";
			
			// Create shell script file.
			WinRM.createShellScript(installRequest, getUsername(), getCipherPassword(), shellPath);

			// Generate Kerberos TGT
			generateKerberosTicket(installRequest);		
		}
	}
	
	/**
	 * Sets a new cipher password (epoch seconds followed by the password) and the " -i -f
	 * <staging>\<id>.json" argument on the request. It then requires a realm, writes the ticket
	 * script with WinRM.generateKerberberosTicket and runs it through /bin/bash. A non-zero result
	 * code becomes an exception carrying WinRM.translateError's text for that code.
	 */
	private void generateKerberosTicket(ExecuteRequest request) throws Exception{
		

		// get utc time
		long epoch = System.currentTimeMillis() / 1000L;

		// create encrypted password
		final String cipher = AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + getPassword());
		// Stored on the instance so getCipherPassword returns this value for the script generation
		// call below.
		this.setCipherPassword(cipher);

		// A Windows-style path: the guest staging directory, a backslash, then the unique id with
		// ".json".
		String inputFile = request.getInput().getWorkingDirGuestStaging() + "\\" + request.getInput().getUniqueID() + ".json";
		// -i initializes, -f names the input file
		final String argument = " -i -f "+inputFile;
		request.getInput().setArgument(argument);
				
		// Checked after the cipher and argument are set, so a missing realm still leaves the new
		// cipher on the instance.
		if (getRealm()==null) {
			throw new Exception("No realm specified. User name should be in Principal Name Format e.g. user@REALM.COM");
		}
		
		// Same path Init computed for the same request, so the script written there is the one run
		// here.
		final String shellPath = request.getInput().getWorkingDirHost() + "/"
				+ request.getInput().getUniqueID() + ".sh";
		// create a shell script for ticket generation
		WinRM.generateKerberberosTicket(request, getUsername(), getCipherPassword() );
			
		// The run is bounded by the request's transfer timeout rather than INSTALL_TIMEOUT or
		// STATUS_TIMEOUT.
		OperationStatus status = WinRM.execute(request, "/bin/bash", shellPath, request.getTransferTimeout());
		
		// process response
		if (status.getResultCode() != 0) {
			throw new Exception(String.format("Unable to generate Kerberos Ticket %s",WinRM.translateError((int) status.getResultCode())));
		}

	}
	
	/**
	 * Reduces multi-line error output to one readable line for exception messages. It keeps only
	 * the first line, and if that line contains "/usr/" it keeps the text between the first and
	 * second ": ". For example "/usr/bin/tool: no such file: x\nmore" gives "no such file". Null
	 * input returns null, and any exception is logged and whatever msgData holds at that point is
	 * returned.
	 */
	private String translateErrorData(String data)
	{
		String msgData= data;
		try
		{
			if (data!=null)
			{
				// The pattern splits on both CRLF and LF, so Windows and Unix output both work;
				// split never returns null and gives at least one element.
				String[] lines = data.split("\\r?\\n");
				if (lines!=null)
				{
					msgData = lines[0];
					if (msgData.contains("/usr/"))
					{
						String[] parts = msgData.split(": ");
						// Only a line with at least one ": " separator is cut; otherwise the whole
						// first line is kept.
						if (parts!=null && parts.length > 1)
						{	
							msgData = parts[1];
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// The value returned is the partly reduced text reached before the failure.
			logger.info("Unable to format error"+e.getMessage());
		}
		return msgData;
	}

	/** Uploads the file from Host to Guest or local to remote for WinRM
	 * 
	 * @param fromDirPath Source path
	 * @param fromFileName Source file name
	 * @param toDirPath Destination path
	 * @param toFileName Destination file name
	  * @throws Exception 
	 */
	@Override
	public void deliver(String fromDirPath, String fromFileName, String toDirPath, String toFileName, Map<String, String> xOpts) throws Exception {

		// Both the "executeTimeout" option and the guest path are read here, so xOpts must not be
		// null. A non-numeric "executeTimeout" throws NumberFormatException before any transfer
		// starts.
		String parms = String.format("%s, %s, %s, %s", fromDirPath, fromFileName, toDirPath, toFileName);

		logger.info("Deployer.{}({}) method called...", "deliver", parms);

		// Carries the instance's stored fingerprint, not the per-call option that execute(command,
		// xOpts) reads.
		ExecuteRequest executeRequest  = new ExecuteRequest(deployerConfig, this.username, this.password, this.targetHostname, this.getSecurityProtocol(), this.getWinRMPort(), this.getInstance(), this.ecxAddress, this.getSslCertFingerPrint());
		
		String localFilePath = "";

		// Retry is turned on for uploads only; retrieve builds its request without this setting.
		executeRequest.setRetryFailure(true);
	
		if (xOpts.get("executeTimeout") != null)
		{
			long val = Long.parseLong(xOpts.get("executeTimeout"));			
    		executeRequest.setExecuteTimeout(val);
		}

		// Applies the configured WinRM upload timeout to this request.
		setUploadTimeoutByPref( executeRequest );
		
		// The host path is joined with "/" and the guest path with "\", since the two sides use
		// different path styles.
		localFilePath = fromDirPath + "/" + fromFileName;
		logger.info("Deliver from {} to {}",localFilePath, toDirPath + "\\" + toFileName);
		// The same xOpts map goes on to WinRM.deliver, where keys such as "overwrite",
		// "renameAfterUpload", "createParentDirectories" and "extract" come from the callers.
		OperationStatus status = WinRM.deliver(executeRequest, localFilePath, toDirPath, toFileName,xOpts);

		// Any non-zero result is an error, reported with the first line of the result data as
		// reduced by translateErrorData.
		if (status.getResultCode() != 0) {
			throw new Exception("Unable to deliver file " + toDirPath + "\\" + toFileName + " on guest. Error "+translateErrorData(status.getResultData()));
		}
	}

	/**
	 * Unlike deliver, a non-zero result code is only logged and the status is returned, so callers
	 * must check the result code themselves. Only exceptions from WinRM.retrieve are wrapped, with
	 * the host name added and the cause kept.
	 */
	@Override
	public OperationStatus retrieve(String fromDirPath, String fromFileName, String toDirPath, String toFileName, Map<String, String> xOpts) throws Exception {

		String parms = String.format("%s, %s, %s, %s", fromDirPath, fromFileName, toDirPath, toFileName);

		logger.info("Deployer.{}({}) method called...", "retrieve", parms);

        ExecuteRequest executeRequest = new ExecuteRequest(this.deployerConfig,
                this.username, this.password, this.targetHostname,
                this.getSecurityProtocol(), this.getWinRMPort(), this.getInstance(),
                this.getEcxAddress(), this.getSslCertFingerPrint() );

    	OptionsUtil.getBooleanOption( new HashMap<>(xOpts), "deleteOnGuest", true, false);

        // The guest file path is joined with a backslash and the local path with "/".
        String guestFilePath = fromDirPath + "\\" + fromFileName;
		String localFilePath = toDirPath + "/" + toFileName;

		logger.info("Retrieve from {} to {}", guestFilePath, localFilePath);

		
        try {
			// xOpts, including any "deleteOnGuest" value, goes straight to WinRM.retrieve.
			OperationStatus status = WinRM.retrieve(executeRequest, guestFilePath, localFilePath, xOpts);

			if (status.getResultCode() != 0) {
				logger.info("Unable to retrieve file " + fromFileName + " from guest. Error "+translateErrorData(status.getResultData()));
			}
			return status;
		} catch (Exception e) {
			throw new Exception("Unable to retrieve file " + fromFileName +
					" from " + this.targetHostname + ". e=" + e, e);
		}
    }

    /**
     * This routine will check if a process with the given image name is running on the guest
     */
    protected boolean isServiceInstalled(String processName) throws Exception {
        // Runs tasklist filtered by image name in list format and returns true as soon as any
        // output line contains the name, ignoring case. For "agent.exe" the command is tasklist
        // /FI "IMAGENAME EQ agent.exe" /FO:list. Errors whose message contains
        // "WinRMAuthorizationError" are rethrown, so bad credentials stop the constructor; any
        // other error is logged as a warning and gives false, which makes checkService attempt an
        // install.
        boolean bAcive = false;

        try {
            ExecuteRequest executeRequest = new ExecuteRequest(
                    this.deployerConfig, this.username, this.password,
                    this.targetHostname, this.getSecurityProtocol(),
                    this.getWinRMPort(), this.getInstance(), this.getEcxAddress(),
                    this.getSslCertFingerPrint());

            String cmd = "tasklist /FI \"IMAGENAME EQ " + processName + "\" /FO:list";

            // The status timeout and the configured WinRM error retry count and interval bound how
            // long this one query can take.
            executeRequest.setExecuteTimeout(WinRMDeployer.STATUS_TIMEOUT);
            executeRequest.setWinRMErrorRetryCount( this.deployerConfig.getWinrmErrorRetryCount() );
            executeRequest.setWinRMErrorRetryIntervalSec( this.deployerConfig.getWinrmErrorRetryIntervalSec() );

            OperationStatus status = WinRM.execute(executeRequest, cmd);

            logger.info("Status output " + status.getResultData() );
            // tasklist output lines end in CRLF; the pattern also accepts plain LF.
            String[] output = status.getResultData().split("\\r?\\n");

            for (String line : output) {
                if ( line.toUpperCase().contains(processName.toUpperCase())) {
                    logger.info("Status processName " + line );
                    return true;
                }
            }

        } catch (Exception e) {
            if (e.getMessage().contains("WinRMAuthorizationError") ) {
                throw e;
            }
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                    LogMessages.ISSERVICEINSTALLED_ERROR, new Object[] { e });
        }

        return bAcive;
    }
    
	/**
	 * Tries up to getConnectionRetries() times. A PID of "-1" returns false at once, before any
	 * remote call. Each attempt runs tasklist for the PID. The process counts as active only when
	 * some line contains the PID and some line, not necessarily the same one, contains the image
	 * name; a null image name drops that check. Both tests are substring matches ignoring case. A
	 * query that answers without a match returns false. If every attempt throws, an XSBException
	 * carries the last error message, and with zero retries the loop never runs and that exception
	 * is thrown with an empty message.
	 */
	protected boolean isProcessActive(String processId, String imageName) {
		// Set once the guest answered the query
		boolean bChecked = false;

		String lastErrorMessage = "";
		int i = 0;
		for (i = 0; i < this.deployerConfig.getConnectionRetries(); ++i) {
			try {
				
				// Inside the loop, so even with retries "-1" returns false before a request is
				// built.
				if ( processId.equalsIgnoreCase("-1")) {
					return false;
				}

				ExecuteRequest executeRequest = new ExecuteRequest(
						this.deployerConfig, this.username, this.password,
						this.targetHostname, this.getSecurityProtocol(),
						this.getWinRMPort(), this.getInstance(), this.getEcxAddress(),
						this.getSslCertFingerPrint());

				// Same list-format tasklist query as retrieveImageName, filtered by PID instead of
				// image name.
				String cmd = "tasklist /FI \"PID EQ " + processId + "\" /FO:list";

				executeRequest.setExecuteTimeout(WinRMDeployer.STATUS_TIMEOUT);
				executeRequest.setWinRMErrorRetryCount( this.deployerConfig
						.getWinrmErrorRetryCount() );
				executeRequest.setWinRMErrorRetryIntervalSec( this.deployerConfig
						.getWinrmErrorRetryIntervalSec() );

				OperationStatus status = WinRM.execute(executeRequest, cmd);

				logger.info("Status output " + status.getResultData() );
				String[] output = status.getResultData().split("\\r?\\n");
				
				Boolean pidStatus = false;
				Boolean imageNameStatus = false;
				for (String line : output) {
					if (imageName != null) {
						if ( line.toUpperCase().contains(imageName.toUpperCase())) {
							logger.info("Status imageName " + line );
							imageNameStatus = true;
						}
					} else {
						// Ignore imageNameStatus
						imageNameStatus = true;
					}

					if ( line.toUpperCase().contains(processId.toUpperCase())) {
						logger.info("Status processId " + line );
						pidStatus = true;
					}
				}
				
				// A reply without both matches means the guest answered, so bChecked is set and
				// the loop ends without retrying.
				if (imageNameStatus && pidStatus) {
					// Found service running
					return true;
				} else {
					// Service not found on the list
					bChecked = true;	
					break;
				}

			} catch (Exception e) {
				// Only exceptions lead to another attempt; a plain "not found" reply never does.
				logger.info("isProcessActive failed. Error: " + e.getMessage());
				lastErrorMessage = e.getMessage();
				try {
					// Attempts are 10 seconds apart, so a dead connection costs about
					// getConnectionRetries() × 10 s before the XSBException. An interrupt cuts
					// only the current pause short.
					Thread.sleep(10000); // 10 seconds
				} catch (java.lang.InterruptedException ie) {
					// ignore it
				}
			}
		}
		
		if (!bChecked) {
			throw new XSBException("isProcessActive failed. Error: " + lastErrorMessage );
		}
		
		// Process is no longer running
		return (false);
	}

    /**
     * Fetches <install dir>\<company>\<product>\.version into the host working directory as
     * <uniqueID>.version, reads it as JSON into agentVersion, and compares its version with the
     * guest apps version, ignoring case. An exception from retrieve returns false at once. A file
     * that cannot be read or parsed leaves the version empty, which also returns false, so
     * checkService then reinstalls the agent.
     */
    protected boolean isLatestServiceInstalled(String processName) {

        ExecuteRequest executeRequest = new ExecuteRequest(this.deployerConfig,
                this.username, this.password, this.targetHostname,
                this.getSecurityProtocol(), this.winRMPort, this.getInstance(),
                this.getEcxAddress(), this.getSslCertFingerPrint() );
        
        // The install directory, company name and product name come from the request input, so the
        // guest path matches the one remove and exportCertificate build.
        String versionFileDirectory = executeRequest.getInput().getInstallDir() + "\\" + executeRequest.getInput().getInstallCompanyName() + "\\" + executeRequest.getInput().getInstallProductName();
        
        Map<String, String> xOpts = new HashMap<>();
        // Passed through to WinRM.retrieve with the value "false".
        xOpts.put("deleteOnGuest", "false");
        String version = "";
        
        try {
        	retrieve(versionFileDirectory, ".version", executeRequest.getInput().getWorkingDirHost(), executeRequest.getInput().getUniqueID() + ".version", xOpts);
            ObjectMapper mapper = new ObjectMapper();
            try {
            	// retrieve does not throw on a non-zero result, so a missing guest file shows up
            	// here as a failure to read the local file.
            	agentVersion = mapper.readValue(new File( executeRequest.getInput().getWorkingDirHost() + "/" +executeRequest.getInput().getUniqueID() + ".version"), AgentVersion.class);
            	version = agentVersion.getVersion();
            } catch( Exception e ) {
            	logger.info("Unable to determine guest agent version");
            }
        } catch  (Exception e) {
        	logger.info("Guest agent version unknown");
        	return false;
        }
        
        this.rpmVersion = DeployerHelper.getRPMGuestAppsVersion();
		// For example guest "2.1" against "2.1" is up to date. An empty or different version
		// returns false and logs the target version.
		if ( version.isEmpty() || !version.equalsIgnoreCase(this.rpmVersion )) {
			logger.info("Updating agent on guest " + this.guestFQDN + " to version " + this.rpmVersion );
			return false;
		} else {
			logger.info("Guest agent is at latest version " + this.rpmVersion );
			return true;
		}
    }

	/**
	 * Writes config.json (guest working directory with a trailing backslash, service short name)
	 * and a version file marked latest and upgrade-aware with the guest apps version. It then
	 * uploads them with agent.zip into the guest staging directory. If any of those three uploads
	 * throws, it falls back to uploading sppagent.exe under the configured exe name together with
	 * the version and config files; a failure there propagates. All uploads use overwrite,
	 * rename-after-upload and create-parent-directories.
	 */
	protected void deliverService() throws Exception {
        ExecuteRequest request = new ExecuteRequest(this.deployerConfig,
                this.username, this.password, this.targetHostname,
                this.getSecurityProtocol(), this.getWinRMPort(), this.getInstance(),
                this.getEcxAddress(), this.getSslCertFingerPrint());
        
        Map<String, String> xOpts = new HashMap<>();

        xOpts.put("overwrite", "true");
        xOpts.put("renameAfterUpload", "true");
        xOpts.put("createParentDirectories", "true");

        try {

            new ExecuteRequest(this.deployerConfig, this.username, this.password, this.targetHostname, this.getSecurityProtocol(), this.getWinRMPort(), this.getInstance(), this.getEcxAddress(), this.getSslCertFingerPrint());
            
	        // Host directory that holds both agent.zip and sppagent.exe.
	        final String optDir = this.deployerConfig.getEcxGuestToolsPath() + "/windows/x64/agent";
	        
	        ECXAgentConfiguration config = new ECXAgentConfiguration();
	        // The trailing backslash is part of the value written to config.json.
	        config.getGuestSettings().setWorkingDirGuest( request.getInput().getWorkingDirGuest() + "\\");
	        config.getGuestSettings().setServiceName(request.getInput().getServiceShortName());
	        // Written to the host working directory; the deliver calls below upload it from there.
	        DeployerHelper.writeConfiguration( request.getInput().getWorkingDirHost() + "/"+"config.json",request, config);
	        
	        // Loaded only when no earlier step has set it.
	        if ( this.rpmVersion == null ) 
	    	    this.rpmVersion = DeployerHelper.getRPMGuestAppsVersion();
		    
		    
		    if (this.agentVersion==null)
		    	this.agentVersion = new AgentVersion();
	        // The version file written below always states the host's guest apps version, marked
	        // latest and upgrade-aware.
	        this.agentVersion.setLatest(true);
	        this.agentVersion.setVersion(this.rpmVersion);
	        this.agentVersion.setUpgradeAware(true);

	        DeployerHelper.writeVersion( request.getInput().getWorkingDirHost() + "/"+"version", this.agentVersion);

	        // Every file in both branches lands in this staging directory, which installService
	        // reads from and checkService later removes.
	        String stagingDirectory = request.getInput().getWorkingDirGuestStaging();
	        
	        ArrayList<ZipInput> files = new ArrayList<ZipInput>();
	        files.add( new ZipInput( optDir + "/sppagent.exe", optDir));
	        files.add( new ZipInput( request.getInput().getWorkingDirHost() + "/"+"config.json",request.getInput().getWorkingDirHost()));
	        	        
	        // Try deliver zip
	        try {	
		        // Deliver config and version as separate files
	        	deliver(request.getInput().getWorkingDirHost() + "/", "config.json", stagingDirectory, "config.json",xOpts);
	        	deliver(request.getInput().getWorkingDirHost() + "/", "version", stagingDirectory, ".version",xOpts);
		        
		        // Deliver agent zip file
		        xOpts.put("extract", "true");
		    	// "extract" is added after config.json and .version were sent, so only the zip
		    	// upload asks for extraction, under the name <uniqueID>_agent.zip.
		    	deliver(optDir + "/", "agent.zip", stagingDirectory, request.getInput().getUniqueID() + "_agent.zip",xOpts);
			
				logger.info("Service delivered. Ready for installation");
			} catch (Exception e) {
				// Deliver as individual binary
				xOpts.put("extract", "false");
				// Runs when any of the three uploads above threw. "extract" is set to false, and
				// the version and config files are sent again whether or not they arrived before,
				// so all three files are present with the exe.
				deliver(optDir, "sppagent.exe", stagingDirectory, this.deployerConfig.getExeName(),xOpts);
		        deliver(request.getInput().getWorkingDirHost() + "/", "version", stagingDirectory, ".version",xOpts);
		        deliver(request.getInput().getWorkingDirHost() + "/", "config.json", stagingDirectory, "config.json",xOpts);

				logger.info("Service delivered. Ready for installation");
			}
			
		} catch (Exception e) {
			throw e;
		}
		
	}
	
	/**
	 * Writes the request as <uniqueID>.json on the host and uploads it to the guest staging
	 * directory. It then runs <staging>\<exe> -i -f <staging>\<uniqueID>.json with the 3-minute
	 * install timeout. sppcmd.log is fetched back to the host before the result is checked, so the
	 * log is there even when the install failed. A non-zero result code throws with
	 * WinRM.translateError's text.
	 */
	private void installService() throws Exception {
		
        ExecuteRequest request = new ExecuteRequest(this.deployerConfig,
                this.username, this.password, this.targetHostname,
                this.getSecurityProtocol(), this.getWinRMPort(), this.getInstance(),
                this.getEcxAddress(), this.getSslCertFingerPrint());
        
		long epoch = System.currentTimeMillis() / 1000L;

		// create encrypted password
		cipherPassword = AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + this.getPassword());
		this.setCipherPassword(cipherPassword);
		
		// The agent is pointed at the same staging path that the JSON below is uploaded to.
		String inputFile = request.getInput().getWorkingDirGuestStaging() + "\\" + request.getInput().getUniqueID() + ".json";
		String argument = " -i -f " + inputFile;

		request.getInput().setArgument(argument);

		if ( this.rpmVersion == null ) 
	    	this.rpmVersion = DeployerHelper.getRPMGuestAppsVersion();
		
	    // Set before the JSON is written from the request at the writeJsonConfiguration call.
	    request.getInput().setAgentVersion(this.rpmVersion);

		// The exe is run from the staging directory, not from the install directory that remove
		// uses.
		String programPath = request.getInput().getWorkingDirGuestStaging() + "\\" + request.getInput().getServiceExeName();
		String cmd = programPath + argument;
		Map<String, String> xOpts = new HashMap<>();

		xOpts.put("overwrite", "true");
		
		DeployerHelper.writeJsonConfiguration(request.getInput().getWorkingDirHost() + "/" + request.getInput().getUniqueID()+".json", request);
		deliver(request.getInput().getWorkingDirHost() + "/", request.getInput().getUniqueID() + ".json", request.getInput().getWorkingDirGuestStaging(), request.getInput().getUniqueID() + ".json",xOpts);
				
		// Applied only to the install command; the JSON upload before it uses deliver's own
		// timeouts.
		request.setExecuteTimeout(WinRMDeployer.INSTALL_TIMEOUT);

		OperationStatus status = WinRM.execute(request, cmd);
		
		// Grab install log from guest
		String installLog = "sppcmd.log";
		// A retrieve that does not succeed is only logged as a warning here, so a missing log
		// never hides the install's own result code.
		try {
			this.retrieve(request.getInput().getWorkingDirGuestStaging(), installLog, request.getInput().getWorkingDirHost(), installLog, xOpts);
		} catch ( Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.UNABLE_GET_INSTALLATION_LOG_ERROR.toString(), new Object[] { e.getMessage() });
		}
		
		// Checked after the log retrieval, so the log fetch runs for both outcomes.
		if (status.getResultCode() != 0) {
			throw new Exception(String.format("Service installation failed. %s",WinRM.translateError((int) status.getResultCode())));
		}		

	}
	
	/** Pushes the SPP certificate to the Windows server and imports it into the trusted root store
	 * @throws Exception */
	private void exportCertificate() throws Exception{		
		// Reads the local certificate and, if it contains a private key, writes a copy without the
		// key under /tmp. That certificate is uploaded as ecx-beta.crt into the guest's install
		// bin directory and added to LocalMachine\Root with PowerShell Import-Certificate. Success
		// requires a good scan and an import result of 0; any other outcome throws "Service
		// installation failed." with the scan error, the translated result code, or a generic
		// message, in that order.
		logger.info("exportCertificate(): Pushing SPP certificate to Windows host");
        ExecuteRequest request = new ExecuteRequest(this.deployerConfig,
                this.username, this.password, this.targetHostname,
                this.getSecurityProtocol(), this.getWinRMPort(), this.getInstance(),
                this.getEcxAddress(), this.getSslCertFingerPrint());

		long epoch = System.currentTimeMillis() / 1000L;

		// create encrypted password
		cipherPassword = AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + this.getPassword());
		this.setCipherPassword(cipherPassword);

		if ( this.rpmVersion == null ) 
	    	this.rpmVersion = DeployerHelper.getRPMGuestAppsVersion();
		
	    // Recorded on the request input of the same request that runs the import command.
	    request.getInput().setAgentVersion(this.rpmVersion);
		/** Location on the windows server where the certificate will be dropped*/
		String programPath = request.getInput().getInstallDir() + "\\" + request.getInput().getInstallCompanyName() + "\\" + request.getInput().getInstallProductName() + "\\bin\\";
		/** Powershell command to register the SPP certificate on the windows server */
		String certImportCmd = "powershell.exe Import-Certificate -FilePath \\'" + programPath +"ecx-beta.crt\\' -CertStoreLocation Cert:\\LocalMachine\\Root\\ ";
		// Docker installs keep the certificate in a different location
		String sppCertPath=null;
		String sppCertFile=null;
		//Certificate file might contain a private key. We must scan for it. If it does have one. We need to strip it out and only use the public key component
		Boolean certificateRC=true;
		String certificateErrorMsg=null;
		CertificateUtilities certUtils = new CertificateUtilities();
		boolean containPrivateKey=false;
		// The directory that receives the copy without the private key.
		String strippedLocation="/tmp";
		String pathToDeliverFrom=null;
		
		//Is this a docker install
		if (HostUtils.isDockerDeployment()) {
			logger.info("exportCertificate(): This is a docker deployment");
			sppCertPath="/etc/ingress-tls/";
			sppCertFile="tls.crt";
			
		}else {
			logger.info("exportCertificate(): This is a standard deployment");
			sppCertPath="/opt/virgo/configuration/";
			sppCertFile="ecx-beta.crt";
		}
		
		logger.info("exportCertificate(): Scanning Certificate '"+sppCertPath+sppCertFile+"' for a private key");
		try {
			// A false return means the file could not be scanned, which ends in an error; only a
			// successful scan makes ContainsPrivateKey meaningful.
			if (certUtils.ScanCertificateForPrivateKey(sppCertPath+sppCertFile) ) {
				containPrivateKey =certUtils.ContainsPrivateKey();
				if (containPrivateKey) {
					logger.info("exportCertificate(): certificate contains a private key, removing");
					if (certUtils.StripPrivateKeyFromCertificate( sppCertPath+sppCertFile, strippedLocation, sppCertFile)) {
						// The stripped copy's directory becomes the upload source in place of the
						// original directory, and the file name stays the same.
						pathToDeliverFrom=certUtils.GetFullDestPath();
						logger.info("exportCertificate(): Certificate without private key written to '"+pathToDeliverFrom+sppCertFile+"'");
					}else {
						certificateErrorMsg=String.format("Error Removing private key from Certificate '%s'",sppCertPath+sppCertFile);
						throw new Exception(certificateErrorMsg );
					}
				}else {
					//There was no private key found so we are sending our standard one
					pathToDeliverFrom=sppCertPath;
				}
			}else {
				certificateErrorMsg=String.format("Error Scanning Certificate. '%s'",sppCertPath+sppCertFile);
				throw new Exception(certificateErrorMsg );
			}
		} catch (Exception e) {
			// Any failure in this block stops the upload and import. certificateErrorMsg is set
			// only for the two errors thrown here; an exception from CertificateUtilities itself
			// leaves it null, and the method then ends with the generic message.
			certificateRC =false;
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.GUEST_SERVICE_DATE_UNABLE_INSTALL_UPDATE.toString(), new Object[] { e.getMessage() });
			
		}
		
		
		Map<String, String> xOpts = new HashMap<>();

		xOpts.put("overwrite", "true");
		xOpts.put("renameAfterUpload", "true");
		// Parent directories are not created, so the bin directory under the install path has to
		// exist on the guest already.
		xOpts.put("createParentDirectories", "false");
		OperationStatus status=null;
		if (certificateRC) {
			try {
				//Only want a single thread processing the certificate registration at a time
				synchronized(certificateLock)
				{
					logger.info("exportCertificate(): deploying certificate '"+pathToDeliverFrom+sppCertFile+"'");
					deliver(pathToDeliverFrom, sppCertFile, programPath, "ecx-beta.crt",xOpts);  
					request.setExecuteTimeout(WinRMDeployer.INSTALL_TIMEOUT);
					
					// The import uses the 3-minute install timeout set on the request just before.
					status = WinRM.execute(request, certImportCmd);
				}//end of synchronized block
			} catch ( Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.GUEST_SERVICE_DATE_UNABLE_INSTALL_UPDATE.toString(), new Object[] { e.getMessage() });
			}
		}
		
		// Success needs all three: a good scan, a status that exists, and result code 0.
		if (certificateRC && status != null && status.getResultCode() == 0) {
		//we can exit
		return;
		 
		}else {
			
			//Something has failed 
			/** Null check not fatal possible that status was never set*/
			String errMsg;
			// A scan error message is reported first, then the translated import result code, then
			// the generic text when neither exists.
			if (certificateErrorMsg!=null) {
				errMsg=certificateErrorMsg;
				
			}else if (status!=null) {
				errMsg=WinRM.translateError((int) status.getResultCode());
			}else {
				errMsg="Unable to deploy certificate";
			}
		throw new Exception(String.format("Service installation failed. %s",errMsg ));
			
		}
	}

	/**
	 * If the agent exe is not running on the guest, it checks for a Kerberos realm, then delivers
	 * and installs the agent; install failures propagate, while failure to remove the staging
	 * directory is only logged. If the agent is running but isLatestServiceInstalled reports it
	 * out of date, it delivers and installs again, logging any failure and keeping the existing
	 * agent. In all three cases exportCertificate runs afterwards, and its failure is only logged.
	 */
	protected void checkService() throws Exception {

        // Used only to build the staging directory path for removal.
        ExecuteRequest installRequest = new ExecuteRequest(this.deployerConfig,
                this.username, this.password, this.targetHostname,
                this.getSecurityProtocol(), this.getWinRMPort(), this.getInstance(),
                this.getEcxAddress(), this.getSslCertFingerPrint());

		// Check if service is installed
        if (!isServiceInstalled(this.deployerConfig.getExeName())) {

			// if get kerberos and no realm then error
            if (this.getRealm()==null && this.getSecurityProtocol() == SecurityProtocol.KERBEROS) {
                // Kerberos needs the realm that the constructor takes from a user@REALM name, so
                // this stops before any files are sent.
                throw new Exception(
                        "No realm specified. User name should be in Principal Name Format e.g. user@REALM.COM");
            }
	     	
			// Install service and start 
			logger.info("Service is not installed ... installing now");
			
			try {
				// The delivery must come first: installService runs the exe and reads the JSON
				// from the staging directory that deliverService fills.
				deliverService();		
				installService();						
			} catch (Exception e) {
				throw e;
			}
						
			Map<String, String> xOpts = new HashMap<>();
			// The staging directory is removed recursively after a fresh install.
			xOpts.put("removeRecursively", Boolean.TRUE.toString());

            try {
                removeDirectory(installRequest.getInput().getWorkingDirGuestStaging(), xOpts);
            } catch (Exception error) {

                // Uses the localized message unless it is null or blank, in which case the
                // exception's toString is used, so the warning is never empty.
                String errorString;
                if (error.getLocalizedMessage() != null) {
                    if (!error.getLocalizedMessage().trim().isEmpty()) {
                        errorString = error.getLocalizedMessage();
                    } else {
                        errorString = error.toString();
                    }
                } else {
                    errorString = error.toString();
                }

                // Log warning with file name
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                        LogMessages.GUEST_SERVICE_DATE_UNABLE_INSTALL_UPDATE,
                        new Object[] { guestFQDN, errorString });
                logger.info("error: ", error);

            }

        } else {
			logger.info("Service already installed");
            // Only called when the exe is already running; a false result, including a version
            // that cannot be read, triggers a reinstall.
            if (!isLatestServiceInstalled(this.deployerConfig.getExeName())) {
				// Service already installed so reinstall newer version
				try {
					deliverService();					
					installService();					
					Map<String, String> xOpts = new HashMap<>();
					// Here the staging directory is removed with an empty options map, without
					// "removeRecursively".
					removeDirectory(installRequest.getInput().getWorkingDirGuestStaging(), xOpts);
				} catch (Exception error) {
                    String errorString;
                    if (error.getLocalizedMessage() != null) {
                        if (!error.getLocalizedMessage().trim().isEmpty()) {
                            errorString = error.getLocalizedMessage();
                        } else {
                            errorString = error.toString();
                        }
                    } else {
                        errorString = error.toString();
                    }

                    // Log warning with file name
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                            LogMessages.UNABLE_UPDATE_AGENT_GUEST_LAST,
                            new Object[] { guestFQDN, errorString });
                    // An upgrade failure is not fatal; the agent already on the guest stays in
                    // use.
                    logger.info(
                            "Using existing agent on guest", error);
				}
			} 
        }
		// Exporting certificate after installing the agent
		try {
			// Runs after the install and upgrade branches and also when nothing needed installing.
			exportCertificate();
		} catch (Exception error) {

			String errorString;
			if (error.getLocalizedMessage() != null) {
				if (!error.getLocalizedMessage().trim().isEmpty()) {
					errorString = error.getLocalizedMessage();
				} else {
					errorString = error.toString();
				}
			} else {
				errorString = error.toString();
			}

			// Log warning with file name
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_UPDATE_AGENT_GUEST_LAST,
					new Object[] { guestFQDN, errorString });
			logger.info("Failed to push SPP Certificate", error);
        }

	}

	/**
	 * Sets the guest working directory to <tools dir>\<prefix>\temp\input, writes the request JSON
	 * on the host and uploads it there as <uniqueID>_SYSTEM.json. It then switches the guest
	 * directory to ...\temp\output and makes two attempts to fetch <uniqueID>.PID. The trimmed
	 * file content is parsed as the PID, and the image name comes from retrieveImageName. The
	 * request is left pointing at the output directory, which checkStatus and the cleanup methods
	 * then read from.
	 */
	protected OperationStatus executeCommand(ExecuteRequest request) throws Exception {
		
		Map<String, String> xOpt = new HashMap<>();

		OperationStatus status = new OperationStatus();

		// The input directory must be set before the JSON is written, so the uploaded file records
		// it.
		request.getInput().setWorkingDirGuest(this.deployerConfig.getWindowsGuestToolsWorkingDir() + "\\" + this.deployerConfig.getEcxToolsPrefix() + "\\temp\\input");
		DeployerHelper.writeJsonConfiguration(request.getInput().getWorkingDirHost() + "/" + request.getInput().getUniqueID()+".json", request);		
		xOpt.put("renameAfterUpload", "true");

		// renameAfterUpload is set so the file appears under its final _SYSTEM.json name.
		deliver(request.getInput().getWorkingDirHost()+ "/", request.getInput().getUniqueID()+".json",request.getInput().getWorkingDirGuest(),request.getInput().getUniqueID() + "_SYSTEM.json",xOpt);

		// Switched only after the upload; everything that follows reads from the output directory.
		request.getInput().setWorkingDirGuest(this.deployerConfig.getWindowsGuestToolsWorkingDir() + "\\" + this.deployerConfig.getEcxToolsPrefix() + "\\temp\\output");
		Map<String, String> xOpts = new HashMap<>();
    	xOpts.put ("deleteOnGuest", "false");

    	String lastError = "";
    	boolean bFoundPid = false;
    	int i = 0;
		// Two attempts with no pause between them. The loop stops early once the local PID file
		// exists and is not empty.
		for (i = 0; i < 2; ++i) {

	        try {
		
				logger.info("Retrieving PID {} {} method called...", request.getInput().getWorkingDirGuest(), request.getInput().getUniqueID()+".PID");
				ExecuteRequest executeRequest = new ExecuteRequest(this.deployerConfig, this.username, this.password, this.targetHostname, this.getSecurityProtocol(), this.getWinRMPort(), this.getInstance(), this.getEcxAddress(), this.getSslCertFingerPrint() );
		
		
				String guestFilePath = request.getInput().getWorkingDirGuest() + "\\" + request.getInput().getUniqueID()+".PID";
				String localFilePath = request.getInput().getWorkingDirHost() + "/" +	request.getInput().getUniqueID()+".PID";
		
				logger.info("Retrieve from {} to {}", guestFilePath, localFilePath);

				status = WinRM.retrievePid(executeRequest, guestFilePath, localFilePath, xOpts);
						
				Path path = FileSystems.getDefault().getPath(request.getInput().getWorkingDirHost(), request.getInput().getUniqueID()+".PID");		
				// Success is judged by the local file, not by the status code of retrievePid.
				if (Files.exists(path) && Files.size(path) > 0) {
					bFoundPid = true;
					break;
				}
	        } catch (Exception e ) {
	        	lastError = e.getMessage();
	        	logger.info("Unable to retrieve PID file. Attempt {}. Error {}",i, e.getMessage());
	        }
		}
		if ( !bFoundPid) {
        	logger.info("Unable to retrieve PID file. Error {}", lastError);
            // Thrown when neither attempt produced a non-empty local PID file; the message names
            // the configured service long name.
            throw new Exception("Unable to determine application PID. Please check that the \"" + this.deployerConfig.getServiceLongName() + "\" is running on the guest"); 
		}

		String PID = "";
		
		// All lines are joined with line separators and the result is trimmed, so "4312\r\n" gives
		// "4312". Content that is not a number makes Long.parseLong throw NumberFormatException to
		// the caller.
		BufferedReader br = new BufferedReader(new FileReader(request.getInput().getWorkingDirHost() + "/" +	request.getInput().getUniqueID()+".PID"));
	    try {
	        StringBuilder sb = new StringBuilder();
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

		logger.info("Found PID {} ...", PID);
		
		request.getOutput().setPid(Long.parseLong(PID));
		// May be null, in which case isProcessActive matches on the PID alone.
		request.getOutput().setImageName(retrieveImageName(PID));

        // Returns the status of the last retrievePid call.
        return status;
	}

	/**
	 * Fills a service-mode request: the command goes in as the argument, and the key, handle and
	 * phrase are encrypted with the current epoch seconds. It starts the command with
	 * executeCommand and then calls checkStatus every 10 seconds until the state is no longer
	 * ACTIVE. It finally cleans up, where failures are only logged, and returns the final status
	 * with the host log directory. Errors while starting or monitoring are wrapped with the
	 * original as cause.
	 */
	@Override
	public OperationStatus execute(String command) throws Exception {
		
		OperationStatus status = new OperationStatus();
		
		ExecuteRequest request = new ExecuteRequest(this.deployerConfig, this.username, this.password, this.targetHostname, this.getSecurityProtocol(), this.getWinRMPort(), this.getInstance(), this.getEcxAddress(), this.getSslCertFingerPrint());
		
		String logDir = request.getInput().getWorkingDirHost();
		status.setLogDir(logDir);
		logger.info("Deployer log directory: "+ this.deployerConfig.getTemporaryWorkingDirectoryHost());

		try {
			// One epoch value is shared by the key, handle and phrase of this request.
			long epoch = System.currentTimeMillis() / 1000L;
			request.getInput().setService(true);
			request.getInput().setCommand("");
			request.getInput().setArgument(command);
			request.getInput().setKey(AESSimple.encrypt("<COMMAND_KEY>",Long.toString(epoch) + "<COMMAND_SECRET>"));	

			request.getInput().setInstallDir(this.deployerConfig.getInstallDir());
			request.getInput().setInstallProductName(this.deployerConfig.getInstallProductName());

			request.getInput().setServiceShortName(this.deployerConfig.getServiceShortName());
			request.getInput().setServiceLongName(this.deployerConfig.getServiceLongName());
			request.getInput().setInstallCompanyName(this.deployerConfig.getInstallCompanyName());
			
			// For type "SYSTEM" the handle and phrase encrypt the fixed values "SYSTEM" and
			// "NOPWD"; any other type encrypts the stored user name and password.
			if (request.getInput().getType().equalsIgnoreCase("SYSTEM")) {
			request.getInput().setHandle(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + "SYSTEM"));
			request.getInput().setPhrase(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + "NOPWD"));
			} else {
				request.getInput().setHandle(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + getUsername()));
				request.getInput().setPhrase(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + getPassword()));
			}
			request.getInput().setServiceExeName(this.deployerConfig.getExeName());
			
			// Fills the request output with the PID and image name that checkStatus uses below.
			executeCommand(request);
		
		} catch (Exception e) {
			throw new Exception(String.format("Exception in execute: %s", e.getMessage()), e);
		}

		if (status.getResultCode() != 0) {
			throw new Exception(getClass().getName() + " : Exception in launching execute command");
		}

		try {

			logger.info("Starting executeMonitor for thread {}", request.getOutput().getPid());

			// The first status check comes only after 10 seconds. Each checkStatus call can itself
			// take up to getConnectionRetries() × 10 s when the guest does not respond.
			do {
				Thread.sleep(10000); // 10 seconds

				status = checkStatus(request);

			} while (status.getState().equals(OperationStatus.OperationState.ACTIVE));

			// overwrite log dir
			status.setLogDir(logDir);
		} catch (Exception e) {
			throw new Exception(String.format("%s : Exception in executeMonitor error: %s", getClass().getName(), e.getMessage()), e);
		}

		try {
			// Cleanup failures are logged as warnings and never replace the command's result.
			executeCleanup(request);
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.EXECUTECLEANUP_ERROR, new Object[] { e });
		}
		return status;
	}

	/**
	 * When host cleanup is off, it copies back .ecxlog (only for non-service requests), .PID and
	 * .stdout with deleteOnGuest true. When guest cleanup is on, it removes the guest working
	 * directory recursively. When host cleanup is on, it deletes the local <uniqueID>.json and the
	 * host working directory if that is then empty. Any failure is rethrown wrapped with the class
	 * name.
	 */
	protected void executeCleanup(ExecuteRequest request) throws Exception {

		Map<String, String> xOpts = new HashMap<>();
    	xOpts.put("removeRecursively", "true");
    	xOpts.put("deleteOnGuest", "true");
	
		Path path = FileSystems.getDefault().getPath(request.getInput().getWorkingDirHost(), request.getInput().getUniqueID()+".json");		

		try  {
			if (!this.deployerConfig.isCleanUpHost()) {
				if (!request.getInput().isService()) {
                    // A non-zero result from retrieve is only logged, so a missing file does not
                    // stop the next retrieval.
                    retrieve(request.getInput().getWorkingDirGuest(),
                            request.getInput().getUniqueID() + ".ecxlog",
                            request.getInput().getWorkingDirHost(),
                            request.getInput().getUniqueID() + ".ecxlog",
                            xOpts
                            );
				}
                retrieve(request.getInput().getWorkingDirGuest(),
                        request.getInput().getUniqueID() + ".PID",
                        request.getInput().getWorkingDirHost(),
                        request.getInput().getUniqueID() + ".PID",
                        xOpts
                        );
                retrieve(request.getInput().getWorkingDirGuest(),
                        request.getInput().getUniqueID() + ".stdout",
                        request.getInput().getWorkingDirHost(),
                        request.getInput().getUniqueID() + ".stdout",
                        xOpts
                        );
			}
			
			if (this.deployerConfig.isCleanUpGuest()) {
				// Recursive removal happens only when the guest path contains the tools prefix, so
				// a directory outside that prefix is never removed.
				if (request.getInput().getWorkingDirGuest().contains(this.deployerConfig.getEcxToolsPrefix()))
					removeDirectory(request.getInput().getWorkingDirGuest(), xOpts);				
			}

			if (this.deployerConfig.isCleanUpHost()) {
				Files.deleteIfExists(path);
				// remove parent too
				File parentDirectory = new File(request.getInput().getWorkingDirHost());
				// isDirectory is checked first, so list() is only called on a directory; the
				// directory is removed only when nothing is left in it.
				if ( parentDirectory.isDirectory() && parentDirectory.list().length == 0 ) {
				    parentDirectory.delete();
				}
			}
			
		} catch (Exception e) {
			throw new Exception(String.format("%s : executeCleanup failed with: %s", getClass().getName(), e.getMessage()), e);
		}
	}
	
	/**
	 * Runs the command directly over WinRM, not through the guest service. COMMAND_TYPE "cmd" uses
	 * cmd; anything else, or no value, uses PowerShell. Exceptions are logged and rethrown to the
	 * caller.
	 */
	@Override
	public OperationStatus execute(String command, Map<String, String> xOpts) throws Exception {
		// Unlike the other execute overloads, the guest working directory and temporary working
		// directory both come from the "remoteWorkingDirectory" option, which is null when it is
		// absent. xOpts is read directly and must not be null.
		logger.info("To issue remote command " + command);

		OperationStatus status = new OperationStatus();

		ExecuteRequest request = new ExecuteRequest(this.deployerConfig, this.username, this.password, this.targetHostname, this.getSecurityProtocol(), this.getWinRMPort(), this.getInstance(), this.getEcxAddress(), this.getSslCertFingerPrint());

		try {		
			
			String logDir = request.getInput().getWorkingDirHost();
			status.setLogDir(logDir);
			logger.info("Deployer log directory: "+ this.deployerConfig.getTemporaryWorkingDirectoryHost());
			// The encrypted key, handle and phrase use this epoch in the same way as
			// execute(command).
			long epoch = System.currentTimeMillis() / 1000L;
			request.getInput().setService(true);
			request.getInput().setCommand("");
			request.getInput().setArgument(command);
			request.getInput().setKey(AESSimple.encrypt("<COMMAND_KEY>",Long.toString(epoch) + "<COMMAND_SECRET>"));	
			request.getInput().setInstallDir(this.deployerConfig.getInstallDir());
			request.getInput().setInstallProductName(this.deployerConfig.getInstallProductName());
			request.getInput().setServiceShortName(this.deployerConfig.getServiceShortName());
			request.getInput().setServiceLongName(this.deployerConfig.getServiceLongName());
			request.getInput().setInstallCompanyName(this.deployerConfig.getInstallCompanyName());

			// Both guest directory fields take the same option value.
			request.getInput().setWorkingDirGuest(xOpts.get("remoteWorkingDirectory"));
			request.getInput().setTemporaryWorkingDir(xOpts.get("remoteWorkingDirectory"));	
			
			if (request.getInput().getType().equalsIgnoreCase("SYSTEM")) {
            	request.getInput().setHandle(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + "SYSTEM"));
    			request.getInput().setPhrase(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + "NOPWD"));
    		} else {                            	
                request.getInput().setHandle(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + getUsername()));
                request.getInput().setPhrase(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + getPassword()));
    		}

			// A fingerprint in this call's options replaces the one the request got from the
			// instance, for this request only.
			if (xOpts.get( WinRMDeployer.GUEST_PUB_KEY_FINGERPRINT) != null) {
				request.setFingerPrint( xOpts.get( WinRMDeployer.GUEST_PUB_KEY_FINGERPRINT));
			}
			request.getInput().setServiceExeName(this.deployerConfig.getExeName());
		
			// The match ignores case, so "CMD" also selects cmd; anything else, or no value, goes
			// to PowerShell.
			if (xOpts.get("COMMAND_TYPE") != null && xOpts.get("COMMAND_TYPE").equalsIgnoreCase("cmd")) {
				status = WinRM.execute(request, command);
			} else {
				status = WinRM.executePowerShell(request, command);
			}

			logger.info("Command was issued");
						
		} catch (Exception e) {
			logger.info("Exception caught on ps command: ", e);
			throw e;
		}
		return status;
	}

	/**
	 * The caller passes an ExecuteRequest as opControl; any other type fails the cast. The host
	 * working directory is replaced with the configured temporary directory and created, and the
	 * request's security protocol and credential fields are filled. executeCommand then starts the
	 * command and records the PID and image name on that request. The method returns without
	 * waiting; the caller polls checkStatus with the same request and calls cleanup afterwards.
	 */
	@Override
	public OperationStatus execute(String workingDirPath, String command, OperationControl opControl) throws Exception {

		OperationStatus status = new OperationStatus();

		ExecuteRequest request = (ExecuteRequest) opControl;

		// The directory must exist before executeCommand writes the JSON input into it.
		request.getInput().setWorkingDirHost(this.deployerConfig.getTemporaryWorkingDirectoryHost());
		//Make directories before we load anything into them
		new File(request.getInput().getWorkingDirHost()).mkdirs();
		
		String logDir = request.getInput().getWorkingDirHost();
		status.setLogDir(logDir);

		try {
			long epoch = System.currentTimeMillis() / 1000L;

			// The caller's request gets this deployer's protocol, whatever it held before.
			request.setSecurityProtcol(getSecurityProtocol());
			request.getInput().setService(true);
			request.getInput().setCommand("");
			request.getInput().setArgument(command);
			request.getInput().setKey(AESSimple.encrypt("<COMMAND_KEY>",Long.toString(epoch) + "<COMMAND_SECRET>"));	

			request.getInput().setInstallDir(this.deployerConfig.getInstallDir());
			request.getInput().setInstallProductName(this.deployerConfig.getInstallProductName());
			request.getInput().setInstallCompanyName(this.deployerConfig.getInstallCompanyName());
			request.getInput().setServiceShortName(this.deployerConfig.getServiceShortName());
			request.getInput().setServiceLongName(this.deployerConfig.getServiceLongName());

			if (request.getInput().getType().equalsIgnoreCase("SYSTEM")) {
				request.getInput().setHandle(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + "SYSTEM"));
				request.getInput().setPhrase(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + "NOPWD"));
			} else {                            	
                request.getInput().setHandle(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + getUsername()));
                request.getInput().setPhrase(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + getPassword()));
			}

			request.getInput().setServiceExeName(this.deployerConfig.getExeName());
			executeCommand(request);
			
			// The returned status holds only the log directory; the result code and output come
			// later from checkStatus.
			return status;
		
		} catch (Exception e) {
			throw new Exception(String.format("%s : Exception in executeCommand: %s", getClass().getName(), e.getMessage()), e);
		}
	}

	/**
	 * Creates the directory on the guest through WinRM.mkdir, passing xOpts through; its result is
	 * not checked here.
	 */
	@Override
	public void makeDirectory(String directory, Map<String, String> xOpts) throws Exception {
			    
		ExecuteRequest request = new ExecuteRequest(this.deployerConfig, this.username, this.password, this.targetHostname, this.getSecurityProtocol(), this.getWinRMPort(), this.getInstance(), this.getEcxAddress(), this.getSslCertFingerPrint());

		WinRM.mkdir(request, directory, xOpts);
	}

	/**
	 * Removes a guest directory through WinRM.rmdir; options such as "removeRecursively" are
	 * passed through, and a non-zero result code throws with the translated error.
	 */
	@Override
	public void removeDirectory(String directory, Map<String, String> xOpts) throws Exception {

		ExecuteRequest request = new ExecuteRequest(this.deployerConfig, this.username, this.password, this.targetHostname, this.getSecurityProtocol(), this.getWinRMPort(), this.getInstance(), this.getEcxAddress(), this.getSslCertFingerPrint());

		OperationStatus status = WinRM.rmdir(request, directory, xOpts);
		
		if (status.getResultCode() != 0) {
			throw new Exception(String.format("Unable to remove directory %s",WinRM.translateError((int) status.getResultCode())));
		}		
	}

	/**
	 * Deletes the host files "tkt" and "primary" from the working directory of a fresh request;
	 * files that are absent are ignored, and an IOException is only printed.
	 */
	@Override
	public void close() {

		ExecuteRequest request = new ExecuteRequest(this.deployerConfig, this.username, this.password, this.targetHostname, this.getSecurityProtocol(), this.getWinRMPort(), this.getInstance(), this.getEcxAddress(), this.getSslCertFingerPrint());
	
		Path pathTkt = FileSystems.getDefault().getPath(request.getInput().getWorkingDirHost(), "tkt");
		Path pathPrimary = FileSystems.getDefault().getPath(request.getInput().getWorkingDirHost(), "primary");
		try {
			Files.deleteIfExists(pathTkt);
			Files.deleteIfExists(pathPrimary);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses isProcessActive on the PID and image name stored by executeCommand; a running process
	 * gives ACTIVE at once. Otherwise it waits 7 seconds and fetches <uniqueID>.json from the
	 * guest working directory, deleting it on the guest when guest cleanup is on. It then reads
	 * the output status as the result code and marks the state COMPLETED. An empty status gives
	 * result code -1 with a fixed message. An XSBException from isProcessActive propagates.
	 */
	@Override
	public OperationStatus checkStatus(OperationControl control) throws Exception {
		
		ExecuteRequest executeRequest = (ExecuteRequest) control;
		OperationStatus status = new OperationStatus();

		try {

			// getPid is turned into text for the tasklist filter; a PID of -1 makes
			// isProcessActive return false without a remote call.
			if ( this.isProcessActive( String.valueOf(executeRequest.getOutput().getPid()), executeRequest.getOutput().getImageName() )) {
				status.setState(OperationState.ACTIVE);
				return status;
			}
			try {
				logger.info("Execution finished for "+executeRequest.getInput().getUniqueID()+" getting results");

				// The pause gives the agent time to write its result JSON before it is fetched.
				Thread.sleep(7000); // 7 seconds
			} catch (java.lang.InterruptedException ie) {
				// ignore it
			}

			// Process completed
			Map<String, String> xOpts = new HashMap<>();
		    xOpts.put("deleteOnGuest", Boolean.toString(this.deployerConfig.isCleanUpGuest()));

			retrieve(executeRequest.getInput().getWorkingDirGuest(), 
					executeRequest.getInput().getUniqueID()+".json",
					executeRequest.getInput().getWorkingDirHost(), 
					executeRequest.getInput().getUniqueID()+".json",
					xOpts );

            ObjectMapper mapper = new ObjectMapper();

            try {
                // The fetched file is read back as a whole ExecuteRequest, and only its output
                // part is used.
                ExecuteRequest request = mapper.readValue(new File(executeRequest.getInput().getWorkingDirHost() + "/" + executeRequest.getInput().getUniqueID()+".json"), ExecuteRequest.class);

				if (!request.getOutput().getStatus().isEmpty()) {
					// The status text must be an integer; other text throws NumberFormatException
					// to the caller.
					status.setResultCode(Integer.parseInt( request.getOutput().getStatus() ));
					status.setState(OperationState.COMPLETED);

                    // Check the stdout for failure
                    String[] messages = {
                            "stdout could not be opened"
                    };

                    // Check if each text part is in the guest agent output
                    boolean matched = false;
                    for (String message : messages) {
                        if (request.getOutput().getStdout().contains(message)) {
                            // This condition is met
                            matched = true;
                            break; // No need to continue checking further
                        }
                    }

                    // If none of the conditions are met
                    if (matched == false) {
                        // No failure text matched, so the raw stdout becomes the result data.
                        status.setResultData(request.getOutput().getStdout());
                        return status;
                    } else {
						status.setResultData(request.getOutput().getDescription());
						return status;
                    }

				} else {
					// Unknown return status
					status.setResultCode(-1);
					status.setState(OperationState.COMPLETED);
					status.setResultData("Unable to determine application output");
					return status;
				}

			} catch (Exception e) {
				throw e;
			}
            
		} catch (Exception e) {
			throw e;
		}	
	}

	/**
	 * Like the first part of executeCleanup, but deleteOnGuest follows the guest-cleanup setting
	 * and no directories are removed. Files are copied back only when host cleanup is off, and any
	 * error is logged and not thrown.
	 */
	@Override
	public void cleanup(OperationControl control) throws Exception {
		try {
			Map<String, String> xOpts = new HashMap<>();
		    xOpts.put("deleteOnGuest", Boolean.toString(this.deployerConfig.isCleanUpGuest()));

			// Like the other OperationControl methods, this expects the ExecuteRequest given to
			// execute(workingDirPath, command, opControl).
			ExecuteRequest executeRequest = (ExecuteRequest) control;

			if (!this.deployerConfig.isCleanUpHost()) {
				if (!executeRequest.getInput().isService()) {				
                    retrieve(executeRequest.getInput().getWorkingDirGuest(),
                            executeRequest.getInput().getUniqueID() + ".ecxlog",
                            executeRequest.getInput().getWorkingDirHost(),
                            executeRequest.getInput().getUniqueID() + ".ecxlog",
                            xOpts
                            );
				}
                
                retrieve(executeRequest.getInput().getWorkingDirGuest(),
                        executeRequest.getInput().getUniqueID() + ".PID",
                        executeRequest.getInput().getWorkingDirHost(),
                        executeRequest.getInput().getUniqueID() + ".PID",
                        xOpts
                        );

                retrieve(executeRequest.getInput().getWorkingDirGuest(),
                        executeRequest.getInput().getUniqueID() + ".stdout",
                        executeRequest.getInput().getWorkingDirHost(),
                        executeRequest.getInput().getUniqueID() + ".stdout",
                        xOpts
                        );
			}
		} catch (Exception e) {
			logger.info("Unable to cleanup temporary files. Error {}", e.getMessage());
		}
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCipherPassword() {
		return cipherPassword;
	}

	public void setCipherPassword(String cipherPassword) {
		this.cipherPassword = cipherPassword;
	}

	public String getGuestFQDN() {
		return guestFQDN;
	}

	public void setGuestFQDN(String guestFQDN) {
		this.guestFQDN = guestFQDN;
	}

	public int getWinRMPort() {
		return winRMPort;
	}

	public void setWinRMPort(int winRMPort) {
		this.winRMPort = winRMPort;
	}

	public long getInstance() {
		return instance;
	}

	public void setInstance(long instance) {
		this.instance = instance;
	}

	public SecurityProtocol getSecurityProtocol() {
		return securityProtocol;
	}

	public void setSecurityProtocol(SecurityProtocol securityProtocol) {
		this.securityProtocol = securityProtocol;
	}
	
	@Override
	public DeployerConfiguration getConfiguration() throws Exception {
		return this.deployerConfig;
	}

	public String getEcxAddress() {
		return ecxAddress;
	}

	public void setEcxAddress(String ecxAddress) {
		this.ecxAddress = ecxAddress;
	}

    public String getSslCertFingerPrint() {
        return this.sslCertFingerPrint;
    }

    /**
     * A null options map leaves the current fingerprint unchanged; a map without the key sets it
     * to null.
     */
    public void setSslCertFingerPrint(Map<String, String> xOpts) {
        if (xOpts != null) {
            this.sslCertFingerPrint = xOpts.get(
                    WinRMDeployer.GUEST_PUB_KEY_FINGERPRINT);
        }
    }

	/**
	 * Runs the installed exe from <install dir>\<company>\<product>\bin with " -r". An exception
	 * during that call is only logged, after which the method returns normally because status
	 * stays null. A non-zero result code throws with the translated error.
	 */
	@Override
	public void remove() throws Exception {
		ExecuteRequest request = new ExecuteRequest(this.deployerConfig, this.username, this.password, this.targetHostname, this.getSecurityProtocol(), this.getWinRMPort(), this.getInstance(), this.getEcxAddress(), this.getSslCertFingerPrint());
		
		long epoch = System.currentTimeMillis() / 1000L;

		// create encrypted password
		cipherPassword = AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + this.getPassword());
		this.setCipherPassword(cipherPassword);
		

		String argument = " -r ";
		request.getInput().setArgument(argument);

		if ( this.rpmVersion == null ) 
	    	this.rpmVersion = DeployerHelper.getRPMGuestAppsVersion();
		
	    request.getInput().setAgentVersion(this.rpmVersion);

	    // quote the install path since it may contain spaces
	    String programPath = "\""+request.getInput().getInstallDir() + "\\" + request.getInput().getInstallCompanyName() + "\\" + request.getInput().getInstallProductName() + "\"\\bin\\" + request.getInput().getServiceExeName();

		String cmd = programPath + argument;
		OperationStatus status=null;
		try {
			status = WinRM.execute(request, cmd);
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.UNABLE_GET_INSTALLATION_LOG_ERROR.toString(), new Object[] { e.getMessage() });
			
		}
		// A null status means the call threw and was already logged, so nothing more is reported.
		if (status!=null) {
			if (status.getResultCode() != 0) {
				throw new Exception(String.format("Service installation failed. %s",WinRM.translateError((int) status.getResultCode())));
			}	
		}
		
	}
	
	/**
	 * Runs tasklist for the PID in list format and returns the text after the first ":" of the
	 * first line containing "IMAGE", ignoring case. For example "Image Name:   agent.exe" gives
	 * "agent.exe". No match, a query failure, or a matching line without a colon all return null
	 * after logging.
	 */
	public String retrieveImageName( String processId) {
		
        ExecuteRequest executeRequest = new ExecuteRequest(
                this.deployerConfig, this.username, this.password,
                this.targetHostname, this.getSecurityProtocol(),
                this.getWinRMPort(), this.getInstance(), this.getEcxAddress(),
                this.getSslCertFingerPrint());

		String cmd = "tasklist /FI \"PID EQ " + processId + "\" /FO:list";

		// Uses the same status timeout and configured WinRM error retries as isProcessActive.
		executeRequest.setExecuteTimeout(WinRMDeployer.STATUS_TIMEOUT);
		executeRequest.setWinRMErrorRetryCount( this.deployerConfig
				.getWinrmErrorRetryCount() );
		executeRequest.setWinRMErrorRetryIntervalSec( this.deployerConfig
				.getWinrmErrorRetryIntervalSec() );
		
		try {

			OperationStatus status = WinRM.execute(executeRequest, cmd);

			logger.info("Status output " + status.getResultData() );
			String[] output = status.getResultData().split("\\r?\\n");
			
			for (String line : output) {
				if ( line.toUpperCase().contains("IMAGE")) {
					logger.info("Found imageName: " + line );
					String[] split = line.split(":");
					// Only the part between the first and second colon is kept, trimmed.
					return split[1].trim();
				}
			}
		} catch (Exception e) {
			logger.error("Failed to retrieve image name for WinRM agent");
			e.printStackTrace();
		}

		// No image name found
		return(null);
	}

	/**
	 * Reads the configured WinRM upload timeout each time, so deliver picks up the current
	 * configuration value on every call.
	 */
	private void  setUploadTimeoutByPref(ExecuteRequest executeRequest ) {
		long uploadTimeout = this.deployerConfig.getWinrmUploadTimeout();
		executeRequest.setUploadTimeout(uploadTimeout);	
	}

	/**
	 * Owner changes are not supported over WinRM; every call throws UnsupportedOperationException.
	 */
	@Override
	public void changeOwner(String path, String newOwner) throws Exception {
		throw new UnsupportedOperationException("Unimplemented method 'changeOwner'");
	}
	
}
