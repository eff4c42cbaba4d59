/*
 * Collects settings for a new virtual machine through setters and sends them as one create request
 * through a VirtualMachineClient when register() is called. Only the name, target datacenter,
 * network map, attachments and metadata are kept; the other setters of the interface accept a
 * value and drop it. Attachments are converted to SDK attachment objects as soon as they are set,
 * but the network map is converted only inside register(). The setters must therefore be called
 * before register() for their values to reach the request.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineRegister;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMRegisterException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client.VirtualMachineClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VirtualMachineCreateRequest;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.utils.SdkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SdkVirtualMachineRegister implements HypervisorVirtualMachineRegister {
	
	/**
	 * Supplies the connection for each register() call and is handed on to the virtual machine it
	 * returns.
	 */
	private final SdkManagementServer server;
	
	private String name;
	private String targetDatacenterId;
	/**
	 * Stays null unless setAttachments is given a non-null list, and register() passes that null
	 * on in the request.
	 */
	private List<VirtualMachineCreateRequest.Attachment> attachments;
	private Object metadata;
	private Map<String, String> networkMap;

	public SdkVirtualMachineRegister(SdkManagementServer server) {
		this.server = server;
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setTargetDatacenterId(String targetDatacenterId) {
		this.targetDatacenterId = targetDatacenterId;
	}
	
	@Override
	public void setHost(HypervisorHost host) {
		// not used
	}

	@Override
	public void setVolume(HypervisorVolume volume) {
		// not used
	}

	@Override
	public void setFolder(HypervisorFolder folder) {
		// not used
	}

	@Override
    public void setAsTemplate(boolean template) {
	    // not used
    }

	@Override
	public void setResourcePool(HypervisorResourcePool pool) {
		// not used
	}

	@Override
    public void setVmGroup(HypervisorVirtualMachineGroup vmGroup) {
	    // not used
    }

	@Override
	public void setPath(String path) {
		// not used
	}

	@Override
	public void setConfigPath(String configPath) {
		// not used
	}

	@Override
	public void setConfigFile(String configFile) {
		// not used
	}
	
    @Override
    public boolean setNetworkMap(Map<String, String> networkMap) {
        this.networkMap = networkMap;
        // Returns true for any map, including null, without checking its contents.
        return true; 
    }

	@Override
	public HypervisorVirtualMachine register() {
		try {
			// A new client is built from the server's current connection on each call. Any
			// exception from here on, including one from the network conversion, is passed to
			// SdkExceptionHandler with HypervisorVMRegisterException as the requested type, and
			// the result is thrown.
			VirtualMachineClient client =  new VirtualMachineClient(server.getConnection());
			List<VirtualMachineCreateRequest.Network> networks = convertNetworkMapForSdk();
			VirtualMachineCreateRequest request = new VirtualMachineCreateRequest(name, metadata, attachments, networks, targetDatacenterId);
			VirtualMachine sdkVm = client.createVm(request);
			// Wraps the created SDK machine with the same server, so later calls on it use that
			// server.
			SdkVirtualMachine vm = new SdkVirtualMachine(server, sdkVm);
			return vm;
		}
		catch(Exception e) {
			throw SdkExceptionHandler.getHypervisorException(server, e, HypervisorVMRegisterException.class);
		}
	}
	
	/**
	 * Builds one SDK network entry for each network map entry, in the map's iteration order,
	 * numbering the NICs from 0. The map keys are not used.
	 */
	private List<VirtualMachineCreateRequest.Network> convertNetworkMapForSdk() {
		List<VirtualMachineCreateRequest.Network> networks = new ArrayList<VirtualMachineCreateRequest.Network>();
		
		Integer deviceIndex = 0;
		for(Map.Entry<String, String> ntm : networkMap.entrySet()) {
			VirtualMachineCreateRequest.Network ntw = new VirtualMachineCreateRequest.Network();
			ntw.setNic_id(deviceIndex);
			// The network id is the third dot-separated part of the map value, so "a.b.c" gives
			// "c". A value with fewer than three parts throws ArrayIndexOutOfBoundsException,
			// which register() converts.
			ntw.setNetwork_id(ntm.getValue().split("\\.")[2]);
			networks.add(ntw);
			deviceIndex++;
		}
		
		return networks;
	}

	@Override
	public void setNewUniqueId(boolean newId) {
		// not used
	}

	@Override
	public void setAttachments(List<HypervisorVirtualMachineRegister.Attachment> attachments) {
		// A null list leaves any attachments converted by an earlier call in place.
		if(attachments==null) return;
		
		this.attachments = new ArrayList<VirtualMachineCreateRequest.Attachment>(attachments.size());
		for(HypervisorVirtualMachineRegister.Attachment attachment: attachments) {
			String deviceName = attachment.getDeviceName();
			// Each storage id goes through SdkUtil.getId before being placed in the SDK
			// attachment, in the order device name, subsystem, system, snapshot.
			String subsystemId = SdkUtil.getId(attachment.getStorageSubsystemId());
			String systemId = SdkUtil.getId(attachment.getStorageSystemId());
			String snapshotId = SdkUtil.getId(attachment.getStorageSnapshotId());
			VirtualMachineCreateRequest.Attachment sdkAttachment = new VirtualMachineCreateRequest.Attachment(deviceName,subsystemId,systemId,snapshotId);
			this.attachments.add(sdkAttachment);
		}
	}

	@Override
	public void setMetadata(Object metadata) {
		this.metadata = metadata;
	}
}
