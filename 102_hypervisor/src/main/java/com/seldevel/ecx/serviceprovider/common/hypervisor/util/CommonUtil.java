/*
 * Static helpers that find a reachable IPv4 address for a virtual machine, classify address
 * strings by regex, resolve host names, try a password SSH login, and collect linked keys from a
 * VM DTO. Both VM lookups first resolve the guest hostname through DNS. They then walk the guest
 * network addresses and probe each with a plain TCP socket on a management port: 5985 for Windows
 * guests, 22 otherwise. Both lookups are static synchronized, so concurrent calls to either one
 * run one at a time on the class lock. getIpAddress(vm) may fall back to a known but unreachable
 * address, while getSshConnectValidIpAddress returns only an address it reached.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.util;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorGuestNetworkInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.XSBUnknownHostException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonUtil
{
	private static final String ipv4Pattern = "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])";
	/**
	 * Matches only the full form: eight colon-separated groups of one to four lowercase hex
	 * digits. Compressed text such as "::1" or uppercase hex does not match.
	 */
	private static final String ipv6Pattern = "([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}";
	private static final Logger logger = LoggerFactory.getLogger(CommonUtil.class);
	
	public static final String FILTER_PROPERTY_SITE_ID = "siteId";
	public static final String FILTER_PROPERTY_STORAGE_PROFILE_ID = "storageProfileId";
	public static final String FILTER_PROPERTY_OFFLOAD_PROVIDER = "offloadProvider";
	public static final String FILTER_PROPERTY_OFFLOAD_PROVIDERID = "offloadProviderId";
	public static final String FILTER_PROPERTY_OFFLOAD_TYPE = "offloadType";
	public static final String FILTER_PROPERTY_CLOUDID = "cloudId";
	public static final String FILTER_PROPERTY_OFFLOADPARTNER_TYPE = "offloadPartnerType";
	
	/**
	 * Returns a reachable IPv4 address when it finds one. Otherwise it returns the first known
	 * non-loopback address, or null. The DNS-resolved guest hostname is tried before the guest
	 * network info.
	 */
	public static synchronized String getIpAddress(HypervisorVirtualMachine vm){
		
		// A VM that is not powered on gets a job log entry and null, with no DNS lookup or
		// probing.
		if (!HypervisorVirtualMachine.VmPowerState.ON.equals(vm.getPowerState() ))  {
			LogUtil.jobLog(logger, LogMessage.NO_RESOLVABLE_FQDN_OR_GUEST_TOOLS_DOES_NOT_RETURN_VALID_IPV4_ADDRESS);
			return null;
		}
		Collection<HypervisorGuestNetworkInfo> vmGuestNetInfo = vm.getConfig().getGuestNetworkInfo();
		Iterator<HypervisorGuestNetworkInfo> guestNetworkInfoItr = vmGuestNetInfo.iterator();
		String fqdn = vm.getConfig().getGuestHostname();
		HypervisorVirtualMachineConfigInfo.OsType osType = vm.getConfig().getOsType();
		// The port comes from a preference. Any exception from the lookup or the Integer cast,
		// such as a missing value, falls back to 5985 for Windows or 22 for other guests.
		int portNo=0;
		//port no from preferences, defaults if not available
		if(osType.equals(HypervisorVirtualMachineConfigInfo.OsType.WINDOWS)){
			try{
				portNo = (Integer) PreferenceUtil.getValue("pref.general.deploy.port.winrm");
			}catch(Exception e){
				portNo = 5985;
			}
		}else{
			try{
				portNo = (Integer) PreferenceUtil.getValue("pref.general.deploy.port.ssh");
			}catch(Exception e){
				portNo = 22;
			}
		}
		
		// hostAddress outlives the DNS step. It keeps the resolved address even when that address
		// could not be reached, and it is the last-resort answer at the end of the method.
		String hostAddress = null;
		if(fqdn != null){
			InetAddress iNetIpAddress = null;
			try {
				logger.info("Guest hostname (FQDN from Guest Tools) returned is ::: "+ fqdn);
				iNetIpAddress = InetAddress.getByName(fqdn);
				hostAddress = iNetIpAddress.getHostAddress() != null ? iNetIpAddress.getHostAddress() : null;
				logger.info("DNS name resolved to IP address :::: "+ hostAddress);
				// A resolved IPv4 address that is not loopback and accepts a TCP connection is
				// returned at once. Anything else falls through to the guest network scan, with
				// hostAddress still holding the resolved text.
				if(isIPV4Address(hostAddress)){
					if(!hostAddress.equalsIgnoreCase("127.0.0.1") && hasEstablishedSshConnection(vm.getName(), hostAddress, portNo)){
						return hostAddress;
					}else{
						logger.info("DNS name not resolved to IPv4 addresss...now getting from guest network info ");
					}
				}																	
			} catch (UnknownHostException e) {
				logger.info("Problem in getting IP address from FQDN Name :" + fqdn + " reason "+e);
			}
		}
		
		while(guestNetworkInfoItr.hasNext()){
			HypervisorGuestNetworkInfo guestNetworkInfo = guestNetworkInfoItr.next();
			String devCfgId = guestNetworkInfo.getDeviceConfigId();
			// Entries whose device config id is null or the string "-1" are skipped.
			if(devCfgId!=null && !devCfgId.equals("-1")){
				Collection<String> ipAddresses = guestNetworkInfo.getIpAddresses();
				
				if(ipAddresses != null) {
					logger.info("Number of Guest Network Guest Info for VM ::: " + ipAddresses.size());
				}
				
			    // A null address collection is treated as empty, and only addresses matching the
			    // IPv4 pattern are probed.
			    List<String> ipv4Addresses = ipAddresses != null ? getIPV4Addresses(ipAddresses) : Collections.<String>emptyList();
				if( ipAddresses != null && ipv4Addresses.size() > 0){
					Iterator<String> ipAddrItr = ipv4Addresses.iterator();
					while (ipAddrItr.hasNext()) {
						Socket socket = null;
						String ipv4Address = ipAddrItr.next();
										
						if(ipv4Address.equalsIgnoreCase("127.0.0.1")){
							continue;
						}
						logger.info("IP address under consideration ::: "+ipv4Address);
						try {
							// The constructor opens a TCP connection, so success only shows that
							// something listens on portNo. It blocks until the connection succeeds
							// or fails.
							socket = new Socket(ipv4Address, portNo);
						} catch (UnknownHostException e) {
							logger.info("Invalid ipaddress is valid for VM "+ vm.getName() +" ipAddress ::::  "+ipv4Address+"reason "+e);
						} catch (IOException e) {
							logger.info("Invalid ipaddress is valid for VM "+ vm.getName() +" ipAddress ::::  "+ipv4Address+"reason "+e);
						}				
						
						if(socket!=null){
							try {
								socket.close();
							} catch (IOException e) {
								logger.info("problem closing the ssh connection for vm " + ipv4Address + e.getMessage());
							}
							// The first reachable address wins, in guest network order and then in
							// address order within each entry.
							return ipv4Address;
						}else{
							if(hostAddress==null){
								hostAddress = ipv4Address;
							}
						}
					}															
				}
			}
		}
		// Fallback step: returns the held address, whether it came from DNS or from the first
		// unreachable guest address, unless it is loopback.
		if(hostAddress != null && !hostAddress.equalsIgnoreCase("127.0.0.1")){
			return hostAddress;
		}
		LogUtil.jobLog(logger, LogMessage.NO_RESOLVABLE_FQDN_OR_GUEST_TOOLS_DOES_NOT_RETURN_VALID_IPV4_ADDRESS);                                               
		return null;
	}
	
	public static boolean hasEstablishedSshConnection(String vmName, String ipv4Address, int portNo){
		logger.info("IP address under consideration ::: "+ipv4Address);
		Socket socket= null;
		try {
			socket = new Socket(ipv4Address, portNo);
		} catch (UnknownHostException e) {
			logger.info("Invalid ipaddress is valid for VM "+ vmName +" ipAddress ::::  "+ipv4Address+"reason "+e);
		} catch (IOException e) {
			logger.info("Invalid ipaddress is valid for VM "+ vmName +" ipAddress ::::  "+ipv4Address+"reason "+e);
		}				
		
		if(socket != null){
			try {
				socket.close();
				if(ipv4Address.equalsIgnoreCase("127.0.0.1")){
					logger.info("localhost (127.0.0.1) ipAddress is not considered for ssh connection from outside appliance.");
					return false;
				}
				return true;
			} catch (IOException e) {
				logger.info("problem closing the ssh connection for vm " + vmName + ":"+ipv4Address+" reason "+e.getMessage());
			}
		}
		return false;
	}
	
	/**
	 * Keeps the input order and drops every string that does not match the IPv4 pattern.
	 */
	public static List<String> getIPV4Addresses(Collection<String> ipAddresses){
		Iterator<String> ipAddressItr = ipAddresses.iterator();
		List<String> ipv4List = new ArrayList<String>();
		while(ipAddressItr.hasNext()){
			String ipAddress = ipAddressItr.next();
			if(isIPV4Address(ipAddress))
				ipv4List.add(ipAddress);
		}
		return ipv4List;
	}
	
