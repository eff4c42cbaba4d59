package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

/**
 * 130's Oracle snapshot backup of a database on volumes of a registered IBM SVC: one loopback SSH server is
 * both the Oracle server (oracletools.sh writes its output.json) and the array's CLI ({@link IbmSvcCliTest#answer}),
 * whose volume 0 (UID ...0A, mapped to host0) holds the database's disk.
 */
class ApplicationSnapshotSvcJobTest extends ServerTestBase {
    /** The array's one FlashCopy consistency group: its name and status. */
    private static final String[] group = {"", "empty"};
    private static final String FCMAP = "id,name,source_vdisk_id,source_vdisk_name,target_vdisk_id,target_vdisk_name,group_id,group_name,"
            + "status,progress,copy_rate,start_time,incremental";
    static final String DISK = "6005076400000000000000000000000a";
    /** The array's one volume group (volume 0 is in it), to which a Safeguarded policy is assigned. */
    private static final String VOLUMEGROUP = "id,name,volume_count,safeguarded_policy_id,safeguarded_policy_name";
    private static final String SCANSERVER = "com.syncsort.dp.xsb.persistence.dto.SecurityScanServerDTO";
    private static final String IBMSVC = "com.syncsort.dp.xsb.persistence.dto.IBMSVCDTO";
    /** The remote copy consistency group's name and state, and the row of its one relationship. */
    private static final String[] remote = {"", "empty", ""};
    /** Whether the policy also selects a second database of the instance ("old"), which the agent does not report. */
    private static final boolean[] gone = {false};
    /** The commands the agents (oracletools.sh, cacheagent.sh, unixagent.sh) were given, in order. */
    private static final List<String> agent = new CopyOnWriteArrayList<>();
    private static final String RCREL = "id,name,master_cluster_id,master_cluster_name,master_vdisk_id,master_vdisk_name,aux_cluster_id,"
            + "aux_cluster_name,aux_vdisk_id,aux_vdisk_name,consistency_group_id,consistency_group_name,state,progress,freeze_time";

    /**
     * The protection task resolves the database's disk to the SVC volume of its UID (lshostvdiskmap), takes a
     * FlashCopy of it in a new consistency group on the array, and catalogs the database as protected.
     */
    @Test
    void oracleBackupTakesAFlashCopyOnTheSvc() throws Exception {
        List<String> commands = new ArrayList<>();
        JsonNode tasks = backup(hrefs -> List.of(SNAPSHOT), commands, null);
        JsonNode protection = tasks.path(1);
        assertEquals("COMPLETED", protection.path("status").asText(), tasks.toString());
        assertEquals("1", protection.path("properties").path("TOTAL_PROTECTED_DBS").asText(), tasks.toString());
        assertTrue(commands.contains("lshostvdiskmap -delim , \"\""), commands.toString());
        assertTrue(commands.stream().anyMatch(c -> c.startsWith("mkfcmap -source \"0\" -target \"1\"")), commands.toString());
        assertTrue(commands.contains("startfcconsistgrp \"1\""), commands.toString());
        // the storage browser's recovery view lists the SVC the backup catalogued
        assertTrue(expect(200, "GET", "/api/storage?time=0", adminSession(), null).toString().contains("\"storageType\":\"ibmsvc\""));
    }

    /**
     * With a MIRROR sub-policy whose destination is a second IBM SVC, the Global Mirror task creates the target volume on
     * it and the remote copy consistency group and relationship on the source, starts the group, after the cycle stops it
     * and takes a FlashCopy of the target volume on the mirror array; it and the Global Mirror catalog task complete.
     */
    @Test
    void oracleBackupMirrorsTheSnapshotToASecondSvc() throws Exception {
        List<String> commands = new ArrayList<>(), mirrorCommands = new ArrayList<>();
        mirrorVolumes[0] = 0;
        mirrorFc[0] = "";
        JsonNode tasks = backup(hrefs -> List.of(SNAPSHOT, Map.of("name", "Mirror", "id", "sp2", "type", "MIRROR", "subtype", "ibmsvc",
                "site", "Primary", "spec", Map.of("option", Map.of("maxtasks", 2, "rpo", 300), "destination", Map.of("target",
                Map.of("href", hrefs.get("mirror"), "resourceType", "ibmsvc"))))), commands, mirrorCommands);
        assertTrue(commands.stream().anyMatch(c -> c.startsWith("mkrcrelationship")), commands.toString());
        assertTrue(commands.stream().anyMatch(c -> c.startsWith("startrcconsistgrp")), commands.toString());
        assertTrue(mirrorCommands.stream().anyMatch(c -> c.startsWith("mkvdisk")), mirrorCommands.toString());
        assertTrue(mirrorCommands.stream().anyMatch(c -> c.startsWith("mkfcmap -source \"0\" -target \"1\"")), mirrorCommands.toString());
        assertTrue(mirrorCommands.contains("startfcmap -prep \"0\""), mirrorCommands.toString());
        assertTrue(tasks.findValuesAsText("type").stream().anyMatch(type -> type.startsWith("Global Mirror(")), tasks.toString());
        for (JsonNode task : tasks) {
            assertEquals("COMPLETED", task.path("status").asText(), tasks.toString());
        }
    }

