/*
 * Decides which host name to hand out for the message broker. It starts from
 * config.getRabbitMqServerHost() and, outside a Docker deployment, checks that value against the
 * server certificate. If the certificate file holds a private key, a stripped copy is written
 * under /tmp and checked instead, then removed in the finally block. When the certificate names
 * neither the configured value as an IP nor as a hostname, the local machine's hostname replaces
 * it, but only if the certificate names that hostname. Every failure is only logged, and the
 * configured value (or an empty Optional) is returned.
 */
package com.seldevel.ecx.vadp.remote.installer.executor;

import com.seldevel.ecx.deploy.winrm.CertificateUtilities;
import com.seldevel.ecx.vadp.env.config.EnvironmentConfiguration;
import com.syncsort.dp.xsb.commons.utility.HostUtils;

import java.io.File;
import java.net.InetAddress;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Production hostname resolving logic
 * 
 *
 */
public class ProductionHostnameResolver implements HostnameResolver {
	private static final Logger logger = LoggerFactory.getLogger(ProductionHostnameResolver.class);

	@Override
	public Optional<String> resolve(EnvironmentConfiguration config) {
		Optional<String> rabbitMqServerHost = config.getRabbitMqServerHost();
		if (rabbitMqServerHost.isPresent()) {
			if (!HostUtils.isDockerDeployment()) {
				String certFilename = "/opt/ECX/virgo/configuration/ecx-beta.crt";
				String tmpFolder = null;
				try {
					String certFullname = certFilename;
					// if SPP server uses an new private key and self-signed cft; user
					// CertificateUtilities to strip private key from cert.
					CertificateUtilities certUtils = new CertificateUtilities();
					// Both checks must pass before stripping: the scan must succeed and report a
					// key. Otherwise certFullname keeps pointing at the original file.
					if (certUtils.ScanCertificateForPrivateKey(certFilename) && certUtils.ContainsPrivateKey()) {
						if (certUtils.StripPrivateKeyFromCertificate(certFilename, "/tmp/", "ecx-beta.crt")) {
							certFullname = certUtils.GetFullDestPath() + File.separator + "ecx-beta.crt";
							tmpFolder = certUtils.GetFullDestPath();
						}
					}
					if (certUtils.loadCertificate(certFullname)) {
						if (!certUtils.matchIpAddress(rabbitMqServerHost.get())
								&& !certUtils.matchHostname(rabbitMqServerHost.get())) {
							logger.info("Host address '" + rabbitMqServerHost.get() + "' is not in spp server certificate.");
							String hostname = null;
							// Lookup order is getHostName, then getCanonicalHostName, then the
							// HOSTNAME environment variable; any exception goes straight to the
							// variable.
							try {
								hostname = InetAddress.getLocalHost().getHostName();
								if (hostname == null || hostname.isEmpty()) {
									hostname = InetAddress.getLocalHost().getCanonicalHostName();
									if (hostname == null || hostname.isEmpty())
										hostname = System.getenv("HOSTNAME");
								}
							} catch (Exception e) {
								hostname = System.getenv("HOSTNAME");
							}
							logger.info("Try hostname '" + hostname + "'...");							
							if (hostname == null || hostname.isEmpty()) {
								logger.warn("Spp server hostname is empty.");
							} else if (certUtils.matchHostname(hostname)) {
								logger.info("Will post hostname '" + hostname + "'to vadp.");
								rabbitMqServerHost = Optional.of(hostname);
							} else {
								logger.warn(
										"Both of IP address and hostname cannot be found in spp server certificate.");
							}
						}
					} else {
						logger.warn("Cannot load certificate " + certFilename);
					}
				} catch (Exception e) {
					logger.warn("createArgument(): Spp server certifiate verification failed.");
				} finally {
					try {
						// tmpFolder is set only when stripping succeeded, so the original
						// certificate file is never deleted here.
						if (tmpFolder != null) {
							File fileToDelete = new File(tmpFolder + File.separator + "ecx-beta.crt");
							fileToDelete.delete();
							fileToDelete = new File(tmpFolder);
							fileToDelete.delete();
						}
					} catch (Exception ignore) {
					}
				}
			}
		}
		else {
			logger.warn("No RabbitMQ server host provided...defaulting to localhost");
		}
		return rabbitMqServerHost;
	}

}
