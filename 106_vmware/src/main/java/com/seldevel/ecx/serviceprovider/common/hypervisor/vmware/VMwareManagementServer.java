/*
 * Wraps one vCenter connection behind the HypervisorManagementServer interface. The constructor
 * can pin the server certificate on first use, then logs in over the vSphere SDK, opens the
 * optional CIS (tagging) and SPBM (storage policy) clients, and loads the root folder. Most
 * lookups follow one pattern: get a session with getServiceInstance, build a loader for the object
 * type, read through the MorCache, wrap failures with VMwareException.getHypervisorException, and
 * pass the session to logout. The shared session field si is reused, and checkConnection probes
 * and rebuilds it. A reference-counted KeepAlive thread probes it about every five minutes while
 * it is held open.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.restclient.RestClientFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmUpdater;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorConnectionInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCopyVmFilesTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorRestoreProxy;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCategory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCategoryCreateParams;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCreateParams;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineCopyFilesSpec;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroupCreate;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.VmStorageProfile;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorClusterGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionAuthException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionPermissionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDatacenterGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDiskGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorFolderGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorHostGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorNetworkGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectCreateException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorProxyGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorProxyGetSiteException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorResourcePoolGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorTagAttachException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorTagForbiddenException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorTagGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorTooManyRequestException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGroupGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMReconfException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorValidatePermissionsException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cache.MapMorCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cache.MorCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cache.NullMorCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cis.ForbiddenException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cis.Tag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cis.TagCategory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cis.VMwareCisAttachParams;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cis.VMwareCisObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cis.VmwareCisConnection;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.proxy.RestoreProxyFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm.PbmCapabilityConstraints;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm.PbmCapabilityInstance;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm.PbmCapabilityProfile;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm.PbmCapabilitySubProfile;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm.PbmCapabilitySubProfileConstraints;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm.PbmProfile;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm.PbmProfileId;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm.VmwareSpbmClient;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxy;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxyFactory;
import com.seldevel.ecx.serviceprovider.vadpproxy.exception.VadpProxyNoEnabledForSiteException;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.vsphereprovider.VsphereProvider;
import com.syncsort.dp.xsb.vsphereprovider.type.VsphereClient;
import com.syncsort.dp.xsb.vsphereprovider.type.VsphereTrustManager;
import com.vmware.vim25.AuthorizationPrivilege;
import com.vmware.vim25.AuthorizationRole;
import com.vmware.vim25.ElementDescription;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NoPermission;
import com.vmware.vim25.Permission;
import com.vmware.vim25.UserSearchResult;
import com.vmware.vim25.mo.AuthorizationManager;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.UserDirectory;
import com.vmware.vim25.ws.Client;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An interface to vCenter
 * 
 *
 */
public class VMwareManagementServer extends VMwareObject implements HypervisorManagementServer {
   /**
    * Progress of a certificate trust-on-first-use (TOFU) run for one hypervisor id, shared between
    * threads through TofuSyncObj. It is NotStart until a thread runs it. It then becomes Done with
    * the stored certificate, or Failed with an error message that later threads rethrow.
    */
   private enum TofuStatus {
      NotStart,
      Done,
      Failed
   }

   /**
    * Per-hypervisor record and monitor for TOFU. performTofu synchronizes on the instance, so one
    * thread at a time runs the download-and-upload steps. Threads queued behind it read the
    * status, error message and certificate link it leaves here instead of repeating the work.
    * performTofu reads and writes these fields while holding that monitor.
    */
   private static class TofuSyncObj {
      private TofuStatus concurrentTofuStatus = TofuStatus.NotStart;
      private String errMsg = null;
      /**
       * Link to the certificate stored by the thread that finished TOFU; it is copied into a
       * waiting thread's connectionInfo when the status is Done.
       */
      private ObjWithHref certificate;

      public TofuStatus getConcurrentTofuStatus() {
         return concurrentTofuStatus;
      }

      public void setConcurrentTofuStatus(TofuStatus concurrentTofuStatus) {
         this.concurrentTofuStatus = concurrentTofuStatus;
      }

      public String getErrMsg() {
         return errMsg;
      }

      public void setErrMsg(String errMsg) {
         this.errMsg = errMsg;
      }

      public ObjWithHref getCertificate() {
         return certificate;
      }

      public void setCertificate(ObjWithHref certificate) {
         this.certificate = certificate;
      }
   }

   // Map<hvId, Lock> - Used to concurrency lock whether there is TOFU running. Run same TOFU
   // concurrently will cause
   // issue. Make sure there isn't any TOFU at same time or only 1 busy for same vCenter certificate
   // TOFU.
   private static Map<String, TofuSyncObj> tofuLocks = new HashMap<String, TofuSyncObj>();

   /**
    * Supplies host, port, SSL flag, credentials, cache mode and certificate link. performTofu
    * writes the certificate link back into it, so clone and later logins see the pinned
    * certificate.
    */
   private final HypervisorConnectionInfo connectionInfo;
   /**
    * Set in the constructor to whether the CIS connection was created. The tag read methods check
    * it first and return an empty or null result instead of touching the null connection.
    */
   private final boolean supportCis;
   private VmwareCisConnection connection;
   /**
    * Storage-policy client built from the session in the constructor for vCenter 6.0 and later. It
    * stays null otherwise, and the profile methods then return null or an empty list.
    */
   private VmwareSpbmClient spbmClient;
   /**
    * Filled by createConnection on the first successful login and not replaced by later logins.
    * getName, getUniqueId, the version getters and the 6.0 and 6.5 version checks read it.
    */
   private VCenterInfo vCenterInfo;
   /**
    * Seconds: Integer.parseInt("5") * 60 gives 300. setTimeout multiplies by 1000, so each new
    * session gets 300000 ms connect and read timeouts.
    */
   private int timeout = Integer.parseInt("5") * 60;
   // event timeout: 0 for no timeout
   // We'll check periodically check the task state. An event timeout
   // is basically not needed.
   private int eventTimout = 0;
   private final VsphereProvider vsphereProvider;
   private final VadpProxyFactory vadpProxyFactory;
   private final PreferenceServiceFactory preferenceServiceFactory;
   /**
    * Long-lived session shared by all calls. createConnection sets it, checkConnection probes and
    * rebuilds it, and close clears it. While it is non-null, logout(si) leaves sessions open.
    */
   private ServiceInstance si;
   private VMwareFolder rootFolder;
   /**
    * Last SDK URL built by createConnection, returned by getUrl.
    */
   private String url;
   /**
    * Never changed in this class, so each successful createConnection stores its session in si.
    */
   private boolean isSingleLogin = true;
   /**
    * Datacenters keyed by the host MOR value string. It is guarded by synchronizing on the map
    * itself, because several threads may read and fill it.
    */
   private final Map<String, Datacenter> hostMorDatacenterMap = new HashMap<String, Datacenter>();
   /**
    * One KeepAlive per server; keepAlive() hands out this same instance and raises its reference
    * count.
    */
   private final KeepAlive keepAlive = new KeepAlive();
   private RestClientFactory restClientFactory;
   private SppRestClient sppRestClient;

   // thread pool for parallel copying of the VM's files
   public static final int FILE_COPY_THREAD_COUNT = 5;
   /**
    * Fixed pool of FILE_COPY_THREAD_COUNT threads, handed out by getFileCopyThreadPool for
    * parallel VM file copies. close shuts it down, so copies must be submitted before close.
    */
   private final ExecutorService fileCopyThreadPool = Executors.newFixedThreadPool(FILE_COPY_THREAD_COUNT);

