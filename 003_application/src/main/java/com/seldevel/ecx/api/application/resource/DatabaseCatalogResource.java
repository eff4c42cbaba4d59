/*
 * Catalog view of a database. It adds destination data and log volume keys, protection info, used
 * size and a list of version copies to the base database fields. The protection time is exposed as
 * a derived value.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.versioncopy.VersionCopyResource;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

import java.util.List;

public class DatabaseCatalogResource extends DatabaseResource{

	private String destinationDataVolumePk;
	private String destinationLogVolumePk;
	private ProtectionInfo protectionInfo;
	private long usedSize;
	private List<VersionCopyResource> copies;
	
	public String getDestinationDataVolumePk() {
		return destinationDataVolumePk;
	}
	public void setDestinationDataVolumePk(String destinationDataVolumePk) {
		this.destinationDataVolumePk = destinationDataVolumePk;
	}
	public String getDestinationLogVolumePk() {
		return destinationLogVolumePk;
	}
	public void setDestinationLogVolumePk(String destinationLogVolumePk) {
		this.destinationLogVolumePk = destinationLogVolumePk;
	}
	
	public ProtectionInfo getProtectionInfo() {
		return protectionInfo;
	}
	public void setProtectionInfo(ProtectionInfo protectionInfo) {
		this.protectionInfo = protectionInfo;
	}
	/**
	 * Derived from protectionInfo and null when there is none. Because it is a getter, JSON
	 * serialization also exposes it as a protectionTime property.
	 */
	public Long getProtectionTime(){
		if(protectionInfo != null)
			return protectionInfo.getProtectionTime();
		return null;
	}

	public List<VersionCopyResource> getCopies() {
		return copies;
	}

	public void setCopies(List<VersionCopyResource> copies) {
		this.copies = copies;
	}

    /**
     * Overridden to use this class's own primitive field. The value therefore defaults to 0 and is
     * never null.
     */
    @Override
    public long getUsedSize() {
        return usedSize;
    }

    @Override
    public void setUsedSize(long usedSize) {
        this.usedSize = usedSize;
    }

}
