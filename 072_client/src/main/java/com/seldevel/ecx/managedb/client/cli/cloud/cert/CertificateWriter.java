/*
 * Writes X.509 certificates to a file in PEM form. write() joins the PEM blocks of all
 * certificates in iteration order and writes the bytes to the absolute path of the given name.
 * Each block is the Base64 DER encoding, wrapped at 64 characters, between BEGIN and END
 * CERTIFICATE lines.
 */
package com.seldevel.ecx.managedb.client.cli.cloud.cert;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Collection;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateWriter {

    private static final Logger logger = LoggerFactory.getLogger(CertificateWriter.class);

    public File write(Collection<? extends Certificate> certs, String fileName) throws IOException {
        File file = new File(fileName);
        Files.write(file.toPath().toAbsolutePath(), toString(certs).getBytes());
        return file;
    }

    private static String toString(Collection<? extends Certificate> certs) {
        StringWriter sw = new StringWriter();
        for (Certificate cert : certs) {
            sw.write(toString(cert));
        }
        return sw.toString();
    }

    private static String toString(Certificate cert) {
        try {
            StringWriter sw = new StringWriter();
            // The regex inserts a newline after every full 64-character run, so a 130-character
            // string becomes 64 characters, a newline, 64 characters, a newline, then 2
            // characters.
            String certificateContent = Base64.encodeBase64String(cert.getEncoded())
                    .replaceAll("(.{64})", "$1\n");
            // When the length is an exact multiple of 64, the regex leaves a trailing newline;
            // stripping it stops the newline written next from adding an empty line before the END
            // marker.
            certificateContent = stripTrailingWhitespace(certificateContent);
            sw.write("-----BEGIN CERTIFICATE-----\n");
            sw.write(certificateContent);
            sw.write("\n");
            sw.write("-----END CERTIFICATE-----\n");
            return sw.toString();
        } catch (CertificateEncodingException e) {
            // An encoding failure is logged and contributes an empty string, so that certificate
            // is left out of the file while the others are still written.
            logger.error("Failed to convert certificate to string.", e);
            return "";
        }
    }

    private static String stripTrailingWhitespace(String content) {
        if (content == null) {
            return null;
        }
        return content.replaceAll("\\s+$", "");
    }
}
