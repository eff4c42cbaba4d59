package com.seldevel.ecx.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.ssl.SSLContexts;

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

    /**
     * Makes a tag category and a tag in it through the vCenter's tagging REST API, as a vSphere client does.
     */
    void tag(String category, String tag) throws Exception {
        HttpClient client = HttpClient.newBuilder().sslContext(SSLContexts.custom().loadTrustMaterial(TrustAllStrategy.INSTANCE).build()).build();
        String rest = "https://" + HOST + ":" + port + "/rest/com/vmware/cis/";
        String session = post(client, rest + "session", "Authorization",
                "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8)), Map.of());
        String categoryId = post(client, rest + "tagging/category", "vmware-api-session-id", session, Map.of("create_spec",
                Map.of("name", category, "description", "", "cardinality", "SINGLE", "associable_types", List.of())));
        post(client, rest + "tagging/tag", "vmware-api-session-id", session, Map.of("create_spec",
                Map.of("name", tag, "description", "", "category_id", categoryId)));
    }

    /** A POST of the JSON body with the header; gives the "value" it answers. */
    private static String post(HttpClient client, String url, String header, String value, Object body) throws Exception {
        HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(url)).header(header, value)
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(ServerTestBase.JSON.writeValueAsString(body)))
                .build(), HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IllegalStateException(url + ": " + response.statusCode() + " " + response.body());
        }
        return ServerTestBase.JSON.readTree(response.body()).path("value").asText();
    }

    @Override
    public void close() {
        process.destroy();
    }
}
