/*
 * Keeps VmfsGroups in an ordered list and reports mount progress by scanning that list from the
 * front, so the earliest unmounted group is always the next one. The list converts to and from
 * ContextVmfsGroup entries for the context. hasUnmountedVmfsGroup, getNextUnmountedVmfsGroup and
 * getNextUnmountedVmfsGroupIndex all use the same isMounted test, so they agree on the same list.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextListRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmfsGroup;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmfsGroupRepository;

import java.util.ArrayList;
import java.util.List;

public class ContextVmfsGroupRepository implements ContextListRepository<ContextVmfsGroup, VmfsGroup>, VmfsGroupRepository
{
    private List<VmfsGroup> vmfsGroups = new ArrayList<VmfsGroup>();
    
    public ContextVmfsGroupRepository()
    {
    }

    public ContextVmfsGroupRepository(List<ContextVmfsGroup> list)
    {
        this.vmfsGroups = getObjectList(list);
    }
    
    public List<VmfsGroup> getObjectList(List<ContextVmfsGroup> contextList)
    {
        return ContextUtil.getObjectList(contextList);
    }

    public List<ContextVmfsGroup> getContextList()
    {
        return ContextUtil.getContextList(this.vmfsGroups, ContextVmfsGroup.class);
    }
    
    @Override
    public int getVmfsGroupCount()
    {
        return this.vmfsGroups.size();
    }
    
    @Override
    public List<VmfsGroup> getVmfsGroups()
    {
        // Returns the held list itself, so callers that change it change the repository.
        return this.vmfsGroups;
    }
    
    @Override
    public boolean hasUnmountedVmfsGroup()
    {
        // Returns true exactly when getNextUnmountedVmfsGroup would return non-null. An empty list
        // gives false.
        for (VmfsGroup vmfsGroup : this.vmfsGroups)
        {
            if (!vmfsGroup.isMounted())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public VmfsGroup getNextUnmountedVmfsGroup()
    {
        for (VmfsGroup vmfsGroup : this.vmfsGroups)
        {
            if (!vmfsGroup.isMounted())
            {
                return vmfsGroup;
            }
        }
        return null;
    }

    // Returns a 1-based position, or 0 when every group is mounted
    @Override
    public int getNextUnmountedVmfsGroupIndex()
    {
        // For example, mounted flags [true, false, false] stop at i = 1 and return 2. An empty
        // list, or one where every group is mounted, returns 0.
        for (int i = 0; i < this.vmfsGroups.size(); i++)
        {
            if (!this.vmfsGroups.get(i).isMounted())
            {
                return i + 1;
            }
        }
        return 0;
    }
    
    @Override
    public void setVmfsGroups(List<VmfsGroup> vmfsGroups)
    {
        // Stores the given reference, not a copy, so later changes made by the caller show up
        // here.
        this.vmfsGroups = vmfsGroups;
    }
}
