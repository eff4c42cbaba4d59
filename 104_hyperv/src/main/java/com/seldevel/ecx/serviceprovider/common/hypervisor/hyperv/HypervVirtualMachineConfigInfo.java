/*
 * Presents one Hyper-V virtual machine's settings as hypervisor-neutral configuration info. It
 * combines the native settings object, the owning VM and a guest key-value map passed in by the
 * caller. Guest OS name, version and hostname are read straight from that map, and the OS type is
 * derived from the name. Guest network info and the tools status are worked out on first request
 * under this object's lock, then kept for the object's lifetime, so a caller who needs current
 * values must build a new instance.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_VirtualSystemSettingData;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorGuestNetworkInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualNic;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMConfigGetException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class HypervVirtualMachineConfigInfo extends HypervObject implements HypervisorVirtualMachineConfigInfo
{
    private HypervVirtualMachine    vm;
    private MSVM_VirtualSystemSettingData vmsetting;
    /**
     * Guest key-value data read by the OS and hostname getters; a key that is absent gives null.
     */
    private Map<String, String>     kvp;
    /**
     * Null until the first getGuestNetworkInfo call; after that it holds either the built list or
     * an empty list left by a failure.
     */
    private List<HypervisorGuestNetworkInfo>           netinfoList;
    private HypervisorVirtualMachineConfigInfo.VmToolsStatus vmToolsStatus;


    public HypervVirtualMachineConfigInfo(HypervVirtualMachine vm, MSVM_VirtualSystemSettingData vmsetting, Map<String, String> map)
    {
        // The first argument is the URL-safe Base64 of the settings InstanceID. When the VM has
        // replication, an underscore and the server hash are appended before encoding, so the same
        // InstanceID on different servers gives different strings. getBytes uses the platform
        // default charset.
        super( vm.hasReplication() ? Base64.encodeBase64URLSafeString( ( vmsetting.InstanceID + '_' + vm.getServer().getHashString() ).getBytes() )
                                   : Base64.encodeBase64URLSafeString( vmsetting.InstanceID.getBytes() ),
               vmsetting.ElementName );
        this.vm         = vm;
        this.vmsetting  = vmsetting;
        this.kvp        = map;
    }



    public Object getNativeObject()
    {
        return vmsetting;
    }



    public HypervisorVirtualMachine getVm()
    {
        return vm;
    }



    public String getOsName()
    {
        return this.kvp.get( "OSName" );
    }



    public String getOsVersion()
    {
        return this.kvp.get( "OSVersion" );
    }



    public Collection<HypervisorGuestNetworkInfo> getGuestNetworkInfo()
    {
        synchronized( this )
        {
            if ( this.netinfoList == null )
            {
                try
                {
                    // Each NIC of the VM becomes one guest network entry; the cast expects every
                    // NIC returned here to be a HypervVirtualNic.
                    Collection<HypervisorVirtualNic> nics = this.vm.getNics();

                    this.netinfoList = new ArrayList<HypervisorGuestNetworkInfo>();

                    for ( HypervisorVirtualNic nic : nics )
                    {
                        netinfoList.add( HypervUtil.getGuestNetworkInfo( (HypervVirtualNic)nic ) );
                    }

                    // The cached list itself is returned, not a copy.
                    return netinfoList;
                }
                catch( Exception e )
                {
                    // A failure stores an empty list before rethrowing, so later calls return that
                    // empty list instead of querying the VM again.
                    this.netinfoList = Collections.emptyList();
                    throw new HypervisorVMConfigGetException( getServer(), e.getMessage(), e );
                }
            }
            else return this.netinfoList;
        }
    }



    @Override
    HypervObject getParent()
    {
        return vm;
    }



    public String getGuestHostname()
    {
        return this.kvp.get( "FullyQualifiedDomainName" );
    }



    public HypervisorVirtualMachineConfigInfo.OsType getOsType()
    {
        String os = this.getOsName();

        // A null name gives UNKNOWN. Otherwise the match is case-insensitive: "Windows Server
        // 2019" gives WINDOWS, and any name without "windows" gives LINUX.
        if ( os == null   ) return HypervisorVirtualMachineConfigInfo.OsType.UNKNOWN;
        os = os.toLowerCase();
        if ( os.contains( "windows" ) ) return HypervisorVirtualMachineConfigInfo.OsType.WINDOWS;
        return HypervisorVirtualMachineConfigInfo.OsType.LINUX;
    }



    public VmToolsStatus getVmToolsStatus()
    {
        synchronized ( this )
        {
            if ( this.vmToolsStatus == null )
            {
                // When KVP exchange is disabled, the result is NOT_ENABLED and the operational
                // code is never read.
                if ( vm.isKvpEnabled() )
                {
                    // operational status codes of the guest KVP exchange component
                    switch (  vm.getKvpOperationalStatus() )
                    {
                        case 2:
                            vmToolsStatus = HypervisorVirtualMachineConfigInfo.VmToolsStatus.OK;
                            break;

                        case 3:
                            vmToolsStatus = HypervisorVirtualMachineConfigInfo.VmToolsStatus.OLD;
                            break;

                        case 12:
                            vmToolsStatus = HypervisorVirtualMachineConfigInfo.VmToolsStatus.NOT_INSTALLED;
                            break;

                        case 13:
                            vmToolsStatus = HypervisorVirtualMachineConfigInfo.VmToolsStatus.NOT_RUNNING;
                            break;

                        default:
                            vmToolsStatus = HypervisorVirtualMachineConfigInfo.VmToolsStatus.UNKNOWN;
                            break;
                    }
                }
                else vmToolsStatus = HypervisorVirtualMachineConfigInfo.VmToolsStatus.NOT_ENABLED;
            }

            // The first result is kept, so later changes on the VM are not reflected by this
            // instance.
            return vmToolsStatus;
        }
    }
}
