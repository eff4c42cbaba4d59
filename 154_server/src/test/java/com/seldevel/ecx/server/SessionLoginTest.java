package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Job 1: log in and out with the admin of the settings; wrong password and missing session are refused. */
class SessionLoginTest extends ServerTestBase {

    @Test
    void adminLogsInAndOutWhileWrongPasswordAndMissingSessionAreRefused() throws Exception {
        String session = adminSession();
        assertFalse(session.isEmpty());
        expect(200, "GET", "/api/security/user", session, null);

        assertEquals(401, login(setting("xsb.security.admin.username"), "not-the-password", null).statusCode());
        assertEquals(401, call("GET", "/api/security/user", null, null).statusCode());

        expect(204, "DELETE", "/api/endeavour/session", session, null);
        assertEquals(401, call("GET", "/api/security/user", session, null).statusCode());
    }
}
