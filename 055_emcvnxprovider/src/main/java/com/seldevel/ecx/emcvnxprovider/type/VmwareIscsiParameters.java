/*
 * Groups two enum choices, a file system major version and a block size, into one nullable block;
 * the getters return the enum constants themselves, unlike the ordinal getters in
 * FilesystemParameters.
 */
package com.seldevel.ecx.emcvnxprovider.type;

public class VmwareIscsiParameters {
	private EMCVNXGlobalEnum.ESXFilesystemMajorVersionEnum majorVersion;
	private EMCVNXGlobalEnum.ESXFilesystemBlockSizeEnum blockSize;

	public EMCVNXGlobalEnum.ESXFilesystemMajorVersionEnum getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(EMCVNXGlobalEnum.ESXFilesystemMajorVersionEnum majorVersion) {
		this.majorVersion = majorVersion;
	}

	public EMCVNXGlobalEnum.ESXFilesystemBlockSizeEnum getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(EMCVNXGlobalEnum.ESXFilesystemBlockSizeEnum blockSize) {
		this.blockSize = blockSize;
	}
}
