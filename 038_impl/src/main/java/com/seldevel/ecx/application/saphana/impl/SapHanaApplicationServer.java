/*
 * Describes the SAP HANA application server type and checks that a configured server can be
 * reached and logged into. validate requires at least one application credential and opens a plain
 * TCP connection to the host on port 22. connectAndValidate first runs validate. It then opens and
 * closes an SSH session and shell channel using the OS user's password or key, and finally asks
 * SapHanaSqlHandler to connect with the same host and credentials. Failures at each stage surface
 * as application-server exceptions, with JSch and handler messages translated into readable text.
 * The remote executor factory and message source are injected through setters and handed on to the
 * handler.
 */
package com.seldevel.ecx.application.saphana.impl;

import com.seldevel.ecx.application.saphana.impl.data.ConfigurationHelp;
import com.seldevel.ecx.application.saphana.impl.data.ConfigurationSchema;
import com.seldevel.ecx.application.saphana.impl.data.ConnectCmdResponse;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerObject;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerTestResult;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationVmObject;
import com.seldevel.ecx.serviceprovider.common.application.exception.AppServerTestException;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerConnectException;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerInvalidArgumentException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.annotations.Utility;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.resourceprovider.misc.CredentialWithHRef;

import java.io.UnsupportedEncodingException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The application server configuration for SAP HANA: type information,
 *  configuration schema and validation of the server connection.
 */
public class SapHanaApplicationServer implements ApplicationServerConfig 
{
	public static final String SUPPORTED_TYPE   =  "SAPHANA";
	private static final String DISPLAY_NAME    =  "SAP HANA";

	private EnumMessageSource messages = null;
	
	private static final Logger logger = LoggerFactory.getLogger(SapHanaApplicationServer.class);
	
	/**
	 * Type matching ignores case, so "saphana" and "SAPHANA" are both accepted.
	 */
	@Override
	public boolean acceptsType(String type) {
		return SUPPORTED_TYPE.equalsIgnoreCase(type);
	}
	
	/**
	 * the factory that creates remote executors
	 * 
	 */
	public RemoteExecutorFactory remoteExecutorFactory;
	
	public RemoteExecutorFactory getRemoteExecutorFactory() {
		return remoteExecutorFactory;
	}
	public void setRemoteExecutorFactory(RemoteExecutorFactory remoteExecutorFactory) {
		this.remoteExecutorFactory = remoteExecutorFactory;
	}
	
	// server side validation
	@Override
	public ApplicationServerTestResult validate(ApplicationServerObject params) 
	{
		ApplicationServerTestResult result = new ApplicationServerTestResult();
		
		ApplicationConnectionContext ctx = null;
		// check mandatory 
		
		if ((params.getAppCredentials() == null) || (params.getAppCredentials().size() == 0))
		{
			// A null or empty credential collection fails before any network access.
			throw new ApplicationServerInvalidArgumentException(" Database credentials are missing ");
		}
		
		String hostAddress = params.getHostAddress();
		
		// The probe port comes from getDefaultPort, which is always 22, so this checks the SSH
		// port rather than a database port.
		validateHost(hostAddress, getDefaultPort(params));
		
		// Success is only set when the probe did not throw; failures surface as exceptions, never
		// as a false result.
		result.setSuccess(true);
		return (result);
	}

	/**
	 * Maps a handler error whose message contains "e=2" to a prompt to install the SAP HANA
	 * client; any other message, including null, passes through unchanged.
	 */
	private String getConnectToServerErrorMessage(Exception e) {
		if(e.getMessage() != null && e.getMessage().contains("e=2")) {
			return "One of the prerequisite components is missing. Please install SAP HANA client on the server and try again";
		}
		return e.getMessage();
	}

	/**
	 * Translates the exact JSch messages "Auth fail" and "Auth cancel" into readable text; other
	 * messages are returned as they are.
	 */
	private String getJschErrMsg(JSchException e) {
		if ("Auth fail".equals(e.getMessage()))
			return "Authentication failed";
		else if ("Auth cancel".equals(e.getMessage()))
			return "Authentication was canceled";
		else
			return e.getMessage();
	}

	/**
	 * Wraps the checked UnsupportedEncodingException in an unchecked XSBException so the call can
	 * be made inline.
	 */
	private byte[] getBytes(String s, String charset) {
		try {
			return s.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			throw new XSBException("", e);
		}
	}

	/**
	 * Opens and then closes a TCP socket only to prove the host answers on the port. An unknown
	 * host gets a fixed message, and other failures carry the exception text; all are rethrown as
	 * ApplicationServerConnectException.
	 */
	private void validateHost(String host, int port) {
		try{
			Socket sock = new Socket(host,port);
			if (sock.isConnected())
				sock.close();
		} catch (UnknownHostException e) {
			logger.error("Unknown host " + host + ".", e);
			throw new ApplicationServerConnectException(host, String.valueOf(port),"Unknown host (Host unreachable).");
		} catch (NoRouteToHostException e) {
			logger.error("Connection to " + host + " failed.", e);
			throw new ApplicationServerConnectException(host, String.valueOf(port),e.getMessage());
		} catch (Exception e) {
			logger.error("Connection to " + host + " failed.", e);
			throw new ApplicationServerConnectException(host, String.valueOf(port),e.getMessage());
		}
	}

	@Override
	public String getSupportedType() 
	{
		return (SUPPORTED_TYPE );
	}

	@Override
	public Integer getDefaultPort(ApplicationServerObject serverObject) 
	{
		// Fixed at 22 whatever the server object holds; validate uses it for its reachability
		// probe.
		return (22);
	}