public static List<String> getIPV6Addresses(Collection<String> ipAddresses){
		
		Iterator<String> ipAddressItr = ipAddresses.iterator();
		List<String> ipv6List = new ArrayList<String>();
		while(ipAddressItr.hasNext()){
			String ipAddress = ipAddressItr.next();
			if( isIPV6Address(ipAddress))
				ipv6List.add(ipAddress);
		}
		return ipv6List;
	}

	
	/**
	 * The pattern is compiled again on each call, and the whole string must match.
	 */
	public static boolean isIPV4Address(String ipAddress){
	    Pattern ipv4 = Pattern.compile(ipv4Pattern);  
		if(ipv4.matcher(ipAddress).matches())
			return true;
		
		return false;
	}
	
	public static boolean isIPV6Address(String ipAddress){		
		Pattern ipv6 = Pattern.compile(ipv6Pattern);
		if(ipv6.matcher(ipAddress).matches())
			return true;
		
		return false;
	}
	
	/**
	 * Returns the text form of the address that Java resolves for the name; that text may be IPv4
	 * or IPv6. A literal IP string is returned without a DNS query. A lookup failure is rethrown
	 * as XSBUnknownHostException.
	 */
	public static String getIpAddress(String hostName){
		String ipAddress = null;
		try {
			InetAddress address = InetAddress.getByName(hostName);
	        ipAddress = address.getHostAddress();
	        return ipAddress;
		} catch (UnknownHostException e) {
			throw new XSBUnknownHostException("Failed to convert hostName to IpAddress "+ e);
		}
	}
	
	
	/**
	 * Returns true only when a JSch password login completes within the timeout. The session is
	 * disconnected right after, and any JSchException is logged and gives false.
	 */
	public static boolean isSSHconnectionPossible(String ipAddress, int portNo, String userName, String identityPass) {
		JSch jsch = new JSch();
		Session session;
		try {
			session = jsch.getSession(userName, ipAddress, portNo);
			session.setPassword(identityPass);
			session.setConfig("StrivtHostKeyChecking", "no");
			session.setTimeout(120000);//2mins interval to connect to box.
			session.connect();			
			session.disconnect();
			return true;
		} catch (JSchException e) {
			logger.info("Unable to create ssh connection to ipAddresss "+ipAddress+" reason" + e.getMessage());
		}		
		//unable to create ssh connection.
		return false;
	}
	
