package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * 019 over 062: an IBM SVC array registered at 127.0.0.1, where {@link SshTestServer} answers its CLI
 * the way an array with one volume (0), its FlashCopy target (1), one FlashCopy mapping (0) and one host
 * (0) does (`-delim ,` output: a header line and rows for lists, name,value lines for one object).
 * Each management call sends its CLI command to the registered address.
 */
class IbmSvcCliTest extends ServerTestBase {
    /**
     * Thirteen columns. Each `VDISK` row must hold at least as many comma-separated values,
     * because `detail` reads values by header position.
     */
    private static final String VDISKS = "id,name,IO_group_id,IO_group_name,status,mdisk_grp_id,mdisk_grp_name,capacity,FC_id,FC_name,RC_id,vdisk_UID,copy_count";
    /**
     * Both volumes name `fcmap0` in their FC columns, and the empty `RC_id` field stays in place.
     * The capacity 1073741824 is 2^30.
     */
    private static final String[] VDISK = {"0,vol0,0,io_grp0,online,0,pool0,1073741824,0,fcmap0,,6005076400000000000000000000000A,1",
            "1,vol1,0,io_grp0,online,0,pool0,1073741824,0,fcmap0,,6005076400000000000000000000000B,1"};
    private static final String FCMAPS = "id,name,source_vdisk_id,source_vdisk_name,target_vdisk_id,target_vdisk_name,group_id,group_name,status,progress,copy_rate,start_time";
    /**
     * The single mapping has source vdisk 0 (vol0) and target vdisk 1 (vol1), with empty group
     * columns. It is the only mapping any `lsfcmap` query returns.
     */
    private static final String FCMAP = "0,fcmap0,0,vol0,1,vol1,,,idle_or_copied,0,50,261214190000";
    private static final String HOSTS = "id,name,port_count,iogrp_count,status";
    private static final String HOST = "0,host0,1,4,online";

    @Test
    void svcArrayIsRegisteredManagedOverItsCliAndUnregistered() throws Exception {
        // try-with-resources closes the SSH server when the test ends, even on failure. The
        // credentials here must match the user created below, or the server's SSH login is
        // refused.
        try (SshTestServer array = new SshTestServer("svcadmin", "svcsecret1", IbmSvcCliTest::answer)) {
            String admin = adminSession();
            // Registration refers to this user by its self href rather than by name.
            String user = expect(201, "POST", "/api/identity/user", admin, Map.of("name", "svcadmin", "username", "svcadmin", "password", "svcsecret1"))
                    .path("links").path("self").path("href").asText();
            // The registration itself talks to the array, which is why `lssystem` is already
            // recorded before the list is first cleared.
            JsonNode svc = expect(201, "POST", "/api/ibmsvc/", admin, Map.of("name", "svc1", "hostAddress", "127.0.0.1",
                    "user", Map.of("href", user), "siteId", storeSite()));
            assertTrue(array.commands.contains("lssystem -delim ,"), array.commands.toString());
            String path = "/api/ibmsvc/" + svc.path("id").asText();
            assertEquals("svc1", expect(200, "GET", path, admin, null).path("name").asText());
            // Exactly one registered array is expected in the list at this point.
            assertEquals(1, expect(200, "GET", "/api/ibmsvc/", admin, null).path("ibmsvcs").size());

            // Clearing before each step keeps an earlier step's commands from satisfying a later
            // assertion.
            array.commands.clear();
            expect(200, "POST", path + "/volume", admin, Map.of("name", "vol0", "mdiskgrp", "0", "iogrp", "0", "size", 1, "unit", "gb"));
            // Text parameters are sent quoted, while the numeric size goes unquoted.
            assertTrue(array.commands.contains("mkvdisk -name \"vol0\" -mdiskgrp \"0\" -iogrp \"0\" -size 1 -unit \"gb\""), array.commands.toString());

            // `answer` lists mapping 0 for volume 0, so this id is "0", which reappears quoted in
            // the `startfcmap` command checked below.
            String flashCopy = expect(200, "GET", path + "/volume/0/flashcopy", admin, null).path("flashcopies").path(0).path("id").asText();
            array.commands.clear();
            expect(204, "POST", path + "/volume/0/flashcopy/" + flashCopy + "?action=start", admin, Map.of("prep", true));
            assertTrue(array.commands.contains("startfcmap -prep \"0\""), array.commands.toString());

            String host = expect(200, "GET", path + "/host", admin, null).path("hosts").path(0).path("id").asText();
            array.commands.clear();
            // Host 0 and volume 0 give `-host "0"` followed by the volume id as the last word.
            expect(200, "POST", path + "/host/" + host + "/hostvolumemap", admin, Map.of("volume", "0"));
            assertTrue(array.commands.contains("mkvdiskhostmap -host \"0\" \"0\""), array.commands.toString());

            array.commands.clear();
            // `call` does not check the status code, so these two steps are judged only by the
            // commands sent. The tier stays unquoted, and the group id comes last.
            call("POST", path + "/mdiskgroup/0?action=addmdisk&mdisk=1&tier=tier_enterprise", admin, null);
            call("POST", path + "/mdiskgroup/0?action=rmmdisk&mdisk=1&force=true", admin, null);
            assertTrue(array.commands.contains("addmdisk -mdisk \"1\" -tier tier_enterprise \"0\""), array.commands.toString());
            assertTrue(array.commands.contains("rmmdisk -mdisk \"1\" -force \"0\""), array.commands.toString());

            // Deleting only unregisters the array; the list is then expected to be empty again.
            expect(204, "DELETE", path, admin, null);
            assertEquals(0, expect(200, "GET", "/api/ibmsvc/", admin, null).path("ibmsvcs").size());
        }
    }

