/*
 * Manages the lifecycle of application servers: registering, reading, updating, testing,
 * discovering and deleting them, with an rbac permission check before most store operations.
 * Registration builds an ApplicationServer from the create parameters and resolves its OS
 * credential. It then checks the port, opens and closes a remote session to prove the server is
 * reachable, and rejects duplicate hosts before storing the record and granting ownership.
 * Deletion first marks the record deleted, then removes this server from catalog instances and
 * database groups, disables their log backups and clears associations. Cleanup stops early if
 * other resources still use the server. init must run before any call that touches the catalog
 * provider or the shared mapper, and destroy disconnects that provider.
 */
package com.seldevel.ecx.serviceprovider.common.application.domain;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationResourceAssociation;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerCredential;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerObject;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerTestResult;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationVmObject;
import com.seldevel.ecx.serviceprovider.common.application.exception.AppServerTestException;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerConnectException;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerDuplicateHostException;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerInvalidArgumentException;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerUnregisterException;
import com.seldevel.ecx.serviceprovider.common.application.resource.ApplicationServerTypeResource;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationCredential;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationCredentialCreateParams;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationServerCreateParams;
import com.seldevel.ecx.serviceprovider.common.application.type.ServerDiscoverInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.AppServerObjects;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCatalogHelper;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DisableLogBackupInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DisableLogBackupOutput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.logbackup.LogBackupHelper;
import com.seldevel.ecx.serviceprovider.helper.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.association.Edge;
import com.syncsort.dp.xsb.api.commons.exception.XSBProviderCannotBeDeregisteredInUseException;
import com.syncsort.dp.xsb.api.commons.job.AddToCatJob;
import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.commons.type.KeyWithHref;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.syncsort.dp.xsb.persistence.dao.IdentityKeyDAO;
import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.VsphereDAO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.syncsort.dp.xsb.persistence.dto.IdentityKeyDTO;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;
import com.syncsort.dp.xsb.persistence.dto.VsphereDTO;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.CredentialWithHRef;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.syncsort.dp.xsb.resourceprovider.misc.OsKey;
import com.syncsort.dp.xsb.resourceprovider.misc.OsUser;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.server.validation.ServerConfig;
import com.syncsort.dp.xsb.serviceprovider.commons.server.validation.ServerConfigFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.server.validation.ServerObject;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereSessionReq;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

/**
 * Holds no per-request state beyond the fields set in init. The synchronized(this) blocks in
 * create and delete share one monitor, so a registration and a catalog-node removal never run at
 * the same time within one instance.
 */
public class ApplicationServerRegistarImpl implements ApplicationServerRegistar {
	@Autowired
	private ApplicationServerStore applicationServerStore;
	@Autowired
	private ApplicationServerRbac rbac;
	@Autowired
	private RestTemplate restTemplate;
	@Autowired
	private AuthService authService;
	@Autowired
	private SiteDAO siteDAO;
	@Autowired
	private IdentityUserDAO identityUserDAO;
	@Autowired
	private IdentityKeyDAO identityKeyDAO;
	@Autowired
	private VsphereDAO vsphereDAO;
	@Autowired
	private VsphereClient vClient;
	@Autowired
	private IdentityUserMisc identityUserMisc;
	@Autowired
	private ServerConfigFactory serverConfig;
	@Autowired
	private AssocLib assocLib;
	@Autowired
	private CatalogFactory catalogFactory;
	@Autowired
	private ApplicationCatalogHelper applicationCatalogHelper;
	@Autowired
	private ApplicationUtils applicationUtils;
	@Autowired
	private LogBackupHelper logBackupHelper;
	@Autowired
	private ApplicationResourceAssociation applicationResourceAssociationUtil;
	@Autowired
	private EndeavourJobDAO endeavourJobDAO;

	/**
	 * Set through the setter before use, because getApplicationServerTypes and
	 * getApplicationServerByType synchronize on this collection and synchronizing on null throws
	 * NullPointerException. Iteration order decides which config wins a type lookup.
	 */
	private Collection<ApplicationServerConfig> supportedApplicationServers;

	/**
	 * Connected in init from the "application" catalog; used to query and resave instances and
	 * database groups and to delete latest instances during delete.
	 */
	private ApplicationCatalogProvider provider;

	private Catalog applicationCatalog;

	/**
	 * Configured in init to ignore unknown and ignored properties, so convertToAppServer can map
	 * an ApplicationServer onto AppServer even when their fields differ.
	 */
	private ObjectMapper om;

	/**
	 * Application types that may share a host and port with a different application type;
	 * consulted only by isApplicationTypeDuplicationAllowed.
	 */
	private static String[] appTypeSupportedWithOtherApps = {"file"};

	public void setSupportedApplicationServers(Collection<ApplicationServerConfig> supportedApplicationServers) {
		this.supportedApplicationServers = supportedApplicationServers;
	}

	private static final Logger logger = LoggerFactory.getLogger(ApplicationServerRegistar.class);

	/**
	 * Must run before catalog queries or convertToAppServer, since provider, applicationCatalog
	 * and om stay null until here.
	 */
	public void init() {
		applicationCatalog = catalogFactory.getCatalog("application", null);
		provider = (ApplicationCatalogProvider) applicationCatalog.connect(null);
		om = new ObjectMapper();
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		om.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
	}

	/**
	 * Releases the provider obtained in init; calling it before init fails because
	 * applicationCatalog is still null.
	 */
	public void destroy() {
		applicationCatalog.disconnect(provider);
	}

	@Override
	public List<ApplicationServerTypeResource> getApplicationServerTypes() {
		List<ApplicationServerTypeResource> types = new ArrayList<>();
		synchronized (supportedApplicationServers) {
			for (ApplicationServerConfig serverType : supportedApplicationServers) {
				ApplicationServerTypeResource resource = new ApplicationServerTypeResource();
				resource.setApplicationServerType(serverType.getSupportedType());
				resource.setDisplayName(serverType.getDisplayName());
				types.add(resource);
			}
		}
		return types;
	}

	@Override
	public ApplicationServerConfig getApplicationServerByType(String type) {
		synchronized (supportedApplicationServers) {
			for (ApplicationServerConfig serverType : supportedApplicationServers) {
				if (serverType.acceptsType(type)) {
					return serverType;
				}
			}
		}
		ApplicationServerInvalidArgumentException ex = new ApplicationServerInvalidArgumentException("Application Type :\"" + type + "\" is not supported");
		throw ex;
	}

