/*
 * Discovers applications on Windows VMs and physical servers and records the results in the
 * application catalog. catalogApplications handles one of two cases: with no app server named in
 * the task it walks every VM (grouped by vCenter URL) and every physical server that the source
 * collector selects, and with an app server named it handles just that one. Each server goes
 * through a discover method that builds a guest info map of host, ids and credentials and calls
 * the VSS integration provider. On success it hands the result to catalogDiscoverResults for
 * cataloguing and then condensing. Success and failure counters shared across these calls decide
 * the task status written to the task context, and a map from each VM IP address to its VM is
 * stored in the job session context.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.ApplicationCatalogCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationSQLSupport;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogDiscoverResults;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogDiscoverResultsImpl;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.Credentials;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.MessageUtils;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.SourceObjectsCollector;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.VsphereNode;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.VSphereVms;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.VmGuestMisc;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogSqlServers implements CatalogApplicationSQLSupport {
	private TaskContext taskContext;
	private static final Logger logger = LoggerFactory.getLogger(CatalogSqlServers.class);
	/**
	 * Both discover methods add to these counters and setTaskStatus reads them. A VM skipped for
	 * being ineligible or lacking credentials changes neither counter, while a physical server
	 * without credentials counts as failed.
	 */
	private int successCount = 0;
	private int failedCount = 0;
	/**
	 * getIpsToVmsMap fills this with one entry per IP, so when two VMs report the same IP, the VM
	 * visited later wins.
	 */
	private Map<String, VSphereVms.VSphereVm> ipsToVmMap = new HashMap<String, VSphereVms.VSphereVm>();

	private CatalogApplicationUtils catalogApplicationUtils; // spring injected
	private AppIntegrationProvider appProviderVss; // spring injected
	private CatalogDiscoverResults catalogDiscoverResults;
	private VmGuestMisc vmGuestMisc;
	private SourceObjectsCollector sourceServersCollector;
	private CommonsFactory commonsFactory;
	private MessageUtils messageUtils;
	/**
	 * setupStatusUpdater creates this for each run, and it is shared with the source collector and
	 * the progress messages.
	 */
	private TaskStatusUpdater statusUpdater;
	
	@Override
	public void catalogApplications(TaskContext context) {
		// This is stored first because every helper below reads the job session and the task
		// properties through this field.
		taskContext = context;
		// This must come before collection, because the collector and messageUtils both report
		// progress through the updater it creates.
		setupStatusUpdater();
		String appServerHRef = (String)taskContext.getParameters().getParameter("TASK_PARAMETER_APP_SERVER"); 
		if ( appServerHRef == null) {
			Map<String, List<VSphereVms.VSphereVm>> vmServers = new HashMap<>();
			List<AppServer> physicalServers = new ArrayList<>();
			// The collector fills both containers in place: VMs keyed by vCenter URL in the map,
			// and physical servers in the list.
			sourceServersCollector.setAppServersToCatalog(taskContext, vmServers, physicalServers);
			
			// Progress numbering runs over VMs first, then physical servers. With 2 VMs and 1
			// physical server the total is 3, the VMs are messaged as 1 and 2, and the physical
			// server as 3.
			int totalAppServers = getTotalVmServers(vmServers) + physicalServers.size();
			int serverIndex = 1;
			// The IP map is built and stored before any discovery runs, so it is already in the
			// job session context while results are catalogued.
			getIpsToVmsMap(vmServers);
			for(Map.Entry<String, List<VSphereVms.VSphereVm>> vmServer:vmServers.entrySet()){
				String vCenterUrl = vmServer.getKey();
				for ( VSphereVms.VSphereVm vm : vmServer.getValue() ) {
					messageUtils.catalogAppServerMessaage(vm.getName(), totalAppServers, serverIndex++, getTaskStatusUpdater());
					// Condensing follows only a discovery that returned true, meaning a result was
					// catalogued for that server.
					if(discoverAppsOnVmServer(vCenterUrl, vm)){
						catalogDiscoverResults.condenseDiscoverResult(taskContext);
					}
				}
			}
			
			for(AppServer physicalServer:physicalServers){
				messageUtils.catalogAppServerMessaage(physicalServer.getName(), totalAppServers, serverIndex++, getTaskStatusUpdater());
				if(discoverAppsOnPhysicalServer(physicalServer)) {
					catalogDiscoverResults.condenseDiscoverResult(taskContext);
				}
			}
			
			// The status is computed once, after all servers, from the accumulated counters.
			setTaskStatus();
			messageUtils.catalogAppServersEndMessages(totalAppServers, getTaskStatusUpdater());
		} else {
			// In the single-server branch there are no progress messages, just one discovery
			// followed by the status.
			UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
			AppServer appServer = catalogApplicationUtils.getAppServer(appServerHRef, userContext);
			String serverType = appServer.getServerType();
			boolean appDiscovered = false;
			// Only an explicit "physical" type, in any case, takes the physical path. A null or
			// any other type is treated as a VM and resolved to its vSphere VM through the same
			// href.
			if ( serverType != null && serverType.equalsIgnoreCase("physical")) {
				appDiscovered = discoverAppsOnPhysicalServer(appServer);
			} else {
				VSphereVms.VSphereVm vsphereVm = catalogApplicationUtils.getAppServerVm(appServerHRef, userContext);
				appDiscovered = discoverAppsOnVmServer(vsphereVm.getVsphereUrl(), vsphereVm);
			}
			if(appDiscovered){
				catalogDiscoverResults.condenseDiscoverResult(taskContext);
			}
			setTaskStatus();
		}
	}

	@Override
	public void getIpsToVmsMap(TaskContext taskContext){
		// This collects only the VMs for the task, discards the physical list, and builds the IP
		// map without running any discovery. It also replaces the stored task context.
		this.taskContext = taskContext;
		Map<String, List<VSphereVms.VSphereVm>> vmServers = new HashMap<>();
		sourceServersCollector.setAppServersToCatalog(taskContext, vmServers, new ArrayList<AppServer>());
		this.getIpsToVmsMap(vmServers);
		
	}
	// maps every ip address of each vm to that vm and stores the map in the job session context
	private void getIpsToVmsMap(Map<String, List<VSphereVms.VSphereVm>> allVmsToCatalog) {
		for (Map.Entry<String, List<VSphereVms.VSphereVm>> vmsToCatalogVCenter : allVmsToCatalog.entrySet()) {
			List<VSphereVms.VSphereVm> vmsToCatalog = vmsToCatalogVCenter.getValue();
			for (VSphereVms.VSphereVm vmToCatalog : vmsToCatalog) {
				Set<String> ips = vmToCatalog.getAllIpAddresses();
				// VMs that report no IP address are logged and left out of the map.
				if(ips == null || ips.size() == 0){
					logger.warn("Failed to get the ip addresses for the vm:"+vmToCatalog.getName());
					continue;
				}
				for(String ip:ips) {
					ipsToVmMap.put(ip, vmToCatalog);
				}
			}
		}
		// The map is stored even when no VM in this call contributed an address.
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_IPS_TO_VM_MAP", ipsToVmMap);
	}

	/**
	 * Sums the list sizes over all vCenters; an empty map gives 0.
	 */
	private int getTotalVmServers(Map<String, List<VSphereVms.VSphereVm>> vmsToCatalog) {
		int totalVms = 0;
		for (Map.Entry<String, List<VSphereVms.VSphereVm>> vmsAndVCenter : vmsToCatalog.entrySet()) {
			List<VSphereVms.VSphereVm> vms = vmsAndVCenter.getValue();
			totalVms += vms.size();
		}
		return totalVms;
	}
	
	private void setupStatusUpdater(){
		statusUpdater = new TaskStatusUpdater(taskContext);
		sourceServersCollector.setStatusUpdater(statusUpdater);
	}

	/**
	 * Accepts only 64-bit Windows guests. When the guest id is known, it must start with "win" and
	 * end with "64Guest", so "windows9_64Guest" passes and "windows7Guest" fails. Otherwise the
	 * upper-cased full guest name must contain both "WIN" and "64-BIT", as in "Microsoft Windows
	 * Server 2016 (64-bit)". The vCenter URL is not used.
	 */
	boolean isAppDiscoveryEligible(String vcenterUrl,VSphereVms.VSphereVm vsphereVm) {
		String guestFullName = vsphereVm.getGuestFullName();
		String guestId = vsphereVm.getGuestId(); 
		if ( guestId != null ) {
			if ( !guestId.startsWith("win") ) {
				logger.warn("VM (" + vsphereVm.getName() + ") : Unsupported OS  (" + guestId +")");
				return false;
			}
			if ( !guestId.endsWith("64Guest") ) {
				logger.warn("VM (" + vsphereVm.getName() + ") : Unsupported OS type  (" + guestFullName +")");
				return false;
			}
		} else {
			if ( !guestFullName.toUpperCase().contains("WIN") ) {
				logger.warn("VM (" + vsphereVm.getName() + ") : Unsupported OS  (" + guestId +")");
				return false;
			}
			if ( !guestFullName.toUpperCase().contains("64-BIT") ) {
				logger.warn("VM (" + vsphereVm.getName() + ") : Unsupported OS type  (" + guestFullName +")");
				return false;
			}
		}
		return true;
	}

	/**
	 * Discovers apps on a physical server using the credentials stored for it, with no vCenter
	 * connection. It returns true only when a successful result was catalogued. A missing
	 * credential, a failed result or an exception adds to failedCount, and a null result returns
	 * false without cataloguing.
	 */
	private boolean discoverAppsOnPhysicalServer(AppServer appServer) {
		String serverName = appServer.getName();
		LogUtil.jobLog(logger, "Discovering applications for "+serverName);

		//getting app ip and username and password
		Map<String, String> guestInfo = commonsFactory.getUtils().getAppNodeInfo(appServer, taskContext.getJobsessionContext().getRunAsUserContext());
		guestInfo.put("CREDENTIAL_TYPE", "SYSTEM");

		// Discovery needs both a user name and a password; without them the server is counted as
		// failed and skipped.
		if ( (!guestInfo.containsKey("GUESTUSER")) || guestInfo.get("GUESTUSER")== null || guestInfo.get("GUESTPASSWD")==null){
			logger.warn("Application discovery will not be performed for server : " + serverName + " since application credential was not found.");
			failedCount++;
			return false;			
		} else {
			try {
				// Physical servers pass no vCenter map, unlike the VM path, and the guest list
				// holds only this server's info.
				DiscoverResult result = appProviderVss.discover(null, Collections.singletonList(guestInfo), new ApplicationCatalogCallBack(taskContext));
				if (result == null) {
					logger.warn("Did not get discover results on server " + serverName);
					successCount++;
					return false;
				} 
				else if (!result.isIssuccess()) {
					logger.error("Application discovery failed on server " + serverName + ":" + result.getMessage());
					failedCount++;
					return false; 
				}
				CatalogDiscoverResultsImpl.ApplicationInfo applicationInfo = getApplicationInfoForPhysicalServer(appServer);
				Set<String> supportedVendors = getSupportedVendorsForCopy(appServer);
				// The vendor set is assigned to the shared catalogDiscoverResults just before each
				// catalog call, because that one object is reused for every server.
				catalogDiscoverResults.setSupportedVendorsForCopy(supportedVendors);
				catalogDiscoverResults.catalogDiscoverResult(appServer, result, applicationInfo, taskContext);
				successCount++;
				return true;
			}catch ( Exception e ) {
				LogUtil.jobLogError(logger, "Failed to discover apps on server " + serverName, e);
				failedCount++;
				return false;
			}
		}
	}
	
	/**
	 * Builds the set of storage vendors for copy support: five fixed names, plus VMware when the
	 * server type is "virtual" in any case. A physical server therefore gets 5 entries and a
	 * virtual one gets 6.
	 */
	private Set<String> getSupportedVendorsForCopy(AppServer appServer) {
		Set<String> supportedVendors = new HashSet<>();
		supportedVendors.add("IBM");
		supportedVendors.add("PURE");
		supportedVendors.add("NETAPP");
		supportedVendors.add("FileServer");
		supportedVendors.add("Nimble");
		if(appServer.getServerType().equalsIgnoreCase("virtual")){
			supportedVendors.add("VMware");
		}
		return supportedVendors;
	}

	/**
	 * Discovers apps on one VM. It checks the guest OS, then builds guest info from the registered
	 * app server if the VM has one and adds the VM uuids. With no app server, it resolves a
	 * credential in this order: the first SYSTEM-type credential attached to the VM, then the
	 * vSphere login if the vCenter's app credentials say to use it, then the system identity from
	 * those app credentials. It returns true only when a successful result was catalogued.
	 */
	private boolean discoverAppsOnVmServer(String vcenterUrl, VSphereVms.VSphereVm vsphereVm) {
		String vmName = vsphereVm.getName();
		LogUtil.jobLog(logger, "Discovering applications for vm " + vmName);

		if (! isAppDiscoveryEligible(vcenterUrl,vsphereVm)) {
			logger.warn("Skipping application discovery of vm " + vmName + ". Guest(" + vsphereVm.getGuestFullName() +")");
			return false;
		}


		AppServer appServer = vsphereVm.getAppServer();
		UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
		Map<String, String> guestInfo = appServer != null ? commonsFactory.getUtils().getAppNodeInfo(appServer, userId) : new HashMap<String, String>();
		guestInfo.put("CREDENTIAL_TYPE", "SYSTEM");
		if ( appServer != null ) {
			guestInfo.put("GUESTHOST", appServer.getHostAddress());
		}
		guestInfo.put("GUESTUUID", vsphereVm.getUuid());
		guestInfo.put("GUESTINSTANCEUID", vsphereVm.getInstanceUuid());
		// The vCenter node supplies both the fallback credentials below and the connection details
		// passed to discovery.
		VsphereNode vsphereNode = catalogApplicationUtils.getVsphereNode(vcenterUrl, userId);


		if ( appServer == null ) {
			LogUtil.jobLog(logger, "Application server credential undefined using VM system credential");
			boolean vmSystemCredFound = false;
			Credentials credentials = catalogApplicationUtils.getVmCredentials(vsphereVm.getCredentialsUrl(), userId);
			if ( credentials != null && credentials.getVmCredentials() != null && credentials.getVmCredentials().size() != 0) {
				for ( Credentials.VmCredentials vmCredential : credentials.getVmCredentials()) {
					// A null type becomes empty and is skipped like any non-SYSTEM type, and the
					// loop stops at the first SYSTEM credential.
					String type = vmCredential.getType() == null ? "" : vmCredential.getType();
					if ( ! type.equalsIgnoreCase("SYSTEM")) {
						continue;
					}
					vmSystemCredFound = true;
					Credential cred = vmGuestMisc.getCredential(vmCredential.getId());
					guestInfo.put("GUESTUSER", cred.getUsername());
					guestInfo.put("GUESTPASSWD", cred.getPassword());
					break;
				}
			} else {
				LogUtil.jobLog(logger, "No credential defined specifically for vm: " + vmName);
			}
			// This is reached both when the VM has no credentials and when none of its credentials
			// is of SYSTEM type.
			if ( ! vmSystemCredFound) {
				VsphereNode.AppCredentials appCreds = vsphereNode.getAppCredentials();
				if ( appCreds != null && appCreds.isUseVsphereCredentials()) {
					LogUtil.jobLog(logger, "VM system credential undefined, using Vsphere Credenntial for vm: " + vmName);
					guestInfo.put("GUESTUSER",vsphereNode.getUsername());
					guestInfo.put("GUESTPASSWD", vsphereNode.getPassword());
				} else {
					LogUtil.jobLog(logger, "VM system credential undefined, using Vsphere Application Credenntial for vm: " + vmName);
					// The check below rejects the VM if the merged entries still lack a user or a
					// password.
					guestInfo.putAll(catalogApplicationUtils.getSystemIdentityUserAndPass(appCreds, userId));
				}
			}
		}
		// A VM skipped here is not counted as failed, unlike a physical server without
		// credentials.
		if ( (! guestInfo.containsKey("GUESTUSER")) || guestInfo.get("GUESTUSER")== null || guestInfo.get("GUESTPASSWD")==null){
			logger.warn("Skipping application discovery of vm: " + vmName +", since application credential was not found.");
			return false;
		} else {
			Map<String, String> vcenterInfoMap = new HashMap<String, String>();
			vcenterInfoMap.put("VCENTERHOST", vsphereNode.getHostAddress());
			vcenterInfoMap.put("VCENTERUSER", vsphereNode.getUsername());
			vcenterInfoMap.put("VCENTERPASSWD", vsphereNode.getPassword());
			// Port and SSL flag are passed as strings, so port 443 becomes "443" and SSL true
			// becomes "true".
			vcenterInfoMap.put("VCENTERPORT", Integer.toString(vsphereNode.getPortNumber()));
			vcenterInfoMap.put("SSL", Boolean.toString(vsphereNode.getSslConnection()));

			try {
				DiscoverResult result = appProviderVss.discover(vcenterInfoMap, Collections.singletonList(guestInfo), new ApplicationCatalogCallBack(taskContext));
				if (result == null) {
					logger.warn("Did not get discover results on VM " + vmName);
					successCount++;
					return false;
				} 
				else if (!result.isIssuccess()) {
					logger.error("Application discovery failed on VM " + vmName + ":" + result.getMessage());
					failedCount++;
					return false; 
				}
				// Builds the VM-side identity for the catalog entry from the vCenter node, the VM
				// and, when present, its app server.
				CatalogDiscoverResultsImpl.ApplicationInfo applicationInfo = getApplicationInfo(vsphereNode, vsphereVm, appServer);
				Set<String> supportedVendors = getSupportedVendorsForCopy(appServer);
				catalogDiscoverResults.setSupportedVendorsForCopy(supportedVendors);
				catalogDiscoverResults.catalogDiscoverResult(appServer, result, applicationInfo, taskContext);
				successCount++;
				return true;
			}catch ( Exception e ) {
				LogUtil.jobLogError(logger, "Failed to discover apps on VM " + vmName, e);
				failedCount++;
				return false;
			}
		}
	}

	private void makeInstancesNonClustered(DiscoverResult result) {
		List<DiscoverResult.InstanceInfo> instances = result.getInstances();
		if ( instances == null || instances.size() == 0 ) {
			return;
		}
		for ( DiscoverResult.InstanceInfo instanceInfo : instances) {
			instanceInfo.setIsclustered(false);
		}
	}

	/**
	 * Maps the counters to a status. No successes gives FAILED, including when nothing was
	 * processed. Successes without failures gives COMPLETED, and a mix such as 2 successes and 1
	 * failure gives PARTIAL. A COMPLETED result is downgraded to PARTIAL when the task context
	 * holds TASK_STATUS_PARTIAL as Boolean true.
	 */
	private void setTaskStatus() {
		XSBStatus status = null;
		if ( successCount == 0 ) {
			status = XSBStatus.FAILED;
		} else if ( failedCount == 0 ) {
			status = XSBStatus.COMPLETED;
		} else {
			status = XSBStatus.PARTIAL;
		}
		if ( status == XSBStatus.COMPLETED) {
			Object objStatusPartial = taskContext.getProperty("TASK_STATUS_PARTIAL");
			if ( objStatusPartial != null && objStatusPartial instanceof Boolean ) {
				boolean statusPartial = (boolean)objStatusPartial;
				if ( statusPartial) {
					status = XSBStatus.PARTIAL;
				}
			}
		}
		taskContext.setProperty("TASK_COMPLETION_STATUS", status);
	}

	/**
	 * Describes a VM server. Host name, ids and server type "vm" come from the vCenter node, and
	 * the app server id, site and node are filled in only when an app server is registered. One
	 * VmInfo and one AppServerVmInfo are attached, each tying the VM's name, uuid and ESX host to
	 * the vCenter.
	 */
	private CatalogDiscoverResultsImpl.ApplicationInfo getApplicationInfo(VsphereNode vsphereNode, VSphereVms.VSphereVm vsphereVm, AppServer appServer) {
		CatalogDiscoverResultsImpl.ApplicationInfo applicationInfo = new CatalogDiscoverResultsImpl.ApplicationInfo();
		applicationInfo.setHostName(vsphereNode.getName());
		applicationInfo.setVsphereId(vsphereNode.getId());
		applicationInfo.setUniqueId(vsphereNode.getUniqueId());
		applicationInfo.setServerType("vm");
		if ( appServer != null  ) {
			applicationInfo.setServerId(new String[] {appServer.getId()});
			applicationInfo.setSiteId(appServer.getSiteId());
			applicationInfo.setNodeId(appServer.getId());
		}

		DiscoverResult.VmInfo vmInfo = new DiscoverResult.VmInfo();
		vmInfo.setName(vsphereVm.getName());
		vmInfo.setUuid(vsphereVm.getUuid());
		vmInfo.setHost(vsphereNode.getName());
		vmInfo.setEsxHost(vsphereVm.getHostId());
		applicationInfo.setVmInfos(new DiscoverResult.VmInfo[] {vmInfo});

		DiscoverResult.AppServerVmInfo appServerVmInfo = new DiscoverResult.AppServerVmInfo();
		if ( appServer != null ) {
			appServerVmInfo.setAppServerId(appServer.getId());
			appServerVmInfo.setAppServerName(appServer.getName());
		}
		appServerVmInfo.setVmName(vsphereVm.getName());
		appServerVmInfo.setVmUuid(vsphereVm.getUuid());
		appServerVmInfo.setVsphereId(vsphereNode.getId());
		appServerVmInfo.setVsphereName(vsphereNode.getName());
		appServerVmInfo.setEsxHost(vsphereVm.getHostId());
		applicationInfo.setAppServerVmInfos(new DiscoverResult.AppServerVmInfo[] {appServerVmInfo});
		return applicationInfo;
	}

	/**
	 * Everything here comes from the app server: the server type is "appserver", and no VmInfo is
	 * attached, only an AppServerVmInfo naming the server.
	 */
	private CatalogDiscoverResultsImpl.ApplicationInfo getApplicationInfoForPhysicalServer(AppServer appServer) {
		CatalogDiscoverResultsImpl.ApplicationInfo applicationInfo = new CatalogDiscoverResultsImpl.ApplicationInfo();
		applicationInfo.setHostName(appServer.getName());
		applicationInfo.setServerType("appserver");
		applicationInfo.setServerId(new String[] { appServer.getId() });
		applicationInfo.setSiteId(appServer.getSiteId());
		applicationInfo.setNodeId(appServer.getId());
		DiscoverResult.AppServerVmInfo appServerVmInfo = new DiscoverResult.AppServerVmInfo();
		appServerVmInfo.setAppServerId(appServer.getId());
		appServerVmInfo.setAppServerName(appServer.getName());
		applicationInfo.setAppServerVmInfos(new DiscoverResult.AppServerVmInfo[] {appServerVmInfo});
		return applicationInfo;
	}

	/**
	 * This is null until catalogApplications has run setupStatusUpdater.
	 */
	public TaskStatusUpdater getTaskStatusUpdater(){
		return statusUpdater;
	}

	public CatalogApplicationUtils getCatalogApplicationUtils() {
		return catalogApplicationUtils;
	}

	public void setCatalogApplicationUtils(CatalogApplicationUtils catalogApplicationUtils) {
		this.catalogApplicationUtils = catalogApplicationUtils;
	}

	public AppIntegrationProvider getAppProviderVss() {
		return appProviderVss;
	}

	public void setAppProviderVss(AppIntegrationProvider appProviderVss) {
		this.appProviderVss = appProviderVss;
	}

	public CatalogDiscoverResults getCatalogDiscoverResults() {
		return catalogDiscoverResults;
	}

	public void setCatalogDiscoverResults(CatalogDiscoverResults catalogDiscoverResults) {
		this.catalogDiscoverResults = catalogDiscoverResults;
	}

	public VmGuestMisc getVmGuestMisc() {
		return vmGuestMisc;
	}

	public void setVmGuestMisc(VmGuestMisc vmGuestMisc) {
		this.vmGuestMisc = vmGuestMisc;
	}

	public SourceObjectsCollector getSourceServersCollector() {
		return sourceServersCollector;
	}

	public void setSourceServersCollector(SourceObjectsCollector sourceServersCollector) {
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
}
