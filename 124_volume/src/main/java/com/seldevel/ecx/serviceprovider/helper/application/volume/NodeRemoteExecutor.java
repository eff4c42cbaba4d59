/*
 * Runs the guest discovery agent on a single node through a remote executor and returns its parsed
 * DiscoverResult. discover first reshapes the caller's node and vCenter maps into the key names
 * the executor expects. It then picks an executor by OS type, which also stores the agent name in
 * an instance field, so that choice must come before exec. A session is opened for the node and
 * removed in a finally block whatever exec does. Windows discovery is limited to the osvol
 * application; other OS types run the Unix agent over SSH.
 */
package com.seldevel.ecx.serviceprovider.helper.application.volume;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.DiscoverInput;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.NodeRemoteExecCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point its own instance, so the command fields below are not
 * shared between beans holding separate instances.
 */
@Component
@Scope("prototype")
public class NodeRemoteExecutor {

	private static final Logger logger = LoggerFactory.getLogger(NodeRemoteExecutor.class);
	
	private static final String ECX_UNIX_GUEST_AGENT = "unixagent.sh";
	private static final String ECX_DISCOVERY_COMMAND = "discovery";	
	private static final String ECX_WIN_GUEST_AGENT = "ecxvssreq.exe";
	private static final String ECX_WIN_SQLVDIBIN = "sqlvdiwrapper.exe";
	private static final String ECX_WIN_OSVOLBIN = "winosutil.exe";
	
	@Autowired
	private RemoteExecutorFactory remoteExecutorFactory;
	/**
	 * Written by getRemoteExecutor and read by discover straight after; it holds the agent chosen
	 * for the most recent OS type.
	 */
	private String discoverCommand;
	private String command;
	
	/**
	 * Chooses VMware WinRM when any vCenter entries exist, plain WinRM for other Windows nodes,
	 * and SSH for everything else; osType must be non-null because equals is called on it.
	 */
	private RemoteExecutor getRemoteExecutor(Map<String,String> vCenterInfo, String osType){
		
		if(osType.equals("windows")) {
			discoverCommand = ECX_WIN_GUEST_AGENT;
			command = ECX_WIN_OSVOLBIN;
			// If vCenter specific data present, then choose VMware Winrm
			if(vCenterInfo != null && vCenterInfo.size()>0){
				return remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.VMWARE_WINRM_WIN_X64);
			}else {
				return remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.WINRM_WIN_X64);
			}
		}

		discoverCommand = ECX_UNIX_GUEST_AGENT;
		return remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);
	}

	public DiscoverResult discover(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfos, ApplicationCallBack appCallBack) {

		Map<String, String> nodeInfo = getNodeInfo(vCenterInfo, nodeInfos);
		RemoteExecutor remoteExecutor = getRemoteExecutor(vCenterInfo, nodeInfo.get("GUESTOS"));

		remoteExecutor.createSession(nodeInfo);
		try {
			DiscoverInput input = createDiscoverInput(nodeInfo.get("GUESTOS"));
			NodeRemoteExecCallBack back = null;
			// A null application callback leaves the executor callback null rather than wrapping
			// it.
			if (appCallBack != null)
				back = new NodeRemoteExecCallBack(appCallBack);

			DiscoverResult discoverResult = remoteExecutor.exec(discoverCommand, input, DiscoverResult.class, (RemoteExecutorCallBack) back);
			return discoverResult;

		} finally {
			remoteExecutor.removeSession();
		}
	}

	private Map<String, String> getNodeInfo(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfos) {

		// Exactly one node entry is accepted; an empty list or several entries throw XSBException.
		if (nodeInfos.size() != 1)
			throw new XSBException("Invalid number of user accounts");

		Map<String, String> nodeInfo = nodeInfos.get(0);
		Map<String, String> info = new HashMap<String, String>();

		// Maps caller keys to the executor's key names; absent keys become null values, and the
		// user type is always SYSTEM.
		info.put("GUEST_HOST", nodeInfo.get("GUESTHOST"));
		info.put("GUEST_USER", nodeInfo.get("GUESTUSER"));
		info.put("GUEST_PASSWORD", nodeInfo.get("GUESTPASSWD"));
		info.put("GUEST_PRV_KEY", nodeInfo.get("GUESTPRVKEY"));
		info.put("GUESTOS", nodeInfo.get("GUESTOS"));
		info.put("GUEST_USERTYPE", "SYSTEM");
		// VM identifiers are copied only when an instance UUID is present; the plain UUID is then
		// copied even if it is null.
		if (nodeInfo.get("GUESTINSTANCEUID") != null) {
			info.put("instanceUuid", nodeInfo.get("GUESTINSTANCEUID"));
			info.put("uuid", nodeInfo.get("GUESTUUID"));
		}

		if (vCenterInfo != null && vCenterInfo.size() > 0) {
			/**
			 * URL for vCenter:
			 * scheme://host:port/sdk
			 */
			String scheme="";
			String port="";
			if (Boolean.parseBoolean(vCenterInfo.get("SSL"))){
				scheme = "https";
			} else {
				scheme = "http";
			}
			if (vCenterInfo.get("VCENTERPORT") != null)
				port = String.valueOf(Integer.parseInt(vCenterInfo.get("VCENTERPORT"), 10));
			
			String url = scheme+"://"+vCenterInfo.get("VCENTERHOST") +":"+port+"/"+"sdk";

			info.put("vCenterURL", url);
			info.put("vCenterUsername", vCenterInfo.get("VCENTERUSER"));
			info.put("vCenterPassword", vCenterInfo.get("VCENTERPASSWD"));
		}

		return info;
	}

	private DiscoverInput createDiscoverInput(String osType) {
		List<DiscoverInput.AppCredential> appCredentials = getAppCredentials();
		
		DiscoverInput command = new DiscoverInput(ECX_DISCOVERY_COMMAND, appCredentials);
		// Only Windows discovery is narrowed to the osvol application; other OS types get no limit
		// list.
		if(osType.equals("windows")) {
			// Add limitapp->osvol
			List<String> limitApps = new ArrayList<String>();
			limitApps.add("osvol");
			command.setLimitapps(limitApps);
			
		}
		return command;
	}

	/**
	 * Always returns a new empty list, so discovery runs without application credentials.
	 */
	private List<DiscoverInput.AppCredential> getAppCredentials() {
		return new ArrayList<DiscoverInput.AppCredential>();
	}	
}
