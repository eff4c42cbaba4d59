/*
 * Runs commands on a remote Windows machine through a WinRM deployer opened in the constructor.
 * The deployer is built from the host and credentials plus a few optional options. executeCmd
 * sends one command and returns its result code, and closeDeployer releases the deployer.
 * closeDeployer sets the deployer to null, so executeCmd calls belong between construction and
 * close.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.ecx.deploy.Deployer;
import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.deploy.OperationStatus;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervRM {
    private static final Logger logger = LoggerFactory.getLogger((HypervRM.class));

    private Deployer deploy;

    HypervRM(String host, String user, String password, Map<String, String> opts) throws Exception{
        initRemoteDeployer(host, user, password, opts);
    }

    public void initRemoteDeployer(String host, String user, String password, Map<String, String> opts) throws Exception {
        try {
            Map<String, String> xOpts = new HashMap<>();
            xOpts.put("GUEST_HOST", host);
            xOpts.put("GUEST_USER", user);
            xOpts.put("GUEST_PASSWORD", password);
            xOpts.put("GUEST_TYPE", "SCRIPT");

            // Only these four keys are copied from opts, each only when present; opts itself must
            // not be null.
            if (opts.get("uuid") != null) {
                xOpts.put("uuid", opts.get("uuid"));
            }
            if (opts.get("instanceUuid") != null) {
                xOpts.put("instanceUuid", opts.get("instanceUuid"));
            }
            if (opts.get("securityProtocol") != null) {
                xOpts.put("securityProtocol", opts.get("securityProtocol"));
            }
            if (opts.get("sessionId") != null) {
                xOpts.put("sessionId", opts.get("sessionId"));
            }

            // Connects to a Windows target over WinRM on port 5985, the standard WinRM HTTP port.
            deploy = DeployerFactory.getDeployer("WINRM", DeployerFactory.OSType.WINDOWS, host, 5985, user, password, xOpts);
        } catch (Exception e) {
            logger.error("Exception caught on initialize deployer {}", e.getMessage());
            // Any setup failure is logged and rethrown as XSBException, carrying the original
            // class name and message.
            throw new XSBException("Initialize ECX deployer " + e.getClass().getName() + "; err; " + e.getMessage());
        }
    }

    public long executeCmd(String command) throws Exception {
        OperationStatus rd = deploy.execute(command);
        if (rd != null && rd.getResultData() != null) {
            logger.info("Status: " + rd.getResultData());
        }
        // Returns the deployer's result code; the result data is only logged.
        return rd.getResultCode();
    }

    public void closeDeployer() {
        if (deploy != null) {
            try {
                deploy.close();
            } catch (Exception e) {
                logger.debug("Failed to close deployer: " + e.getClass().getName() + "; err: " + e.getMessage());
            }

            // Cleared even when close fails, so a second call does nothing.
            deploy = null;
        }
    }
}