	@Override
	public String getTypeInformation() {

		// The help text for the type is serialised to JSON with Jackson.
		ConfigurationHelp configHelp = new ConfigurationHelp();
		configHelp.setOperationsSupported(" Catalog Data, Copy Data  and Use Data");
		configHelp.setPlatform(" RHEL  , SLES and IBM Power");
		configHelp.setSupportedVersion("SAP HANA 1.0  SPS 08-12 and higher");

		ObjectMapper objMapper= new ObjectMapper();
		try {
			String jsonInString = objMapper.writeValueAsString(configHelp);
			return (jsonInString);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

		// Reached only when serialisation fails, after the stack trace is printed; callers then
		// get null.
		return (null);
	}

	@Override
	public String getConfigurationSchema() {
		
			// The field schema is built reflectively from the ConfigurationSchema class into a
			// JSON object, and only its objectSchema entry is returned.
			ConfigurationSchema schema = new ConfigurationSchema();
			JSONObject jsonObject = new JSONObject();
			Utility.processFieldSchema(schema.getClass(),jsonObject);
			return (jsonObject.getString("objectSchema"));
		
	}

	/**
	 * attempt to connect and validate the  connection if everything is ok 
	 * the status
	 *   
	 */
	@Override
	public ApplicationServerTestResult connectAndValidate(ApplicationServerObject params, ApplicationVmObject vmObject) 
	{

		// Runs the credential check and TCP probe first, so an unreachable host fails before any
		// SSH attempt.
		this.validate(params);
		ApplicationServerTestResult result = new ApplicationServerTestResult();
		
		ApplicationConnectionContext ctx = null;
		
		if ((params.getAppCredentials() == null) || (params.getAppCredentials().size() == 0))
		{
			throw new ApplicationServerInvalidArgumentException(" Database credentials are missing ");
		}
		
		String hostAddress = params.getHostAddress();
		String userName = null;
		String password = null;
		String keyName = null;
		String privateKey = null;

		// The OS user credential takes precedence, and the OS key is used only when it is absent;
		// any error reading either one, including a null key, becomes AppServerTestException.
		CredentialWithHRef  cred = params.getOsuser();
		if (cred != null) {
			try {
				userName = cred.getUsername();
				password = cred.getPassword();
			} catch (Exception e) {
				throw new AppServerTestException(hostAddress,"Could not get credential for server");
			}
		} else {
			// On the key path the password stays null, which later selects key authentication;
			// keyName and privateKey take the key credential's private key and password fields.
			CredentialWithHRef key = params.getOskey();
			try 	{
				userName = key.getUsername();
				keyName = key.getPrivateKey();
				privateKey = key.getPassword();
			} catch (Exception e) {
				throw new AppServerTestException(hostAddress,"Could not get credential for server");
			}
		}

		{
			Session session = null;
			Channel channel = null;
			try {
				final JSch jsch = new JSch();
				session = jsch.getSession(userName, hostAddress);
				// Host key checking is turned off, so an unknown host key does not abort the test
				// connection.
				session.setConfig("StrictHostKeyChecking", "no");
				// A non-null password means the OS user path; otherwise the key bytes are added as
				// a JSch identity named by keyName.
				if (password != null)
					session.setPassword(password);
				else
					jsch.addIdentity(keyName, getBytes(privateKey, "UTF-8"), null, null);
				session.connect(30000); // 30 seconds timeout.
				if (!session.isConnected())
					throw new AppServerTestException(hostAddress,"Could not connect to server");
				// Opening a shell shows the account can start a session as well as authenticate;
				// the channel is closed straight afterwards.
				channel = session.openChannel("shell");
				channel.connect(3000); // 3 seconds timeout.
				if (!channel.isConnected())
					throw new AppServerTestException(hostAddress,"Could not open SHELL");
				channel.disconnect();
				result.setSuccess(true);
			}catch (JSchException e) {
				String msg = getJschErrMsg(e);
				throw new AppServerTestException(hostAddress,msg, e);
			} finally {
				// The session is disconnected on every path, including when an
				// AppServerTestException is thrown above.
				if (session != null && session.isConnected())
					session.disconnect();
			}


			// Second stage: the SQL handler connects through the remote executor with the same
			// host and OS credentials; on the key path GUEST_PASSWORD is null and GUEST_PRV_KEY
			// holds keyName.
			SapHanaSqlHandler handler = new SapHanaSqlHandler(params,remoteExecutorFactory) ;
			Map<String,String> info = new HashMap<String,String>();
			info.put("GUEST_HOST",hostAddress);
			info.put("GUEST_USER",userName);
			info.put("GUEST_PASSWORD", password);
			info.put("GUEST_PRV_KEY",keyName);
			// The handler gets this server's message source, which stays null unless setMessages
			// was called.
			handler.setMessages(this.messages);
			ConnectCmdResponse response = new ConnectCmdResponse();
			try{
				response = handler.connectToServer(info);
			} catch (Exception e){
				logger.info("Failed to get the response from server :",e);
				throw new AppServerTestException(hostAddress,getConnectToServerErrorMessage(e));
			}
			// A reply whose connect status is false is reported as a user authentication failure.
			if (!response.isConnectstatus())
				throw new AppServerTestException(hostAddress,"User authentication failed");
		}

		result.setSuccess(true);
		return (result);
	}

	public EnumMessageSource getMessages() {
		return messages;
	}
	public void setMessages(EnumMessageSource messages) {
		this.messages = messages;
	}
	
	@Override
	public String getDisplayName() {
		return DISPLAY_NAME;
	}
}
