/*
 * Registers, reads, updates, deletes and connection-tests application servers, checking
 * permissions through the rbac helper before it touches the ApplicationServerStore. Create and
 * update follow the same path. They build or patch an ApplicationServer, convert it into an
 * ApplicationServerObject with decrypted OS and application credentials, and find the matching
 * ApplicationServerConfig in the supported-type collection. That config must validate the server
 * before anything is saved. Testing reuses the same conversion, can also locate the server's VM
 * through the Vsphere record, and passes both to the config's connectAndValidate. Failures from a
 * config are rethrown as AppServerTestException carrying the host address.
 */
package com.seldevel.ecx.api.applicationserver.domain;

import com.seldevel.ecx.api.applicationserver.exception.ApplicationServerDuplicateHostException;
import com.seldevel.ecx.api.applicationserver.exception.ApplicationServerInvalidArgumentException;
import com.seldevel.ecx.api.applicationserver.exception.ApplicationServerInvalidNameException;
import com.seldevel.ecx.api.applicationserver.resource.ApplicationServerTypeResource;
import com.seldevel.ecx.api.applicationserver.type.ApplicationCredential;
import com.seldevel.ecx.api.applicationserver.type.ApplicationCredentialCreateParams;
import com.seldevel.ecx.api.applicationserver.type.ApplicationServerCreateParams;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerCredential;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerObject;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerTestResult;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationVmObject;
import com.seldevel.ecx.serviceprovider.common.application.exception.AppServerTestException;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerConnectException;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.job.AddToCatJob;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.commons.type.KeyWithHref;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dao.IdentityKeyDAO;
import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.VsphereDAO;
import com.syncsort.dp.xsb.persistence.dto.IdentityKeyDTO;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;
import com.syncsort.dp.xsb.persistence.dto.VsphereDTO;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.CredentialWithHRef;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereSessionReq;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

public class ApplicationServerRegistar {
   private static final String SQL = "sql";
   public static final String ORACLE = "oracle";
   public static final String DOT = ".";
   /**
    * Pairs with INTERSYSTEMSDATABASE; getApplicationServerTypes uses the same texts as literals to
    * merge matching display names into one label.
    */
   public static final String INTERSYSTEMS = "InterSystems";
   public static final String INTERSYSTEMSDATABASE = "InterSystems Database";

   /**
    * Holds the persisted servers. Every read, create, update and delete here goes through it, and
    * it also verifies site ids and supplies the default site.
    */
   @Autowired
   private ApplicationServerStore applicationServerStore;
   /**
    * assertRegisterPermission and assertPermission guard the entry points, hasPermission only
    * filters listAll, and giveOwnershipPermissions runs after a new server is stored.
    */
   @Autowired
   private ApplicationServerRbac rbac;
   /**
    * Passed to AddToCatJob when a newly created server is to be added to a catalog job.
    */
   @Autowired
   private RestTemplate restTemplate;
   /**
    * Opens a native admin session for the catalog job calls in create; that session is deleted in
    * a finally block.
    */
   @Autowired
   private AuthService authService;
   /**
    * Handed to AddToCatJob.addNode together with the newly stored server.
    */
   @Autowired
   private SiteDAO siteDAO;
   /**
    * Read in getCred by the numeric id taken from the end of an OS or application user href.
    */
   @Autowired
   private IdentityUserDAO identityUserDAO;
   
   /**
    * Read by the numeric id taken from the end of an OS key href, so that the private key can be
    * fetched and decrypted.
    */
   @Autowired
   private IdentityKeyDAO identityKeyDAO;
   
   /**
    * Read by a server's numeric vsphereId to get the host, port, SSL flag and user for the VM
    * lookup.
    */
   @Autowired
   private VsphereDAO vsphereDAO;
	
   /**
    * Opens a session and searches for VMs by IP address in getVMInformationBasedOnVCenter.
    */
   @Autowired
   private VsphereClient vClient;
   
   /**
    * Every known ApplicationServerConfig. It also serves as the lock for both type lookups, so it
    * must be set before getApplicationServerTypes or getApplicationServerByType is called, since
    * synchronizing on null throws.
    */
   private Collection<ApplicationServerConfig> supportedApplicationServers;

   /**
    * Stores the given reference as is, so later changes that callers make to that collection are
    * seen by the lookups here.
    */
   public void setSupportedApplicationServers(Collection<ApplicationServerConfig> supportedApplicationServers) {
       this.supportedApplicationServers = supportedApplicationServers;
   }


   private static final Logger logger = LoggerFactory.getLogger(ApplicationServerRegistar.class);

