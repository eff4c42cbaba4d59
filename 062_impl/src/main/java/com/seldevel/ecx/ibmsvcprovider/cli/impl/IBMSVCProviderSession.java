/*
 * Builds a connected IBMSVCClient from connection parameters. Unless fake mode is on, it copies
 * two configured flags into the parameters and opens a CLI connection. It then runs the system
 * query at once, so the client comes back with the system info that other classes need to build
 * primary keys.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class IBMSVCProviderSession {
    @Autowired
    IBMSVCProviderSystem providerSystem;

    @Autowired
    @Value("${ibmsvcprovider.cli.impl.sshlogging:false}")
    private boolean sshLogging;

    @Autowired
    @Value("${ibmsvcprovider.cli.impl.globalsessionmanager:true}")
    private boolean globalSessionManager;

    /**
     * Read once when the class loads, and only the exact value "true" turns it on. Fake clients
     * are returned without system info.
     */
    private static final boolean fakeConnection = "true".equals(System.getenv("FAKE_IBM_CONNECTION"));

    public IBMSVCClient createConnection(IBMSVCClientParam param) {
        if (fakeConnection) {
            return new IBMSVCClient(new IBMSVCFakeConnection());
        }
        // These calls overwrite whatever the caller set on param.
        param.setSshLogging(sshLogging);
        param.setGlobalSessionManager(globalSessionManager);
        IBMSVCConnection connection = new IBMSVCCliConnection(param);
        IBMSVCClient client = new IBMSVCClient(connection);
        IBMSVCSystemInfo systemInfo = providerSystem.getSystemInfo(client);
        client.setSystemInfo(systemInfo);
        return client;
    }
}
