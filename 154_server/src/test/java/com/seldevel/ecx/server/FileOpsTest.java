/*
 * Uploads files through the fileops endpoints with ScriptTest.multipart and reads them back from
 * the folder named by file.upload-dir. It covers one file, several files into a subfolder given by
 * location, a request with no file part, and a name containing ../, which must neither succeed nor
 * write outside the folder. Names carry System.nanoTime so files from earlier runs don't collide.
 */
package com.seldevel.ecx.server;

import static com.seldevel.ecx.server.ScriptTest.multipart;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Job: files uploaded, one or several at a time, into the folder of the setting file.upload-dir. */
class FileOpsTest extends ServerTestBase {

    @Test
    void fileIsStoredInTheUploadFolder() throws Exception {
        String name = "f" + System.nanoTime() + ".txt";
        // The answer's fileName and the stored file are both checked against this name.
        HttpResponse<String> upload = multipart("/api/fileops/upload", adminSession(), "file=" + name, "one");
        assertEquals(200, upload.statusCode(), upload.body());
        assertEquals(name, JSON.readTree(upload.body()).path("fileName").asText());
        assertEquals("one", Files.readString(Path.of(setting("file.upload-dir"), name)));
    }

    @Test
    void severalFilesAreStoredInTheGivenLocation() throws Exception {
        String dir = "d" + System.nanoTime();
        // Both files must land under the location subfolder rather than at the folder's top.
        HttpResponse<String> upload = multipart("/api/fileops/uploadMultipleFiles?location=" + dir, adminSession(),
                "files=a.txt", "A", "files=b.txt", "B");
        assertEquals(200, upload.statusCode(), upload.body());
        assertEquals("A", Files.readString(Path.of(setting("file.upload-dir"), dir, "a.txt")));
        assertEquals("B", Files.readString(Path.of(setting("file.upload-dir"), dir, "b.txt")));
    }

    @Test
    void uploadWithoutAFileIsRefused() throws Exception {
        // Only a location field is sent, with no file part, so the server answers 400.
        assertEquals(400, multipart("/api/fileops/upload", adminSession(), "location", "x").statusCode());
    }

    @Test
    void fileNameLeavingTheFolderIsRefused() throws Exception {
        String name = "../f" + System.nanoTime() + ".txt";
        HttpResponse<String> upload = multipart("/api/fileops/upload", adminSession(), "file=" + name, "x");
        // Any answer other than 200 passes; no particular error code is required.
        assertEquals(false, upload.statusCode() == 200, upload.body());
        // normalize resolves the ../, so this checks the parent of the upload folder, where an
        // escaping name would have written.
        assertEquals(false, Files.exists(Path.of(setting("file.upload-dir")).resolve(name).normalize()));
    }
}