   /**
    * Builds one type resource per supported config, in the collection's iteration order. Several
    * configs whose display names contain the INTERSYSTEMS text produce entries with the same label
    * and different type values.
    */
   public List<ApplicationServerTypeResource> getApplicationServerTypes() {
      List<ApplicationServerTypeResource> types = new ArrayList();
      // Locking the collection stops this iteration from interleaving with any other code that
      // synchronizes on it.
      synchronized(this.supportedApplicationServers) {
         Iterator iterator = this.supportedApplicationServers.iterator();

         while(iterator.hasNext()) {
            ApplicationServerConfig serverType = (ApplicationServerConfig)iterator.next();
            ApplicationServerTypeResource resource = new ApplicationServerTypeResource();
            resource.setApplicationServerType(serverType.getSupportedType());
            // The contains check is case-sensitive. Any display name that includes the
            // INTERSYSTEMS text is shown as the INTERSYSTEMSDATABASE label, and all other names
            // pass through unchanged.
            if (!serverType.getDisplayName().contains("InterSystems")) {
               resource.setDisplayName(serverType.getDisplayName());
            } else {
               resource.setDisplayName("InterSystems Database");
            }

            types.add(resource);
         }

         return types;
      }
   }

   /**
    * Returns the first config, in iteration order, whose acceptsType accepts the given type. If no
    * config accepts it, this throws ApplicationServerInvalidArgumentException with the type in the
    * message, so callers never receive null.
    */
   public ApplicationServerConfig getApplicationServerByType(String type) {
      synchronized(this.supportedApplicationServers) {
         Iterator iterator = this.supportedApplicationServers.iterator();

         ApplicationServerConfig serverType;
         // hasNext is checked before each next, so an empty collection throws at once without
         // acceptsType ever being called.
         do {
            if (!iterator.hasNext()) {
               ApplicationServerInvalidArgumentException ex = new ApplicationServerInvalidArgumentException("Application Type :\"" + type + "\" is not supported");
               throw ex;
            }

            serverType = (ApplicationServerConfig)iterator.next();
         } while(!serverType.acceptsType(type));

         return serverType;
      }
   }

   /**
    * Rejects a new registration when any server the caller can see already has the same name,
    * ignoring case, or resolves to the same IP address. The exception carries a label derived from
    * the application type.
    */
   private void checkForDuplicateHost(ApplicationServerCreateParams param) {
      // Label examples: 'ORACLE' gives 'Oracle', 'Sql' gives 'SQL', a null or empty type gives
      // 'Physical', and any other value such as 'osvolume' stays 'Unknown'.
      String type = "Unknown";
      String applicationType = param.getApplicationType();
      if (applicationType != null && !applicationType.isEmpty()) {
         if (applicationType.equalsIgnoreCase("oracle")) {
            type = "Oracle";
         } else if (applicationType.equalsIgnoreCase("sql")) {
            type = "SQL";
         }
      } else {
         type = "Physical";
      }

      // listAll filters by view permission, so only servers visible to the caller are compared
      // against the new one.
      List<ApplicationServer> servers = this.listAll();
      Iterator serverIterator = servers.iterator();

      // The outer loops never run a second time: the inner loop either throws or finishes, and the
      // method then returns.
      while(true) {
         while(true) {
            while(serverIterator.hasNext()) {
               ApplicationServer server = (ApplicationServer)serverIterator.next();
               // Name matching ignores case, so 'DbHost' and 'dbhost' collide. A null param name
               // never matches, because equalsIgnoreCase returns false for null.
               if (server.getName() != null && server.getName().equalsIgnoreCase(param.getName())) {
                  ApplicationServerDuplicateHostException ex2 = new ApplicationServerDuplicateHostException(type, server.getName());
                  throw ex2;
               }

               if (server.getHostAddress() != null && param.getHostAddress() != null) {
                  try {
                     InetAddress address = InetAddress.getByName(server.getHostAddress());
                     InetAddress address2 = InetAddress.getByName(param.getHostAddress());
                     if (address.getHostAddress().equalsIgnoreCase(address2.getHostAddress())) {
                        ApplicationServerDuplicateHostException ex = new ApplicationServerDuplicateHostException(type, param.getHostAddress());
                        throw ex;
                     }
                  } catch (UnknownHostException e) {
                     if (server.getHostAddress().equalsIgnoreCase(param.getHostAddress())) {
                        ApplicationServerDuplicateHostException ex = new ApplicationServerDuplicateHostException(type, param.getHostAddress());
                        throw ex;
                    }
                  }
               }
            }

            return;
         }
      }
   }

   /**
    * Names containing a dot are rejected: 'db1.local' fails and 'db1' passes. A null name passes.
    */
   public void checkServerName(String name) {
      if (name != null && name.contains(".")) {
         throw new ApplicationServerInvalidNameException(".");
      }
   }

   /**
    * Variant used for updates. It skips the server being updated and compares name and host
    * address only as text, ignoring case, without resolving addresses. Null values in the params
    * never match. The exception label is the application type exactly as the caller passed it.
    */
   private void checkForDuplicateOnUpdate(ApplicationServerCreateParams param, String appServerId, String type) {
      for (ApplicationServer server : this.listAll()) {
         if (appServerId.equals(server.getId())) {
            continue;
         }
         if (server.getName() != null && server.getName().equalsIgnoreCase(param.getName())) {
            throw new ApplicationServerDuplicateHostException(type, server.getName());
         }
         if (server.getHostAddress() != null && server.getHostAddress().equalsIgnoreCase(param.getHostAddress())) {
            throw new ApplicationServerDuplicateHostException(type, param.getHostAddress());
         }
      }
   }

