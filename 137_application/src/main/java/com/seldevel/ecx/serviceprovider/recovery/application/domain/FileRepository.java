/*
 * Holds File objects, which can be fetched by URI, listed, added or removed.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import java.util.Collection;

public interface FileRepository {
    File getFile(String uri);
    Collection<File> getFiles();
    void remove(File file);
    File addFile(File file);
}
