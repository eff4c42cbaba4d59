/*
 * Implements the Deployer operations against a REST agent reached over HTTPS through one shared
 * DefaultApi client. The full constructor builds that client for the given host and port and
 * installs a certificate. The certificate is fetched by URL within a web session or, failing that,
 * read from a local CA file, and construction fails if neither is available. File transfer and
 * directory calls each parse a session ID into a UUID, set 30-second timeouts on the shared client
 * and call one agent endpoint. Command execution goes through runCommand, which first asks the
 * test endpoint for the agent's version and then either calls once or polls while the agent
 * answers 202.
 */
package com.seldevel.ecx.deploy;

import com.seldevel.ecx.container.restclient.ApiClient;
import com.seldevel.ecx.container.restclient.ApiException;
import com.seldevel.ecx.container.restclient.ApiResponse;
import com.seldevel.ecx.container.restclient.api.DefaultApi;
import com.seldevel.ecx.deploy.common.DeployerConfiguration;
import com.seldevel.ecx.deploy.common.DeployerHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;



public class RestAgentDeployer implements Deployer {
	
	private static final Logger logger = LoggerFactory.getLogger(RestAgentDeployer.class);

	// Constants
	public static final String XOPT_RECURSE = "RECURSE";

	// Error constants
	protected static final String FMT_NOT_SUPPORTED = "Method %s(%s) is not supported by %s implementation";

	/**
	 * getOSPath picks one of these two joiners by targetOSType: the first gives "dir/file", the
	 * second "dir\file".
	 */
	private static final String FMT_PATHSPEC_UNIX = "%s/%s";
	private static final String FMT_PATHSPEC_WINDOWS = "%s\\%s";

	// Member vars
	protected DeployerFactory.OSType targetOSType;

	protected DeployerConfiguration deployerConfig;

	private DefaultApi api;

	/**
	 * Method to make the pathSpec from parentDir and fileName by OSType
	 * 
	 * @param parentDir
	 * @param fileName
	 * @return the combined path
	 */
	protected String getOSPath(String parentDir, String fileName) {
		// A null parentDir becomes ".", so a null directory with "run.sh" gives "./run.sh" on Unix
		// and ".\run.sh" on Windows.
		String path = null;

		if (parentDir == null) {
			// use the current directory as the starting point
			parentDir = "."; 
		}
		
		// Windows paths are joined as given, while Unix paths are normalised first; for example
		// "~/work/" loses its trailing slash, then "~" becomes ".", giving "./work/run.sh".
		if (this.targetOSType == DeployerFactory.OSType.WINDOWS) {
			path = String.format(FMT_PATHSPEC_WINDOWS, parentDir, fileName);
		}
		else {
			if (parentDir.endsWith("/")) {
				parentDir = parentDir.substring(0, parentDir.length()-1);
			}
			
			// a leading Unix style "~" is replaced by the current directory
			if (parentDir.startsWith("~")) {
				parentDir = "." + parentDir.substring(1);
			}
			path = String.format(FMT_PATHSPEC_UNIX, parentDir, fileName);
		}

		return path;
	}

	/**
	 * Constructor for the RestAgentDeployer object setting only the target OS type
	 * 
	 * @param osType
	 *            OSType of the target (OSType.UNIX or OSType.WINDOWS)
	 */
	protected RestAgentDeployer(DeployerFactory.OSType osType) {
		// Leaves deployerConfig and api unset, so only members that rely on targetOSType alone,
		// such as getOSPath, have what they need.
		this.targetOSType = osType;
	}

