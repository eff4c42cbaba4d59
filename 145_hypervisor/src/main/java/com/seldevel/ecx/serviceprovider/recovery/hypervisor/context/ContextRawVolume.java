/*
 * Jackson-serializable copy of a RawVolume, including its nested volume and its mounted disks.
 * fromObject copies each domain property into a field, converting the volume and the mounted-disk
 * map to context types via ContextUtil. toObject builds a new RawVolume from the URI, applies the
 * fields back and turns the nested context values into domain objects again. The nested
 * ContextMountedVmDisk does the same for one mounted disk; it serves both the map and the
 * single-disk field that toObject falls back on.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RawVolume;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextRawVolume implements ContextObject<RawVolume> {
	
	@JsonProperty
	private String uri;
	
	@JsonProperty
	private boolean isSource;
	
	@JsonProperty
	private String recoveryPointUri;
	
	@JsonProperty
	private String hostUri;
	
	@JsonProperty
	private String proxyHostUri;
	
	@JsonProperty
	private ContextVolume volume;
	
	@JsonProperty
	private List<String> vmUris = new ArrayList<String>();
	
	@JsonProperty
	private List<String> proxyVmUris = new ArrayList<String>();
	
	@JsonProperty
	private String filename;
	
	@JsonProperty
	private String diskId;
	
	@JsonProperty
	private String diskVendor;
	
	@JsonProperty
	private String diskType;
	
	@JsonProperty
	private String sourceUri;
	
	@JsonProperty
	private String copiesUri;
	
	@JsonProperty
	private List<String> copyUris;
	
	@JsonProperty
	private Integer order;
	
	@JsonProperty
	private String controllerType;
	
	@JsonProperty
	private int controllerAddress;
	
	@JsonProperty
	private int lun;
	
	/**
	 * Boxed, so a missing JSON value stays null rather than false.
	 */
	@JsonProperty
	private Boolean isShared;
	
	/**
	 * Set only when Jackson reads it from JSON. fromObject never assigns it, so for instances
	 * built by fromObject it stays null and the fallback in toObject does not apply.
	 */
	@JsonProperty
	private ContextMountedVmDisk mountedVmDisk;
	
	/**
	 * Filled from the domain object's mounted-disk map in context form. When it is null or empty,
	 * toObject may use mountedVmDisk instead.
	 */
	@JsonProperty
	private Map<String, ContextMountedVmDisk> mountedVmDisks;
	
	@JsonProperty
	private String hypervisorScsiDiskKey;
	
	@Override
	public void fromObject(RawVolume rawVolume) {
		uri = rawVolume.getUri();
		isSource = rawVolume.isSource();
		recoveryPointUri = rawVolume.getRecoveryPointUri();
		hostUri = rawVolume.getHostUri();
		proxyHostUri = rawVolume.getProxyHostUri();
		// The nested volume is converted to its context form.
		volume = ContextUtil.getContextObject(rawVolume.getVolume(), ContextVolume.class);
		vmUris = rawVolume.getTargetVmUris();
		proxyVmUris = rawVolume.getTargetProxyVmUris();
		diskId = rawVolume.getDiskId();
		diskVendor = rawVolume.getDiskVendor();
		diskType = rawVolume.getDiskType();
		sourceUri = rawVolume.getSourceUri();
		copiesUri = rawVolume.getCopiesUri();
		copyUris = rawVolume.getCopyUris();
		order = rawVolume.getOrder();
		controllerType = rawVolume.getTargetControllerType();
		controllerAddress = rawVolume.getTargetControllerAddress();
		lun = rawVolume.getTargetLun();
		isShared = rawVolume.isTargetShared();
		mountedVmDisks = ContextUtil.getContextMap(rawVolume.getMountedVmDisks(), ContextMountedVmDisk.class);
		hypervisorScsiDiskKey = rawVolume.getHypervisorScsiDiskKey();
	}

	@Override
	public RawVolume toObject() {
		RawVolume rawVolume = new RawVolume(uri);
		rawVolume.setSource(isSource);
		rawVolume.setRecoveryPointUri(recoveryPointUri);
		rawVolume.setHostUri(hostUri);
		rawVolume.setProxyHostUri(proxyHostUri);
		// Turns the stored ContextVolume back into a domain Volume.
		rawVolume.setVolume(ContextUtil.getObject(volume));
		rawVolume.setTargetVmUris(vmUris);
		rawVolume.setTargetProxyVmUris(proxyVmUris);
		rawVolume.setDiskId(diskId);
		rawVolume.setDiskVendor(diskVendor);
		rawVolume.setDiskType(diskType);
		rawVolume.setSourceUri(sourceUri);
		rawVolume.setCopiesUri(copiesUri);
		rawVolume.setCopyUris(copyUris);
		rawVolume.setOrder(order);
		rawVolume.setTargetControllerType(controllerType);
		rawVolume.setTargetControllerAddress(controllerAddress);
		rawVolume.setTargetLun(lun);
		rawVolume.setTargetShared(isShared);
		// This map is set first and may be replaced just below when it is null or empty.
		rawVolume.setMountedVmDisks(ContextUtil.getObjectMap(mountedVmDisks));
		rawVolume.setHypervisorScsiDiskKey(hypervisorScsiDiskKey);
		// Older contexts stored a single mounted disk; attach it to the first target VM
		if ((mountedVmDisks == null || mountedVmDisks.isEmpty())
				&& mountedVmDisk != null
				&& !rawVolume.getTargetVmUris().isEmpty()) {
			// Example: with target VM URIs [a, b] and only the single mountedVmDisk stored, the
			// result map is {a: that disk}, and b gets no entry. The condition above ensures the
			// target VM list is not empty before get(0).
			Map<String, RawVolume.MountedVmDisk> map = new HashMap<String, RawVolume.MountedVmDisk>();
			map.put(rawVolume.getTargetVmUris().get(0), ContextUtil.getObject(mountedVmDisk));
			rawVolume.setMountedVmDisks(map);
		}
		return rawVolume;
	}
	
	/**
	 * Serializable form of one mounted disk: its filename, controller address and unit number,
	 * copied out by fromObject and passed to the MountedVmDisk constructor by toObject.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ContextMountedVmDisk implements ContextObject<RawVolume.MountedVmDisk> {
		
		@JsonProperty
		private String filename;
		
		@JsonProperty
		private int controllerAddress;
		
		@JsonProperty
		private int unitNumber;

		@Override
		public void fromObject(RawVolume.MountedVmDisk mountedVmDisk) {
			this.filename = mountedVmDisk.getFilename();
			this.controllerAddress = mountedVmDisk.getControllerAddress();
			this.unitNumber = mountedVmDisk.getUnitNumber();
		}

		@Override
		public RawVolume.MountedVmDisk toObject() {
			// Int fields missing from the JSON arrive here as 0.
			RawVolume.MountedVmDisk mountedVmDisk = new RawVolume.MountedVmDisk(filename, controllerAddress, unitNumber);
			return mountedVmDisk;
		}
		
	}

}
