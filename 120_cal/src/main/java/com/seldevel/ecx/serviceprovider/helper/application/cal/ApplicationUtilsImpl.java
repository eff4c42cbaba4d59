/*
 * Helper bean that connects job tasks to registered application servers. It reads and updates
 * server records over the REST API under a user session and picks a remote executor and agent for
 * the server's OS. It builds the connection-parameter maps given to that executor and mints
 * short-lived secure tokens for identity links. Those links are rewritten to point back at this
 * server through an address the application server can reach. Sessions it opens itself are
 * recorded in trackedSessions, so a caller should pair getUserSessionId with destroyUserSessionId
 * once any tokens issued against that session are no longer needed. It also captures a server's
 * host key or certificate on first use and stores it on the record.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.deploy.restapi.RestApiUtils;
import com.seldevel.ecx.deploy.winrm.CertificateUtilities;
import com.seldevel.ecx.deploy.winrm.WinRMUtils;
import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServers;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;
import com.seldevel.ecx.serviceprovider.helper.application.type.SystemCredentials;
import com.seldevel.ecx.ssh.SshUtils;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.encryption.AESSimple;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.utility.HostUtils;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.HostKeyUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point its own instance, so the trackedSessions set below
 * belongs to one caller and is not shared across beans.
 */
@Component
@Scope("prototype")
public class ApplicationUtilsImpl implements ApplicationUtils {
    @Autowired
    private EnumMessageSource messageSource;

    private static final Logger logger = LoggerFactory.getLogger(ApplicationUtilsImpl.class);

    @Autowired
    private AuthService authService;
    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
    @Autowired
    private CommonsFactory commonsFactory;
    @Autowired
    private PreferenceServiceFactory preferenceServiceFactory;

    /**
     * Holds only the IDs of sessions this instance created through loginAsUser;
     * destroyUserSessionId deletes a session only if its ID is in here, so sessions borrowed from
     * the job context are never deleted by this class.
     */
    private Set<String> trackedSessions = new HashSet<>();

    private static final String IDENTITY_USER_API_PATTERN = ".+(/api/identity/user/\\d+)";
    private static final String IDENTITY_KEY_API_PATTERN = ".+(/api/identity/key/\\d+)";

    private static final String CLOUD_SERVICE_API_PATTERN = ".+(/api/cloud/\\d+)";

