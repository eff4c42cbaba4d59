/*
 * Tests run a Hyper-V host against a WinRM test server on loopback, which answers each WQL query
 * from a map of query text to WS-Man instance XML and records every query it receives. The first
 * test registers the host, runs the hypervisor inventory job, reads the VMs back from the catalog
 * view, runs the permission test, and then repeats the registration with a password the server
 * refuses. The second test copies the shared HOST answers and adds a VM controller and a
 * pass-through disk with no host resource, then checks that the inventory still completes. The
 * helper methods build the instance XML and the exact query strings those maps are keyed by.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * A Hyper-V host (104 over 153's WMI client and its WS-Man connection) registered through /api/hypervisor at
 * a WinRM endpoint on loopback: the registration reads the host over WQL and stores its UUID, the hypervisor
 * inventory job (092) catalogs the VMs the host answered, and a password the host refuses fails the
 * registration as an authentication error.
 */
class HypervTest extends ServerTestBase {
    /**
     * Namespace prefixes for the two WMI namespaces; instance() appends the class name to them, so
     * CIMV2 with "Win32_OperatingSystem" yields the xmlns ".../root/cimv2/Win32_OperatingSystem".
     */
    private static final String CIMV2 = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/cimv2/";
    private static final String V2 = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/virtualization/v2/";
    /**
     * The value that the registration must store as the hypervisor's uniqueId, which the first
     * test asserts.
     */
    private static final String UUID = "4C4C4544-0042-3510-8052-B4C04F4E3732";

    /**
     * Each VM identifier serves as both the Name of its Msvm_ComputerSystem instance and the key
     * of its settingQuery, so the server's per-VM settings query is answered only when the two
     * agree.
     */
    private static final String WEB01 = "8A2E6F1C-3B4D-4E5F-9A0B-1C2D3E4F5A6B", DB01 = "1F0E2D3C-4B5A-4968-8776-A5B4C3D2E1F0";
    /**
     * The keys must match the server's WQL character for character, because any other query gets
     * an empty list from getOrDefault rather than an error.
     */
    private static final Map<String, List<String>> HOST = Map.of(
            "SELECT * FROM Win32_OperatingSystem", List.of(instance(CIMV2, "Win32_OperatingSystem",
                    "<p:Caption>Microsoft Windows Server 2019 Datacenter</p:Caption><p:Version>10.0.17763</p:Version>")),
            "SELECT * FROM Win32_ComputerSystem", List.of(instance(CIMV2, "Win32_ComputerSystem",
                    "<p:Name>HV1</p:Name><p:Manufacturer>Dell Inc.</p:Manufacturer><p:Model>PowerEdge R640</p:Model>")),
            "SELECT UUID FROM Win32_ComputerSystemProduct", List.of(instance(CIMV2, "Win32_ComputerSystemProduct",
                    "<p:UUID>" + UUID + "</p:UUID>")),
            "SELECT * FROM Msvm_ComputerSystem WHERE Caption='Hosting Computer System'", List.of(instance(V2, "Msvm_ComputerSystem",
                    "<p:Name>HV1</p:Name><p:ElementName>HV1</p:ElementName><p:ReplicationMode>0</p:ReplicationMode>")),
            "SELECT * FROM Msvm_ComputerSystem WHERE Caption='Virtual Machine'", List.of(
                    vm(WEB01, "web01"), vm(DB01, "db01")),
            settingQuery(WEB01), List.of(setting(WEB01, "web01")),
            settingQuery(DB01), List.of(setting(DB01, "db01")));

