/*
 * Exercises the application browse endpoints under /api/application with an admin session,
 * checking the JSON they return and following the links it carries. Each test first seeds catalog
 * rows through insertCatalog. Their keys end in System.nanoTime(), so rows from other tests or
 * earlier runs do not collide. Requests go through expect, which takes the expected status, the
 * method, the path, the session and a body, and returns the response as a JsonNode.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * The application (database) browser of 003 over the application catalog: an application type with
 * its links, its instances (whatever other tests catalogued), and an unknown type.
 */
class ApplicationBrowseTest extends ServerTestBase {

    @Test
    void browsesAnApplicationTypeAndRefusesAnUnknownOne() throws Exception {
        String admin = adminSession();
        JsonNode sql = expect(200, "GET", "/api/application/sql", admin, null);
        assertEquals("sql", sql.path("type").asText());
        // The rbacPath is compared as one literal string, so any change in how the type's access
        // path is built fails here.
        assertEquals("root:0/app:0/app.type:sql", sql.path("rbacPath").asText());
        String instances = sql.path("links").path("instances").path("href").asText();
        // Only the ending of the href is checked because the link is absolute and starts with the
        // server's base address.
        assertTrue(instances.endsWith("/api/application/sql/instance"), sql.toString());

        JsonNode list = expect(200, "GET", "/api/application/sql/instance", admin, null);
        // No instance is seeded in this test, so the list holds whatever other tests catalogued;
        // the test therefore compares total with the number of returned entries rather than with a
        // fixed count.
        assertEquals(list.path("instances").size(), list.path("total").asInt(), list.toString());
        assertTrue(list.path("instances").isArray(), list.toString());

        // An unknown type is refused with status 400, and the body's id field names the exception.
        assertEquals("InvalidApplicationTypeException",
                expect(400, "GET", "/api/application/nosuch", admin, null).path("id").asText());
    }

    /**
     * A catalogued instance (with its owner-node flag), its folders, application view and storage classes, its
     * database's data volumes, and the own links of its folder and label lists.
     */
    @Test
    void followsTheLinksOfACataloguedInstanceAndDatabase() throws Exception {
        String admin = adminSession(), inst = "inst" + System.nanoTime(), db = "db" + System.nanoTime();
        insertCatalog("application", "InstanceInfo", inst, null, true, "{\"primaryKey\":\"" + inst + "\",\"name\":\"MSSQLSERVER\","
                + "\"applicationType\":\"sql\",\"metadataPath\":\"/DBINST:" + inst + "\"}");
        // The database points at the instance through parentPrimaryKey, and its metadataPath
        // extends the instance's path; dataVolumeIds gives the dataVolumes link one volume to
        // resolve.
        insertCatalog("application", "DatabaseInfo", db, null, true, "{\"primaryKey\":\"" + db + "\",\"name\":\"sales\",\"applicationType\":"
                + "\"sql\",\"parentPrimaryKey\":\"" + inst + "\",\"metadataPath\":\"/DBINST:" + inst + "/DB:" + db + "\",\"dataVolumeIds\":[\"v1\"]}");
        JsonNode found = expect(200, "GET", "/api/application/sql/instance/" + inst + "?from=hlo", admin, null);
        assertTrue(found.has("isOwnerNode"), found.toString());
        JsonNode instance = found.path("links");
        JsonNode database = expect(200, "GET", "/api/application/sql/database/" + db + "?from=hlo", admin, null).path("links");
        for (JsonNode link : List.of(instance.path("folders"), instance.path("applicationview"), instance.path("storageClasses"),
                database.path("dataVolumes"))) {
            // Links are absolute, so cutting off base() leaves the relative path that expect
            // takes; only the 200 status is checked, not the body.
            expect(200, "GET", link.path("href").asText().substring(base().length()), admin, null);
        }
        for (String list : List.of("folder", "label")) {
            // The self link of each list is read from a first request and then requested again,
            // which checks that the list reports its own address correctly.
            String self = expect(200, "GET", "/api/application/sql/instance/" + inst + "/" + list + "?from=hlo", admin, null)
                    .path("links").path("self").path("href").asText();
            expect(200, "GET", self.substring(base().length()), admin, null);
        }
    }

    /** The folders of an instance that carry a label are only those with that label. */
    @Test
    void listsOnlyTheFoldersThatCarryTheLabel() throws Exception {
        String admin = adminSession(), inst = "inst" + System.nanoTime(), label = "label" + System.nanoTime();
        for (String folder : List.of("labelled", "other")) {
            // Only the "labelled" folder gets a labelPks array containing the label, and "other"
            // gets none; both share the instance as parent, so the label filter alone must exclude
            // "other".
            insertCatalog("recovery", "DatabaseFolderInfo", inst + folder, 1L, true, "{\"primaryKey\":\"" + inst + folder + "\",\"name\":\"" + folder
                    + "\",\"applicationType\":\"sql\",\"parentPrimaryKey\":\"" + inst + "\",\"metadataPath\":\"/DBINST:" + inst + "/DBFLDR:" + folder + "\""
                    + (folder.equals("labelled") ? ",\"labelPks\":[\"" + label + "\"]" : "") + "}");
        }
        JsonNode folders = expect(200, "GET", "/api/application/sql/instance/" + inst + "/label/" + label + "/folder", admin, null).path("folders");
        // Exactly one folder must come back, which shows that the unlabelled sibling was filtered
        // out.
        assertEquals(1, folders.size(), folders.toString());
        assertEquals("labelled", folders.path(0).path("name").asText(), folders.toString());
    }

    /** An instance's application view sorted by name orders its folders and databases by their names. */
    @Test
    void sortsTheApplicationViewByName() throws Exception {
        String admin = adminSession(), inst = "inst" + System.nanoTime();
        // One folder and two databases are inserted in the order zeta before alpha, so insertion
        // order differs from name order and cannot pass the check by chance.
        for (String[] item : List.of(new String[] {"DatabaseFolderInfo", "folder", "DBFLDR"}, new String[] {"DatabaseInfo", "zeta", "DB"},
                new String[] {"DatabaseInfo", "alpha", "DB"})) {
            insertCatalog("application", item[0], inst + item[1], null, true, "{\"primaryKey\":\"" + inst + item[1] + "\",\"name\":\"" + item[1]
                    + "\",\"applicationType\":\"sql\",\"parentPrimaryKey\":\"" + inst + "\",\"metadataPath\":\"/DBINST:" + inst + "/" + item[2] + ":" + item[1] + "\"}");
        }
        // The sort parameter is a JSON array, and it is URL-encoded because its brackets, braces
        // and quotes cannot appear raw in a query string.
        JsonNode view = expect(200, "GET", "/api/application/sql/instance/" + inst + "/applicationview?from=hlo&sort="
                + URLEncoder.encode("[{\"property\":\"name\",\"direction\":\"ASC\"}]", StandardCharsets.UTF_8), admin, null).path("contents");
        // The expected order alpha, folder, zeta places the folder between the two databases,
        // which shows that folders and databases are sorted together as one list rather than by
        // kind.
        assertEquals(List.of("alpha", "folder", "zeta"), List.of(view.path(0).path("name").asText(), view.path(1).path("name").asText(),
                view.path(2).path("name").asText()), view.toString());
    }
}
