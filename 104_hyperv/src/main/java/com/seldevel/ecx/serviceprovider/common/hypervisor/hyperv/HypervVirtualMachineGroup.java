/*
 * Wraps a Hyper-V virtual system collection as a VM group under a host. Every query or change goes
 * through the host's client and is keyed by the collection's CollectionID. Member VMs are fetched
 * once by getVMs and cached, and powerOn and powerOff fill that cache through getVMs before
 * walking it. refresh swaps in a fresh copy of the native collection, and reconfig returns a
 * builder that renames the collection and then calls refresh.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_ComputerSystem;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_VirtualSystemCollection;
import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroupReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGroupGetException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HypervVirtualMachineGroup extends HypervPathObject implements HypervisorVirtualMachineGroup
{
    private HypervHost hypervHost;
    private Msvm_VirtualSystemCollection collection;
    /**
     * Null until getVMs first fills it, and nothing shown here clears it, so members added to the
     * collection later are not seen by this object.
     */
    private List<HypervVirtualMachine> vms;



    public HypervVirtualMachineGroup( HypervHost hypervHost, Msvm_VirtualSystemCollection collection )
    {
        super( collection.CollectionID, collection.ElementName );

        this.hypervHost = hypervHost;
        this.collection = collection;
    }



    @Override
    public boolean isInPath()
    {
        return true;
    }



    @Override
    public Object getNativeObject()
    {
        return collection;
    }



    public Collection<HypervisorVirtualMachine> getVMs()
    {
        // The client is fetched before taking the lock; only the cache check, the query and the
        // returned copy are synchronized.
        HyperVClient client = hypervHost.getClient();

        synchronized ( this )
        {
            try
            {
                if ( vms == null )
                {
                    List<MSVM_ComputerSystem> vmlist = client.getColletcionVMs( collection.CollectionID );
                    vms = new ArrayList<HypervVirtualMachine>();

                    for ( MSVM_ComputerSystem v : vmlist )
                    {
                        vms.add( new HypervVirtualMachine( this.hypervHost, v ) );
                    }
                }

                // Each call returns a new list copy, so changes a caller makes to it do not reach
                // the cache.
                return new ArrayList<HypervisorVirtualMachine>( vms );
            }
            catch ( Exception e )
            {
                // A failure in the query or in building a member wrapper comes out as
                // HypervisorException carrying the server.
                throw new HypervisorException( getServer(), e.getMessage(), e );
            }
        }
    }



    @Override
    public void delete( boolean withVms )
    {
        HyperVClient client = hypervHost.getClient();

        try
        {
            // Only the collection is removed, by CollectionID; the withVms argument is not passed
            // on.
            client.deleteCollection( collection.CollectionID );
        }
        catch( Exception e )
        {
            throw new HypervisorException( getServer(), e.getMessage(), e );
        }
    }



    @Override
    public boolean isPoweredOff()
    {
        // Both power-state checks answer false whatever the members' states.
        return false;
    }



    @Override
    public boolean isPoweredOn()
    {
        return false;
    }



    @Override
    public void powerOff( boolean togwtherwithvms )
    {
        // Called to fill vms, which the loop then reads. Members are powered off one at a time, so
        // if one call throws, the remaining members are not reached.
        getVMs();

        for ( HypervVirtualMachine vm: vms )
        {
            vm.powerOff();
        }
    }



    @Override
    public void powerOn()
    {
        // Same pattern as powerOff: fill the cache, then start each member in turn until one
        // throws.
        getVMs();

        for ( HypervVirtualMachine vm: vms )
        {
            vm.powerOn();
        }
    }



    @Override
    public HypervisorVirtualMachineGroupReconfig reconfig()
    {
        return new HypervVirtualMachineGroupReconfig( this );
    }



    @Override
    HypervObject getParent()
    {
        return hypervHost;
    }



    public HypervVirtualMachineGroup refresh()
    {
        HyperVClient client = this.hypervHost.getClient();

        try
        {
            // Only the native collection is replaced; the cached VM list and the values given to
            // the superclass constructor stay as they were.
            collection = client.getCollection( collection.CollectionID );
            return this;
        }
        catch ( Exception e )
        {
            throw new HypervisorVMGroupGetException( getServer(), e.getMessage(), e );
        }
    }



    @Override
    public String getUniqueId()
    {
        // These getters return null, so callers must expect no unique id, parent group, child
        // config key, resource pool, child configs or folder.
        return null;
    }



    @Override
    public com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup getVirtualMachineGroup()
    {
        return null;
    }



    @Override
    public String getVmGroupChildConfigKey()
    {
        return null;
    }



    @Override
    public com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool getResourcePool()
    {
        return null;
    }



    @Override
    public List<ChildConfig> getChildConfigs()
    {
        return null;
    }
    
    @Override
    public HypervisorFolder getFolder()
    {
    	return null;
    }
}
