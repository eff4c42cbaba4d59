/*
 * Runs a guest script on each powered-on VM in a hypervisor job and counts the VMs where it
 * completed. run sets the shared job context, step logger and session, then walks the VMs in order
 * and calls applyScript. applyScript calls the subclass pre-script, then waitForGuestTools, then
 * the script, and always calls the post-script. waitForGuestTools looks up a SYSTEM guest
 * credential and retries building the VMware deployer until the guest answers. The transfer
 * helpers and run's cleanup then use that shared deployer.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.deploy.Deployer;
import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.VmGuestDoesNotExistException;
import com.syncsort.dp.xsb.resourceprovider.misc.VmGuestMisc;
import com.syncsort.dp.xsb.resourceprovider.misc.VsphereMisc;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VSphereNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Subclasses supply the three script phases and the step logger; the fields hjc, hc, stepLogger,
 * deployer and sessionId are set per run, so each step needs its own instance.
 */
@Scope("prototype")
public abstract class RunScriptStep extends HypervisorJobStep {
	private static final Logger logger = LoggerFactory.getLogger(RunScriptStep.class);
	protected HypervisorJobContext hjc;
	protected HypervisorContext hc;
	protected StepLogger stepLogger;
	@Autowired
	protected AuthService authService;
	@Autowired
	private VsphereMisc vsphereMisc;
	@Autowired
	private VmGuestMisc vmGuestMisc;
	
	/**
	 * Case-insensitive substring test on the guest name, so "Microsoft Windows Server (64-bit)"
	 * counts as Windows.
	 */
	protected boolean isWindows(VM vm) {
		return vm.getGuestFullName().toLowerCase().contains("windows");
	}

	private static final String HTTP = "http";
	private static final String HTTPS = "https";
	private static final String SDK = "sdk";
	protected String toolsprefix = "iptools";
	/**
	 * Holds at most one open deployer: createVMDeployer closes the old one before making a new
	 * one, and run closes the last one in its finally block.
	 */
	protected Deployer deployer;
	/**
	 * Replaced by every waitForGuestTools call, which first deletes the previous session.
	 */
	protected SessionIdentifier sessionId;
	
	protected String parentWorkingDir = "";
	
	private void init() {
		
	}

	abstract boolean runPreScript(VM vm, VM.Target vmTarget);
	abstract boolean runScript(VM vm, VM.Target vmTarget);
	abstract boolean runPostScript(VM vm, VM.Target vmTarget);
	
	abstract StepLogger getStepLogger(StepLoggerFactory slf);
	
	/**
	 * The post-script runs in the finally block even when the pre-script fails, the guest tools
	 * never become ready, or an exception propagates. Any value returned by runScript is ignored:
	 * true only means that no earlier phase failed and nothing was thrown.
	 */
	protected boolean applyScript(VM vm, VM.Target vmTarget) {
		try {
			boolean status = runPreScript(vm, vmTarget);
			if (!status)
				return false;
			status = waitForGuestTools(vm);
			if (!status) {
				return false;
			}
			runScript(vm, vmTarget);
			
			return true;
			
		} catch (Exception e) {
			throw e;
		}finally {
			runPostScript(vm, vmTarget);
		}
	}
	
	@Autowired
	@Value("${recovery.vmwarenetapp.applyipconfig.datalogdir}")
	private String datalogdir;
	
	@Autowired
	@Value("${recovery.vmwarenetapp.applyipconfig.windowsexedir}")
	private String windowsexedir;
	@Autowired
	@Value("${recovery.vmwarenetapp.applyipconfig.linuxexedir}")
	private String linuxexedir;
	@Autowired
	@Value("${recovery.vmwarenetapp.applyipconfig.retries}")
	private int retries;
	@Autowired
	@Value("${recovery.vmwarenetapp.applyipconfig.delay}")
	private int delay;
	@Autowired
	@Value("${recovery.vmwarenetapp.applyipconfig.cleanupguest}")
	private boolean cleanupguest;
	@Autowired
	@Value("${recovery.vmwarenetapp.applyipconfig.cleanuphost}")
	private boolean cleanuphost;
	
