/*
 * Downloads a file over a URLConnection: the constructor connects, takes the file name from the
 * Content-Disposition header and opens the response stream. The caller reads that stream and then
 * calls close to release it.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageFileDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class URLConnectionFileDownloader implements StorageFileDownloader {
    private final String filename;
    private final InputStream is;
    public static final String FILENAME = "filename=";

    public URLConnectionFileDownloader(URLConnection urlConnection) throws IOException {
        urlConnection.connect();
        // The header is read right after connecting and before the body stream is opened.
        this.filename = getFilename(urlConnection.getHeaderField("Content-Disposition"));
        this.is = urlConnection.getInputStream();
    }

    /**
     * Returns everything after the first "filename=", found ignoring case: "attachment;
     * filename=data.zip" gives "data.zip", with any quotes or trailing text kept; null when the
     * header or marker is missing.
     */
    public static String getFilename(String headerField) {
        if (headerField == null) {
            return null;
        }
        int i = headerField.toLowerCase().indexOf(FILENAME);
        if (i == -1) {
            return null;
        }
        return headerField.substring(i + FILENAME.length(), headerField.length());
    }
    
    @Override
    public void close() throws IOException {
        // Closing the downloader closes the response stream.
        is.close();
    }

    @Override
    public InputStream getInputStream() {
        return is;
    }

    @Override
    public String getFilename() {
        return filename;
    }

}
