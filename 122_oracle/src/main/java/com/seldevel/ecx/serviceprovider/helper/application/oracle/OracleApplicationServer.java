/*
 * Registers Oracle as an application-server type and checks that a configured server can be
 * reached. validate only opens a plain TCP socket to the host and port. connectAndValidate logs in
 * over SSH with JSch, using either a user/password credential or a key credential, and then opens
 * a shell channel to prove the session works. Failures are reported as
 * ApplicationServerConnectException or AppServerTestException, with common JSch authentication
 * messages turned into readable text. Type matching is case-insensitive, and the default port is
 * 22, the standard SSH port.
 */
package com.seldevel.ecx.serviceprovider.helper.application.oracle;

import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerObject;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerTestResult;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationVmObject;
import com.seldevel.ecx.serviceprovider.common.application.exception.AppServerTestException;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerConnectException;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.syncsort.dp.xsb.resourceprovider.misc.CredentialWithHRef;

import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This application server class implements validate methods for Oracle.
 */
public class OracleApplicationServer implements ApplicationServerConfig{

    private static final Logger logger = LoggerFactory.getLogger(OracleApplicationServer.class);
    /**
     * Protected so AppIntegrationProviderImpl in the same package can reuse it for its own type
     * check; also returned by getSupportedType.
     */
    protected static final String SUPPORTED_TYPE = "Oracle";
    private static final String DISPLAY_NAME= "Oracle";

    /* (non-Javadoc)
     * @see com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig#acceptsType(java.lang.String)
     */
    @Override
    public boolean acceptsType(String type) {
            // A null type returns false, since equalsIgnoreCase rejects null.
            return SUPPORTED_TYPE.equalsIgnoreCase(type);
    }

    /* (non-Javadoc)
     * @see com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig#validate(com.seldevel.ecx.serviceprovider.common.application.ApplicationServerObject)
     */
    @Override
    public ApplicationServerTestResult validate(ApplicationServerObject createParams) {
        ApplicationServerTestResult result = new ApplicationServerTestResult();
        // validateHost throws on any connection failure, so this method never returns a result
        // with success false; reaching the next line means the socket connected.
        validateHost(createParams.getHostAddress(), createParams.getPortNumber());
        result.setSuccess(true);
        return result;
    }
    
    /**
     * validate the input host address and port. 
     * @param host
     * @param port
     */
    private void validateHost(String host, int port){
        
        try {
            // The Socket constructor both resolves the host and connects, so a normal return
            // proves that the port accepts TCP connections.
            Socket sock = new Socket(host, port);
            if (sock.isConnected()){
                sock.close();
            }
            return ;
        }
        catch (UnknownHostException e){
            // Name resolution failed; the host is reported with a fixed "Unknown host" message
            // instead of the exception text.
            logger.error("Unknown host " + host +".", e);
            throw new ApplicationServerConnectException(host, String.valueOf(port), "Unknown host (Host unreachable).");
        }
        catch (NoRouteToHostException e) {
            logger.error("Connection to " + host +" failed.", e);
            // No network route to the host; the exception's own message is passed on.
            throw new ApplicationServerConnectException(host, String.valueOf(port), e.getMessage());
       }
       catch (Exception e) {
           // Other socket errors, such as a refused connection or a timeout, land here with their
           // original message.
           logger.error("Connection to " + host +" failed.", e);
           throw new ApplicationServerConnectException(host, String.valueOf(port), e.getMessage());
       }
        
    }
    /* (non-Javadoc)
     * @see com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig#getSupportedType()
     */
    @Override
    public String getSupportedType() {
        return SUPPORTED_TYPE;
    }

    /* (non-Javadoc)
     * @see com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig#getDefaultPort(com.seldevel.ecx.serviceprovider.common.application.ApplicationServerObject)
     */
    @Override
    public Integer getDefaultPort(ApplicationServerObject params) {
        // Port 22 is the standard SSH port; connectAndValidate falls back to it when the
        // configured port is not positive.
        return Integer.valueOf(22);
    }

