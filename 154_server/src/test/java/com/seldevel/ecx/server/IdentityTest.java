package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Job 6: identity keys and users (020 through 063/064); a stored password is encrypted. */
class IdentityTest extends ServerTestBase {

    @Test
    void keysAndUsersAreKeptWithTheirSecretsEncrypted() throws Exception {
        String admin = adminSession();
        String name = "i" + System.currentTimeMillis();

        String user = "/api/identity/user/" + expect(201, "POST", "/api/identity/user", admin,
                Map.of("name", name, "username", name, "password", "Plain-Secret-1", "comment", "c")).path("id").asText();
        assertTrue(expect(200, "GET", "/api/identity/user", admin, null).toString().contains(name));
        assertEquals("c", expect(200, "GET", user, admin, null).path("comment").asText());
        assertEquals(name + "b", expect(200, "PUT", user, admin,
                Map.of("name", name, "username", name + "b", "password", "Plain-Secret-2")).path("username").asText());
        String stored = storedJson(user.replaceAll(".*/", ""));
        assertFalse(stored.contains("Plain-Secret-2"), stored);
        expect(204, "DELETE", user, admin, null);

        String key = "/api/identity/key/" + expect(200, "POST", "/api/identity/key", admin,
                Map.of("name", name, "keytype", "aws_key", "access", "AKIA1", "secret", "Plain-Key-Secret")).path("id").asText();
        assertTrue(expect(200, "GET", "/api/identity/key", admin, null).toString().contains(name));
        assertEquals("AKIA2", expect(200, "PUT", key, admin,
                Map.of("name", name, "keytype", "aws_key", "access", "AKIA2", "secret", "Plain-Key-Secret")).path("access").asText());
        assertFalse(storedJson(key.replaceAll(".*/", "")).contains("Plain-Key-Secret"));
        expect(204, "DELETE", key, admin, null);
        assertEquals(404, call("GET", key, admin, null).statusCode());
    }

    /** The record as the server stored it in the database of the settings. */
    private static String storedJson(String id) throws Exception {
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
             PreparedStatement query = db.prepareStatement("SELECT json FROM xsb_record WHERE id = ? AND kind LIKE '%Identity%'")) {
            query.setString(1, id);
            try (ResultSet row = query.executeQuery()) {
                assertTrue(row.next(), "no stored record " + id);
                return row.getString(1);
            }
        }
    }
}
