/*
 * Adapts a VM's VMware GuestInfo data, as reported by the guest tools, to the hypervisor-neutral
 * config info interface. The object is keyed under its parent VM and returns that VM for name and
 * parent lookups. OS, tools and network queries read the wrapped GuestInfo directly.
 * getGuestNetworkInfo builds one network record per guest NIC, taking DNS servers and addresses
 * from the NIC itself and default gateways from the guest's IP stacks, and keeps only IPv4 values.
 * getOsType and isAgentSupported classify the guest by case-insensitive checks on its full OS
 * name.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorGuestNetworkInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.vmware.vim25.GuestInfo;
import com.vmware.vim25.GuestNicInfo;
import com.vmware.vim25.GuestStackInfo;
import com.vmware.vim25.NetDhcpConfigInfo;
import com.vmware.vim25.NetDnsConfigInfo;
import com.vmware.vim25.NetIpConfigInfo;
import com.vmware.vim25.NetIpConfigInfoIpAddress;
import com.vmware.vim25.NetIpRouteConfigInfo;
import com.vmware.vim25.NetIpRouteConfigInfoGateway;
import com.vmware.vim25.NetIpRouteConfigInfoIpRoute;
import com.vmware.vim25.VirtualMachineToolsStatus;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Configuration information of the VM.  (Represents the VMware GuestInfo data object).
 */
public class VMwareVirtualMachineConfigInfo extends VMwareObject implements HypervisorVirtualMachineConfigInfo {
    /**
     * Parent VM; it supplies the name, the parts of this object's key and the VM used to build
     * each NIC key.
     */
    private final VMwareVirtualMachine vm;
    /**
     * Guest data read by the OS, tools and network queries; getOsName and isAgentSupported check
     * it for null before use.
     */
    private final GuestInfo guestInfo;

    /**
     * Creates a new HypervisorVirtualMachineConfigInfo instance for the given HypervisorVirtualMachine and its GuestInfo.
     * @param vm Parent HypervisorVirtualMachine.
     * @param guestInfo GuestInfo configuration information of the VM.
     */
    public VMwareVirtualMachineConfigInfo(VMwareVirtualMachine vm, GuestInfo guestInfo) {
        // The key is derived from the VM's management server and unique id plus a fixed GUESTINFO
        // tag, so it is tied to the owning VM.
        super(vm, VMwareUtil.encodeKey(vm.getManagementServer(), vm.getUniqueId(), "GUESTINFO"));
        this.vm = vm;
        this.guestInfo = guestInfo;
    }

    @Override
    VMwareObject getParent() {
        return vm;
    }

    @Override
    public Object getNativeObject() {
        return guestInfo;
    }

    @Override
    public HypervisorVirtualMachine getVm() {
        return vm;
    }

    @Override
    public String getName() {
        return vm.getName();
    }

    @Override
    public String getGuestHostname() {
        return guestInfo.getHostName();
    }

    @Override
    public String getOsName() {
    	// Throws instead of returning null, so callers such as getOsType surface missing guest
    	// tools as a HypervisorException.
    	if (guestInfo == null) {
    		throw new HypervisorException("GuestInfo null reason: Please check vmware guest tools are installed on VM");
    	}
        return guestInfo.getGuestFullName();
    }

    @Override
    public String getOsVersion() {
        // it appears that the guest full name contains the OS and the version
        return null;
    }
    