    /* (non-Javadoc)
     * @see com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig#getTypeInformation()
     */
    @Override
    public String getTypeInformation() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig#getConfigurationSchema()
     */
    @Override
    public String getConfigurationSchema() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig#connectAndValidate(com.seldevel.ecx.serviceprovider.common.application.ApplicationServerObject, com.seldevel.ecx.serviceprovider.common.application.ApplicationVmObject)
     */
    @Override
    public ApplicationServerTestResult connectAndValidate(ApplicationServerObject params, ApplicationVmObject vmObject) {
    	
    	final String hostAddress = params.getHostAddress();
        
        String userName = null;
        String password = null, keyName = null, privateKey = null;
        
        ApplicationServerTestResult result = new ApplicationServerTestResult ();
        
        CredentialWithHRef cred = params.getOsuser();
        // A user/password credential takes precedence; only when it is absent is the key
        // credential used, and a missing key credential makes key.getUsername() throw, which the
        // catch below turns into AppServerTestException.
        if (cred != null) {
        	// We are using username/password
        	try {
        		userName = cred.getUsername();
                password = cred.getPassword();
        	}
        	catch (Exception e) {
        		throw new AppServerTestException(hostAddress, "Could not get credential for server");
        	}
        }
        else {
        	// Private/Public key
            CredentialWithHRef key = params.getOskey();
            
            try {
                userName = key.getUsername();
                keyName = key.getPrivateKey();
                // In the key case, getPrivateKey supplies the identity name and getPassword
                // supplies the key content that addIdentity receives below.
                privateKey = key.getPassword();
            }
            catch (Exception e) {
        		throw new AppServerTestException(hostAddress, "Could not get credential for server");
            }
        }
        
        Session session = null;
        Channel channel = null;
        
        try {
            JSch jsch = new JSch();
            
            // A port of 0 or less falls back to the default, so port 0 connects to 22 and port
            // 2222 connects to 2222.
            session = jsch.getSession(userName, hostAddress, params.getPortNumber() > 0 ? params.getPortNumber() : getDefaultPort(params));
            session.setConfig("StrictHostKeyChecking","no");
        	// A non-null password selects password authentication; otherwise the key identity is
        	// added to the JSch instance, which has to happen before connect.
        	if (password != null) {
            	session.setPassword(password);
            }
            else {
        	   	// The key content is passed as bytes with no public key and no passphrase.
        	   	jsch.addIdentity (keyName, privateKey.getBytes(), null, null);
            }
        		
            // Waits at most 5000 ms for the SSH handshake and login.
            session.connect(5000);
            if (! session.isConnected ()) {
        		throw new AppServerTestException(hostAddress, "Could not connect to server");
        	}
        	
        	// Opening a shell checks that the account can start an interactive session, not just
        	// authenticate; the channel gets a 3000 ms timeout.
        	channel = session.openChannel("shell");
        	channel.connect(3000);
        	if (! channel.isConnected ()) {
        		throw new AppServerTestException(hostAddress, "Could not open SHELL");
        	}
        	
            // Connect was successful
            channel.disconnect();
            
            result.setSuccess(true);
        } 
        catch (JSchException e) {
        	// Only JSchException is converted here; any other runtime exception propagates
        	// unchanged.
        	String msg = getJschErrMsg(e);
        	throw  new AppServerTestException(hostAddress, msg);
        }
        finally {
        	// Runs on both success and failure so the SSH session is never left open after the
        	// test.
        	if (session != null) {
        		if (session.isConnected ()) {
            		session.disconnect();
            	}
        	}
        }
    
        return result;
    }

    /**
     * Maps JSch's exact "Auth fail" and "Auth cancel" messages to readable text; any other message
     * is returned unchanged.
     */
    private String getJschErrMsg(JSchException e) {
		// Check on a number of common cases
		if (e.getMessage ().equals("Auth fail")) {
			// Bad authentication
			return "Authentication failed";
		}
		if (e.getMessage ().equals("Auth cancel")) {
			// Bad authentication
			return "Authentication was canceled";
		}
		else {
			// Return the original message
			return e.getMessage ();
		}
	}


	/* (non-Javadoc)
     * @see com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig#getDisplayName()
     */
    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

}
