package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * 130's Oracle snapshot backup with a REPLICATION sub-policy (sub-type an array type): after the snapshot, the protection
 * task hands the database's volumes to 136's common storage replication task (STORAGE_REPLICATION_TASK), one per array,
 * and its replication catalog task waits for them. Runs on the IBM SVC set-up of {@link ApplicationSnapshotSvcJobTest}.
 */
class ApplicationSnapshotReplicationJobTest extends ServerTestBase {

    /**
     * An IBM SVC replicates by Global Mirror (a MIRROR sub-policy), not by the common replication task: that task finds
     * no volume on the array by the storage catalog key it is handed, fails, and tells the waiting catalog task, so the
     * job ends.
     */
    @Test
    void replicationOnAnIbmSvcFailsAndEndsTheJob() throws Exception {
        List<String> commands = new ArrayList<>(), targetCommands = new ArrayList<>();
        JsonNode tasks = new ApplicationSnapshotSvcJobTest().backup(hrefs -> List.of(ApplicationSnapshotSvcJobTest.SNAPSHOT,
                Map.of("name", "Replication", "id", "sp2", "type", "REPLICATION", "subtype", "ibmsvc", "site", "Primary",
                        "spec", Map.of("option", Map.of("maxtasks", 2), "destination", Map.of("target",
                                Map.of("href", hrefs.get("mirror"), "resourceType", "ibmsvc"))))), commands, targetCommands);
        assertEquals("COMPLETED", tasks.path(1).path("status").asText(), tasks.toString());
        assertEquals(4, tasks.size(), tasks.toString());
        // 136's task gives PARTIAL, never FAILED, for failed volumes
        assertEquals("PARTIAL", tasks.path(3).path("status").asText(), tasks.toString());
        JsonNode catalog = tasks.path(2);
        assertEquals("Replication Catalog FAILED 1", catalog.path("type").asText() + " " + catalog.path("status").asText() + " "
                + catalog.path("properties").path("TOTAL_UNPROTECTED_DBS").asText(), tasks.toString());
    }
}