    /**
     * Converts an IPv4 prefix length to a dotted mask: the all-ones int is shifted left by 32
     * minus the prefix, which leaves the prefix's high bits set, and is then split big-endian into
     * four bytes. For prefix 24, 0xffffffff << 8 is 0xffffff00, giving bytes ff ff ff 00 and the
     * string 255.255.255.0.
     */
    private String getMask(int prefix) {
        /*
         * (byte)(0xffffffff >> 24) = ff;
         * (byte)(0xffffffff >> 16) = ff;
         * (byte)(0xffffffff >> 8)  = ff;
         * (byte)(0xffffffff >> 0)  = ff; 
         */
     
        int mask = 0xffffffff << (32 - prefix);
        int value = mask;
     
        // The most significant octet comes first, as InetAddress.getByAddress expects network byte
        // order; four bytes make it an IPv4 address.
        byte[] bytes = new byte[]{ 
            (byte)(value >>> 24), (byte)(value >> 16 & 0xff), (byte)(value >> 8 & 0xff), (byte)(value & 0xff) };
     
        InetAddress netAddr = null;
		try {
			netAddr = InetAddress.getByAddress(bytes);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
        return netAddr.getHostAddress();
    }

    @Override
    public Collection<HypervisorGuestNetworkInfo> getGuestNetworkInfo() {
        Collection<HypervisorGuestNetworkInfo> nets = new ArrayList<HypervisorGuestNetworkInfo>();
        GuestNicInfo[] nicInfos = guestInfo.getNet();
        // The method returns an empty collection, not null, when the guest reports no NICs.
        if (nicInfos == null) {
        	return nets;
        }
        // The index i is kept because gateways in the guest IP stack name their device by NIC
        // position, and that position is matched below through String.valueOf(i).
        for (int i = 0; i < nicInfos.length; i++) {
            GuestNicInfo nicInfo = nicInfos[i];
             
            HypervisorGuestNetworkInfo net = new HypervisorGuestNetworkInfo();

            // A set, so a DNS server listed twice is reported once; any address containing a colon
            // is taken as IPv6 and dropped.
            Set<String> dnsServers = new HashSet<String>();
            NetDnsConfigInfo dns = nicInfo.getDnsConfig();
            if ((dns != null) && (dns.getIpAddress() != null)) {
            	for (String dnsAddress : dns.getIpAddress()) {
            		// exclude IPv6 dns
            		if (!dnsAddress.contains(":")) {
            			dnsServers.add(dnsAddress);
            		}
            	}
            }
            net.setDeviceConfigId(Integer.toString(nicInfo.getDeviceConfigId()));
            net.setDnsServers(dnsServers);
            
            Set<String> gateways = new HashSet<String>();
            // Gateways come from every IP stack of the guest, not from the NIC, so each NIC
            // rescans all stacks.
            GuestStackInfo[] stackInfos = guestInfo.getIpStack();
            if (stackInfos != null) {
            	String device = String.valueOf(i);
            	for (GuestStackInfo stackInfo : stackInfos) {
            		NetIpRouteConfigInfo route = stackInfo.getIpRouteConfig();
            		if (route != null) {
            			NetIpRouteConfigInfoIpRoute[] ipRoutes = route.getIpRoute();
            			if (ipRoutes != null) {
            				for (NetIpRouteConfigInfoIpRoute ipRoute : ipRoutes) {
            					// Only routes with a prefix length of zero or less, that is
            					// default routes, contribute gateways; more specific routes are
            					// ignored.
            					if (ipRoute.prefixLength <= 0) {
                					NetIpRouteConfigInfoGateway gateway = ipRoute.getGateway();
                					// The gateway's device string must equal this NIC's index, so
                					// a gateway on device 1 is attached only to the second NIC in
                					// the array.
                					if ((gateway != null) && (gateway.getIpAddress() != null) && device.equals(gateway.getDevice())) {
                						// exclude IPv6 gateway
                						if (!gateway.getIpAddress().contains(":")) {
                    						gateways.add(gateway.getIpAddress());
                						}
                					}
            					}
            				}
            			}
            		}
            	}
            }
            net.setGateways(gateways);

            Set<String> ipAddresses = new HashSet<String>();
            boolean isDhcp = false;
            // If a NIC has several IPv4 addresses, the mask of the last one in the array wins; it
            // stays null when the NIC has no IPv4 address.
            String subnet = null;
            NetIpConfigInfo ipConfig = nicInfo.getIpConfig();
            if (ipConfig != null) {
            	NetIpConfigInfoIpAddress[] configIpAddresses = ipConfig.getIpAddress();
            	if (configIpAddresses != null) {
            		for (NetIpConfigInfoIpAddress configIpAddress : configIpAddresses) {
            			// exclude IPv6 address
            			if ((configIpAddress.getIpAddress() != null) && !configIpAddress.getIpAddress().contains(":")) {
        					ipAddresses.add(configIpAddress.getIpAddress());
        					subnet = getMask(configIpAddress.getPrefixLength());
        				}
            		}
            	}
            	NetDhcpConfigInfo dhcp = ipConfig.getDhcp();
            	if (dhcp != null) {
            		// DHCP counts only when the IPv4 part of the DHCP config exists and is
            		// enabled; a NIC with only IPv6 DHCP is still marked STATIC below.
            		isDhcp = (dhcp.getIpv4() != null) && dhcp.getIpv4().isEnable();
            	}
            }
            net.setIpAddresses(ipAddresses);
            net.setDhcp(isDhcp);
            net.setMacAddress(nicInfo.getMacAddress());
            net.setNetwork(nicInfo.network);
            net.setSubnetMask(subnet);
            if (isDhcp) {
            	net.setBootProto("DHCP");
            }
            else {
            	net.setBootProto("STATIC");
            }
            net.setConnected(nicInfo.isConnected());
            // Links the record to the virtual NIC key built from this VM and the NIC's MAC
            // address.
            net.setVnicId(VMwareVirtualNic.getKey(vm, nicInfo.getMacAddress()));

            nets.add(net);

        }

        return nets;
    }

    @Override
    public HypervisorVirtualMachineConfigInfo.OsType getOsType() {
        // getOsName throws when GuestInfo is absent; a null name, or any name without "windows" in
        // any letter case, falls back to LINUX.
        String osName = this.getOsName();
        if ((osName != null) && osName.toLowerCase().contains("windows")) {
            return HypervisorVirtualMachineConfigInfo.OsType.WINDOWS;
        }
        return HypervisorVirtualMachineConfigInfo.OsType.LINUX;
    }

    @Override
    public VmToolsStatus getVmToolsStatus() {
        // A null status and any enum value not listed in the switch both map to UNKNOWN.
        VirtualMachineToolsStatus status = guestInfo.getToolsStatus();
        if (status == null) {
            return HypervisorVirtualMachineConfigInfo.VmToolsStatus.UNKNOWN;
        }

        switch(status) {
        case toolsNotInstalled:
            return HypervisorVirtualMachineConfigInfo.VmToolsStatus.NOT_INSTALLED;
        case toolsNotRunning:
            return HypervisorVirtualMachineConfigInfo.VmToolsStatus.NOT_RUNNING;
        case toolsOk:
            return HypervisorVirtualMachineConfigInfo.VmToolsStatus.OK;
        case toolsOld:
            return HypervisorVirtualMachineConfigInfo.VmToolsStatus.OLD;
        default:
            return HypervisorVirtualMachineConfigInfo.VmToolsStatus.UNKNOWN;
        }
    }

    /**
     * These are substrings matched case-insensitively against the guest full name. Several
     * spellings of one release are listed because each must appear verbatim inside the name.
     */
    private static final String[] agentSupportedOsList = new String[] {
    	"Windows Server 2008",
    	"Windows Server 2012",
    	"Windows Server 2016",
    	"Windows Server 2019",
    	"Windows Server 2022",
    	
    	"CentOS 6",
    	"CentOS 7",
    	"CentOS 8",
    	
    	"Oracle Linux 6",
    	"Oracle Linux 7",
    	"Oracle Linux 8",

    	"Red Hat Enterprise Linux 6",
    	"Red Hat Enterprise Linux 7",
    	"Red Hat Enterprise Linux 8",
    	"Red Hat Enterprise Linux 9",
    	"Red Hat Enterprise Linux release 6",
    	"Red Hat Enterprise Linux release 7",
    	"Red Hat Enterprise Linux release 8",
    	"Red Hat Enterprise Linux release 9",

    	"Suse Linux Enterprise Server 12",
    	"Suse Linux Enterprise Server 15",
    	"SUSE Linux Enterprise 12",
    	"SUSE Linux Enterprise 15"
    };

    @Override
	public boolean isAgentSupported() {
    	if (guestInfo == null) {
    		return false; 
    	}
    	String fullName = guestInfo.getGuestFullName();
    	if (fullName == null) {
    		return false;
    	}
    	String fullNameLwr = fullName.toLowerCase();
    	// The method returns true on the first entry contained in the lowercased full name. For
    	// example, Microsoft Windows Server 2016 (64-bit) matches Windows Server 2016, because
    	// text before or after the entry does not matter.
    	for (String agentSupportedOs : agentSupportedOsList) {
    		String agentSupportedOsLwr = agentSupportedOs.toLowerCase();
    		if (fullNameLwr.contains(agentSupportedOsLwr)) {
    			return true;
    		}
    	}
		return false;
	}
}
