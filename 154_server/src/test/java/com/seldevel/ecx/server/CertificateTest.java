/*
 * Generates a self-signed certificate by running the JDK's keytool, then walks the certificate
 * resource from creation to deletion. The certificate is posted once as JSON and once as a
 * hand-built multipart upload. `part` builds each form section, and `run` fails the test on any
 * non-zero keytool exit before a request is sent. Both entries share the millisecond-stamped name
 * as a prefix, so the final list check covers both deletions.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/** Job 4: certificates added as text and as an upload, listed, downloaded and deleted. */
class CertificateTest extends ServerTestBase {

    @Test
    void certificatesAreAddedListedDownloadedAndDeleted() throws Exception {
        String admin = adminSession();
        String pem = certificate();
        String name = "c" + System.currentTimeMillis();
        // The name is unique per run, so the `contains` checks on the list match this test's
        // entries rather than ones left by earlier runs.
        JsonNode added = expect(201, "POST", "/api/security/certificate", admin, Map.of("name", name, "type", "https", "crt", pem, "validate", false));
        String text = "/api/security/certificate/" + added.path("id").asText();
        // The edit link must point at the same path that is built here from the returned id.
        assertTrue(added.at("/links/edit/href").asText().endsWith(text), added.toString());
        // A DELETE under the script resource with this certificate's id must answer 404.
        expect(404, "DELETE", "/api/script/" + added.path("id").asText(), admin, null);
        assertTrue(expect(200, "GET", "/api/security/certificate", admin, null).toString().contains(name));
        // Both sides are trimmed, so only the PEM text itself must match and any trailing newline
        // is ignored.
        assertEquals(pem.trim(), call("GET", text + "/download", admin, null).body().trim());

        // A nanoTime-stamped boundary will not appear inside the Base64 PEM body.
        String boundary = "b" + System.nanoTime();
        String form = part(boundary, "type", null, "ldap") + part(boundary, "name", null, name + "u")
                + part(boundary, "crtFile", "server.pem", pem) + "--" + boundary + "--\r\n";
        // The plain HttpClient is used here because the multipart body needs its own Content-Type
        // header carrying the boundary.
        HttpResponse<String> upload = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base() + "/api/security/certificate"))
                .header(SESSION_HEADER, admin).header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(201, upload.statusCode(), upload.body());
        String uploaded = "/api/security/certificate/" + JSON.readTree(upload.body()).path("id").asText();

        expect(204, "DELETE", text, admin, null);
        expect(204, "DELETE", uploaded, admin, null);
        // The uploaded entry is named name + "u", so this one `contains` check fails if either
        // delete left its entry behind.
        assertTrue(!expect(200, "GET", "/api/security/certificate", admin, null).toString().contains(name));
    }

    /**
     * Each section is "--boundary", CRLF, headers, a blank line, the value, then CRLF. For
     * example, part("b1", "type", null, "ldap") yields "--b1\r\nContent-Disposition: form-data;
     * name=\"type\"\r\n\r\nldap\r\n". A file part adds a filename and a PEM content type.
     */
    private static String part(String boundary, String name, String file, String value) {
        return "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (file == null ? "" : "; filename=\"" + file + "\"\r\nContent-Type: application/x-pem-file") + "\r\n\r\n" + value + "\r\n";
    }

    /** A real self-signed certificate made with the JDK's keytool. */
    private static String certificate() throws Exception {
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("cert");
        // Using keytool from java.home ties the tool to the running JDK instead of whatever is on
        // PATH.
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        run(keytool, "-genkeypair", "-alias", "t", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "3650",
                "-keystore", dir + "/ks.p12", "-storepass", "changeit", "-storetype", "PKCS12");
        // The -rfc flag exports the certificate as Base64 PEM text between BEGIN and END lines,
        // which is what the server is given.
        run(keytool, "-exportcert", "-rfc", "-alias", "t", "-keystore", dir + "/ks.p12", "-storepass", "changeit", "-file", dir + "/c.pem");
        return java.nio.file.Files.readString(dir.resolve("c.pem"));
    }

    private static void run(String... command) throws Exception {
        // Stderr is merged into stdout, and only the exit code is checked: 0 means keytool
        // succeeded.
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).start().waitFor());
    }
}