	/**
	 * Constructor for the RestAgentDeployer object
	 * 
	 * @param osType
	 *            OSType of the target (OSType.UNIX or OSType.WINDOWS)
	 * @param hostname
	 *            Hostname or IP Address of the deployment target system
	 * @param portNumber
	 *            Port of the REST agent
	 * @param user
	 *            The user ID to authenticate
	 * @param password
	 *            The user's password
	 * @param xOpts
	 *            Extra options
	 * @throws Exception
	 */
	public RestAgentDeployer(DeployerFactory.OSType osType, String hostname, int portNumber,
			String user, String password, Map<String, String> xOpts) throws Exception {
		this.targetOSType = osType;
		this.deployerConfig = DeployerHelper.getDeployerconfig();
		String baseUrl = "https://" + hostname + ":" + portNumber + "/";

		logger.info("REST_CLIENT - RestAgentDeployer(): userName: '"+user+"', host: '"+hostname+"', port: '"+portNumber+"'");
		logger.info("REST_CLIENT - RestAgentDeployer(): baseURL: '"+baseUrl+"'");

		// xOpts is dereferenced here, so it must be a non-null map; the application type is only
		// logged.
		String appType = xOpts.get("GUEST_APPLICATION");
		logger.info("REST_CLIENT - RestAgentDeployer(): application type is "+appType);
		
		api = new DefaultApi(user, password, baseUrl, true, true); // certificate verification is enabled
		logger.info("REST_CLIENT - RestAgentDeployer(): certificate verifying enabled for '"+hostname+":"+portNumber+"'");			    
		
	    // The session ID is only used when a certificate URL is present, as the context for
	    // fetching that certificate.
	    String sessId = xOpts.get("WEB_SESSION_ID");
		String certURL = xOpts.get("GUEST_CERTIFICATE");
		// A non-empty certificate URL takes precedence, and the local CA file is consulted only
		// when the URL is null or empty.
		if(certURL != null && !certURL.isEmpty()) {// certificate URL specified
			logger.info("REST_CLIENT - RestAgentDeployer(): set certificate for "+hostname+" from "+certURL);
		    api.setCertFromSPPSrvByURL(sessId, certURL);
    		logger.info("REST_CLIENT - RestAgentDeployer(): certificate set");			    
		}
		else {
			// fall back to the service CA certificate file
			logger.info("REST_CLIENT - RestAgentDeployer(): certificate is not valid, try to load from file...");
			File certFile = new File("/etc/spp-tls/service-ca.crt");
			if (certFile.isFile()) {   
			    logger.info("REST_CLIENT - RestAgentDeployer(): set certificate for "+hostname+" from file "+certFile.getAbsolutePath());
			    api.setCertFromFile(certFile.getAbsolutePath());
	    		logger.info("REST_CLIENT - RestAgentDeployer(): certificate set");			    
			}
			else {
				// Without either certificate source the constructor throws, so no deployer
				// instance exists without a certificate installed.
				throw new Exception("Certificate for "+hostname+" is not valid");
			}
		}
	}

	@Override
	public void deliver(String fromDirPath, String fromFileName,
			String toSessionId, String toFileName,
			Map<String, String> xOpts) throws Exception {

		String parms = String.format("%s, %s, %s, %s", fromDirPath, fromFileName,
					toSessionId, toFileName);
		logger.debug("Deployer.{}({}) method called...", "deliver", parms);

		// The local source path is joined with getOSPath, so its separator follows the target OS
		// type.
		String localPath = getOSPath(fromDirPath, fromFileName);

		
		try {
			File file = new File(localPath);
			FileInputStream fs = new FileInputStream(file);
			byte[] content;
			try {
				// The whole file is held in one buffer sized by file.length(), and the finally
				// block closes the stream even when the read throws.
				content = new byte[(int) file.length()];
				fs.read(content);
			} finally {
				fs.close();
			}
		
			// A session ID that is not UUID text throws IllegalArgumentException, which is not an
			// IOException and so passes out unwrapped.
			UUID remoteUUID = UUID.fromString(toSessionId);
		
			ApiClient apiclient = api.getApiClient();
			// Timeouts live on the shared client and runCommand sets them to zero, so each
			// transfer call restores the 30-second values before it runs.
			apiclient.setConnectTimeout(30000);
			apiclient.setReadTimeout(30000);
			
			String response = api.serverControllersBaasControllerSendFile(content, remoteUUID, toFileName);
			logger.info("REST_CLIENT - send file returned: " + response);
		} catch (IOException e) {
			// Local read failures surface to callers as ApiException rather than IOException.
			throw new ApiException(e);
		}
	}

	@Override
	public OperationStatus retrieve(String fromSessionId, String fromFileName,
			String toDirPath, String toFileName,
			Map<String, String> xOpts) throws Exception {

		String parms = String.format("%s, %s, %s, %s", fromSessionId, fromFileName,
			toDirPath, toFileName);
		logger.debug("Deployer.{}({}) method called...", "retrieve", parms);

		ApiClient apiclient = api.getApiClient();
		apiclient.setConnectTimeout(30000);
		apiclient.setReadTimeout(30000);
		

		UUID remoteUUID = UUID.fromString(fromSessionId);
		// toDirPath is handed to the client as the destination, and the File it returns is only
		// logged.
		File response = api.serverControllersBaasControllerGetFile(remoteUUID, fromFileName, toDirPath);		
		logger.info("REST_CLIENT - get file returned: " + response);
		
		return null;
	}

