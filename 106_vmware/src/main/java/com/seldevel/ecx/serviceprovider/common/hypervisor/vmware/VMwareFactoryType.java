/*
 * Plugs VMware into the hypervisor factory. It matches the VMware type name and reports SSL with a
 * fixed port as defaults. It builds either a direct-host or a standard management server from the
 * injected services and applies the configured event timeout to each. It also validates access to
 * a host and its certificate through the CIS connection, and deletes stored certificates on
 * cleanup.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.restclient.RestClientFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorConnectionInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFactoryType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cis.VmwareCisConnection;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxyFactory;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.vsphereprovider.VsphereProvider;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class VMwareFactoryType implements HypervisorFactoryType {
  @Autowired
  private VsphereProvider vsphereProvider;
  @Autowired
  private VadpProxyFactory vadpProxyFactory;
  @Autowired
  private PreferenceServiceFactory preferenceServiceFactory;
  /**
   * Seconds, defaulting to 1200 when the property is unset; passed to every server getServer
   * creates.
   */
  @Autowired
  @Value(value = "${vmware.events.timeout.seconds:1200}")
  private int eventTimeout;
  @Autowired
  private RestClientFactory restClientFactory;
  @Autowired
  private SppRestClient sppRestClient;
  private static final Logger logger = LoggerFactory.getLogger(VMwareFactoryType.class);

  @Override
  public boolean acceptsType(String type) {
    // The type name is compared ignoring case.
    return VMwareUtil.TYPE.equalsIgnoreCase(type);
  }

  @Override
  public boolean acceptsResourceType(String type) {
    return VMwareUtil.TYPE.equalsIgnoreCase(type);
  }

  @Override
  public boolean useSslByDefault() {
    return true;
  }

  @Override
  public int getDefaultPort(boolean isSsl) {
    // The same port is returned whether or not SSL is requested.
    return VMwareUtil.PORT;
  }

  @Override
  public HypervisorManagementServer getServer(HypervisorConnectionInfo connectionInfo) {
    VMwareManagementServer server;
    // Direct ESXi-style connections get the host subclass; everything else gets the base
    // management server, built with the same collaborators.
    if (connectionInfo.isDirectHost()) {
      server = new VMwareHostManagementServer(connectionInfo, vsphereProvider, vadpProxyFactory, preferenceServiceFactory, restClientFactory, sppRestClient);
    } else {
      server = new VMwareManagementServer(connectionInfo, vsphereProvider, vadpProxyFactory, preferenceServiceFactory, restClientFactory, sppRestClient);
    }
    server.setEventTimeout(eventTimeout);
    return server;
  }

  @Override
  public ObjWithHref validateAccess(String host, int port, ObjWithHref certificate, boolean getCertificateFromHypervisor)
      throws HypervisorConnectionException {
    /**
     * When the file /data/vCenter_disableCertValidation exists, validation is
     * skipped and the given certificate is returned, unless the certificate is
     * to be fetched from the hypervisor.
     */
    File tfDisableCertValidation = new File("/data/vCenter_disableCertValidation");

    if(tfDisableCertValidation.exists()) {
      logger.info("/data/vCenter_disableCertValidation exists");
    }
    // Fetching the certificate from the hypervisor always runs validation, even when the marker
    // file exists.
    if(!tfDisableCertValidation.exists() || getCertificateFromHypervisor) {
      try {
        certificate = VmwareCisConnection.validateAccess(sppRestClient, host, port, restClientFactory, certificate, getCertificateFromHypervisor);
      }catch(HypervisorConnectionException e) {
        // Logged and rethrown unchanged, so callers still see the connection failure.
        logger.info("Validate access failed. Error: " +e.getMessage());
        throw e;
      }
    }

    return certificate;
  }

  @Override
  public void cleanupCertificate(ObjWithHref certificate) {
    // Only a certificate with a non-empty href is deleted; null or empty values are ignored.
    if(certificate!=null && certificate.getHref()!=null && !certificate.getHref().isEmpty()) {
      sppRestClient.deleteCertifficate(certificate.getHref());
    }
  }
}
