package com.seldevel.ecx.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.vmware.vim25.OptionValue;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

/**
 * The vCenter stand-in (stubs/vcenter/vcenter.go, which .ci/run builds into target/vcenter) started on
 * 127.0.0.1 at a free port over https, for one test: {@code try (VCenterTestServer vcenter = VCenterTestServer.start())}.
 * Each start is a new vCenter (its own instance UUID) with the simulator's inventory.
 */
final class VCenterTestServer implements AutoCloseable {
    static final String HOST = "127.0.0.1";
    static final String USER = "administrator@vsphere.local";
    static final String PASSWORD = "vcenter-password";

    private final Process process;
    private final int port;

    private VCenterTestServer(Process process, int port) {
        this.process = process;
        this.port = port;
    }

    static VCenterTestServer start() throws Exception {
        File binary = new File("target/vcenter");
        if (!binary.canExecute()) {
            throw new IllegalStateException("no " + binary + ": build stubs/vcenter/vcenter.go as .ci/run does");
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process process = new ProcessBuilder(binary.getPath(), "-listen", HOST + ":" + port, "-user", USER,
                "-password", PASSWORD).redirectErrorStream(true).start();
        // it prints its URL once it listens
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = output.readLine();
        if (line == null || !line.startsWith("https://")) {
            process.destroy();
            throw new IllegalStateException("the vCenter stand-in did not start: " + line);
        }
        Thread drain = new Thread(() -> output.lines().forEach(logged -> { }));
        drain.setDaemon(true);
        drain.start();
        return new VCenterTestServer(process, port);
    }

    int port() {
        return port;
    }

    /**
     * The body of POST /api/hypervisor that registers this vCenter over https, its certificate taken from it,
     * with an identity user of that password made for it.
     */
    Map<String, Object> registration(String session, String name, String password) throws Exception {
        String user = ServerTestBase.expect(201, "POST", "/api/identity/user", session, Map.of("name", name + System.nanoTime(),
                "username", USER, "password", password)).path("links").path("self").path("href").asText();
        return Map.of("name", name, "hostAddress", HOST, "portNumber", port, "type", "vmware", "user", Map.of("href", user),
                "sslConnection", true, "certificate", Map.of("get", true));
    }

    /** Registers this vCenter (as {@link #registration}) and gives its id. */
    String register(String session, String name) throws Exception {
        return ServerTestBase.expect(201, "POST", "/api/hypervisor/", session, registration(session, name, PASSWORD)).path("id").asText();
    }

    /**
     * Gives the VM the guest address VMware Tools would report, through the simulator's own way to set it (the
     * extra config key SET.guest.ipAddress of a reconfiguration).
     */
    void guestAddress(String vm, String address) throws Exception {
        ServiceInstance si = new ServiceInstance(new URL("https://" + HOST + ":" + port + "/sdk"), USER, PASSWORD, true);
        try {
            OptionValue ip = new OptionValue();
            ip.setKey("SET.guest.ipAddress");
            ip.setValue(address);
            VirtualMachineConfigSpec spec = new VirtualMachineConfigSpec();
            spec.setExtraConfig(new OptionValue[] {ip});
            ((VirtualMachine) new InventoryNavigator(si.getRootFolder()).searchManagedEntity("VirtualMachine", vm))
                    .reconfigVM_Task(spec).waitForTask();
        } finally {
            si.getServerConnection().logout();
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