	/**
	 * Returns 0 for any final status below 400 and the status itself for 400 or above;
	 * ApiException is logged and rethrown to execute.
	 */
	private int runCommand(String remoteSessionId) throws Exception {
		int statusCode = 0;
		UUID remoteUUID = UUID.fromString(remoteSessionId);
		// The version is queried through connectAndTest, which sets 30-second timeouts, so the
		// zero values below must be set after this call.
		String restServerVersion = getRestServerVersion();

		ApiClient apiclient = api.getApiClient();
		apiclient.setConnectTimeout(0);
		apiclient.setReadTimeout(0);

		
		try {
			// An empty version means the test reply had no RESTVERSION entry or the test call
			// failed, and then a single call decides the result.
			if (restServerVersion.equals("")){  // no version reported: a single synchronous call
				ApiResponse<String> response = api.serverControllersBaasControllerRunCommand(remoteUUID);
				statusCode = response.getStatusCode();
				logger.info("REST_CLIENT - run command on " + remoteSessionId + " completed with response: " + response.getData() + " and statuscode: " + statusCode);
			}else{ // version reported: poll the status of the script as long as it is only accepted
				// With replies 202, 202, 200 the loop sleeps twice for 30 seconds, then leaves
				// with 200, which the check below turns into 0.
				do{
					ApiResponse<String> response = api.serverControllersBaasControllerRunCommand(remoteUUID);
					statusCode = response.getStatusCode();
					if (statusCode == 202){
						logger.info("REST_CLIENT - run command on " + remoteSessionId + " accepted but not yet completed. Statuscode: " + statusCode);
						// An interrupt ends the polling and is passed on to the caller.
						try{
							Thread.sleep(30000); //Sleep 30 seconds before polling again the status of the script.
						}catch (InterruptedException e){
							Thread.currentThread().interrupt();
							throw e;
						}
					}
				}while (statusCode == 202); //let's poll again if accepted.		
			}
		} catch (ApiException e) {
			logger.info("REST_CLIENT - run command on " + remoteSessionId + " failed with resultCode "+ e.getCode()+".");
			logger.info("REST_CLIENT -      and message '"+ e.getMessage()+"'");
			throw e;
		}
	
		// For example, a final 404 is returned as 404, while 200, or a 202 from the single-call
		// path, returns 0.
		if (statusCode >= 400) {
			logger.info("REST_CLIENT - run command on " + remoteSessionId + " terminated with statuscode: " + statusCode);
			return statusCode;
		}else{
			logger.info("REST_CLIENT - run command on " + remoteSessionId + " completed successfully with statuscode: " + statusCode);
			return 0;
		}
	}
	
	/**
	 * Sets 30-second timeouts on the shared client, so it also resets the zero values a previous
	 * runCommand left behind.
	 */
	public String connectAndTest() throws Exception {
	
		ApiClient apiclient = api.getApiClient();
		apiclient.setConnectTimeout(30000);
		apiclient.setReadTimeout(30000);
		

		String response = api.serverControllersBaasControllerTest();		
		logger.info("REST_CLIENT - connectAndTest() response: " + response);
		
		return response;
	}
	
	public String getRestServerVersion() throws Exception {
		String restServerVersion = "";
		
		try {
			String response = connectAndTest();
			// For a reply "status=ok,restVersion=2" the key test is case-insensitive, the entry
			// "restVersion=2" matches, and the text after the last "=" gives "2"; if several
			// entries match, the last one wins.
			String [] responseSplit   = response.split(",");
			String restversString = "restversion=".toUpperCase();
			for (int i=0; i < responseSplit.length; i++)
			{
				if (responseSplit[i].toUpperCase().startsWith(restversString)) {
					int len = responseSplit[i].split("=").length;
					restServerVersion = responseSplit[i].split("=")[len-1];
				}
			}
			logger.info("REST_CLIENT - rest server version: " + restServerVersion);
		} catch (Exception e) {
			logger.info("REST_CLIENT - unable to obtain the rest server version.");
		} 
		
		return restServerVersion;
	}

	@Override
	public OperationStatus execute(String command) throws Exception {
		logger.debug("Deployer.{}({}) method called...", "execute", command);

		// Plain command strings cannot be run here, because execution needs a session ID.
		throw new Exception(String.format(FMT_NOT_SUPPORTED, "execute",
				command, RestAgentDeployer.class.getName()));
	}

