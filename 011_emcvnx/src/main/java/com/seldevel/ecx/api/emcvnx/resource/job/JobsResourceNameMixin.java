package com.seldevel.ecx.api.emcvnx.resource.job;

import com.seldevel.ecx.api.emcvnx.resource.storageresourcereplication.StorageResourceReplicationResource;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface JobsResourceNameMixin {

	@JsonProperty("jobs")
	List<StorageResourceReplicationResource> getElements();

}
