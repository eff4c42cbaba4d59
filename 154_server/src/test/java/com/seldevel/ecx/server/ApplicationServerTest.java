/*
 * Drives the application server REST endpoints through ServerTestBase's expect and call helpers,
 * which send a request with an admin session, check the status and return the parsed JSON body.
 * Tests that need a reachable host open an SshTestServer in try-with-resources, so it listens for
 * the whole test and records each command it receives in its commands list, which is read after
 * the server-side test finishes. Two tests call the validators and SSH classes directly rather
 * than over HTTP, then open a fresh JSch session to the same loopback host to see whether host-key
 * checking still applies. osUser is shared with other test classes to create the operating-system
 * identity that a registration points to.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.jcraft.jsch.Session;
import com.seldevel.ecx.application.iscache.impl.AppServerConfigImpl;
import com.seldevel.ecx.application.saphana.impl.SapHanaApplicationServer;
import com.seldevel.ecx.ftp.SshFtpImpl;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerCredential;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerObject;
import com.seldevel.ecx.serviceprovider.common.application.exception.AppServerTestException;
import com.seldevel.ecx.serviceprovider.helper.application.oracle.OracleApplicationServer;
import com.seldevel.ecx.serviceprovider.helper.application.volume.ApplicationServer;
import com.seldevel.ecx.ssh.StdSshImpl;
import com.syncsort.dp.xsb.resourceprovider.misc.CredentialWithHRef;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The application server registry of 008 (over 099's registrar): its server kinds (038's SAP HANA,
 * 037's Caché), and a registration, which first checks that the server answers over SSH. Without an
 * SSH server the registration is refused and nothing is stored; a registration without any credential
 * is refused before that. With the loopback SSH server (through 079's sshLinux64RemoteExecutor) the
 * server is registered (credentials read from the identity user it names), listed, read, updated,
 * tested (the commands the host received are checked) and unregistered; its host key is read.
 */
class ApplicationServerTest extends ServerTestBase {

    @Test
    void registrationChecksTheServerAndItsCredential() throws Exception {
        String admin = adminSession();
        JsonNode types = expect(200, "GET", "/api/appserver/types", admin, null).path("applicationServerTypes");
        // Both type names are matched in the serialized JSON text with their quotes, so a name
        // that appears only inside a longer string does not pass.
        assertTrue(types.toString().contains("\"SAPHANA\"") && types.toString().contains("\"ISCACHE\""), types.toString());

        // The nanoTime suffix keeps the identity name unique across runs, and the href of the
        // created user is what a registration references under osuser.
        String user = expect(201, "POST", "/api/identity/user", admin,
                Map.of("name", "hana" + System.nanoTime(), "username", "hana", "password", "pw", "type", "system"))
                .path("links").path("self").path("href").asText();
        Map<String, Object> server = Map.of("name", "hana1", "hostAddress", "localhost", "applicationType", "saphana",
                "osType", "linux", "addToCatJob", false);

        // This map has no osuser, so the registration fails validation with 400 before any SSH
        // attempt is made.
        assertEquals("ApplicationServerInvalidArgumentException",
                expect(400, "POST", "/api/appserver/", admin, server).path("id").asText());

        // Map.of gives an immutable map, so a HashMap copy is needed to add the osuser entry.
        Map<String, Object> withUser = new HashMap<>(server);
        withUser.put("osuser", Map.of("href", user));
        // The count is taken before the failing POST, so comparing it afterwards shows that the
        // refused registration stored nothing.
        int registered = expect(200, "GET", "/api/appserver/", admin, null).path("total").asInt();
        // Nothing listens for SSH on localhost at this point, so the connection check fails and
        // the server answers 500 with the executor's exception id.
        assertEquals("RemoteExecutorSshException", expect(500, "POST", "/api/appserver/", admin, withUser).path("id").asText());
        assertEquals(registered, expect(200, "GET", "/api/appserver/", admin, null).path("total").asInt());
    }