	@Override
	public OperationStatus execute(String workingDirPath,
			String command, OperationControl opControl) throws Exception {
		
		String parms = String.format("%s, %s, %s", workingDirPath, command, opControl);
		logger.debug("Deployer.{}({}) method called...", "execute", parms);

		int resultCode;
		// The working directory argument carries the remote session ID that runCommand turns into
		// a UUID.
		String remoteSessionId = workingDirPath;
		OperationStatus opStatus = new OperationStatus();

		try {
			resultCode = runCommand(remoteSessionId);
			opStatus.setResultCode(resultCode);
			
		} catch (ApiException e) {
			// An agent error keeps its HTTP code as the result code, while any other failure, such
			// as a bad UUID or an interrupt, is reported as 499.
			opStatus.setResultCode(e.getCode());
			opStatus.setResultData(e.getMessage());
		} catch (Exception e) {
			opStatus.setResultCode(499L);
			opStatus.setResultData(e.getMessage());
		}
		
		// Because runCommand returns only when the command has finished or failed, the status is
		// always reported as fully complete.
		opStatus.setPercentComplete(100);
		opStatus.setState(OperationStatus.OperationState.COMPLETED);

		return opStatus;
	}

	@Override
	public void makeDirectory(String remoteSessionId, Map<String, String> xOpts) throws Exception {
		
		String parms = String.format("%s", remoteSessionId);
		logger.debug("Deployer.{}({}) method called...", "makeDirectory", parms);

		// The UUID is parsed outside the try, so a malformed ID throws without the failure log
		// line below.
		UUID remoteUUID = UUID.fromString(remoteSessionId);
		
		try {
			ApiClient apiclient = api.getApiClient();
			apiclient.setConnectTimeout(30000);
			apiclient.setReadTimeout(30000);
			
			String response = api.serverControllersBaasControllerCreateDir(remoteUUID);
			logger.info("REST_CLIENT - create dir returned: " + response);
		} catch (ApiException e) {
			// The agent's response body is logged for diagnosis before the ApiException is passed
			// on unchanged.
			logger.info("REST_CLIENT - makeDirectory(): Failed to create directory: "+e.getResponseBody());
			throw e;
		}
	}

	@Override
	public void removeDirectory(String remoteSessionId, Map<String, String> xOpts) throws Exception {
		String parms = String.format("%s", remoteSessionId);
		logger.debug("Deployer.{}({}) method called...", "removeDirectory", parms);
		

		// As in makeDirectory, a malformed ID fails here before any request is made.
		UUID remoteUUID = UUID.fromString(remoteSessionId);
	
		try {
			ApiClient apiclient = api.getApiClient();
			apiclient.setConnectTimeout(30000);
			apiclient.setReadTimeout(30000);
			
			String response = api.serverControllersBaasControllerDeleteDir(remoteUUID);
			logger.info("REST_CLIENT - remove directory returned: " + response);
		} catch (ApiException e) {
			logger.info("REST_CLIENT - removeDirectory(): Failed to remove directory: "+e.getResponseBody());
			throw e;
		}
	}

	@Override
	public void close() {
		logger.debug("Deployer.{}() method called...", "close");

		// Drops the shared client, so operations that use api have no client after close.
		this.api = null;
	}

	@Override
	public OperationStatus execute(String command, Map<String, String> xOpts)
			throws Exception {
		String parms = String.format("%s", command);
		logger.debug("Deployer.{}({}) method called...", "execute", parms);

		throw new Exception(String.format(FMT_NOT_SUPPORTED, "execute", parms, RestAgentDeployer.class.getName()));
	}

	@Override
	public OperationStatus checkStatus(OperationControl opControl) throws Exception {
		// execute already returns a completed status, so there is no separate status to query.
		throw new Exception(String.format(FMT_NOT_SUPPORTED, "checkStatus", "''", RestAgentDeployer.class.getName()));
	}


	@Override
	public void cleanup(OperationControl opControl) throws Exception {
		
	}

	@Override
	public DeployerConfiguration getConfiguration() throws Exception {
		// Returns null for instances built with the OS-type-only constructor.
		return this.deployerConfig;
	}

	@Override
	public void remove() throws Exception {
		throw new Exception(String.format(FMT_NOT_SUPPORTED, "remove", "''",
				RestAgentDeployer.class.getName()));
	}
	
	@Override
	public void changeOwner(String path, String newOwner) throws Exception {
		throw new UnsupportedOperationException("Unimplemented method 'changeOwner'");
	}

}
