/*
 * Checks the recovery catalog API and the storage browsers that read it, against the server that
 * ServerTestBase runs. Each test writes catalog rows directly with insertCatalog under keys made
 * unique by System.nanoTime, then reads them over HTTP with an admin session. The reads cover
 * filtering, sorting, paging, pk lookups, links, versions and aggregation. filter URL-encodes JSON
 * query values, names pulls display names from a children array, and storeRecord writes site and
 * array records over JDBC, so the browsers have an array id to read under.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * 153: the recovery catalog API at /api/endeavour/catalog/recovery/&lt;type&gt;, over records stored as the
 * protection jobs store them in the "recovery" catalog, and the array and storage browsers (011, 019, 034)
 * that read it back over the loopback.
 */
class RecoveryCatalogTest extends ServerTestBase {

    private static final String API = "/api/endeavour/catalog/recovery/";

    @Test
    void objectsAreFilteredPagedReadByPkWithTheirCopiesAndAggregated() throws Exception {
        String admin = adminSession();
        // The nanoTime suffix keeps keys from colliding with rows left by earlier runs in the same
        // database.
        String lun = "lun" + System.nanoTime(), rp1 = lun + "rp1", rp2 = lun + "rp2", node = "node" + lun;
        // The LUN's session-1 copy, stored with false, points at rp1 with protection time 10.
        insertCatalog("recovery", "EMCVNXLun", lun, 1L, false, "{\"primaryKey\":\"" + lun + "\",\"parentPrimaryKey\":\"vnx\",\"name\":\"" + lun
                + "\",\"providerNodeId\":\"" + node + "\",\"sessionId\":1,\"protectionInfo\":{\"recoveryPoint\":\"" + rp1 + "\",\"protectionTime\":10}}");
        // The session-2 copy, stored with true, is the one a pk read returns (sessionId 2 is
        // asserted below).
        insertCatalog("recovery", "EMCVNXLun", lun, 2L, true, "{\"primaryKey\":\"" + lun + "\",\"parentPrimaryKey\":\"vnx\",\"name\":\"" + lun
                + "\",\"providerNodeId\":\"" + node + "\",\"sessionId\":2,\"protectionInfo\":{\"recoveryPoint\":\"" + rp2 + "\",\"protectionTime\":20}}");
        // A second LUN on the same node with no protectionInfo. Its name "unprotected" sorts above
        // "lun…" in descending order because 'u' > 'l'.
        insertCatalog("recovery", "EMCVNXLun", lun + "x", 2L, true, "{\"primaryKey\":\"" + lun + "x\",\"name\":\"unprotected\",\"providerNodeId\":\"" + node + "\",\"sessionId\":2}");
        insertCatalog("recovery", "RecoveryPoint", rp1, 1L, true, "{\"primaryKey\":\"" + rp1 + "\",\"sessionId\":1}");
        insertCatalog("recovery", "RecoveryPoint", rp2, 2L, true, "{\"primaryKey\":\"" + rp2 + "\",\"sessionId\":2}");
        insertCatalog("recovery", "EMCVNXSnapshot", lun + "snap", 2L, true, "{\"primaryKey\":\"" + lun + "snap\",\"recoveryPoint\":\"" + rp2 + "\",\"sessionId\":2}");

        String byNode = filter("[{\"property\":\"providerNodeId\",\"op\":\"=\",\"value\":\"" + node + "\"}]");
        // Sorted by name descending with a page size of 1, the first page holds only
        // "unprotected".
        JsonNode all = expect(200, "GET", API + "emcvnxlun?filter=" + byNode + "&sort=" + filter("[{\"property\":\"name\",\"direction\":\"DESC\"}]")
                + "&embed=(children(properties))&pageSize=1", admin, null);
        assertEquals(List.of("unprotected"), names(all.path("children")), all.toString());
        // The next-page href is absolute, so base() is cut off to get the path that expect takes.
        // The second page holding the last result shows that the session-1 copy is not listed as a
        // third child.
        JsonNode next = expect(200, "GET", all.path("links").path("nextPage").path("href").asText().substring(base().length()), admin, null);
        assertEquals(List.of(lun), names(next.path("children")), next.toString());
        assertTrue(next.path("links").path("nextPage").isMissingNode(), next.toString());
        // The EXISTS condition on the nested recoveryPoint keeps only the protected LUN.
        JsonNode protectedOnes = expect(200, "GET", API + "emcvnxlun?filter=" + filter("[{\"property\":\"providerNodeId\",\"op\":\"=\",\"value\":\""
                + node + "\"},{\"property\":\"protectionInfo.recoveryPoint\",\"op\":\"EXISTS\"}]") + "&embed=(children)", admin, null);
        assertEquals(lun, protectedOnes.path("children").path(0).path("name").asText(), protectedOnes.toString());
        assertEquals(1, protectedOnes.path("children").size(), protectedOnes.toString());

        // Single objects are addressed as "pk." followed by the primary key.
        JsonNode one = expect(200, "GET", API + "emcvnxlun/pk." + lun, admin, null);
        // The stored parentPrimaryKey comes back under properties as parentPk.
        assertEquals("vnx", one.path("properties").path("parentPk").asText(), one.toString());
        assertEquals(2, one.path("properties").path("sessionId").asInt(), one.toString());
        assertTrue(one.path("links").path("self").path("href").asText().endsWith(API + "emcvnxlun/pk." + lun), one.toString());
        // Following the LUN's recoveryPoint link returns both points, rp1 from session 1 and rp2
        // from session 2.
        JsonNode points = expect(200, "GET", one.path("links").path("recoveryPoint").path("href").asText().substring(base().length()), admin, null);
        assertEquals(2, points.path("children").size(), points.toString());
        JsonNode point = expect(200, "GET", API + "recoverypoint/pk." + rp2, admin, null);
        // The snapshot link comes from the point's own links, keyed by the snapshot type.
        JsonNode snapshots = expect(200, "GET", point.path("links").path("emcvnxsnapshot").path("href").asText().substring(base().length()), admin, null);
        assertEquals(lun + "snap", snapshots.path("children").path(0).path("properties").path("pk").asText(), snapshots.toString());
        // a hypervisor reads the point with a link to its storage snapshots
        insertCatalog("recovery", "StorageCatalogSnapshot", lun + "ss", 2L, true, "{\"primaryKey\":\"" + lun + "ss\",\"recoveryPoint\":\"" + rp2 + "\",\"sessionId\":2}");
        String link = expect(200, "GET", "/api/hypervisor/1/recoverypoint/" + rp2, admin, null).path("links").path("storageSnapshots").path("href").asText();
        assertEquals(lun + "ss", expect(200, "GET", link.substring(base().length()), admin, null).path("children").path(0).path("properties").path("pk").asText(), link);

        // Versions come newest first: session 2 and then session 1.
        JsonNode versions = expect(200, "GET", API + "emcvnxlun/pk." + lun + "/versions", admin, null).path("contents");
        assertEquals(2, versions.size(), versions.toString());
        assertEquals(2, versions.path(0).path("properties").path("sessionId").asInt(), versions.toString());
        assertEquals(1, versions.path(1).path("properties").path("sessionId").asInt(), versions.toString());

        // Grouping by pk and sessionId over base and versions gives three groups: the LUN in
        // session 1 (max 10), the LUN in session 2 (max 20), and the unprotected LUN in session 2.
        // The first result is the LUN's group with 10.
        JsonNode latest = expect(200, "POST", API + "emcvnxlun?action=aggregate&filter=" + byNode, admin, Map.of(
                "op", List.of(Map.of("operation", "max", "fieldname", "protectionInfo.protectionTime", "outputname", "last")),
                "group", List.of("pk", "sessionId"), "copytype", "baseandversion")).path("results");
        assertEquals(3, latest.size(), latest.toString());
        assertEquals(lun, latest.path(0).path("_id").path("pk").asText(), latest.toString());
        assertEquals(10, latest.path(0).path("last").asInt(), latest.toString());

        // An unknown key answers 404, while an unknown type answers 400.
        assertEquals(404, call("GET", API + "emcvnxlun/pk.nosuchlun", admin, null).statusCode());
        assertEquals(400, call("GET", API + "nosuchtype", admin, null).statusCode());
    }

