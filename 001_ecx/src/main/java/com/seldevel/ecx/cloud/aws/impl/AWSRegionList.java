/*
 * Maps a nested JSON document with Jackson: a root object with a "regions" object, which holds a
 * "region" array. Each array element has "displayname", "systemname" and a "service" array, and
 * each service has "name", "endpoint", "public_endpoint" and "private_endpoint". A bare
 * @JsonProperty takes the field name as its JSON key, so the keys must match these spellings.
 */
package com.seldevel.ecx.cloud.aws.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Only this root class ignores unknown properties; the nested classes carry no such annotation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AWSRegionList {
	
	
	@JsonProperty
	private AWSRegions regions;
	
	
	public static class AWSRegions {
		
		@JsonProperty
		private List<AWSRegion> region;
		
		public static class AWSRegion {
			
			@JsonProperty
			private String displayname;
			
			@JsonProperty
			private String systemname;
			
			@JsonProperty
			private List<Service> service;
			
			public static class Service {
				@JsonProperty
				private String name;
				
				@JsonProperty
				private String endpoint;
				
				/**
				 * These two endpoint fields are filled from JSON but have no getters or setters
				 * here.
				 */
				@JsonProperty
				private String public_endpoint;
				
				@JsonProperty
				private String private_endpoint;
				
								

				public String getName() {
					return name;
				}

				public void setName(String name) {
					this.name = name;
				}

				/**
				 * Returns the value bound from the JSON key "endpoint".
				 */
				public String getEndPoint() {
					return endpoint;
				}

				public void setEndPoint(String endPoint) {
					this.endpoint = endPoint;
				}
				
				
			}

			public List<Service> getService() {
				return service;
			}

			public void setService(List<Service> service) {
				this.service = service;
			}

			public String getDisplayName() {
				return displayname;
			}

			public void setDisplayName(String displayName) {
				this.displayname = displayName;
			}

			public String getSystemName() {
				return systemname;
			}

			public void setSystemName(String systemName) {
				this.systemname = systemName;
			}

						

		}

		public List<AWSRegion> getRegion() {
			return region;
		}

		public void setRegion(List<AWSRegion> region) {
			this.region = region;
		}
		
	}

	public AWSRegions getRegions() {
		return regions;
	}

	public void setRegions(AWSRegions regions) {
		this.regions = regions;
	}

}
