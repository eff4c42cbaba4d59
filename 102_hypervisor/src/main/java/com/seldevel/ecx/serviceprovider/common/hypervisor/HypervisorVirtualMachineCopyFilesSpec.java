/*
 * Describes a request to copy a VM's configuration file and its disks onto volumes: the VM name,
 * the source configuration path, source and destination configuration volumes, and one Disk entry
 * per disk with its source path, volumes, format and size. Every field is final and set only in a
 * constructor, so a spec cannot change after it is built, though the disk collection is held by
 * reference rather than copied.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.Collection;

public class HypervisorVirtualMachineCopyFilesSpec {
	private final String sourceConfPath;
	private final HypervisorVolume sourceConfVolume;
	private final HypervisorVolume destConfVolume;
	private final Collection<Disk> disks;
	private final String vmName;

	public HypervisorVirtualMachineCopyFilesSpec(final String vmName, final String sourceConfPath, HypervisorVolume destConfVolume, final Collection<Disk> disks) {
		// Leaves the source configuration volume null, so callers of getSourceConfVolume must
		// handle that case.
		this(vmName, sourceConfPath, null, destConfVolume, disks);
	}

	public HypervisorVirtualMachineCopyFilesSpec(final String vmName, final String sourceConfPath, HypervisorVolume sourceConfVolume, HypervisorVolume destConfVolume, final Collection<Disk> disks) {
		this.vmName = vmName;
		this.sourceConfPath = sourceConfPath;
		this.destConfVolume = destConfVolume;
		this.sourceConfVolume = sourceConfVolume;
		this.disks = disks;
	}

	public String getSourceConfPath() {
		return sourceConfPath;
	}

	public HypervisorVolume getSourceConfVolume() {
		return this.sourceConfVolume;
	}

	public HypervisorVolume getDestConfVolume() {
		return destConfVolume;
	}

	public Collection<Disk> getDisks() {
		return disks;
	}

	public String getVmName() {
		return vmName;
	}

	static public class Disk {
		private final String sourceFilePath;
		private final HypervisorVolume sourceVolume;
		private final HypervisorVolume destVolume;
		private final String format;
		private final Long size;

		public Disk(String sourceFilePath, HypervisorVolume destVolume, String format, Long size) {
			// Same shortcut for a disk: sourceVolume becomes null, while the other four values
			// pass through unchanged.
			this(sourceFilePath, null, destVolume, format, size);
		}

		public Disk(String sourceFilePath, HypervisorVolume sourceVolume, HypervisorVolume destVolume, String format, Long size) {
			this.sourceFilePath = sourceFilePath;
			this.sourceVolume = sourceVolume;
			this.destVolume = destVolume;
			this.format = format;
			this.size = size;
		}

		public String getSourceFilePath() {
			return sourceFilePath;
		}

		public HypervisorVolume getSourceVolume() {
			return this.sourceVolume;
		}

		public HypervisorVolume getDestVolume() {
			return destVolume;
		}

		public String getFormat() {
			return format;
		}

		/**
		 * Boxed and stored as given, so this can return null.
		 */
		public Long getSize() {
			return size;
		}

	}
}
