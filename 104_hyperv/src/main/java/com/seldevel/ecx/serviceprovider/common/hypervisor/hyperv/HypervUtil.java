/*
 * Static helpers shared by the Hyper-V classes. They create a client, turning connection errors
 * into hypervisor exceptions, and shorten VM and disk keys. They also convert between wrapped and
 * bare volume ids, and copy a virtual NIC's guest network settings into a
 * HypervisorGuestNetworkInfo. Path resolution normalises paths with formatPath (lowercase, one
 * trailing backslash dropped), then picks the mount point with the longest matching prefix, first
 * to find the volume and then the directory within it.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.virtualization.CIM_ResourceAllocationSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_GuestNetworkAdapterConfiguration;
import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.dp.xsb.hyperv.HyperVFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorConnectionInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorGuestNetworkInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorAuthException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;

import intel.management.wsman.WsmanAuthException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;

public class HypervUtil {

	public static HyperVClient getClient(HypervManagementServer server, HypervisorConnectionInfo connectionInfo) {
		// Extra options passed to the client factory, here a single install-path entry.
		Map<String, String> xOpts = new HashMap<String, String>();
		xOpts.put("ecxPath", "/opt/ECX");

		HyperVClient client = null;
		try {
			client = HyperVFactory.getClient(connectionInfo.getHost(), connectionInfo.getPort(),
					connectionInfo.getUsername(), connectionInfo.getPassword(), connectionInfo.isSsl(), xOpts);
		} catch (WsmanAuthException e) {
			String message = LogUtil.getMessage(null, LogMessages.AUTHENTICATION_FAILED_HYPERV_SERVER,
					connectionInfo.getHost());
			throw new HypervisorAuthException(server, message, e);

		} catch (Exception e) {
			String message = LogUtil.getMessage(null, LogMessages.CONNECT_TO_HYPERV_SERVER_FAILED_REASON,
					connectionInfo.getHost(), e.toString());
			throw new HypervisorConnectionException(server, message, e);
		}

		return client;
	}

	public static String getVmKey(String vmKey) {
		// Keeps at most the first 36 characters; null or shorter keys come back unchanged.
		return getVkey(vmKey, 36);
	}

	public static String getVDiskKey(String diskKey) {
		// The key is Base64-decoded first, matching the URL-safe encoding of InstanceID that
		// HypervVirtualDisk uses for its keys. The result is then cut to at most 89 characters.
		diskKey = new String(Base64.decodeBase64(diskKey));
		return getVkey(diskKey, 89);
	}

	/**
	 * Returns null for null input and the first prefLen characters when the key is longer.
	 * Example: a 40-character key with prefLen 36 loses its last 4 characters.
	 */
	private static String getVkey(String key, int prefLen) {
		if (key == null)
			return null;

		if (key.length() > prefLen)
			return key.substring(0, prefLen);

		return key;
	}

	// \\?\Volume{d55a7bd6-6800-4c57-b48c-75e39528438b}\ -> d55a7bd6-6800-4c57-b48c-75e39528438b
	public static String stripVolumeId(String objectId) {
		// Precondition: the id must start with exactly the wrapper prefix and end with the two
		// closing characters. Otherwise the substring cuts the wrong characters or throws.
		return objectId.substring("\\\\?\\Volume{".length(), objectId.length() - 2);
	}

	public static String getVolumeId(String stripedId) {
		// Inverse of stripVolumeId: adds the prefix and the closing brace and backslash again.
		return "\\\\?\\Volume{" + stripedId + "}\\";
	}

	public static HypervisorGuestNetworkInfo getGuestNetworkInfo(HypervVirtualNic vnic) throws Exception {
		HyperVClient client = vnic.getClient();
		// The NIC's native object must be a CIM_ResourceAllocationSettingData, or the cast throws
		// ClassCastException.
		Msvm_GuestNetworkAdapterConfiguration conf = client
				.getGuestNetworkConfiguration((CIM_ResourceAllocationSettingData) vnic.getNativeObject());
		HypervisorGuestNetworkInfo info = new HypervisorGuestNetworkInfo();
		info.setDhcp(conf.DHCPEnabled);
		info.setDnsServers(Arrays.asList(conf.DNSServers));
		info.setGateways(Arrays.asList(conf.DefaultGateways));
		info.setIpAddresses(Arrays.asList(conf.IPAddresses));
		info.setVnicId(vnic.getKey());
		info.setMacAddress(vnic.getMacAddress());
		// The boot protocol follows the DHCP flag: DHCP when it is enabled, STATIC otherwise.
		if (conf.DHCPEnabled)
			info.setBootProto("DHCP");
		else
			info.setBootProto("STATIC");
		List<String> subnetMasks = Arrays.asList(conf.Subnets);
		// Only the first subnet entry is kept as the subnet mask.
		if (subnetMasks != null && subnetMasks.size() > 0)
			info.setSubnetMask(subnetMasks.get(0));
		info.setDeviceConfigId(vnic.getVmDeviceId());
		return info;
	}

	/**
	 * Example: C:\ClusterStorage\Volume1\ becomes c:\clusterstorage\volume1. Only one trailing
	 * backslash is removed.
	 */
	public static String formatPath(String path) {
		if (path == null)
			return null;
		String formatted = path.toLowerCase();
		if (formatted.endsWith("\\"))
			formatted = formatted.substring(0, formatted.length() - 1);
		return formatted;
	}

	public static HypervisorVolume getMatchVolume(
			HypervManagementServer server, String path,
			Collection<HypervisorVolume> volumes) {
		// UNC paths beginning with two backslashes skip the mount point search and are looked up
		// as SMB shares on the server.
		if (path.startsWith("\\\\"))
			return server.getSmbVolume(path);
		HypervisorVolume matchVol = null;
		int matchLen = 0;
		path = HypervUtil.formatPath(path);
		// Longest match wins. For c:\clusterstorage\volume1\vm\a.vhdx, the mount points C:\ and
		// C:\ClusterStorage\Volume1\ both match, and the longer one is chosen. Lengths are those
		// of the unformatted mount points.
		for (HypervisorVolume volume : volumes) {
			Collection<String> mountPoints = volume.getMountPoints();
			for (String mountPoint : mountPoints) {
				if (path.startsWith(HypervUtil.formatPath(mountPoint))) {
					int curLen = mountPoint.length();
					if (curLen > matchLen) {
						matchLen = curLen;
						matchVol = volume;
					}
				}
			}
		}
		// A match on a CSVFS volume is replaced by its cluster volume, so such volumes must be
		// HypervVolume instances for the cast to work.
		if (matchVol != null
				&& matchVol.getFileSystem().equals(
						HypervisorVolume.FileSystem.CSVFS)) {
			matchVol = ((HypervVolume) matchVol).getClusterVolume();
		}
		// Null when no mount point of any volume is a prefix of the path.
		return matchVol;
	}

	/**
	 * Returns null when either argument is null or no mount point of the volume matches.
	 */
	public static String getFileDir(String path, HypervisorVolume volume) {
		if (path == null || volume == null)
			return null;
		String matchMountPoint = null;
		String formatPath = HypervUtil.formatPath(path);
		Collection<String> mountPoints = volume.getMountPoints();
		for (String mountPoint : mountPoints) {
			if (formatPath.startsWith(HypervUtil.formatPath(mountPoint))) {
				int curLen = mountPoint.length();
				if (matchMountPoint == null
						|| curLen > matchMountPoint.length()) {
					matchMountPoint = mountPoint;
				}
			}
		}
		String fileDir = null;
		if (matchMountPoint != null) {
			// The cut uses the original path and mount point lengths, so the result keeps its
			// case. Example: C:\CS\Vol1\VMs\a\d.vhdx with mount point C:\CS\Vol1\ gives
			// VMs\a\d.vhdx, then VMs\a. A file directly under the mount point has no backslash
			// left and is returned as is.
			fileDir = path.substring(matchMountPoint.length());
			if (fileDir.startsWith("\\"))
				fileDir = fileDir.substring(1);
			int i = fileDir.lastIndexOf("\\");
			if (i != -1) {
				fileDir = fileDir.substring(0, i);
			}
		}
		return fileDir;
	}

	/**
	 * Writes the class, message, localized message and full stack trace as four separate
	 * info-level entries.
	 */
	public static void logExceptionDetails(Logger logger, Exception exception) {
		logger.info("<Exception Class>:" + exception.getClass().getName());
		logger.info("<Exception Message>:" + exception.getMessage());

		logger.info("<Exception Localized Message>:"
				+ exception.getLocalizedMessage());
		Writer stack = new StringWriter();
		exception.printStackTrace(new PrintWriter(stack));
		logger.info(stack.toString());
	}

}
