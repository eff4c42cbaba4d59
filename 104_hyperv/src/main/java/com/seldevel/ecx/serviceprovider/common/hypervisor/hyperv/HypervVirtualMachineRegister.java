/*
 * Gathers the settings needed to import a VM's configuration files from a volume onto a Hyper-V
 * host, then performs the import in register(). Only the name, the new-UUID flag, host, volume, VM
 * group, path, config path and network map are stored; the other setters do nothing. register
 * picks the host (defaulting to the server client's host) and rewrites cluster network keys to
 * this host's network ids. It then imports a planned VM from the volume path and realizes it. On a
 * cluster volume it also tries to add the VM to the cluster, falling back to a plain host VM if
 * that fails.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_ComputerSystem;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_PlannedComputerSystem;
import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineRegister;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMRegisterException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervVirtualMachineRegister implements HypervisorVirtualMachineRegister {


    private HypervManagementServer server;
    private String name;
    /**
     * Defaults to true in the constructor, so imports get a new unique id unless
     * setNewUniqueId(false) is called.
     */
    private boolean useNewUuid;

    private HypervHost host;

    private HypervisorVolume volume;
    private HypervVirtualMachineGroup vmgroup;
    private String path;
    private String confPath;
    private Map<String, String> networkMap;

    private static Logger logger = LoggerFactory.getLogger(HypervVirtualMachineRegister.class);

    public HypervVirtualMachineRegister(HypervManagementServer hypervManagementServer) {
        this.server = hypervManagementServer;
        this.useNewUuid = true;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setNewUniqueId(boolean newId) {
        this.useNewUuid = newId;
    }

    @Override
    public void setHost(HypervisorHost host) {
        this.host = (HypervHost) host;
    }

    public void setVolume(HypervisorVolume volume) {
        this.volume = volume;
    }

    @Override
    public void setFolder(HypervisorFolder folder) {
        ; // Do nothing
    }

    @Override
    public void setAsTemplate(boolean template) {
        ; // Do Nothing
    }

    @Override
    public void setResourcePool(HypervisorResourcePool pool) {
        ; // Do Nothing
    }

    @Override
    public void setVmGroup(HypervisorVirtualMachineGroup vmGroup) {
        this.vmgroup = (HypervVirtualMachineGroup) vmGroup;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void setConfigFile(String configFile) {
        ; // Do nothing
    }

    @Override
    public void setConfigPath(String configPath) {
        this.confPath = configPath;
    }

    @Override
    public void setAttachments(List<Attachment> attachments) {
        ; // Do nothing
    }

    /**
     * The map is stored by reference, so fixClusterNetworkMap later overwrites values in the
     * caller's own map; this method always returns true.
     */
    @Override
    public boolean setNetworkMap(Map<String, String> networkMap) {
        this.networkMap = networkMap;
        return true;
    }

    @Override
    public HypervisorVirtualMachine register() {
        try {
            if(host == null) {
                // Without an explicit host, the management server client's own host is used.
                host = new HypervHost(server, server.getClient().getHost());
            }
            HyperVClient client = host.getClient();
            HypervCluster cluster = (HypervCluster) host.getCluster();
            // volume and path must be set before register; they are read on every call.
            if(cluster != null && networkMap != null) {
                fixClusterNetworkMap(cluster);
            }
            // For example, mount point "V:\" with path "vm1" gives the root "V:\vm1", and the
            // config file is looked up at "V:\vm1\" followed by confPath.
            String vmRootPath = volume.getMountPoints().iterator().next() + path;
            String vmconfPath = vmRootPath + '\\' + confPath;

            Msvm_PlannedComputerSystem pvm = client.importVM(vmconfPath, vmRootPath, useNewUuid,name, networkMap);
            logger.info(pvm.toString());
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.AUTO_DISK_MERGE_MAY_TAKE.toString(), new Object[0]);
            MSVM_ComputerSystem vm = client.realizePlannedVM(pvm.Name);

            // If the cluster is available add it to cluster
            if(cluster != null && cluster.getName() != null && volume instanceof HypervClusterVolume) {
                try {
                    host.getClient().addVirtualMachine(cluster.getName(), vm.Name);
                    return cluster.getVM(vm.Name);
                } catch (Exception e) {
                    logger.error("Add vm {} to cluster {} failed.", vm.ElementName, cluster.getName(), e);
                }
            }

            return new HypervVirtualMachine(host, vm);

        } catch (Exception e) {
            HypervUtil.logExceptionDetails(logger, e);
            throw new HypervisorVMRegisterException(server, e.getMessage(), e);
        }
    }

    /**
     * Values that name a cluster network are replaced in place with that network's id on this
     * host; values not found in the cluster map are left as they are.
     */
    private void fixClusterNetworkMap(HypervCluster cluster) {
        Map<String, HypervClusterNetwork> cNetMap = cluster.getNetMap();
        for(Map.Entry<String, String> entry : networkMap.entrySet()) {
            String dstKey = entry.getValue();
            if(cNetMap.containsKey(dstKey)){
                // network mapped successfully
                String hostNetKey = cNetMap.get(dstKey).getHostNetworkId(host.getName());
                entry.setValue(hostNetKey);
            }
        }
    }
}