	private ApplicationServer checkForDuplicateHost(ApplicationServerCreateParams param) {
		String type = param.getApplicationType() == null ? "" : param.getApplicationType();
		List<ApplicationServer> servers = listAll(false);
		for (ApplicationServer server : servers) {
			ApplicationServerDuplicateHostException ex = null;
			String applicationType = server.getApplicationType();
			String applicationType2 = param.getApplicationType();
			// Computed per existing server because the rule depends on both servers' application
			// types.
			boolean appTypeDuplicationAllowed = isApplicationTypeDuplicationAllowed(applicationType, applicationType2);
			logger.info("Application type duplication allowed:" +
				applicationType + ":" +
				applicationType2 + ":" +
				appTypeDuplicationAllowed
			);
			// Address checks run only when both sides have a host address; otherwise only the name
			// check below can flag a conflict.
			if (server.getHostAddress() != null && param.getHostAddress() != null) {
				try {
					InetAddress address = InetAddress.getByName(server.getHostAddress());
					InetAddress address2 = InetAddress.getByName(param.getHostAddress());
					int port = param.getPortNumber();
					int port2 = server.getPortNumber();
					// Two clusters of the same kind (both k8s or both openshift) conflict on an
					// identical name regardless of host or port.
					if (
						(("k8s".equals(applicationType) && "k8s".equals(applicationType2)) ||
						("openshift".equals(applicationType) && "openshift".equals(applicationType2))) &&
						param.getName().equals(server.getName())
					) {
						ex = new ApplicationServerDuplicateHostException(applicationType, "cluster " + param.getName());
					}
					// A host-and-port conflict replaces any cluster-name exception set just above,
					// so the message names the host address instead.
					if (address.getHostAddress().equalsIgnoreCase(address2.getHostAddress()) && port == port2 && !appTypeDuplicationAllowed) {
						ex = new ApplicationServerDuplicateHostException(applicationType, param.getHostAddress());
					}
				}
				catch (UnknownHostException e) {
					if (server.getHostAddress().equalsIgnoreCase(param.getHostAddress()) && server.getPortNumber() == param.getPortNumber() && !appTypeDuplicationAllowed) {
						ex = new ApplicationServerDuplicateHostException(applicationType, param.getHostAddress());
					}
				}
			}
			// The name check runs only when no address conflict was found and matches names
			// case-insensitively on the same port, e.g. "DB1":1433 against "db1":1433.
			if (ex == null) {
				if (server.getName() != null && server.getName().equalsIgnoreCase(param.getName()) && server.getPortNumber() == param.getPortNumber() && !appTypeDuplicationAllowed) {
					ex = new ApplicationServerDuplicateHostException(applicationType, server.getName());
				}
			}
			if (ex != null) {
				if (param.getApplication() == null) {
					param.setApplication(true);
				}
				if (param.getScript() == null) {
					param.setScript(false);
				}
				throw ex;
			}
		}
		return null;
	}

	/**
	 * Null on either side disallows sharing. Identical types (ignoring case) disallow it;
	 * otherwise sharing is allowed only if at least one type is listed. Example: "file" with "sql"
	 * gives true; "sql" with "oracle" gives false.
	 */
	private boolean isApplicationTypeDuplicationAllowed(String appType1, String appType2) {
		if (appType1 == null || appType2 == null) {
			return false;
		}
		else {
			if (appType1.equalsIgnoreCase(appType2)) {
				// same application type is not allowed to register twice
				return false;
			}
			else {
				// if any of the application type is in list, return true
				return Arrays.stream(appTypeSupportedWithOtherApps).anyMatch(type -> type.equalsIgnoreCase(appType1) || type.equalsIgnoreCase(appType2));
			}

		}
	}