    static final Map<String, Object> SNAPSHOT = Map.of("name", "Snapshot", "id", "sp1", "type", "SNAPSHOT", "subtype", "ibmsvc",
            "site", "Primary", "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 3))));

    /**
     * Runs an Oracle backup of a policy with the sub-policies (given the hrefs of the SVC, "svc", of the mirror SVC, "mirror",
     * of the Oracle server, "server", and of its user, "user") of a database on an Oracle server and an IBM SVC registered (in a site of their own)
     * at 127.0.0.1, and, when mirrorCommands is given, a second SVC at 127.0.0.2; adds the commands each SSH server received
     * to commands and mirrorCommands and gives the tasks.
     */
    JsonNode backup(Function<Map<String, String>, List<Map<String, Object>>> subPolicies, List<String> commands, List<String> mirrorCommands)
            throws Exception {
        return backup("oracle", subPolicies, commands, mirrorCommands, false);
    }

    /**
     * The same backup of a database of the application type (oracle or iscache), whose agent the SSH server answers; with mask,
     * the policy masks the database on its own instance, and a data-masking run (whose commands and tasks it gives) follows.
     */
    private JsonNode backup(String type, Function<Map<String, String>, List<Map<String, Object>>> subPolicies, List<String> commands,
            List<String> mirrorCommands, boolean mask) throws Exception {
        String admin = adminSession();
        String user = ApplicationServerTest.osUser(admin, "appos", "secret");
        String n = String.valueOf(System.nanoTime()), inst = "inst" + n, db = "db" + n;
        Path[] root = new Path[1];
        try (SshTestServer ssh = new SshTestServer("appos", "secret", command -> answer(root[0], command, inst, db));
                SshTestServer mirror = mirrorCommands == null ? null : new SshTestServer("127.0.0.2", "appos", "secret", ApplicationSnapshotSvcJobTest::mirrorAnswer)) {
            root[0] = ssh.root;
            String site = sql("INSERT INTO xsb_record (kind, id, name, json) SELECT 'com.syncsort.dp.xsb.persistence.dto.SiteDTO', n::text, "
                    + "'svcappsite', json_build_object('id', n, 'siteName', 'svcappsite', 'storageType', 'NONE')::text FROM (SELECT nextval('xsb_record_seq') AS n) s RETURNING id", null);
            String svc = expect(201, "POST", "/api/storage/?action=register&type=ibmsvc", admin, Map.of("name", "svc" + n,
                    "hostAddress", "127.0.0.1", "portNumber", 22, "sslConnection", true, "user", Map.of("href", user), "siteId", site)).path("id").asText();
            String svc2 = mirror == null ? null : expect(201, "POST", "/api/storage/?action=register&type=ibmsvc", admin, Map.of("name", "svcm" + n,
                    "hostAddress", "127.0.0.2", "portNumber", 22, "sslConnection", true, "user", Map.of("href", user), "siteId", site)).path("id").asText();
            // 135's mirror task and 130's safeguarded copy read the arrays (and their credentials) from the /api/ibmsvc registry,
            // a store apart from /api/storage's: the test writes each array there under its storage id
            for (String[] array : mirror == null ? new String[][] {{svc, "svc" + n, "127.0.0.1", "000002006B2020E4"}}
                    : new String[][] {{svc, "svc" + n, "127.0.0.1", "000002006B2020E4"}, {svc2, "svcm" + n, "127.0.0.2", "000002006B2020F5"}}) {
                sql("INSERT INTO xsb_record (kind, id, name, json) SELECT '" + IBMSVC + "', j->>'id', j->>'name', j::text FROM (SELECT ?::json AS j) s "
                        + "RETURNING id", JSON.writeValueAsString(Map.of("id", array[0], "name", array[1], "hostAddress", array[2],
                        "portNumber", "22", "user", user, "siteId", site, "hostId", array[3])));
            }
            String server = expect(201, "POST", "/api/appserver/", admin, Map.of("name", type + n, "hostAddress", "127.0.0.1",
                    "applicationType", type, "osType", "linux", "serverType", "physical", "addToCatJob", false,
                    "osuser", Map.of("href", user))).path("id").asText();
            try {
                String href = base() + "/api/application/" + type + "/instance/" + inst + "/database/" + db;
                insertCatalog("application", "InstanceInfo", inst, null, true, "{\"primaryKey\":\"" + inst + "\",\"pk\":\"" + inst
                        + "\",\"id\":\"" + inst + "\",\"name\":\"ORCL\",\"applicationType\":\"" + type + "\",\"providerNodeId\":\"" + server
                        + "\",\"metadataPath\":\"/APP:" + type + "/DBINST:" + inst + "\",\"appServerVmInfos\":[{\"appServerId\":\"" + server + "\"}]}");
                String dbJson = "{\"primaryKey\":\"" + db + "\",\"pk\":\"" + db
                        + "\",\"id\":\"" + db + "\",\"name\":\"sales\",\"applicationType\":\"" + type + "\",\"parentPrimaryKey\":\"" + inst
                        + "\",\"providerNodeId\":\"" + server + "\",\"serverid\":\"" + server + "\",\"metadataPath\":\"/APP:" + type + "/DBINST:"
                        + inst + "/DB:" + db + "\"}";
                insertCatalog("application", "DatabaseInfo", db, null, true, dbJson);
                if (gone[0]) {
                    insertCatalog("application", "DatabaseInfo", db + "old", null, true, dbJson.replace(db, db + "old").replace("sales", "old"));
                }
                Map<String, Object> source = Map.of("href", href, "resourceType", "database", "id", db, "include", true, "metadata", Map.of("name", "sales"));
                Map<String, Object> spec = new java.util.HashMap<>(Map.of("applicationtype", type, "source", gone[0] ? List.of(source, Map.of("href",
                        href + "old", "resourceType", "database", "id", db + "old", "include", true, "metadata", Map.of("name", "old"))) : List.of(source), "option", Map.of(),
                        "logbackup", Map.of("performlogbackup", false),
                        "storageworkflow", List.of(Map.of("id", "1", "name", "Gold", "subpolicy", subPolicies.apply(Map.of("svc", base()
                        + "/api/ibmsvc/" + svc, "mirror", base() + "/api/ibmsvc/" + svc2, "server", base() + "/api/appserver/" + server,
                        "user", user))))));
                if (mask) {
                    spec.put("datamasking", Map.of("sourcecopy", "snapshot", "retention", Map.of("numsnapshots", 1), "maskingscript", "/u01/mask.sql",
                            "source", List.of(Map.of("href", href, "resourceType", "database", "id", db)), "stagingoraclehome",
                            Map.of("href", base() + "/api/application/" + type + "/instance/" + inst, "resourceType", "applicationinstance", "id", inst)));
                }
                String policy = expect(201, "POST", "/api/endeavour/policy", admin, Map.of("name", "svcapp" + n,
                        "type", "com.seldevel.ecx.serviceprovider.protection.application", "subType", type, "applicationType", type,
                        "spec", spec)).path("id").asText();
                String job = "/api/endeavour/job/" + expect(201, "POST", "/api/endeavour/job", admin,
                        Map.of("name", "svcapp" + n, "policyId", policy)).path("id").asText();
                String session = null;
                for (String action : mask ? List.of("1", "DATA_MASK(Manual)") : List.of("1")) {
                    ssh.commands.clear(); // the commands of the last run
                    agent.clear();
                    session = "/api/endeavour/jobsession/" + expect(200, "POST", job + "?action=start", admin,
                            Map.of("actionname", action)).path("lastSessionId").asText();
                    // each run of the Oracle agent waits a polling interval or two (about 10 s), so the job takes minutes
                    for (long end = System.currentTimeMillis() + 300_000; expect(200, "GET", session, admin, null).path("end").isNull()
                            && System.currentTimeMillis() < end; ) {
                        Thread.sleep(1000);
                    }
                    if (expect(200, "GET", session, admin, null).path("end").isNull()) {
                        expect(200, "POST", job + "?action=cancel", admin, null); // leaves no job running when it hangs
                    }
                }
                commands.addAll(ssh.commands);
                if (mirror != null) {
                    mirrorCommands.addAll(mirror.commands);
                }
                return expect(200, "GET", session + "/task", admin, null).path("tasks");
            } finally {
                expect(204, "DELETE", "/api/appserver/" + server, admin, null);
                expect(204, "DELETE", "/api/storage/" + svc, admin, null);
                if (svc2 != null) {
                    expect(204, "DELETE", "/api/storage/" + svc2, admin, null);
                }
                sql("DELETE FROM xsb_record WHERE kind = '" + IBMSVC + "' AND (id = ? OR id = '" + svc + "') RETURNING id", String.valueOf(svc2));
                sql("DELETE FROM xsb_record WHERE id = ? RETURNING id", site);
            }
        }
    }

    private static String detail(String header, String row) {
        StringBuilder text = new StringBuilder();
        String[] names = header.split(","), values = row.split(",", -1);
        for (int i = 0; i < names.length; i++) {
            text.append(names[i]).append(',').append(values[i]).append('\n');
        }
        return text.toString();
    }

    /** Runs the statement (with its one parameter, if given) on the server's database; gives the first column of its first row. */
    static String sql(String statement, String parameter) throws Exception {
        try (Connection db = DriverManager.getConnection(DATABASE_URL, setting("spring.datasource.username"), setting("spring.datasource.password"));
                PreparedStatement query = db.prepareStatement(statement)) {
            if (parameter != null) {
                query.setString(1, parameter);
            }
            try (ResultSet row = query.executeQuery()) {
                return row.next() ? row.getString(1) : null;
            }
        }
    }

    /** The mirror array's FlashCopy mapping (mkfcmap): its name, source and target volume ids, status and start time; and its volumes made. */
    private static final String[] mirrorFc = {"", "", "", "", ""};
    private static final int[] mirrorVolumes = {0};

    /**
     * The mirror target's CLI: another system, whose pool takes the target volume (volume 0, the first mkvdisk) and the
     * target of its FlashCopy (the next).
     */
    private static String mirrorAnswer(String command) {
        String[] words = command.split(" ");
        switch (words[0]) {
        case "mkvdisk":
            return "Virtual Disk, id [" + mirrorVolumes[0]++ + "], successfully created\n";
        case "mkfcmap":
            List<String> options = List.of(words);
            mirrorFc[0] = words[options.indexOf("-name") + 1].replace("\"", "");
            mirrorFc[1] = words[options.indexOf("-source") + 1].replace("\"", "");
            mirrorFc[2] = words[options.indexOf("-target") + 1].replace("\"", "");
            mirrorFc[3] = "idle_or_copied";
            mirrorFc[4] = "";
            return "FlashCopy Mapping, id [0], successfully created\n";
        case "startfcmap":
            mirrorFc[3] = "copying";
            mirrorFc[4] = "261214190500";
            return "";
        case "lsfcmap":
            String map = "0," + mirrorFc[0] + "," + mirrorFc[1] + ",vol" + mirrorFc[1] + "," + mirrorFc[2] + ",vol" + mirrorFc[2] + ",,," + mirrorFc[3]
                    + ",0,50," + mirrorFc[4] + ",off";
            return mirrorFc[0].isEmpty() ? "" : words[words.length - 1].equals("0") ? detail(FCMAP, map) : FCMAP + "\n" + map + "\n";
        case "lssystem":
            return "id,000002006B2020F5\nname,svc2\ncode_level,8.4.0.0 (build 152.16.2009091545000)\nproduct_name,IBM SAN Volume Controller\n"
                    + "total_mdisk_capacity,10.00TB\nspace_allocated_to_vdisks,2.00GB\ntotal_free_space,9.99TB\n";
        case "lsmdiskgrp":
            return "id,name,status,capacity,free_capacity\n0,pool0,online,10737418240,9663676416\n";
        case "lshostvdiskmap":
            return "id,name,SCSI_id,vdisk_id,vdisk_name,vdisk_UID,IO_group_id,IO_group_name\n";
        default:
            return IbmSvcCliTest.answer(command);
        }
    }

    /** oracletools.sh writes its output.json into the session folder it is given; the rest is the array's CLI. */
    static String answer(Path root, String command, String inst, String db) {
        String[] words = command.split(" ");
        if (words.length > 2 && words[0].equals("bash")) {
            try {
                agent.add(words[1].substring(words[1].lastIndexOf('/') + 1) + " "
                        + JSON.readTree(root.resolve(words[2].substring(1)).resolve("input.json").toFile()).path("command").asText());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        if (words.length > 2 && words[0].equals("bash") && agent.get(agent.size() - 1).endsWith(" fsmount")) {
            return fsMount(root.resolve(words[2].substring(1)));
        }
        if (words.length > 2 && words[0].equals("bash") && words[1].matches(".*/(cacheagent|unixagent)\\.sh")) {
            return cacheAgent(root.resolve(words[2].substring(1)), words[1].endsWith("/unixagent.sh"), inst, db);
        }
        if (words.length > 2 && words[0].equals("bash") && words[1].endsWith("/oracletools.sh")) {
            try {
                Path session = root.resolve(words[2].substring(1));
                String type = JSON.readTree(session.resolve("input.json").toFile()).path("command").asText();
                String databases = "[{\"primaryKey\":\"" + db + "\",\"name\":\"sales\",\"issuccess\":true,\"datafiles\":[{\"name\":\"/u01/sales.dbf\","
                        + "\"disks\":[{\"primaryKey\":\"disk0\",\"name\":\"sdb\",\"vendor\":\"IBM\",\"model\":\"2145\",\"type\":\"DISK\",\"uuid\":\""
                        + DISK + "\"}]}]}]";
                Files.writeString(session.resolve("output.json"), "{\"issuccess\":true,\"instances\":[{\"primaryKey\":\"" + inst
                        + "\",\"name\":\"ORCL\",\"databases\":" + databases + "}]" + (type.equals("discovery") ? ",\"volumes\":[{\"primaryKey\":\"vol0\",\"name\":\"/u01\",\"fsType\":\"ext4\","
                        + "\"mountPoints\":[\"/u01\"],\"disks\":[{\"parentDisk\":\"" + DISK + "\"}]}]" : ",\"backupmetadata\":{}")
                        + (type.equals("restore") ? ",\"cleanupmetadata\":{\"database\":\"sales\"}" : "") + "}");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return "";
        }
        switch (words[0]) {
        case "lsmdiskgrp":
            // pool0 has a child pool for Safeguarded Copies
            return "id,name,status,capacity,free_capacity,parent_mdisk_grp_id,owner_type\n0,pool0,online,10737418240,9663676416,0,\n"
                    + "1,pool0sgc,online,1073741824,1073741824,0,safeguarded_copy\n";
        case "lsvolumegroup":
            String volumeGroup = "0,vg0,1,0,sgpolicy0";
            return words[words.length - 1].equals("\"0\"") ? detail(VOLUMEGROUP, volumeGroup) : VOLUMEGROUP + "\n" + volumeGroup + "\n";
        case "mkfcconsistgrp":
            group[0] = words[2].replace("\"", "");
            group[1] = "empty";
            return "FlashCopy Consistency Group, id [1], successfully created\n";
        case "prestartfcconsistgrp":
            group[1] = "prepared";
            return "";
        case "startfcconsistgrp":
            group[1] = "copying";
            return "";
        case "lsfcconsistgrp":
            if (!words[words.length - 1].startsWith("\"")) {
                return group[0].isEmpty() ? "" : "id,name,status\n1," + group[0] + "," + group[1] + "\n";
            }
            return "id,1\nname," + group[0] + "\nstatus," + group[1] + "\nautodelete,off\nstart_time,261214190000\nFC_mapping_id,1\nFC_mapping_name,"
                    + group[0] + "\n";
        case "lsfcmap":
            String map = "1," + group[0] + ",0,vol0,1,vol1,1," + group[0] + "," + group[1] + ",0,0,261214190000,off";
            return group[1].equals("empty") ? "" : words[words.length - 1].equals("1") && !command.contains("filtervalue")
                    ? detail(FCMAP, map) : FCMAP + "\n" + map + "\n";
        case "mkfcmap":
            group[1] = "idle_or_copied";
            return "FlashCopy Mapping, id [1], successfully created\n";
        case "mkvdisk":
            return "Virtual Disk, id [1], successfully created\n";
        case "lsvdisk":
            // the detailed view of a volume (also by its name) ends with its copies
            command = command.replace(" \"vol0\"", " \"0\"").replace(" \"vol1\"", " \"1\"");
            return IbmSvcCliTest.answer(command) + (command.endsWith(" \"0\"") ? "preferred_node_id,1\nvolume_group_id,0\n"
                    + "volume_group_name,vg0\n" : "") + (command.matches(".* \"[01]\"") ? "copy_id,0\nstatus,online\nmdisk_grp_id,0\n"
                    + "mdisk_grp_name,pool0\nused_capacity,1073741824\nreal_capacity,1073741824\n" : "");
        case "lshost":
            // host0 (to which volume 0 is mapped) is the Oracle server, with its iSCSI initiator
            return IbmSvcCliTest.answer(command) + (command.endsWith(" \"0\"") ? "iscsi_name,iqn.2026-12.test:host0\nnode_logged_in_count,1\nstate,active\n" : "");
        case "mkrcconsistgrp":
            remote[0] = "rccstgrp0";
            return "RC Consistency Group, id [0], successfully created\n";
        case "lsrcconsistgrp":
            return "id,0\nname," + remote[0] + "\nstate," + remote[1] + "\nfreeze_time,2026/12/14/19/05\nrelationship_count,1\n";
        case "mkrcrelationship":
            remote[2] = "0,vol0rc,000002006B2020E4,svc1,0,vol0,000002006B2020F5,svc2,0,vol0,0," + remote[0] + ",";
            return "RC Relationship, id [0], successfully created\n";
        case "lsrcrelationship":
            return remote[2].isEmpty() ? "" : RCREL + "\n" + remote[2] + remote[1] + ",100,2026/12/14/19/05\n";
        case "startrcconsistgrp":
            remote[1] = "consistent_copying";
            return "";
        case "stoprcconsistgrp":
            remote[1] = "consistent_stopped";
            return "";
        default:
            return IbmSvcCliTest.answer(command);
        }
    }

    /**
     * With a SAFEGUARD sub-policy on the SVC's volume group that asks for a security scan, the protection task takes a
     * Safeguarded Copy (a FlashCopy into the child safeguarded pool, started with the retention in days) and reads the
     * version of the security scan server the sub-policy names (a record only SQL writes) over its REST API, keeping it
     * in the record; then clones the copy onto the scan host, has its agent mount the database's file system (fsmount)
     * and asks the scan server to scan it (POST /api/scans), polling the scan until it is done.
     */
    @Test
    void oracleBackupTakesASafeguardedCopyAndAsksTheScanServer() throws Exception {
        List<String> commands = new ArrayList<>(), requests = new CopyOnWriteArrayList<>();
        String[] scanRecord = new String[1];
        HttpServer scanner = scanServer(requests);
        try {
            JsonNode tasks = backup(hrefs -> {
                String server = hrefs.get("server");
                try {
                    scanRecord[0] = sql("INSERT INTO xsb_record (kind, id, name, json) SELECT '" + SCANSERVER + "', j->>'id', j->>'name', "
                            + "j::text FROM (SELECT ?::json AS j) s RETURNING id", JSON.writeValueAsString(Map.of("id",
                            server.substring(server.lastIndexOf('/') + 1), "name", "scanner", "securityScanServerType",
                            "INDEX_ENGINE_SECURITY_SERVER", "hostAddress", "http://127.0.0.1:" + scanner.getAddress().getPort(),
                            "user", Map.of("href", hrefs.get("user")), "serverdata", Map.of("server_in", "{}", "server_out", "{}"))));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return List.of(Map.of("name", "Safeguard", "id", "sp1", "type", "SAFEGUARD", "subtype", "ibmsvc", "site", "Primary",
                        "spec", Map.of("option", Map.of("retention", Map.of("numsnapshots", 3), "securityscan", Map.of("needSecurityScan", true,
                        "frequency", 1, "targetServerHref", server)), "destination", Map.of("resources", List.of(Map.of("href",
                        hrefs.get("svc") + "/volumegroup/000002006B2020E4.0", "resourceType", "volumegroup"))))));
            }, commands, null);
            assertEquals("COMPLETED", tasks.path(1).path("status").asText(), tasks.toString());
            assertTrue(commands.stream().anyMatch(c -> c.startsWith("mkvdisk") && c.contains("-mdiskgrp \"1\"")), commands.toString());
            assertTrue(commands.stream().anyMatch(c -> c.startsWith("startfcconsistgrp") && c.contains("-retentiondays 3")), commands.toString());
            assertTrue(requests.contains("GET /api/version Basic " + Base64.getEncoder().encodeToString("appos:secret".getBytes())), requests.toString());
            assertTrue(sql("SELECT json FROM xsb_record WHERE kind = '" + SCANSERVER + "' AND id = ?", scanRecord[0]).contains("\"7.1\""));
            assertTrue(requests.stream().anyMatch(r -> r.startsWith("POST /api/scans ")), requests.toString());
        } finally {
            scanner.stop(0);
            if (scanRecord[0] != null) {
                sql("DELETE FROM xsb_record WHERE kind = '" + SCANSERVER + "' AND id = ? RETURNING id", scanRecord[0]);
            }
        }
    }

    /**
     * A security scan server's REST API (version 7.1) on a free loopback port: a scan it is given runs until it is read
     * once, then is done; cancel and delete act on it. It keeps each request's method, path and authorization.
     */
    private static HttpServer scanServer(List<String> requests) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Map<String, String> scans = new ConcurrentHashMap<>();
        server.createContext("/api/", exchange -> {
            String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
            requests.add(method + " " + path + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            String[] parts = path.split("/");
            String id = parts.length > 3 ? parts[3] : null, answer = null;
            if (path.equals("/api/version")) {
                answer = "{\"version\":\"7.1\"}";
            } else if (method.equals("POST") && path.equals("/api/scans")) {
                id = String.valueOf(scans.size() + 1);
                scans.put(id, "Running");
                answer = "{\"id\":\"" + id + "\"}";
            } else if (id != null && scans.containsKey(id)) {
                String state = method.equals("DELETE") ? scans.remove(id) : parts.length > 4 ? scans.put(id, "Canceled") : scans.put(id, "Done");
                answer = "{\"state\":\"" + state + "\",\"statemsg\":\"\",\"previous_alert\":false,\"nnew_infected\":0}";
            }
            byte[] body = answer == null ? new byte[0] : answer.getBytes();
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * A Caché database goes the generic handler's way with 037's provider: cacheagent.sh discovers it, freezes it
     * (prebackup) and thaws it (postbackup) around the FlashCopy of its disk's SVC volume.
     */
    @Test
    void cacheBackupTakesAFlashCopyOnTheSvc() throws Exception {
        List<String> commands = new ArrayList<>();
        JsonNode tasks = backup("iscache", hrefs -> List.of(SNAPSHOT), commands, null, false);
        JsonNode protection = tasks.path(1);
        assertEquals("Protection (Intersystems Database)", protection.path("type").asText(), tasks.toString());
        assertEquals("COMPLETED", protection.path("status").asText(), tasks.toString());
        assertEquals("1", protection.path("properties").path("TOTAL_PROTECTED_DBS").asText(), tasks.toString());
        assertEquals(3, commands.stream().filter(c -> c.startsWith("bash /tmp/cdm_guestapps_appos/cacheagent.sh")).count(), commands.toString());
        assertTrue(commands.stream().anyMatch(c -> c.startsWith("mkfcmap -source \"0\" -target \"1\"")), commands.toString());
        assertTrue(commands.contains("startfcconsistgrp \"1\""), commands.toString());
        assertTrue(expect(200, "GET", "/api/storage?time=0", adminSession(), null).toString().contains("\"storageType\":\"ibmsvc\""));
    }

    /**
     * A Caché policy that also selects a database the agent no longer reports still has the FlashCopy of the database it
     * does report taken.
     */
    @Test
    void cacheBackupSkipsADatabaseTheAgentNoLongerReports() throws Exception {
        List<String> commands = new ArrayList<>();
        gone[0] = true;
        try {
            JsonNode tasks = backup("iscache", hrefs -> List.of(SNAPSHOT), commands, null, false);
            assertTrue(commands.contains("startfcconsistgrp \"1\""), tasks + " " + commands);
        } finally {
            gone[0] = false;
        }
    }

    /** The agent's fsmount: mounts each volume it is given (on the clone disks it names) under the job's mount root. */
    private static String fsMount(Path session) {
        try {
            JsonNode input = JSON.readTree(session.resolve("input.json").toFile());
            Map<String, String> mountPoints = new java.util.HashMap<>();
            input.path("volumes").forEach(volume -> mountPoints.put(volume.path("id").asText(), "/mnt/scan/" + volume.path("id").asText()));
            Files.writeString(session.resolve("output.json"), JSON.writeValueAsString(Map.of("jobMountRoot", "/mnt/scan",
                    "mountPointMap", mountPoints, "cleanupMetaData", "/mnt/scan")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "";
    }

    /**
     * Caché's agent (037's CdmImpl) discovers the database and its data file, whose disk the Linux agent (121's DiscoverApp
     * asks it with the file's path) finds on the SVC volume's disk; prebackup and postbackup give each database's status.
     */
    private static String cacheAgent(Path session, boolean unixAgent, String inst, String db) {
        try {
            JsonNode input = JSON.readTree(session.resolve("input.json").toFile());
            String output;
            if (unixAgent) {
                List<Map<String, String>> paths = new ArrayList<>();
                input.path("paths").forEach(path -> paths.add(Map.of("path", path.asText(), "mountPoint", "/cache")));
                // the server's initiator, as the recovery steps ask it (getinitiators)
                output = JSON.writeValueAsString(Map.of("issuccess", true, "initiators", Map.of("iscsi", List.of("iqn.2026-12.test:host0"),
                        "fc", List.of()), "paths", paths, "disks", List.of(Map.of("primaryKey", "disk0",
                        "name", "sdb", "vendor", "IBM", "model", "2145", "type", "DISK", "uuid", DISK)), "volumes", List.of(Map.of(
                        "primaryKey", "vol0", "mountPoints", List.of("/cache"), "disks", List.of(Map.of("parentDisk", DISK))))));
            } else if (input.path("command").asText().equals("discover")) {
                output = JSON.writeValueAsString(Map.of("issuccess", true, "resolveFilePaths", true, "instances", List.of(Map.of(
                        "primaryKey", inst, "name", "CACHE", "databases", List.of(Map.of("primaryKey", db, "name", "sales",
                        "datafiles", List.of(Map.of("name", "/cache/sales/CACHE.DAT"))))))));
            } else {
                output = JSON.writeValueAsString(Map.of("issuccess", true, "backupdoc", Map.of(), "instances", List.of(Map.of(
                        "primaryKey", db, "name", "sales", "issuccess", "true"))));
            }
            Files.writeString(session.resolve("output.json"), output);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "";
    }

    /**
     * A data-masking run (DATA_MASK(Manual)) after the backup finds the database's protected copy in the recovery catalog,
     * asks the Oracle server's agent for its initiators, clones the copy's FlashCopy target on the SVC (a new volume and
     * FlashCopy mapping named ECX_MASK_...), maps the clone to the server's host, has the agent mask the database on it,
     * clean up and rescan, and catalogs the masked copy.
     */
    @Test
    void oracleDataMaskingClonesTheCopyAndMasksItOnTheServer() throws Exception {
        List<String> commands = new ArrayList<>();
        JsonNode tasks = backup("oracle", hrefs -> List.of(SNAPSHOT), commands, null, true);
        JsonNode masking = tasks.path(1);
        assertEquals("Datamasking (Oracle)", masking.path("type").asText(), tasks.toString());
        assertEquals("COMPLETED", masking.path("status").asText(), tasks.toString());
        assertEquals("INFO_DONE_WITH_TOTAL_COUNT [1]", masking.path("properties").path("INFO_PERFORM_DATA_MASKING").asText(), tasks.toString());
        assertTrue(commands.stream().anyMatch(c -> c.startsWith("mkvdisk -name \"ECX_MASK_")), commands.toString());
        assertTrue(commands.stream().anyMatch(c -> c.startsWith("mkfcmap -source \"1\"") && c.contains("-name \"ECX_MASK_")), commands.toString());
        assertTrue(commands.contains("mkvdiskhostmap -host \"0\" -force \"1\""), commands.toString());
        assertEquals(List.of("unixagent.sh getinitiators", "oracletools.sh restore", "oracletools.sh cleanup", "oracletools.sh rescan"), agent);
    }
}
