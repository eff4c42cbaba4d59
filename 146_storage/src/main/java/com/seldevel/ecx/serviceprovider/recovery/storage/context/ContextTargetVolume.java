/*
 * Holds a TargetVolume's restore-target settings in a form Jackson can write and read, with
 * fromObject capturing them and toObject rebuilding a new TargetVolume. The nested server goes
 * through ContextUtil into a ContextServer on the way in and back to a Server on the way out. The
 * strings, flags and aggregate list are carried over as they are.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.storage.TargetVolume;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextTargetVolume implements ContextObject<TargetVolume>{

	@JsonProperty
	private boolean isUseSourceName;
	@JsonProperty
	private String newName;
	@JsonProperty
	private ContextServer vserver;
	@JsonProperty
	private List<String> aggregates;
	@JsonProperty
	private boolean destVolSpecified;
	@JsonProperty
	private String srcVolume;
    @JsonProperty
    private String destVolumeUri;
	@JsonProperty
	private String newRestoreVolumeName;
	
	@Override
	public void fromObject(TargetVolume tv) {
		this.isUseSourceName = tv.isUseSourceName();
		this.newName = tv.getnewName();
		this.vserver = ContextUtil.getContextObject(tv.getServer(), ContextServer.class);
		// The list reference is stored as the getter returns it; this class makes no copy of its
		// own.
		this.aggregates = tv.getDestAggregates();
		this.destVolSpecified = tv.isDestVolSpecified();
		this.srcVolume = tv.getSourceVolumeName();
		this.destVolumeUri = tv.getDestinationVolumeUri();
		this.newRestoreVolumeName = tv.getNewRestoreVolumeName();
	}

	@Override
	public TargetVolume toObject() {
		TargetVolume tv = new TargetVolume();
		tv.setUseSourceName(isUseSourceName);
		tv.setnewName(newName);
		// Reverses the ContextUtil.getContextObject call in fromObject, turning the stored
		// ContextServer back into a Server.
		tv.setServer(ContextUtil.getObject(vserver));
		tv.setDestAggregates(aggregates);
		tv.setDestVolSpecified(destVolSpecified);
		tv.setSourceVolumeName(srcVolume);
		tv.setDestinationVolumeUri(destVolumeUri);
		tv.setNewRestoreVolumeName(newRestoreVolumeName);
		return tv;
	}
	
}
