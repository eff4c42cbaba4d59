/*
 * Describes where application data is stored: a map from storage type to site storage IDs, plus an
 * optional cloud location. getSiteStorages(List) flattens the IDs for a chosen set of types, and
 * getOffloadJsonFilters turns them into an "IN" filter on storageId.
 */
package com.seldevel.ecx.api.application.util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ApplicationStorageLocation {
	
	public static class CloudLocation {
		private String cloudId;
		private String offloadPartnerType;		
		private String offloadProvider;
		
		public CloudLocation (String cloudId, String offloadPartnerType, String offloadProvider) {
			this.cloudId = cloudId;
			this.offloadPartnerType = offloadPartnerType;
			this.offloadProvider = offloadProvider;
		}
		
		public String getCloudId() {
			return cloudId;
		}

		public void setCloudId(String cloudId) {
			this.cloudId = cloudId;
		}	
		
		public String getOffloadPartnerType() {
			return offloadPartnerType;
		}

		public void setOffloadPartnerType(String offloadPartnerType) {
			this.offloadPartnerType = offloadPartnerType;
		}

		public String getOffloadProvider() {
			return offloadProvider;
		}

		public void setOffloadProvider(String offloadProvider) {
			this.offloadProvider = offloadProvider;
		}
	}
	
	/**
	 * Keys are storage types and values are the storage IDs of that type; getSiteStorages(List)
	 * selects keys by checking whether the requested type list contains them.
	 */
	private Map<String, List<String>> siteStorages;
	
	public CloudLocation cloudLocation;
	
	public ApplicationStorageLocation(Map<String, List<String>> siteStorages, CloudLocation cloudLocation) {
		this.siteStorages = siteStorages;		
		this.cloudLocation = cloudLocation;
	}
	
	/**
	 * The cloud location is built only when at least one of the three cloud values is non-null, so
	 * with all three null getCloudLocation returns null rather than an empty object.
	 */
	public ApplicationStorageLocation(Map<String, List<String>> siteStorages,
			String cloudId, String offloadPartnerType, String offloadProvider) {
		this.siteStorages = siteStorages;		
		if (cloudId != null || offloadPartnerType != null || offloadProvider != null)
			this.cloudLocation = new CloudLocation(cloudId, offloadPartnerType, offloadProvider);
	}
	
	public Map<String, List<String>> getSiteStorages() {
		return siteStorages;
	}

	public void setSiteStorages(Map<String, List<String>> siteStorages) {
		this.siteStorages = siteStorages;
	}	
	
	public CloudLocation getCloudLocation() {
		return cloudLocation;
	}

	public void setCloudLocation(CloudLocation cloudLocation) {
		this.cloudLocation = cloudLocation;
	}

	/**
	 * Returns null, not an empty list, when either the map or the type list is null. Otherwise it
	 * concatenates the ID lists of every key found in storageTypes, in map iteration order; e.g.
	 * {"a":["s1","s2"],"b":["s3"]} with types ["b"] gives ["s3"].
	 */
	public List<String> getSiteStorages(List<String> storageTypes){
		List<String> filteredStorages = null;
		if (siteStorages != null && storageTypes != null) {			 
			 filteredStorages = siteStorages.entrySet()
					.stream()
					.filter(m -> storageTypes.contains(m.getKey()))
					.flatMap(m -> m.getValue().stream())
					.collect(Collectors.toList());
		}
	    return filteredStorages;
	}
			
}