    @Test
    void emcVnxLunsAreBrowsedFromTheRecoveryCatalog() throws Exception {
        String admin = adminSession();
        // storeRecord gives the array an id and a site, both of which the browser paths need.
        String id = storeRecord("EMCVNXDTO", "vnx1"), lun = "vnxlun" + System.nanoTime();
        // The system info row ties this array's node id to the catalog.
        insertCatalog("recovery", "EMCVNXSystemInfo", "sys" + id, 5L, true, "{\"primaryKey\":\"sys" + id + "\",\"name\":\"vnx1\",\"providerNodeId\":\"" + id + "\",\"sessionId\":5}");
        insertCatalog("recovery", "EMCVNXLun", lun, 5L, true, "{\"primaryKey\":\"" + lun + "\",\"name\":\"" + lun + "\",\"providerNodeId\":\"" + id
                + "\",\"sessionId\":5,\"protectionInfo\":{\"recoveryPoint\":\"rp" + lun + "\"}}");
        insertCatalog("recovery", "RecoveryPoint", "rp" + lun, 5L, true, "{\"primaryKey\":\"rp" + lun + "\",\"name\":\"gold\",\"sessionId\":5}");
        insertCatalog("recovery", "EMCVNXSnapshot", "snap" + lun, 5L, true, "{\"primaryKey\":\"snap" + lun + "\",\"recoveryPoint\":\"rp" + lun + "\",\"sessionId\":5}");
        // The browser finds the catalogued LUN by the array id stored as its providerNodeId.
        JsonNode luns = expect(200, "GET", "/api/emcvnx/" + id + "/lun?time=1", admin, null);
        assertTrue(luns.toString().contains(lun), luns.toString());
        // the recovery points by the LUN's links, each with the link to its snapshots
        JsonNode points = expect(200, "GET", "/api/emcvnx/" + id + "/lun/" + lun + "/recoverypoint?time=1", admin, null);
        assertTrue(points.toString().contains("rp" + lun), points.toString());
        // Each point carries a filtered link to its snapshots.
        assertTrue(points.toString().contains("emcvnxsnapshot?filter="), points.toString());
        // the search sends its terms as case-insensitive regular expressions
        JsonNode found = expect(200, "POST", "/api/emcvnx/search?resourceType=lun", admin, Map.of("name", lun.toUpperCase()));
        assertTrue(found.toString().contains(lun), found.toString());
    }