   /**
    * Steps run in this order: resolve the site, check permission, check the inputs, validate
    * through the config, check duplicates and the name, persist, grant ownership, and optionally
    * start a catalog job. This method stores nothing if a request fails before the call to
    * applicationServerStore.create.
    */
   public ApplicationServer create(ApplicationServerCreateParams appServerCreateParams) {
      // A given site id is verified. Without one, the default site id is written back into the
      // params so that the permission check, the conversions and the stored server all use it.
      if (appServerCreateParams.getSiteId() != null) {
         this.applicationServerStore.verifySite(appServerCreateParams.getSiteId());
      } else {
         appServerCreateParams.setSiteId(this.applicationServerStore.getDefaultSiteId());
      }

      // Permission is checked against the resolved site, after any default has been filled in.
      this.rbac.assertRegisterPermission(appServerCreateParams.getSiteId());
      String hostAddress = appServerCreateParams.getHostAddress();
      // Rejects addresses that name this machine, meaning the wildcard address, a loopback address
      // or an address on a local interface. Empty, null or unresolvable addresses pass this check.
      if (isLocalAddress(hostAddress)) {
         throw new ApplicationServerInvalidArgumentException("hostAddress");
      } else {
         String applicationType = appServerCreateParams.getApplicationType();
         String serverType = appServerCreateParams.getServerType();
         // 'osvolume' is allowed only with the server type 'physical', ignoring case.
         // applicationType must not be null here, and serverType must not be null when the type is
         // 'osvolume', or equals throws.
         if (applicationType.equals("osvolume") && !serverType.equalsIgnoreCase("physical")) {
            throw new ApplicationServerInvalidArgumentException("serverType");
         } else {
            ApplicationServerConfig config = this.getApplicationServerByType(appServerCreateParams.getApplicationType());
            Integer port = appServerCreateParams.getPortNumber();
            // A null or zero port is replaced by the config's default for this server and written
            // back into the params, so the later conversion for validation carries it. The
            // conversion used to get the default already looks up and decrypts credentials, so a
            // bad credential can fail the request here.
            if (port == null || port == 0) {
               port = config.getDefaultPort(getApplicationServerObject(appServerCreateParams));
               appServerCreateParams.setPortNumber(port);
            }

            ApplicationServer appServer = new ApplicationServer();
            appServer.setName(appServerCreateParams.getName());
            appServer.setHostAddress(hostAddress);
            appServer.setPortNumber(port);
            appServer.setSiteId(appServerCreateParams.getSiteId());
            appServer.setComment(appServerCreateParams.getComment());
            appServer.setCatalogEligible(appServerCreateParams.getCatalogEligible());
            appServer.setServerType(serverType);
            appServer.setVsphereId(appServerCreateParams.getVsphereId());
            appServer.setOsType(appServerCreateParams.getOsType());
            appServer.setApplicationType(applicationType);
            // With key authentication an oskey is required and no osuser is set. Otherwise,
            // including when the flag is null, an osuser is required. The new server gets exactly
            // one of the two.
            Boolean useKeyAuthentication = appServerCreateParams.getUseKeyAuthentication();
            appServer.setUseKeyAuthentication(useKeyAuthentication);
            if (useKeyAuthentication != null && useKeyAuthentication.booleanValue()) {
               KeyWithHref oskey = appServerCreateParams.getOskey();
               if (oskey == null) {
                  throw new ApplicationServerInvalidArgumentException("oskey");
               }

               appServer.setOskey(oskey);
            } else {
               ObjWithHref osuser = appServerCreateParams.getOsuser();
               if (osuser == null) {
                  throw new ApplicationServerInvalidArgumentException("osuser");
               }

               appServer.setOsuser(osuser);
            }
            // Application credentials are copied without ids or a server id, because neither
            // exists yet. A null list from the params becomes an empty list.
            List<ApplicationCredential> credentials = new ArrayList();
            if (appServerCreateParams.getAppCredentials() != null) {
               Iterator paramIterator = appServerCreateParams.getAppCredentials().iterator();

               while(paramIterator.hasNext()) {
                  ApplicationCredentialCreateParams param = (ApplicationCredentialCreateParams)paramIterator.next();
                  ApplicationCredential credential = new ApplicationCredential();
                  credential.setComment(param.getComment());
                  credential.setInstanceName(param.getInstanceName());
                  credential.setCredentialType(param.getCredentialType());
                  credential.setUseForAllInstances(param.getUseForAllInstances());
                  credential.setAppuser(param.getAppuser());
                  credentials.add(credential);
               }
            }

            appServer.setAppCredentials(credentials);
            // Validation runs on a fresh conversion of the params, which again reads and decrypts
            // every referenced OS and application credential.
            this.validateAppServer(config, this.getApplicationServerObject(appServerCreateParams));
            // The duplicate and name checks run after validation, so a server that is both invalid
            // and a duplicate is reported as a validation failure.
            this.checkForDuplicateHost(appServerCreateParams);
            this.checkServerName(appServerCreateParams.getName());

            // The returned stored copy, which carries the assigned id, is what ownership, the
            // catalog job and the caller receive.
            ApplicationServer appServerAdded = this.applicationServerStore.create(appServer);
            try {
               // If ownership cannot be granted, the stored server is deleted again before the
               // XSBException is thrown.
               this.rbac.giveOwnershipPermissions(appServerAdded);
            } catch (Exception e) {
               // roll back the registration if ownership cannot be granted
               this.applicationServerStore.delete(appServerAdded.getId());
               throw new XSBException("There has been some problem in giving ownership permissions", e);
            }

            // The catalog job runs under a native admin session, not the caller's. A failure here
            // propagates after the server has been stored and ownership granted, and the server is
            // not removed.
            if (appServerCreateParams.getAddToCatJob()) {
               SessionIdentifier adminSessionId = this.authService.loginAsNativeAdminUser();

               try {
                  JsonNode jobJson = AddToCatJob.addNode(appServerAdded, this.restTemplate, adminSessionId.getID(), this.siteDAO);
                  if (appServerCreateParams.getStartCatalog()) {
                     AddToCatJob.startCatalog(this.restTemplate, jobJson, adminSessionId.getID());
                  }
               } finally {
                  // The admin session is deleted whether the job calls succeed or fail.
                  this.authService.deleteSession(adminSessionId);
               }
            }

            return appServerAdded;
         }
      }
   }

