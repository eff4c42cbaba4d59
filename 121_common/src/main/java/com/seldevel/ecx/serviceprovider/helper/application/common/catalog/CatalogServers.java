/*
 * Runs a catalog task over a list of application servers. It collects the servers, maps each
 * server IP to its vSphere VM, discovers the applications on each server, and passes every
 * discovery result to a CatalogDiscoverResults to be cataloged. It then condenses those results
 * and stores an overall task status. catalogApps fixes the order of the steps as initialize,
 * preCatalog, process and postCatalog. Those steps share the task context, the server list and the
 * failed-server list, and any protected step may be overridden by a subclass.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.common.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.VSphereVms;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.NoSuchMessageException;

public abstract class CatalogServers {
  private static final Logger logger = LoggerFactory.getLogger(CatalogServers.class);
  private TaskContext taskContext;
  private List<AppServer> appServersToCatalog;
  /**
   * Fills up over the whole run, one entry per server whose discovery or cataloging failed;
   * getTaskStatus compares its size with the total.
   */
  private List<AppServer> failedServers = new ArrayList<AppServer>();
  private AppIntegrationProvider appProvider;
  private CatalogDiscoverResults catalogDiscoverResults;
  private SourceObjectsCollector sourceServersCollector;
  private CommonsFactory commonsFactory;
  private MessageUtils messageUtils;
  private CatalogApplicationUtils catalogApplicationUtils;
  private Set<String> supportedVendorsForCopy;
  /**
   * Created in initialize and shared with the source collector, so collector progress and
   * per-server progress reach the same task.
   */
  private TaskStatusUpdater statusUpdater;
  private RemoteExecutorFactory remoteExecutorFactory;
  
  public RemoteExecutorFactory getRemoteExecutorFactory() {
    return remoteExecutorFactory;
  }
  public void setRemoteExecutorFactory(
      RemoteExecutorFactory remoteExecutorFactory) {
    this.remoteExecutorFactory = remoteExecutorFactory;
  }
  /**
   * Catalog application servers
   * There is no catalog info needed except server objects on which catalog has to be performed
   * 1. initialize
   * 2. preCatalog
   * 3. process
   * 4. postCatalog
   * 
   * @param context task context of the catalog task
   */
  protected void catalogApps(TaskContext context) {
    // Must be set first because every later step reads the task context.
    setTaskContext(context);
    // Must run before process, since it loads the server list, the status updater and the IP-to-VM
    // map that discovery relies on.
    initialize();
    preCatalog();
    process();
    // Runs last because the status it stores is derived from the failures recorded during process.
    postCatalog();
  }
  
  /**
   * Initialization
   */
  protected void initialize() {   
    statusUpdater = new TaskStatusUpdater(getTaskContext());
    getSourceServersCollector().setStatusUpdater(statusUpdater);
    // The list returned here fixes the total that is used in the progress messages and in
    // getTaskStatus.
    setAppServersToCatalog(getSourceServersCollector().getAppServersToCatalog(getTaskContext()));
    // Sets the injected vendor set once, but catalogDiscoverResult replaces it with a per-server
    // set before cataloging each server.
    getCatalogDiscoverResults().setSupportedVendorsForCopy(getSupportedVendorsForCopy());
    // Depends on the server list set just above, and places the map in the job session before any
    // discovery starts.
    getIpsToVmsMap();
  }
  
  /**
   * Pre processing step. Logs an error if there are no app servers to catalog
   */
  protected void preCatalog() {
    int totalAppServers = getAppServersToCatalog().size();
    // An empty list is only logged and the run continues; getTaskStatus then reports FAILED
    // because the total is zero.
    if (totalAppServers == 0) {
      logger.error("There are no app servers to catalog");
    }
  }
  
  /**
   * Process to discover and catalog info for each app server
   */
  protected void process() {
    int serverIndex = 1;
    for (AppServer appServer : getAppServersToCatalog()) {
      // Passes the 1-based position and the list size, so the third of five servers is reported
      // with index 3 and total 5.
      getMessageUtils().catalogAppServerMessaage(appServer.getName(), getAppServersToCatalog().size(), serverIndex++, 
          getTaskStatusUpdater());
      process(appServer);
    }
  }
  
  /**
   * Discover objects on an app server and catalog them
   * @param appServer app server to discover
   */
  protected void process(AppServer appServer) {
    DiscoverResult result = discoverApps(appServer);
    // A failed discovery counts the server as failed and skips cataloging it.
    if (!result.isIssuccess()) {
      LogUtil.jobLogError(logger, getMessage(LogMessages.ERROR_APPLICATION_DISCOVERY, appServer.getName()));
      failServer(appServer);
      return;
    }
    else if (result.isPartial()) {
      LogUtil.jobLogWarn(logger, getMessage(LogMessages.PARTIAL_APPLICATION_DISCOVERY, appServer.getName()));
      // A partial result is still cataloged; this flag later turns a COMPLETED status into
      // PARTIAL.
      taskContext.setProperty("TASK_STATUS_PARTIAL", true);
    }
    // A cataloging failure also counts the server as failed, even when discovery was only partial.
    if (!catalogDiscoverResult(appServer, result)) {
      LogUtil.jobLogError(logger, getMessage(LogMessages.ERROR_CATALOG, appServer.getName()));
      failServer(appServer);
    }
  }
  
  protected void postCatalog() {    
    getCatalogDiscoverResults().condenseDiscoverResult(getTaskContext());
    getTaskContext().setProperty("TASK_COMPLETION_STATUS", getTaskStatus());
    getMessageUtils().catalogAppServersEndMessages(getAppServersToCatalog().size(), getTaskStatusUpdater());
  }
  
  /**
   * Gets ipaddresses to VM map and sets that in taskcontext
   * For each appserver in the list it will go to vm and get the ip addresses and builds the map
   * Make sure that this step is performed before doing appserver discovery
   */
  private void getIpsToVmsMap() {
    UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
    
    Map<String, VSphereVms.VSphereVm> ipsToVmMap = new HashMap<String, VSphereVms.VSphereVm>();
    for (AppServer appServer : appServersToCatalog) {
      // Get vSphere VM
      logger.info("Finding vm for app server:" + appServer.getName());
      String vsphereId = appServer.getVsphereId();
      // Skips servers with a null or blank vSphere id; because this check trims, a whitespace-only
      // id is skipped here but passes the check in findVSphereVM.
      if (vsphereId == null || vsphereId.trim().length() == 0) continue;
      Set<String> ips = catalogApplicationUtils.getIpAddressesForHost(appServer.getHostAddress());
      logger.info("Ips for app server:" + ips);
      // A host with no known IPs contributes nothing to the map.
      if (ips == null || ips.size() == 0) continue;
      VSphereVms.VSphereVm vSphereVm = catalogApplicationUtils.getAppServerVm(appServer.getSelfHRef(), userId);
      if (vSphereVm == null) continue;
      logger.info("Vm for app server " + appServer.getName() + " is " + vSphereVm.getName());
      // Every IP of the server maps to the same VM; if two servers share an IP, the later server's
      // VM replaces the earlier one.
      for (String ip: ips) {
        ipsToVmMap.put(ip, vSphereVm);
      }
    }
    logger.info("Ips to vm map:" + ipsToVmMap);
    // Stored in the job session context rather than the task context, under a fixed key.
    taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_IPS_TO_VM_MAP", ipsToVmMap);
  }
  
  /**
   * Calls the discover object in the common lib
   * 
   * @param appServer app server to discover
   * @return discover result, unsuccessful if discovery threw an exception
   */
  protected DiscoverResult discoverApps(AppServer appServer) {
    try {
      LogUtil.jobLog(logger, getMessage(LogMessages.DISCOVERING, appServer.getName()));
      // Holds a single guest-info map, built for the run-as user.
      List<Map<String,String>> guestInfos = createGuestInfos(appServer);
      Map<String, String> vCenterInfos = getVcenterInfos(appServer);
      // Builds a new discoverer per server, with a callback bound to the current task context.
      return new DiscoverApp(appServer, vCenterInfos, guestInfos, new ApplicationCatalogCallBack(getTaskContext()), remoteExecutorFactory, appProvider).discover();
    }
    catch (Exception e) {
      String eMsg = "Application discovery failed for server " + appServer.getName() + " :" +e.getLocalizedMessage();
      logger.error(eMsg);
      // The error line omits the stack trace, which is logged only at info level.
      logger.info(eMsg, e);
      DiscoverResult retVal = new DiscoverResult();
      retVal.setMessage(eMsg);
      retVal.setIssuccess(false);
      return retVal;
    }
  }

  private Map<String, String> getVcenterInfos(AppServer appServer) {
    Map<String, String> vcenterInfoMap = new HashMap<String, String>();
    // Returns an empty map when no VM object is attached to the server.
    if (appServer.getvSphereVm() == null) return vcenterInfoMap;
    VsphereNode vsphereNode = catalogApplicationUtils.getVsphereNode(appServer.getvSphereVm().getVsphereUrl(), taskContext.getJobsessionContext().getRunAsUserContext());
    vcenterInfoMap.put("VCENTERHOST", vsphereNode.getHostAddress());
    vcenterInfoMap.put("VCENTERUSER", vsphereNode.getUsername());
    vcenterInfoMap.put("VCENTERPASSWD", vsphereNode.getPassword());
    // Values are stored as strings, so port 443 becomes "443" and an SSL connection becomes
    // "true".
    vcenterInfoMap.put("VCENTERPORT", Integer.toString(vsphereNode.getPortNumber()));
    vcenterInfoMap.put("SSL", Boolean.toString(vsphereNode.getSslConnection()));
    return vcenterInfoMap;
  }
   
  /**
   * Returns true only when the VM and node lookups, the application info and the cataloging all
   * finish without an exception; otherwise it logs and returns false.
   */
  protected boolean catalogDiscoverResult(AppServer appServer, DiscoverResult result) {
    try {
      UserContext userContext = getTaskContext().getJobsessionContext().getRunAsUserContext();
      VSphereVms.VSphereVm vsphereVm = findVSphereVM(appServer, userContext);
      VsphereNode vsphereNode = findVSphereNode(appServer, userContext, vsphereVm);
      CatalogDiscoverResultsImpl.ApplicationInfo applicationInfo = getApplicationInfo(appServer, vsphereNode, vsphereVm);
      // The per-server vendor set replaces the one on the shared results object before this server
      // is cataloged.
      Set<String> supportedVendors = getSupportedVendorsForCopy(appServer);
      getCatalogDiscoverResults().setSupportedVendorsForCopy(supportedVendors);
      getCatalogDiscoverResults().catalogDiscoverResult(appServer, result, applicationInfo, getTaskContext());
      return true;
    }
    catch (Exception e) {
      String eMsg = "Cataloging failed for server " + appServer.getName() + " :" +e.getLocalizedMessage();
      logger.error(eMsg);
      logger.info(eMsg, e);
      return false;
    }
  }
  
  private Set<String> getSupportedVendorsForCopy(AppServer appServer) {
    Set<String> supportedVendors = new HashSet<String>();
    // "PURE" is always included, and "VMware" is added only for type "virtual" in any case, so
    // "VIRTUAL" gives both vendors and "physical" gives only "PURE".
    supportedVendors.add("PURE");
    if (appServer.getServerType().equalsIgnoreCase("virtual"))
      supportedVendors.add("VMware");
    return supportedVendors;
  }

  protected List<Map<String,String>> createGuestInfos(AppServer appServer) {
    List<Map<String,String>> retVal = new ArrayList<Map<String,String>>();
    retVal.add(commonsFactory.getUtils().getAppNodeInfo(appServer, taskContext.getJobsessionContext().getRunAsUserContext()));
    return retVal;
  }
  
  /**
   * Find the vm from the appserver selfhref
   * 
   * @param appServer app server whose vm is looked up
   * @param userContext user context for the lookup
   * @return the vm, or null if the app server has no vsphere id
   */
  protected VSphereVms.VSphereVm findVSphereVM(AppServer appServer, UserContext userContext) {
    String vsphereId = appServer.getVsphereId();
    // Unlike getIpsToVmsMap, this check does not trim the id.
    if (vsphereId !=null && vsphereId.length() >0 ) {
      LogUtil.jobLog(logger, getMessage(LogMessages.VSPHERE_VM, appServer.getName()));
      return getCatalogApplicationUtils().getAppServerVm(appServer.getSelfHRef(), userContext);//Use self href to find the vm
    }
    return null;
  }
  
  /**
   * Find the vsphere from the vm object. If the vm is not there we can not find a node
   * 
   * @param appServer app server whose vsphere is looked up
   * @param userContext user context for the lookup
   * @param vsphereVm vm of the app server
   * @return the vsphere node, or null if it can not be found
   */
  protected VsphereNode findVSphereNode(AppServer appServer, UserContext userContext, VSphereVms.VSphereVm vsphereVm) {
    String vsphereId = appServer.getVsphereId();
    // Returns null whenever the VM was not found, so the node lookup depends on findVSphereVM
    // succeeding first.
    if (vsphereId !=null && vsphereId.length() >0 && vsphereVm != null) {
      LogUtil.jobLog(logger, getMessage(LogMessages.VSPHERE_NODE, appServer.getName(), vsphereVm.getName()));
      return catalogApplicationUtils.getVsphereNode(vsphereVm.getVsphereUrl(), userContext);
    }
    return null;
  }
  
  /**
   * Set the task status.
   * Complete if it is not failed
   * Failed if all the servers that we tried to catalog failed
   * Partial if it is not failed and some servers failed
   * 
   * @return the task status
   */
  protected XSBStatus getTaskStatus() {
    XSBStatus status; 
    int totalCount = getAppServersToCatalog().size();
    int failedCount = getFailedServers().size();
    // For example, 0 of 0 or 3 of 3 failed gives FAILED, 0 of 3 gives COMPLETED, and 1 of 3 gives
    // PARTIAL.
    if (totalCount == 0 || totalCount == failedCount) {
      status = XSBStatus.FAILED;
    }
    else if (failedCount == 0) {
      status = XSBStatus.COMPLETED;
    }
    else {
      status = XSBStatus.PARTIAL;
    }    
    // Only a COMPLETED status can be lowered, and only when the partial-discovery flag is a
    // Boolean true.
    if (status == XSBStatus.COMPLETED) {
      Object objStatusPartial = taskContext.getProperty("TASK_STATUS_PARTIAL");
      if (objStatusPartial != null && (objStatusPartial instanceof Boolean)) {
        boolean statusPartial = (Boolean) objStatusPartial;
        if (statusPartial) {
          status = XSBStatus.PARTIAL;
        }
      }
    }
    return status;
  } 
  
  protected CatalogDiscoverResultsImpl.ApplicationInfo getApplicationInfo(AppServer appServer, VsphereNode vsphereNode, VSphereVms.VSphereVm vsphereVm) {
    CatalogDiscoverResultsImpl.ApplicationInfo applicationInfo = new CatalogDiscoverResultsImpl.ApplicationInfo();
    applicationInfo.setHostName(appServer.getName());
    applicationInfo.setSiteId(appServer.getSiteId());
    applicationInfo.setNodeId(appServer.getId());
    applicationInfo.setUniqueId(appServer.getHostId());
    applicationInfo.setServerType("appserver");
    // Both the server id and the app-server VM info are single-element arrays that describe only
    // this server.
    applicationInfo.setServerId(new String[]{appServer.getId()});
    applicationInfo.setVsphereId(appServer.getVsphereId());
    DiscoverResult.AppServerVmInfo appServerVmInfo = new DiscoverResult.AppServerVmInfo();
    appServerVmInfo.setAppServerId(appServer.getId());
    appServerVmInfo.setAppServerName(appServer.getName());
    applicationInfo.setAppServerVmInfos(new DiscoverResult.AppServerVmInfo[]{appServerVmInfo});
    // Without a VM, no VM infos are set and the app-server entry has no VM fields.
    if (vsphereVm == null) return applicationInfo;
    DiscoverResult.VmInfo vmInfo = new DiscoverResult.VmInfo();
    vmInfo.setName(vsphereVm.getName());
    vmInfo.setUuid(vsphereVm.getUuid());
    // The node may be null; the VM name, UUID and ESX host are still filled in, but the host,
    // vSphere id and vSphere name are left unset.
    if (vsphereNode != null) vmInfo.setHost(vsphereNode.getName());
    vmInfo.setEsxHost(vsphereVm.getHostId());
    applicationInfo.setVmInfos(new DiscoverResult.VmInfo[]{vmInfo});
    appServerVmInfo.setVmName(vsphereVm.getName());
    appServerVmInfo.setVmUuid(vsphereVm.getUuid());
    if(vsphereNode != null) {
      appServerVmInfo.setVsphereId(vsphereNode.getId());
      appServerVmInfo.setVsphereName(vsphereNode.getName());
    }
    appServerVmInfo.setEsxHost(vsphereVm.getHostId());
    return applicationInfo;
  }
  
  protected void failServer(AppServer server) {
    // process adds a server at most once per call, because a discovery failure returns before
    // cataloging is attempted.
    failedServers.add(server);
  }
  
  protected String getMessage(LogMessages msg, String...args) {
    try {
      // Copies the String varargs into an Object array for the message source.
      Object [] objarray = Arrays.copyOf(args, args.length, Object[].class);
      return getMessageUtils().getMessageSource()
          .getMessage(XSBEnv.getLogLocale(), msg, objarray);
    } catch (NoSuchMessageException e) {
      // Returns a fallback text instead of throwing, for example "NoSuchMessage: Enum=DISCOVERING
      // Args=[srv1]".
      String errormsg = String.format("NoSuchMessage: Enum=%s Args=%s",
          msg.toString(), Arrays.toString(args));
      logger.warn(errormsg);
      return errormsg;
    }
  }
 
  protected List<AppServer> getFailedServers() {
    // Returns the live list that failServer appends to.
    return failedServers;
  }
  
  protected TaskStatusUpdater getTaskStatusUpdater() {
    return statusUpdater;
  }
  
  public Set<String> getSupportedVendorsForCopy() {
    return supportedVendorsForCopy;
  }
  public void setSupportedVendorsForCopy(Set<String> supportedVendorsForCopy) {
    this.supportedVendorsForCopy = supportedVendorsForCopy;
  }
  public List<AppServer> getAppServersToCatalog() {
    return appServersToCatalog;
  }
  public void setAppServersToCatalog(List<AppServer> appServersToCatalog) {
    this.appServersToCatalog = appServersToCatalog;
  }
  
  public CatalogDiscoverResults getCatalogDiscoverResults() {
    return catalogDiscoverResults;
  }
  public void setCatalogDiscoverResults(
      CatalogDiscoverResults catalogDiscoverResults) {
    this.catalogDiscoverResults = catalogDiscoverResults;
  }
  public SourceObjectsCollector getSourceServersCollector() {
    return sourceServersCollector;
  }
  public void setSourceServersCollector(
      SourceObjectsCollector sourceServersCollector) {
    this.sourceServersCollector = sourceServersCollector;
  }
  public CommonsFactory getCommonsFactory() {
    return commonsFactory;
  }
  public void setCommonsFactory(CommonsFactory commonsFactory) {
    this.commonsFactory = commonsFactory;
  }
  public MessageUtils getMessageUtils() {
    return messageUtils;
  }
  public void setMessageUtils(MessageUtils messageUtils) {
    this.messageUtils = messageUtils;
  }
  public CatalogApplicationUtils getCatalogApplicationUtils() {
    return catalogApplicationUtils;
  }
  public void setCatalogApplicationUtils(
      CatalogApplicationUtils catalogApplicationUtils) {
    this.catalogApplicationUtils = catalogApplicationUtils;
  }
  public AppIntegrationProvider getAppProvider() {
    return appProvider;
  }
  public void setAppProvider(AppIntegrationProvider appProvider) {
    this.appProvider = appProvider;
  }
  public TaskContext getTaskContext() {
    return taskContext;
  }
  public void setTaskContext(TaskContext taskContext) {
    this.taskContext = taskContext;
  }
}