	@Override
	public ApplicationServer create(ApplicationServerCreateParams appServerCreateParams) {
		rbac.assertRegisterPermission();
		String hostAddress = appServerCreateParams.getHostAddress();
		String applicationType = appServerCreateParams.getApplicationType();
		String serverType = appServerCreateParams.getServerType();
		// An osvolume application cannot be registered on a physical server; the exception carries
		// the offending parameter name.
		if ("osvolume".equals(applicationType) && "physical".equals(serverType)) {
			throw new ApplicationServerInvalidArgumentException("serverType");
		}
		ApplicationServerConfig config = null;
		// Resolves the OS credential eagerly: a user href has its password decrypted, a key href
		// has its key looked up. When neither is given, convertObjectHref(null) throws
		// ApplicationServerInvalidArgumentException("oskey") here, before the "No credential for
		// server" check further down is reached.
		ApplicationServerObject appServerObject = getApplicationServerObject(appServerCreateParams);
		// The generic server config is built only to run checkPort below.
		ServerConfig server = serverConfig.getServerConfig(getServerObject(appServerObject), identityUserMisc);
		Integer port = appServerCreateParams.getPortNumber();

		if (config != null && (port == null || port == 0)) {
			port = config.getDefaultPort(appServerObject);
			appServerCreateParams.setPortNumber(port);

		}
		ApplicationServer appServerAdded = null;
		// The whole build, validate, duplicate-check and store sequence runs under this lock, so
		// two concurrent registrations of the same host cannot both pass checkForDuplicateHost and
		// both be stored.
		synchronized (this) {
			ApplicationServer appServer = new ApplicationServer();
			appServer.setName(appServerCreateParams.getName());
			appServer.setHostAddress(hostAddress);
			appServer.setPortNumber(port);
			appServer.setComment(appServerCreateParams.getComment());
			appServer.setCatalogEligible(appServerCreateParams.getCatalogEligible());
			appServer.setServerType(serverType);
			appServer.setVsphereId(appServerCreateParams.getVsphereId());
			appServer.setOsType(appServerCreateParams.getOsType());
			appServer.setApplicationType(applicationType);
			ObjWithHref oskeyHref = appServerCreateParams.getOskey();
			ObjWithHref osuser = appServerCreateParams.getOsuser();
			// A key takes precedence when both a key and a user are supplied; convertObjectHref
			// looks the key up to fill in its owning user name.
			if (oskeyHref != null) {
				appServer.setOskey(convertObjectHref(oskeyHref));
				appServer.setUseKeyAuthentication(true);
			}
			else if (osuser != null) {
				appServer.setOsuser(osuser);
				appServer.setUseKeyAuthentication(false);
			}
			else {
				throw (new ApplicationServerInvalidArgumentException("No credential for server"));
			}

			ObjWithHref certificate = appServerCreateParams.getCertificate();
			if (certificate != null) {
				appServer.setCertificate(certificate);
			}
			// Copied unconditionally, so null values are stored as null.
			appServer.setUseCACertificate(appServerCreateParams.getUseCACertificate());
			appServer.setOpProperties(appServerCreateParams.getOpProperties());

			// New credentials get no id or appServerId here, unlike update, since the server has
			// not been stored yet.
			List<ApplicationCredential> credentials = new ArrayList<>();
			if (appServerCreateParams.getAppCredentials() != null) {
				for (ApplicationCredentialCreateParams param : appServerCreateParams.getAppCredentials()) {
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

			// The port check runs only when the factory produced a config for this server object.
			if (server != null) {
				server.checkPort();
			}

			// validate the connection to the server without deploying anything on it
			AppServer appServerObj = convertToAppServer(appServer);
			Map<String,String> connectionParams = applicationUtils.getConnectionParameters(appServerObj, null, appServerCreateParams.getxEndeavourSessionId());
			RemoteExecutor remoteExecutor = applicationUtils.getRemoteExecutor(appServerObj);
			// The session is removed in finally so no session is left open whether validation
			// succeeds or throws.
			try {
				remoteExecutor.validateSessionNoDeployment(connectionParams);
			}
			finally {
				remoteExecutor.removeSession();
			}

			// Runs after the connection check; a conflict surfaces as
			// ApplicationServerDuplicateHostException, otherwise null leads to a fresh create.
			appServerAdded = checkForDuplicateHost(appServerCreateParams);
			if (appServerAdded != null) {
				rbac.assertPermission(appServerAdded, "appserver.edit");
				applicationServerStore.update(appServerAdded);
				appServerAdded = applicationServerStore.read(appServerAdded.getId());

			}
			else {
				appServerAdded = applicationServerStore.create(appServer);
			}
			// If granting ownership fails, the just-stored record is deleted so no server exists
			// without an owner, and the failure is rethrown wrapped.
			try {
				rbac.giveOwnershipPermissions(appServerAdded);
			}
			catch (Exception e) {
				//roll back
				applicationServerStore.delete(appServerAdded.getId());
				throw new XSBException("There has been some problem in giving ownership permissions", e);
			}

			if (appServerCreateParams.getAddToCatJob()) {
				// The catalog job is added under a temporary native admin session, which is always
				// deleted in finally even if addNode throws.
				SessionIdentifier adminSessionId = authService.loginAsNativeAdminUser();
				try {
					AddToCatJob.addNode(appServerAdded, restTemplate, adminSessionId.getID(), siteDAO, true);
				}
				finally {
					authService.deleteSession(adminSessionId);
				}
			}
		}
		return appServerAdded;
	}

	@Override
	public ApplicationServer read(String appServerId) {
		ApplicationServer appServer = applicationServerStore.read(appServerId);
		rbac.assertPermission(appServer, "appserver.view");
		return (appServer);
	}

	@Override
	public List<ApplicationServer> read(Collection<String> appServerIds, boolean filter) {
		List<ApplicationServer> appServers = applicationServerStore.read(appServerIds);
		List<ApplicationServer> filteredServers = new ArrayList<>();
		if (filter) {
			for (ApplicationServer appServer : appServers) {
				try {
					rbac.assertPermission(appServer, "appserver.view");
					filteredServers.add(appServer);
				}
				catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			return (filteredServers);
		}
		return (appServers);
	}

	@Override
	public void delete(String appServerId, String xsessionId) {

		if (isApplicationInventoryRunning(appServerId)) {
			throw new ApplicationServerUnregisterException("Cannot unregister an application server while inventory is running.");
		}

		ApplicationServer server = applicationServerStore.read(appServerId);
		rbac.assertPermission(server, "appserver.deregister");

		// Incoming USES edges are read before any removal; they decide below whether the deeper
		// cleanup runs at all.
		List<Edge> edges = assocLib.getIncomingEdges("appserver", appServerId, "USES");
		try {

			// A failure of the logical delete is reported as the server being in use, with its
			// name.
			applicationServerStore.delete(appServerId);
		}
		catch (Exception e) {
			logger.error("There has been some problem setting logicalDelete flag (" + appServerId + "), reason: ", e);
			throw new XSBProviderCannotBeDeregisteredInUseException(new String[] { server.getName() });
		}
		try {
			// Shares the monitor with create's synchronized block, so a catalog-node removal never
			// interleaves with a registration.
			synchronized (this) {
				AddToCatJob.removeNode(server, restTemplate, xsessionId);
			}
		}
		catch (Exception e) {
			LogUtil.jobLogError(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_TO_REMOVE_APPSERVER_FROM_CATALOG_JOB.toString());
			logger.error(e.getMessage(), e);
		}

		// When other resources still use this server, only the logical delete and catalog removal
		// happen; catalog data and log backups stay untouched.
		if (!edges.isEmpty()) {
			return;
		}

		removeAppServerReferences(appServerId);

		// Instances shared with other servers lose only this server's entry and are resaved;
		// instances with one or fewer entries belong solely to this server and are queued for
		// cleanup. Example: entries [A, B] while deleting A become [B]; entries [A] go to
		// instanceMap.
		List<InstanceInfo> instances = getInstancesForAppServer(appServerId);
		Map<String, InstanceInfo> instanceMap = new HashMap<>();
		List<InstanceInfo> instancesToBeUpdated = new ArrayList<>();

		List<String> appKeysForCleanup = new ArrayList<>();
		for (InstanceInfo instance : instances) {
			List<AppServerVmInfo> appServerInfos = instance.getAppServerVmInfos();
			if (appServerInfos.size() > 1) {
				AppServerVmInfo vmInfo = new AppServerVmInfo();
				vmInfo.setAppServerId(appServerId);
				// List.remove drops an entry only if AppServerVmInfo equality treats this probe,
				// which carries just the server id, as equal to it.
				appServerInfos.remove(vmInfo);
				instance.setAppServerVmInfos(appServerInfos);
				//The instance is saved again, so its UUID is reset to null
				instance.setUUID(null);
				instancesToBeUpdated.add(instance);
			}
			else {
				instanceMap.put(instance.getPrimaryKey(), instance);
				appKeysForCleanup.add(instance.getPrimaryKey());
			}
		}

		// Database groups follow the same rule as instances: shared groups are resaved without
		// this server, sole-owned groups are queued for cleanup.
		List<DatabaseGroupInfo> dbGroupsToBeUpdated = new ArrayList<>();
		List<DatabaseGroupInfo> dbGroups = getDbGroupsForAppServer(appServerId);
		Map<String, DatabaseGroupInfo> dbGroupMap = new HashMap<>();
		for (DatabaseGroupInfo dbGroup : dbGroups) {
			List<AppServerVmInfo> appServerInfos = dbGroup.getAppServerVmInfos();
			if (appServerInfos.size() > 1) {
				AppServerVmInfo vmInfo = new AppServerVmInfo();
				vmInfo.setAppServerId(appServerId);
				appServerInfos.remove(vmInfo);
				dbGroup.setAppServerVmInfos(appServerInfos);
				dbGroup.setUUID(null);//The DB Group is saved again, so its UUID is reset to null
				dbGroupsToBeUpdated.add(dbGroup);
			}
			else {
				dbGroupMap.put(dbGroup.getPrimaryKey(), dbGroup);
				appKeysForCleanup.add(dbGroup.getPrimaryKey());
			}
		}
		// Both save methods return early on an empty list, so nothing is written when no shared
		// records were found.
		saveInstancesForAppServer(instancesToBeUpdated);
		saveDbGroupsForAppServer(dbGroupsToBeUpdated);

		// Only keys of instances and groups owned solely by this server are cleared; shared ones
		// keep their associations.
		applicationResourceAssociationUtil.removeAssociatedResourceForProviderIds(appKeysForCleanup);

		// Log backups are disabled only for sole-owned instances and groups, the same set
		// collected in the two maps.
		disableLogBackups(server, instanceMap, dbGroupMap, xsessionId);

		// The null check covers a provider never connected by init; a failure here is logged and
		// does not undo the steps already done.
		if (provider != null && !appKeysForCleanup.isEmpty()) {
			try {
				provider.deleteLatestInstancesForHost(appServerId, appKeysForCleanup);
			}
			catch (Exception e) {
				logger.error("There has been some problem in removing latest instance Application Server (" + server.getName() + "), reason: ", e);
			}
		}
	}

	/**
	 * Deletes the server's vertex from the association graph; failures are logged and swallowed so
	 * callers continue.
	 */
	private void removeAppServerReferences(String appServerId) {
		try {
			assocLib.deleteVertex("appserver", appServerId);
		}
		catch (Exception e) {
			logger.error("There has been some problem in removing vertex for Application Server (" + appServerId + "), reason: ", e);
		}
	}

	/**
	 * Check if any job for application inventory is running
	 *
	 * @param appServerId application server id
	 * @return true if any job with service id "serviceprovider.catalog.application" is running
	 */
	private boolean isApplicationInventoryRunning(String appServerId) {
		// Any active job for this service id blocks deletion, whichever server it covers;
		// appServerId is used only in the log text. A failing job lookup is logged and treated as
		// no running job, so deletion proceeds.
		try {
			List<EndeavourJobDTO> jobs = endeavourJobDAO.getJobsByServiceId("serviceprovider.catalog.application");
			for (EndeavourJobDTO job : jobs) {
				if (job != null && job.getStatus().equals("ACTIVE")) {
					logger.error(String.format("Skip deleting the application server [%s]. Reason: an application inventory job is running.", appServerId));
					return true;
				}
			}
		}
		catch (Exception e) {
			logger.error("Skip checking running inventory job. Error: " + e.getLocalizedMessage());
			logger.info("Stack trace: ", e);
		}
		return false;
	}

	/**
	 * For each instance and database group that are managed by this app server, disable the log backups on the server.
	 * Logs are disabled on databases and log volumes are unmounted
	 *
	 * @param instances the list of instances on the app server {instance pk -> instance}
	 * @param dbGroups the list of database groups on the app server {database group pk -> database group}
	 */
	private void disableLogBackups(ApplicationServer applicationServer, Map<String, InstanceInfo> instances, Map<String, DatabaseGroupInfo> dbGroups, String sessionId) {
		// Uses a local mapper configured like om. Each log backup record belonging to a sole-owned
		// instance or group is turned into one disable request for that parent, with every
		// database flagged as log-disabled.
		ObjectMapper om = new ObjectMapper();
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		AppServer appServer = om.convertValue(applicationServer, AppServer.class);
		List<String> parentPks = Stream.concat(instances.values().stream().map(e -> e.getPrimaryKey()), dbGroups.values().stream().map(e -> e.getPrimaryKey())).collect(Collectors.toList());
		// An empty key list means nothing on this server has log backups to disable.
		if (parentPks != null && !parentPks.isEmpty()) {
			List<LogBackupInfo> logBackupInfos = logBackupHelper.getLogBackups(parentPks);

			DisableLogBackupInput logBackupInput = new DisableLogBackupInput();
			for (LogBackupInfo logBackupInfo : logBackupInfos) {
				List<InstanceInputInfo> inputInstances = new ArrayList<>();
				String instanceOrGroupId = logBackupInfo.getParentPrimaryKey();
				List<DatabaseInputInfo> databaseInputInfos = new ArrayList<>();

				// Prefers the record's own per-database map and falls back to the per-server map
				// for this server; a missing map becomes empty, so the loop body is skipped.
				Map<String, LogBackupInfo.DatabaseLogBackupInfo> appServeLogBackupInfos = (logBackupInfo.getLogBackupInfos() != null ? logBackupInfo.getLogBackupInfos() :
																							  logBackupInfo.getAppServerLogBackupInfos(appServer.getId()));
				appServeLogBackupInfos = (appServeLogBackupInfos != null ? appServeLogBackupInfos : Collections.emptyMap());

				for (Map.Entry<String, LogBackupInfo.DatabaseLogBackupInfo> logBackupInfoEntry : appServeLogBackupInfos.entrySet()) {
					LogBackupInfo.DatabaseLogBackupInfo databaseLogBackupInfo = logBackupInfoEntry.getValue();
					// Each database entry is also registered under this server's id on the record,
					// which the unmount and update helpers below work from.
					logBackupInfo.addAppServerLogBackupInfo(appServer.getId(), logBackupInfoEntry.getKey(), databaseLogBackupInfo);
					DatabaseInputInfo databaseInputInfo = new DatabaseInputInfo(databaseLogBackupInfo.getDatabaseName(), databaseLogBackupInfo.getDatabasePk());
					databaseInputInfo.setLogDisabled(true);
					databaseInputInfos.add(databaseInputInfo);
				}
				// The parent key is looked up among instances first, then among database groups; a
				// key in neither leaves the list empty and only logs a message.
				if (instances.get(instanceOrGroupId) != null) {
					InstanceInfo instance = instances.get(instanceOrGroupId);
					InstanceInputInfo inputInstance = new InstanceInputInfo(instance.getApplicationType(), instance.getName(), instance.getPrimaryKey(), databaseInputInfos);
					inputInstances.add(inputInstance);
				}
				else if (dbGroups.get(instanceOrGroupId) != null) {
					DatabaseGroupInfo dbGroup = dbGroups.get(instanceOrGroupId);
					InstanceInputInfo inputInstance = new InstanceInputInfo(dbGroup.getApplicationType(), dbGroup.getName(), dbGroup.getPrimaryKey(), databaseInputInfos);
					inputInstances.add(inputInstance);
				}
				// One input object is reused across records, but its instance list is replaced
				// each time, so every call carries exactly one parent.
				logBackupInput.setInstances(inputInstances);
				if (!inputInstances.isEmpty()){
					// The default output stands in when the agent call throws; in that case the
					// databases stay flagged disabled and this server's mount metadata is removed
					// from the record.
					DisableLogBackupOutput logBackupOutput = new DisableLogBackupOutput();
					try {
						logBackupOutput = logBackupHelper.disableLogBackup(appServer, logBackupInput, sessionId);
					}catch(Exception e){
						databaseInputInfos.forEach(p -> p.setLogDisabled(true));
						logBackupInfo.removeAppServerMountMetaData(appServer.getId());
						logger.error("Failed to disable logs on agent",e);
					}
					// The output is marked complete and successful before processing, so the
					// following steps record the databases as disabled and unmount the log volume
					// whatever the agent returned.
					logBackupOutput.setPartial(false);
					logBackupOutput.setIssuccess(true);
					logBackupHelper.processDisableLogBackupResults(databaseInputInfos, logBackupOutput, null);
					logBackupHelper.unmountLogVolume(sessionId, appServer, logBackupInfo, logBackupOutput);
					logBackupHelper.updateLogDisabledDatabasesInfo(appServer, logBackupInfo, databaseInputInfos, null);
				}
				else{
					logger.info(appServer.getHostAddress() + "has no log backups configured");
				}

			}
		}
	}

	/**
	 * Uninstalls the agent from the application server and removes the application server and its references for good.
	 */
	@Override
	public void deleteNow(String appServerId, String xSessionId) {
		// A failed agent uninstall is only logged, and the permanent delete still happens. Any
		// failure in reading, deleting or removing references is reported as the server being in
		// use, naming the id.
		try {
			ObjectMapper om = new ObjectMapper();
			om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			ApplicationServer applicationServer = applicationServerStore.read(appServerId);
			AppServer appServer = om.convertValue(applicationServer, AppServer.class);
			RemoteExecutor remoteExecutor = null;

			try {
				remoteExecutor = logBackupHelper.createRemoteExecutorSession(appServer, xSessionId, null);
				remoteExecutor.uninstallService();
			}
			catch (Exception e) {
				logger.warn("Failed to uninstall agent on server " + appServer.getHostAddress(), e);
			}
			finally {
				// The session is removed only if one was created, since
				// createRemoteExecutorSession may throw first.
				if (remoteExecutor != null) {
					remoteExecutor.removeSession();
				}
			}

			applicationServerStore.deleteNow(appServerId);
			removeAppServerReferences(appServerId);
		}
		catch (Exception e) {
			logger.error("There has been some problem in removing Application Server (" + appServerId + "), reason: ", e);
			throw new XSBProviderCannotBeDeregisteredInUseException(new String[] { appServerId });
		}
	}

	@Override
	public List<ApplicationServer> getDeletedAppServers() {
		List<ApplicationServer> deletedAppServers = applicationServerStore.listDeleted();
		return deletedAppServers;
	}

	@Override
	public List<ApplicationServer> listAll(boolean includeDeleted) {
		List<ApplicationServer> appServers = new ArrayList<>();
		for (ApplicationServer server : applicationServerStore.listAll()) {
			if (includeDeleted || !server.isLogicalDelete()) {
				if (rbac.hasPermission(server, "appserver.view")) {
					appServers.add(server);
				}
			}
		}
		return (appServers);
	}

	@Override
	public ApplicationServer update(ApplicationServerCreateParams appServerCreateParams, String appServerId) {
		ApplicationServer tmp = applicationServerStore.read(appServerId);
		rbac.assertPermission(tmp, "appserver.edit");

		// A changed name is pushed to the catalog job first, under a temporary admin session that
		// is always deleted, and only then set on the record.
		if (appServerCreateParams.getName() != null) {
			if (!tmp.getName().equals(appServerCreateParams.getName())) {
				SessionIdentifier adminSessionId = authService.loginAsNativeAdminUser();
				try {
					AddToCatJob.updateNodeName(tmp, appServerCreateParams.getName(), adminSessionId.getID());
				}
				finally {
					authService.deleteSession(adminSessionId);
				}
			}
			tmp.setName(appServerCreateParams.getName());
		}
		String serverType = appServerCreateParams.getServerType();
		if (serverType != null) {
			tmp.setServerType(serverType);
		}
		else {
			serverType = tmp.getServerType();
		}
		String applicationType = appServerCreateParams.getApplicationType();
		if (applicationType != null) {
			tmp.setApplicationType(applicationType);
		}
		else {
			applicationType = tmp.getApplicationType();
		}
		ApplicationServerConfig config = null;
		String hostAddress = appServerCreateParams.getHostAddress();
		int port = appServerCreateParams.getPortNumber();
		// Supplying either a host or a non-zero port overwrites the stored port. Example: stored
		// port 22 with request host "h2" and port 0 stores host "h2" and port 0.
		if (hostAddress != null || port != 0) {
			tmp.setPortNumber(port);
			if (hostAddress == null) {
				hostAddress = tmp.getHostAddress();
			}
			else {
				tmp.setHostAddress(hostAddress);
			}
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
		// Every update must carry a key or a user, even one that only renames; the one supplied
		// replaces the other, which is cleared, so a single credential is stored.
		if (appServerCreateParams.getOskey() != null) {
			tmp.setOskey(convertObjectHref(appServerCreateParams.getOskey()));
			tmp.setOsuser(null);
			tmp.setUseKeyAuthentication(true);
		}
		else if (appServerCreateParams.getOsuser() != null) {
			tmp.setOsuser(appServerCreateParams.getOsuser());
			tmp.setOskey(null);
			tmp.setUseKeyAuthentication(false);
		}
		else {
			throw (new ApplicationServerInvalidArgumentException("No credential for server"));
		}

		if (appServerCreateParams.getCertificate() != null) {
			tmp.setCertificate(appServerCreateParams.getCertificate());
		}
		tmp.setUseCACertificate(appServerCreateParams.getUseCACertificate());
		tmp.setOpProperties(appServerCreateParams.getOpProperties());

		// The credential list is rebuilt from the request and replaces the stored one; a null list
		// in the request stores an empty list. Ids are passed through so existing credentials keep
		// their identity.
		List<ApplicationCredential> credentials = new ArrayList<>();
		if (appServerCreateParams.getAppCredentials() != null) {
			for (ApplicationCredentialCreateParams param : appServerCreateParams.getAppCredentials()) {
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

		if (config != null) {
			validateAppServer(config, getApplicationServerObjectFromDTOObject(tmp));
		}
		applicationServerStore.update(tmp);
		ApplicationServer updated = applicationServerStore.read(appServerId);
		return (updated);
	}

	@Override
	public void verifyDeletePermission(String appServerId) {
		ApplicationServer appServer = applicationServerStore.read(appServerId);
		rbac.assertPermission(appServer, "appserver.edit");
	}

	@Override
	public void verifyReadPermission(String appServerId) {
		ApplicationServer appServer = applicationServerStore.read(appServerId);
		rbac.assertPermission(appServer, "appserver.view");
	}

	@Override
	public void verifyWritePermission(String appServerId) {
		ApplicationServer appServer = applicationServerStore.read(appServerId);
		rbac.assertPermission(appServer, "appserver.edit");
	}

	@Override
	public void verifyAdminPermission(String appServerId) {
		ApplicationServer appServer = applicationServerStore.read(appServerId);
		rbac.assertPermission(appServer, "appserver.edit");
	}

	@Override
	public List<InstanceInfo> getInstancesForAppServer(String appServerId) {
		String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("appServerVmInfos.appServerId", "=", appServerId));
		List<InstanceInfo> instances = provider.query(new InstanceInfo(), jsonFilterData, null, 0, 32768, null);
		return instances;
	}

	@Override
	public void saveInstancesForAppServer(List<InstanceInfo> instances) {
		if (instances.isEmpty()) {
			return;
		}
		provider.create(instances.toArray(new InstanceInfo[0]));
	}

	@Override
	public List<DatabaseGroupInfo> getDbGroupsForAppServer(String appServerId) {
		String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("appServerVmInfos.appServerId", "=", appServerId));
		List<DatabaseGroupInfo> dbGroups = provider.query(new DatabaseGroupInfo(), jsonFilterData, null, 0, 32768, null);
		return dbGroups;
	}

	@Override
	public void saveDbGroupsForAppServer(List<DatabaseGroupInfo> dbGroups) {
		if (dbGroups.isEmpty()) {
			return;
		}
		provider.create(dbGroups.toArray(new DatabaseGroupInfo[0]));
	}

	@Override
	public ApplicationServerTestResult testAppServer(ApplicationServerCreateParams params) {
		ApplicationVmObject vm = null;
		if (params.getVsphereId() != null && !params.getVsphereId().isEmpty()) {
			vm = getVMInformationBasedOnVCenter(params);
		}
		return connectAndValidate(params.getApplicationType(), getApplicationServerObject(params), vm);
	}

	@Override
	public AppServerObjects discover(ServerDiscoverInput input, String sessionId) {
		AppServer appServer = new AppServer();
		appServer.setHostAddress(input.getProperties().getHost());
		appServer.setOsType(input.getProperties().getOsType());
		appServer.setIsUseKeyAuthentication(false);
		appServer.setApplicationType(input.getProvider().getName());
		if (input.getUser().getHref() != null) {
			appServer.setOsuser(input.getUser());
		}
		else {
			appServer.setUsername(input.getProperties().getUsername());
			appServer.setPassword(input.getProperties().getPassword());
		}
		AppServerObjects appServerObjects = applicationCatalogHelper.discover(appServer, sessionId, input.getLevel().getName(), Arrays.asList(input.getProvider().name().toLowerCase()));
		return appServerObjects;
	}

	/**
	 * Any failure while resolving the user href, such as a bad id, a missing record or a failed
	 * decryption, becomes AppServerTestException for the given host.
	 */
	private CredentialWithHRef getCredentialFromHref(ObjWithHref user, String hostAddr) {
		CredentialWithHRef cred;
		try {
			cred = new CredentialWithHRef();
			cred.setHref(user.getHref());
			Credential temp = getCred(user);
			cred.setUsername(temp.getUsername());
			cred.setPassword(temp.getPassword());
			return cred;
		}
		catch (Exception e) {
			throw new AppServerTestException(hostAddr, "Could not get credential for server");
		}
	}
	/**
	 * Mirrors getApplicationServerObject but starts from a stored server whose key is already a
	 * KeyWithHref. The key's id is the last path segment of its href: ".../key/42" reads key 42.
	 * The key name goes into privateKey and the decrypted private key into password. Application
	 * credentials carry only their href, with nothing decrypted.
	 */
	private ApplicationServerObject getApplicationServerObjectFromDTOObject(ApplicationServer params) {
		ApplicationServerObject result = null;
		if (params != null) {
			result = new ApplicationServerObject();
			result.setName(params.getName());
			result.setHostAddress(params.getHostAddress());
			result.setPortNumber(params.getPortNumber());
			result.setComment(params.getComment());
			result.setCatalogEligible(params.getCatalogEligible());
			result.setServerType(params.getServerType());
			result.setVsphereId(params.getVsphereId());
			result.setApplicationType(params.getApplicationType());
			result.setOsType(params.getOsType());
			result.setUseKeyAuthentication(params.getUseKeyAuthentication());
			ObjWithHref user = params.getOsuser();
			if (user != null) {
				result.setOsuser(getCredentialFromHref(user,params.getHostAddress()));

			}
			else {
				// With no OS user the key path is taken; a null key or a non-numeric id throws
				// inside the try and becomes AppServerTestException.
				KeyWithHref key = params.getOskey();
				try {
					CredentialWithHRef cred = new CredentialWithHRef();
					cred.setHref(key.getHref());
					cred.setUsername(key.getUsername());
					String keyHref = key.getHref();
					int idx = keyHref.lastIndexOf('/') + 1;
					String keyId = keyHref.substring(idx);
					IdentityKeyDTO dto = identityKeyDAO.read(Long.parseLong(keyId));
					cred.setPrivateKey(dto.getName());
					String privKey = dto.getPrivatekey();
					ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
					cred.setPassword(PasswordUtils.decryptPassword(privKey, resProps));
					result.setOskey(cred);
				}
				catch (Exception e) {
					throw new AppServerTestException(params.getHostAddress(), "Could not get credential for server");
				}
			}
			List<ApplicationCredential> appCredentials = params.getAppCredentials();
			if (appCredentials != null) {
				List<ApplicationServerCredential> serverCredList = new ArrayList<>();
				for (ApplicationCredential appCred : appCredentials) {
					ApplicationServerCredential temp = new ApplicationServerCredential();
					temp.setId(appCred.getId());
					temp.setCredentialType(appCred.getCredentialType());
					temp.setInstanceName(appCred.getInstanceName());
					temp.setComment(appCred.getComment());
					temp.setUseForAllInstances(appCred.getUseForAllInstances());
					ObjWithHref appUser = appCred.getAppuser();
					if (appUser != null) {
						CredentialWithHRef cred = new CredentialWithHRef();
						cred.setHref(appUser.getHref());
						temp.setAppuser(cred);
					}
					serverCredList.add(temp);
				}
				result.setAppCredentials(serverCredList);
			}
		}
		return result;
	}
	/**
	 * Resolves credentials from create parameters the same way as the stored-server variant,
	 * returning null for null params.
	 */
	private ApplicationServerObject getApplicationServerObject(ApplicationServerCreateParams params) {
		ApplicationServerObject result = null;
		if (params != null) {
			result = new ApplicationServerObject();
			result.setName(params.getName());
			result.setHostAddress(params.getHostAddress());
			result.setPortNumber(params.getPortNumber());
			result.setComment(params.getComment());
			result.setCatalogEligible(params.getCatalogEligible());
			result.setServerType(params.getServerType());
			result.setVsphereId(params.getVsphereId());
			result.setApplicationType(params.getApplicationType());
			result.setOsType(params.getOsType());
			result.setUseKeyAuthentication(params.getUseKeyAuthentication());
			ObjWithHref user = params.getOsuser();
			if (user != null) {
				result.setOsuser(getCredentialFromHref(user,params.getHostAddress()));

			}
			else {
				// This conversion sits outside the try, so a missing key raises
				// ApplicationServerInvalidArgumentException("oskey") rather than
				// AppServerTestException.
				KeyWithHref key = convertObjectHref(params.getOskey());
				try {
					CredentialWithHRef cred = new CredentialWithHRef();
					cred.setHref(key.getHref());
					cred.setUsername(key.getUsername());
					String keyHref = key.getHref();
					int idx = keyHref.lastIndexOf('/') + 1;
					String keyId = keyHref.substring(idx);
					IdentityKeyDTO dto = identityKeyDAO.read(Long.parseLong(keyId));
					cred.setPrivateKey(dto.getName());
					String privKey = dto.getPrivatekey();
					ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
					cred.setPassword(PasswordUtils.decryptPassword(privKey, resProps));
					result.setOskey(cred);
				}
				catch (Exception e) {
					throw new AppServerTestException(params.getHostAddress(), "Could not get credential for server");
				}
			}
			List<ApplicationCredentialCreateParams> appCredentials = params.getAppCredentials();
			if (appCredentials != null) {
				List<ApplicationServerCredential> serverCredList = new ArrayList<>();
				for (ApplicationCredentialCreateParams appCred : appCredentials) {
					ApplicationServerCredential temp = new ApplicationServerCredential();
					temp.setId(appCred.getId());
					temp.setCredentialType(appCred.getCredentialType());
					temp.setInstanceName(appCred.getInstanceName());
					temp.setComment(appCred.getComment());
					temp.setUseForAllInstances(appCred.getUseForAllInstances());
					ObjWithHref appUser = appCred.getAppuser();
					if (appUser != null) {
						CredentialWithHRef cred = new CredentialWithHRef();
						cred.setHref(appUser.getHref());
						temp.setAppuser(cred);
					}
					serverCredList.add(temp);
				}
				result.setAppCredentials(serverCredList);
			}
		}
		return result;
	}

	@Override
	public ApplicationServerTestResult testAppServer(String appServerId) {
		ApplicationServer server = read(appServerId);
		ApplicationServerCreateParams params = new ApplicationServerCreateParams();
		params.setHostAddress(server.getHostAddress());
		ObjWithHref osUser = server.getOsuser();
		if (osUser != null) {
			params.setOsuser(osUser);
		}
		KeyWithHref osKey = server.getOskey();
		if (osKey != null) {
			params.setOskey(convertObjectHref(osKey));
		}
		if (osUser == null && osKey == null) {
			throw (new ApplicationServerInvalidArgumentException("No credential for server"));
		}

		ApplicationVmObject vmObj=null;
		if(server.getVsphereId()!=null&&!server.getVsphereId().isEmpty()) {
			params.setVsphereId(server.getVsphereId());
			vmObj=getVMInformationBasedOnVCenter(params);
		}
		return connectAndValidate(server.getApplicationType(), getApplicationServerObjectFromDTOObject(server),vmObj);
	}

	private ApplicationVmObject getVMInformationBasedOnVCenter(ApplicationServerCreateParams params) {
		String hostAddress = params.getHostAddress();
		String hostIp=hostAddress;
		try {
			InetAddress addr=InetAddress.getByName(hostAddress);
			hostIp=addr.getHostAddress();
		}catch(UnknownHostException e) {
			logger.warn(String.format("%s could not be resolved. Reason: %s",hostAddress,e.getMessage()));
		}
		List<VsphereVM> vms = null;
		VsphereDTO vDto = null;
		String vsphereUrl = null;
		String vsphereUser = null;
		String vspherePassword =null;
		try {

			vDto = vsphereDAO.read(Long.parseLong(params.getVsphereId()));

			String scheme = vDto.isSSLConnection() ? "https" : "http";
			vsphereUrl = scheme + "://" + vDto.getHostAddress() + ':' + vDto.getPortNumber() + "/sdk";

			VsphereSessionReq sessionReq = new VsphereSessionReq();
			sessionReq.setHost(vDto.getHostAddress());
			sessionReq.setSSL(vDto.isSSLConnection());
			int port = vDto.getPortNumber();
			sessionReq.setPort(String.valueOf(port));
			Credential cred = getCred(vDto.getUser());
			vsphereUser = cred.getUsername();
			sessionReq.setUser(vsphereUser);
			vspherePassword = cred.getPassword();
			sessionReq.setPassword(vspherePassword);
			VsphereSession session = vClient.CreateSession(sessionReq);
			VsphereProvCtx ctx = new VsphereProvCtx(session);
			vms = vClient.getVMsFromIpAddresses(ctx, new String[] { hostIp });
		}catch(Exception e) {
			throw new AppServerTestException(hostAddress,e.getMessage());
		}
		// When several VMs match the address, the first one returned is used.
		if(vms!=null&&!vms.isEmpty()) {
			ApplicationVmObject vmObj = new ApplicationVmObject();
			vmObj.setVsphereUrl(vsphereUrl);
			vmObj.setVsphereUser(vsphereUser);
			vmObj.setVspherePassword(vspherePassword);
			vmObj.setVm(vms.get(0));
			return vmObj;
		}
		// Reached only when the lookup succeeded but matched no VM.
		String msg = String.format("Could not be found in the configured vCenter (%s)",vDto.getHostAddress());
		throw new AppServerTestException(hostAddress, msg);
	}

	/**
	 * Connect exceptions pass through unchanged. Other exceptions have their message cut after the
	 * first colon, so "Error: timeout" becomes " timeout" with the leading space kept. A result
	 * that is not successful is logged and thrown as AppServerTestException.
	 */
	private ApplicationServerTestResult connectAndValidate(String type,
		ApplicationServerObject serverObj, ApplicationVmObject vmObj) {
		ApplicationServerTestResult result = null;
		try {

			ApplicationServerConfig config = getApplicationServerByType(type);

			result = config.connectAndValidate(serverObj,vmObj);
		}
		catch (ApplicationServerConnectException connectExp) {
			throw connectExp;
		}
		catch (Exception e) {
			String message = e.getMessage() != null ? e.getMessage() : e.toString();
			int index = message.indexOf(':');
			if (index > 0) {
				message = message.substring(index + 1);
			}
			throw new AppServerTestException(serverObj.getHostAddress(), message);
		}
		if (!result.isSuccess()) {
			logger.error("Validating " + serverObj.getHostAddress() + " failed . Reason:" + result.getMessage());
			throw new AppServerTestException(serverObj.getHostAddress(), result.getMessage());
		}
		return (result);
	}

	/**
	 * Uses the same exception and message handling as connectAndValidate, but calls validate
	 * instead of connectAndValidate and keeps the original exception as the cause.
	 */
	private void validateAppServer(ApplicationServerConfig server, ApplicationServerObject configParam) {
		ApplicationServerTestResult result = null;
		try {
			result = server.validate(configParam);
		}
		catch (ApplicationServerConnectException connectExp) {
			throw connectExp;
		}
		catch (Exception e) {
			String message = e.getMessage() != null ? e.getMessage() : e.toString();
			int index = message.indexOf(':');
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
	 * Fills a generic server object with a fixed server type label, key authentication off and
	 * catalog eligibility off; credentials are reduced to their href, plus the user name for keys.
	 */
	private ServerObject getServerObject(ApplicationServerObject appServerObj) {
		ServerObject serverObject = new ServerObject();
		serverObject.setHostAddress(appServerObj.getHostAddress());
		serverObject.setName(appServerObj.getName());
		serverObject.setOsType(appServerObj.getOsType());
		serverObject.setId(appServerObj.getId());
		serverObject.setPortNumber(appServerObj.getPortNumber());
		serverObject.setServerType("Application Server");
		serverObject.setUseKeyAuthentication(false);
		serverObject.setOsuser(getOsUser(appServerObj.getOsuser()));
		serverObject.setOskey(getOsKey(appServerObj.getOskey()));
		serverObject.setCatalogEligible(false);
		return serverObject;
	}

	@Override
	public OsUser getOsUser(CredentialWithHRef credential) {
		if (credential == null) {
			return null;
		}
		OsUser osUser = new OsUser();
		osUser.setHref(credential.getHref());
		return osUser;
	}

	@Override
	public OsKey getOsKey(CredentialWithHRef credential) {
		if (credential == null) {
			return null;
		}
		OsKey osKey = new OsKey();
		osKey.setHref(credential.getHref());
		osKey.setUsername(credential.getUsername());
		return osKey;
	}

	@Override
	public AppServer convertToAppServer(ApplicationServer as) {
		AppServer appServer = om.convertValue(as, AppServer.class);
		return appServer;
	}

	/**
	 * Takes the user id from the href's last path segment, e.g. ".../user/7" reads user 7, and
	 * decrypts the stored password with that record's properties. A non-numeric or empty segment
	 * throws NumberFormatException, which callers wrap.
	 */
	private Credential getCred(ObjWithHref user) {
		String userHref = user.getHref();
		int idx = userHref.lastIndexOf('/') + 1;
		String userId = userHref.substring(idx);
		IdentityUserDTO dto = identityUserDAO.read(Long.parseLong(userId));
		String userName = dto.getUsername();
		ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
		String pass = PasswordUtils.decryptPassword(dto.getPassword(), resProps);
		Credential cred = new Credential();
		cred.setUsername(userName);
		cred.setPassword(pass);
		return cred;
	}

	/**
	 * Looks the key record up by the id at the end of the href and copies its user as the
	 * username; a null argument is rejected with "oskey".
	 */
	private KeyWithHref convertObjectHref(ObjWithHref oskeyHref) {
		if (oskeyHref == null) {
			throw (new ApplicationServerInvalidArgumentException("oskey"));
		}
		KeyWithHref oskey = new KeyWithHref();
		String keyHref = oskeyHref.getHref();
		int idx = keyHref.lastIndexOf('/') + 1;
		String keyId = keyHref.substring(idx);
		IdentityKeyDTO dto = identityKeyDAO.read(Long.parseLong(keyId));
		oskey.setHref(keyHref);
		oskey.setUsername(dto.getUser());
		return oskey;
	}
	/**
	 * Keeps only the href, with no lookup; a null argument is rejected with "oskey".
	 */
	private ObjWithHref convertObjectHref(KeyWithHref oskeyHref) {
		if (oskeyHref == null) {
			throw (new ApplicationServerInvalidArgumentException("oskey"));
		}
		ObjWithHref oskey = new ObjWithHref();
		String keyHref = oskeyHref.getHref();
		oskey.setHref(keyHref);
		return oskey;
	}
}