   /**
    * Returns false for null, empty or unresolvable addresses, so only names that actually resolve
    * to a local address are reported.
    */
   private static boolean isLocalAddress(String address) {
      try {
         return address != null && !address.isEmpty() ? isLocalAddress(address, InetAddress.getByName(address)) : false;
      } catch (UnknownHostException e) {
         return false;
      }
   }

   private static boolean isLocalAddress(String address, InetAddress addr) {
      if (addr.isAnyLocalAddress()) {
         logger.info("isLocalAddress: " + address + " is a local address");
         return true;
      } else if (addr.isLoopbackAddress()) {
         logger.info("isLocalAddress: " + address + " is a loopback address");
         return true;
      } else {
         try {
            NetworkInterface net = NetworkInterface.getByInetAddress(addr);
            if (net == null) {
               return false;
            } else {
               logger.info("isLocalAddress: " + address + " is defined on network interfaces");
               return true;
            }
         } catch (SocketException e) {
            return false;
         }
      }
   }

   /**
    * The server is read before the permission check because rbac needs the stored object to
    * decide.
    */
   public ApplicationServer read(String appServerId) {
      ApplicationServer appServer = this.applicationServerStore.read(appServerId);
      this.rbac.assertPermission(appServer, "appserver.view");
      return appServer;
   }

   /**
    * Requires 'appserver.deregister' on the stored server before it is removed.
    */
   public void delete(String appServerId) {
      ApplicationServer appServer = this.applicationServerStore.read(appServerId);
      this.rbac.assertPermission(appServer, "appserver.deregister");
      this.applicationServerStore.delete(appServerId);
   }

   /**
    * Keeps only the servers for which the caller holds 'appserver.view'; both duplicate checks
    * build on this filtered list.
    */
   public List<ApplicationServer> listAll() {
      List<ApplicationServer> appServers = new ArrayList();
      Iterator serverIterator = this.applicationServerStore.listAll().iterator();

      while(serverIterator.hasNext()) {
         ApplicationServer server = (ApplicationServer)serverIterator.next();
         if (this.rbac.hasPermission(server, "appserver.view")) {
            appServers.add(server);
         }
      }

      return appServers;
   }