    /**
     * Logs in as the given user only for this call, downgrades the URL scheme to http, GETs the
     * selection and deletes the session in finally whether the request succeeds or throws;
     * exceptions reach the caller.
     */
    @Override
    public SourceSelection getSelectedSource(String uriString, UserContext userId) {
        SessionIdentifier sessionId = authService.loginAsUser(userId);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            // The https-to-http rewrite is applied to every request URL in this class before it is
            // parsed.
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);
            ResponseEntity<SourceSelection> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, SourceSelection.class);
            SourceSelection sourceSelection = response.getBody();
            return sourceSelection;
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * Same temporary-session pattern as getSelectedSource: any REST or URI error propagates, but
     * the session is deleted in every case.
     */
    @Override
    public AppServer getAppServer(String uriString, UserContext userId) {
        SessionIdentifier sessionId = authService.loginAsUser(userId);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);

            ResponseEntity<AppServer> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, AppServer.class);
            AppServer appServer = response.getBody();
            return appServer;
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * Uses a caller-owned session and never deletes it; unlike the UserContext overload, any
     * failure is swallowed.
     */
    @Override
    public AppServer getAppServer(String uriString, String sessionId) {
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId);
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);
            ResponseEntity<AppServer> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, AppServer.class);
            AppServer appServer = response.getBody();
            return appServer;
        } catch (Exception e) {
            // Returns a blank AppServer rather than null, so callers cannot tell a failed lookup
            // from an empty record except by inspecting its fields.
            return new AppServer();
        }
    }

    /**
     * Sends a PUT to uriString under the caller's session and reports success as a boolean; any
     * exception, including URI parse failure, yields false.
     */
    @Override
    public boolean updateAppServer(String uriString, String sessionId, AppServer appServer){
        try {
            // Only these five fields go into the body, so other in-memory changes to appServer are
            // not sent; the trust-on-first-use path relies on this to persist opProperties and
            // certificate.
            Map<String, Object> requestBody = new HashMap<>();
            requestBody.put("hostAddress", appServer.getHostAddress());
            requestBody.put("opProperties", appServer.getOpProperties());
            requestBody.put("osuser", appServer.getOsuser());
            requestBody.put("appCredentials", appServer.getAppCredentials());
            requestBody.put("certificate", appServer.getCertificate());

            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(requestBody, sessionId);
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);
            ResponseEntity<AppServer> response = new CustomRestTemplate().exchange(uri, HttpMethod.PUT, request, AppServer.class);

            // The response body is ignored; only a 2xx status counts as success.
            return response.getStatusCode().is2xxSuccessful();

        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Same login, GET and delete-in-finally sequence as getAppServer, returning the list wrapper
     * as deserialized.
     */
    public AppServers getAppServers(String uriString, UserContext userId) {
        SessionIdentifier sessionId = authService.loginAsUser(userId);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);
            ResponseEntity<AppServers> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, AppServers.class);
            AppServers appServers = response.getBody();
            return appServers;
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * Wraps the checked URISyntaxException in URLCreationFailedException so callers see an
     * unchecked error; it never returns null.
     */
    private URI getUriFromUriString(String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            throw new URLCreationFailedException("URL creation failed", e);
        }
        return uri;
    }

    /**
     * Choice order matters: a Windows OS type wins over application type, then k8s or openshift
     * select the REST agent, and every other server uses SSH.
     */
    public RemoteExecutor getRemoteExecutor(AppServer appServer) {
        RemoteExecutor remoteExecutor = null;

        // getOsType is dereferenced directly, so an AppServer passed here must have an OS type
        // set.
        if (appServer.getOsType().equalsIgnoreCase("windows")) {
            remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.WINRM_WIN_X64);
        } else if ((appServer.getApplicationType() != null) && (appServer.getApplicationType().equalsIgnoreCase("k8s") || appServer.getApplicationType().equalsIgnoreCase("openshift"))) {
            remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.RESTAGENT);
            logger.info("REST_CLIENT - getRemoteExecutor() using RESTAGENT");
        } else {
            remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);
        }
        return remoteExecutor;
    }

    /**
     * Only the OS type is consulted, so container application types on a non-Windows OS still get
     * the Unix shell agent name.
     */
    public String getRemoteAgentName(AppServer appServer) {
        String remoteAgent = null;

        if (appServer.getOsType().equalsIgnoreCase("windows")) {
            remoteAgent = "winagent.exe";
        } else {
            remoteAgent = "unixagent.sh";
        }
        return remoteAgent;
    }

    /**
     * Combines guest credentials from the node info with a token-bearing identity URL for the OS
     * user; any exception is logged and whatever was built so far is returned, possibly null.
     */
    public SystemCredentials getSystemCredentials(AppServer appServer, TaskContext taskContext) {
        SystemCredentials systemCredentials = null;

        try {
            UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
            Map<String, String> credentials = commonsFactory.getUtils().getAppNodeInfo(appServer, userContext, false);

            String userName = credentials.get("GUESTUSER");
            String password = credentials.get("GUESTPASSWD");

            // The password is encrypted before being stored in SystemCredentials; a null password
            // is passed through as null.
            if (password != null) {
                String sKey = "ECX_ENCRYPTION_KEY_PLACEHOLDER";
                password = AESSimple.encrypt(sKey, password);
            }

            systemCredentials = new SystemCredentials(userName, password);

            // With no OS user or no identity href the method returns null, discarding the guest
            // credentials already built.
            AppServer.Osuser osuser = appServer.getOsuser();
            if (osuser == null) {
                return null;
            }

            String identityHref = osuser.getHref();

            if (identityHref == null) {
                return null;
            }


            // This TaskContext overload may open a tracked session; when credentials come back it
            // stays open because the token was issued against it, and when they do not the
            // overload deletes it.
            ApplicationCredentials.Credentials sysCredentials = getCredentialsFromHrefFQDN(identityHref, appServer, taskContext, 10);

            // If no credentials were obtained, the guest user name and password are still returned
            // but url, sessionId and token stay unset.
            if (sysCredentials != null) {
                systemCredentials.setUrl(sysCredentials.getUrl());
                systemCredentials.setSessionId(sysCredentials.getSessionId());
                systemCredentials.setToken(sysCredentials.getToken());
            }
        } catch (Exception e) {
            // The exception itself is not logged, only the localized failure message.
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_TO_GET_SYSTEM_CREDENTIALS);
            logger.error(message);
        }
        return systemCredentials;
    }

    /**
     * Acquires a session through getUserSessionId and builds credentials for every instance of the
     * server.
     */
    public List<ApplicationCredentials> getInstanceCredentials(AppServer appServer, TaskContext taskContext) {
        List<ApplicationCredentials> appCredentials = null;
        String sessionId = null;
        try {
            sessionId = getUserSessionId(taskContext);

            appCredentials = getInstanceCredentials(appServer, sessionId);
        } finally {
            // The session is released only when no credentials were produced; a non-empty list
            // keeps it alive because each entry carries a token bound to it, and
            // destroyUserSessionId ignores it anyway if it came from the job context.
            if (appCredentials == null || appCredentials.isEmpty()) destroyUserSessionId(sessionId);
        }

        return appCredentials;
    }

    /**
     * Never returns null: with no configured credentials it returns an empty list, and on an
     * exception it returns the entries collected before the failure.
     */
    public List<ApplicationCredentials> getInstanceCredentials(AppServer appServer, String userSessionId) {

        List<ApplicationCredentials> appCredentials = new ArrayList<>();

        try {
            List<AppServer.AppCredentials> creds = appServer.getAppCredentials();

            // An empty credential list is a normal case, not an error, and triggers no log
            // message.
            if (creds == null || creds.size() == 0) {
                return appCredentials;
            }

            for (AppServer.AppCredentials cred : creds) {
                String instanceName = cred.getInstanceName();
                // Entries without an instance name are skipped with a warning and do not stop the
                // loop.
                if (instanceName == null || instanceName.length() == 0) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN,
                            null, LogMessages.NO_INSTANCE_NAME_SPECIFIED.toString());
                    continue;
                }

                // getAppuser is dereferenced without a null check; if it is null, the resulting
                // exception is caught below and the remaining entries are not processed.
                AppServer.AppUser appUser = cred.getAppuser();
                String identityHref = appUser.getHref();
                if (identityHref == null || identityHref.length() == 0) {
                    LogUtil.jobLog(logger, LogUtil.LogType.INFO,
                            null, LogMessages.NO_USERNAME_PASSWORD_SPECIFIED.toString());
                    continue;
                }

                // Each instance gets its own token allowing 10 accesses; a null result (href not
                // matching either identity pattern) is still wrapped and added to the list.
                ApplicationCredentials.Credentials credentials =
                        getCredentialsFromHref(identityHref, appServer, userSessionId, 10);

                ApplicationCredentials appCredential = new ApplicationCredentials(instanceName, credentials);
                appCredentials.add(appCredential);
            }
        } catch (Exception e) {
            // Logs only the localized message, so the exception detail is lost here.
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_TO_GET_INSTANCE_CREDENTIALS);
            logger.error(message);
        }
        return appCredentials;
    }

    /**
     * Resolves every address the name maps to and returns their textual forms; resolution failure
     * yields an empty set after a warning, never an exception.
     */
    @Override
    public Set<String> getIpAddressesForHost(String host) {
        Set<String> ipAddresses = new HashSet<>();
        try {
            InetAddress[] ips = InetAddress.getAllByName(host);
            if (ips == null || ips.length == 0) {
                throw new UnknownHostException();
            }
            for (InetAddress ip : ips) {
                ipAddresses.add(ip.getHostAddress());
            }
        } catch (UnknownHostException e) {
            // The host is passed as a message argument so the warning names which lookup failed.
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_GET_IP_HOST, host);
            logger.warn(message);
        }
        return ipAddresses;
    }

    /**
     * Overload for callers that already hold a web session: node info is fetched with that session
     * ID, and the same ID is placed in the map as WEB_SESSION_ID.
     */
    public Map<String, String> getConnectionParameters(AppServer appServer, String jobsessionId, String userSessionId) {

        Map<String, String> credentials = commonsFactory.getUtils().getAppNodeInfo(appServer, false, userSessionId);

        return getConnectionParameters(appServer, jobsessionId, userSessionId, credentials);
    }

    /**
     * Job session ID is null when the task context has none, and that null is put into the map
     * under "sessionId".
     */
    @Override
    public Map<String, String> getConnectionParameters(AppServer appServer, TaskContext taskContext) {
        Long sessionId = taskContext.getSessionId();
        String jobSessionId = sessionId == null ? null : sessionId.toString();
        UserContext userContext =
                taskContext.getJobsessionContext().getRunAsUserContext();

        // The session taken here is released in this method only if the node info lookup fails. It is handed out as
        // WEB_SESSION_ID in the returned map, so it has to outlive this call.
        String webSessionid = getUserSessionId(taskContext);
        Map<String, String> credentials;
        try {
            credentials = commonsFactory.getUtils().getAppNodeInfo(appServer, userContext, false);
        } catch (RuntimeException e) {
            // Deleting here before rethrowing prevents the just-acquired session from outliving a
            // failed call, since no map carrying it is returned.
            destroyUserSessionId(webSessionid);
            throw e;
        }

        return getConnectionParameters(appServer, jobSessionId, webSessionid, credentials);
    }

    /**
     * Maps node-info keys such as GUESTHOST onto the underscore names the remote executor expects,
     * e.g. GUESTPASSWD becomes GUEST_PASSWORD; missing node-info keys become null values.
     */
    protected Map<String, String> getConnectionParameters(AppServer appServer, String jobsessionId, String webSessionId, Map<String, String> credentials) {

        Map<String, String> connParams = new HashMap<>();

        connParams.put("GUEST_HOST", credentials.get("GUESTHOST"));
        connParams.put("GUEST_USER", credentials.get("GUESTUSER"));
        connParams.put("GUEST_PASSWORD", credentials.get("GUESTPASSWD"));
        connParams.put("GUEST_PRV_KEY", credentials.get("GUESTPRVKEY"));
        connParams.put("GUEST_APPLICATION", appServer.getApplicationType());

        // Port 0 means unset, so GUEST_PORT_NUMBER is omitted and the executor falls back to its
        // own default; a value of 5986 would be put as "5986".
        int portNumber = appServer.getPortNumber();
        if (portNumber != 0) connParams.put("GUEST_PORT_NUMBER", Integer.toString(portNumber));

        connParams.put("sessionId", jobsessionId);
        // FETCH_LOG_FILE is always "true" for maps built here.
        connParams.put("WEB_SESSION_ID", webSessionId);
        connParams.put("FETCH_LOG_FILE", "true");

        // The stored public key, type and fingerprint are sent only when a fingerprint exists; a
        // key without a fingerprint is left out.
        if (appServer.getOpProperties() != null && appServer.getOpProperties().getKeyFingerprint() != null) {
            connParams.put("GUEST_PUB_KEY", appServer.getOpProperties().getKey());
            connParams.put("GUEST_PUB_KEY_TYPE", appServer.getOpProperties().getKeyType());
            connParams.put("GUEST_PUB_KEY_FINGERPRINT", appServer.getOpProperties().getKeyFingerprint());
        }

        // An uploaded certificate link takes precedence; USE_CA_CERTIFICATE is set only when no
        // certificate href exists and the server is flagged to use a CA certificate.
        AppServer.Certificate certificate = appServer.getCertificate();
        if (certificate != null && certificate.getHref() != null) {
            connParams.put("GUEST_CERTIFICATE", certificate.getHref());
            logger.info("Connection parameters certicate url:" + certificate.getHref());
        } else {
            if (appServer.isUseCACertificate())
                connParams.put("USE_CA_CERTIFICATE", "yes");
            logger.info("Connection parameters no certicate");
        }

        return connParams;
    }

    /**
     * Marks each input database whose disable-log operation succeeded, matching output rows to
     * inputs by primary key, and flags the task partial when the output reports failure.
     */
    public void processDisableLogBackupResults(List<DatabaseInputInfo> databases, DisableLogBackupOutput backupOutput,
                                               TaskContext taskContext) {
        // When two inputs share a primary key, the later one replaces the earlier in the map, so
        // only that one can be marked.
        Map<String, DatabaseInputInfo> databasesMap = new HashMap<>();
        for (DatabaseInputInfo sourceDatabase : databases) {
            databasesMap.put(sourceDatabase.getPrimaryKey(), sourceDatabase);
        }

        // A failed or partial status sets TASK_STATUS_PARTIAL and records a reason, but
        // per-database results below are still applied.
        if (backupOutput.isFailedOrPartial()) {
            String status = backupOutput.getFailedOrPartialMessage();
            LogUtil.jobLog(logger, LogUtil.LogType.WARN,
                    null, LogMessages.DISABLE_LOG_STATUS_REPORTED.toString(), status, backupOutput.getMessage());
            taskContext.setProperty("TASK_STATUS_PARTIAL", true);
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_PARTAIL_REASON_DISABLE_LOG_FAILED);

            Utils.addToTaskPartialResonsMessages(taskContext, message);
        }

        // getInstances and each getDatabases result are iterated without null checks, so both must
        // be non-null lists.
        List<InstanceOutputInfo> instancesOp = backupOutput.getInstances();
        for (InstanceOutputInfo instanceOp : instancesOp) {
            List<DatabaseOutputInfo> databasesOp = instanceOp.getDatabases();
            for (DatabaseOutputInfo databaseOp : databasesOp) {
                String dbKey = databaseOp.getPrimaryKey();
                DatabaseInputInfo sourceDb = databasesMap.get(dbKey);

                // An output key with no matching input is logged and skipped; it does not change
                // the task status.
                if (sourceDb == null) {
                    logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_FIND_DATABASE_KEY_DISABLE_OUTPUT, dbKey));
                } else if (databaseOp.isIssuccess()) {
                    sourceDb.setLogDisabled(true);
                } else {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.LOG_DISABLE_FAILED_DATABASE, sourceDb.getName(), databaseOp.getMessage());
                }
            }
        }
    }

    /**
     * Removes the per-server log backup entry for every database whose logs were disabled, then
     * deletes the catalog record if nothing remains or persists the updated one.
     */
    public void updateLogDisabledDatabasesInfo(AppServer appServer, LogBackupInfo logBackupInfo, Collection<DatabaseInputInfo> disabledDbs,
                                               ProtectionCatalogProviderContext recoveryCatalogProviderContext) {
        // Databases not flagged by processDisableLogBackupResults keep their entries, so that
        // method must run first for this one to remove anything.
        for (DatabaseInputInfo disabledDb : disabledDbs) {
            if (disabledDb.isLogDisabled()) {
                logBackupInfo.removeAppServerLogBackupInfo(appServer.getId(), disabledDb.getPrimaryKey());
            }
        }

        // The filter selects the catalog record by its own primary key, e.g. {"pk" = value}, and
        // is used only in the delete branch.
        String pk = logBackupInfo.getPrimaryKey();
        String jsonFilterData =
                ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", pk));
        // canBeDeleted is checked after the removals above, so removing the last entry turns an
        // update into a delete.
        if (logBackupInfo.canBeDeleted()) {
            recoveryCatalogProviderContext.delete(logBackupInfo, jsonFilterData, FilterCriteria.CollectionCriteria.BASEANDVERSION.toString());
        } else {
            // The persist branch unboxes the session ID, so the LogBackupInfo must carry one.
            Long sessionId = logBackupInfo.getSessionId();
            recoveryCatalogProviderContext.persistProviderObjects(null, null, sessionId.longValue(), logBackupInfo);
        }
    }

    /**
     * Mutable holder for a user name and password pair with plain getters and setters.
     */
    public static class UserNameAndPassword {
        private String userName;
        private String password;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * Despite its name, this overload delegates to the FQDN variant rather than to the
     * String-session getCredentialsFromHref below. A session it had to create stays tracked when
     * credentials are returned, because the token inside them was issued against that session.
     */
    @Override
    public ApplicationCredentials.Credentials getCredentialsFromHref(String identityHref, AppServer appServer, TaskContext taskContext, int accessCount) {
        // getUserSessionId either reuses the job's session or logs in and records the new ID so it
        // can be released here.
        String sessionId = null;
        ApplicationCredentials.Credentials credentials = null;
        try {
            sessionId = getUserSessionId(taskContext);

            credentials = getCredentialsFromHrefFQDN(identityHref, appServer, sessionId, accessCount);
            return credentials;
        } finally {
            if (credentials == null) destroyUserSessionId(sessionId);
        }
    }

    /**
     * Works only with the caller's session and never opens or deletes one; returns null when the
     * href matches neither identity pattern or when any step throws.
     */
    @Override
    public ApplicationCredentials.Credentials getCredentialsFromHref(String identityHref, AppServer appServer, String userSessionId, int accessCount) {
        try {
            // The user pattern is tried first and the key pattern only if it fails; whichever
            // matches supplies group 1 below.
            Pattern pattern = Pattern.compile(IDENTITY_USER_API_PATTERN);
            Matcher matcher = pattern.matcher(identityHref);

            if (!matcher.matches()) {
                pattern = Pattern.compile(IDENTITY_KEY_API_PATTERN);
                matcher = pattern.matcher(identityHref);
                if (!matcher.matches()) return null;
            }

            // Group 1 is the path from "/api/identity/" onward, and the token is scoped to exactly
            // that path.
            String apiPath = matcher.group(1);
            String secureToken;
            // The token lives 3600 seconds and allows accessCount uses, both passed to
            // createSecureToken.
            secureToken = authService.createSecureToken(userSessionId, 3600L, accessCount, apiPath);

            // Passing true enables the certificate-based hostname substitution in getUpdatedHRef;
            // a null URL from it still yields a Credentials object with a null URL.
            String updatedHRef = getUpdatedHRef(appServer, apiPath, true);
            ApplicationCredentials.Credentials credentials =
                    new ApplicationCredentials.Credentials(updatedHRef, userSessionId, secureToken);

            return credentials;
        } catch (Exception e) {
            logger.error("Failed to get a credential url for app server " + appServer.getName());
        }
        return null;
    }

    /**
     * Rewrites a cloud service href onto this server's address reachable from the app server,
     * without certificate checks; returns null if the href does not match or anything fails.
     */
    @Override
    public String getUpdatedCloudServiceHref(String cloudServiceHref, AppServer appServer) {
        try {
            Pattern pattern = Pattern.compile(CLOUD_SERVICE_API_PATTERN);
            Matcher matcher = pattern.matcher(cloudServiceHref);

            // A href lacking the /api/cloud/<digits> suffix, or with extra text after the digits,
            // returns null.
            if (!matcher.matches()) return null;

            String apiPath = matcher.group(1);

            String updatedHRef = getUpdatedHRef(appServer, apiPath, false);

            return updatedHRef;
        } catch (Exception e) {
            logger.error("Failed to get a cloud service url for  " + cloudServiceHref);
        }
        return null;
    }

    /**
     * A positive configured port wins; otherwise Windows uses the WinRM port preference, falling
     * back to 5985 if it cannot be read, and everything else uses SSH port 22.
     */
    private int getAppServerPort(AppServer appServer) {
        int portNumber = appServer.getPortNumber();

        if (portNumber > 0)
            return portNumber;

        if (appServer.getOsType().equalsIgnoreCase("windows")) {
            try {
                // The preference value is cast to int, so a non-numeric stored value lands in the
                // catch and gives 5985.
                portNumber = (int) (preferenceServiceFactory.getService()).getValue("pref.general.deploy.port.winrm");
            } catch (Exception e) {
                portNumber = 5985;
                logger.info("Using default WinRM port, because global preference of WinRM port cannot be obatined, error: ", e);
            }
            return portNumber;
        } else {
            return 22;
        }
    }

    private String getUpdatedHRef(AppServer appServer, String path, boolean doCertificateChecking) {
        String url = null;
        try {
            // The IP comes from a live socket to the app server, so an unreachable server leaves
            // it null and the method returns null.
            String localIpAdress = getLocalIpAddress(appServer);

            // Docker deployments and callers passing false skip certificate checks entirely and
            // use the address as is.
            if(!HostUtils.isDockerDeployment() && doCertificateChecking){
                try {
                    String certFullname = "/opt/ECX/virgo/configuration/ecx-beta.crt";
                    String hostname;
                    CertificateUtilities certUtils = new CertificateUtilities();

                    // If the certificate cannot be loaded, only a warning is logged and the IP is
                    // kept.
                    if (certUtils.loadCertificate(certFullname)) {
                        // Substitution happens only when the IP is absent from the certificate and
                        // the hostname is present; if neither matches, the IP is still used.
                        if (!certUtils.matchIpAddress(localIpAdress)) {
                            logger.info("IP address '" + localIpAdress + "' is not in spp server certificate.");
                            hostname = null;
                            try {
                                // Hostname candidates are tried in order: local host name,
                                // canonical host name, then the HOSTNAME environment variable,
                                // moving on only when the previous one is null or empty.
                                hostname = InetAddress.getLocalHost().getHostName();
                                if (hostname == null || hostname.isEmpty()) {
                                    hostname = InetAddress.getLocalHost().getCanonicalHostName();
                                    if (hostname == null || hostname.isEmpty()) {
                                        hostname = System.getenv("HOSTNAME");
                                    }
                                }
                            } catch (Exception e) {
                                hostname = System.getenv("HOSTNAME");
                            }

                            logger.info("Try hostname '" + hostname + "'...");
                            if (hostname != null && !hostname.isEmpty()) {

                                if (certUtils.matchHostname(hostname)) {
                                    logger.info("Will post hostname '" + hostname + "'to vadp.");
                                    localIpAdress = hostname;
                                } else {
                                    logger.warn("Both of IP address and hostname cannot be found in spp server certificate.");
                                }
                            } else {
                                logger.warn("Spp server hostname is empty.");
                            }
                        }
                    } else {
                        logger.warn("Cannot load certificate " + certFullname);
                    }
                } catch (Exception e){
                    logger.warn("getUpdatedHRef(): Spp server certifiate verification failed.");
                }
            }

            if(localIpAdress == null) {
                return url;
            }

            url = "https://" + localIpAdress + path;
        } catch (Exception e) {
            logger.info("Failed to get uppdated href", e);
        }
        return url;
    }

    /**
     * Opens or reuses a session like getCredentialsFromHref and releases a tracked session only
     * when no credentials were produced.
     */
    @Override
    public ApplicationCredentials.Credentials getCredentialsFromHrefFQDN(String identityHref, AppServer appServer, TaskContext taskContext, int accessCount) {
        String sessionId = null;
        ApplicationCredentials.Credentials credentials = null;
        try {
            sessionId = getUserSessionId(taskContext);

            credentials = getCredentialsFromHrefFQDN(identityHref, appServer, sessionId, accessCount);
            return credentials;
        } finally {
            // A non-null result keeps the session because its token depends on it; a session taken
            // from the job context is untouched by destroyUserSessionId either way.
            if (credentials == null) destroyUserSessionId(sessionId);
        }
    }

    /**
     * Same matching and token steps as getCredentialsFromHref with a caller session, but the URL
     * is built by getUpdatedHRefFQDN, which may prefer the hostname over the IP.
     */
    @Override
    public ApplicationCredentials.Credentials getCredentialsFromHrefFQDN(String identityHref, AppServer appServer, String userSessionId,
                                                                         int accessCount) {
        try {
            Pattern pattern = Pattern.compile(IDENTITY_USER_API_PATTERN);
            Matcher matcher = pattern.matcher(identityHref);

            if (!matcher.matches()) {
                pattern = Pattern.compile(IDENTITY_KEY_API_PATTERN);
                matcher = pattern.matcher(identityHref);
                if (!matcher.matches())
                    return null;
            }

            String apiPath = matcher.group(1);
            String secureToken;
            secureToken = authService.createSecureToken(userSessionId, 3600L, accessCount, apiPath);

            // The URL may be null if no local address could be determined; the token and session
            // are still returned with it.
            String updatedHRef = getUpdatedHRefFQDN(appServer, apiPath);

            ApplicationCredentials.Credentials credentials =
                    new ApplicationCredentials.Credentials(updatedHRef, userSessionId, secureToken);

            return credentials;
        } catch (Exception e) {
            logger.error("Failed to get a credential url for app server " + appServer.getName());
        }
        return null;
    }

    private String getUpdatedHRefFQDN(AppServer appServer, String path) {
        String url = null;
        String certFileFullName = "/opt/virgo/configuration/ecx-beta.crt";
        String certFile = "ecx-beta.crt";
        String destPath = "/tmp/";
        Boolean certLoaded = false;
        Boolean containsPrivateKey = false;

        try {
            CertificateUtilities certUtils = new CertificateUtilities();
            String localIpAddress = getLocalIpAddress(appServer);
            String localHostname = getLocalHostname();

            if (!HostUtils.isDockerDeployment()) {

                // Everything below depends on this scan; when it returns false, url stays null
                // even if the local IP is known.
                if (certUtils.ScanCertificateForPrivateKey(certFileFullName)) {
                    containsPrivateKey = certUtils.ContainsPrivateKey();
                    if (containsPrivateKey) {
                        logger.info("Certificate contains a private key, removing");
                        // If a private key is present, a stripped copy is written under /tmp and
                        // that copy is loaded instead; if stripping fails, the original file is
                        // loaded.
                        if (certUtils.StripPrivateKeyFromCertificate(certFileFullName, destPath, certFile)) {
                            String fullDestPath = certUtils.GetFullDestPath();
                            certFileFullName = fullDestPath + File.separator + certFile;
                            logger.info("Certificate without private key written to " + certFileFullName);
                        }
                    }

                    certLoaded = certUtils.loadCertificate(certFileFullName);

                    if (certLoaded) {
                        // check for IP address first
                        if ((localIpAddress != null) && certUtils.matchIpAddress(localIpAddress)) {
                            logger.info(localIpAddress + " matched an IP address in the certificate");
                            url = "https://" + localIpAddress + path;

                            // check for hostname second
                        } else if ((localHostname != null) && certUtils.matchHostname(localHostname)) {
                            logger.info(localHostname + " matched a Hostname in the certificate");
                            url = "https://" + localHostname + path;

                            // default to just ip address
                        } else {
                            // With neither match the IP is used anyway, so the URL may fail TLS
                            // name checks on the receiving side; with no IP the URL stays null.
                            if (localIpAddress != null) url = "https://" + localIpAddress + path;
                            logger.info("Certificate does not match IP address " + localIpAddress + " or hostname " + localHostname);
                        }
                    } else {
                        // could not load cert, lets try using ip address
                        if (localIpAddress != null) url = "https://" + localIpAddress + path;
                        logger.info("Certificate could not be loaded, using IP address " + localIpAddress);
                    }
                }
            } else {
                // in a docker deployment no certificate checking is done;
                // getLocalIpAddress returns the address to use in that case

                if (localIpAddress != null) {
                    url = "https://" + localIpAddress + path;
                }

            }

        } catch (Exception e) {
            logger.info("Failed to get updated href", e);
        }

        return url;
    }

    /**
     * Returns the local host name from InetAddress, or the HOSTNAME environment variable if that
     * lookup throws; the result may be null.
     */
    public static String getLocalHostname() {
        String localHostName = null;

        try {
            localHostName = InetAddress.getLocalHost().getHostName();
            logger.info("Detected localname name {}", localHostName);
        } catch (Exception e) {
            logger.info("getHostName failed to get local hostname. Using env variable HOSTNAME", e);
            localHostName = System.getenv("HOSTNAME");
        }
        logger.info("Returning hostname name " + localHostName);
        return localHostName;
    }

    /**
     * Opens a TCP connection to the app server on its management port and reads the local end's
     * address, which is the interface the operating system routes to that server; returns null
     * when the connection fails.
     */
    @Override
    public String getLocalIpAddress(AppServer appServer) {
        String localIpAdress = null;
        try {
            String hostAddress = appServer.getHostAddress();
            // Port selection follows getAppServerPort, e.g. 22 for a Linux server with no port
            // set.
            int port = getAppServerPort(appServer);

            try (Socket sock = new Socket()) {
                // The connect waits at most 15000 ms; a timeout or refusal is caught below and
                // yields null.
                sock.connect(new InetSocketAddress(hostAddress, port), 15000);
                if(sock.isConnected()){
                    // In Docker the socket's local address is a container address, so the RMQ
                    // server host is returned instead; the connection still has to succeed first.
                    if (HostUtils.isDockerDeployment()) {
                        // code for retrieving RMQ host name if in Docker Deployment
                        localIpAdress = HostUtils.getRmqServerHost();
                        if (localIpAdress != null) {
                            logger.info("Getting local HostName = " + localIpAdress);
                        }
                    } else {
                        // The socket is closed by try-with-resources right after the address is
                        // read.
                        localIpAdress = sock.getLocalAddress().getHostAddress();
                        logger.info("Getting local ipaddress = " + localIpAdress);
                    }
                }
            }
        } catch (Exception e) {
            logger.info("Failed to get local address", e);
        }
        return localIpAdress;
    }

    /**
     * Reuses the job session's "userSessionId" property when present; otherwise logs in as the
     * run-as user and records the new ID, so only newly created sessions are later deletable.
     */
    @Override
    public String getUserSessionId(TaskContext taskContext) {
        UserContext usercontext = taskContext.getJobsessionContext().getRunAsUserContext();
        SessionIdentifier sessionId = null;
        // The property is cast to SessionIdentifier, so whatever stored it must use that type.
        if (taskContext.getJobsessionContext().getProperty("userSessionId") != null) {
            sessionId = (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");
        } else {
            sessionId = authService.loginAsUser(usercontext);
            trackedSessions.add(sessionId.getID());
        }
        return sessionId.getID();
    }

    /**
     * Deletes only sessions this instance created; a borrowed job session, a foreign ID or null is
     * ignored without error.
     */
    @Override
    public void destroyUserSessionId(String sessionId) {
        if (trackedSessions.contains(sessionId)) {
            authService.deleteSession(sessionId);
            trackedSessions.remove(sessionId);
        }
    }

    /**
     * Fills the agent input with per-instance credentials tokenized against the caller's session;
     * the session is not released here, so it must stay valid while the agent uses the tokens.
     */
    @Override
    public void addCommonProperties(AppServer appServer, CommandInput backupInput, String sessionId) {
        List<ApplicationCredentials> appCredentials = getInstanceCredentials(appServer, sessionId);
        backupInput.setAppcredentials(appCredentials);
    }

    /**
     * Trust-on-first-use capture: fetches the server's identity (WinRM certificate, uploaded API
     * server certificate, or SSH host key), stores it on the in-memory AppServer and logs the
     * accepted fingerprint; persisting it is left to the caller.
     */
    private void getAndUpdatePubKeyAuth(AppServer appServer, String userSessionId) {
        // Branch order mirrors getRemoteExecutor: Windows first, then k8s or openshift, then SSH
        // for everything else.
        if ("windows".equalsIgnoreCase(appServer.getOsType())) {
            WinRMUtils.WinRMCertificateInfo info = WinRMUtils.getCertificateThumbprint(appServer.getHostAddress());
            AppServer.Properties props = appServer.getOpProperties();
            if(props == null){
                props = new AppServer.Properties();
                appServer.setOpProperties(props);
            }

            props.setKey(info.getCertificate());
            props.setKeyFingerprint(info.getCertificateFingerprint());
            props.setKeyType(info.getType());

            LogUtil.jobLog(logger, LogUtil.LogType.WARN,
                    null, LogMessages.PERFORM_TRUST_ON_FIRST_USE_WINDOWS.toString(),
                    info.getCertificateFingerprint(), appServer.getName());
        } else if(isContainerWorkLoadWithRestApi(appServer)) {
            // Container platforms get an uploaded certificate href rather than a key in
            // opProperties, which getConnectionParameters then sends as GUEST_CERTIFICATE.
            String hostAddress = appServer.getHostAddress();
            int portNumber = appServer.getPortNumber();
            String certificateHref = RestApiUtils.uploadCertificate(userSessionId, hostAddress, portNumber);
            // With no href the server record is left unchanged, so the next call will again find
            // the key missing.
            if(certificateHref == null || certificateHref.isEmpty()) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_TO_GET_APISERVER_CERTIFICATE.toString(), appServer.getName());
                return;
            }

            AppServer.Certificate certificate = appServer.getCertificate();
            if(certificate == null) {
                certificate = new AppServer.Certificate();
                appServer.setCertificate(certificate);
            }

            certificate.setHref(certificateHref);
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.PERFORM_TRUST_ON_FIRST_USE_CONTAINER.toString(), appServer.getName());
        } else {
            // Contacts the host's SSH server to read its host key; the configured port is passed
            // as is, including 0 when unset.
            SshUtils.ServerHostKey pubKey = SshUtils.getKey(appServer.getHostAddress(), appServer.getPortNumber());
            AppServer.Properties props = appServer.getOpProperties();
            if(props == null){
                props = new AppServer.Properties();
                appServer.setOpProperties(props);
            }

            props.setKey(pubKey.getKey());
            props.setKeyFingerprint(pubKey.getKeyFingerprint());
            props.setKeyType(pubKey.getType());

            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.PERFORM_TRUST_ON_FIRST_USE_LINUX.toString(),
                    pubKey.getType(), pubKey.getKeyFingerprint(), appServer.getName());
        }
    }

    /**
     * True only for k8s or openshift application types, compared case-insensitively; null is
     * false.
     */
    private boolean isContainerWorkLoadWithRestApi(AppServer appServer) {
        String applicationType = appServer.getApplicationType();
        if("k8s".equalsIgnoreCase(applicationType) || "openshift".equalsIgnoreCase(applicationType)) return true;

        return false;
    }

    /**
     * Ensures a server identity is on record before building the map: if one is required and
     * missing, TOFU must allow capturing it or PublicKeyMissingException is thrown.
     */
    @Override
    public Map<String, String> getConnectionParametersHandlePublicKey(AppServer appServer, String jobSessionId,
                                                                      String userSessionId) {
        // The capture and PUT run only when a key is required and missing, so servers with a
        // stored key pay no network cost here.
        if(isServerKeyRequiredAndMissing(appServer)) {
            if(!isKeyUpdateRequiredByTofu(appServer)) {
                throw new PublicKeyMissingException("No public key");
            }
            getAndUpdatePubKeyAuth(appServer, userSessionId);
            // The captured identity is persisted to the server record under the same session, so
            // later jobs skip the capture.
            updateAppServer(appServer.getSelfHRef(), userSessionId, appServer);
        }

        return getConnectionParameters(appServer, jobSessionId, userSessionId);
    }

    /**
     * Same check, capture and persist sequence as getConnectionParametersHandlePublicKey, without
     * building connection parameters.
     */
    @Override
    public void handlePublicKey(AppServer appServer, String userSessionId) {
        if(isServerKeyRequiredAndMissing(appServer)) {
            if (!isKeyUpdateRequiredByTofu(appServer)) {
                throw new PublicKeyMissingException("No public key");
            }
            getAndUpdatePubKeyAuth(appServer, userSessionId);
            updateAppServer(appServer.getSelfHRef(), userSessionId, appServer);
        }
    }

    /**
     * Decides whether a stored identity is required and absent: Windows needs a certificate
     * fingerprint only when the WinRM port preference is 5986, container types never need one, and
     * other servers need an SSH host key.
     */
    private boolean isServerKeyRequiredAndMissing(AppServer appServer) {
        // The OS type is dereferenced directly, so it must be set.
        if (appServer.getOsType().equalsIgnoreCase("windows")) {
            try {
                int portNumber = (int) (preferenceServiceFactory.getService()).getValue("pref.general.deploy.port.winrm");
                logger.info("Value of preference pref.general.deploy.port.winrm"
                        + portNumber);

                // Any port other than 5986 (for example 5985) means no certificate is needed,
                // whatever is stored.
                if (portNumber != 5986) return false;
            } catch (Exception e) {
                logger.info("Failed to get pref.general.deploy.port.winrm"
                        + " preference for " + appServer.getName());
                // An unreadable preference is treated as requiring a key, which pushes the caller
                // into the TOFU decision.
                return true;
            }

            if (appServer.getOpProperties() == null) return true;

            String certFingerprint = appServer.getOpProperties().getKeyFingerprint();
            if (certFingerprint == null || certFingerprint.trim().isEmpty()) return true;
        } else{
            // Container types are reported as not missing here even though getAndUpdatePubKeyAuth
            // has a container branch, so those two methods never reach it.
            if("k8s".equalsIgnoreCase(appServer.getApplicationType()) || "openshift".equalsIgnoreCase(appServer.getApplicationType())){
                logger.info("Application type is " + appServer.getApplicationType() + " No tofu required");
                return false;
            }
            // A missing properties object or a blank key both count as missing.
            if (appServer.getOpProperties() == null)	return true;

            String serverKey = appServer.getOpProperties().getKey();
            if (serverKey == null || serverKey.trim().isEmpty()) return true;
        }

        return false;
    }

    /**
     * Returns false, meaning the caller must throw, when TOFU is disabled globally or the host
     * address is empty; on Windows an unreadable port preference also gives false.
     */
    private boolean isKeyUpdateRequiredByTofu(AppServer appServer) {
        // The global switch is checked before anything about the server.
        if (!HostKeyUtils.IsTrustOnFirstUseEnabled()) {
            logger.info("Tofu is not enabled by the user");
            return false;
        } else {
            // A key cannot be fetched without a host address, so this case is refused rather than
            // attempted.
            if ((appServer.getHostAddress() == null) || appServer.getHostAddress().isEmpty()) {
                logger.info("Host address in null or empty for " + appServer.getName());
                return false;
            }

            if(appServer.getOsType().equalsIgnoreCase("windows")) {
                try {
                    int portNumber = (int) (preferenceServiceFactory.getService()).getValue("pref.general.deploy.port.winrm");
                    logger.info("Value of preference pref.general.deploy.port.winrm"
                            + portNumber);

                    if (portNumber != 5986){
                        return true;
                    }else{
                        return true;
                    }
                } catch (Exception e) {
                    logger.info("Failed to get pref.general.deploy.port.winrm"
                            + " preference for " + appServer.getName());
                    return false;
                }
            }
        }

        // Non-Windows servers with TOFU enabled and a host address always allow capture.
        return true;
    }
}
