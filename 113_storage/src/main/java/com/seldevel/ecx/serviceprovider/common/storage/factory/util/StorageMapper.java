/*
 * Copies fields between StorageSaveRequest and StorageDescriptor and extracts StorageMetadata from
 * a request, one setter per field; only mapToDescriptorForEachRegion writes a value not taken from
 * the source.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageMetadata;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSaveRequest;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;

import java.util.Objects;

public class StorageMapper {

	/**
	 * Rejects a null request with NullPointerException up front; every other value, nulls
	 * included, is copied as is.
	 */
	public StorageDescriptor mapToDescriptor(StorageSaveRequest request) {
		Objects.requireNonNull(request);
		StorageDescriptor descriptor = new StorageDescriptor();
		descriptor.setSiteId(request.getSiteId());
		descriptor.setUser(request.getUser());
		descriptor.setAddToCatJob(request.getAddToCatJob());
		descriptor.setComment(request.getComment());
		descriptor.setHostAddress(request.getHostAddress());
		descriptor.setName(request.getName());
		descriptor.setPortNumber(request.getPortNumber());
		descriptor.setSslConnection(request.getSslConnection());
		descriptor.setStorageType(request.getStorageType());
		descriptor.setMaxStreams(request.getMaxStreams());
		descriptor.setRegionName(request.getRegionName());
		descriptor.setRegistrationKey(request.getRegistrationKey());
		descriptor.setCertificate(request.getCertificate());
		return descriptor;
	}

	/**
	 * Builds a request from a stored descriptor; there is no null check here, so a null descriptor
	 * fails at the first getter with NullPointerException.
	 */
	public StorageSaveRequest mapToRequest(StorageDescriptor descriptor) {
		StorageSaveRequest request = new StorageSaveRequest();
		request.setSiteId(descriptor.getSiteId());
		request.setUser(descriptor.getUser());
		request.setAddToCatJob(descriptor.getAddToCatJob());
		request.setComment(descriptor.getComment());
		request.setHostAddress(descriptor.getHostAddress());
		request.setName(descriptor.getName());
		request.setPortNumber(descriptor.getPortNumber());
		request.setSslConnection(descriptor.getSslConnection());
		request.setStorageType(descriptor.getStorageType());
		request.setMaxStreams(descriptor.getMaxStreams());
		request.setRegionName(descriptor.getRegionName());
        request.setCertificate(descriptor.getCertificate());
		return request;
	}

	/**
	 * Returns null, not an empty object, when the request's host ID is null or empty, so callers
	 * must check for null; host name and properties are copied only when a host ID is present.
	 */
	public StorageMetadata mapToMetadata(StorageSaveRequest request) {
		if (request.getHostId() == null || request.getHostId().isEmpty()) {
			return null;
		}
		StorageMetadata metadata = new StorageMetadata();
		metadata.setHostId(request.getHostId());
		metadata.setHostName(request.getHostName());
		metadata.setProperties(request.getProperties());
		return metadata;
	}

	/**
	 * Same copy as mapToDescriptor except that the given region is written into name, region name
	 * and host ID, so one request yields a distinct descriptor per region; e.g. region X gives a
	 * descriptor whose name, regionName and hostId all equal X.
	 */
	public StorageDescriptor mapToDescriptorForEachRegion(StorageSaveRequest request, String region) {
		Objects.requireNonNull(request);
		StorageDescriptor descriptor = new StorageDescriptor();
		descriptor.setSiteId(request.getSiteId());
		descriptor.setUser(request.getUser());
		descriptor.setAddToCatJob(request.getAddToCatJob());
		descriptor.setComment(request.getComment());
		descriptor.setHostAddress(request.getHostAddress());
		descriptor.setName(region);
		descriptor.setPortNumber(request.getPortNumber());
		descriptor.setSslConnection(request.getSslConnection());
		descriptor.setStorageType(request.getStorageType());
		descriptor.setMaxStreams(request.getMaxStreams());
		descriptor.setRegionName(region);
		descriptor.setHostId(region);
		descriptor.setRegistrationKey(request.getRegistrationKey());
		descriptor.setCertificate(request.getCertificate());
		return descriptor;
	}

}
