/*
 * Holds a pending new name for a VM group and applies it on reconfig through the group's client,
 * then refreshes the group from the hypervisor. The unique id and child config setters accept
 * values but change nothing.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroupReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMReconfException;

import java.util.List;

public class HypervVirtualMachineGroupReconfig implements HypervisorVirtualMachineGroupReconfig
{
    private HypervVirtualMachineGroup hypervGroup;
    /**
     * Null means no rename is pending; calling setName with null clears a pending name.
     */
    private String newName;



    public HypervVirtualMachineGroupReconfig( HypervVirtualMachineGroup hypervGroup )
    {
        this.hypervGroup = hypervGroup;
    }



    @Override
    public HypervisorVirtualMachineGroup reconfig()
    {
        HyperVClient client = hypervGroup.getClient();

        try
        {
            if ( newName != null )
            {
                client.renameCollection( hypervGroup.getKey(), newName );
                // Cleared after a successful rename so that a repeated reconfig does not rename
                // again; if renameCollection throws, the name stays pending.
                newName = null;
            }
        }
        catch ( Exception e )
        {
            throw new HypervisorVMReconfException( hypervGroup.getServer(), e.getMessage(), e );
        }

        // refresh runs even when nothing was renamed, and on failure throws the group's own get
        // exception rather than a reconfig exception.
        return hypervGroup.refresh();
    }



    @Override
    public void setName( String groupName )
    {
        newName = groupName;
    }



    @Override
    public void setUniqueId( String uniqueId )
    {
    }

	public void setChildConfigs(
			List<com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup.ChildConfig> childConfigs) {
	}


}
