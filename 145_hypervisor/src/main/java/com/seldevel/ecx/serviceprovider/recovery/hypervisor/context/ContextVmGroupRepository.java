/*
 * Keeps VmGroups in memory in a map keyed by URI and answers lookups by URI or by child config
 * key. It is built empty or from a map of ContextVmGroup values. getContextMap turns the current
 * contents back into that serializable form.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextMapRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmGroup;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmGroupRepository;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContextVmGroupRepository implements ContextMapRepository<ContextVmGroup, VmGroup>, VmGroupRepository
{
    /**
     * Keyed by getUri(). Adding a group whose URI is already present replaces the earlier entry.
     */
    private Map<String, VmGroup> vmGroups = new HashMap<String, VmGroup>();
    
    public ContextVmGroupRepository()
    {
    }
    
    public ContextVmGroupRepository(Map<String, ContextVmGroup> map)
    {
        this.vmGroups = this.getObjectMap(map);
    }

    public Map<String, VmGroup> getObjectMap(Map<String, ContextVmGroup> contextMap)
    {
        return ContextUtil.getObjectMap(contextMap);
    }

    public Map<String, ContextVmGroup> getContextMap()
    {
        return ContextUtil.getContextMap(this.vmGroups, ContextVmGroup.class);
    }
    
    @Override
    public Collection<VmGroup> getVmGroups()
    {
        // Returns the HashMap's values view, so later adds and removes show through it.
        return this.vmGroups.values();
    }
    
    @Override
    public List<VmGroup> getVmGroupsInOrder()
    {
        return ContextUtil.getSourcesInOrder(this.vmGroups.values());
    }
    
    @Override
    public VmGroup getVmGroup(String uri)
    {
        return this.vmGroups.get(uri);
    }
    
    @Override
    public VmGroup getVmGroupByVmGroupKey(String key)
    {
        // Linear scan with a case-insensitive key match that returns the first hit. If several
        // groups share a key, which one is returned depends on HashMap iteration order. key must
        // not be null. Returns null when nothing matches.
        for (VmGroup vmGroup : this.vmGroups.values())
        {
            if (key.equalsIgnoreCase(vmGroup.getVmGroupChildConfigKey()))
            {
                return vmGroup;
            }
        }
        return null;
    }
    
    @Override
    public VmGroup addVmGroup(VmGroup vApp)
    {
        this.vmGroups.put(vApp.getUri(), vApp);
        return vApp;
    }
    
    @Override
    public void removeVmGroup(VmGroup vApp)
    {
        // Removal goes by URI, so any stored group with the same URI is dropped, even if it is a
        // different instance.
        this.vmGroups.remove(vApp.getUri());
    }
}
