/*
 * Holds per-VM state for a backup or restore job: VM identifiers, job ids, NFS and disk maps, and
 * the vSphere ServiceInstance and Datacenter handles. The constructor fixes the core fields. Of
 * these, uuid, jobId, action, serviceInstance and datacenter have no setters, so they keep their
 * constructor values. The hypervisor ids, group id, transport modes, host threshold and storage
 * volume ids stay null until their setters run. The action field drives isBackup, isBackupAdhoc
 * and isRestore, so exactly one is true, or none when action is null. Equality and hashing use
 * vmUniqueId only.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.type;

import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.List;
import java.util.Map;

/**
 * VmInfo encapsulates details internal to VM.
 */
public class VmInfo {

    /**
     * Job kind stored in action; the is* checks compare it with ==, which works because each enum
     * constant is a single instance.
     */
    public enum Action {

        BACKUP,
        BACKUP_ADHOC,
        RESTORE
    }

    String vmName;

    String vmMoId;

    String vmUniqueId;

    String hypervisorHostId;

    String hypervisorManagementServerId;

    String jobSessionId;

    /**
     * Primitive, so it reads 0 until given; unlike hostThreshold, which is an Integer and can be
     * null.
     */
    int concurrent;

    String vmGroupId;

    Map<String, String> nfsInfo;

    /**
     * Keyed by a string per disk; getDisks hands back this same map, so edits made by callers
     * change this object's state.
     */
    Map<String, VdiskInfo> disks;

    Action action;

    ServiceInstance serviceInstance;

    Datacenter datacenter;

	String uuid;
	
	String jobId;

	String transportmodes;

    Integer hostThreshold;
    
    List<String> storageVolumeIds;

    public VmInfo(String vmName,
            String vmMoId,
            String vmUniqueId,
            String jobSessionId,
            int concurrent,
            Map<String, String> nfsInfo,
            Map<String, VdiskInfo> disks,
            Action action,
            ServiceInstance serviceInstance,
			Datacenter datacenter,
			String uuid,
			String jobId
			) {
        this.vmName = vmName;
        this.vmMoId = vmMoId;
        this.vmUniqueId = vmUniqueId;
        this.concurrent = concurrent;
        this.jobSessionId = jobSessionId;
        this.nfsInfo = nfsInfo;
        this.disks = disks;
        this.action = action;
        this.serviceInstance = serviceInstance;
		this.datacenter = datacenter;
		this.uuid = uuid;		
		this.jobId = jobId;
    }
	
	public String getJobId() {
		return jobId;
	}

	public String getUuid() {
		return uuid;
	}

    public String getVmName() {
        return vmName;
    }

    public void setVmName(String vmName) {
        this.vmName = vmName;
    }

    public String getVmMoId() {
        return vmMoId;
    }

    public void setVmMoId(String vmMoId) {
        this.vmMoId = vmMoId;
    }

    public String getVmUniqueId() {
        return vmUniqueId;
    }

    public void setVmUniqueId(String vmUniqueId) {
        this.vmUniqueId = vmUniqueId;
    }

    public String getHypervisorHostId() {
        return hypervisorHostId;
    }

    public void setHypervisorHostId(String hypervisorHostId) {
        this.hypervisorHostId = hypervisorHostId;
    }

    public String getHypervisorManagementServerId() {
        return hypervisorManagementServerId;
    }

    public void setHypervisorManagementServerId(String hypervisorManagementServerId) {
        this.hypervisorManagementServerId = hypervisorManagementServerId;
    }

    public String getJobSessionId() {
        return jobSessionId;
    }

    public void setJobSessionId(String jobSessionId) {
        this.jobSessionId = jobSessionId;
    }

    public Map<String, String> getNfsInfo() {
        return nfsInfo;
    }

    public int getConcurrent() {
        return concurrent;
    }

    public void setConcurrent(int concurrent) {
        this.concurrent = concurrent;
    }

    public String getVmGroupId() {
        return vmGroupId;
    }

    public void setVmGroupId(String vmGroupId) {
        this.vmGroupId = vmGroupId;
    }

    public void setNfsInfo(Map<String, String> nfsInfo) {
        this.nfsInfo = nfsInfo;
    }

    public Map<String, VdiskInfo> getDisks() {
        return disks;
    }

    public void setDisks(Map<String, VdiskInfo> disks) {
        this.disks = disks;
    }

    public boolean isBackup() {
        return Action.BACKUP == action;
    }

    public boolean isBackupAdhoc() {
        return Action.BACKUP_ADHOC == action;
    }

    public boolean isRestore() {
        return Action.RESTORE == action;
    }

    public ServiceInstance getServiceInstance() {
        return serviceInstance;
    }

	public Datacenter getDatacenter() {
		return datacenter;
	}
	
	/**
	 * transportmodes is one string set only through its setter; it is null right after
	 * construction.
	 */
	public String getTransportmodes() {
		return transportmodes;
	}

	public void setTransportmodes(String transportmodes) {
		this.transportmodes = transportmodes;
	}

    @Override
    public int hashCode() {
        // With no unique id, this falls back to identity hashing.
        return (vmUniqueId == null) ? super.hashCode() : vmUniqueId.hashCode();
    }

    /**
     * Two objects are considered equal if their unique id values are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof VmInfo)) {
            return false;
        }
        // Short-circuits the same-instance case before the unique id comparison.
        if (obj == this) {
            return true;
        }
        // Only vmUniqueId is compared, so two objects with different names, actions or disks but
        // the same unique id count as equal, matching hashCode when the id is set.
        VmInfo rhs = (VmInfo) obj;
        return (this.getVmUniqueId().equals(rhs.getVmUniqueId()));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Name:").append(getVmName());
        // vmMoId and vmUniqueId are appended with no separator: name db1, vmMoId vm-12 and unique
        // id abc give Name:db1 Uuid:vm-12abc.
        sb.append(" Uuid:").append(getVmMoId()).append(getVmUniqueId());
        return sb.toString();
    }

    public Integer getHostThreshold() {
        return hostThreshold;
    }

    public void setHostThreshold(Integer hostThreshold) {
        this.hostThreshold = hostThreshold;
    }

	/**
	 * Returns the stored list itself, which is null until setStorageVolumeIds is called.
	 */
	public List<String> getStorageVolumeIds() {
		return storageVolumeIds;
	}

	public void setStorageVolumeIds(List<String> storageVolumeIds) {
		this.storageVolumeIds = storageVolumeIds;
	}
}