    @Test
    void registersTestsAndUnregistersAServerOverSsh() throws Exception {
        String admin = adminSession();
        String user = osUser(admin, "hanaos", "secret");
        // This server accepts only hanaos/secret, which match the identity user just created, and
        // answers every command with an empty string.
        try (SshTestServer ssh = new SshTestServer("hanaos", "secret", command -> "")) {
            // getserverkey reads the loopback server's host key without registering anything.
            JsonNode key = expect(200, "POST", "/api/appserver/?action=getserverkey", admin,
                    Map.of("hostAddress", "127.0.0.1", "osType", "linux"));
            assertEquals("ssh-rsa", key.path("type").asText(), key.toString());

            // A mutable map, so the name can be changed before the PUT and the map can be copied
            // for the second server.
            Map<String, Object> server = new HashMap<>(Map.of("name", "hana2", "hostAddress", "127.0.0.1",
                    "applicationType", "saphana", "osType", "linux", "addToCatJob", false, "osuser", Map.of("href", user)));
            String id = expect(201, "POST", "/api/appserver/", admin, server).path("id").asText();
            JsonNode list = expect(200, "GET", "/api/appserver/", admin, null);
            assertTrue(list.toString().contains("\"hana2\""), list.toString());
            assertEquals("hana2", expect(200, "GET", "/api/appserver/" + id, admin, null).path("name").asText());
            server.put("name", "hana3");
            assertEquals("hana3", expect(200, "PUT", "/api/appserver/" + id, admin, server).path("name").asText());

            // The same identity user serves as the application user for instance HDB, and the
            // returned credential id is used below to check that the credential belongs to this
            // server.
            String credential = expect(201, "POST", "/api/appserver/" + id + "/credential", admin, Map.of("instanceName", "HDB",
                    "credentialType", "system", "useForAllInstances", false, "appuser", Map.of("href", user))).path("id").asText();
            assertEquals("HDB", expect(200, "GET", "/api/appserver/" + id + "/credential", admin, null)
                    .path("applicationCredentials").path(0).path("instanceName").asText());
            // a credential is deleted only under its own server's path
            try (SshTestServer ssh2 = new SshTestServer("127.0.0.2", "hanaos", "secret", command -> "")) {
                Map<String, Object> second = new HashMap<>(server);
                second.putAll(Map.of("name", "hana4", "hostAddress", "127.0.0.2"));
                String other = expect(201, "POST", "/api/appserver/", admin, second).path("id").asText();
                // Deleting the first server's credential through the second server's path must
                // give 404, and the read after this block confirms that the credential still
                // exists.
                expect(404, "DELETE", "/api/appserver/" + other + "/credential/" + credential, admin, null);
                // The second server is removed inside the ssh2 block, while its host still
                // answers.
                expect(204, "DELETE", "/api/appserver/" + other, admin, null);
            }
            assertEquals("HDB", expect(200, "GET", "/api/appserver/" + id + "/credential/" + credential, admin, null)
                    .path("instanceName").asText());

            // the test runs over 079's sshLinux64RemoteExecutor: a session folder, the agent script, cleanup
            String status = expect(200, "POST", "/api/appserver/" + id + "?action=test", admin, Map.of())
                    .path("statusHref").asText().replaceFirst("^https?://[^/]+", "");
            JsonNode result = expect(200, "GET", status, admin, null);
            // Polls every 500 ms for at most 60 seconds; once the deadline passes, the loop ends
            // and the next assertion fails with the last result.
            for (long end = System.currentTimeMillis() + 60_000; !result.path("testsComplete").asBoolean()
                    && System.currentTimeMillis() < end; result = expect(200, "GET", status, admin, null)) {
                Thread.sleep(500);
            }
            assertTrue(result.path("testsComplete").asBoolean(), result.toString());
            // path returns a missing node instead of throwing, so if configGroups has a different
            // layout, the failure shows up as an assertion message that carries the full result.
            JsonNode remote = result.path("configGroups").path(1).path("tests");
            assertEquals("TEST_AND_CONFIG_REMOTE_REMOTE_SESSION_TEST_NAME", remote.path(0).path("name").asText(), result.toString());
            assertEquals("SUCCESS", remote.path(0).path("status").asText(), result.toString());
            // Agent and cleanup commands are matched by prefix, because the session folder name
            // goes on with a part that is not fixed here.
            String agent = "bash /tmp/cdm_guestapps_hanaos/unixagent.sh /tmp/spp_session_hanaos/";
            assertTrue(ssh.commands.stream().anyMatch(command -> command.startsWith(agent)), ssh.commands.toString());
            assertTrue(ssh.commands.stream().anyMatch(command -> command.startsWith("rm -rf '/tmp/spp_session_hanaos/")),
                    ssh.commands.toString());

            expect(204, "DELETE", "/api/appserver/" + id, admin, null);
            // call returns the raw response instead of asserting a status, so the 404 of a deleted
            // server can be checked directly.
            assertEquals(404, call("GET", "/api/appserver/" + id, admin, null).statusCode());
        }
    }