   public VMwareManagementServer(HypervisorConnectionInfo connectionInfo, VsphereProvider vsphereProvider,
         VadpProxyFactory vadpProxyFactory, PreferenceServiceFactory preferenceServiceFactory,
         RestClientFactory restClientFactory, SppRestClient sppRestClient) {
      // The parent is null because this is the root of the object tree. A null connection id
      // becomes an empty string, so the base object never gets a null id.
      super(null,
            connectionInfo.getId() != null ? connectionInfo.getId() : "");
      this.connectionInfo = connectionInfo;
      this.vsphereProvider = vsphereProvider;
      this.vadpProxyFactory = vadpProxyFactory;
      this.preferenceServiceFactory = preferenceServiceFactory;
      this.restClientFactory = restClientFactory;
      this.sppRestClient = sppRestClient;

      // When this flag file exists, certificate validation is off for the whole constructor. The
      // file is checked again on every login and in getTrustManager, so creating or deleting it
      // changes behavior at runtime.
      File tfDisableCertValidation = new File("/data/vCenter_disableCertValidation");
      if (tfDisableCertValidation.exists()) {
         logger.info("/data/vCenter_disableCertValidation exists");
      }
      boolean disableCertValidation = tfDisableCertValidation.exists();

      // Certificate pinning by trust-on-first-use runs only for SSL connections that have no
      // stored certificate link and where validation is not disabled. Afterwards connectionInfo
      // holds the link that getTrustManager loads.
      if (connectionInfo.isSsl()
            && (connectionInfo.getCertificate() == null || connectionInfo.getCertificate().getHref() == null
                  || connectionInfo.getCertificate().getHref().isEmpty())
            && !disableCertValidation) {
         // TOFU
         performTofu();
      }

      // This first login also stores the session in si and builds vCenterInfo. The version check
      // below and the SPBM client both depend on these.
      loadVCenterInfo();

      // isVCenter returns true in this class, so the version decides. For example, version 5.5
      // skips both the CIS connection and the SPBM client, which leaves tags unsupported and
      // profile lookups returning null.
      if (isVCenter() && vCenterInfo.isVersionGreaterOrEqual(6, 0)) {
         String host = connectionInfo.getHost();
         try {
            Certificate[] certs = null;
            // With validation on, the CIS REST connection gets the same pinned certificates as the
            // SDK login. An empty or unloadable link throws, and the catch below turns that into a
            // logged "CIS unavailable" message.
            if (!disableCertValidation && connectionInfo.isSsl()) {
               if ((connectionInfo.getCertificate() == null
                     || connectionInfo.getCertificate().getHref() == null
                     || connectionInfo.getCertificate().getHref().isEmpty())
                     && connectionInfo.isSsl()) {
                  throw new HypervisorConnectionException(this, "Certificate is empty.");
               }

               certs = sppRestClient.getCertificates(connectionInfo.getCertificate().getHref());
               if (certs == null || certs.length == 0) {
                  throw new HypervisorConnectionException(this, "Load certificate failed.");
               }
            }
            // The timeout is passed in milliseconds, so 300 seconds become 300000.
            connection = VmwareCisConnection.createConnection(host, connectionInfo.getPort(), connectionInfo.isSsl(),
                  connectionInfo.getUsername(), connectionInfo.getPassword(), timeout * 1000, restClientFactory, certs);
            logger.info(String.format("vmware cis connection created: %s", connection));
         } catch (Exception e) {
            logger.info("VMware CIS service unavailable on host: " + host, e);
         }

         // Built from the shared session field si, which was set during loadVCenterInfo.
         spbmClient = new VmwareSpbmClient(si);
         logger.info(String.format("vmware spbm client created: %s", spbmClient));
      }

      // tagAttachedTypes is filled only when CIS is available.
      if (connection != null) {
         this.supportCis = true;
         initTagAttachedTypes();
      } else {
         this.supportCis = false;
      }

      // The root folder is loaded directly by the loader, not through the cache, which is assigned
      // only at the end of the constructor.
      VMwareFolderLoader mol = new VMwareFolderLoader(this, si);

      try {
         rootFolder = mol.getObject(si.getRootFolder());
         logger.info(String.format("vmware root folder: %s", rootFolder));
      } catch (Exception e) {
         // Becomes a folder-get hypervisor exception, so a server whose root folder cannot be read
         // is never constructed.
         throw VMwareException.getHypervisorException(this, e,
               HypervisorFolderGetException.class);
      }

      // Cache mode picks a map-backed cache that keeps loaded objects between calls. Otherwise
      // NullMorCache is used and each cache.get is passed to the loader.
      this.cache = (connectionInfo.isCacheMode()) ? new MapMorCache() : new NullMorCache();
   }

   @Override
   public HypervisorManagementServer clone() {
      // the clone will create a new si and such
      return new VMwareManagementServer(connectionInfo, vsphereProvider, vadpProxyFactory, preferenceServiceFactory,
            restClientFactory, sppRestClient);
   }

   public MorCache cache() {
      return cache;
   }

   public boolean isCachedMode() {
      return connectionInfo.isCacheMode();
   }

   private MorCache cache;

   @Override
   VMwareObject getParent() {
      return null;
   }

   /**
    * Reloads the info lazily if it is still null; the login inside loadVCenterInfo builds it.
    */
   public VCenterInfo getVCenterInfo() {
      if (vCenterInfo == null) {
         loadVCenterInfo();
      }
      return vCenterInfo;
   }

