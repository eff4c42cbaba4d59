/*
 * Keeps VMs in memory in a map keyed by URI and supports lookup by URI or by group child config
 * key. It is built empty or from a map of ContextVM values. getContextMap turns the current
 * contents back into that serializable form for the context.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextMapRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmRepository;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContextVmRepository implements ContextMapRepository<ContextVM, VM>, VmRepository
{
    /**
     * Keyed by getUri(). addVM with an existing URI overwrites the earlier VM.
     */
    private Map<String, VM> vms = new HashMap<String, VM>();
    
    public ContextVmRepository()
    {
    }

    public ContextVmRepository(Map<String, ContextVM> map)
    {
        this.vms = getObjectMap(map);
    }
    
    public Map<String, VM> getObjectMap(Map<String, ContextVM> contextMap)
    {
        return ContextUtil.getObjectMap(contextMap);
    }

    public Map<String, ContextVM> getContextMap()
    {
        return ContextUtil.getContextMap(this.vms, ContextVM.class);
    }

    @Override
    public Collection<VM> getVMs()
    {
        // Live values view of the map, not a snapshot.
        return this.vms.values();
    }
    
    @Override
    public List<VM> getVMsInOrder()
    {
        return ContextUtil.getSourcesInOrder(this.vms.values());
    }
    
    @Override
    public VM getVM(String uri)
    {
        return this.vms.get(uri);
    }

    @Override
    public VM addVM(VM vm)
    {
        this.vms.put(vm.getUri(), vm);
        return vm;
    }
    
    @Override
    public void removeVM(VM vm)
    {
        this.vms.remove(vm.getUri());
    }
    
    @Override
    public VM getVmByVmGroupKey(String key)
    {
        for (VM vm : this.vms.values())
        {
            // The match here is case-sensitive, whereas ContextVmGroupRepository matches keys
            // ignoring case. key must be non-null. With duplicate keys, HashMap iteration order
            // decides which VM is returned. Returns null when nothing matches.
            if (key.equals(vm.getVmGroupChildConfigKey()))
            {
                return vm;
            }
        }
        return null;
    }
}
