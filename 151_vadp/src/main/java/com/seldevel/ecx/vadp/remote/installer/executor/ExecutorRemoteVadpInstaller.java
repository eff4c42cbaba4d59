package com.seldevel.ecx.vadp.remote.installer.executor;

import com.seldevel.ecx.deploy.winrm.CertificateUtilities;
import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.vadp.common.domain.InstallerResult;
import com.seldevel.ecx.vadp.common.domain.Version;
import com.seldevel.ecx.vadp.common.domain.security.api.ApiToken;
import com.seldevel.ecx.vadp.common.error.AuthenticationFailedException;
import com.seldevel.ecx.vadp.common.error.HostUnreachableException;
import com.seldevel.ecx.vadp.common.error.InsufficientPermissionsException;
import com.seldevel.ecx.vadp.common.error.InvalidInstallerParameterException;
import com.seldevel.ecx.vadp.common.error.RemoteExecutionFailedException;
import com.seldevel.ecx.vadp.common.error.RemoteInstallerException;
import com.seldevel.ecx.vadp.env.config.EnvironmentConfiguration;
import com.seldevel.ecx.vadp.remote.installer.ConnectionConfiguration;
import com.seldevel.ecx.vadp.remote.installer.InstallerEndpoint;
import com.seldevel.ecx.vadp.remote.installer.RemoteVadpInstaller;
import com.seldevel.ecx.vadp.util.Rpms;
import com.seldevel.ecx.vadp.util.Shell;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBAuthenticationException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.commons.utility.HostUtils;
import com.syncsort.dp.xsb.commons.utility.ShellUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remote installer of VADPs that uses the Executor framework to deploy and execute the VADP shell
 * scripts.
 */
public class ExecutorRemoteVadpInstaller implements RemoteVadpInstaller {
	
	private static final Logger logger = LoggerFactory
			.getLogger(ExecutorRemoteVadpInstaller.class);

	private final RemoteExecutorFactory remoteExecutorFactory;
	private final Shell shell;
	private final EnvironmentConfiguration config;
	private final HostnameResolver resolver;
	
	private static ObjectMapper objectMapper = new ObjectMapper();
	
	private static final String stagingDirectory = "/opt/ECX/guesttools/linux/vadpproxy";
	
	private Path workDirectory;
	
	//////////////////////////////////////////////////////////////
	//
	//			  Certificate Helper Functions
	//
	//////////////////////////////////////////////////////////////
	
	private String getKeystoreFilename(InstallerEndpoint endpoint) {
		return stagingDirectory + "/keystore";
	}
	