	private void createVMDeployer(VSphereNode node, DeployerFactory.OSType type, String hostname, String username, 
			String password, String instanceUuid, String uuid) throws Exception {
		try {
			String scheme = node.getSslConnection() ? HTTPS : HTTP;
			String url = scheme + "://" + node.getHostAddress()  
							+ ":" + node.getPortNumber()  
							+ "/" + SDK;
			Map<String, String> xOpts = new HashMap<String, String>();
			xOpts.put("vCenterURL", url);
			xOpts.put("vCenterUsername", node.getUsername());
			xOpts.put("vCenterPassword", node.getPassword());
			xOpts.put("instanceUuid", instanceUuid);
			xOpts.put("uuid", uuid);
			xOpts.put("maxTries", "40");
			xOpts.put("retryDelay", "10000");
			if (deployer != null) {
				deployer.close();
				deployer = null;
			}
			deployer = DeployerFactory.getDeployer("VMWARE", type, hostname, 0, username, password, xOpts);
		} catch (Exception e) {
			System.out.printf("Exception caught %s",e.getMessage());
			throw e;
		}
	}
	
	/**
	 * VMs with a vApp target, no mount or no hypervisor VM are skipped without a log entry. Only a
	 * VM that is found but not ON logs an error.
	 */
	protected boolean isPoweredOn(VM vm) {
		if (vm.getTarget().getVAppUri() != null)
			return false;
		
		VM.Mounted m = vm.getMounted();
		if (m == null)
			return false;
		
		HypervisorVirtualMachine hvm = m.getHypervisorVm(hc);
		if (hvm == null)
			return false;
		
		if (hvm.getPowerState() != HypervisorVirtualMachine.VmPowerState.ON) {
			LogUtil.jobLogError(logger, LogMessages.ERROR_VMWARE_POWEROFFSCRIPT, vm.getName(), "");
			return false;
		}
		return true;
	}
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_RUNSCRIPT;
	}
	
	/**
	 * Fetches the node by GET with the session header, then overwrites its username and password
	 * with the stored credential for the node's id.
	 */
	protected VSphereNode getVSphereNode(SessionIdentifier sessionId, String uri) {
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
		uri = HttpUtil.replaceHttpsWithHttp(uri);
		

		CustomRestTemplate restTemplate = new CustomRestTemplate();
		ResponseEntity<VSphereNode> re = restTemplate.exchange(uri,
				HttpMethod.GET, request, VSphereNode.class);
		VSphereNode node = re.getBody();
		Credential cred = vsphereMisc.getCredential(node.getId());
		node.setUsername(cred.getUsername());
		node.setPassword(cred.getPassword());
		
		return node;
	}

	/**
	 * Copies the config file to the guest as ip.json, then three tool binaries, all into
	 * windowsexedir joined directly to toolsprefix with no separator. The first failed delivery
	 * stops the remaining ones, logs the error and returns false.
	 */
	protected boolean transferNetworkClient2Windows(VM vm, String directory, String configfile) {
		boolean transfer = true;
		try {
			Map<String, String> xOpts = null;
			
			String optDir = "/opt/ECX/guesttools/windows/x64";
			// 32 bit
			if (vm.getGuestFullName().toLowerCase().endsWith("(32-bit)")) {
				optDir =  "/opt/ECX/guesttools/windows/x32";
			} 
			deployer.deliver(directory, configfile, windowsexedir + toolsprefix , "ip.json", xOpts);
			deployer.deliver(optDir, "WMI.dll", windowsexedir + toolsprefix, "WMI.dll", xOpts);
			deployer.deliver(optDir, "NetworkTools.exe", windowsexedir + toolsprefix, "NetworkTools.exe", xOpts);
			deployer.deliver(optDir, "log4cxx.dll", windowsexedir + toolsprefix, "log4cxx.dll", xOpts);
			
		} catch (Exception e) {
			stepLogger.getMessage(LogMessages.ERROR_VMWARE_GUEST_FILETRANSFER, vm.getName(), e.getMessage())
			.error().toLog().toStatus();
			transfer = false;
		}

		return transfer;
	}
	
	/**
	 * The deliveries share one mutable options map: all overwrite, and the permission is added
	 * after the first two files, so only jq and update_nics.sh receive mode 000755.
	 */
	protected boolean transferNetworkClient2Linux(VM vm, String directory, String configfile) {
		boolean transfer = true;
		try {
			Map<String, String> xOpts = new HashMap<String, String>();
			xOpts.put("overWrite", "true");
			logger.info("deliver ecx deployer to guest directory " + linuxexedir + toolsprefix);
			deployer.deliver(directory, configfile, linuxexedir + toolsprefix, "ip.json", xOpts);
			deployer.deliver("/opt/ECX/guesttools/linux", "networkscripts.tar", linuxexedir + toolsprefix, "networkscripts.tar", xOpts);
			
			xOpts.put("permission", "000755");
			deployer.deliver("/opt/ECX/guesttools/linux", "jq", linuxexedir + toolsprefix, "jq", xOpts);
			deployer.deliver("/opt/ECX/guesttools/linux", "update_nics.sh", linuxexedir + toolsprefix, "update_nics.sh", xOpts);
		} catch (Exception e) {
			stepLogger.getMessage(LogMessages.ERROR_VMWARE_GUEST_FILETRANSFER, vm.getName(), e.getMessage())
				.error().toLog().toStatus();
			transfer = false;
		}
		return transfer;
	}

	/**
	 * True only when the job is a move to production and every VM reports a different vCenter.
	 * With an empty VM list, any move to production returns true.
	 */
	protected boolean isMoveToProductionDifferentVCenter() {
		if (!hjc.isMoveToProduction())
			return false;
		for (VM vm : hjc.getVMs()) {
			if (!vm.isDifferentVCenter(hjc))
			return false;
		}
		return true;
	}
	
	/**
	 * Must run before the transfer helpers, because it is what creates the deployer they use. Only
	 * the first SYSTEM credential is tried, since the loop either breaks or returns on that
	 * credential.
	 */
	protected boolean waitForGuestTools(VM vm) {
		HypervisorVirtualMachine hvm = vm.getMounted().getHypervisorVm(hc);
		
		String uri = vm.getCredentialUris();
		Catalog.Credential credential = null;
		if (sessionId != null)
			Util.deleteSession(authService, sessionId);
		sessionId = Util.createSession(authService, hjc.getUserId());
		// get guest vm credential

		try {
			credential = Util.getRestObject(sessionId, uri, Catalog.Credential.class);
		} catch (HypervisorJobException e) {
			stepLogger.getMessage(LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION, vm.getName(), e.getClass().getSimpleName())
			.error().toLog().toStatus();
			return false;
		} catch (VmGuestDoesNotExistException e) {
			stepLogger.getMessage(LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION, vm.getName(), e.getClass().getSimpleName())
				.error().toLog().toStatus();
			return false;
		} catch (Exception e) {
			stepLogger.getMessage(LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION, vm.getName(), e.getClass().getSimpleName())
				.error().toLog().toStatus();
			return false;
		}

		Boolean bFoundPassword = false;
		// use system level credential
		for (Catalog.vmCredential vmCredential : (List<Catalog.vmCredential>) (List) credential.getVmCredentials()) {
			if (!vmCredential.getType().equalsIgnoreCase("SYSTEM"))
				continue;
					
			Credential cred = this.vmGuestMisc.getCredential(vmCredential.getId());
			String password = cred.getPassword();
			
			// wait for guesttools
			boolean bTools = false;
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.WAITING_GUEST_BECOME_AVAILABLE);
			
			logger.info("retries: " + retries + " delay " + delay);
			String finalErrMsg = "";
			// With retries set to zero or less, the loop never runs and the method reports the
			// guest-tools timeout.
			for(int i=0; i<retries; ++i) {
				String vCenterUriNoParam = vm.getTarget().getManagementServer(hjc).getUri().split("\\?")[0];
				VSphereNode node = getVSphereNode(sessionId, vCenterUriNoParam);
				DeployerFactory.OSType type = null;
				if (vm.getGuestFullName().toLowerCase().contains("windows")) {
					type = DeployerFactory.OSType.WINDOWS;
				} else {
					type = DeployerFactory.OSType.LINUX;
				}
				
				try {
					// succeeds once the guest is reachable through the guest tools
					createVMDeployer(node, type, hvm.getName(), cred.getUsername(), password, null, null);
					bTools = true;
					break;
				} catch (Exception e) {
					finalErrMsg = e.getMessage();
					// known error to exit loop
					String[] messages = {"VI SDK invoke exception:com.vmware.vim25.InvalidGuestLogin", 
							"VI SDK invoke exception:com.vmware.vim25.InvalidLogin",
							"VI SDK invoke exception:java.net.UnknownHostException",
							"VI SDK invoke exception:com.vmware.vim25.GuestComponentsOutOfDate",
							"VI SDK invoke exception:java.net.ConnectException",
							"VMware tools not installed",
							"Unable to locate guestVM",
							"Required option(vCenterUsername) not available"};
					boolean matched = false;
					for(String message :messages) {
						if (e.getMessage() != null && e.getMessage().contains(message)) {
							matched = true;
							break;
						}
					}
					
					// These messages mean retrying cannot help, so the method fails at once
					// instead of sleeping out the remaining retries.
					if (matched) {
						LogUtil.jobLogError(logger, LogMessages.ERROR_VMWARE_GUEST_DEPLOYER, vm.getName(), e.getMessage());
						return false;
					}
					logger.info("retry: " + i + " out of " + retries + " retries. Last error" + e.getMessage());
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e1) {
						// Restores the interrupt flag and stops retrying. bTools stays false, so
						// the timeout error is logged.
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
			if (!bTools) {
				// The wait is reported in whole minutes using integer division: with retries 30
				// and delay 10000 ms, 30*10000/1000/60 gives 5, while 10 and 5000 give 0.
				LogUtil.jobLogError(logger, LogMessages.ERROR_VMWARE_GUEST_GUESTTOOLS, vm.getName(), retries * delay/1000/60, finalErrMsg);
				return false;
			}
			
			bFoundPassword = true;
			break;
		}
		if (!bFoundPassword) {
			LogUtil.jobLogError(logger, LogMessages.ERROR_VMWARE_GUEST_AUTHENTICATION, vm.getName(), "No suitable userid found");
			return false;
		}
		return true;
	}
	
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		this.hjc = hjc;
		this.hc = HypervisorContext.get(jc);
		init();
		
		// The step logger must exist before the skip checks, because they log its step name.
		this.stepLogger = getStepLogger(slf);
		
		// skip in case move to production with a different vCenter
		if (isMoveToProductionDifferentVCenter()) {
			logger.info("Skipping " + stepLogger.getStepName());
			return;
		}
		
		if (!hjc.isVmScripts()) {
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SKIPPING_SCRIPT_OPTION_SELECTED, stepLogger.getStepName());
			return;
		}

		int nVMs = 0;
		try {
			stepLogger.begin();
			boolean result = false;
			
			for (VM vm : hjc.getVMsInOrder()) {
				// skip if vm is not powered on
				if (!isPoweredOn(vm)) {
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SKIPPING_VM_POWERED, stepLogger.getStepName());
					continue;
				}
				
				// get current target.
				VM.Target target = vm.getTarget();
				
				result = false;
				// An exception on one VM is only logged and counts as a failure, so the loop
				// continues with the next VM.
				try {
					result = applyScript(vm, target);
				} catch (Exception e) {
					logger.info("EXCEPTION=" + stepLogger.getStepName() + " - Exception - " + e.getMessage());
				}
				if (result)
					++nVMs;
			}
			stepLogger.end(nVMs);
			
		} catch (Exception e1) {
			logger.info("EXCEPTION=" + stepLogger.getStepName() + " - Exception - " + e1.getMessage());
		} finally {
			// sessionId holds the session from the last waitForGuestTools call, or null if no VM
			// reached that call.
			if (deployer != null)
				deployer.close();
			
			Util.deleteSession(authService, sessionId);
			stepLogger.exit(nVMs);
		}
		return;

	}
}
