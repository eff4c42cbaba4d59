/*
 * Carries an Attachment across the job context in a form Jackson can write and read back.
 * fromObject copies each domain value into an annotated field, turning the nested volume into a
 * ContextVolume through ContextUtil, and toObject builds a fresh Attachment from those fields. The
 * two methods must list the same fields, since any value one of them skips is lost on a round
 * trip.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.domain.Attachment;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Stored JSON properties with no matching field here are skipped instead of failing the read, so
 * contexts written with extra fields still load.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ContextAttachment implements ContextObject<Attachment> {

	@JsonProperty
	private String key;
	
	@JsonProperty
	private String deviceName;
	
	@JsonProperty
	private String storageSystemId;
	
	@JsonProperty
	private String rpUri;
	
	@JsonProperty
	private ContextVolume volume;
	
	@JsonProperty
	private String copiesUri;
	
	@JsonProperty
	private List<String> copyUris;
	
	@JsonProperty
	private String managementServerUri;
	
	@JsonProperty
	private Integer order;
	
	@JsonProperty
	private HypervisorJobContext.Source.ProtectionMethod pm;
	
	// target
	
	@JsonProperty
    private String originalHypervisorHostKey;
    
	@JsonProperty
    private String targetVmUri;
    
	@JsonProperty
    private String targetDeviceName;
    
	@JsonProperty
    private String targetHypervisorUri;
    
	@JsonProperty
    private String mountedDeviceName;

    ////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void fromObject(final Attachment object) {
		
		this.key = object.getKey();
		this.deviceName = object.getDeviceName();
		this.storageSystemId = object.getStorageSystemId();
		this.rpUri = object.getRecoveryPointUri();
		// The volume is held in its context form and turned back with ContextUtil.getObject in
		// toObject.
		this.volume = ContextUtil.getContextObject(object.getVolume(), ContextVolume.class);
		this.copiesUri = object.getCopiesUri();
		this.copyUris = object.getCopyUris();
		this.managementServerUri = object.getManagementServerUri();
		this.order = object.getOrder();
		this.pm = object.getProtectionMethod();
		
		this.originalHypervisorHostKey = object.getOriginalHypervisorHostKey();
	    this.targetVmUri = object.getTargetVmUri();
	    this.targetDeviceName = object.getTargetDeviceName();
	    this.targetHypervisorUri = object.getTargetHypervisorUri();
	    this.mountedDeviceName = object.getMountedDeviceName();
	}

	@Override
	public Attachment toObject() {
		
		// The constructor takes the recovery point uri before the device name, unlike the field
		// order, and also takes the original host key and target device name; every other value
		// must be set through a setter below.
		Attachment o = new Attachment(key, rpUri, deviceName, storageSystemId, 
		    ContextUtil.getObject(volume), originalHypervisorHostKey, targetDeviceName);
		o.setCopiesUri(copiesUri);
		o.setCopyUris(copyUris);
		o.setManagementServerUri(managementServerUri);
		o.setOrder(order);
		o.setProtectionMethod(pm);
		
		o.setTargetVmUri(targetVmUri);
		o.setTargetHypervisorUri(targetHypervisorUri);
		o.setMountedDeviceName(mountedDeviceName);
		return o;
	}
}
