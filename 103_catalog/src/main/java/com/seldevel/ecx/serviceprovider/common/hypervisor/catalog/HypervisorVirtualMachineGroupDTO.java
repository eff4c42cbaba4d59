/*
 * Converts a hypervisor VM group into a catalog DTO. It carries the group's content child types,
 * unique id, a summary of its parent group, its resource pool, its children's start and stop
 * settings and its folder path. from sets the common properties first, then reads each optional
 * part in its own try block. A lookup that throws is logged as a job warning and leaves only that
 * field null, while the rest are still filled. The four-argument from layers paths from
 * HypervisorCatalogUtil.addPaths onto the three-argument result.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervisorVirtualMachineGroupDTO extends HypervisorObjectDTO
{
    private static final Logger                 logger = LoggerFactory.getLogger(HypervisorVirtualMachineGroupDTO.class);
    /**
     * Each optional field below stays null when its lookup in from throws or yields null. uniqueId
     * is the only one read outside a try block.
     */
    private Collection<String>                  vmContentChildTypes;
    private String                              uniqueId;
    private HypervisorVirtualMachineDTO.VmGroupSummary vmGroup;
    private HypervisorObjectDTO.ObjectSummary          resourcePool;
    private List<ChildConfig>                   childConfigs;
    private String                              vmFolderPath;

    public Collection<String> getVmContentChildTypes()
    {
        return vmContentChildTypes;
    }

    public void setVmContentChildTypes(Collection<String> vmContentChildTypes)
    {
        this.vmContentChildTypes = vmContentChildTypes;
    }

    public static HypervisorVirtualMachineGroupDTO from(HypervisorVirtualMachineGroup vmGroup,
                                                        HypervisorCommon hypervisor,
                                                        HypervisorManagementServer server)
    {
        HypervisorVirtualMachineGroupDTO catalogVmGroup = new HypervisorVirtualMachineGroupDTO();
        HypervisorCatalogUtil.setCommonProperties(vmGroup, catalogVmGroup, hypervisor, server);
        try
        {
            catalogVmGroup.setVmContentChildTypes(vmGroup.getVmContentChildTypes());
        }
        catch (Exception e)
        {
            LogUtil.jobLogWarn(logger, "getVmContentChildTypes() failed for vm group: "+vmGroup.getName(), e);
        }
        // Unlike the surrounding lookups, getUniqueId is not guarded, so an exception here
        // propagates out of from and no DTO is returned.
        catalogVmGroup.setUniqueId(vmGroup.getUniqueId());
        try
        {
            // The parent summary pairs the parent group with this group's child config key. When
            // there is no parent, vmGroup remains null with no warning.
            HypervisorVirtualMachineGroup parentVmGroup = vmGroup.getVirtualMachineGroup();
            if (parentVmGroup != null)
                catalogVmGroup.setVmGroup(new HypervisorVirtualMachineDTO.VmGroupSummary(parentVmGroup,
                                                                                         vmGroup.getVmGroupChildConfigKey()));
        }
        catch (Exception e)
        {
            LogUtil.jobLogWarn(logger, "getVirtualMachineGroup() failed for vm group: "+vmGroup.getName(), e);
        }
        try
        {
            HypervisorResourcePool rp = vmGroup.getResourcePool();
            if (rp != null)
                catalogVmGroup.setResourcePool(new HypervisorObjectDTO.ObjectSummary(rp));
        }
        catch (Exception e)
        {
            LogUtil.jobLogWarn(logger, "getResourcePool() failed for vm group: "+vmGroup.getName(), e);
        }
        try
        {
            // Each hypervisor child config is wrapped in the catalog ChildConfig, in a list
            // presized to the source count. If a conversion throws partway through, for example on
            // a null type, setChildConfigs is never reached. childConfigs then stays null rather
            // than holding a partial list.
            List<HypervisorVirtualMachineGroup.ChildConfig> childConfigs = vmGroup.getChildConfigs();
            if (childConfigs != null)
            {
                List<ChildConfig> catalogChildConfigs = new ArrayList<>(childConfigs.size());
                for (HypervisorVirtualMachineGroup.ChildConfig childConfig : childConfigs)
                    catalogChildConfigs.add(new ChildConfig(childConfig));
                catalogVmGroup.setChildConfigs(catalogChildConfigs);
            }
        }
        catch (Exception e)
        {
            LogUtil.jobLogWarn(logger, "getChildConfigs() failed for vm group: "+vmGroup.getName(), e);
        }
        try
        {
            // Only the folder's path string is kept, not the folder object; a group without a
            // folder leaves vmFolderPath null.
            HypervisorFolder folder = vmGroup.getFolder();
            if (folder != null)
                catalogVmGroup.setVmFolderPath(folder.getFolderPath());
        }
        catch (Exception e)
        {
            LogUtil.jobLogWarn(logger, "getFolder() failed for vm group: "+vmGroup.getName(), e);
        }
        return catalogVmGroup;
    }

    public static HypervisorVirtualMachineGroupDTO from(HypervisorVirtualMachineGroup vmGroup,
                                                        HypervisorCommon hypervisor,
                                                        HypervisorManagementServer server,
                                                        HypervisorPathBuilder pathBuilder)
    {
        // Uses the group itself as the path source and returns whatever addPaths returns when
        // given the DTO built by the three-argument from.
        return HypervisorCatalogUtil.addPaths(vmGroup, HypervisorVirtualMachineGroupDTO.from(vmGroup, hypervisor, server), pathBuilder);
    }

    public String getUniqueId()
    {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId)
    {
        this.uniqueId = uniqueId;
    }

    public HypervisorVirtualMachineDTO.VmGroupSummary getVmGroup()
    {
        return vmGroup;
    }

    public void setVmGroup(HypervisorVirtualMachineDTO.VmGroupSummary vmGroup)
    {
        this.vmGroup = vmGroup;
    }

    public HypervisorObjectDTO.ObjectSummary getResourcePool()
    {
        return resourcePool;
    }

    public void setResourcePool(HypervisorObjectDTO.ObjectSummary resourcePool)
    {
        this.resourcePool = resourcePool;
    }

    public List<ChildConfig> getChildConfigs()
    {
        return childConfigs;
    }

    public void setChildConfigs(List<ChildConfig> childConfigs)
    {
        this.childConfigs = childConfigs;
    }

    public String getVmFolderPath()
    {
        return vmFolderPath;
    }

    public void setVmFolderPath(String vmFolderPath)
    {
        this.vmFolderPath = vmFolderPath;
    }

    /**
     * VM yields true and STORAGE false. Any other ContentType value falls past the switch to the
     * final false. A null type throws NullPointerException at the switch.
     */
    @Override
    public boolean hasContents(ContentType type)
    {
        switch (type)
        {
        case VM:
            return true;
        case STORAGE:
            return false;
        }
        return false;
    }

    /**
     * Flat copy of one hypervisor child config's start and stop settings, with its type turned
     * into a string. The no-argument constructor leaves every field null. The Integer and Boolean
     * fields are boxed, so a null from the source passes through unchanged.
     */
    public static class ChildConfig
    {
        private String  key;
        private String  type;
        private String  startAction;
        private Integer startDelay;
        private Integer startOrder;
        private String  stopAction;
        private Integer stopDelay;
        private Boolean waitingForGuest;

        public ChildConfig()
        {
        }

        /**
         * The source type must be non-null because toString is called on it; every other value is
         * copied exactly as returned.
         */
        public ChildConfig(HypervisorVirtualMachineGroup.ChildConfig childConfig)
        {
            this.key = childConfig.getKey();
            this.type = childConfig.getType().toString();
            this.startAction = childConfig.getStartAction();
            this.startDelay = childConfig.getStartDelay();
            this.startOrder = childConfig.getStartOrder();
            this.stopAction = childConfig.getStopAction();
            this.stopDelay = childConfig.getStopDelay();
            this.waitingForGuest = childConfig.getWaitingForGuest();
        }

        public String getKey()
        {
            return key;
        }

        public void setKey(String key)
        {
            this.key = key;
        }

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public String getStartAction()
        {
            return startAction;
        }

        public void setStartAction(String startAction)
        {
            this.startAction = startAction;
        }

        public Integer getStartDelay()
        {
            return startDelay;
        }

        public void setStartDelay(Integer startDelay)
        {
            this.startDelay = startDelay;
        }

        public Integer getStartOrder()
        {
            return startOrder;
        }

        public void setStartOrder(Integer startOrder)
        {
            this.startOrder = startOrder;
        }

        public String getStopAction()
        {
            return stopAction;
        }

        public void setStopAction(String stopAction)
        {
            this.stopAction = stopAction;
        }

        public Integer getStopDelay()
        {
            return stopDelay;
        }

        public void setStopDelay(Integer stopDelay)
        {
            this.stopDelay = stopDelay;
        }

        public Boolean getWaitingForGuest()
        {
            return waitingForGuest;
        }

        public void setWaitingForGuest(Boolean waitingForGuest)
        {
            this.waitingForGuest = waitingForGuest;
        }
    }
}
