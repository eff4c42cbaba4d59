/*
 * Represents an SMB file share as a hypervisor volume of type CIFS, with the share path as its
 * only mount point. The key comes from the lowercased share path encoded as URL-safe Base64, and
 * the name is the path with backslashes replaced by underscores. Each constructor asks the
 * management server's client for the share's total size and free space once, so both values are
 * snapshots from construction time. Host and cluster lookups go to the owning management server,
 * which is also this object's parent in the path hierarchy.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

public class HypervSmbVolume extends HypervPathObject implements HypervisorVolume {
	private HypervManagementServer server;

	private String sharePath;

	private long size;

	/**
	 * @see {@link #getFreeSpace()}
	 */
	private long freeSpace;


	/**
	 * The key is lowercased before encoding, so share paths that differ only in case get the same
	 * key. Example: the share path \\srv\Share gets the name __srv_Share.
	 */
	public HypervSmbVolume(HypervManagementServer server, String sharePath) {
		super(Base64.encodeBase64URLSafeString(sharePath.toLowerCase()
				.getBytes()), sharePath.replace('\\', '_'));
		this.server = server;
		this.sharePath = sharePath;
		getShareSize();
	}

	/**
	 * The caller's key is used unchanged, so it need not equal the key the other constructor would
	 * derive from the same share path.
	 */
	public HypervSmbVolume(HypervManagementServer server, String key,
			String sharePath) {
		super(key, sharePath.replace('\\', '_'));
		this.server = server;
		this.sharePath = sharePath;
		getShareSize();
	}

	/**
	 * Makes two separate client calls and stores the results. Any exception from the client
	 * propagates out of the constructor, because nothing here catches it.
	 */
	private void getShareSize() {
		size = server.getClient().getSmbShareSize(sharePath);
		freeSpace = server.getClient().getSmbShareFreeSpace(sharePath);
	}

	public String getSharePath() {
		return sharePath;
	}

	public String getClusterResourceId() {
		return null;
	}

	@Override
	public Object getNativeObject() {
		return Collections.emptyMap();
	}

	public String getUniqueId() {
		return getKey();
	}

	public String getMountId() {
		// Because the name is built from the share path, this is the share path with backslashes
		// replaced by underscores, then lowercased.
		return getName().toLowerCase();
	}

	@Override
	public FileSystem getFileSystem() {
		return HypervisorVolume.FileSystem.CIFS;
	}

	public String getType() {
		return HypervisorVolume.FileSystem.CIFS.toString();
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	public boolean isAccessible() {
		return true;
	}

	public long getSize() {
		return size;
	}

	public HypervisorVolume expand() {
		return this;
	}

	@Override
	public Collection<String> getMountPoints() {
		// Returns the share path in its original case. Path matching in HypervUtil lowercases it
		// before comparing.
		return Arrays.asList(sharePath);
	}

	public void rename(String newName) {

	}

	@Override
	public Collection<HypervisorScsiDisk> getDisks() {
		return Collections.emptyList();
	}

	public Collection<HypervisorHost> getHosts() {
		return getServer().getHosts();
	}

	public boolean supportsUpdateVirtualMachineFiles() {
		return false;
	}

	public void updateVirtualMachineFiles(
			Map<HypervisorVolume, Set<String>> volumeOldPathMap) {
	}

	public String getRemotePath() {
		return null;
	}

	public String getRemoteHost() {
		return null;
	}

	public String getNfsType() {
		return null;
	}

	public String getVersion() {
		return "3";
	}

	public int getPartitionNumber() {
		return 0;
	}

	public Collection<HypervisorVirtualMachine> getVirtualMachines() {
		return null;
	}

	@Override
	public boolean isInPath() {
		return true;
	}

	@Override
	HypervObject getParent() {
		// The management server is the parent, which is also where getHosts and getCluster get
		// their answers.
		return server;
	}

	public boolean supportsRelabel() {
		return false;
	}

	public String relabel(String labelPrefix) {
		return null;
	}

	@Override
	public void removeMountpoints() {

	}

	public Optional<HypervisorVirtualDatacenter> getDatacenter() {
		return Optional.empty();
	}

	public HypervisorCluster getCluster() {
		return server.getCluster();
	}

	/**
	 * @return Available space
	 */
	public long getFreeSpace() {
		// This value is read once in the constructor and is not refreshed afterwards.
		return freeSpace;
	}

	public String getVolumeType() {
		return null;
	}

	public String createDirectory(String path) {
		return null;
	}

}
