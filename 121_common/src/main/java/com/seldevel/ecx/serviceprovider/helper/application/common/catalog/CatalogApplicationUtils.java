/*
 * Lookup and connection contract for application cataloging: it resolves vSphere servers, VMs,
 * application servers, nodes, credentials and source selections, mostly by an identifier plus a
 * UserContext. Implementations hold all the behaviour, and the interface fixes no call order.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServers;
import com.seldevel.ecx.serviceprovider.helper.application.type.VSphereVms;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.VsphereSession;

import java.util.Map;
import java.util.Set;

public interface CatalogApplicationUtils {
	public VSpheres getVSpheres(String source, UserContext userCtx);

	public SourceSelection getSelectedSource(String selectedSourceID, UserContext userCtx);

	public VSphereVms getVSphereVms(String vmId, UserContext userCtx);

	public VSphereVms.VSphereVm getVSphereVm(String vmId, UserContext userCtx);

	public AppServer getAppServer(String vspherenode, UserContext userCtx);

	public AppServers getAppServers(String vspherenode, UserContext userCtx);

	public VSphereVms.VSphereVm getAppServerVm(String tempC, UserContext userCtx);

	/**
	 * Unlike most methods here it takes no UserContext and instead works from a VsphereNode, such
	 * as one returned by getVsphereNode.
	 */
	public VsphereSession connectVcenter(VsphereNode vsphereNode);

	public Credentials getVmCredentials(String vmid, UserContext userCtx);
	
	public VsphereNode getVsphereNode(String vsphHostIp, UserContext userCtx);

	/**
	 * Takes the AppCredentials nested in VsphereNode and returns the system identity's user and
	 * password as string pairs.
	 */
	public Map<String, String> getSystemIdentityUserAndPass(VsphereNode.AppCredentials appCredentials, UserContext userCtx);

	public Set<String> getIpAddressesForHost(String string);

}