    @Test
    void ibmSvcVolumesAreBrowsedFromTheRecoveryCatalog() throws Exception {
        String admin = adminSession();
        // The volume's providerNodeId is the array id from storeRecord, which the browser path
        // uses.
        String id = storeRecord("IBMSVCDTO", "svc1"), volume = "svcvol" + System.nanoTime();
        insertCatalog("recovery", "IBMSVCVolume", volume, 5L, true, "{\"primaryKey\":\"" + volume + "\",\"name\":\"" + volume + "\",\"providerNodeId\":\"" + id
                + "\",\"sessionId\":5,\"protectionInfo\":{\"recoveryPoint\":\"rp" + volume + "\"}}");
        JsonNode volumes = expect(200, "GET", "/api/ibmsvc/" + id + "/volume?time=1", admin, null);
        assertTrue(volumes.toString().contains(volume), volumes.toString());
    }

    @Test
    void storageVolumesAndResidentVmsAreReadFromTheRecoveryCatalog() throws Exception {
        String admin = adminSession();
        String storage = "storage" + System.nanoTime(), volume = storage + "vol", vm = storage + "vm";
        // The volume row carries the storage id both as storageId and in its metadataPath.
        insertCatalog("recovery", "StorageCatalogVolume", volume, 5L, true, "{\"primaryKey\":\"" + volume + "\",\"name\":\"" + volume + "\",\"storageId\":\""
                + storage + "\",\"metadataPath\":\"/storage:" + storage + "/volume:" + volume + "\",\"sessionId\":5,\"protectionInfo\":{\"recoveryPoint\":\"rp" + volume + "\"}}");
        // The VM counts as resident on the storage because its storageSnapshots list names that
        // storage id.
        insertCatalog("recovery", "HypervisorVirtualMachineDTO", vm, 5L, true, "{\"primaryKey\":\"" + vm + "\",\"name\":\"" + vm
                + "\",\"sessionId\":5,\"protectionInfo\":{\"storageSnapshots\":[{\"storageId\":\"" + storage + "\"}]}}");
        JsonNode volumes = expect(200, "GET", "/api/storage/" + storage + "/volume?time=1", admin, null);
        assertTrue(volumes.toString().contains(volume), volumes.toString());
        JsonNode residents = expect(200, "GET", "/api/storage/" + storage + "/objects?type=vm", admin, null);
        // Only the name of the one resident VM is returned.
        assertEquals(List.of(vm), JSON.convertValue(residents.path("names"), List.class), residents.toString());
        // the load balancers' count of VM copies per storage (134, 131): grouped by a field inside a list
        insertCatalog("recovery", "HypervisorVirtualMachineDTO", vm, 4L, false, "{\"primaryKey\":\"" + vm + "\",\"name\":\"" + vm
                + "\",\"sessionId\":4,\"protectionInfo\":{\"storageSnapshots\":[{\"storageId\":\"" + storage + "\"}]}}");
        // Although two copies of the VM name the storage, the versiononly copy type gives a count
        // of 1.
        JsonNode counts = expect(200, "POST", API + "hypervisorvm?action=aggregate&filter=" + filter("[{\"property\":\"pk\",\"op\":\"=\",\"value\":\""
                + vm + "\"}]"), admin, "{\"op\":[{\"operation\":\"count\",\"fieldname\":\"protectionInfo.storageSnapshots.storageId\","
                + "\"outputname\":\"count\"}],\"group\":[\"protectionInfo.storageSnapshots.storageId\"],\"copytype\":\"versiononly\"}").path("results");
        // The group key comes back nested, with storageId as a list, hence path(0).
        assertEquals(storage, counts.path(0).path("_id").path("protectionInfo").path("storageSnapshots").path("storageId").path(0).asText(), counts.toString());
        assertEquals(1, counts.path(0).path("count").asInt(), counts.toString());
    }

