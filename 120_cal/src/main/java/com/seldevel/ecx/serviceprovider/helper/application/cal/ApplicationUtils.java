package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServers;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;
import com.seldevel.ecx.serviceprovider.helper.application.type.SystemCredentials;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provide application specific procedures
 */
public interface ApplicationUtils {
 
    /**
     * Get Selected source details
     * @param sourceId source id
     * @param userContext user context
     * @return SourceSelection object
     */
    public SourceSelection getSelectedSource(String sourceId, UserContext userContext);
 
   
    /**
     * Get application server object for given application server id
     * @param appServerId application server id
     * @param userContext user context
     * @return app server 
     */
    public AppServer getAppServer(String appServerId, UserContext userContext);

    /**
     * Get application server object for given application server id
     * @param appServerId application server id
     * @param sessionId session id
     * @return AppServer 
     */
    public AppServer getAppServer(String appServerId, String sessionId);
 
    /**
     * Get a list application servers for give source id 
     * @param sourceId source id
     * @param userContext user context
     * @return app servers 
     */
    public AppServers getAppServers(String sourceId, UserContext userContext);
 
    
    /**
     * Update application server 
     * @param appServerId id of application server
     * @param sessionId session id
     * @param appServer application server object
     * @return boolean
     */
    public boolean updateAppServer(String appServerId, String sessionId, AppServer appServer);
 
    /**
     * Get the connection params required for remote executor for different operating system
     * @param appServer application server object
     * @param jobSessionId job session id
     * @return a map containing connection params
     */
    public Map<String,String> getConnectionParameters(AppServer appServer, String jobSessionId, String userSessionId);

    /**
     * Get the connection params required for remote executor for different operating system(Public Key Feature)
     * @param appServer application server object
     * @param jobSessionId job session id
     * @return a map containing connection params
     */
    public Map<String, String> getConnectionParametersHandlePublicKey(AppServer appServer, String jobSessionId, String userSessionId)
    throws PublicKeyMissingException; 

    /**
     * 
     * @param appServer
     * @param userSessionId
     */
    public void handlePublicKey(AppServer appServer, String userSessionId)
    throws PublicKeyMissingException;

    /**
     *
     * @param appServer
     * @param taskContext
     * @return connection params
     */
    public Map<String, String> getConnectionParameters(AppServer appServer, TaskContext taskContext);

    /**
     * Get remote executor object depending on OS type
     * @param appServer application server 
     * @return RemoteExecutor object
     */
    public RemoteExecutor getRemoteExecutor(AppServer appServer);

    /**
     * Get remote agent name depending on os
     * @param appServer
     */
    public String getRemoteAgentName(AppServer appServer);
    
    /**
     * Get a set of ip addresses for a given host (hostname or fqdn)
     * 
     * @param hostname hostname
     * @return set of ip addresses
     */
    public Set<String> getIpAddressesForHost(String hostname);

    /**
     * Process disable log backup result and output
     * @param databases original list of databases
     * @param output disable log backup output
     * @param taskContext task context
     */
    public void processDisableLogBackupResults(List<DatabaseInputInfo> databases, DisableLogBackupOutput output, TaskContext taskContext);

    /**
     * Returns a list of all Instance Credentials of the selected App Server instances
     * @param appServer
     * @param taskContext
     * @return
     */
    public List<ApplicationCredentials> getInstanceCredentials(AppServer appServer, TaskContext taskContext);

    /**
     * @param appServer
     * @param userSessionId
     * @return
     */
    public List<ApplicationCredentials> getInstanceCredentials(AppServer appServer, String userSessionId);

    /**
     * Returns System Credentials, if any, for the given App Server
     * @param appServer
     * @param taskContext
     * @return
     */
    public SystemCredentials getSystemCredentials(AppServer appServer, TaskContext taskContext);

    /**
     * Returns Credentials for the given Credentials HREF
     * @param href
     * @param appServer
     * @param taskContext
     * @param sessionTimeout
     * @return
     */
    public ApplicationCredentials.Credentials getCredentialsFromHref(String href, AppServer appServer, TaskContext taskContext, int sessionTimeout);

    /**
     * Returns Credentials for the given Credentials HREF
     * @param href
     * @param appServer
     * @param userSessionId
     * @param sessionTimeout
     * @return
     */
    public ApplicationCredentials.Credentials getCredentialsFromHref(String href, AppServer appServer, String userSessionId, int sessionTimeout);

    /**
     * Returns Credentials for the given Credentials HREF
     * @param href
     * @param appServer
     * @param taskContext
     * @param sessionTimeout
     * @return
     */
    public ApplicationCredentials.Credentials getCredentialsFromHrefFQDN(String href, AppServer appServer, TaskContext taskContext, int sessionTimeout);

    /**
     * Returns Credentials for the given Credentials HREF
     * @param href
     * @param appServer
     * @param userSessionId
     * @param sessionTimeout
     * @return
     */
    public ApplicationCredentials.Credentials getCredentialsFromHrefFQDN(String href, AppServer appServer, String userSessionId, int sessionTimeout);

    /**
     * Obtain the registered host ip address
     * @param appServer
     * @return
     */
    public String getLocalIpAddress(AppServer appServer);
    
    /**
     * In ApplicationProtectionHelperImpl, every operation except truncateLog obtains one user
     * session id per call. It passes that id to getConnectionParameters and addCommonProperties,
     * then hands it back to destroyUserSessionId.
     */
    public String getUserSessionId(TaskContext taskContext);
    
    /**
     * The helper calls this from a finally block after removeSession, once for each id from
     * getUserSessionId, whether exec succeeded or threw. The id is not used again after this call.
     */
    public void destroyUserSessionId(String sessionId);
  
    /**
     * Add properties common to all CAL operations
     * @param appServer
     * @param input
     * @param sessionId
     */
    public void addCommonProperties(AppServer appServer, CommandInput input, String sessionId);
    
    /**
     * Obtain updated cloud service href
     * 
     * @param href
     * @param appServer
     * @return
     */
    public String getUpdatedCloudServiceHref(String href, AppServer appServer);
}
