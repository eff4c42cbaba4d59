/*
 * Adapts an SDK storage snapshot record to the StorageSnapshot interface. Ids, name, version and
 * creation time come from the record, and the storage location comes from a volume supplied later
 * through setVolume. Methods that read the volume directly need setVolume called first, while
 * getCatalogObject checks for a missing volume and falls back to the record's volume id. Creation
 * time strings are parsed into a Date by timeStringToDate, and the catalog object carries the
 * whole record as a map alongside the derived fields. The destroy and status-check calls do
 * nothing, and several lookups return null or false.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VmStorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SdkVirtualMachineStorageSnapshot implements StorageSnapshot {

	/**
	 * The wrapped record; every id, name, version and time value comes from it.
	 */
	private VmStorageSnapshot snapshot;
	/**
	 * Null until setVolume is called; getKey, getStorageType, getStorageId and getStorageServerId
	 * dereference it.
	 */
	private StorageVolume volume;
	
	public SdkVirtualMachineStorageSnapshot(VmStorageSnapshot snapshot) {
		this.snapshot = snapshot;
	}
	
	@Override
	public String getParentKey() {
		return null;
	}

	@Override
	public StoragePathObject getPathParent() {
		return null;
	}

	@Override
	public StorageObjectType getStorageObjectType() {
		return null;
	}

	@Override
	public boolean isInPath() {
		return false;
	}

	@Override
	public String getKey() {
		// With storage id "s1" and snapshot id "42" the key is "s1.snapshot.42".
		return volume.getStorageId() + ".snapshot." + getId();
	}

	@Override
	public String getId() {
		return snapshot.getSnapshotId();
	}

	@Override
	public String getName() {
		return snapshot.getName();
	}

	@Override
	public String getStorageType() {
		return volume.getStorageType();
	}

	@Override
	public String getStorageId() {
		return volume.getStorageId();
	}

	@Override
	public String getStorageServerId() {
		return volume.getStorageServerId();
	}

	@Override
	public String getSiteId() {
		return null;
	}

	@Override
	public String getOffloadPartnerId() {
		return null;
	}

	@Override
	public String getVolumeId() {
		return snapshot.getVolumeId();
	}

	@Override
	public String getConsistencyGroupSnapshotId() {
		return null;
	}

	@Override
	public boolean isGroupCloneRequired() {
		return false;
	}

	@Override
	public Date getCreationTime() {
		// Null when the record's time is null or cannot be parsed in either supported form.
		return timeStringToDate(snapshot.getCreationTime());
	}

	@Override
	public PluginStorageCatalogSnapshot getCatalogObject() {
		// Used only to turn the record into a Map for the catalog's native object.
		ObjectMapper mapper = new ObjectMapper();
		
		PluginStorageCatalogSnapshot catalogSnapshot = new PluginStorageCatalogSnapshot();
		
		// Without a volume, the catalog keeps the record's own volume id and leaves the volume
		// name, volume type, storage id, server id and storage type null.
		catalogSnapshot.setStorageVolumeId(volume != null ? volume.getId() : getVolumeId());
		catalogSnapshot.setStorageVolumeName(volume != null ? volume.getName() : null);
		catalogSnapshot.setStorageVolumeType(volume != null ? volume.getStorageVolumeType() : null);
		catalogSnapshot.setStorageSnapshotId(getId());
		catalogSnapshot.setStorageConsistencyGroupSnapshotId(getConsistencyGroupSnapshotId());
		catalogSnapshot.setCreationTime(getCreationTime());
		catalogSnapshot.setSnapshotVersionId(getVersionId());
		catalogSnapshot.setOffloadPartnerId(getOffloadPartnerId());
		catalogSnapshot.setOffloadProviderId(getOffloadProviderId());
		catalogSnapshot.setOffloadPartnerType(getOffloadPartnerType());
		catalogSnapshot.setStorageId(volume != null ? volume.getStorageId() : null);
		catalogSnapshot.setStorageServerId(volume != null ? volume.getStorageServerId() : null);
		catalogSnapshot.setName(getName());
		catalogSnapshot.setCreationTime(getCreationTime());
		// Jackson copies the record's properties into a Map, so the catalog stores them without
		// depending on the record's class.
		catalogSnapshot.setNativeObject(mapper.convertValue(snapshot, Map.class));
		catalogSnapshot.setStorageType(volume != null ? volume.getStorageType() : null);
		
		// Built from the catalog's own storage id, so it matches getKey() when a volume is set.
		catalogSnapshot.setPrimaryKey(catalogSnapshot.getStorageId() + ".snapshot." + getId());

		return catalogSnapshot;
	}

	@Override
	public void destroy() throws StorageConnectionException, StorageSnapshotDestroyException,
			StorageSnapshotPendingException, StorageSnapshotLockedException,
			StorageSnapshotDeleteClonePresentException {
	}

	@Override
	public void checkStatus() throws StorageConnectionException, StorageSnapshotGetException {
	}

	@Override
	public StorageVolume getIncVolume() throws StorageConnectionException, StorageSnapshotGetException {
		return null;
	}

	@Override
	public StorageVolume getSnapshotDestinationVolume() {
		return null;
	}

	@Override
	public StorageSnapshot getIncrementalSnapshot() {
		return null;
	}

	@Override
	public String getVersionId() {
		return snapshot.getVersionId();
	}

	@Override
	public String getOffloadPartnerType() {
		return null;
	}

	@Override
	public String getOffloadProviderId() {
		return null;
	}
	
	/**
	 * Must be called before getKey or the storage getters; a later call replaces the earlier
	 * volume.
	 */
	public void setVolume(StorageVolume volume) {
		this.volume = volume;
	}
	
	/**
	 * A time carrying an ISO-8601 offset or zone is parsed with that offset or zone. Otherwise
	 * text from the first '+' and then from the first '.' is cut off, and the rest is parsed as
	 * "yyyy-MM-dd'T'HH:mm:ss" in the JVM's default time zone. Any exception, including a null
	 * input, yields null.
	 */
	private Date timeStringToDate(String time) {
		try {
			try {
				// ZonedDateTime.parse accepts only text with an offset or zone, so a time without
				// one throws here and falls through to the local-time parse.
				return Date.from(ZonedDateTime.parse(time).toInstant());
			} catch(Exception e) {
				// no offset or zone present: parse as local time below
			}
			String formatTime = time;
			if(time.indexOf("+") >= -1) {
				formatTime = StringUtils.substringBefore(time, "+");
			}
			if(time.indexOf(".") >= -1) {
				formatTime = StringUtils.substringBefore(formatTime, ".");
			}
			
			// A new formatter on each call keeps calls from sharing SimpleDateFormat's mutable
			// parse state.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date date = sdf.parse(formatTime);
			return date;
		} catch(Exception e) {
			return null;
		}
	}

}
