/*
 * Checks that an InterSystems Caché server can be reached and logged into over SSH, and reports
 * what the integration supports. validate takes either a password credential or a private-key
 * credential from the server object, opens a JSch session and then a shell channel, and marks the
 * result successful only if both connect. Failures are thrown as AppServerTestException instead of
 * being returned in the result. connectAndValidate ignores the VM object and delegates to
 * validate. When no positive port is given, getDefaultPort supplies 22.
 */
package com.seldevel.ecx.application.iscache.impl;

import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerObject;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerTestResult;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationVmObject;
import com.seldevel.ecx.serviceprovider.common.application.exception.AppServerTestException;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.resourceprovider.misc.CredentialWithHRef;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppServerConfigImpl implements ApplicationServerConfig {

    private static final Logger logger = LoggerFactory.getLogger(AppServerConfigImpl.class);
    protected static final String SUPPORTED_TYPE = "ISCACHE";
    private static final String DISPLAY_NAME = "InterSystems Caché";

    /**
     * The match ignores case, so "iscache" and "IsCache" are accepted; a null type returns false.
     */
    public boolean acceptsType(final String type) {
        return SUPPORTED_TYPE.equalsIgnoreCase(type);
    }

    /**
     * Only the two JSch authentication messages are reworded; every other message is passed
     * through unchanged.
     */
    private String getJschErrMsg(final JSchException e) {
        if (e.getMessage().equals("Auth fail")) {
            return "Authentication failed";
        } else if (e.getMessage().equals("Auth cancel")) {
            return "Authentication was canceled";
        } else {
            return e.getMessage();
        }
    }

    /**
     * Turns the checked UnsupportedEncodingException into the unchecked XSBException, so callers
     * need not declare it.
     */
    private byte[] getBytes(String s, String charset) {
        try {
            return s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new XSBException("", e);
        }
    }

    public ApplicationServerTestResult validate(final ApplicationServerObject params) {
        final String hostAddress = params.getHostAddress();
        String userName = null;
        String password = null;
        String keyName = null;
        String privateKey = null;
        final ApplicationServerTestResult result = new ApplicationServerTestResult();

        // An OS user credential takes precedence; the key credential is read only when no user
        // credential is set.
        CredentialWithHRef cred = params.getOsuser();
        if (cred != null) {
            try {
                userName = cred.getUsername();
                password = cred.getPassword();
            } catch (final Exception e) {
                throw new AppServerTestException(hostAddress, "Could not get credential for server");
            }
        } else {
            final CredentialWithHRef key = params.getOskey();
            try {
                userName = key.getUsername();
                // In the key credential, the private key field supplies the identity name and the
                // password field carries the key text itself.
                keyName = key.getPrivateKey();
                privateKey = key.getPassword();
            } catch (final Exception e) {
                throw new AppServerTestException(hostAddress, "Could not get credential for server");
            }
        }

        Session session = null;
        Channel channel = null;
        try {
            JSch jsch = new JSch();

            // A port of 0 or less falls back to getDefaultPort, so a port of 0 connects on 22.
            session = jsch.getSession(userName, hostAddress, params.getPortNumber() > 0 ? params.getPortNumber() : getDefaultPort(params));
            // Host key verification is turned off, so hosts with no known_hosts entry can still
            // connect.
            session.setConfig("StrictHostKeyChecking","no");

            // A null password selects key login: the key text is added as UTF-8 bytes, with no
            // public key and no passphrase.
            if (password != null) {
                session.setPassword(password);
            } else {
                jsch.addIdentity(keyName, getBytes(privateKey, "UTF-8"), null, null);
            }

            // Waits up to 30 seconds for login, but only 3 seconds for the shell channel below.
            session.connect(30000);
            if(!session.isConnected()) {
                throw new AppServerTestException(hostAddress, "Could not connect to server");
            }

            // Opening a shell shows that the account can run a session, not only authenticate.
            channel = session.openChannel("shell");
            channel.connect(3000);
            if(!channel.isConnected()) {
                throw new AppServerTestException(hostAddress, "Could not open SHELL");
            }
            channel.disconnect();
            result.setSuccess(true);
        } catch (JSchException e) {
            String msg = getJschErrMsg(e);
            // JSch places the wrapped cause's class name in its message, so a failed DNS lookup is
            // reported as an unreachable host.
            if (msg != null && msg.contains("UnknownHostException")) {
                msg = "Unknown host (Host unreachable)";
            }
            throw new AppServerTestException(hostAddress, msg, e);
        } finally {
            // Runs on success and on failure, so the session is not left open once the test ends.
            if (session != null && session.isConnected()) {
                session.disconnect();
            }
        }

        return result;
    }

    @Override
    public String getSupportedType() {
        return SUPPORTED_TYPE;
    }

    @Override
    public Integer getDefaultPort(ApplicationServerObject serverObject) {
        return 22;
    }

    @Override
    public String getTypeInformation() {
        return "{\"operationsSupported\": \"Catalog Data, Copy Data  and Use Data\"}";
    }

    @Override
    public String getConfigurationSchema() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApplicationServerTestResult connectAndValidate(final ApplicationServerObject serverObject,
            final ApplicationVmObject vmObject) {

        return validate(serverObject);
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

}