    /**
     * Patches an existing server. Null fields in the params keep their stored values, the merged
     * server is validated by its config and saved, and the stored result is read back. Application
     * credentials are not merged: they are replaced by the list in the params, which becomes empty
     * when the params carry none.
     */
    public ApplicationServer update(ApplicationServerCreateParams appServerCreateParams, String appServerId)
    {

        ApplicationServer tmp = this.applicationServerStore.read(appServerId);
        this.rbac.assertPermission(tmp, "appserver.edit");

        // A new name is checked for dots here; duplicate names are checked further down.
        if (appServerCreateParams.getName() != null) {
            this.checkServerName(appServerCreateParams.getName());
            tmp.setName(appServerCreateParams.getName());
        }

        // The effective server and application types are the supplied values or, when these are
        // null, the stored ones.
        String serverType = appServerCreateParams.getServerType();
        if (serverType != null) {
            tmp.setServerType(serverType);
        } else {
            serverType = tmp.getServerType();
        }

        String applicationType = appServerCreateParams.getApplicationType();
        if (applicationType != null) {
            tmp.setApplicationType(applicationType);
        } else {
            applicationType = tmp.getApplicationType();
        }

        // Compares the incoming name and host against every other visible server, and labels any
        // exception with the effective application type.
        this.checkForDuplicateOnUpdate(appServerCreateParams, appServerId, applicationType);
        // The config is chosen by the effective type, so changing applicationType also changes
        // which config validates and picks default ports.
        ApplicationServerConfig config = this.getApplicationServerByType(applicationType);
        String hostAddress = appServerCreateParams.getHostAddress();
        // Only a newly supplied host address is checked for being local; the stored address is not
        // checked again.
        if (hostAddress != null && isLocalAddress(hostAddress)) {
            throw new ApplicationServerInvalidArgumentException("hostAddress");
        } else {
            Integer port = appServerCreateParams.getPortNumber();
            // Host and port change only when at least one of them is supplied. For example,
            // sending only port 5000 keeps the stored host and sets 5000. Sending only a new host
            // stores it and recomputes the default port. Sending neither leaves both unchanged.
            if (hostAddress != null || (port != null && port != 0)) {
                if (hostAddress == null) {
                    hostAddress = tmp.getHostAddress();
                } else {
                    tmp.setHostAddress(hostAddress);
                }
                if (port == null || port == 0) {
                    // The default port is derived from the merged server, which already has any
                    // new type and host. Its OS credentials are still the stored ones at this
                    // point, because the authentication fields are merged further down.
                    port = config.getDefaultPort(this.getApplicationServerObjectFromDTOObject(tmp));
                }
                tmp.setPortNumber(port);
            }

            if (appServerCreateParams.getComment() != null) {
                tmp.setComment(appServerCreateParams.getComment());
            }

            if (appServerCreateParams.getCatalogEligible() != null) {
                tmp.setCatalogEligible(appServerCreateParams.getCatalogEligible());
            }

            if (appServerCreateParams.getVsphereId() != null) {
                tmp.setVsphereId(appServerCreateParams.getVsphereId());
            }

            if (appServerCreateParams.getOsType() != null) {
                tmp.setOsType(appServerCreateParams.getOsType());
            }

            if (appServerCreateParams.getUseKeyAuthentication() != null) {
                tmp.setUseKeyAuthentication(appServerCreateParams.getUseKeyAuthentication());
            }

            // The effective flag decides which credential stays. With key authentication osuser is
            // cleared; otherwise oskey is cleared. The server is left with at most one of the two.
            Boolean useKeyAuth = tmp.getUseKeyAuthentication();
            if (useKeyAuth != null && useKeyAuth.booleanValue()) {
                if (appServerCreateParams.getOskey() != null) {
                    tmp.setOskey(appServerCreateParams.getOskey());
                }

                tmp.setOsuser(null);
            } else {
                if (appServerCreateParams.getOsuser() != null) {
                    tmp.setOsuser(appServerCreateParams.getOsuser());
                }

                tmp.setOskey(null);
            }

            // Each incoming credential keeps the id from the params and is tagged with this
            // server's id. Stored credentials missing from the list are not carried over to the
            // patched object.
            List<ApplicationCredential> credentials = new ArrayList();
            if (appServerCreateParams.getAppCredentials() != null) {
                Iterator paramIterator = appServerCreateParams.getAppCredentials().iterator();

                while(paramIterator.hasNext()) {
                    ApplicationCredentialCreateParams param = (ApplicationCredentialCreateParams)paramIterator.next();
                    ApplicationCredential credential = new ApplicationCredential();
                    credential.setAppServerId(appServerId);
                    credential.setId(param.getId());
                    credential.setComment(param.getComment());
                    credential.setInstanceName(param.getInstanceName());
                    credential.setCredentialType(param.getCredentialType());
                    credential.setUseForAllInstances(param.getUseForAllInstances());
                    credential.setAppuser(param.getAppuser());
                    credentials.add(credential);
                }
            }

            tmp.setAppCredentials(credentials);
            // A new site is verified before it is set.
            if (appServerCreateParams.getSiteId() != null) {
                this.applicationServerStore.verifySite(appServerCreateParams.getSiteId());
                tmp.setSiteId(appServerCreateParams.getSiteId());
            }
            // Validation sees the fully merged server, including the replaced credentials, and
            // must succeed before the update is saved.
            this.validateAppServer(config, this.getApplicationServerObjectFromDTOObject(tmp));

            this.applicationServerStore.update(tmp);
            // Reading the server back returns what the store holds rather than the patched object.
            ApplicationServer updated = this.applicationServerStore.read(appServerId);

            return updated;
        }

    }

   /**
    * Requires 'appserver.edit' on the stored server, the same permission that
    * verifyWritePermission and verifyAdminPermission require.
    */
   public void verifyDeletePermission(String appServerId) {
      ApplicationServer appServer = this.applicationServerStore.read(appServerId);
      this.rbac.assertPermission(appServer, "appserver.edit");
   }

   public void verifyReadPermission(String appServerId) {
      ApplicationServer appServer = this.applicationServerStore.read(appServerId);
      this.rbac.assertPermission(appServer, "appserver.view");
   }

   public void verifyWritePermission(String appServerId) {
      ApplicationServer appServer = this.applicationServerStore.read(appServerId);
      this.rbac.assertPermission(appServer, "appserver.edit");
   }

    public void verifyAdminPermission(String appServerId) {
        ApplicationServer appServer = this.applicationServerStore.read(appServerId);
        this.rbac.assertPermission(appServer, "appserver.edit");
    }

