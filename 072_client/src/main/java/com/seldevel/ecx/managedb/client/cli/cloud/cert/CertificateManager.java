/*
 * Turns a stored certificate, looked up by numeric id in the certificate service, into a PEM file
 * on local disk. createCertificateFile reads the service stream and parses every X.509 certificate
 * in it. It then hands them to a new CertificateWriter, which writes them to a timestamped path
 * under /data/log/catalogprotection.
 */
package com.seldevel.ecx.managedb.client.cli.cloud.cert;

import com.syncsort.dp.xsb.service.commons.certificate.CertificateService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CertificateManager {

    private static final Logger logger = LoggerFactory.getLogger(CertificateManager.class);

    private final CertificateService certificateService;

    @Autowired
    public CertificateManager(CertificateService certificateService) {
        this.certificateService = Objects.requireNonNull(certificateService);
    }

    public File createCertificateFile(long certificateId) {
        try (InputStream is = certificateService.getInputStream(String.valueOf(certificateId))) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Collection<? extends Certificate> certs = certificateFactory.generateCertificates(is);
            CertificateWriter writer = new CertificateWriter();
            return writer.write(certs, certFileName());
        } catch (CertificateException | IOException e) {
            // Parsing and I/O failures are logged and become a null return rather than an
            // exception, so callers must allow for null.
            logger.error("Failed to generate certificate file.", e);
            return null;
        }
    }

    private static String certFileName() {
        // The name carries the current time in milliseconds, so a time of 12345 ms gives
        // cloud-provider-12345.crt, and two calls in the same millisecond get the same path.
        final long timestamp = System.currentTimeMillis();
        return "/data/log/catalogprotection/cloud-provider-" + timestamp + ".crt";
    }
}
