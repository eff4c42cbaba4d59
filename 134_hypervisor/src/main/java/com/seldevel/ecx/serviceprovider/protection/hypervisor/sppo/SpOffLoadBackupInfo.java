/*
 * Mutable holder for one offload task: the configuration, the VMs to back up, the task context,
 * the data mover and datacenter names, and a message helper. SpOffLoadThreadPool passes it to each
 * worker bean, and the worker's Future yields an object of this type.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.sppo;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.VeAndTsmConfig;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.MessageUtils;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.Set;

public class SpOffLoadBackupInfo {

    private VeAndTsmConfig veAndTsmConfig;
    /**
     * The setter stores the reference it is given, so changes made through this set are seen by
     * every holder of the same set.
     */
    private Set<HypervisorVmInfo> vms;
    private TaskContext taskContext;
    private String dataMoverName;
    private String dataCenterName;
    private MessageUtils messageUtils;

    public VeAndTsmConfig getVeAndTsmConfig() {
        return veAndTsmConfig;
    }
    public void setVeAndTsmConfig(VeAndTsmConfig veAndTsmConfig) {
        this.veAndTsmConfig = veAndTsmConfig;
    }
    public Set<HypervisorVmInfo> getVms() {
        return vms;
    }
    public void setVms(Set<HypervisorVmInfo> vms) {
        this.vms = vms;
    }
    public TaskContext getTaskContext() {
        return taskContext;
    }
    public void setTaskContext(TaskContext taskContext) {
        this.taskContext = taskContext;
    }
    public String getDataMoverName() {
        return dataMoverName;
    }
    public void setDataMoverName(String dataMoverName) {
        this.dataMoverName = dataMoverName;
    }
    public String getDataCenterName() {
        return dataCenterName;
    }
    public void setDataCenterName(String dataCenterName) {
        this.dataCenterName = dataCenterName;
    }
    public MessageUtils getMessageUtils() {
        return messageUtils;
    }
    public void setMessageUtils(MessageUtils messageUtils) {
        this.messageUtils = messageUtils;
    }
    
}
