/*
 * Tests the cloud provider resource against an S3-compatible store on loopback. The first test
 * only reads the registry and schemas and checks two refusals. The second creates a bucket, stores
 * the store's access and secret keys as an identity key, and reuses one mutable registration map
 * for bucket discovery, registration, a refused duplicate and a connection test. An SLA profile
 * that targets the provider blocks deregistration until its spec is replaced. At the end, a key
 * with a wrong secret makes registration fail. Everything runs inside the try block so the store
 * stays up for every call.
 */
package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The cloud provider registry (/api/cloud, 010): the list, the schema of the cloud types and of one
 * provider (read from cloudprovider.schema), a registration without an access key refused, and an
 * unknown provider not found; a generic S3 provider registered at an S3-compatible store on loopback
 * (S3TestServer), reached through the AWS SDK at the endpoint its registration names, and listed as a
 * catalog restore source.
 */
class CloudApiTest extends ServerTestBase {

    @Test
    void registrySchemaAndRefusals() throws Exception {
        String session = adminSession();
        assertTrue(expect(200, "GET", "/api/cloud/", session, null).path("clouds").isArray());
        JsonNode types = expect(200, "GET", "/api/cloud/schema", session, null).path("links");
        assertTrue(types.has("s3") && types.has("compute"), types.toString());
        JsonNode generic = expect(200, "GET", "/api/cloud/schema?type=s3&provider=generic", session, null);
        // Index 0 of the generic provider's parameters must be named hostname.
        assertEquals("hostname", generic.path("parameters").path(0).path("name").asText(), generic.toString());
        // This body carries no accesskey, and the server answers 400.
        expect(400, "POST", "/api/cloud/", session, Map.of("name", "c1", "type", "s3", "provider", "generic"));
        // Error bodies name the exception class in their id field.
        assertEquals("CloudProviderDoesNotExistException",
                expect(404, "GET", "/api/cloud/12345", session, null).path("id").asText());
    }

    @Test
    void genericS3ProviderOnALoopbackStore() throws Exception {
        String admin = adminSession();
        try (S3TestServer store = new S3TestServer()) {
            // The bucket must exist on the store before getBuckets, which is expected to list it.
            store.blobStore().createContainerInLocation(null, "offload-bucket");
            String name = "s3" + System.nanoTime();
            String key = base() + "/api/identity/key/" + expect(200, "POST", "/api/identity/key", admin, Map.of("name", name,
                    "keytype", "aws_key", "access", S3TestServer.ACCESS_KEY, "secret", S3TestServer.SECRET_KEY)).path("id").asText();
            // These maps are HashMap copies because later steps put bucket, name and accesskey
            // into them, and Map.of results are immutable.
            Map<String, Object> properties = new HashMap<>(Map.of("hostname", "127.0.0.1", "port", store.port(), "ssl", false));
            Map<String, Object> registration = new HashMap<>(Map.of("name", name, "type", "s3", "provider", "generic",
                    "accesskey", Map.of("href", key), "properties", properties));

            // getBuckets is asked before any bucket is named, and it lists the store's buckets,
            // including offload-bucket.
            assertTrue(expect(200, "POST", "/api/cloud/?action=getBuckets", admin, registration).toString().contains("offload-bucket"));
            // properties is the same object nested in registration, so this put also makes the
            // registration name the bucket.
            properties.put("bucket", "offload-bucket");
            String cloud = "/api/cloud/" + expect(201, "POST", "/api/cloud/", admin, registration).path("id").asText();
            assertTrue(expect(200, "GET", "/api/cloud/", admin, null).toString().contains(name));
            // A provider registered with a bucket reports offloadEnabled as true.
            assertEquals(true, expect(200, "GET", cloud, admin, null).path("offloadEnabled").asBoolean());
            assertTrue(expect(200, "GET", cloud + "/bucket", admin, null).toString().contains("offload-bucket"));
            assertEquals("offload-bucket", expect(200, "GET", cloud + "/bucket/offload-bucket", admin, null).path("name").asText());
            assertEquals("changed", expect(200, "PUT", cloud, admin, Map.of("comment", "changed")).path("comment").asText());
            assertEquals(name, expect(200, "POST", cloud + "?action=refresh", admin, null).path("name").asText());
            expect(204, "POST", cloud + "?action=inventory", admin, null);
            assertTrue(expect(200, "GET", cloud + "/usedby", admin, null).path("resources").isArray());
            // the catalog restore sources of 048 come from 098's cloud provider repository
            assertTrue(expect(200, "GET", "/api/catalog/restore/source", admin, null).toString().contains(name));
            // Region retrieval for the aws provider must return at least one region, independent
            // of the registered store.
            assertTrue(expect(200, "GET", "/api/cloud/?retrieve=region&provider=aws", admin, null).path("regions").size() > 0);

            // the same store and key under another name: refused as a duplicate
            registration.put("name", name + "b");
            // The id must be exactly CloudProviderExistsException, not just any 400.
            assertEquals("CloudProviderExistsException", expect(400, "POST", "/api/cloud/", admin, registration).path("id").asText());

            // statusHref is absolute, so the substring from "/api/" turns it into the path that
            // expect takes.
            String test = expect(200, "POST", "/api/cloud/test?siteId=1000", admin, registration).path("statusHref").asText();
            JsonNode status = expect(200, "GET", test.substring(test.indexOf("/api/")), admin, null);
            // The status is polled every 300 ms until testsComplete or 30 s pass, whichever comes
            // first. On timeout, the next assert fails and prints the last status.
            for (long end = System.currentTimeMillis() + 30_000; !status.path("testsComplete").asBoolean() && System.currentTimeMillis() < end; ) {
                Thread.sleep(300);
                status = expect(200, "GET", test.substring(test.indexOf("/api/")), admin, null);
            }
            assertTrue(status.path("testsComplete").asBoolean(), status.toString());

            // an SLA policy that targets the store keeps it registered until the policy's target changes
            String sla = "/api/spec/storageprofile/" + expect(201, "POST", "/api/spec/storageprofile", admin, Map.of("name", name, "type", "storageprofile",
                    "subType", "vmware", "spec", Map.of("subpolicy", List.of(Map.of("spec", Map.of("destination", Map.of("target",
                    Map.of("id", cloud.substring("/api/cloud/".length()), "href", base() + cloud)))))))).path("id").asText();
            // call is used because only the exception id in the body is checked, not the status
            // code.
            assertEquals("CloudProviderCannotBeDeregisteredInUseException", JSON.readTree(call("DELETE", cloud, admin, null).body()).path("id").asText());
            // Replacing the spec with {"simple": true} drops the subpolicy destination that named
            // the cloud, which frees it for deletion.
            expect(200, "PUT", sla, admin, Map.of("name", name, "type", "storageprofile", "subType", "vmware", "spec", Map.of("simple", true)));
            expect(204, "DELETE", cloud, admin, null);
            // Once deleted, the provider's path answers 404.
            expect(404, "GET", cloud, admin, null);

            // a wrong secret: the store refuses the key and so does the registration
            String badKey = base() + "/api/identity/key/" + expect(200, "POST", "/api/identity/key", admin, Map.of("name", name + "x",
                    "keytype", "aws_key", "access", S3TestServer.ACCESS_KEY, "secret", "wrong")).path("id").asText();
            // Only accesskey changes; the name still ends in "b" and the bucket is still set, so
            // the connection failure comes from the wrong secret.
            registration.put("accesskey", Map.of("href", badKey));
            assertEquals("CloudProviderConnectionException", expect(400, "POST", "/api/cloud/", admin, registration).path("id").asText());
        }
    }
}
