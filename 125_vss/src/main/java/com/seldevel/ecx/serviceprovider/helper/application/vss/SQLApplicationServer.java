/*
 * Registers SQL as an application-server type and checks whether a configured SQL host can be
 * reached. validate only opens and closes a TCP socket to the host's address and port.
 * connectAndValidate goes further: it builds an option map for a WinRM remote session, then runs
 * ecxvssreq.exe on the guest and always removes the session afterwards. For a virtual guest the
 * options come from the vSphere VM object; for a physical one they come from a DNS lookup of the
 * host address. Any failure is reduced to a short message and thrown as AppServerTestException.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss;

import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorConstants;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerObject;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerTestResult;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationVmObject;
import com.seldevel.ecx.serviceprovider.common.application.exception.AppServerTestException;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerConnectException;
import com.syncsort.dp.xsb.resourceprovider.misc.CredentialWithHRef;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.vmware.vim25.VirtualMachineConfigSummary;

import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class SQLApplicationServer implements ApplicationServerConfig {
    private static final Logger logger = LoggerFactory.getLogger(SQLApplicationServer.class);
    /**
     * Compared case-insensitively in acceptsType, so "sql" and "Sql" are both accepted.
     */
    protected static final String SUPPORTED_TYPE = "SQL";

    private static final String DISPLAY_NAME = "SQL";

    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;

    @Override
    public boolean acceptsType(String type) {
        return SUPPORTED_TYPE.equalsIgnoreCase(type);
    }

    @Override
    public ApplicationServerTestResult validate(ApplicationServerObject createParams) {
        ApplicationServerTestResult result = new ApplicationServerTestResult();

        // If the socket check fails it throws, so this method never returns a result with success
        // false; callers see failures only as exceptions.
        this.validateHost(createParams.getHostAddress(), createParams.getPortNumber());

        result.setSuccess(true);

        return result;
    }

    @Override
    public String getSupportedType() {
        return SUPPORTED_TYPE;
    }

    @Override
    public Integer getDefaultPort(ApplicationServerObject serverObject) {
        // 5985 is the usual WinRM HTTP port, which fits the WinRM executor used in
        // connectAndValidate; the server object passed in is ignored.
        return 5985;
    }

    @Override
    public String getTypeInformation() {
        return null;
    }

    @Override
    public String getConfigurationSchema() {
        return null;
    }

    @Override
    public ApplicationServerTestResult connectAndValidate(ApplicationServerObject serverObject,
            ApplicationVmObject vmObject) {
        ApplicationServerTestResult result = new ApplicationServerTestResult();
        String hostAddress = serverObject.getHostAddress();
        try {
            Map<String, String> xOpts = new HashMap<>();
            String hostName = null;
            // The virtual branch needs both a non-"physical" server type and a VM object; a
            // physical type or a null vmObject falls through to the DNS lookup below.
            if (!serverObject.getServerType().equalsIgnoreCase("physical") && vmObject != null) {

                xOpts.put("vCenterURL", vmObject.getVsphereUrl());
                xOpts.put("vCenterUsername", vmObject.getVsphereUser());
                xOpts.put("vCenterPassword", vmObject.getVspherePassword());

                // getVm is cast to VsphereVM, and the VM's config summary supplies the uuid and
                // instanceUuid session options.
                VsphereVM vm = (VsphereVM) vmObject.getVm();
                hostName = vm.getGuestInfo().getHostName();
                VirtualMachineConfigSummary vmConfig = vm.getConfig();
                xOpts.put("uuid", vmConfig.getUuid());
                xOpts.put("instanceUuid", vmConfig.getInstanceUuid());
                DeployerFactory.DeployerType.WINRM.toString();

                xOpts.put("GUEST_TYPE", RemoteExecutorConstants.GuestType.VIRTUAL.toString());

            }
            else {

                // The physical path resolves the address with a DNS lookup; an unknown host throws
                // here and is reshaped by the outer catch.
                InetAddress addr = InetAddress.getByName(hostAddress);
                hostName = addr.getCanonicalHostName();
                DeployerFactory.DeployerType.WINRM.toString();
                xOpts.put("GUEST_TYPE", RemoteExecutorConstants.GuestType.PHYSICAL.toString());
            }

            CredentialWithHRef cred = serverObject.getOsuser();

            // These retry, cleanup and guest options are fixed strings, and the guest credentials
            // come from the server's OS user.
            xOpts.put("maxTries", "120");
            xOpts.put("retryDelay", "10000");
            xOpts.put("deleteOnGuest", "true");
            xOpts.put("createParentDirectories", "true");
            xOpts.put("removeRecursively", "true");
            xOpts.put("deleteServiceOnGuest", "false");
            xOpts.put("GUEST_USERTYPE", "SQL");
            xOpts.put("GUEST_HOST", hostAddress);
            xOpts.put("GUEST_USER", cred.getUsername());
            xOpts.put("GUEST_PASSWORD", cred.getPassword());
            xOpts.put("EXCEPTION_ON_ERROR", "true");

            // The session must be created before exec, and the finally block removes it whether
            // exec succeeds, returns early or throws.
            RemoteExecutor executor = this.remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.WINRM_WIN_X64);
            executor.createSession(xOpts);
            try {
                executor.exec("ecxvssreq.exe", "");

                result.setSuccess(true);
                result.setMessage("Completed Succesfully");
            } catch (Exception e) {
                // Running without options still proves the requester is reachable
                if (e.getMessage() != null && e.getMessage().contains("Please provide valid options")) {
                    result.setSuccess(true);
                    result.setMessage("Completed Succesfully");
                    return result;
                }
                // Any other exec failure is wrapped here, and the outer catch then catches it
                // again and shortens its message.
                throw new AppServerTestException(hostAddress, e.getMessage());
            } finally {
                executor.removeSession();
            }
            // Reached only when exec returned normally.
            return result;
        } catch (Exception e) {
            String msg = e.getMessage() != null ? e.getMessage() : e.toString();
            // Drops everything up to the first colon. For example, "com.seldevel.X: Access
            // denied. Exception in ..." becomes "Access denied. Exception in ...", and the step
            // below then cuts it to "Access denied".
            if (msg.startsWith("com.seldevel")) {
                // If the message has no colon, indexOf gives -1, so the index is 0 and the whole
                // message is kept, only trimmed.
                int index = msg.indexOf(':') + 1;
                msg = msg.substring(index).trim();
            }
            // The cut is made only when ". Exception" appears after position 0; a message with no
            // such marker, such as "Host unreachable", is kept whole.
            int index = msg.indexOf(". Exception");
            if (index > 0) {
                msg = msg.substring(0, index);
            }
            throw new AppServerTestException(hostAddress, msg);
        }

    }

    /**
     * Opens a plain TCP connection to prove the port is listening, and the socket is closed only
     * when it reports connected. An unknown host gets a fixed message; every other failure passes
     * through its own exception message, wrapped in ApplicationServerConnectException.
     */
    private void validateHost(String host, int port) {
        Socket sock = null;
        try {
            sock = new Socket(host, port);
            if (sock.isConnected()) {
                sock.close();
                sock = null;
            }
        } catch (UnknownHostException e) {
            logger.error("Unknown host " + host + ".", e);
            throw new ApplicationServerConnectException(host, String.valueOf(port),
                    "Unknown host (Host unreachable).");
        } catch (NoRouteToHostException e) {
            logger.error("Connection to " + host + " failed.", e);
            throw new ApplicationServerConnectException(host, String.valueOf(port), e.getMessage());
        } catch (Exception e) {
            logger.error("Connection to " + host + " failed.", e);
            throw new ApplicationServerConnectException(host, String.valueOf(port), e.getMessage());
        }
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

}