	private synchronized Path getWorkDirectory() {
		if (workDirectory == null || !Files.isDirectory(workDirectory)) {
			try {
				workDirectory = Files.createTempDirectory("vadp");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return workDirectory;
	}
	
	private String getTempKeystoreFilename(InstallerEndpoint endpoint) {
		return getWorkDirectory().resolve("keystore").toString();
	}
	
	private String getKeytoolInputFilename(InstallerEndpoint endpoint) {
		return getWorkDirectory().resolve("cert.inp").toString();
	}
	
	private String getCertFilename(InstallerEndpoint endpoint) {
		return getWorkDirectory().resolve("cert.cert").toString();
	}
	
	private String getScriptFilename(InstallerEndpoint endpoint) {
		return getWorkDirectory().resolve("script.sh").toString();
	}
	
	//////////////////////////////////////////////////////////////
	//
	//			  Certificate Helper Functions
	//
	//////////////////////////////////////////////////////////////
	
	/**
	 * Creates a Keystore with a self-signed certificate
	 * @param endpoint
	 */
	private void createKeystoreWithCertificate(InstallerEndpoint endpoint) throws IOException {
		String hostname = endpoint.getHostAddress().toLowerCase().replaceAll("[\\r\\n]", "");
		String keytoolInputFilename = getKeytoolInputFilename(endpoint);
		String scriptFilename = getScriptFilename(endpoint);
		String keystoreFilename = getTempKeystoreFilename(endpoint);
		
		
		// Step 1 - Create the cert.inp input file
		BufferedWriter writer = new BufferedWriter(new FileWriter(keytoolInputFilename));
		writer.write("<keystore-password>\n<keystore-password>\n" + hostname + "\nSPP\nExample Corporation\n\nNY\nUS\nyes\n:");
		writer.close();

		
		// Step 2 - create the keytool invocation script
		writer = new BufferedWriter(new FileWriter(scriptFilename));
		writer.write("keytool -genkey -keyalg RSA -alias selfsignedibm -keystore " + keystoreFilename + " -validity 3650 -keysize 2048 -storetype pkcs12 < " + keytoolInputFilename);
		writer.close();
		new File(keystoreFilename).delete();

	
		// Step 3 - run the keytool script
		try {
			String cmd = "bash -v " + scriptFilename;			
			logger.debug("createCertificate cmd: " + cmd);
			
			Process theProcess = Runtime.getRuntime().exec(cmd);
			
			File f = new File(scriptFilename);
    		f.setExecutable(true);
    		
			try {
				if(!theProcess.waitFor(30, TimeUnit.SECONDS)){ //timeout - kill the process. 
					theProcess.destroy(); // consider using destroyForcibly instead
					logger.info("createCertificate Run Timeout Occurred");
	            }
			} catch (InterruptedException e) {
				System.err.println( "createCertificate Error on exec() method");
				e.printStackTrace();  
				Thread.currentThread().interrupt();
				theProcess.destroy();
				throw new IOException("createCertificate interrupted", e);
			}
			logger.debug("createCertificate exit value: " + theProcess.exitValue());

			
            // copy the keystore to the permanent location (with sudo outside of Docker)
			sudoCopyFile(new File(keystoreFilename), new File(getKeystoreFilename(endpoint)));
			new File(scriptFilename).delete();			
			new File(keytoolInputFilename).delete();
			
		} catch (IOException e) {
			System.err.println( "createCertificate Error on exec() method");
			e. printStackTrace(); 
			throw e;
		} 
	}
	
	/**
	 * Add a certificate to SPP certificate database for the remote host
	 * @param endpoint
	 */
	private void addCertificateToDatabase(InstallerEndpoint endpoint) {
		String certFilename = getCertFilename(endpoint);
		String keystoreFilename = getTempKeystoreFilename(endpoint);
		String crtBegin = "-----BEGIN CERTIFICATE-----\n";
		String crtEnd = "\n-----END CERTIFICATE-----";
		
		String wholeCrt = "";

			
		// extract the certificate from the keystore and save it to a file
		try {
			String cmd = "keytool -export -alias selfsignedibm -keystore " + keystoreFilename + " -storepass <keystore-password> -rfc -file " + certFilename;
			
			logger.debug("createCertificate cmd: " + cmd);
			
			Process theProcess = Runtime.getRuntime().exec(cmd);
			
			try {
				if(!theProcess.waitFor(30, TimeUnit.SECONDS)){ //timeout - kill the process. 
					theProcess.destroy(); // consider using destroyForcibly instead
					logger.warn("createCertificate Run Timeout Occurred");
	            }
			} catch (InterruptedException e) {
				System.err.println( "createCertificate Error on exec() method 1");
				e.printStackTrace(); 
				Thread.currentThread().interrupt();
				theProcess.destroy();
				throw new IOException("createCertificate interrupted", e);
			}
			logger.debug("createCertificate exit value: " + theProcess.exitValue());

			
			// Read the certificate from the file
			X509Certificate ct;
			try (InputStream inStream = new FileInputStream(certFilename)) {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				ct = (X509Certificate) cf.generateCertificate(inStream);
			}
			String certBase64 = Base64.getEncoder().encodeToString(ct.getEncoded());
			wholeCrt = wholeCrt + crtBegin + certBase64 + crtEnd;
			
			
			// add the certificate to the SPP database
			SppRestClient sppRest = new SppRestClient();

			// make certificate name unique per remote host and request
			String certName = "VADP_" + endpoint.getHostAddress().toLowerCase() + "_" + UUID.randomUUID().toString();
			
			
	        logger.debug("add certificate " + certName);
	        
	        ObjWithHref uploadedCertLink = sppRest.UploadCertificate(certName, wholeCrt);
	        
	        logger.debug("uploadedCertLink: " + uploadedCertLink.getHref());
	        
			
			new File(certFilename).delete();

			
		} catch (Exception e) {
			 e.printStackTrace();
			 throw new RemoteInstallerException(e.getMessage(), e);
		}
	}
	
	private void sudoCopyFile(File src, File dst) {
		String []cmd = {"cp", "-f", src.getAbsolutePath(), dst.getAbsolutePath()};
		String []sudo_cmd = {"sudo", "cp", "-f", src.getAbsolutePath(), dst.getAbsolutePath()};
		ShellUtility.ShellCommandResult cmdResult;
		if (!HostUtils.isDockerDeployment()) {
			cmdResult = com.syncsort.dp.xsb.commons.utility.ShellUtility.command(sudo_cmd);
		} else {
			cmdResult = com.syncsort.dp.xsb.commons.utility.ShellUtility.command(cmd);
		}
		
		if (!com.syncsort.dp.xsb.commons.utility.ShellUtility.isRunShellCommandSuccessful(cmdResult)) {
			logger.info("Failed to copy file from " + src.getAbsolutePath() + " to " + dst.getAbsolutePath() + cmdResult.getError());
		}
	}

	private void sudoDeleteFile(File src) {
		String []cmd = {"rm", "-f", src.getAbsolutePath()};
		String []sudo_cmd = {"sudo", "rm", "-f", src.getAbsolutePath()};
		ShellUtility.ShellCommandResult cmdResult;
		if (!HostUtils.isDockerDeployment()) {
			cmdResult = com.syncsort.dp.xsb.commons.utility.ShellUtility.command(sudo_cmd);
		} else {
			cmdResult = com.syncsort.dp.xsb.commons.utility.ShellUtility.command(cmd);
		}
		
		if (!com.syncsort.dp.xsb.commons.utility.ShellUtility.isRunShellCommandSuccessful(cmdResult)) {
			logger.info("Failed to delete file " + src.getAbsolutePath() + cmdResult.getError());
		}
	}

	private void copySPPCertificateToStaging() {
		String sourceCertName;
		
		// start with the old option
		if (HostUtils.isDockerDeployment()) {
			sourceCertName = "/etc/ingress-tls/tls.crt";
		}
		else {
			sourceCertName = "/opt/ECX/virgo/configuration/ecx-beta.crt";
		}
		
		if (!HostUtils.isDockerDeployment()) {
			CertificateUtilities certUtils = new CertificateUtilities();
			
			if (certUtils.ScanCertificateForPrivateKey(sourceCertName)) {
				if (certUtils.ContainsPrivateKey()) {
					if (certUtils.StripPrivateKeyFromCertificate(sourceCertName, "/tmp/", "ecx.crt")) {
						sourceCertName = certUtils.GetFullDestPath() + File.separator + "ecx.crt";
					}
				}
			}
		}
		
		File src = new File(sourceCertName);
		File dst = new File(stagingDirectory + "/ecx-beta.crt");
		
		if (!dst.exists()) {
			sudoCopyFile(src,  dst);
		}
	}
	
	private void setupCertifcatesForInstall(InstallerEndpoint endpoint) {
		// Get SPP Certificate and copy it to staging location
		try {
			copySPPCertificateToStaging();
		}catch (Exception e) {
	        e.printStackTrace();
	        throw new RemoteInstallerException(e.getMessage(), e);
		}
		
		// create certificate in keystore
		try {
			createKeystoreWithCertificate(endpoint);
		}catch (Exception e) {
	        e.printStackTrace();
	        throw new RemoteInstallerException(e.getMessage(), e);
		}
	
		// add certificate to SPP
		try {
			addCertificateToDatabase(endpoint);
		}catch (Exception e) {
	        e.printStackTrace();
	        throw new RemoteInstallerException(e.getMessage(), e);
		}
	}
	
	/**
	 * Creates a new VADP installer that will execute commands using a {@link RemoteExecutor} provided by
	 * the provided {@link RemoteExecutorFactory}.
	 * @param remoteExecutorFactory factory for creating new {@link RemoteExecutor} instances
	 * @param shell the shell for use in executing commands that should run locally
	 * @param config configuration of this environment
	 * @param resolver used to resolve the host name of the RabbitMQ server
	 */
	public ExecutorRemoteVadpInstaller(RemoteExecutorFactory remoteExecutorFactory, Shell shell, EnvironmentConfiguration config, HostnameResolver resolver) {
		this.remoteExecutorFactory = Objects.requireNonNull(remoteExecutorFactory);
		this.shell = Objects.requireNonNull(shell);
		this.config = Objects.requireNonNull(config);
		this.resolver = Objects.requireNonNull(resolver);
	}

	/**
	 * Installs the VADP application identified by the endpoint using the provided API token.
	 * @param endpoint the destination
	 * @param token 
	 * @return the result of the operation
	 * @throws RemoteInstallerException if any problems arise
	 * @see com.seldevel.ecx.vadp.remote.installer.RemoteVadpInstaller#install(com.seldevel.ecx.vadp.remote.installer.InstallerEndpoint, com.seldevel.ecx.vadp.common.domain.security.api.ApiToken)
	 */
	@Override
	public InstallerResult install(InstallerEndpoint endpoint, ApiToken token) {
		InstallerResult result = new InstallerResult();
		
		logger.info("Running install...");
		setupCertifcatesForInstall(endpoint);
		
		result =  executeCommand(config.getInstallCommand(), endpoint, token);
		
		sudoDeleteFile(new File(getKeystoreFilename(endpoint)));
			
		return result;
	}

	/**
	 * Executes the provided command using a provided API token. If a token is not required for the command, use {@link #executeCommand(String, InstallerEndpoint)}
	 * @param command the command to execute
	 * @param endpoint the target
	 * @param token the token for the operation
	 * @return the results of the command execution
	 * @throws RemoteInstallerException if any problems arise
	 */
	private InstallerResult executeCommand(String command, InstallerEndpoint endpoint, ApiToken token) {
		validate(endpoint);
		
		JSONObject input = createInputJson(command, Long.toString(System.currentTimeMillis()), endpoint, token);
		return execute(endpoint, input);
	}

	/**
	 * Creates the input JSON that will be passed to the remote shell script to execute the provided command
	 * @param command the command to execute
	 * @param uniqueID used to disambiguate among potentially-concurrent requests
	 * @param target the destination to which the installer will connect
	 * @param token API token required by the command
	 * @return the JSON
	 */
	private JSONObject createInputJson(String command, String uniqueID, InstallerEndpoint target, ApiToken token) {
		return InputBuilder.using(config, resolver).setCommand(command).setTarget(target).setToken(token).build();
	}

	private InstallerResult execute(InstallerEndpoint endpoint, JSONObject input) {
		return executeRemoteCommand(getRemoteExecutor(endpoint), input, endpoint);
	}

	/**
	 * Does basic "sanity check" validation on the provided object
	 * @param endpoint the object to validate
	 * @throws InvalidInstallerParameterException to indicate what is wrong with the invalid parameter
	 */
	private void validate(InstallerEndpoint endpoint) {
		Objects.requireNonNull(endpoint);
		
		if(StringUtils.isEmpty(endpoint.getHostAddress())) {
			throw new InvalidInstallerParameterException(InstallConstants.HOSTADDRESS);
		}
		
		if(StringUtils.isEmpty(endpoint.getPassword())) {
			throw new InvalidInstallerParameterException(InstallConstants.PASSWORD);
		}
				
		if(StringUtils.isEmpty(endpoint.getUsername())) {
			throw new InvalidInstallerParameterException(InstallConstants.USERNAME);
		}
	}

	/**
	 * Updated the VADP application identified by the endpoint using the provided API token.
	 * @param endpoint the destination
	 * @param token 
	 * @return the result of the operation
	 * @throws RemoteInstallerException if any problems arise
	 * @see com.seldevel.ecx.vadp.remote.installer.RemoteVadpInstaller#update(com.seldevel.ecx.vadp.remote.installer.InstallerEndpoint, com.seldevel.ecx.vadp.common.domain.security.api.ApiToken)
	 */
	@Override
	public InstallerResult update(InstallerEndpoint endpoint, ApiToken token) {
		InstallerResult result = new InstallerResult();
		
		logger.info("Running update...");
		
		setupCertifcatesForInstall(endpoint);
		
		result =  executeCommand(config.getUpdateCommand(), endpoint, token);
		
		sudoDeleteFile(new File(getKeystoreFilename(endpoint)));

		return result;
	}

	/**
	 * Obtains the version of the remote VADP proxy referenced by the endpoint
	 * @param endpoint the destination of the VADP
	 * @return the results indicating version of the remote VADP proxy
	 * @throws RemoteInstallerException if any problems arise
	 * @see com.seldevel.ecx.vadp.remote.installer.RemoteVadpInstaller#getVersion(com.seldevel.ecx.vadp.remote.installer.InstallerEndpoint)
	 */
	@Override
	public InstallerResult getVersion(InstallerEndpoint endpoint) {
		return executeCommand(config.getVersionCommand(), endpoint);
	}

	/**
	 * Executes the provided command on the VADP proxy identified by the endpoint. This does NOT execute the command
	 *  with an API Token.
	 * @param command the command to execute
	 * @param endpoint the endpoint of the remote proxy
	 * @return the results from executing the command on the remote VADP proxy
	 * @throws RemoteInstallerException if any problems arise
	 */
	private InstallerResult executeCommand(String command, InstallerEndpoint endpoint) {
		validate(endpoint);
		
		JSONObject input = createInputJson(command, Long.toString(System.currentTimeMillis()), endpoint);
		return execute(endpoint, input);
	}

	/**
	 * Uninstalls the VADP proxy identified by the endpoint
	 * @param endpoint the destination
	 * @return the result of the operation
	 * @throws RemoteInstallerException if any problems arise
	 * @see com.seldevel.ecx.vadp.remote.installer.RemoteVadpInstaller#uninstall(com.seldevel.ecx.vadp.remote.installer.InstallerEndpoint)
	 */
	@Override
	public InstallerResult uninstall(InstallerEndpoint endpoint) {
		return executeCommand(config.getUninstallCommand(), endpoint);
	}

	/**
	 * Attempts to find the version of the installer. 
	 * @return the version, if it can be obtained
	 */
	@Override
	public Optional<Version> findInstallerVersion() {
		String command = config.getInstallerVersionCommand();
		
		try {
			ShellUtility.ShellCommandResult result = shell.execute(command);
			
			if(result == null || result.getExitCode() != 0) {
				String resultAsString = result == null ? null : result.toString();
				logger.warn("Cannot find installer version...will not be able to detect if update is available for VADPs (results: " + resultAsString + ")");
				return Optional.empty();
			}
			
			String version = Rpms.versionFromPackageName(result.getOutput());
			return Version.from(version);
		} catch(XSBException e) {
			logger.warn("Exception occurred while attempting to execute shell command: " + command, e);
			return Optional.empty();
		} 
	}

	/**
	 * Creates a new {@link RemoteExecutor} for the VADP endpoint and opens a session to it.
	 * @param request the object providing connection details of the remote target
	 * @return the remote executor
	 */
	private RemoteExecutor getRemoteExecutor(InstallerEndpoint request) {
		RemoteExecutor executor = createRemoteExecutor();
		
		createRemoteExecutorSession(request, executor);
		
		return executor;
	}

	/**
	 * Creates a new remote executor instance using the factory used to create instances of this class
	 * @return the remote executor
	 */
	private RemoteExecutor createRemoteExecutor() {
		try {
			return remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64_FORCE);
		} catch (Exception e) {
			throw new RemoteInstallerException(e.getMessage(), e);
		} 
	}

	/**
	 * Opens a remote executor session
	 * @param endpoint the destination to which the session connects
	 * @param executor the executor
	 * @throws HostUnreachableException if the host can't be contacted
	 * @throws AuthenticationFailedException if authentication to the remote system fails
	 */
	private void createRemoteExecutorSession(InstallerEndpoint endpoint, RemoteExecutor executor) {
		Map<String, String> connectionParameters = createConnectionParameters(endpoint);
		
		try {	
			executor.createSession(connectionParameters);			

			logger.info("Created remote executor session with the following connection parameters: " + redact(connectionParameters));			
		} catch (Exception e) {
	        logger.error("Failed to connect to remote host using remote executor: " + e.getMessage(), e);

			if(!isAuthneticationError(e)) {
				throw new HostUnreachableException();
			} else {
				retrySessionCreation(executor, connectionParameters);
			}
		}
	}

	/**
	 * Creates the connection parameters for the executor based on the endpoint
	 * @param endpoint the endpoint
	 * @return the connection parameters
	 */
	private Map<String, String> createConnectionParameters(InstallerEndpoint endpoint) {
		ExecutorConnectionConfigurationMapper mapper = new ExecutorConnectionConfigurationMapper();
		ConnectionConfiguration connectionConfig = endpoint.toConnectionParameters(this.config.getInstallerDirectory());
		
		Map<String, String> connectionParameters = mapper.map(connectionConfig);				
		
		connectionParameters.put("GUEST_APPLICATION", "vadpproxy");
		return connectionParameters;
	}

	/**
	 * Redacts the map of connection parameters 
	 * @param connectionParameters the parameters
	 * @return the redacted information
	 * @throws JsonProcessingException
	 */
	private static String redact(Map<String, String> connectionParameters) throws JsonProcessingException {
		return new LogSafeUtil(objectMapper).getSafeString(connectionParameters);
	}

	/**
	 * Retries session creation after an initial exception
	 * @param executor the executor to use
	 * @param connectionParameters the parameters to use
	 * @throws AuthenticationFailedException if authentication fails
	 * @throws HostUnreachableException if the host can't be contacted for any other reason
	 */
	private void retrySessionCreation(RemoteExecutor executor, Map<String, String> connectionParameters) {
		try {
			executor.validateSessionNoDeployment(connectionParameters);
			executor.createSession(connectionParameters);
			return;
		} catch (Exception nestedE) {
			if(isAuthneticationError(nestedE)) {
				throw new AuthenticationFailedException();
			} else {
				throw new HostUnreachableException();		
			} 
		}
	}

	/**
	 * Determines if the exception is related to an authentication error
	 * @param e the exception to check
	 * @return <code>true</code> if so; <code>false</code> otherwise
	 */
	private static boolean isAuthneticationError(Exception e) {
		return e instanceof XSBAuthenticationException || e.getCause() != null && e.getCause() instanceof XSBAuthenticationException;
	}

	/**
	 * Creates the JSON input to be passed to the remote VADP proxy for command execution
	 * @param command the command to execute
	 * @param uniqueID to disambiguate among multiple requests
	 * @param target where the installer will connect
	 * @return the JSON
	 */
	private JSONObject createInputJson(String command, String uniqueID, InstallerEndpoint target) {
		return InputBuilder.using(config, resolver).setCommand(command).setTarget(target).build();
	}
	
	/**
	 * Executes a "remote" command on the VADP proxy using the executor provided
	 * @param remoteExecutor used for communicating with the remote host
	 * @param input the JSON command to pass to the remote host
	 * @param target where the installer will connect
	 * @return the results of the command
	 * @throws HostUnreachableException
	 * @throws RemoteExecutionFailedException 
	 * @throws RemoteInstallerException
	 */
	private InstallerResult executeRemoteCommand(RemoteExecutor remoteExecutor, JSONObject input, InstallerEndpoint target) {
	     
	      	try {
	      		// the input is not logged because its argument may carry the API token
	      		logger.info("Executing command on remote VADP proxy [target=[host address=" + target.getHostAddress() + "]]...");
	      		
	      		return assertSuccess(
	            		remoteExecutor.exec(InstallConstants.SCRIPT, input, InstallerResult.class, /*remoteExecutionListener*/null), target);
	        } catch (RemoteInstallerException e) {
	        	logger.error("Failed to execute remote command on client " + target.getHostAddress() + " [result=" + e.getResult() + "]");
	        	throw e;
	        } catch (HostUnreachableException e) {
	        	logger.error("Failed to connect to remote VADP host at " + target.getHostAddress());
	        	throw e;
	        } catch(RemoteExecutionFailedException e) {
	        	logger.error("Execution of command failed on remote host: " + e.getCommandOutput());
	        	throw e;
	        } catch (Exception e) {
	            throw new RemoteInstallerException(e.getMessage(), e);
	        } finally {
	        	// Closes the session by default; if you want to established a new session afterwards with the same
	        	// record you need to call the createSession(...) method again on the RemoteExecutor object.
	        	remoteExecutor.removeSession(); // close current connection explicitly irrespective of execution failure
	        }
	}

	/**
	 * Checks the result for success
	 * @param result the result from a remote execution
	 * @return the result if successful
	 * @throws RemoteExecutionFailedException if the execution is unsuccessful
	 */
	private InstallerResult assertSuccess(InstallerResult result, InstallerEndpoint info) {
		if(result == null || result.getOutput() == null || result.getOutput().getStatus() == null) {
			throw new RemoteInstallerException(result);
		}
		
		String status = result.getOutput().getStatus();		
		if(status.equals(InstallConstants.SUCCESSFUL_CMD_STATUS)) {
			return result;
		} else if(status.equals(InstallConstants.INSUFFICIENT_PERMISSIONS_CMD_STATUS)) {
			throw InsufficientPermissionsException.withParameters(info.getUsername(), info.getHostAddress());
		} else {		
			throw RemoteExecutionFailedException.withFailure(result.getOutput().getStdout());
		}
	}
	
	@Override
	public void testConnection(InstallerEndpoint endpoint) {
		Map<String, String> connectionParameters = createConnectionParameters(endpoint);
		
		RemoteExecutor executor = getRemoteExecutor(endpoint);
		
		try {
			logger.info("Testing connection to " + endpoint.getHostAddress() + " with the following connection parameters: " + redact(connectionParameters));
			
			executor.validateSessionNoDeployment(connectionParameters);
			
			logger.info("Test successful.");
		} catch(Exception e) {
			if(isAuthneticationError(e)) {
				throw new AuthenticationFailedException();
			}
			
			throw new RemoteInstallerException(e.getMessage(), e);
		} finally {
			executor.removeSession();
		}
	}
}
