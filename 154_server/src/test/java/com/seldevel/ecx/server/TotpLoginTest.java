/*
 * Checks TOTP login end to end: the admin creates a native user and enables TOTP for it, the user
 * reads a generated secret and posts it back over HTTP Basic auth to enrol, and logins are then
 * tried. The code helper computes the expected one-time code locally from the Base32 secret and
 * the clock. The wrong helper picks a six-digit string that matches none of the codes for the
 * previous, current and next step, so its rejection holds across a step boundary.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;
import org.junit.jupiter.api.Test;

/**
 * Job 5: the admin enables TOTP for a user, the user generates a secret and enrols with it
 * (032, HTTP Basic), then logs in with a code computed from that secret (header X-Endeavour-Totp).
 */
class TotpLoginTest extends ServerTestBase {

    @Test
    void enrolledUserLogsInOnlyWithTheRightCode() throws Exception {
        String admin = adminSession();
        String name = "t" + System.currentTimeMillis();
        // The user id is the last segment of the self href, since the regex drops everything up to
        // the final slash.
        String user = "/api/security/user/" + expect(201, "POST", "/api/security/user", admin,
                Map.of("name", name, "password", "Passw0rd!one", "type", "NATIVE_USER", "permissions", List.of()))
                .at("/links/self/href").asText().replaceAll(".*/", "");
        expect(200, "POST", user + "?action=enableTotp", admin, null);

        // The GET returns the generated secret, and the same value is posted back unchanged to
        // enrol.
        String secret = JSON.readTree(basic("GET", name, null).body()).path("secret").asText();
        assertEquals(201, basic("POST", name, "{\"secret\":\"" + secret + "\"}").statusCode());

        // A missing code, a wrong code, and a right code with the wrong password must each give
        // 401; only the right password with the current code gives 200.
        assertEquals(401, login(name, "Passw0rd!one", null).statusCode());
        assertEquals(401, login(name, "Passw0rd!one", wrong(secret)).statusCode());
        assertEquals(401, login(name, "Passw0rd!two", code(secret, 0)).statusCode());
        assertEquals(200, login(name, "Passw0rd!one", code(secret, 0)).statusCode());
        expect(204, "DELETE", user, admin, null);
    }

    private static HttpResponse<String> basic(String method, String name, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(base() + "/api/security/user/totp/secret"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((name + ":Passw0rd!one").getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** RFC 6238 code (SHA1, 6 digits, 30 s) for the time step now + offset. */
    private static String code(String secret, int offset) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(new Base32().decode(secret), "HmacSHA1"));
        // The counter is the 30-second step as an 8-byte big-endian long; at 95,000 ms it is 3,
        // plus the offset.
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30_000 + offset).array());
        // The low 4 bits give an offset of 0 to 15, so the 4 bytes read stay inside the 20-byte
        // SHA1 hash.
        int at = hash[hash.length - 1] & 0xf;
        // Masking the sign bit keeps the value non-negative, and the remainder keeps six digits.
        int value = (ByteBuffer.wrap(hash, at, 4).getInt() & 0x7fffffff) % 1_000_000;
        return String.format("%06d", value);
    }

    /** A code that is none of the accepted ones (the steps before, now and after). */
    private static String wrong(String secret) throws Exception {
        List<String> accepted = List.of(code(secret, -1), code(secret, 0), code(secret, 1));
        // Only three codes are excluded, so one of 000000 to 000003 is always returned.
        for (int i = 0; ; i++) {
            String candidate = String.format("%06d", i);
            if (!accepted.contains(candidate)) {
                return candidate;
            }
        }
    }
}