    /**
     * Tests unsaved parameters. When a vsphereId is given, the matching VM is looked up first, and
     * both the converted server and the VM go to the config for the type. No permission is checked
     * and nothing is stored.
     */
    public ApplicationServerTestResult testAppServer(ApplicationServerCreateParams params) {
        ApplicationVmObject vm = null;
        if (params.getVsphereId() != null && !params.getVsphereId().isEmpty()) {
            vm = getVMInformationBasedOnVCenter(params);
        }

        return connectAndValidate(params.getApplicationType(), getApplicationServerObject(params), vm);
    }

    /**
     * Any failure while reading or decrypting the referenced user, such as an href tail that is
     * not a number or a missing record, is reported as AppServerTestException for the host without
     * the original cause.
     */
    private CredentialWithHRef getCredentialFromHref(ObjWithHref user, String hostAddr) {
        try {
            CredentialWithHRef cred = new CredentialWithHRef();
            cred.setHref(user.getHref());
            Credential temp = getCred(user);
            cred.setUsername(temp.getUsername());
            cred.setPassword(temp.getPassword());

            return cred;
        } catch (Exception e) {
            throw new AppServerTestException(hostAddr, "Could not get credential for server");
        }
    }

    /**
     * Converts a stored server into the object that configs work with, decrypting credentials
     * along the way. osuser takes precedence. When osuser is absent oskey is used, and if both are
     * missing the resulting exception inside the try is reported as the credential error.
     */
    private ApplicationServerObject getApplicationServerObjectFromDTOObject(ApplicationServer params) {
        ApplicationServerObject result = null;
        if (params != null) {
            result = new ApplicationServerObject();
            result.setName(params.getName());
            result.setHostAddress(params.getHostAddress());
            result.setPortNumber(params.getPortNumber());
            result.setComment(params.getComment());
            result.setSiteId(params.getSiteId());
            result.setCatalogEligible(params.getCatalogEligible());
            result.setServerType(params.getServerType());
            result.setVsphereId(params.getVsphereId());
            result.setApplicationType(params.getApplicationType());
            result.setOsType(params.getOsType());
            result.setUseKeyAuthentication(params.getUseKeyAuthentication());
            ObjWithHref user = params.getOsuser();
            if (user != null) {
                result.setOsuser(getCredentialFromHref(user, params.getHostAddress()));
            } else {
                KeyWithHref key = params.getOskey();
                try {
                    CredentialWithHRef cred = new CredentialWithHRef();
                    cred.setHref(key.getHref());
                    cred.setUsername(key.getUsername());

                    // the key id is the last path segment of the href
                    String keyHref = key.getHref();
                    // Example: an href ending in '/keys/42' yields '42', which is parsed as a long
                    // id. An href with no '/' is used whole, because lastIndexOf returns -1 and
                    // the index then becomes 0.
                    int idx = keyHref.lastIndexOf('/');
                    idx = idx + 1;
                    String keyId = keyHref.substring(idx);
                    IdentityKeyDTO dto = (IdentityKeyDTO) this.identityKeyDAO.read(Long.parseLong(keyId));
                    // The key record's name goes into privateKey, while the decrypted private key
                    // text goes into password.
                    cred.setPrivateKey(dto.getName());
                    String privKey = dto.getPrivatekey();
                    ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());

                    cred.setPassword(PasswordUtils.decryptPassword(privKey, resProps));
                    result.setOskey(cred);
                } catch (Exception e) {
                    throw new AppServerTestException(params.getHostAddress(), "Could not get credential for server");
                }
            }

            // Application credentials are converted in order and keep their ids. Entries without
            // an appuser are passed on without a credential.
            List<ApplicationCredential> appCredentials = params.getAppCredentials();
            if (appCredentials != null) {
                List<ApplicationServerCredential> serverCredList = new ArrayList();
                Iterator credentialIterator = appCredentials.iterator();

                while (credentialIterator.hasNext()) {
                    ApplicationCredential appCred = (ApplicationCredential) credentialIterator.next();
                    ApplicationServerCredential temp = new ApplicationServerCredential();
                    temp.setId(appCred.getId());
                    temp.setCredentialType(appCred.getCredentialType());
                    temp.setInstanceName(appCred.getInstanceName());
                    temp.setComment(appCred.getComment());
                    temp.setUseForAllInstances(appCred.getUseForAllInstances());
                    ObjWithHref appUser = appCred.getAppuser();
                    if (appUser != null) {
                        temp.setAppuser(getCredentialFromHref(appUser, params.getHostAddress()));
                    }

                    serverCredList.add(temp);
                }

                result.setAppCredentials(serverCredList);
            }
        }