    /** The array's CLI: each list command answers its header and rows; with an object id, that object's name,value lines. */
    static String answer(String command) {
        // Splits on single spaces and treats the last word, stripped of quotes, as a possible
        // object id. For example, `lsvdisk -delim , "1"` gives id 1, while plain `lsvdisk -delim
        // ,` gives ",".
        String[] words = command.split(" ");
        String id = words[words.length - 1].replace("\"", "");
        // A single-object answer is given only when the last word is all digits, which is how the
        // list and detail forms are told apart.
        boolean one = id.matches("\\d+");
        switch (words[0]) {
        case "lssystem":
            return "id,000002006B2020E4\nname,svc1\ncode_level,8.4.0.0 (build 152.16.2009091545000)\nproduct_name,IBM SAN Volume Controller\n"
                    + "total_mdisk_capacity,10.00TB\nspace_allocated_to_vdisks,2.00GB\ntotal_free_space,9.99TB\n";
        case "lsnodecanister":
            return "id,name,status,IO_group_id,IO_group_name\n1,node1,online,0,io_grp0\n";
        case "lsiogrp":
            return "id,name,node_count,vdisk_count\n0,io_grp0,1,2\n";
        case "svqueryclock":
            return "Mon Dec 14 19:00:00 UTC 2026\n";
        case "lsvdisk":
            // Only id "1" gets vol1; any other numeric id, even one that does not exist such as 7,
            // gets vol0's detail.
            return one ? detail(VDISKS, VDISK[id.equals("1") ? 1 : 0]) : VDISKS + "\n" + VDISK[0] + "\n" + VDISK[1] + "\n";
        case "lsfcmap":
            // Any id returns the one mapping, since there is only one.
            return one ? detail(FCMAPS, FCMAP) : FCMAPS + "\n" + FCMAP + "\n";
        case "lshost":
            return one ? detail(HOSTS, HOST) : HOSTS + "\n" + HOST + "\n";
        // Both map queries share one reply, whatever host or volume they name.
        case "lshostvdiskmap":
        case "lsvdiskhostmap":
            return "id,name,SCSI_id,vdisk_id,vdisk_name,vdisk_UID,IO_group_id,IO_group_name\n0,host0,0,0,vol0,6005076400000000000000000000000A,0,io_grp0\n";
        case "mkvdisk":
            return "Virtual Disk, id [0], successfully created\n";
        case "mkvdiskhostmap":
            return "Virtual Disk to Host map, id [0], successfully created\n";
        // Every other command, such as `startfcmap`, `addmdisk` or `rmmdisk`, gets empty output,
        // which the checks above treat as success.
        default:
            return "";
        }
    }

    /**
     * Pairs each header name with the row value at the same position. For example, `detail(HOSTS,
     * HOST)` gives "id,0", then "name,host0", then "port_count,1", and so on. The split with -1
     * keeps trailing empty fields; a row shorter than its header would throw.
     */
    private static String detail(String header, String row) {
        String[] names = header.split(",");
        String[] values = row.split(",", -1);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            text.append(names[i]).append(',').append(values[i]).append('\n');
        }
        return text.toString();
    }

    /** A site of the test's own, stored as the server stores sites; returns its id. */
    private static String storeSite() throws Exception {
        // Uses a JDBC connection of its own with the server's datasource credentials. The next
        // value of `xsb_record_seq` becomes both the record id (as text) and the id inside the
        // JSON, and RETURNING hands it back. The kind names the site DTO class so the server reads
        // the row as a site.
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
             PreparedStatement insert = db.prepareStatement("INSERT INTO xsb_record (kind, id, name, json) "
                     + "SELECT 'com.syncsort.dp.xsb.persistence.dto.SiteDTO', n::text, 'svcclisite', json_build_object('id', n, 'siteName', 'svcclisite')::text "
                     + "FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id");
             ResultSet row = insert.executeQuery()) {
            // The insert returns exactly one row; the result of `next` is not checked.
            row.next();
            return row.getString(1);
        }
    }
}
