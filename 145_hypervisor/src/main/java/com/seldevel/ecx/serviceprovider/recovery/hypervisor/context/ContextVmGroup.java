/*
 * Converts a VmGroup to and from a flat form that Jackson can serialize, so the group can be
 * stored in a context and rebuilt later. fromObject copies each field out of the domain object and
 * wraps the child configs, target and mounted parts in the nested context classes through
 * ContextUtil. toObject reverses this by building a new VmGroup from the stored uri and setting
 * every other field on it. The nested ChildConfig, Target and Mounted classes follow the same
 * two-way pattern for their parts. Unknown JSON properties are ignored on read, so extra keys do
 * not fail deserialization.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmGroup;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextVmGroup implements ContextObject<VmGroup>
{
    @JsonProperty private String uri;
    @JsonProperty private String sourceUri;
    @JsonProperty private Integer order;
    @JsonProperty private String name;
    @JsonProperty private String uniqueId;
    @JsonProperty private String vmGroupConfigKey;
    @JsonProperty private String hypervisorVmGroupKey;
    @JsonProperty private List<ChildConfig> childConfigs;
    @JsonProperty private String parentVAppUri;
    @JsonProperty private String managementServerUri;
    @JsonProperty private String vmFolderPath;
    @JsonProperty private String recoveryPointUri;
    /**
     * A primitive, so it reads as false when the property is absent from the JSON.
     */
    @JsonProperty private boolean isOverwritten;
    @JsonProperty private Target target;
    @JsonProperty private Mounted mounted;
    
    /**
     * No-argument constructor used when deserializing. The fields stay null until Jackson or
     * fromObject fills them.
     */
    public ContextVmGroup()
    {
    }
    
    public ContextVmGroup(VmGroup vmGroup)
    {
        // vmGroup must not be null, because fromObject calls its getters straight away.
        fromObject(vmGroup);
    }
    
    @Override
    public void fromObject(VmGroup vmGroup)
    {
        uri = vmGroup.getUri();
        sourceUri = vmGroup.getSourceUri();
        order = vmGroup.getOrder();
        name = vmGroup.getName();
        uniqueId = vmGroup.getUniqueId();
        // The field name differs from the accessor it mirrors. toObject writes it back through
        // setVmGroupChildConfigKey, so the value still round-trips.
        vmGroupConfigKey = vmGroup.getVmGroupChildConfigKey();
        hypervisorVmGroupKey = vmGroup.getHypervisorVmGroupKey();
        // Each child config is wrapped as a ContextVmGroup.ChildConfig. toObject unwraps them
        // again with ContextUtil.getObjectList.
        childConfigs = ContextUtil.getContextList(vmGroup.getChildConfigs(), ChildConfig.class);
        parentVAppUri = vmGroup.getParentVAppUri();
        managementServerUri = vmGroup.getManagementServerUri();
        vmFolderPath = vmGroup.getVmFolderPath();
        recoveryPointUri = vmGroup.getRecoveryPointUri();
        isOverwritten = vmGroup.isOverwritten();
        target = ContextUtil.getContextObject(vmGroup.getTarget(), Target.class);
        mounted = ContextUtil.getContextObject(vmGroup.getMounted(), Mounted.class);
    }

    @Override
    public VmGroup toObject()
    {
        // The uri goes in through the constructor, not a setter. Every other field is applied to
        // the new instance afterwards.
        VmGroup vmGroup = new VmGroup(uri);
        vmGroup.setSourceUri(sourceUri);
        vmGroup.setOrder(order);
        vmGroup.setName(name);
        vmGroup.setUniqueId(uniqueId);
        vmGroup.setVmGroupChildConfigKey(vmGroupConfigKey);
        vmGroup.setHypervisorVmGroupKey(hypervisorVmGroupKey);
        vmGroup.setChildConfigs(ContextUtil.getObjectList(childConfigs));
        vmGroup.setParentVAppUri(parentVAppUri);
        vmGroup.setManagementServerUri(managementServerUri);
        vmGroup.setVmFolderPath(vmFolderPath);
        vmGroup.setRecoveryPointUri(recoveryPointUri);
        vmGroup.setOverwritten(isOverwritten);
        vmGroup.setTarget(ContextUtil.getObject(target));
        vmGroup.setMounted(ContextUtil.getObject(mounted));
        
        return vmGroup;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ChildConfig implements ContextObject<VmGroup.ChildConfig>
    {
        @JsonProperty String key;
        @JsonProperty String type;
        @JsonProperty String startAction;
        @JsonProperty Integer startDelay;
        @JsonProperty Integer startOrder;
        @JsonProperty String stopAction;
        @JsonProperty Integer stopDelay;
        /**
         * Boxed, so a value that is missing in the JSON stays null instead of becoming false.
         */
        @JsonProperty Boolean waitingForGuest;
        
        public ChildConfig()
        {
        }
        
        public ChildConfig(VmGroup.ChildConfig childConfig)
        {
            fromObject(childConfig);
        }
        
        @Override
        public void fromObject(VmGroup.ChildConfig childConfig)
        {
            key = childConfig.getKey();
            // The enum is stored as its toString text. getType must be non-null here or the
            // toString call throws a NullPointerException.
            type = childConfig.getType().toString();
            startAction = childConfig.getStartAction();
            startDelay = childConfig.getStartDelay();
            startOrder = childConfig.getStartOrder();
            stopAction = childConfig.getStopAction();
            stopDelay = childConfig.getStopDelay();
            waitingForGuest = childConfig.getWaitingForGuest();
        }

        @Override
        public VmGroup.ChildConfig toObject()
        {
            VmGroup.ChildConfig childConfig = new VmGroup.ChildConfig();
            childConfig.setKey(key);
            // Only a case-insensitive match of VMGROUP's text restores VMGROUP. Anything else
            // becomes VM, including null (equalsIgnoreCase(null) is false) or a misspelt value.
            // For example, "vmgroup" gives VMGROUP, and null gives VM.
            if (VmGroup.ChildConfig.Type.VMGROUP.toString().equalsIgnoreCase(type))
            {
                childConfig.setType(VmGroup.ChildConfig.Type.VMGROUP);
            }
            else
            {
                childConfig.setType(VmGroup.ChildConfig.Type.VM);
            }
            childConfig.setStartAction(startAction);
            childConfig.setStartDelay(startDelay);
            childConfig.setStartOrder(startOrder);
            childConfig.setStopAction(stopAction);
            childConfig.setStopDelay(stopDelay);
            childConfig.setWaitingForGuest(waitingForGuest);
            
            return childConfig;
        }
    }
    
    /**
     * Holds the name, VM folder path, parent vApp URI and hypervisor URI from VmGroup.Target,
     * copied one-for-one in both directions.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Target implements ContextObject<VmGroup.Target>
    {
        @JsonProperty private String name;
        @JsonProperty private String vmFolderPath;
        @JsonProperty private String parentVAppUri;
        @JsonProperty private String hypervisorUri;
        
        public Target()
        {
        }
        
        public Target(VmGroup.Target target)
        {
            fromObject(target);
        }
        
        @Override
        public void fromObject(VmGroup.Target target)
        {
            name = target.getName();
            vmFolderPath = target.getVmFolderPath();
            parentVAppUri = target.getParentVAppUri();
            hypervisorUri = target.getHypervisorUri();
        }

        @Override
        public VmGroup.Target toObject()
        {
            VmGroup.Target target = new VmGroup.Target();
            target.setName(name);
            target.setVmFolderPath(vmFolderPath);
            target.setParentVAppUri(parentVAppUri);
            target.setHypervisorUri(hypervisorUri);
            
            return target;
        }
    }
    
    /**
     * Holds the hypervisor group key, unique id and moved-to-clone flag from VmGroup.Mounted. The
     * flag is primitive, so it defaults to false when absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Mounted implements ContextObject<VmGroup.Mounted>
    {
        @JsonProperty private String hypervisorVmGroupKey;
        @JsonProperty private String uniqueId;
        @JsonProperty private boolean isMovedToClone;
        
        public Mounted()
        {
        }
        
        public Mounted(VmGroup.Mounted mounted)
        {
            fromObject(mounted);
        }
        
        @Override
        public void fromObject(VmGroup.Mounted mounted)
        {
            hypervisorVmGroupKey = mounted.getHypervisorVmGroupKey();
            uniqueId = mounted.getUniqueId();
            isMovedToClone = mounted.isMovedToClone();
        }

        @Override
        public VmGroup.Mounted toObject()
        {
            VmGroup.Mounted mounted = new VmGroup.Mounted();
            mounted.setHypervisorVmGroupKey(hypervisorVmGroupKey);
            mounted.setUniqueId(uniqueId);
            mounted.setMovedToClone(isMovedToClone);
            
            return mounted;
        }
    }
}