/**
 * Ports are fixed here, 5985 for Windows and 22 otherwise, and no preference is read. An address
 * from the DNS step is accepted for Linux only after a successful SSH login, and for Windows on
 * TCP reachability alone. Other OS types are never accepted from DNS. In the guest network scan
 * any reachable non-loopback IPv4 address is returned with no login check, and the method returns
 * null rather than an unreachable address.
 */
public static synchronized String getSshConnectValidIpAddress(HypervisorVirtualMachine vm, String identityUser, String identityPass){
		
		Collection<HypervisorGuestNetworkInfo> vmGuestNetInfo = vm.getConfig().getGuestNetworkInfo();
		Iterator<HypervisorGuestNetworkInfo> guestNetworkInfoItr = vmGuestNetInfo.iterator();
		String fqdn = vm.getConfig().getGuestHostname();
		HypervisorVirtualMachineConfigInfo.OsType osType = vm.getConfig().getOsType();
		int portNo=0;
		if(osType.equals(HypervisorVirtualMachineConfigInfo.OsType.WINDOWS)){
			portNo = 5985;//5985: For HTTP protocol and 5986: For secured HTTPS protocol.
		}else{
			portNo = 22;
		}
		
		if(fqdn != null){
			InetAddress iNetIpAddress = null;
			try {
				logger.info("Guest hostname (FQDN from Guest Tools) returned is ::: "+ fqdn);
				iNetIpAddress = InetAddress.getByName(fqdn);
				String hostAddress = iNetIpAddress.getHostAddress() != null ? iNetIpAddress.getHostAddress() : null;
				logger.info("DNS name resolved to IP address :::: "+ hostAddress);
				//resolved by the InetAddress.getByName() finds physical ipv4Address address and create connection, return that ipaddress.
				if(isIPV4Address(hostAddress) && !hostAddress.equalsIgnoreCase("127.0.0.1") && hasEstablishedSshConnection(vm.getName(), hostAddress, portNo)){
					if(isSSHconnectionPossible(hostAddress, portNo,identityUser, identityPass) && osType.equals(HypervisorVirtualMachineConfigInfo.OsType.LINUX)){
						return hostAddress;
					}else{
						if(osType.equals(HypervisorVirtualMachineConfigInfo.OsType.WINDOWS)){
							return hostAddress;
						}
					}					
				}
				logger.info("DNS name not resolved to IPv4 addresss...now getting from guest network info ");
			} catch (UnknownHostException e) {
				logger.info("Problem in getting IP address from FQDN Name :" + fqdn + " reason "+e);
			}
		}

		//Not able to resolve IP from InetAddress, get other ipAddresses for that VM and check in which address connection can be established
		while(guestNetworkInfoItr.hasNext()){
			HypervisorGuestNetworkInfo guestNetworkInfo = guestNetworkInfoItr.next();
			Collection<String> ipAddresses = guestNetworkInfo.getIpAddresses();
				
			if(ipAddresses != null) {
				logger.info("Number of Guest Network Guest Info for VM ::: " + ipAddresses.size());
			}
				
			List<String> ipv4Addresses = ipAddresses != null ? getIPV4Addresses(ipAddresses) : Collections.<String>emptyList();
			if( ipAddresses != null && ipv4Addresses.size() > 0){
				Iterator<String> ipAddrItr = ipv4Addresses.iterator();
				while (ipAddrItr.hasNext()) {
					Socket socket = null;
					String ipv4Address = ipAddrItr.next();
									
					logger.info("IP address under consideration ::: "+ipv4Address);
					try {
						socket = new Socket(ipv4Address, portNo);
					} catch (UnknownHostException e) {
						logger.info("Invalid ipaddress is valid for VM "+ vm.getName() +" ipAddress ::::  "+ipv4Address+"reason "+e);
					} catch (IOException e) {
						logger.info("Invalid ipaddress is valid for VM "+ vm.getName() +" ipAddress ::::  "+ipv4Address+"reason "+e);
					}				
					
					if(socket != null){
						try {
							socket.close();
							if(ipv4Address.equalsIgnoreCase("127.0.0.1")){
								logger.info("localhost (127.0.0.1) ipAddress is not considered for ssh connection from outside appliance.");
								// Loopback is skipped only after the probe connects, so the scan
								// moves on to the next address.
								continue;
							}
							return ipv4Address;
						} catch (IOException e) {
							logger.info("problem closing the ssh connection for vm " + ipv4Address + e.getMessage());
						}
					}
				}															
			}
		}
		LogUtil.jobLog(logger, LogMessage.NO_RESOLVABLE_FQDN_OR_GUEST_TOOLS_DOES_NOT_RETURN_VALID_IPV4_ADDRESS);                                               
		return null;
	}

	/**
	 * Returns the VM's volume keys plus its host key, or an empty set when the DTO's runtime
	 * simple class name is not "HypervisorVirtualMachineDTO". The HashSet merges duplicates, and
	 * the host key is added even when it is null. For example, volumes with keys k1 and k2 and
	 * host key h give {k1, k2, h}.
	 */
	public static Collection<String> getLinkedPks(HypervisorObjectDTO content) {
		Set<String> linkedPks=new HashSet<String>();
		ObjectMapper om=new ObjectMapper();
		// Fields of the DTO that HypervisorVMObject lacks are ignored during convertValue instead
		// of causing a failure.
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		if(content.getClass().getSimpleName().equals("HypervisorVirtualMachineDTO")){
			HypervisorVMObject dto=om.convertValue(content, HypervisorVMObject.class);
			if(dto.getVolumes()!=null){
				linkedPks.addAll(dto.getVolumes().stream().map(p -> p.getKey()).collect(Collectors.toList()));
			}
			linkedPks.add(dto.getHypervisorHostKey());
		}
		return linkedPks;
	}


	/**
	 * A narrow Jackson target that holds only the two values getLinkedPks reads. volumes defaults
	 * to an empty list when the source has no volumes field.
	 */
	public static class HypervisorVMObject{
		/**
		 * List of Volumes attached to a VM
		 */
		private List<VolumeSummary> volumes = Collections.emptyList();
		private String hypervisorHostKey;

		/**
		 * List of Volumes attached to the VM
		 */
		public List<VolumeSummary> getVolumes() {
			return volumes;
		}

		public String getHypervisorHostKey() {
			return hypervisorHostKey;
		}

		/**
		 * Unknown volume properties are ignored. getLinkedPks reads each volume's key through the
		 * inherited getKey.
		 */
		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class VolumeSummary extends HypervisorObjectDTO.ObjectSummary {
			/**
			 * Flag that indicates if this is a config disk.
			 */
			@ECJsonIgnoreNullValue
			private boolean isConfigVolume;

			public VolumeSummary() {
			}

			/**
			 * Builds the summary fields from the given object through the parent constructor, then
			 * records the config flag.
			 */
			public VolumeSummary(HypervisorObject object, boolean isConfigVolume) {
				super(object);
				setConfigVolume(isConfigVolume);
			}

			public boolean isConfigVolume() {
				return isConfigVolume;
			}

			public void setConfigVolume(boolean isConfigVolume) {
				this.isConfigVolume = isConfigVolume;
			}
		}
	}
}
