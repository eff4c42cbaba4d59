/*
 * Builds an implicit-TLS mail server on loopback with a fresh self-signed key and has the backend
 * send a test mail through it. A keystore made by the JDK's keytool is handed to GreenMail through
 * system properties before it starts on a free port. That port goes into a new SMTP record; the
 * record as read back is sent to the SMTP test, whose status link is polled until testsComplete or
 * 60 seconds pass, and SUCCESS is expected. The mail must then have arrived with subject "Test
 * mail" for the one recipient, and the reread record must link a stored certificate.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import com.fasterxml.jackson.databind.JsonNode;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.jupiter.api.Test;

/**
 * An SMTP server record (/api/smtp) and 148's SMTP test against a mail server on loopback (GreenMail,
 * implicit TLS with a certificate made here): the test trusts the certificate on first use (reads the
 * record, stores the certificate, points the record at it) and the test mail arrives.
 */
class SmtpTest extends ServerTestBase {

    @Test
    void testMailArrivesThroughTheRegisteredServer() throws Exception {
        Path dir = Files.createTempDirectory("smtps");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "smtp",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "30", "-keystore", dir + "/smtp.p12",
                "-storepass", "changeit", "-storetype", "PKCS12").redirectErrorStream(true).start();
        // keytool's exit status; anything but 0 means no keystore was written.
        assertEquals(0, keytool.waitFor());
        // Set before the server starts so that its TLS uses this keystore, with the password given
        // to keytool.
        System.setProperty("greenmail.tls.keystore.file", dir + "/smtp.p12");
        System.setProperty("greenmail.tls.keystore.password", "changeit");
        System.setProperty("greenmail.tls.key.password", "changeit");
        // Port 0 with dynamicPort takes a free port; the real one is read back from getSmtps() for
        // the record.
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS).dynamicPort());
        mail.start();
        try {
            String admin = adminSession();
            String smtp = "/api/smtp/" + expect(201, "POST", "/api/smtp", admin, Map.of("hostAddress", "127.0.0.1",
                    "portNumber", mail.getSmtps().getPort(), "fromAddress", "backend@localhost")).path("id").asText();
            JsonNode record = expect(200, "GET", smtp, admin, null);
            assertEquals("127.0.0.1", record.path("hostAddress").asText(), record.toString());

            String href = expect(200, "POST", "/api/smtp/test", admin, Map.of("smtp", record, "recipients", List.of("ops@localhost")))
                    .path("statusHref").asText();
            // statusHref is absolute; cutting at "/api/" leaves the path that expect takes.
            String status = href.substring(href.indexOf("/api/"));
            JsonNode result = expect(200, "GET", status, admin, null);
            // Polls every 500 ms; on timeout the loop just ends and the check below fails unless
            // the last answer already succeeded.
            for (long end = System.currentTimeMillis() + 60_000; !result.path("testsComplete").asBoolean() && System.currentTimeMillis() < end; ) {
                Thread.sleep(500);
                result = expect(200, "GET", status, admin, null);
            }
            assertEquals("SUCCESS", result.path("configGroups").path(0).path("tests").path(0).path("status").asText(), result.toString());

            assertTrue(mail.waitForIncomingEmail(10_000, 1));
            MimeMessage received = mail.getReceivedMessages()[0];
            assertEquals("Test mail", received.getSubject());
            assertEquals("ops@localhost", received.getAllRecipients()[0].toString());
            // Read again because the test stored the server's certificate and pointed the record
            // at it.
            String certificate = expect(200, "GET", smtp, admin, null).path("certificate").path("href").asText();
            assertTrue(certificate.contains("/api/security/certificate/"), certificate);
        } finally {
            // Stops the server even when a check above fails, freeing its port.
            mail.stop();
        }
    }
}
