/*
 * Tests deletion from the recovery catalog and the read endpoints built on it. Rows are seeded
 * with insertCatalog, and actions are triggered by POSTing to /api/application/sql/{key}?action=….
 * The results are verified either through the returned JSON or by counting rows directly in the
 * xsb_catalog table over JDBC with the count helper. That check is independent of the API. It also
 * confirms that a user without permissions is refused with 401 and that nothing is removed.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * 003's catalog upkeep for applications: a database version and then a database are deleted from
 * the recovery catalog (the instance goes with its last database); the protected databases of an
 * SLA and the backup history (also of a version with no storage snapshots) are read.
 */
class ApplicationCatalogDeleteTest extends ServerTestBase {

    @Test
    void deletesADatabaseVersionAndThenTheDatabase() throws Exception {
        String admin = adminSession();
        String db = "db" + System.nanoTime(), instance = "inst" + System.nanoTime();
        // A direct JDBC connection, opened with the spring.datasource credentials, lets count
        // inspect the table without going through the API under test.
        try (Connection connection = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"),
                setting("spring.datasource.password"))) {
            // Two versions of the same database key are stored under sessions 11 and 12, and only
            // the session-12 row gets true as the fifth argument; both name the instance through
            // instancePk.
            insertCatalog("recovery", "DatabaseInfo", db, 11L, false, "{\"primaryKey\":\"" + db + "\",\"pk\":\"" + db
                    + "\",\"name\":\"sales\",\"instancePk\":\"" + instance + "\",\"sessionId\":11}");
            insertCatalog("recovery", "DatabaseInfo", db, 12L, true, "{\"primaryKey\":\"" + db + "\",\"pk\":\"" + db
                    + "\",\"name\":\"sales\",\"instancePk\":\"" + instance + "\",\"sessionId\":12}");
            insertCatalog("recovery", "InstanceInfo", instance, 12L, true, "{\"primaryKey\":\"" + instance + "\",\"pk\":\"" + instance
                    + "\",\"name\":\"MSSQLSERVER\",\"sessionId\":12}");

            // Deleting version 11 removes only that row, so the session-12 version remains (count
            // 1) and the instance is untouched.
            expect(200, "POST", "/api/application/sql/" + db + "?action=deleteversionfromcatalog&sessionid=11", admin, null);
            assertEquals(1, count(connection, "DatabaseInfo", db));
            assertEquals(1, count(connection, "InstanceInfo", instance));

            // Deleting the whole database removes its remaining version, and the instance row goes
            // too because no other database refers to it.
            expect(200, "POST", "/api/application/sql/" + db + "?action=deletefromcatalog", admin, null);
            assertEquals(0, count(connection, "DatabaseInfo", db));
            assertEquals(0, count(connection, "InstanceInfo", instance));
        }
    }

    @Test
    void listsProtectedDatabasesBySlaAndBackupHistory() throws Exception {
        String admin = adminSession();
        String db = "pdb" + System.nanoTime();
        // The storageProfileId "4711" is what the SLA lookup below matches on, and
        // storageProfileName "gold" is what the history reports as slaPolicy.
        insertCatalog("recovery", "DatabaseInfo", db, 21L, true, "{\"primaryKey\":\"" + db + "\",\"pk\":\"" + db
                + "\",\"name\":\"orders\",\"applicationType\":\"sql\",\"sessionId\":21,"
                + "\"protectionInfo\":{\"storageProfileId\":\"4711\",\"storageProfileName\":\"gold\",\"recoveryPoint\":1700000000000}}");
        JsonNode protectedBySla = expect(200, "GET", "/api/application/protected/db/sla/4711", admin, null);
        assertEquals(db, protectedBySla.path("dbs").path(0).path("pk").asText(), protectedBySla.toString());
        // An SLA id that no database carries yields 200 with an empty dbs array, not an error.
        assertEquals(0, expect(200, "GET", "/api/application/protected/db/sla/4712", admin, null).path("dbs").size());
        JsonNode history = expect(200, "GET", "/api/application/dbbackuphistory?dbId=" + db, admin, null).path("dbBackupHistories");
        assertEquals("gold", history.path(0).path("slaPolicy").asText(), history.toString());
        // Only one version row exists for this key, so totalRuns is 1.
        assertEquals(1, history.path(0).path("totalRuns").asInt(), history.toString());

        // a successful version whose storage snapshot list is empty has no storage name
        String bare = "bdb" + System.nanoTime();
        insertCatalog("recovery", "DatabaseInfo", bare, 22L, true, "{\"primaryKey\":\"" + bare + "\",\"pk\":\"" + bare
                + "\",\"name\":\"orders\",\"applicationType\":\"sql\",\"sessionId\":22,"
                + "\"protectionInfo\":{\"storageProfileName\":\"gold\",\"recoveryPoint\":1700000000000,\"storageSnapshots\":[]}}");
        history = expect(200, "GET", "/api/application/dbbackuphistory?dbId=" + bare, admin, null).path("dbBackupHistories");
        // asText("missing") returns "missing" when the field is absent or null, so expecting ""
        // proves that backupStorage is present as an empty string.
        assertEquals("", history.path(0).path("backupStorage").asText("missing"), history.toString());
    }

    /**
     * Both delete actions are tried; the second value carries its sessionid parameter after the
     * action so it can be appended to the URL unchanged.
     */
    @ParameterizedTest
    @ValueSource(strings = { "deletefromcatalog", "deleteversionfromcatalog&sessionid=11" })
    void aUserWithoutRightsCannotDeleteFromTheCatalog(String action) throws Exception {
        String db = "db" + System.nanoTime(), name = "u" + System.nanoTime();
        // The new user is created with an empty permissions list, so it has no rights to delete.
        expect(201, "POST", "/api/security/user", adminSession(), Map.of("name", name, "password", "Passw0rd!one", "type", "NATIVE_USER",
                "permissions", List.of()));
        String user = JSON.readTree(login(name, "Passw0rd!one", null).body()).path("sessionid").asText();
        insertCatalog("recovery", "DatabaseInfo", db, 11L, true, "{\"primaryKey\":\"" + db + "\",\"pk\":\"" + db + "\",\"name\":\"sales\",\"sessionId\":11}");
        // After the expected 401, the row count stays at 1, which shows that the refusal came
        // before any deletion.
        expect(401, "POST", "/api/application/sql/" + db + "?action=" + action, user, null);
        try (Connection connection = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"),
                setting("spring.datasource.password"))) {
            assertEquals(1, count(connection, "DatabaseInfo", db));
        }
    }

    /**
     * Counts the rows of one kind and key, only in the 'recovery' catalog; count(*) always yields
     * exactly one row, so the result of rows.next() needs no check.
     */
    private static int count(Connection connection, String kind, String pk) throws Exception {
        try (PreparedStatement select = connection.prepareStatement(
                "SELECT count(*) FROM xsb_catalog WHERE catalog = 'recovery' AND kind = ? AND pk = ?")) {
            select.setString(1, kind);
            select.setString(2, pk);
            try (ResultSet rows = select.executeQuery()) {
                rows.next();
                return rows.getInt(1);
            }
        }
    }
}
