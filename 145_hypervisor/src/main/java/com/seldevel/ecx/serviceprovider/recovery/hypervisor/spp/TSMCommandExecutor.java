/*
 * Restores and mounts virtual machines and disks protected by the SPP offload method, handing the
 * work to SPPOffLoadRecoveryProvider. Callers first set the job context, hypervisor context,
 * session context and step logger, then call initalizeVmUtil. They then build grouped maps with
 * populateServerToVmMap or a getVmDisks overload and pass them to restore or mount. Both groupings
 * key first by management server key, whose stored VE server JSON yields the VE and TSM
 * configuration, and then by datacenter name, which selects the datamovers or mount proxies. After
 * the restore threads finish, each created VM is looked up, recorded as mounted, reconfigured and
 * checked, and the counts decide the task status.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.spp;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorOpProperties;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.SpectrumProtectVEServerInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.VeAndTsmConfig;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.CreateVmUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Hypervisor;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobStep;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RawVolume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VDisk;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmDisk;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.sppo.SPPOffLoadRecoveryProvider;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.sppo.SPPOffLoadVmDiskInfo;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.sppo.SPPOffLoadVmInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dao.HypervisorDAO;
import com.syncsort.dp.xsb.persistence.dto.HypervisorDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class TSMCommandExecutor extends HypervisorJobStep{
	
	private static final Logger logger = LoggerFactory.getLogger(TSMCommandExecutor.class);
	private HypervisorJobContext hjc;
	private HypervisorContext hc;
	private JobsessionContext jc;
	private StepLogger stepLogger;
	/**
	 * Built by initalizeVmUtil from the contexts and logger held at that moment, so it must be
	 * created after the setters run; addSuccessFullVms depends on it.
	 */
	CreateVmUtil vmUtil;
	
	@Autowired
	HypervisorDAO hypervisorDAO;
	
	@Autowired
	SPPOffLoadRecoveryProvider sppRecoveryProvider;


	public HypervisorJobContext getHjc() {
		return hjc;
	}

	public void setHjc(HypervisorJobContext hjc) {
		this.hjc = hjc;
	}

	public HypervisorContext getHc() {
		return hc;
	}

	public void setHc(HypervisorContext hc) {
		this.hc = hc;
	}
	
	public JobsessionContext getJc() {
		return jc;
	}

	public void setJc(JobsessionContext jc) {
		this.jc = jc;
	}	

	public StepLogger getStepLogger() {
		return stepLogger;
	}

	/**
	 * Setting the logger also begins its step, which restore or mount end later on full success.
	 */
	public void setStepLogger(StepLogger stepLogger) {
		this.stepLogger = stepLogger;
		stepLogger.begin();
	}
	
	/**
	 * Captures hc, hjc and stepLogger as they are now, null if their setters have not run yet.
	 */
	public void initalizeVmUtil(){
		this.vmUtil = new CreateVmUtil(hc, hjc, stepLogger);
	}

	/**
	 * Reads the hypervisor row for the numeric key, converts its operation properties and returns
	 * the embedded VE server info. Long.valueOf throws NumberFormatException on a non-numeric key.
	 * Before returning, the name is overwritten with the host address and the OS user's href is
	 * rebuilt from its user id.
	 */
	public SpectrumProtectVEServerInfo getSpectrumProtectVEServerInfo(String hypervisorKey){
		/* The information for VE server is persisted as JSON in the HYPERVISOR RDBMS table.
		 * We will convert the same into SpectrumProtectVEServerInfo Object and return it.
		 */
		ObjectMapper om = (new ObjectMapper()).disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		HypervisorDTO hypervisor = hypervisorDAO.read(Long.valueOf(hypervisorKey));
		HypervisorOpProperties opProperties = om.convertValue(hypervisor.getOpProperties(), HypervisorOpProperties.class);
		SpectrumProtectVEServerInfo vsi = opProperties.getVeServerInfo();
		
		vsi.setName(vsi.getHostAddress());
		String href = "http://localhost:8082/api/identity/user/" + vsi.getOsuser().getUserId();
		vsi.getOsuser().setHref(href);
		
		return vsi;
		
	}
	
	/**
	 * Groups the job's SPP offload VMs by source management server key and then by datacenter
	 * name. VMs whose dependency failed are always dropped. With isSuccess true, VMs not yet
	 * mounted are dropped as well.
	 */
	protected Map <String,  Map <String, List <SPPOffLoadVmInfo>>> populateServerToVmMap(boolean isSuccess){
		
		Collection<VM> vms = hjc.getVMs();
		Map <String, Map <String, List <SPPOffLoadVmInfo>>> msToVmMap = new HashMap <String, Map <String, List <SPPOffLoadVmInfo>>>();
		
		for (VM vm : vms) {
			
			VM.Mounted mounted = vm.getMounted();
			if(hjc.isDependencyFailed(vm) || (isSuccess && mounted == null) || !checkifTSMObject(vm)) continue;
			
			String hypervisorKey = vm.getHypervisorManagmentServerKey();
			String targetHypervisorKey = vm.getTarget().getManagementServer(hjc).getHypervisorManagementServerKey();
			// A VM whose source management server differs from its target's is left out unless the
			// job is LDIV. For example, a VM from server key 7 targeted at server 9 is skipped
			// with a log line.
			if (!hypervisorKey.equals(targetHypervisorKey)&& !hjc.isLDIV()) {
				logger.info("Restore to different vCenter not supported for VM " + vm.getName());
				continue;
			}
			String datacenterName = vm.getDatacenterName();
			
			// The inner map and list are fetched or created and then put back, so the first VM for
			// a server and datacenter pair creates both levels and later ones append to them.
			Map <String, List <SPPOffLoadVmInfo>> msVms = msToVmMap.containsKey(hypervisorKey) ? msToVmMap.get(hypervisorKey) : new HashMap <String, List <SPPOffLoadVmInfo>>();
			List <SPPOffLoadVmInfo> vmList = msVms.containsKey(datacenterName) ? msVms.get(datacenterName) : new ArrayList<SPPOffLoadVmInfo>();
			SPPOffLoadVmInfo spVmInfo = new SPPOffLoadVmInfo(vm, hjc, hc);
			vmList.add(spVmInfo);
			msVms.put(datacenterName, vmList);
			msToVmMap.put(hypervisorKey, msVms);
			
		}
		
		return msToVmMap;
		
	}
	
	/**
	 * Groups SPP offload disks under one level. The key is the ESX host URI of the disk's VM when
	 * isEsxBased is true, otherwise its management server key. Only the first target VM URI of
	 * each disk decides which VM it belongs to.
	 */
	protected Map <String, List <SPPOffLoadVmDiskInfo>> getVmDisks(boolean isEsxBased){
		
		Map <String, List <SPPOffLoadVmDiskInfo>> vmDiskMap= new HashMap <String, List <SPPOffLoadVmDiskInfo>>();
		
		for(VDisk vDisk: hjc.getVmdks()) {
			
			if(!checkifTSMObject(vDisk)) continue;
			VM vm = hjc.getVM(vDisk.getTargetVmUris().get(0));
			String key = isEsxBased ? vm.getEsxHostUri(true) : vm.getHypervisorManagmentServerKey();
			List <SPPOffLoadVmDiskInfo> sppVMDisks = vmDiskMap.containsKey(key) ? vmDiskMap.get(key) : new ArrayList <SPPOffLoadVmDiskInfo>();
			SPPOffLoadVmDiskInfo vmDiskInfo = new SPPOffLoadVmDiskInfo(vDisk, hjc, hc);
			sppVMDisks.add(vmDiskInfo);
			vmDiskMap.put(key, sppVMDisks);
			
		}
		
		return vmDiskMap;
		
	}
	
	/**
	 * Uses the same filtering as the flat overload but keys by management server and then by the
	 * datacenter name read from the live hypervisor VM, which is the shape mount takes.
	 */
	protected Map <String, Map <String, List <SPPOffLoadVmDiskInfo>>> getVmDisks(){
		
		Map <String, Map <String, List <SPPOffLoadVmDiskInfo>>> msDiskMap= new HashMap <String, Map <String, List <SPPOffLoadVmDiskInfo>>>();
		
		for(VDisk vDisk: hjc.getVmdks()) {
			
			if(!checkifTSMObject(vDisk)) continue;
			VM vm = hjc.getVM(vDisk.getTargetVmUris().get(0));
			String key = vm.getHypervisorManagmentServerKey();
			String datacenterName = vm.getHypervisorVm(hc).getDatacenter().getName();
			Map <String, List <SPPOffLoadVmDiskInfo>> vmDiskMap = msDiskMap.containsKey(key) ? msDiskMap.get(key) : new HashMap <String, List <SPPOffLoadVmDiskInfo>>();
			List <SPPOffLoadVmDiskInfo> sppVMDisks = vmDiskMap.containsKey(datacenterName) ? vmDiskMap.get(datacenterName) : new ArrayList <SPPOffLoadVmDiskInfo>();
			SPPOffLoadVmDiskInfo vmDiskInfo = new SPPOffLoadVmDiskInfo(vDisk, hjc, hc);
			sppVMDisks.add(vmDiskInfo);
			vmDiskMap.put(datacenterName, sppVMDisks);
			msDiskMap.put(key, vmDiskMap);
			
		}
		
		return msDiskMap;
		
	}
	

	/**
	 * Builds the mount map from a map of VM URI to disks instead of the job's disk list. Only
	 * RawVolume entries whose URI starts with sppo are kept. Each one becomes a disk info built
	 * from the VM's ESX host and the volume URI, grouped by management server key and datacenter
	 * name.
	 */
	protected Map <String, Map <String, List <SPPOffLoadVmDiskInfo>>> getVmDisks(Map<String,List<VmDisk>>  mapVmVDisks){ 
		Map <String, Map <String, List <SPPOffLoadVmDiskInfo>>> msDiskMap= new HashMap <String, Map <String, List <SPPOffLoadVmDiskInfo>>>();
		
		for(Map.Entry<String,List<VmDisk>> vmDisksEntry:mapVmVDisks.entrySet()){
			VM vm = hjc.getVM(vmDisksEntry.getKey());
			String msKey = vm.getHypervisorManagmentServerKey();
			// Looked up once per VM and shared by all of that VM's raw volumes.
			Hypervisor esxHost= hjc.getEsxHost( vm.getEsxHostUri(true));
			for(VmDisk vmDisk:vmDisksEntry.getValue()){
				if (vmDisk instanceof RawVolume) {
					RawVolume volume = (RawVolume) vmDisk;
					// check is the disk an SPPO offload disk.			
					if(volume.getUri().startsWith("sppo")){
						Map <String, List <SPPOffLoadVmDiskInfo>> vmDiskMap = msDiskMap.containsKey(msKey) ? msDiskMap.get(msKey) : new HashMap <String, List <SPPOffLoadVmDiskInfo>>();
						String dcName=vm.getHypervisorVm(hc).getDatacenter().getName();
						List <SPPOffLoadVmDiskInfo> sppVMDisks = vmDiskMap.containsKey(dcName) ? vmDiskMap.get(dcName) : new ArrayList <SPPOffLoadVmDiskInfo>();
						SPPOffLoadVmDiskInfo vmDiskInfo = new SPPOffLoadVmDiskInfo(esxHost, volume.getUri());
						sppVMDisks.add(vmDiskInfo);
						vmDiskMap.put(dcName, sppVMDisks);
						msDiskMap.put(msKey, vmDiskMap);
					}
				}
			}
		}
		return msDiskMap;
	}
	
	
	/**
	 * Wraps each VM in an SPPOffLoadVmInfo; the result is a HashSet, so its iteration order need
	 * not follow the input list.
	 */
	protected Set <SPPOffLoadVmInfo> convertToSppVMInfos(List<VM> vms){
		
		Set <SPPOffLoadVmInfo> sppVms = new HashSet<SPPOffLoadVmInfo>();
		for (VM vm:vms){
			SPPOffLoadVmInfo sppVm = new SPPOffLoadVmInfo(vm, hjc, hc);
			sppVms.add(sppVm);
		}
		
		return sppVms;
		
	}
	
	// Restore method; the restoreType parameter identifies the type of the restore
	protected long restore(Map <String, Map <String, List <SPPOffLoadVmInfo>>> spVmsMap, SPPOffLoadRecoveryProvider.RestoreType restoreType, boolean isCleanup){
		
		// Runs one thread per datamover, joins them all, then verifies the created VMs and returns
		// how many passed. With no successes, source type 1 fails the task and throws
		// RecoveryJobException, while other sources mark it PARTIAL. Fewer successes than assigned
		// VMs also marks PARTIAL, and full success ends the step logger. An empty input map
		// reaches the zero-success branch.
		List <String> successVms = null;
		// Holds every VM given a datamover across all servers; its size is the total that the
		// success count is compared with.
		Set <SPPOffLoadVmInfo> spVmsInfo = new HashSet<SPPOffLoadVmInfo>();
		Map <String, Set <SPPOffLoadVmInfo>> dataMoverVmMap = null;
			
		List <Thread> threads = new ArrayList <Thread>();
		
		for (Map.Entry<String, Map <String, List <SPPOffLoadVmInfo>>> msToVmEntry : spVmsMap.entrySet()){
			
			SpectrumProtectVEServerInfo vsi = getSpectrumProtectVEServerInfo(msToVmEntry.getKey());
			VeAndTsmConfig vatc = sppRecoveryProvider.getVeAndTsmConfig(vsi, jc);
			Map <String, List <SPPOffLoadVmInfo>> dcToVmMap = msToVmEntry.getValue();
			// Recreated for each management server, so threads started for one server never
			// receive another server's VMs, even when datamover names repeat.
			dataMoverVmMap = new HashMap <String, Set <SPPOffLoadVmInfo>>();
			for (Map.Entry<String, List <SPPOffLoadVmInfo>> dcToVmEntry : dcToVmMap.entrySet()){
				// Datacenters missing from the VE configuration, or having no datamovers, are
				// skipped. Their VMs are never restored and do not count toward the total.
				if (vatc.getVeNodesPerVMwareDatacenter() != null && !vatc.getVeNodesPerVMwareDatacenter().isEmpty()){
					VeAndTsmConfig.VeNodes veNodes = vatc.getVeNodesPerVMwareDatacenter().get(dcToVmEntry.getKey());
					if(veNodes == null){
						logger.info("Failed to find VE configuration for " + dcToVmEntry.getKey());
						continue;
					}
					Set <String> datamoverNames = veNodes.getDatamoverNames();
					if(datamoverNames.isEmpty()){
						logger.info("No valid datamovers configured for datacenter " + veNodes.getVmwareDatacenterName() + ":" + veNodes.getTsmDatacenterName());
						continue;
					}
					// Round-robin assignment: the iterator restarts once exhausted. With
					// datamovers A and B in set order and VMs v1, v2, v3, they go to A, B, A, so A
					// gets {v1, v3} and B gets {v2}.
					Iterator <String> datamoverNameItr = datamoverNames.iterator();
					for (SPPOffLoadVmInfo sppVm : dcToVmEntry.getValue()){
						datamoverNameItr = datamoverNameItr.hasNext() ? datamoverNameItr : datamoverNames.iterator();
						String datamovername = datamoverNameItr.next();
						sppVm.setSppoDataMover(datamovername);
						spVmsInfo.add(sppVm);
						// LinkedHashSet keeps each datamover's VMs in assignment order.
						Set <SPPOffLoadVmInfo> spVmSet = dataMoverVmMap.containsKey(datamovername) ? dataMoverVmMap.get(datamovername) : new LinkedHashSet<SPPOffLoadVmInfo>();
						spVmSet.add(sppVm);
						dataMoverVmMap.put(datamovername, spVmSet);
					}
					
				} else {
					logger.info("No datacenter configuration found for the spectruum protect server " + vsi.getName());
				}
			}
			
			for (Map.Entry<String, Set <SPPOffLoadVmInfo>> vmEntry : dataMoverVmMap.entrySet()){
				
				// Each thread is named after its datamover so the join logging can identify it.
				// Threads for all servers run at the same time.
				Thread th = new Thread(new SpVmCreateThread(sppRecoveryProvider, vatc, vmEntry.getValue(), restoreType, jc));
				th.setName(vmEntry.getKey());
				threads.add(th);
				th.start();
				logger.info("TSM create VM restore with datamover " + th.getName() + " has started");
				
			}
		}
		
		// Waits for every thread before verifying. An interrupted join is logged and the loop
		// moves on to the next thread, so that thread may still be running when verification
		// starts.
		for (Thread thread : threads){
			try {
				thread.join();
				logger.info("TSM create VM restore with datamover " + thread.getName() + "has finished");
			} catch (InterruptedException e) {
				logger.info("", e);
			}
		}	
			
		//if the restore is successful then register the VMs
		successVms = addSuccessFullVms(spVmsInfo, isCleanup);
		
		if (successVms.size() == 0) {
			if (hjc.getSourceType() == 1) {
				hjc.setCurrentTaskStatus(XSBStatus.FAILED);
				throw new RecoveryJobException();
			} else {
				hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_TO_RESTORE_ALL_SP_VMSD);
			}
		} else if (successVms.size() < spVmsInfo.size()) {
			hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_TO_RESTORE_SOME_SP_VMS);
		} else {
			stepLogger.end(successVms.size());
		}
		
		return successVms.size();
		
	}
	
	/**
	 * Mounts each disk through the provider and sums the returned codes. The step logger ends only
	 * when the sum is 0, and the sum is returned. Disks in a datacenter with no VE nodes or no
	 * mount proxies are still mounted, only without a datamover set.
	 */
	protected long mount(Map <String, Map <String, List <SPPOffLoadVmDiskInfo>>> msDisks, SPPOffLoadRecoveryProvider.MountCommandType mountType){
		
		long rc = 0;
		for (Map.Entry<String, Map <String, List <SPPOffLoadVmDiskInfo>>> msDiskEntry : msDisks.entrySet()){
			SpectrumProtectVEServerInfo vsi = getSpectrumProtectVEServerInfo(msDiskEntry.getKey());
			VeAndTsmConfig vatc = sppRecoveryProvider.getVeAndTsmConfig(vsi, jc);
			for (Map.Entry<String, List <SPPOffLoadVmDiskInfo>> dcDiskEntry : msDiskEntry.getValue().entrySet()){
				
				VeAndTsmConfig.VeNodes veNodes = vatc.getVeNodesPerVMwareDatacenter() == null ? null : vatc.getVeNodesPerVMwareDatacenter().get(dcDiskEntry.getKey());
				Set<String> mountProxyNames = null;
				Iterator <String> proxyIterator = null;
				if (veNodes != null && !(veNodes.getMountProxyNames().isEmpty())){
					mountProxyNames = veNodes.getMountProxyNames();
					proxyIterator = mountProxyNames.iterator();
				}
				
				for (SPPOffLoadVmDiskInfo vDisk : dcDiskEntry.getValue()){
					
					if (proxyIterator != null){ 
						// Mount proxies rotate round-robin like datamovers in restore; with
						// proxies P and Q, four disks get P, Q, P, Q.
						proxyIterator = proxyIterator.hasNext() ? proxyIterator : veNodes.getMountProxyNames().iterator();
						vDisk.setSppoDataMover(proxyIterator.next());
					}
					rc = rc + sppRecoveryProvider.mount(vatc, vDisk, mountType, jc);
				}
				
			}
		}
		if(rc == 0)
		stepLogger.end();
		
		return rc;
		
	}
	
	/**
	 * Checks each restored VM in turn and returns the new names of those that pass every check.
	 * The set is copied into a list so each VM has a position. That position is passed as index to
	 * find and configNewVm and as index+1 to the CreateVmUtil calls.
	 */
	protected List <String> addSuccessFullVms(Set <SPPOffLoadVmInfo> spVmsInfo, boolean isCleanup) {
		
		int total = spVmsInfo.size();
		List <String> successVms = new ArrayList<String>();
		List<String> failedVms = new ArrayList <String>();
		List<SPPOffLoadVmInfo> sppVMsInfo = new ArrayList <SPPOffLoadVmInfo>(spVmsInfo);
		
		for (int index = 0; index < total; index++){
			SPPOffLoadVmInfo sppVm = sppVMsInfo.get(index);
			VM vm = sppVm.getVm();
			String newName = sppVm.getNewName();
			// Besides locating the VM, find records the mount, so the later checks can rely on
			// vm.getMounted().
			if (!find(sppVm, index, total)) {
				//mark as failed
				failedVms.add(newName);
			} else if (hjc.isDependencyFailed(vm)) {
				// A VM that was found but whose dependency failed is deleted from the hypervisor
				// when mounted, and is not counted as a success.
				if (vm.getMounted() != null) {
					vm.getMounted().getHypervisorVm(hc).delete(true);
				}
			} else if (
					vmUtil.overwrite(vm) &&
					configNewVm(sppVm, index, total) &&
					vmUtil.reconfigure(vm, index+1, total) &&
					vmUtil.markAsTemplate(vm, index+1, total)) {				
				// The checks short-circuit: overwrite, configuration, reconfigure and template
				// marking run in that order. The first false stops the rest and leaves the VM
				// uncounted.
				successVms.add(newName);
			} 
			
				
		}
		
		return successVms;
		
 	}
	
	/**
	 * A disk or VM counts as a TSM object only when its protection method is SPP_OFFLOAD; a null
	 * method gives false.
	 */
	protected boolean checkifTSMObject(VDisk vDisk){
		return HypervisorJobContext.Source.ProtectionMethod.SPP_OFFLOAD.equals(vDisk.getProtectionMethod());
		
	}
	
	protected boolean checkifTSMObject(VM vm){
		return HypervisorJobContext.Source.ProtectionMethod.SPP_OFFLOAD.equals(vm.getProtectionMethod());
	}
	
	// Method to find the newly created vm in the vCenter
	private boolean find(SPPOffLoadVmInfo sppVm, int index, int total) {
		// An already mounted VM is accepted without a lookup. Otherwise the new VM is searched by
		// its new name on the source VM's management server. A lookup error marks the dependency
		// failed and then falls through to the not-found warning.
		VM vm = sppVm.getVm();
		VM.Target target = vm.getTarget();
		VM.Mounted mounted = vm.getMounted();
		String newName = sppVm.getNewName();
		HypervisorHost host = target.getHypervisorHost(hjc, hc);
		try {
			HypervisorVirtualMachine newVm = null;
			if (mounted == null) {
				try {
					HypervisorManagementServer managementServer = vm
							.getManagementServer(hjc).getHypervisorManagementServer(hc);
					newVm = managementServer.getVirtualMachineByName(newName);
				} catch (Exception e) {
					hjc.setDependencyFailed(stepLogger, vm,
							new HypervisorJobException(e));
					LogUtil.jobLog(
							logger,
							LogUtil.LogType.ERROR,
							null,
							LogMessages.FAILED_GET_VM_NAME, newName, e);
				}
				// Not finding the VM returns false without marking the dependency failed, unless
				// the lookup itself threw.
				if (newVm == null) {
					stepLogger
							.getMessage(
									LogMessages.ERROR_VMWARE_OBJECTNOTFOUND,
									newName)
							.warning()
							.exception(
									new Exception("VM " + newName
											+ " was not created")).toLog();

					return false;
				}
				// The found VM is registered in the hypervisor context and recorded as the VM's
				// mount, which configNewVm and the later steps read.
				hc.addVm(newVm);
				mounted = new VM.Mounted();
				mounted.setHypervisorVmKey(newVm.getKey());
				mounted.setSupportsTestToProduction(newVm.supportsChangeUniqueId());
				mounted.setUniqueId(newVm.getUniqueId());
				mounted.setName(newVm.getName());
				vm.setMounted(mounted);
				// A VM restored from a template is converted to a regular virtual machine here,
				// before configNewVm runs.
				if (vm.isTemplate()) {
					newVm = newVm.markAsVirtualMachine(null);
				}
				return true;
			} 
			return true;
			
		} catch (HypervisorConnectionException e) {
			// Connection errors and other hypervisor errors both log a create error plus a detail
			// message, mark the dependency failed and end at the return false below.
			stepLogger
					.getMessage(
							LogMessages.ERROR_CREATEVM, newName,
							e.getClass().getSimpleName()).error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger
					.getMessage(
							HypervisorMessage
									.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
											host), e.getServerName()).error()
					.exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(
					e));
		} catch (HypervisorException e) {
			stepLogger
					.getMessage(
							LogMessages.ERROR_CREATEVM, newName,
							e.getClass().getSimpleName()).error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger
					.getMessage(LogMessages.ERROR_VMWARE_REGISTERVM, newName)
					.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(
					e));
		}
		return false;
	}
	
	// Configures the newly created VMs.
	private boolean configNewVm(SPPOffLoadVmInfo sppVm, int index, int total) {
		// Requires find to have set the mount and the context to resolve its VM; otherwise the
		// dependency is marked failed with RESOURCE_NOT_FOUND. A mount already flagged as
		// configured returns true untouched.
		HypervisorVirtualMachine newVm = null;
		VM vm = sppVm.getVm();
		VM.Target target = vm.getTarget();
		VM.Mounted mounted = vm.getMounted();
		if (mounted == null) {
			hjc.setDependencyFailed(stepLogger, vm, new RecoveryJobException(
					RecoveryJobException.Reason.RESOURCE_NOT_FOUND));
			return false;
		}
		newVm = mounted.getHypervisorVm(hc);
		if (newVm == null) {
			hjc.setDependencyFailed(stepLogger, vm, new RecoveryJobException(
					RecoveryJobException.Reason.RESOURCE_NOT_FOUND));
			return false;
		}
		if (!mounted.isConfig()) {
			stepLogger.getMessage(LogMessages.INFO_CONFIGURING_VM,
					newVm.getName(), index, total).toLog().toStatus();
			HypervisorVirtualMachineReconfig reconfigVm = newVm.reconfig();
			// Recovery mode renames the VM to the source name; otherwise it keeps the name it was
			// created with.
			if (hjc.isRecoveryMode()) {
				reconfigVm.setName(sppVm.getName());
			}
			// The unique id comes from the target, or else from the source VM in recovery mode
			// outside LDIV. If it is still null, postRegisterConfig gets true and no id is set, as
			// with a non-recovery restore whose target has no id.
			String uniqueId = target.getUniqueId();
			if (uniqueId == null && hjc.isRecoveryMode() && !hjc.isLDIV()) {
				uniqueId = vm.getUniqueId();
			}
			if (uniqueId == null) {
				logger.info("-new unique ID.");
			}

			reconfigVm.postRegisterConfig(uniqueId == null);
			if (uniqueId != null) {
				reconfigVm.setUniqueId(uniqueId);
			}
			HypervisorVirtualMachine updatedVm = reconfigVm.reconfig();
			// For a template VM with no kept id, the old entry is removed from the context before
			// the reconfigured VM is added.
			if (vm.isTemplate() && uniqueId == null) {
				hc.removeVm(newVm);
				
			}
			// The mount is refreshed from the reconfigured VM and flagged as configured, so a
			// later call skips reconfiguration.
			hc.addVm(updatedVm);
			mounted.setHypervisorVmKey(updatedVm.getKey());
			mounted.setUniqueId(updatedVm.getUniqueId());
			mounted.setName(updatedVm.getName());
			mounted.setConfig(true);
			vm.setMounted(mounted);
			logger.info("Created and configured VM (" + updatedVm.getName()
					+ "))");

		}

		return true;
	}

}