    @Test
    void hypervHostIsRegisteredAndInventoried() throws Exception {
        String admin = adminSession();
        // The server accepts only hvadmin/hvsecret, and try-with-resources closes it even when an
        // assertion fails.
        try (WinRmTestServer winrm = new WinRmTestServer("hvadmin", "hvsecret", wql -> HOST.getOrDefault(wql, List.of()))) {
            // This is a mutable copy because the refusal at the end reuses it with a new name and
            // user, which Map.of would not allow.
            Map<String, Object> registration = new HashMap<>(Map.of("name", "hv1", "hostAddress", "127.0.0.1", "type", "hyperv",
                    "portNumber", winrm.port(), "user", Map.of("href", user(admin, "hvsecret"))));
            JsonNode hypervisor = expect(201, "POST", "/api/hypervisor/", admin, registration);
            assertEquals(UUID, hypervisor.path("uniqueId").asText(), hypervisor.toString());
            // The recorded queries take the form namespace URI + "*: " + WQL, so this checks that
            // the host query went to the virtualization namespace.
            assertTrue(winrm.queries.contains(V2 + "*: SELECT * FROM Msvm_ComputerSystem WHERE Caption='Hosting Computer System'"),
                    winrm.queries.toString());

            String policy = "/api/endeavour/policy/" + expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name",
                    "hypervinventory" + System.nanoTime(), "type", "serviceprovider.catalog.hypervisor", "spec", Map.of(
                            "source", List.of(Map.of("href", base() + "/api/hypervisor/" + hypervisor.path("id").asText(), "name", "hv1")),
                            "option", Map.of()))).path("id").asText();
            // runJob gives a path that is read once to get the ended session.
            JsonNode ended = expect(200, "GET", HypervisorCatalogJobTest.runJob(admin, policy), admin, null);
            assertEquals("COMPLETED", ended.path("status").asText(), ended.toString());
            assertTrue(winrm.queries.contains(V2 + "*: SELECT * FROM Msvm_ComputerSystem WHERE Caption='Virtual Machine'"),
                    winrm.queries.toString());
            // Because of from=hlo, the VMs come from what the job cataloged rather than from a
            // live read of the host.
            JsonNode vms = expect(200, "GET", "/api/hypervisor/" + hypervisor.path("id").asText() + "/vm?from=hlo", admin, null);
            assertTrue(vms.toString().contains("\"web01\"") && vms.toString().contains("\"db01\""), vms.toString());

            // test and configure (148): the permission check (a Hyper-V host answers it with no permissions to list)
            String status = java.net.URI.create(expect(200, "POST", "/api/hypervisor/" + hypervisor.path("id").asText() + "?action=test",
                    admin, Map.of("adminUsername", "hvadmin", "adminPassword", "hvsecret")).path("statusHref").asText()).getPath();
            // statusHref is absolute, so it is cut to its path by URI.getPath before being passed
            // to expect.
            JsonNode tested = expect(200, "GET", status, admin, null);
            // Polls every 300 ms for up to 30 s; on timeout the loop just stops, and the
            // assertions below report the last state.
            for (long end = System.currentTimeMillis() + 30_000; !tested.path("testsComplete").asBoolean() && System.currentTimeMillis() < end; ) {
                Thread.sleep(300);
                tested = expect(200, "GET", status, admin, null);
            }
            assertEquals("Permissions", tested.path("configGroups").path(0).path("name").asText(), tested.toString());
            assertTrue(tested.path("configGroups").path(0).path("groupTestsComplete").asBoolean(), tested.toString());