    private static String filter(String json) {
        // Encodes as UTF-8 form data, so spaces become '+' and brackets and quotes are
        // percent-escaped.
        return URLEncoder.encode(json, StandardCharsets.UTF_8);
    }

    private static List<String> names(JsonNode children) {
        List<String> names = new java.util.ArrayList<>();
        // A child without properties.name contributes an empty string.
        children.forEach(child -> names.add(child.path("properties").path("name").asText()));
        return names;
    }

    /**
     * A registered array at a site of its own, as their stores keep them (registering an array needs
     * the array itself); returns the array's id.
     */
    private static String storeRecord(String dto, String name) throws Exception {
        // The site is written first so that its id can go into the array's record.
        String site = insertRecord("SiteDTO", name + "site", null);
        return insertRecord(dto, name, site);
    }

    /**
     * One statement takes the next sequence value and uses it as both the text id and the JSON id.
     * The JSON carries the name, siteName (set to the record's own name), siteId (null for a site)
     * and hostAddress localhost; RETURNING gives back the id.
     */
    private static String insertRecord(String dto, String name, String siteId) throws Exception {
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
             PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_record (kind, id, name, json) "
                     + "SELECT ?, n::text, ?, json_build_object('id', n::text, 'name', ?::text, 'siteName', ?::text, 'siteId', ?::text, "
                     + "'hostAddress', 'localhost')::text FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id")) {
            // kind is the persistence DTO's fully qualified class name.
            insert.setString(1, "com.syncsort.dp.xsb.persistence.dto." + dto);
            insert.setString(2, name);
            insert.setString(3, name);
            insert.setString(4, name);
            insert.setString(5, siteId);
            try (ResultSet row = insert.executeQuery()) {
                // RETURNING from an INSERT … SELECT of one row yields exactly one row.
                row.next();
                return row.getString(1);
            }
        }
    }
}
