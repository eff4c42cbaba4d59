/*
 * Maps a hypervisor virtual disk to a catalog DTO. The DTO holds the disk's VM and volume keys,
 * file names and directory path, SCSI disk key, encryption settings, controller position, sizes,
 * mode, type and format. The three-argument from builds the DTO. The four-argument form passes
 * that DTO through HypervisorCatalogUtil.addPaths. The boolean form builds the same fields but
 * returns them in a map together with the volume object it looked up. In each build the VM, volume
 * and disk lookups sit in try blocks that log a warning and leave their fields null; the other
 * source calls are not guarded.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervisorVirtualDiskDTO extends HypervisorObjectDTO {

	private static final Logger logger = LoggerFactory.getLogger(HypervisorVirtualDiskDTO.class);
	/**
	 * The primitive fields encrypted, stale, controllerAddress and unitNumber default to false or
	 * 0 and can never be null, unlike the boxed controllerKey, size and fileSize.
	 */
	private boolean encrypted;
	private String profileId;
	private String keyId;
	private String keyProviderId;
	private String vmId;	//virtual disk > VM [key]
	private String fileName;
	private String baseFileName;
	private String fileDirPath;
	private String volumeId;	//virtual disk > volume [key]
	private String volumeKey;
	private String volumeName;
	private String diskId;
	private boolean stale;
	private String backingUuid;
	private String guestId;
	private String vendor;
	private int controllerAddress;
	private int unitNumber;
	private Integer controllerKey;
	private Long size;
	private Long fileSize;
	private String diskType;
	private String diskMode;
	private String format;

	public static HypervisorVirtualDiskDTO from(HypervisorVirtualDisk source, HypervisorCommon connection, HypervisorManagementServer managementServer) {
		HypervisorVirtualDiskDTO result = new HypervisorVirtualDiskDTO();
		// Common properties are set first, so the disk-specific setters below take precedence for
		// any field both write.
		HypervisorCatalogUtil.setCommonProperties(source, result, connection, managementServer);

		HypervisorVirtualMachine vm;
		// If getVM throws, only a warning naming the disk is logged and vmId stays null, the same
		// outcome as getVM returning null.
		try {
			vm = source.getVM();
			result.setVmId(vm == null ? null : vm.getKey());
		} catch(Exception e) {
			logger.warn("getVM() failed for vdisk: " + source.getName());
		}

		result.setFileName(source.getFilename());
		result.setBaseFileName(source.getBaseFilename());

		HypervisorVolume vol;
		try {
			// Volume ID and volume key are both set from the volume's key. The steps run in order
			// inside one try. If getFileDirPath throws after the key setters, volumeId and
			// volumeKey are kept while fileDirPath and volumeName stay null.
			vol = source.getVolume();
			result.setVolumeId(vol == null ? null : vol.getKey());
			result.setVolumeKey(vol == null ? null : vol.getKey());
			result.setFileDirPath(source.getFileDirPath(vol));
			result.setVolumeName(vol == null ? null : vol.getName());
		} catch(Exception e) {
			logger.warn("getVolume() failed for vdisk: " + source.getName());
		}

		HypervisorScsiDisk disk;
		try {
			// A missing or failing SCSI disk lookup leaves diskId null; the build carries on
			// either way.
			disk = source.getDisk();
			result.setDiskId(disk == null ? null : disk.getKey());
		} catch(Exception e) {
			logger.warn("getDisk() failed for vdisk: " + source.getName());
		}

		// From here on no call is guarded. An exception from any of these source getters ends the
		// build and reaches the caller, and no DTO is returned.
		result.setEncrypted(source.isEncrypted());
		result.setProfileId(source.getProfileId());
		result.setKeyId(source.getKeyId());
		result.setKeyProviderId(source.getKeyProviderId());

		result.setStale(source.isStale());

		result.setBackingUuid(source.getUuid());
		result.setGuestId(source.getGuestId());
		result.setVendor(source.getVendor());

		result.setControllerAddress(source.getControllerAddress());
		result.setUnitNumber(source.getUnitNumber());
		result.setControllerKey(source.getControllerKey());

		result.setSize(source.getSize());
		result.setFileSize(source.getFileSize());

		// Mode and type are stored as their toString text, not as the source objects.
		result.setDiskMode(source.getMode().toString());
		result.setDiskType(source.getType().toString());
		result.setFormat(source.getFormat());

		return result;
	}
	public static HypervisorVirtualDiskDTO from(HypervisorVirtualDisk source, HypervisorCommon connection, HypervisorManagementServer managementServer, HypervisorPathBuilder pathBuilder) {
		// Builds with the three-argument from and then lets addPaths attach paths; the result of
		// addPaths is returned.
		return HypervisorCatalogUtil.addPaths(source, from(source, connection, managementServer), pathBuilder);
	}


	/**
	 * Returns a HashMap instead of the DTO. Key diskDTO holds the built DTO and key volume holds
	 * the HypervisorVolume looked up, so the caller gets the volume object itself and not only its
	 * key and name. The fields set match those of the three-argument from. No paths are added
	 * here.
	 */
	public static Map<String,Object> from(HypervisorVirtualDisk source, HypervisorCommon connection, HypervisorManagementServer managementServer, boolean returnVolume) {
		HypervisorVirtualDiskDTO result = new HypervisorVirtualDiskDTO();
		// Declared as null outside the try, so the volume map entry is null both when getVolume
		// throws and when it returns null.
		HypervisorVolume vol = null;

		HypervisorCatalogUtil.setCommonProperties(source, result, connection, managementServer);

		HypervisorVirtualMachine vm;
		try {
			vm = source.getVM();
			result.setVmId(vm == null ? null : vm.getKey());
		} catch(Exception e) {
			logger.warn("getVM() failed for vdisk: " + source.getName());
		}

		result.setFileName(source.getFilename());
		result.setBaseFileName(source.getBaseFilename());

		try {
			vol = source.getVolume();
			result.setVolumeId(vol == null ? null : vol.getKey());
			result.setVolumeKey(vol == null ? null : vol.getKey());
			result.setFileDirPath(source.getFileDirPath(vol));
			result.setVolumeName(vol == null ? null : vol.getName());
		} catch(Exception e) {
			logger.warn("getVolume() failed for vdisk: " + source.getName());
		}

		HypervisorScsiDisk disk;
		try {
			disk = source.getDisk();
			result.setDiskId(disk == null ? null : disk.getKey());
		} catch(Exception e) {
			logger.warn("getDisk() failed for vdisk: " + source.getName());
		}

		result.setEncrypted(source.isEncrypted());
		result.setProfileId(source.getProfileId());
		result.setKeyId(source.getKeyId());
		result.setKeyProviderId(source.getKeyProviderId());

		result.setStale(source.isStale());

		result.setBackingUuid(source.getUuid());
		result.setGuestId(source.getGuestId());
		result.setVendor(source.getVendor());

		result.setControllerAddress(source.getControllerAddress());
		result.setUnitNumber(source.getUnitNumber());
		result.setControllerKey(source.getControllerKey());

		result.setSize(source.getSize());
		result.setFileSize(source.getFileSize());

		result.setDiskMode(source.getMode().toString());
		result.setDiskType(source.getType().toString());
		result.setFormat(source.getFormat());

		// Callers must read back exactly the keys diskDTO and volume. A HashMap accepts the null
		// volume value.
		Map<String,Object> container = new HashMap<>();
		container.put("diskDTO",result);
		container.put("volume", vol);

		return container;
	}




	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean enCrypted) {
		this.encrypted = enCrypted;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getKeyProviderId() {
		return keyProviderId;
	}

	public void setKeyProviderId(String keyProviderId) {
		this.keyProviderId = keyProviderId;
	}

	public String getVmId() {
		return vmId;
	}

	public void setVmId(String vmId) {
		this.vmId = vmId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String vdisklocation) {
		this.fileName = vdisklocation;
	}

	public String getBaseFileName() {
		return baseFileName;
	}

	public void setBaseFileName(String baseFileName) {
		this.baseFileName = baseFileName;
	}

	public String getFileDirPath() {
		return fileDirPath;
	}

	public void setFileDirPath(String fileDirPath) {
		this.fileDirPath = fileDirPath;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	/**
	 * The diskId and stale accessors are package-private, unlike the public accessors around them.
	 */
	String getDiskId() {
		return diskId;
	}

	void setDiskId(String diskId) {
		this.diskId = diskId;
	}

	boolean isStale() {
		return stale;
	}

	void setStale(boolean stale) {
		this.stale = stale;
	}

	public String getBackingUuid() {
		return backingUuid;
	}

	public void setBackingUuid(String backingUuid) {
		this.backingUuid = backingUuid;
	}

	public String getGuestId() {
		return guestId;
	}

	public void setGuestId(String guestId) {
		this.guestId = guestId;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public int getControllerAddress() {
		return controllerAddress;
	}
	public void setControllerAddress(int controllerAddress) {
		this.controllerAddress = controllerAddress;
	}

	public int getUnitNumber() {
		return unitNumber;
	}
	public void setUnitNumber(int unitNumber) {
		this.unitNumber = unitNumber;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Long getFileSize() {
		return fileSize;
	}
	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public String getDiskType() {
		return diskType;
	}

	public String getDiskMode() {
		return diskMode;
	}

	public void setDiskType(String diskType) {
		this.diskType = diskType;
	}


	public void setDiskMode(String diskMode) {
		this.diskMode = diskMode;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * When set by from, volumeKey holds the same value as volumeId.
	 */
	public String getVolumeKey() {
		return volumeKey;
	}

	public void setVolumeKey(String volumeKey) {
		this.volumeKey = volumeKey;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	public Integer getControllerKey() {
		return controllerKey;
	}
	public void setControllerKey(Integer controllerKey) {
		this.controllerKey = controllerKey;
	}
}