            // The user created here has password "wrong", which the WinRM server rejects, so the
            // POST must fail with 401.
            registration.put("name", "hv2");
            registration.put("user", Map.of("href", user(admin, "wrong")));
            JsonNode refused = expect(401, "POST", "/api/hypervisor/", admin, registration);
            assertEquals("HypervisorAuthException", refused.path("id").asText(), refused.toString());
        }
    }

    /** A VM's pass-through disk whose host disk is gone (no host resource) is a stale disk: the inventory lists it and completes. */
    @Test
    void aStalePassThroughDiskIsInventoried() throws Exception {
        String admin = adminSession();
        // The disk's InstanceID below extends this controller ID with "\0\D", which places the
        // disk under this controller of web01.
        String controller = "Microsoft:" + WEB01 + "\\7A1B2C3D-0000-0000-0000-000000000001\\0";
        Map<String, List<String>> answers = new HashMap<>(HOST);
        // A different UUID keeps this host's uniqueId distinct from the one the first test
        // registers.
        answers.put("SELECT UUID FROM Win32_ComputerSystemProduct", List.of(instance(CIMV2, "Win32_ComputerSystemProduct",
                "<p:UUID>4C4C4544-0042-3510-8052-B4C04F4E3733</p:UUID>")));
        answers.put("SELECT * FROM Msvm_ResourceAllocationSettingData WHERE InstanceID LIKE 'Microsoft:" + WEB01 + "%'", List.of(
                instance(V2, "Msvm_ResourceAllocationSettingData", "<p:InstanceID>" + controller + "</p:InstanceID>"
                        + "<p:ElementName>SCSI Controller</p:ElementName><p:ResourceType>6</p:ResourceType>")));
        // The disk instance has no HostResource property, which is what makes it stale.
        answers.put("SELECT * FROM Msvm_ResourceAllocationSettingData WHERE ResourceSubType='Microsoft:Hyper-V:Physical Disk Drive'"
                + " AND InstanceID LIKE 'Microsoft:" + WEB01 + "%'", List.of(instance(V2, "Msvm_ResourceAllocationSettingData",
                "<p:InstanceID>" + controller + "\\0\\D</p:InstanceID><p:ElementName>Hard Drive</p:ElementName>"
                        + "<p:ResourceType>17</p:ResourceType><p:ResourceSubType>Microsoft:Hyper-V:Physical Disk Drive</p:ResourceSubType>")));
        try (WinRmTestServer winrm = new WinRmTestServer("hvadmin", "hvsecret", wql -> answers.getOrDefault(wql, List.of()))) {
            JsonNode hypervisor = expect(201, "POST", "/api/hypervisor/", admin, Map.of("name", "hv3", "hostAddress", "127.0.0.1",
                    "type", "hyperv", "portNumber", winrm.port(), "user", Map.of("href", user(admin, "hvsecret"))));
            String policy = "/api/endeavour/policy/" + expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name",
                    "hypervinventory" + System.nanoTime(), "type", "serviceprovider.catalog.hypervisor", "spec", Map.of(
                            "source", List.of(Map.of("href", base() + "/api/hypervisor/" + hypervisor.path("id").asText(), "name", "hv3")),
                            "option", Map.of()))).path("id").asText();
            JsonNode ended = expect(200, "GET", HypervisorCatalogJobTest.runJob(admin, policy), admin, null);
            // Confirms that the inventory actually asked for pass-through disks, so the COMPLETED
            // status below covers the stale disk.
            assertTrue(winrm.queries.toString().contains("Physical Disk Drive"), winrm.queries.toString());
            assertEquals("COMPLETED", ended.path("status").asText(), ended.toString());
        }
    }

    /**
     * Creates an identity user with username hvadmin and the given password under a unique name,
     * and returns the user's self href for use as the registration's user link.
     */
    private static String user(String admin, String password) throws Exception {
        return expect(201, "POST", "/api/identity/user", admin, Map.of("name", "hv" + System.nanoTime(), "username", "hvadmin",
                "password", password)).path("links").path("self").path("href").asText();
    }

    private static String vm(String name, String elementName) {
        return instance(V2, "Msvm_ComputerSystem", "<p:Name>" + name + "</p:Name><p:ElementName>" + elementName
                + "</p:ElementName><p:EnabledState>2</p:EnabledState><p:ReplicationMode>0</p:ReplicationMode>"
                + "<p:TimeOfLastConfigurationChange>20261201093000.000000+000</p:TimeOfLastConfigurationChange>"
                + "<p:TimeOfLastStateChange>20261201093000.000000+000</p:TimeOfLastStateChange>");
    }

    /**
     * The text must equal the server's per-VM settings query exactly, or the HOST lookup answers
     * nothing.
     */
    private static String settingQuery(String vm) {
        return "SELECT * FROM Msvm_VirtualSystemSettingData WHERE VirtualSystemIdentifier='" + vm
                + "' AND VirtualSystemType='Microsoft:Hyper-V:System:Realized'";
    }

    private static String setting(String vm, String elementName) {
        return instance(V2, "Msvm_VirtualSystemSettingData", "<p:InstanceID>Microsoft:" + vm + "</p:InstanceID><p:ElementName>"
                + elementName + "</p:ElementName><p:ConfigurationID>" + vm + "</p:ConfigurationID><p:ConfigurationDataRoot>"
                + "C:\\ProgramData\\Microsoft\\Windows\\Hyper-V</p:ConfigurationDataRoot><p:Version>9.0</p:Version>"
                + "<p:VirtualSystemSubType>Microsoft:Hyper-V:SubType:2</p:VirtualSystemSubType>");
    }

    /**
     * Wraps the properties in a p-prefixed element whose namespace is namespace + className, for
     * example <p:Msvm_ComputerSystem
     * xmlns:p=".../v2/Msvm_ComputerSystem">…</p:Msvm_ComputerSystem>.
     */
    private static String instance(String namespace, String className, String properties) {
        return "<p:" + className + " xmlns:p=\"" + namespace + className + "\">" + properties + "</p:" + className + ">";
    }
}