    /** The application servers' SSH validations, run here, leave other SSH sessions refusing a host key they don't know. */
    @Test
    void validationsKeepTheHostKeyCheckOfOtherSessions() throws Exception {
        try (SshTestServer ssh = new SshTestServer("valos", "secret", command -> "")) {
            // The object is built by hand with one empty credential, so each validator gets past
            // its own credential check and reaches the SSH login.
            ApplicationServerObject server = new ApplicationServerObject();
            server.setHostAddress("127.0.0.1");
            CredentialWithHRef user = new CredentialWithHRef();
            user.setUsername("valos");
            user.setPassword("secret");
            server.setOsuser(user);
            server.setAppCredentials(List.of(new ApplicationServerCredential()));
            // The four config implementations run one after another, and after each one a fresh
            // JSch session checks that host-key checking is still in force.
            for (ApplicationServerConfig config : List.of(new AppServerConfigImpl(), new SapHanaApplicationServer(),
                    new OracleApplicationServer(), new ApplicationServer())) {
                try {
                    config.connectAndValidate(server, null);
                } catch (AppServerTestException e) {
                    // past SSH's login: the loopback server opens no shell, and SAP HANA's database check has no executor here
                    assertTrue(!e.getMessage().contains("HostKey"), e.getMessage());
                }
                // A new JSch instance with no known hosts and the default host-key setting must
                // refuse this host; if a validator had turned checking off through JSch's static
                // configuration, connect would succeed and assertThrows would fail.
                Session other = new JSch().getSession("valos", "127.0.0.1", 22);
                other.setPassword("secret");
                // The 5000 ms timeout bounds the attempt, and the config's class name is the
                // failure message, so a failure names the validator that ran just before.
                JSchException refused = assertThrows(JSchException.class, () -> other.connect(5000), config.getClass().getName());
                assertTrue(refused.getMessage().startsWith("UnknownHostKey"), refused.getMessage());
            }
        }
    }

    /** 002's SSH and SFTP services refuse a host whose key is not the one they are given. */
    @Test
    void sshAndSftpCheckTheHostKeyTheyAreGiven() throws Exception {
        try (SshTestServer ssh = new SshTestServer("keyos", "secret", command -> "")) {
            // A freshly generated 2048-bit RSA key does not match the test server's host key; its
            // public blob, Base64-encoded, is given as the expected key.
            String otherKey = Base64.getEncoder().encodeToString(KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048).getPublicKeyBlob());
            assertThrows(Exception.class, () -> new SshFtpImpl("127.0.0.1", 22, "keyos", "secret",
                    Map.of(StdSshImpl.XOPT_PUBLIC_KEY, otherKey, StdSshImpl.XOPT_PUBLIC_KEY_TYPE, "ssh-rsa")));
            Path knownHosts = Files.writeString(Files.createTempFile("known_hosts", ""), "127.0.0.1 ssh-rsa " + otherKey + "\n");
            assertThrows(Exception.class, () -> new StdSshImpl("127.0.0.1", 22, "keyos", "secret",
                    Map.of(StdSshImpl.XOPT_KNOWN_HOSTS_FILE, knownHosts.toString())));
        }
    }

    /** Registers an identity user for a server's operating system and gives its href. */
    static String osUser(String session, String username, String password) throws Exception {
        // The nanoTime suffix keeps the identity name unique, so several tests can register the
        // same username without their names clashing.
        return expect(201, "POST", "/api/identity/user", session, Map.of("name", username + System.nanoTime(), "username", username,
                "password", password, "type", "system")).path("links").path("self").path("href").asText();
    }
}
