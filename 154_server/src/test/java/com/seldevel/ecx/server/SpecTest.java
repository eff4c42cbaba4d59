/*
 * Two tests drive the spec endpoints through the base class's helpers. Each call names the status
 * it must answer and gives back the parsed JSON body. The first test works as the admin: it takes
 * one storage profile through create, list, filtered list, update and delete. The second test
 * builds a user whose only rights come from a role, logs in as that user, and changes the type of
 * the user's own application template and storage profile.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** SLA policies (storage profiles): created (not twice under one name), listed (by a filter on name or id, or by type, too: empty lists all, in any case), read, changed and deleted; a missing one is not found. An owner changes the type of its application template and its SLA policy and keeps them. */
class SpecTest extends ServerTestBase {

    @Test
    void storageProfilesAreCreatedListedReadChangedAndDeleted() throws Exception {
        String admin = adminSession();
        // The millisecond suffix keeps names apart across runs against the same database, and the
        // list checks below match on this name.
        String name = "sla" + System.currentTimeMillis();
        // The new id is appended to the collection path, and every later GET, PUT and DELETE of
        // this profile uses that path.
        String profile = "/api/spec/storageprofile/" + expect(201, "POST", "/api/spec/storageprofile", admin,
                Map.of("name", name, "type", "snapshot", "subType", "vmware", "description", "first", "spec", Map.of("simple", true)))
                .path("id").asText();
        assertTrue(expect(200, "GET", "/api/spec/storageprofile", admin, null).toString().contains(name));
        // Only the name repeats here; the type differs. The server's error id comes back in the
        // body's "id" field.
        assertEquals("StorageProfileNameAlreadyExistException", expect(400, "POST", "/api/spec/storageprofile", admin,
                Map.of("name", name, "type", "storageprofile", "subType", "vmware", "spec", Map.of("simple", true))).path("id").asText());
        assertEquals("first", expect(200, "GET", profile, admin, null).path("description").asText());
        // a subpolicy's cloud target needs no resourceType
        expect(201, "POST", "/api/spec/storageprofile", admin, Map.of("name", "cloud" + System.nanoTime(), "type", "storageprofile", "subType", "vmware",
                "spec", Map.of("subpolicy", List.of(Map.of("spec", Map.of("destination", Map.of("target", Map.of("id", "1", "href", "http://localhost:8082/api/cloud/1"))))))));
        expect(201, "POST", "/api/spec/storageprofile", admin, Map.of("name", "other" + System.nanoTime(), "type", "storageprofile",
                "subType", "vmware", "spec", Map.of("simple", true)));
        // An empty type parameter must not filter, so both lists have the same size.
        assertEquals(expect(200, "GET", "/api/spec/storageprofile", admin, null).path("storageprofiles").size(),
                expect(200, "GET", "/api/spec/storageprofile?type=", admin, null).path("storageprofiles").size());
        // Each query must select this profile alone. The type is matched in either case, the name
        // filter is URL-encoded JSON, and the id filter takes the part after the last slash, for
        // example "/api/spec/storageprofile/17" gives [17].
        for (String query : List.of("type=snapshot", "type=SNAPSHOT", "filter=" + URLEncoder.encode("[{\"property\":\"name\",\"value\":\"" + name + "\"}]", StandardCharsets.UTF_8),
                "filter=" + URLEncoder.encode("[{\"property\":\"id\",\"op\":\"IN\",\"value\":[" + profile.substring(profile.lastIndexOf('/') + 1) + "]}]", StandardCharsets.UTF_8))) {
            JsonNode listed = expect(200, "GET", "/api/spec/storageprofile?" + query, admin, null).path("storageprofiles");
            // The message carries the query and the list, so a failure shows which query went
            // wrong.
            assertEquals(1, listed.size(), query + ": " + listed);
            assertEquals(name, listed.path(0).path("name").asText());
        }

        // PUT sends the whole profile again under the same name; only the description and spec
        // change.
        expect(200, "PUT", profile, admin,
                Map.of("name", name, "type", "snapshot", "subType", "vmware", "description", "second", "spec", Map.of("simple", false)));
        assertEquals("second", expect(200, "GET", profile, admin, null).path("description").asText());

        expect(204, "DELETE", profile, admin, null);
        // Once deleted, a read answers 404 with the not-found id, and the name is gone from the
        // list.
        assertEquals("StorageProfileDoesNotExistException", expect(404, "GET", profile, admin, null).path("id").asText());
        assertTrue(!expect(200, "GET", "/api/spec/storageprofile", admin, null).toString().contains(name));
    }

    @Test
    void anOwnerChangesTheTypeOfItsTemplateAndSlaPolicy() throws Exception {
        String admin = adminSession();
        String name = "at" + System.currentTimeMillis();
        // The user has no permissions of its own, so the calls made as this user can succeed only
        // through the role granted below.
        String user = expect(201, "POST", "/api/security/user", admin,
                Map.of("name", name, "password", "Passw0rd!one", "type", "NATIVE_USER", "permissions", List.of())).path("id").asText();
        String role = expect(201, "POST", "/api/security/role", admin, Map.of("name", name, "description", "d", "permissionIds", List.of("applicationtemplate.create", "storageprofile.create")))
                .at("/links/self/href").asText().replaceAll(".*/", "");
        expect(200, "POST", "/api/security/permissions?action=add", admin, Map.of("rbacPath", "root:0",
                "permissions", List.of(Map.of("accountId", user, "roleIds", List.of(role)))));
        // From here on, calls use this user's session, not the admin's.
        String own = JSON.readTree(login(name, "Passw0rd!one", null).body()).path("sessionid").asText();
        JsonNode created = expect(201, "POST", "/api/spec/application", own, Map.of("name", name, "type", "sql", "spec", Map.of("simple", true)));
        String template = "/api/spec/application/" + created.path("id").asText();
        // The PUT answer already carries the new type, and the GET after it shows that the change
        // was stored.
        assertEquals("oracle", expect(200, "PUT", template, own, Map.of("type", "oracle")).path("type").asText());
        assertEquals("oracle", expect(200, "GET", template, own, null).path("type").asText());
        // Links are absolute; stripping base() must leave the path built from the id.
        assertEquals(template, created.at("/links/self/href").asText().substring(base().length()));
        String sla = "/api/spec/storageprofile/" + expect(201, "POST", "/api/spec/storageprofile", own,
                Map.of("name", name, "type", "snapshot", "subType", "vmware", "spec", Map.of("simple", true))).path("id").asText();
        assertEquals("storageprofile", expect(200, "PUT", sla, own,
                Map.of("name", name, "type", "storageprofile", "subType", "vmware", "spec", Map.of("simple", true))).path("type").asText());
        assertEquals("storageprofile", expect(200, "GET", sla, own, null).path("type").asText());
    }
}