        return result;
    }

   /**
    * Performs the same conversion as for stored servers, starting from request parameters. It runs
    * for the default-port lookup, for validation and for tests, and each call reads and decrypts
    * the referenced credentials again.
    */
   private ApplicationServerObject getApplicationServerObject(ApplicationServerCreateParams params) {
      ApplicationServerObject result = null;
      if (params != null) {
         result = new ApplicationServerObject();
         result.setName(params.getName());
         result.setHostAddress(params.getHostAddress());
         result.setPortNumber(params.getPortNumber());
         result.setComment(params.getComment());
         result.setSiteId(params.getSiteId());
         result.setCatalogEligible(params.getCatalogEligible());
         result.setServerType(params.getServerType());
         result.setVsphereId(params.getVsphereId());
         result.setApplicationType(params.getApplicationType());
         result.setOsType(params.getOsType());
         result.setUseKeyAuthentication(params.getUseKeyAuthentication());
         ObjWithHref user = params.getOsuser();
         if (user != null) {
            result.setOsuser(getCredentialFromHref(user, params.getHostAddress()));
         } else {
            // Without an osuser an oskey must be present. A null key fails inside the try and
            // surfaces as the credential error.
            KeyWithHref key = params.getOskey();

            try {
               CredentialWithHRef cred = new CredentialWithHRef();
               cred.setHref(key.getHref());
               cred.setUsername(key.getUsername());

               // the key id is the last path segment of the href
               String keyHref = key.getHref();
               // The text after the last '/' must parse as a long, or the credential error is
               // thrown.
               int idx = keyHref.lastIndexOf('/');
               idx = idx + 1;
               String keyId = keyHref.substring(idx);
               IdentityKeyDTO dto = (IdentityKeyDTO)this.identityKeyDAO.read(Long.parseLong(keyId));
               cred.setPrivateKey(dto.getName());
               String privKey = dto.getPrivatekey();
               ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());

               cred.setPassword(PasswordUtils.decryptPassword(privKey, resProps));
               result.setOskey(cred);
            } catch (Exception e) {
               throw new AppServerTestException(params.getHostAddress(), "Could not get credential for server");
            }
         }

         // Credentials taken from request parameters keep whatever id the caller sent, which is
         // null for new ones.
         List<ApplicationCredentialCreateParams> appCredentials = params.getAppCredentials();
         if (appCredentials != null) {
            List<ApplicationServerCredential> serverCredList = new ArrayList();
            Iterator credentialIterator = appCredentials.iterator();

            while(credentialIterator.hasNext()) {
               ApplicationCredentialCreateParams appCred = (ApplicationCredentialCreateParams)credentialIterator.next();
               ApplicationServerCredential temp = new ApplicationServerCredential();
               temp.setId(appCred.getId());
               temp.setCredentialType(appCred.getCredentialType());
               temp.setInstanceName(appCred.getInstanceName());
               temp.setComment(appCred.getComment());
               temp.setUseForAllInstances(appCred.getUseForAllInstances());
               ObjWithHref appUser = appCred.getAppuser();
               if (appUser != null) {
                  temp.setAppuser(getCredentialFromHref(appUser, params.getHostAddress()));
               }

               serverCredList.add(temp);
            }

            result.setAppCredentials(serverCredList);
         }
      }

      return result;
   }

   /**
    * Tests a stored server after a view permission check. The minimal params built here only feed
    * the VM lookup with the host address and vsphereId. The connection test itself uses the full
    * stored server, including its application credentials.
    */
   public ApplicationServerTestResult testAppServer(String appServerId) {
      ApplicationServer server = this.read(appServerId);
      ApplicationServerCreateParams params = new ApplicationServerCreateParams();
      params.setHostAddress(server.getHostAddress());
      ObjWithHref osUser = server.getOsuser();
      if (osUser != null) {
         params.setOsuser(osUser);
      }

      KeyWithHref osKey = server.getOskey();
      if (osKey != null) {
         params.setOskey(osKey);
      }

      // A stored server with neither osuser nor oskey cannot be tested.
      if (osUser == null && osKey == null) {
         throw new ApplicationServerInvalidArgumentException("No credential for server");
      } else {
         ApplicationVmObject vmObj = null;
         if (server.getVsphereId() != null && !server.getVsphereId().isEmpty()) {
            params.setVsphereId(server.getVsphereId());
            vmObj = getVMInformationBasedOnVCenter(params);
         }

         return connectAndValidate(server.getApplicationType(), getApplicationServerObjectFromDTOObject(server), vmObj);
      }
   }

   /**
    * Resolves the host to an IP and connects using the Vsphere record's host, port, SSL flag and
    * decrypted user. It returns the first VM reported for that IP together with the connection
    * details that the config needs.
    */
   private ApplicationVmObject getVMInformationBasedOnVCenter(ApplicationServerCreateParams params) {
      List<VsphereVM> vms = null;
      String hostAddress = params.getHostAddress();
      String hostIp = hostAddress;

      // If resolution fails, only a warning is logged and the raw host text is used unchanged for
      // the search.
      try {
         InetAddress addr = InetAddress.getByName(hostAddress);
         hostIp = addr.getHostAddress();
      } catch (UnknownHostException e) {
         logger.warn(String.format("%s could not be resolved. Reason: %s", hostAddress, e.getMessage()));
      }

      String vsphereUrl;
      String vsphereUser;
       String vspherePassword;
      VsphereDTO vDto;
      try {
         vDto = (VsphereDTO)this.vsphereDAO.read(Long.parseLong(params.getVsphereId()));
         String scheme = vDto.isSSLConnection() ? "https" : "http";
         vsphereUrl = scheme + "://" + vDto.getHostAddress() + ':' + vDto.getPortNumber() + "/sdk";
         VsphereSessionReq sessionReq = new VsphereSessionReq();
         sessionReq.setHost(vDto.getHostAddress());
         sessionReq.setSSL(vDto.isSSLConnection());
         int port = vDto.getPortNumber();
         sessionReq.setPort(String.valueOf(port));
         Credential cred = this.getCred(vDto.getUser());
         vsphereUser = cred.getUsername();
         sessionReq.setUser(vsphereUser);
         vspherePassword = cred.getPassword();
         sessionReq.setPassword(vspherePassword);

         VsphereSession session = this.vClient.CreateSession(sessionReq);
         VsphereProvCtx ctx = new VsphereProvCtx(session);
         vms = this.vClient.getVMsFromIpAddresses(ctx, new String[]{hostIp});
      } catch (Exception e) {
         throw new AppServerTestException(hostAddress, e.getMessage());
      }

      // When several VMs match, only the first is used. When none match, the error names the
      // configured host.
      if (vms != null && !vms.isEmpty()) {
         ApplicationVmObject vmObj = new ApplicationVmObject();
         vmObj.setVsphereUrl(vsphereUrl);
         vmObj.setVsphereUser(vsphereUser);
         vmObj.setVspherePassword(vspherePassword);
         vmObj.setVm(vms.get(0));

         return vmObj;
      } else {
         String msg = String.format("Could not be found in the configured vCenter (%s)", vDto.getHostAddress());
         throw new AppServerTestException(hostAddress, msg);
      }
   }

   /**
    * Callers only ever get back a successful result. Connection exceptions pass through unchanged,
    * other exceptions are shortened and wrapped, and an unsuccessful result is logged and thrown.
    */
   private ApplicationServerTestResult connectAndValidate(String type, ApplicationServerObject serverObj, ApplicationVmObject vmObj) {
      ApplicationServerTestResult result = null;

      try {
         // The type lookup is inside the try, so an unsupported type is also wrapped as an
         // AppServerTestException.
         ApplicationServerConfig config = this.getApplicationServerByType(type);
         result = config.connectAndValidate(serverObj, vmObj);
      } catch (ApplicationServerConnectException connectExp) {
         throw connectExp;
      } catch (Exception e) {
         // keep only the text after the first ':' of the message
         String message = e.getMessage() != null ? e.getMessage() : e.toString();
         // Example: 'java.io.IOException: timed out' becomes ' timed out', keeping the leading
         // space. A message that begins with the separator, at index 0, is kept whole.
         int index = message.indexOf(58);
         if (index > 0) {
            message = message.substring(index + 1);
         }

         throw new AppServerTestException(serverObj.getHostAddress(), message);
      }

      if (!result.isSuccess()) {
         logger.error("Validating " + serverObj.getHostAddress() + " failed. Reason:" + result.getMessage());
         throw new AppServerTestException(serverObj.getHostAddress(), result.getMessage());
      } else {
         return result;
      }
   }

   /**
    * Handles errors the same way as connectAndValidate, but calls validate without a VM and keeps
    * the original exception as the cause. It returns normally only on a successful result.
    */
   private void validateAppServer(ApplicationServerConfig server, ApplicationServerObject configParam) {
      ApplicationServerTestResult result = null;
      try {
         result = server.validate(configParam);
      } catch (ApplicationServerConnectException connectExp) {
         throw connectExp;
      } catch (Exception e) {
         // keep only the text after the first ':' of the message
         String message = e.getMessage() != null ? e.getMessage() : e.toString();
         int index = message.indexOf(58);
         if (index > 0) {
            message = message.substring(index + 1);
         }

         throw new AppServerTestException(configParam.getHostAddress(), message, e);
      }

      if (!result.isSuccess()) {
         logger.error("Validating " + configParam.getHostAddress() + " failed . Reason:" + result.getMessage());
         throw new AppServerTestException(configParam.getHostAddress(), result.getMessage());
      }
   }

   /**
    * Reads the identity user named by the href's numeric tail, for example '/users/7' reads user
    * 7. It returns that user's username with the password decrypted using the record's properties.
    * Errors propagate, and the callers in this class wrap them as AppServerTestException.
    */
   private Credential getCred(ObjWithHref user) {
      // the user id is the last path segment of the href
      String userHref = user.getHref();
      int idx = userHref.lastIndexOf('/');
      idx = idx + 1;
      String userId = userHref.substring(idx);
      IdentityUserDTO dto = (IdentityUserDTO)this.identityUserDAO.read(Long.parseLong(userId));
      String userName = dto.getUsername();
      ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
      String pass = PasswordUtils.decryptPassword(dto.getPassword(), resProps);
      Credential cred = new Credential();
      cred.setUsername(userName);
      cred.setPassword(pass);
      return cred;
   }
}
