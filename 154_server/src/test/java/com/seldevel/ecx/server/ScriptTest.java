package com.seldevel.ecx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Job: a pre/post script uploaded, listed, read, changed, downloaded and deleted. */
class ScriptTest extends ServerTestBase {

    @Test
    void scriptIsUploadedChangedDownloadedAndDeleted() throws Exception {
        String admin = adminSession();
        String name = "s" + System.nanoTime() + ".sh";
        HttpResponse<String> upload = multipart("/api/script/", admin, "type", "shell", "scriptFile=" + name, "echo one\n");
        assertEquals(201, upload.statusCode(), upload.body());
        String script = "/api/script/" + JSON.readTree(upload.body()).path("id").asText();
        assertTrue(expect(200, "GET", "/api/script/", admin, null).toString().contains(name));
        assertEquals(name, expect(200, "GET", script, admin, null).path("name").asText());

        expect(200, "PUT", script, admin, Map.of("description", "changed " + name));
        HttpResponse<String> update = multipart(script + "?action=update", admin, "scriptFile=" + name, "echo two\n");
        assertEquals(200, update.statusCode(), update.body());
        assertEquals("changed " + name, expect(200, "GET", script, admin, null).path("description").asText());
        assertEquals("echo two\n", call("GET", script + "/download", admin, null).body());

        expect(204, "DELETE", script, admin, null);
        expect(404, "GET", script, admin, null);
    }

    @Test
    void downloadOfAMissingScriptIsNotFound() throws Exception {
        expect(404, "GET", "/api/script/987654321/download", adminSession(), null);
    }

    @Test
    void uploadWithoutAFileIsRefused() throws Exception {
        assertEquals(400, multipart("/api/script/", adminSession(), "type", "shell").statusCode());
    }

    /** A multipart POST of name/value pairs; a name "field=file" sends the value as that file. */
    static HttpResponse<String> multipart(String path, String session, String... pairs) throws Exception {
        String boundary = "b" + System.nanoTime();
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            String[] name = pairs[i].split("=", 2);
            form.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(name[0]).append('"')
                    .append(name.length > 1 ? "; filename=\"" + name[1] + "\"\r\nContent-Type: text/plain" : "")
                    .append("\r\n\r\n").append(pairs[i + 1]).append("\r\n");
        }
        form.append("--").append(boundary).append("--\r\n");
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base() + path)).header(SESSION_HEADER, session)
                .header("Content-Type", "multipart/form-data; boundary=" + boundary).header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }
}