   /**
    * Makes sure a session exists, which fills vCenterInfo if it is null, then passes the session
    * to logout, which keeps it open while si is set. Failures are wrapped without a specific
    * exception class.
    */
   public void loadVCenterInfo() {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e, null);
      } finally {
         logout(si);
      }
   }

   /**
    * Returns the shared session after a liveness probe, or logs in fresh when none exists yet.
    */
   public ServiceInstance getServiceInstance() {
      if (si != null) {
         return checkConnection();
      }
      return createConnection();
   }

   /**
    * timeout is in seconds and is applied to both connect and read on the underlying web-service
    * client: 300 gives 300000 ms.
    */
   public static void setTimeout(ServiceInstance si, int timeout) {
      Client wsc = si.getServerConnection().getVimService().getWsc();
      int timeoutMilliSec = timeout * 1000;
      wsc.setConnectTimeout(timeoutMilliSec);
      wsc.setReadTimeout(timeoutMilliSec);
   }

   /**
    * Logs in with the stored credentials and retries on failure. Login faults and permission
    * faults are mapped at once without retry. Other RemoteExceptions get up to two more attempts
    * one second apart: at most three attempts and about two seconds of waiting.
    */
   private ServiceInstance loginWithRetry(URL url) throws MalformedURLException {
      ServiceInstance si = null;
      // Obtained before the flag check. It is null when validation is disabled or SSL is off, and
      // the boolean overload below is used in that case.
      VsphereTrustManager tm = getTrustManager();

      // Check if vCenter_disableCertValidation exists.
      File tfDisableValidation = new File("/data/vCenter_disableCertValidation");
      if (tfDisableValidation.exists()) {
         logger.info("/data/vCenter_disableCertValidation exists");
      }
      boolean disableCertValidation = tfDisableValidation.exists();

      try {
         if (connectionInfo.isSsl() && !disableCertValidation) {
            si = new ServiceInstance(url, connectionInfo.getUsername(), connectionInfo.getPassword(), tm);
         } else {
            // The boolean overload is used when SSL is off or validation is disabled, so no pinned
            // trust manager is involved.
            si = new ServiceInstance(url, connectionInfo.getUsername(), connectionInfo.getPassword(), true);
         }
         return si;

      } catch (InvalidLogin e) {
         throw new HypervisorConnectionAuthException(this, "Invalid login", e);
      } catch (NoPermission e) {
         throw new HypervisorConnectionPermissionException(this, "No permission", e);
      } catch (RemoteException e) {
         // e1 keeps the latest failure, so the final exception reports the last attempt's message
         // rather than the first.
         RemoteException e1 = e;
         int i = 1;
         // Trace: attempt 1 failed above. The loop logs "Retrying 1/3", sleeps and tries again. If
         // that fails it logs "Retrying 2/3" and tries a third time. Then i reaches 3 and the loop
         // ends.
         while (i < 3) {
            logger.info("Failed to login VMware Server: " + connectionInfo.getHost() + ". Error: " + e1.getMessage()
                  + ". Retrying " + i + "/" + 3 + ".");
            try {
               // An interrupted sleep is logged, and the retry still goes ahead right away.
               Thread.sleep(1000);
            } catch (InterruptedException ie) {
               logger.info("Sleep interrupted while retrying to login VMware Server: "
                     + connectionInfo.getHost());
            }

            try {

               if (connectionInfo.isSsl() && !disableCertValidation) {
                  si = new ServiceInstance(url, connectionInfo.getUsername(), connectionInfo.getPassword(), tm);
               } else {
                  si = new ServiceInstance(url, connectionInfo.getUsername(), connectionInfo.getPassword(), true);
               }
            } catch (RemoteException re) {
               e1 = re;
               si = null;
            }
            if (si != null)
               break;

            i++;
         }
         // Used when all attempts failed and the pinned certificate lacks the host's IP in its
         // Subject Alternative Name. A more specific message then replaces the generic one. tm is
         // null when validation is off, so this applies only to pinned SSL logins.
         if (si == null && tm != null && !tm.isIpPresentInSan()) {
            logger.info("IP address not present in SAN");
            throw new HypervisorConnectionException(this,
                  "IP address not present in Subject Alternative Name of the certificate", e1);
         }
         if (si == null) {
            throw new HypervisorConnectionException(this, e1.getMessage(), e1);
         }
         return si;
      }
   }

   /**
    * Builds the trust manager for SSL logins from the certificates pinned for this hypervisor.
    * Returns null when the flag file exists or SSL is off. Otherwise a missing certificate link or
    * an empty certificate download throws.
    */
   private VsphereTrustManager getTrustManager() {
      File tfDisableValidation = new File("/data/vCenter_disableCertValidation");
      if (tfDisableValidation.exists()) {
         logger.info("getTrustManager(): vCenter_disableCertValidation exists, return null.");
         return null;
      }

      if (!connectionInfo.isSsl()) {
         logger.info("getTrustManager(): is not ssl, return null.");
         return null;
      }

      if (connectionInfo.getCertificate() == null || connectionInfo.getCertificate().getHref() == null
            || connectionInfo.getCertificate().getHref().isEmpty()) {
         throw new HypervisorConnectionException(this, "Certificate is empty.");
      }

      Certificate[] certificates = sppRestClient.getCertificates(connectionInfo.getCertificate().getHref());
      if (certificates == null || certificates.length == 0) {
         throw new HypervisorConnectionException(this, "Load certificate failed.");
      }
      // Only X509 entries are added to the instance returned by getInstance; other certificate
      // types in the download are ignored.
      VsphereTrustManager tm = VsphereTrustManager.getInstance();
      for (Certificate cert : certificates) {
         if (cert instanceof X509Certificate) {
            tm.addTrustedCertificate((X509Certificate)cert);
         }
      }
      return tm;
   }

   /**
    * Same retry rules as loginWithRetry(URL), but with credentials from the caller;
    * checkUserPermissions uses it for the admin session. It has no SAN-specific message and
    * reports the last RemoteException.
    */
   private ServiceInstance loginWithRetry(String username, String password, URL url) throws MalformedURLException {
      ServiceInstance si = null;
      VsphereTrustManager tm = getTrustManager();

      File tfDisableValidation = new File("/data/vCenter_disableCertValidation");
      if (tfDisableValidation.exists()) {
         logger.info("/data/vCenter_disableCertValidation exists");
      }
      boolean disableCertValidation = tfDisableValidation.exists();

      try {
         if (connectionInfo.isSsl() && !disableCertValidation) {
            si = new ServiceInstance(url, username, password, tm);
         } else {
            si = new ServiceInstance(url, username, password, true);
         }
         return si;

      } catch (InvalidLogin e) {
         throw new HypervisorConnectionAuthException(this, "Invalid login", e);
      } catch (NoPermission e) {
         throw new HypervisorConnectionPermissionException(this, "No permission", e);
      } catch (RemoteException e) {
         RemoteException e1 = e;
         int i = 1;
         while (i < 3) {
            logger.info("Failed to login VMware Server: " + connectionInfo.getHost() + ". Error: " + e1.getMessage()
                  + ". Retrying " + i + "/" + 3 + ".");
            try {
               Thread.sleep(1000);
            } catch (InterruptedException ie) {
               logger.info("Sleep interrupted while retrying to login VMware Server: "
                     + connectionInfo.getHost());
            }

            try {
               if (connectionInfo.isSsl() && !disableCertValidation) {
                  si = new ServiceInstance(url, username, password, tm);
               } else {
                  si = new ServiceInstance(url, username, password, true);
               }
            } catch (RemoteException re) {
               e1 = re;
               si = null;
            }
            if (si != null)
               break;

            i++;
         }

         if (si == null) {
            throw new HypervisorConnectionException(this, e1.getMessage(), e1);
         }
         return si;
      }
   }

   private ServiceInstance createConnection() {
      try {
         URL url = new URL(connectionInfo.isSsl() ? "https" : "http", connectionInfo.getHost(),
               connectionInfo.getPort(), "/sdk");
         this.url = url.toString();

         ServiceInstance si = loginWithRetry(url);

         if (si == null) {
            throw new HypervisorConnectionAuthException(this, "Failed to login VMware Server.");
         }

         VMwareUtil.setLocale(si);
         setTimeout(si, timeout);

         // vCenterInfo is built only once; later reconnections keep the first snapshot.
         if (vCenterInfo == null) {
            vCenterInfo = new VCenterInfo(si);
         }
         // Storing the session here is what makes later calls reuse it and makes logout(si) skip
         // it.
         if (isSingleLogin) {
            this.si = si;
         }

         return si;
      } catch (MalformedURLException e) {
         throw new HypervisorConnectionException(this, e.getMessage(), e);
      }
   }

   /**
    * Same steps as createConnection() with other credentials. The session it makes is also stored
    * in si, which checkUserPermissions then restores.
    */
   private ServiceInstance createConnection(String username, String password) {
      try {
         URL url = new URL(connectionInfo.isSsl() ? "https" : "http", connectionInfo.getHost(),
               connectionInfo.getPort(), "/sdk");
         this.url = url.toString();

         ServiceInstance si = loginWithRetry(username, password, url);
         if (si == null) {
            throw new HypervisorConnectionAuthException(this, "Failed to login VMware Server.");
         }

         VMwareUtil.setLocale(si);
         setTimeout(si, timeout);

         if (vCenterInfo == null) {
            vCenterInfo = new VCenterInfo(si);
         }
         if (isSingleLogin) {
            this.si = si;
         }

         return si;
      } catch (MalformedURLException e) {
         throw new HypervisorConnectionException(this, e.getMessage(), e);
      }
   }

   /**
    * Synchronized so the KeepAlive thread and callers do not rebuild the session at the same time.
    * The probe is a currentTime call, and any exception from it counts as a dead session and leads
    * to a fresh login. Errors from that fresh login do propagate.
    */
   private synchronized ServiceInstance checkConnection() {
      boolean isConnectionGood = false;

      try {
         if (si != null) {
            si.currentTime();
            isConnectionGood = true;
         }
      } catch (Exception e) {
         // Ignore any exception
      }

      if (isConnectionGood) {
         return si;
      }

      return createConnection();
   }

   /**
    * Prefers the name the server reports. Falls back to the configured host when the info is not
    * loaded or has no name. getCloudType depends on this value.
    */
   public String getName() {
      String name = null;

      if (vCenterInfo != null) {
         name = vCenterInfo.getName();
      }
      if (name == null) {
         name = connectionInfo.getHost();
      }
      return name;
   }

   public Object getNativeObject() {
      return vCenterInfo;
   }

   /**
    * Logs out the shared session and clears si, logs out the CIS connection when present, and
    * stops the file copy pool from accepting new work.
    */
   public void close() {
      if (si != null) {
         VMwareUtil.logout(si);
         si = null;
      }

      if (connection != null) {
         connection.logout();
      }

      fileCopyThreadPool.shutdown();
   }

   /**
    * Returns null until vCenterInfo is loaded, which the constructor normally does.
    */
   public String getUniqueId() {
      if (vCenterInfo == null) {
         return (null);
      }

      return (vCenterInfo.getInstanceUuid());
   }

   public Map<String, String> getAdditionalInfo() {
      Map<String, String> additionalInfo = new HashMap<String, String>();
      return additionalInfo;
   }

   /**
    * The loader is built on this call's session and given to the cache, which returns the host for
    * the key. Any failure becomes a host-get hypervisor exception. logout in finally leaves the
    * shared session open.
    */
   public HypervisorHost getHost(String hostKey) {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareHostLoader mol = new VMwareHostLoader(this, si);
         VMwareHost host = this.cache.get(hostKey, mol);

         return host;
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorHostGetException.class);
      } finally {
         logout(si);
      }
   }

   /**
    * Copies the hosts into a new list, so callers can change the result without touching the
    * cache.
    */
   public Collection<HypervisorHost> getHosts() {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareHostLoader mol = new VMwareHostLoader(this, si);
         Collection<HypervisorHost> hosts = new ArrayList<HypervisorHost>();
         hosts.addAll(this.cache.get(mol));

         return hosts;
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorHostGetException.class);
      } finally {
         logout(si);
      }
   }

   /**
    * Times the lookup in milliseconds for the log: a start of 1000 and an end of 1250 log 250 for
    * the key. The lookup goes through the cache, so in cache mode repeated keys may be served from
    * the map.
    */
   public HypervisorVirtualMachine getVirtualMachine(String vmKey) {
      ServiceInstance si = null;
      Long startTime = System.currentTimeMillis();
      logger.info("getVirtualMachine startTime: " + startTime);

      try {
         si = getServiceInstance();
         logger.info(String.format("getVirtualMachine si: %s", si));
         VMwareVirtualMachineLoader mol = new VMwareVirtualMachineLoader(this, si);
         logger.info(String.format("getVirtualMachine mol: %s", mol));
         HypervisorVirtualMachine vm = this.cache.get(vmKey, mol);
         Long endTime = System.currentTimeMillis();
         Long timeTake = endTime - startTime;
         logger.info(
               "Get vm venceter Api call time ++++ " + timeTake + " vmkey " + vmKey);

         return vm;
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorVMGetException.class);
      } finally {
         logout(si);
      }
   }

   /**
    * Name lookups bypass the cache and ask the loader.
    */
   public HypervisorVirtualMachine getVirtualMachineByName(String name) {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareVirtualMachineLoader mol = new VMwareVirtualMachineLoader(this, si);
         HypervisorVirtualMachine vm = mol.getObjectByName(name);

         return vm;
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorVMGetException.class);
      } finally {
         logout(si);
      }
   }

   public Collection<HypervisorVirtualMachine> getVirtualMachines() {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareVirtualMachineLoader mol = new VMwareVirtualMachineLoader(this, si);
         Collection<HypervisorVirtualMachine> vms = new ArrayList<HypervisorVirtualMachine>();
         vms.addAll(this.cache.get(mol));

         return vms;
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorVMGetException.class);
      } finally {
         logout(si);
      }
   }

   /**
    * Returns whether the VM's extra config contains this key with this value; hasExtraConfig does
    * the check.
    */
   public boolean isEcxCreatedVm(HypervisorVirtualMachine vm, String key, String value) {
      return (vm.hasExtraConfig(key, value));
   }

   /**
    * VM groups are looked up by key through the loader, not the cache.
    */
   public HypervisorVirtualMachineGroup getVirtualMachineGroup(String vmGroupKey) {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareVirtualMachineGroupLoader mol = new VMwareVirtualMachineGroupLoader(this, si);
         HypervisorVirtualMachineGroup vApp = mol.getObject(vmGroupKey);

         return vApp;
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorVMGroupGetException.class);
      } finally {
         logout(si);
      }
   }

   /**
    * Returns a builder tied to this server; nothing is created on the server here.
    */
   public HypervisorVirtualMachineGroupCreate createVirtualMachineGroup() {
      return new VMwareVirtualMachineGroupCreate(this);
   }

   public Collection<HypervisorVirtualMachineGroup> getVirtualMachineGroups() {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareVirtualMachineGroupLoader mol = new VMwareVirtualMachineGroupLoader(this, si);
         Collection<HypervisorVirtualMachineGroup> vApps = new ArrayList<HypervisorVirtualMachineGroup>();
         vApps.addAll(this.cache.get(mol));

         return vApps;
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorVMGroupGetException.class);
      } finally {
         logout(si);
      }
   }

   public HypervisorVolume getVolume(String volumeKey) {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareVolumeLoader mol = new VMwareVolumeLoader(this, si);
         HypervisorVolume volume = this.cache.get(volumeKey, mol);

         return volume;
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorVolumeGetException.class);
      } finally {
         logout(si);
      }
   }

   public Collection<HypervisorVolume> getVolumes() {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareVolumeLoader mol = new VMwareVolumeLoader(this, si);
         Collection<HypervisorVolume> volumes = new ArrayList<HypervisorVolume>();
         volumes.addAll(this.cache.get(mol));

         return volumes;
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorVolumeGetException.class);
      } finally {
         logout(si);
      }
   }

   /**
    * Collects SCSI disks from hosts that are not in maintenance mode and are validly powered on.
    * Results are keyed by disk key, so a disk reported by two hosts appears once, and the object
    * from the later host wins.
    */
   public Collection<HypervisorScsiDisk> getDisks() {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();

         VMwareHostLoader mol = new VMwareHostLoader(this, si);
         Map<String, HypervisorScsiDisk> disks = new HashMap<String, HypervisorScsiDisk>();
         for (VMwareHost host : this.cache.get(mol)) {
            if (!host.isMaintenanceMode() && host.isValidPoweredOn()) {
               for (VMwareScsiDisk disk : host.getScsiDisks(si)) {
                  disks.put(disk.getKey(), disk);
               }
            }
         }
         return disks.values();
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorDiskGetException.class);
      } finally {
         logout(si);
      }
   }

   /**
    * Stores the new timeout in seconds and applies it at once to the shared session if there is
    * one; later sessions pick it up in createConnection.
    */
   public void setTimeout(int timeout) {
      this.timeout = timeout;
      if (si != null) {
         setTimeout(si, timeout);
      }
   }

   public int getTimeout() {
      return timeout;
   }

   public int getEventTimeout() {
      return eventTimout;
   }

   public void setEventTimeout(int eventTimout) {
      this.eventTimout = eventTimout;
   }

   /**
    * Datacenters are read straight from the loader, not the cache.
    */
   public Collection<HypervisorVirtualDatacenter> getDatacenters() {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareDatacenterLoader mol = new VMwareDatacenterLoader(this, si);
         return new ArrayList<HypervisorVirtualDatacenter>(mol.getObjects());
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorDatacenterGetException.class);
      } finally {
         logout(si);
      }
   }

   @Override
   public VMwareDatacenter getDatacenter(String key) {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareDatacenterLoader mol = new VMwareDatacenterLoader(this, si);
         return mol.getObject(key);
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorDatacenterGetException.class);
      } finally {
         logout(si);
      }
   }

   public Collection<String> getAllVmNames() {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareVirtualMachineLoader mol = new VMwareVirtualMachineLoader(this, si);
         return mol.getNames();
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorVMGetException.class);
      } finally {
         logout(si);
      }
   }

   public Collection<String> getAllVmGroupNames() {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareVirtualMachineGroupLoader mol = new VMwareVirtualMachineGroupLoader(this, si);
         return mol.getNames();
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorVMGroupGetException.class);
      } finally {
         logout(si);
      }
   }

   public HypervisorResourcePool getResourcePool(String key) {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareResourcePoolLoader mol = new VMwareResourcePoolLoader(this, si);
         VMwareResourcePool pool = mol.getObject(key);
         return pool;
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorResourcePoolGetException.class);
      } finally {
         logout(si);
      }
   }

   /**
    * An empty relative part makes this the path root. With no parent path key and no path parent,
    * it sits at the top of the path tree.
    */
   @Override
   public String getPathKey() {
      return VMwareUtil.getPathKey(this, "");
   }

   @Override
   public String getParentPathKey() {
      return null;
   }

   @Override
   public HypervisorPathObject getPathParent() {
      return null;
   }

   @Override
   public boolean isInPath() {
      return true;
   }

   /**
    * Folders go through the cache, unlike datacenters and clusters.
    */
   public Collection<HypervisorFolder> getFolders() {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareFolderLoader mol = new VMwareFolderLoader(this, si);
         return new ArrayList<HypervisorFolder>(this.cache.get(mol));
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorFolderGetException.class);
      } finally {
         logout(si);
      }
   }

   public HypervisorFolder getFolder(String key) {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareFolderLoader mol = new VMwareFolderLoader(this, si);
         return this.cache.get(key, mol);
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorFolderGetException.class);
      } finally {
         logout(si);
      }
   }

   /**
    * Opens a separate vSphere provider session with the stored credentials, so its lifetime does
    * not depend on si; end it with closeVsphereClient. With SSL on and no flag file, a missing
    * pinned certificate makes getTrustManager throw here.
    */
   public VsphereClient getVsphereClient(String sessionId) {
      VsphereTrustManager tm = getTrustManager();

      File tfDisableValidation = new File("/data/vCenter_disableCertValidation");
      if (tfDisableValidation.exists()) {
         logger.info("/data/vCenter_disableCertValidation exists");
      }

      if (tfDisableValidation.exists())
         tm = null;

      VsphereClient client = new VsphereClient();
      client = vsphereProvider.openSession(connectionInfo.getHost(), connectionInfo.getUsername(),
            connectionInfo.getPassword(), connectionInfo.isSsl(),
            String.valueOf(connectionInfo.getPort()), tm);
      client.setVsphereId(getUniqueId());
      client.setVsphereProvider(vsphereProvider);
      client.setSessionId(sessionId);

      return client;
   }

   /**
    * Wraps the shared session instead of opening a new one. Host, credentials, SSL flag and port
    * are copied so the client carries the same identity.
    */
   public VsphereClient getVsphereClientExistingServiceInstance(String sessionId) {
      VsphereClient client = new VsphereClient(getServiceInstance());
      client.setHostname(connectionInfo.getHost());
      client.setUsername(connectionInfo.getUsername());
      client.setPassword(connectionInfo.getPassword());
      client.setSsl(connectionInfo.isSsl());
      client.setPort(String.valueOf(connectionInfo.getPort()));
      client.setVsphereId(getUniqueId());
      client.setVsphereProvider(vsphereProvider);
      client.setSessionId(sessionId);
      return client;
   }

   /**
    * Errors on close are swallowed, so callers can close in finally blocks without hiding an
    * earlier failure.
    */
   public void closeVsphereClient(VsphereClient client) {
      try {
         vsphereProvider.closeSession(client);
      } catch (Exception e) {
      }
   }

   public String getConnectionName() {
      return this.connectionInfo.getName();
   }

   public String getConnectionHost() {
      return this.connectionInfo.getHost();
   }

   /**
    * With isSingleLogin true, si is set after a successful login, so this does nothing and the
    * shared session stays open. It logs out only when si is null.
    */
   public void logout(ServiceInstance si) {
      // if there is only one instance, don't log out as it is managed by this object
      if (this.si == null) {
         VMwareUtil.logout(si);
      }
   }

   /**
    * Delegates to the root folder loaded in the constructor, so no session is opened here.
    */
   @Override
   public Collection<HypervisorObject> getVmContents() {
      return rootFolder.getVmContents();
   }

   @Override
   public Collection<HypervisorObject> getStorageContents() {
      return rootFolder.getStorageContents();
   }

   /**
    * Returns a new mutable set with the two tag content types on each call.
    */
   @Override
   public Collection<String> getTagContentChildTypes() {
      Collection<String> childTypes = new HashSet<String>(Arrays.asList("TAGCATEGORY",
         "TAG"));
      return childTypes;
   }

   @Override
   public Collection<String> getHostContentChildTypes() {
      return rootFolder.getHostContentChildTypes();
   }

   @Override
   public Collection<String> getVmContentChildTypes() {
      return rootFolder.getVmContentChildTypes();
   }

   @Override
   public Collection<String> getStorageContentChildTypes() {
      return rootFolder.getStorageContentChildTypes();
   }

   @Override
   public boolean hasContents(ContentType type) {
      // always return true
      return true;
   }

   /**
    * Clusters are listed through the cache; getCluster looks up a single cluster through the
    * loader instead.
    */
   public Collection<HypervisorCluster> getClusters() {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareClusterLoader mol = new VMwareClusterLoader(this, si);
         Collection<HypervisorCluster> clusters = new ArrayList<HypervisorCluster>();
         clusters.addAll(this.cache.get(mol));

         return clusters;
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorClusterGetException.class);
      } finally {
         logout(si);
      }
   }

   public HypervisorCluster getCluster(String clusterId) {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareClusterLoader mol = new VMwareClusterLoader(this, si);
         return mol.getObject(clusterId);
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorClusterGetException.class);
      } finally {
         logout(si);
      }
   }

   @Override
   public VMwareVirtualMachineRegister registerVm() {
      return new VMwareVirtualMachineRegister(this);
   }

   /**
    * Network lookups by key go through the cache, and failures are wrapped as network-get
    * exceptions.
    */
   public VMwareNetwork getNetwork(String networkKey) {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         VMwareNetworkLoader mol = new VMwareNetworkLoader(this, si);
         return this.cache.get(networkKey, mol);
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorNetworkGetException.class);
      } finally {
         logout(si);
      }
   }

   /**
    * Relies on the vCenterInfo loaded during construction; unlike getUniqueId it has no null
    * check.
    */
   public String getInstanceUuid() {
      return vCenterInfo.getInstanceUuid();
   }

   public String getUrl() {
      return this.url;
   }

   public String getUsername() {
      return connectionInfo.getUsername();
   }

   public String getPassword() {
      return connectionInfo.getPassword();
   }

   public HypervisorConnectionInfo getConnectionInfo() {
      return connectionInfo;
   }

   public VmwareCisConnection getConnection() {
      return connection;
   }

   /**
    * Maps each object kind's interface class and VMware class to the vSphere managed-object type
    * name that VMwareUtil.getLoader takes. Keys are exact classes, so a class not listed yields no
    * loader lookup.
    */
   private Map<Class<? extends HypervisorObject>, String> tagAttachedTypes;

   /**
    * Each kind is registered twice, under the interface and under the VMware class, so callers may
    * pass either one.
    */
   private void initTagAttachedTypes() {
      tagAttachedTypes = new HashMap<Class<? extends HypervisorObject>, String>();
      tagAttachedTypes
            .put(HypervisorVirtualMachine.class, "VirtualMachine");
      tagAttachedTypes.put(VMwareVirtualMachine.class,
         "VirtualMachine");
      tagAttachedTypes.put(HypervisorHost.class,
         "HostSystem");
      tagAttachedTypes.put(VMwareHost.class, "HostSystem");
      tagAttachedTypes.put(HypervisorVolume.class, "Datastore");
      tagAttachedTypes.put(VMwareVolume.class, "Datastore");
      tagAttachedTypes.put(HypervisorFolder.class, "Folder");
      tagAttachedTypes.put(VMwareFolder.class, "Folder");
      tagAttachedTypes.put(HypervisorVirtualDatacenter.class,
         "Datacenter");
      tagAttachedTypes.put(VMwareDatacenter.class, "Datacenter");
      tagAttachedTypes.put(HypervisorVirtualMachineGroup.class,
         "VirtualApp");
      tagAttachedTypes.put(VMwareVirtualMachineGroup.class,
         "VirtualApp");
      tagAttachedTypes.put(HypervisorNetwork.class, "Network");
      tagAttachedTypes.put(VMwareNetwork.class, "Network");
   }

   /**
    * Lists all tag ids from the CIS endpoint, then resolves each id with two more requests, one
    * for the tag and one for its category, so cost grows with the number of tags. Forbidden
    * responses get their own exception type.
    */
   public Collection<HypervisorTag> getTags() {
      if (!supportCis)
         return Collections.emptyList();

      try {
         List<String> tagIds = connection.<String> getObjectList("tag", String.class);
         return getTagsByIds(tagIds);
      } catch (ForbiddenException e) {
         throw new HypervisorTagForbiddenException(this,
               "Failed to get tags, forbidden.", e);
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorTagGetException.class);
      }
   }

   /**
    * Fetches all tags again on every call and keeps those whose category key equals categoryKey. A
    * null key gives an empty list without any request.
    */
   public Collection<HypervisorTag> getTagsByCategory(String categoryKey) {
      if (!supportCis)
         return Collections.emptyList();

      if (categoryKey == null)
         return new ArrayList<HypervisorTag>();

      try {
         List<HypervisorTag> tagsInCategory = new ArrayList<HypervisorTag>();
         Collection<HypervisorTag> tags = getTags();
         for (HypervisorTag tag : tags) {
            if (categoryKey.equals(tag.getCategoryKey()))
               tagsInCategory.add(tag);
         }
         return tagsInCategory;
      } catch (ForbiddenException e) {
         throw new HypervisorTagForbiddenException(this,
               "Failed to get tags by category, forbidden.", e);
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorTagGetException.class);
      }
   }

   /**
    * Searches a full getTags result in order. Returns null when CIS is off, the key is null or no
    * tag matches.
    */
   public HypervisorTag getTag(String key) {
      if (!supportCis)
         return null;

      if (key == null)
         return null;

      try {
         Collection<HypervisorTag> tags = getTags();
         for (HypervisorTag tag : tags) {
            if (key.equals(tag.getKey()))
               return tag;
         }
         return null;
      } catch (ForbiddenException e) {
         throw new HypervisorTagForbiddenException(this,
               "Failed to get tag, forbidden.", e);
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorTagGetException.class);
      }
   }

   /**
    * Resolves each category id separately. Rate-limited ids are dropped silently, and ids not
    * found are logged and dropped, so the result can be shorter than the id list. Connection
    * errors stop the whole listing.
    */
   public Collection<HypervisorTagCategory> getTagCategories() {
      if (!supportCis)
         return Collections.emptyList();

      List<HypervisorTagCategory> categories = new ArrayList<HypervisorTagCategory>();
      List<String> categoryIds = connection.<String> getObjectList("category",
         String.class);
      for (String id : categoryIds) {
         try {
            categories.add(getTagCategoryByUrn(id));
         } catch (HypervisorTooManyRequestException e) {
            // Do nothing
         } catch (HypervisorObjectNotFoundException e) {
            logger.info("Tag with id " + id + "is not found");
         } catch (HypervisorConnectionException e) {
            throw e;
         } catch (ForbiddenException e) {
            throw new HypervisorTagForbiddenException(this,
                  "Failed to get tag categories, forbidden.", e);
         } catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e,
                  HypervisorTagGetException.class);
         }
      }
      return categories;
   }

   /**
    * Returns encoded keys built from the raw tag ids without loading the tags, so it makes one
    * request whatever the tag count.
    */
   public List<String> getListOfTagsKeys() {
      if (!supportCis)
         return Collections.emptyList();

      List<String> tagsKeys = new ArrayList<String>();
      List<String> tagIds = connection.<String> getObjectList("tag",
         String.class);
      for (String id : tagIds) {
         tagsKeys.add(VMwareUtil.encodeKey(this, id));
      }
      return tagsKeys;
   }

   /**
    * Loads all categories through getTagCategories and returns the one with an equal key, or null.
    */
   public HypervisorTagCategory getTagCategory(String key) {
      if (!supportCis)
         return null;

      if (key == null)
         return null;

      try {
         Collection<HypervisorTagCategory> categories = getTagCategories();
         for (HypervisorTagCategory category : categories) {
            if (key.equals(category.getKey()))
               return category;
         }
         return null;
      } catch (ForbiddenException e) {
         throw new HypervisorTagForbiddenException(this,
               "Failed to get tag category, forbidden.", e);
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorTagGetException.class);
      }
   }

   /**
    * Asks the tag-association service for the objects attached to the tag with this URN.
    */
   private List<VMwareCisObject> getCisObjectsByTag(String tagUrn) {
      return connection.getAssociatedObjects("tag-association",
         tagUrn, "list-attached-objects", null, VMwareCisObject.class);
   }

   /**
    * Resolves ids in order and skips any that fail. A failure whose message contains "Status Code:
    * 503" stops the loop and returns the tags resolved so far, with a job-log warning. So with
    * five ids and a 503 on the third, two tags come back.
    */
   private List<HypervisorTag> getTagsByIds(List<String> ids) {
      List<HypervisorTag> tags = new ArrayList<HypervisorTag>();
      for (String id : ids) {
         HypervisorTag tag = null;
         try {
            tag = getTagByUrn(id);
         } catch (Exception e) {
            logger.info("Skipping tag with Id " + id
                  + " exception ocured while getting value." + e);
            String errorMessage = e.getMessage();
            if (errorMessage != null && errorMessage.contains("Status Code: 503")) {
               LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                     "Service is unavailable because Vcenter Cap limit has reached or server is down on the vcenter");
               return tags;
            }
            continue;
         }
         tags.add(tag);
      }
      return tags;
   }

   /**
    * Asks which tag ids are attached to the given CIS object, then resolves them with the same
    * skip rules.
    */
   private List<HypervisorTag> getTagsByCisObject(VMwareCisObject obj) {
      List<String> tagIds = connection.getAssociatedObjects("tag-association",
         null, "list-attached-tags", obj, String.class);
      return getTagsByIds(tagIds);
   }

   /**
    * Maps the MOR value of each object attached to the tag to its type; if two objects share a
    * value, the later type wins.
    */
   public Map<String, String> getTagAssociatedObjectReferences(HypervisorTag tag) {
      if (!supportCis)
         return Collections.emptyMap();

      Map<String, String> morTypePair = new HashMap<String, String>();
      logger.debug("DEBUG:::SUP-413:::Tag name:" + tag.getName() + " Tag Urn" + tag.getUrn());
      List<VMwareCisObject> cisObjects = getCisObjectsByTag(tag.getUrn());
      for (VMwareCisObject cisObject : cisObjects) {
         morTypePair.put(cisObject.getId(), cisObject.getType());
      }
      return morTypePair;
   }

   /**
    * Turns the caller's object id into a managed object reference through the loader for the
    * class's vSphere type, then asks CIS for its tags. Unknown classes and types without a loader
    * return an empty list instead of failing.
    */
   public <T extends HypervisorObject> Collection<HypervisorTag> getObjectAssociatedTags(
         String id,
         Class<T> clazz) {
      if (!supportCis)
         return Collections.emptyList();

      ServiceInstance si = null;

      try {
         si = getServiceInstance();
         String type = tagAttachedTypes.get(clazz);
         if (type == null) {
            return new ArrayList<HypervisorTag>();
         }
         ManagedObjectLoader<?, ?> mol = VMwareUtil.getLoader(type, this, si);
         if (mol == null) {
            return new ArrayList<HypervisorTag>();
         }
         ManagedEntity object = mol.getManagedObject(id);
         ManagedObjectReference mor = object.getMOR();

         // CIS identifies an object by its MOR value together with its MOR type.
         VMwareCisObject obj = new VMwareCisObject(mor.getVal(), mor.getType());
         return getTagsByCisObject(obj);
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorTagGetException.class);
      } finally {
         logout(si);
      }
   }

   /**
    * Makes two requests, one for the tag and one for its category by the tag's category id, so
    * each returned tag carries a category wrapper.
    */
   private HypervisorTag getTagByUrn(String tagUrn) {
      Tag tag = connection.<Tag> getObject("tag", tagUrn, null, Tag.class);
      TagCategory category = connection.<TagCategory> getObject("category",
         tag.getCategoryId(), null, TagCategory.class);
      VMwareTagCategory tagCategory = new VMwareTagCategory(this, category);
      return new VMwareTag(tagCategory, tag);
   }

   /**
    * Turns the caller's category key into its URN by overwriting categoryId on the params object
    * passed in, then creates the tag. The tag is then reloaded by the returned URN so the result
    * has the server-side fields. A null URN from the create call is reported as a create failure.
    */
   public HypervisorTag createTag(HypervisorTagCreateParams createParams) {
      try {
         HypervisorTagCategory category = getTagCategory(createParams
               .getCategoryId());
         createParams.setCategoryId(category.getUrn());
         String tagUrn = connection.createObject("tag", createParams,
            Tag.class);
         if (tagUrn == null) {
            throw new HypervisorObjectCreateException(this, "Failed to create tag: "
                  + createParams.getName(), null);
         }
         return getTagByUrn(tagUrn);
      } catch (ForbiddenException e) {
         throw new HypervisorTagForbiddenException(this,
               "Failed to create tag, forbidden.", e);
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorObjectCreateException.class);
      }
   }

   private HypervisorTagCategory getTagCategoryByUrn(String categoryUrn) {
      TagCategory category = connection.<TagCategory> getObject("category",
         categoryUrn, null, TagCategory.class);
      return new VMwareTagCategory(this, category);
   }

   /**
    * Creates the category and reloads it by URN. Connection errors pass through unchanged; other
    * errors become create failures.
    */
   public HypervisorTagCategory createTagCategory(
         HypervisorTagCategoryCreateParams createParams) {
      try {
         String categoryUrn = connection.createObject("category",
            createParams, TagCategory.class);
         if (categoryUrn == null) {
            throw new HypervisorObjectCreateException(this,
                  "Failed to create tag category: " + createParams.getName(), null);
         }
         return getTagCategoryByUrn(categoryUrn);
      } catch (HypervisorConnectionException e) {
         throw e;
      } catch (ForbiddenException e) {
         throw new HypervisorTagForbiddenException(this,
               "Failed to create tag category, forbidden.", e);
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorObjectCreateException.class);
      }
   }

   /**
    * Matches the requested keys against all current tags and returns their URNs. Keys with no tag
    * are dropped silently, and a key listed twice yields its URN twice.
    */
   private List<String> getTagUrnsFromKeys(List<String> tagIds) {
      List<String> urns = new ArrayList<String>();
      Collection<HypervisorTag> tags = getTags();
      for (HypervisorTag tag : tags) {
         for (String tagId : tagIds) {
            // compare tag moRefs with tag ID's given
            if (tagId.equals(tag.getKey())) {
               urns.add(tag.getUrn());
            }
         }
      }
      return urns;
   }

   /**
    * Attaches tags one at a time and keeps going when one attach fails, logging a job warning for
    * it. The object is then reloaded through the loader so the returned instance reflects the new
    * tags. The unchecked cast relies on that loader returning the requested class.
    */
   @SuppressWarnings("unchecked")
   public <T extends HypervisorObject> T attachTagsToObject(List<String> tagIds,
         String id,
         Class<T> clazz) {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         String type = tagAttachedTypes.get(clazz);
         if (type == null) {
            return null;
         }
         ManagedObjectLoader<?, ?> mol = VMwareUtil.getLoader(type, this, si);
         if (mol == null) {
            return null;
         }
         ManagedEntity object = mol.getManagedObject(id);
         ManagedObjectReference mor = object.getMOR();

         VMwareCisObject obj = new VMwareCisObject(mor.getVal(), mor.getType());
         List<String> tagUrnIds = getTagUrnsFromKeys(tagIds);
         for (String tagId : tagUrnIds) {
            try {
               VMwareCisAttachParams params = new VMwareCisAttachParams(obj,
                     tagId);
               connection.actionAssociatedObjects("tag-association", tagId,
                  "attach", params);
            } catch (Exception e) {
               logger.info("Error", e);
               LogUtil.jobLogWarn(logger, LogMessages.FAILED_TO_ATTACH_TAG_ID, tagId);
            }
         }

         return (T) mol.getObject(mor);
      } catch (ForbiddenException e) {
         throw new HypervisorTagForbiddenException(this,
               "Failed to attach tag, forbidden.", e);
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorTagAttachException.class);
      } finally {
         logout(si);
      }
   }

   /**
    * Refreshes the SPBM client with the current session before asking, since the shared session
    * may have been rebuilt; any failure returns null.
    */
   public String getVmProfileId(String vmMor) {
      if (spbmClient == null)
         return null;

      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         spbmClient.update(si);
         PbmProfileId profileId = spbmClient.getVmProfileId(vmMor);
         return profileId.getUniqueId();
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Same as getVmProfileId, for one disk identified by its device key.
    */
   public String getVmDiskProfileId(String vmMor, int diskKey) {
      if (spbmClient == null)
         return null;

      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         spbmClient.update(si);
         PbmProfileId profileId = spbmClient.getVmDiskProfileId(vmMor, diskKey);
         return profileId.getUniqueId();
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Finds storage policies that use encryption. The first pass collects the unique ids of
    * data-service policies whose line of service is ENCRYPTION. The second pass keeps requirement
    * profiles whose sub-profile capabilities reference one of those ids. Versions before 6.5, no
    * SPBM client, or any error give an empty list.
    */
   public Collection<VmStorageProfile> getVmEncProfiles() {
      if (!getVCenterInfo().isVersionGreaterOrEqual(6, 5))
         return Collections.emptyList();

      if (spbmClient == null)
         return Collections.emptyList();

      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         spbmClient.update(si);

         PbmProfileId[] ids = spbmClient.getProfileIds("DATA_SERVICE_POLICY");
         PbmProfile[] profiles = spbmClient.getProfiles(ids);
         Set<String> encModIds = new HashSet<String>();
         for (PbmProfile profile : profiles) {
            if (profile instanceof PbmCapabilityProfile) {
               if ("ENCRYPTION".equals(
                  ((PbmCapabilityProfile)profile).getLineOfService()))
                  encModIds.add(profile.getProfileId().getUniqueId());
            }
         }

         List<VmStorageProfile> encProfiles = new ArrayList<VmStorageProfile>();
         ids = spbmClient.getProfileIds("REQUIREMENT");
         profiles = spbmClient.getProfiles(ids);
         for (PbmProfile profile : profiles) {
            if (profile instanceof PbmCapabilityProfile) {
               PbmCapabilityConstraints constraints = ((PbmCapabilityProfile)profile).getConstraints();
               if (constraints instanceof PbmCapabilitySubProfileConstraints) {
                  PbmCapabilitySubProfile[] subProfiles = ((PbmCapabilitySubProfileConstraints) constraints)
                        .getSubProfiles();
                  for (PbmCapabilitySubProfile subProfile : subProfiles) {
                     PbmCapabilityInstance[] capabilities = subProfile.getCapability();
                     for (PbmCapabilityInstance capInst : capabilities) {
                        // A profile is added once per matching capability, so a profile with two
                        // matching capabilities appears twice.
                        if (encModIds.contains(capInst.getId().getId())) {
                           VmStorageProfile vmProfile = new VmStorageProfile(profile
                                 .getProfileId()
                                 .getUniqueId(),
                                 profile.getName(),
                                 profile.getDescription());
                           encProfiles.add(vmProfile);
                        }
                     }
                  }
               }
            }
         }
         return encProfiles;
      } catch (Exception e) {
         return Collections.emptyList();
      }
   }

   /**
    * Returns a new migrator bound to this server on each call.
    */
   public VmMigrator getVmMigrator() {
      return new VCenterVmMigrator(this);
   }

   public boolean supportsFolder() {
      return true;
   }

   public String getNicAddressType() {
      return "Assigned";
   }

   public boolean supportsStaticDvs() {
      return true;
   }

   /**
    * Catches Throwable, so errors from the file mover are also reported as VM reconfiguration
    * failures.
    */
   public HypervisorCopyVmFilesTask copyVmFiles(HypervisorVirtualMachineCopyFilesSpec spec) {
      ServiceInstance si = null;
      try {
         si = getServiceInstance();
         FileMover fileMover = new FileMover(this, si, spec);
         return fileMover.move();
      } catch (Throwable e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorVMReconfException.class);
      } finally {
         logout(si);
      }
   }

   public ExecutorService getFileCopyThreadPool() {
      return this.fileCopyThreadPool;
   }

   public boolean isVCenter() {
      return true;
   }

   public String getVersion() {
      return vCenterInfo.getVersion();
   }

   public String getBuild() {
      return vCenterInfo.getBuild();
   }

   public String getApiVersion() {
      return vCenterInfo.getApiVersion();
   }

   /**
    * Uses getManagementServer() for the session, loader, cache and logout, and returns a copy of
    * the cached networks.
    */
   public Collection<HypervisorNetwork> getNetworks() {
      ServiceInstance si = null;
      try {
         si = getManagementServer().getServiceInstance();
         VMwareNetworkLoader mol = new VMwareNetworkLoader(getManagementServer(), si);
         return new ArrayList<HypervisorNetwork>(getManagementServer().cache()
               .get(mol));
      } catch (Exception e) {
         throw VMwareException.getHypervisorException(this, e,
               HypervisorNetworkGetException.class);
      } finally {
         getManagementServer().logout(si);
      }
   }

   /**
    * A null MOR gives null without taking the lock. Otherwise, under the same lock, returns the
    * datacenter stored by setDatacenterByHostMor.
    */
   public Datacenter getDatacenterByHostMor(ManagedObjectReference hostMor) {
      if (hostMor == null) {
         return null;
      }
      synchronized (hostMorDatacenterMap) {
         return hostMorDatacenterMap.get(hostMor.getVal());
      }
   }

   /**
    * Stores under the MOR value string; a second call for the same host replaces the earlier
    * datacenter.
    */
   public void setDatacenterByHostMor(ManagedObjectReference hostMor,
         Datacenter datacenter) {
      synchronized (hostMorDatacenterMap) {
         hostMorDatacenterMap.put(hostMor.getVal(), datacenter);
      }
   }

   public boolean supportsVmStreamingRestore() {
      return true;
   }

   /**
    * Marks the VM info as VMC or not before building the proxy. Then loads the target datacenter
    * by key on a session and passes both to the restore proxy factory. A site with no enabled
    * proxy becomes a site-specific exception carrying that site; other failures become a generic
    * proxy-get exception.
    */
   @Override
   public VMwareRestoreProxy getRestoreProxy(HypervisorRestoreProxy.VmInfo vmInfo, HypervisorBackupVmUpdater updater) {
      boolean isVmc = getManagementServer().isVmcOnAws();
      vmInfo.setVmc(isVmc);
      ServiceInstance si = null;
      try {
         si = getManagementServer().getServiceInstance();
         VMwareDatacenterLoader mol = new VMwareDatacenterLoader(this, si);
         Datacenter datacenter = mol.getManagedObject(vmInfo.getDatacenterKey());
         return new VMwareRestoreProxy(getManagementServer(), RestoreProxyFactory.create(vmInfo, vadpProxyFactory,
               preferenceServiceFactory, vsphereProvider, si, datacenter, updater));
      } catch (VadpProxyNoEnabledForSiteException e) {
         throw new HypervisorProxyGetSiteException(this, "Failed to get restore proxy, none on site", e, e.getSite());
      } catch (Exception e) {
         throw new HypervisorProxyGetException(this, "Failed to get restore proxy", e);
      } finally {
         getManagementServer().logout(si);
      }
   }

   /**
    * Maps each host's hostname to its IP addresses and sends the map to the proxy service for the
    * given proxy; hosts that share a hostname keep only the last one's addresses.
    */
   public void updateEsxHostnameMappingForRestoreProxy(String proxyId) {
      logger.info("Updating ESx hostname mapping for restore proxy");
      Collection<HypervisorHost> hosts = getHosts();
      VadpProxy proxyService = vadpProxyFactory.getService();
      Map<String, Collection<String>> hostnameIpMap = new HashMap<String, Collection<String>>();
      for (HypervisorHost hvh : hosts) {
         hostnameIpMap.put(hvh.getHostname(), hvh.getIpAddresses());
      }
      proxyService.updateEsxHostnameMappingForProxy(hostnameIpMap, proxyId);
   }

   private static final Logger logger = LoggerFactory.getLogger(VMwareManagementServer.class);
   public static final String VMC_ON_AWS_DOMAIN = "vmwarevmc.com";
   public static final String CLOUD_TYPE_VMCAWS = "vmcaws";

   /**
    * Checks whether the lower-cased, trimmed name ends with the VMC domain constant. If so the
    * result is "vmcaws" whatever the original case; otherwise it is null. Since getName falls back
    * to the host, the configured host decides when vCenterInfo has no name.
    */
   @Override
   public String getCloudType() {
      String cloudType = null;
      if (getName().toLowerCase().trim().endsWith(VMC_ON_AWS_DOMAIN)) {
         cloudType = CLOUD_TYPE_VMCAWS;
      }
      return cloudType;
   }

   /**
    * Increments the shared counter, and the first holder starts the probe thread. Callers must
    * balance each call with close, for example with try-with-resources or the static close.
    */
   public KeepAlive keepAlive() {
      this.keepAlive.inc();
      return this.keepAlive;
   }

   /**
    * Null-safe close that swallows errors, for use in finally blocks.
    */
   public static void close(KeepAlive keepAlive) {
      if (keepAlive == null)
         return;

      try {
         keepAlive.close();
      } catch (Exception e) {
      }
   }

   /**
    * Reference-counted keep-alive. While at least one holder has it open, a background thread
    * calls checkConnection about every five minutes, so the shared session is rebuilt if it has
    * died.
    */
   public class KeepAlive implements AutoCloseable {
      private Thread thread;
      private int count;

      private KeepAlive() {
      }

      /**
       * The thread is joined outside the monitor. loop holds this monitor except while waiting, so
       * joining inside a synchronized method would stop it from finishing.
       */
      @Override
      public void close() throws Exception {
         Thread thread = dec();

         if (thread != null) {
            try {
               thread.join();
            } catch (InterruptedException e) {
               // shall never be thrown
            }
         }
      }

      /**
       * The first inc after the count reached zero creates a new thread with count 1; later calls
       * only increment. Exceptions that escape loop end the thread without a log.
       */
      public synchronized void inc() {
         if (this.thread == null) {
            this.count = 1;
            this.thread = new Thread(new Runnable() {
               @Override
               public void run() {
                  try {
                     loop();
                  } catch (Exception e) {
                  }
               }
            });
            this.thread.start();
         } else
            ++this.count;
      }

      /**
       * Clamps the count at zero, so extra closes do nothing. When the count reaches zero it
       * clears thread and wakes loop so it can exit, and returns the old thread for joining.
       * Otherwise it returns null.
       */
      private synchronized Thread dec() {
         --this.count;
         if (this.count <= 0) {
            this.count = 0;
            if (this.thread != null) {
               Thread joinThread = this.thread;
               this.thread = null;
               notifyAll();

               return joinThread;
            }
         }

         return null;
      }

      /**
       * wait releases the monitor, so inc and dec can run while the thread sleeps; 300000 ms is
       * five minutes. After waking, the count decides between exiting and probing. checkConnection
       * runs with this monitor held.
       */
      private synchronized void loop() {
         while (true) {
            try {
               wait(300000);
            } catch (InterruptedException e) {
               // ignore
            }

            if (this.count <= 0)
               break;

            checkConnection();
         }
      }
   }

   public boolean supportsHostThreshold() {
      return true;
   }
   
   /**
    * Logs in as the admin on a separate session to inspect another user's permissions.
    * createConnection stores its session in si, so the previous shared session is put back at
    * once. The admin session is logged out in finally.
    */
   public Map<String, Boolean> checkUserPermissions(
         String verifyUsername,
         String adminUsername,
         String adminPassword) {
      ServiceInstance previousSi = this.si;
      ServiceInstance asi = createConnection(adminUsername, adminPassword);
      this.si = previousSi;
      try {
         Map<String, Boolean> userPermissions = validateUserPermissions(asi, verifyUsername);
         return userPermissions;
      } finally {
         VMwareUtil.logout(asi);
      }
   }

   /**
    * Maps the display name of each required privilege to whether the user holds it through any
    * role, directly or through one of their groups. Failures are logged and wrapped as a
    * permission-validation exception.
    */
   private Map<String, Boolean> validateUserPermissions(ServiceInstance asi, String verifyUsername) {
      Map<String, Boolean> permissionsMap = new HashMap<String, Boolean>();
      List<String> missingPermissions = new ArrayList<String>();
      List<String> userPermissions = new ArrayList<String>();
      try {
         AuthorizationManager am = asi.getAuthorizationManager();
         ElementDescription[] privDesc = am.getDescription().getPrivilege();
         ElementDescription[] privGroupDesc = am.getDescription().getPrivilegeGroup();
         AuthorizationPrivilege[] privList = am.getPrivilegeList();
         AuthorizationRole[] allRoles = am.getRoleList();
         List<String> userGroups = new ArrayList<String>();
         String baseUsername = getUserFromADString(verifyUsername);
         UserDirectory ud = asi.getUserDirectory();

         // Collects the user's groups across all domains as "domain\group" strings, matching the
         // principal format of permissions. A failure in one domain is logged, and the other
         // domains are still searched.
         for (String domain : ud.getDomainList()) {
            try {
               if (domain != null && !domain.isEmpty()) {
                  UserSearchResult[] domainUserGroups = ud.retrieveUserGroups(domain, "", null, baseUsername, false, false, true);
                  for (UserSearchResult dug : domainUserGroups) {
                     userGroups.add(domain + "\\" + dug.getPrincipal());
                  }
               }
            } catch (Exception e) {
               logger.info("Failed to get user groups ", e);
            }
         }

         for (AuthorizationRole role : allRoles) {
            Permission[] perms = am.retrieveRolePermissions(role.getRoleId());
            if (perms != null) {
               for (Permission perm : perms) {
                  // A principal matches either by its base name, compared case-insensitively after
                  // stripping domain parts, or exactly against the group list. Only privileges in
                  // the required list are recorded, each once.
                  if (getUserFromADString(perm.getPrincipal()).equalsIgnoreCase(baseUsername) || userGroups.contains(perm.getPrincipal())) {
                     for (String privilege : role.getPrivilege()) {
                        if (VMWareRequiredPermissions.permissionList.contains(privilege) && !userPermissions.contains(privilege)) {
                           userPermissions.add(privilege);
                        }
                     }
                  }
               }
            }
         }

         for (String permission : VMWareRequiredPermissions.permissionList) {
            if (!userPermissions.contains(permission)) {
               missingPermissions.add(permission);
            }
         }

         // Builds labels as "<group label> - <privilege label>": a privilege in group G with label
         // P gives "G - P". If the group label is not found, only P remains. A privilege missing
         // from the server's privilege list gets no entry.
         for (String permission : userPermissions) {
            String permissionName = "";
            for (AuthorizationPrivilege priv : privList) {
               if (priv.getPrivId().equals(permission)) {
                  for (ElementDescription pgd : privGroupDesc) {
                     if (pgd.getKey().equals(priv.getPrivGroupName())) {
                        permissionName = permissionName + pgd.getLabel() + " - ";
                        break;
                     }
                  }
                  for (ElementDescription pd : privDesc) {
                     if (pd.getKey().equals(priv.getPrivId())) {
                        permissionName = permissionName + pd.getLabel();
                        break;
                     }
                  }
                  permissionsMap.put(permissionName, true);
                  break;
               }
            }
         }

         // Missing privileges use the same labels with false. This pass runs second, so when two
         // labels clash, false wins.
         for (String permission : missingPermissions) {
            String permissionName = "";
            for (AuthorizationPrivilege priv : privList) {
               if (priv.getPrivId().equals(permission)) {
                  for (ElementDescription pgd : privGroupDesc) {
                     if (pgd.getKey().equals(priv.getPrivGroupName())) {
                        permissionName = permissionName + pgd.getLabel() + " - ";
                        break;
                     }
                  }
                  for (ElementDescription pd : privDesc) {
                     if (pd.getKey().equals(priv.getPrivId())) {
                        permissionName = permissionName + pd.getLabel();
                        break;
                     }
                  }
                  permissionsMap.put(permissionName, false);
                  break;
               }
            }
         }
         return permissionsMap;
      } catch (Exception e) {
         logger.info("error validating permissions", e);
         throw VMwareException.getHypervisorException(this, e,
               HypervisorValidatePermissionsException.class);
      }
   }
   
   private static String getUserFromADString(String user) {
      if (user.split("\\\\").length > 1)
         return user.split("\\\\")[1];
      else if (user.split("@").length > 1)
         return user.split("@")[0];
      else
         return user;
   }


   /*
    * TOFU will cause issue if it's concurrent run in multiple threads at same time. So need synchronize it.
    * Although we check the certificate reference when initialize VMwareManagementServer,
    * the threads have same hypervisor info in memory and may all pass the checking and run TOFU.
    * performTofu() works with getTofuLock() and removeTofuLock()
    * During TOFU, HypervisorConnectionInfo.certificate is set in memory with SPP UploadCertifficate/UpdateHypervisor APIs. 
    */
   private TofuSyncObj getTofuLock(String hypervisorId) {
      // The map is a plain HashMap, so lookups and inserts happen under its own lock. A new entry
      // starts as NotStart.
      TofuSyncObj obj;
      synchronized (tofuLocks) {
         TofuSyncObj syncObj = tofuLocks.get(hypervisorId);
         if (syncObj == null) {
            syncObj = new TofuSyncObj();
            syncObj.setConcurrentTofuStatus(TofuStatus.NotStart);
            tofuLocks.put(hypervisorId, syncObj);
         }
         obj = syncObj;
      }
      return obj;
   }

   /**
    * Every thread calls this in performTofu's finally, so the entry can be removed while queued
    * threads still hold the object. A thread that arrives later gets a fresh NotStart entry and
    * checks the stored hypervisor again.
    */
   private void removeTofuLock(String hypervisorId) {
      synchronized (tofuLocks) {
         tofuLocks.remove(hypervisorId);
      }
   }

   /**
    * Pins the vCenter certificate for this hypervisor on first use, and returns at once when there
    * is no id or a certificate link already exists. Under the per-id lock it either reuses another
    * thread's result, or takes the certificate from the reloaded hypervisor record, or downloads,
    * uploads and links it. It records Done or Failed for the waiting threads.
    */
   private void performTofu() {
      if (connectionInfo.getId() == null || connectionInfo.getId().isEmpty()
            || (connectionInfo.getCertificate() != null && connectionInfo.getCertificate().getHref() != null
                  && !connectionInfo.getCertificate().getHref().isEmpty())) {
         return;
      }

      try {
         TofuSyncObj tofuLock = getTofuLock(connectionInfo.getId());

         ObjWithHref uploadedCertLink = null;
         synchronized (tofuLock) {
            try {
               // A failure recorded by an earlier thread is rethrown with its message instead of
               // retrying the download while the entry exists.
               if (tofuLock.getConcurrentTofuStatus() == TofuStatus.Failed) {
                  logger.info("Concurrent TOFU failed. Skip TOFU for now.");
                  throw new HypervisorConnectionException(this, tofuLock.getErrMsg());
               } else if (tofuLock.getConcurrentTofuStatus() == TofuStatus.Done) {
                  // TOFU done in concurrently thread. Directly set the TOFU result to connectionInfo.
                  logger.info("Concurrent TOFU done.");
                  connectionInfo.setCertificate(tofuLock.getCertificate());
               } else {
                  // Check whether TOFU is done by another thread before this thread gets lock. Reload
                  // the hypervisor and check if the certificate is valid and up-to-date
                  logger.info("There isn't any concurrent TOFU done, run TOFU.");
                  // Another thread may have finished TOFU and removed its lock entry before this
                  // one got here, so the stored record is checked before doing the work again.
                  SppRestClient.HypervisorResp hypervisorReloaded = sppRestClient.getHypervisor(connectionInfo.getId());

                  if (hypervisorReloaded != null && hypervisorReloaded.isCertificateValid()) {
                     logger.info("TOFU already done in previous thread.");
                     connectionInfo.setCertificate(hypervisorReloaded.getCertificate());
                     // Save the loaded certificate for following threads.
                     tofuLock.setCertificate(hypervisorReloaded.getCertificate());
                     tofuLock.setConcurrentTofuStatus(TofuStatus.Done);
                  } else {
                     logger.info("Run TOFU");
                     long startTime = System.currentTimeMillis();

                     // Get VCenter certificate string with rootCa
                     String certBody = VmwareCisConnection.getVCenterCertificate("https://" + connectionInfo.getHost());
                     if (certBody == null || certBody.isEmpty()) {
                        String msg = "Download certificate for " + connectionInfo.getHost() + " failed.";
                        logger.info(msg);
                        throw new HypervisorConnectionException(this, msg);
                     }

                     // Save certificate into SPP DB
                     String certName = connectionInfo.getHost() + "_" + UUID.randomUUID().toString();
                     uploadedCertLink = sppRestClient.uploadCertificate(certName, certBody);
                     // Update hypervisor with certificate reference
                     if (!sppRestClient.updateHypervisorForTofu(connectionInfo.getId(), uploadedCertLink)) {
                        logger.info("updateHypervisorForTofu() failed.");
                        throw new HypervisorConnectionException(this, "TOFU - update hypervisor failed.");
                     }
                     connectionInfo.setCertificate(uploadedCertLink);
                     // Save uploadedCertLink to tofuLock.certLink for other threads.
                     tofuLock.setCertificate(uploadedCertLink);
                     // Mark TOFU as done for other threads.
                     tofuLock.setConcurrentTofuStatus(TofuStatus.Done);
                     // Cleared after success, so the catch below does not delete a certificate the
                     // hypervisor now references.
                     uploadedCertLink = null;
                     logger.info("TOFU succeeded.");
                     long timeUsage = System.currentTimeMillis() - startTime;
                     logger.info("TOFU time usage: " + timeUsage + " ms.");
                  }
               }
            } catch (Exception e) {
               // Keeps the first recorded error message, so later threads see the original cause.
               if (tofuLock.getConcurrentTofuStatus() == TofuStatus.Failed) {
                  // Do nothing
               } else {
                  tofuLock.setConcurrentTofuStatus(TofuStatus.Failed);
                  tofuLock.setErrMsg(e.getMessage());
               }
               logger.info("TOFU failed. Exception: " + e.getMessage());
               // The uploaded certificate is deleted when it was uploaded but the hypervisor
               // update then failed or threw.
               if (uploadedCertLink != null && uploadedCertLink.getHref() != null) {
                  sppRestClient.deleteCertifficate(uploadedCertLink.getHref());
               }
               throw new HypervisorConnectionException(this,
                     "TOFU failed. Got exception: " + e.getMessage(), e);
            }
         }
      } catch (Exception ex) {
         throw ex;
      } finally {
         // The lock entry is removed on success and on failure alike.
         removeTofuLock(connectionInfo.getId());
      }
   }
}
