/*
 * Jackson binding types for parts of a policy specification, each set to ignore unknown JSON
 * properties. Source describes a resource and its Version, which points at a Copy. SubPolicySource
 * describes a primary or secondary copy with a site and an offload target. Offload.isValid accepts
 * a target only if it has a non-empty href and one of four known types.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PolicySpecTypes {

	/*
	 * Decorate with JsonIgnoreProperties(ignoreUnknown = true) whenever this policy is deserialized.
	 */
	// Source section of the policy
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Source {

		@JsonProperty
		private String href;

		@JsonProperty
		private Boolean include;

		@JsonProperty
		private String resourceType;

		@JsonProperty
		private Version version;

		@JsonProperty
		private Properties properties;

		@JsonProperty
		private String key;

		@JsonProperty
		private Metadata metadata;

		@JsonProperty
		private Long pointInTime;

		@JsonProperty
		private String transactionId;

		public Source() {
		}

		// Constructor meant for use in building a Source dynamically at runtime
		public Source(final String href, final String resourceType, final String versionHref, final Copy copy) {
			this.href = href;
			this.resourceType = resourceType;
			// Version for a recovery policy
			version = new Version();
			version.href = versionHref;
			version.copy = copy;
		}

		public String getHref() {
			return href;
		}

		/**
		 * Only an explicit false excludes; a missing include value counts as included.
		 */
		public boolean isExcluded() {
			return (include != null) && (include == false);
		}

		public String getResourceType() {
			return resourceType;
		}

		public Version getVersion() {
			return version;
		}

		public Properties getProperties() {
			return properties;
		}

		public String getKey() {
			return key;
		}

		public Metadata getMetadata() {
			return metadata;
		}

		public Long getPointInTime() {
			return pointInTime;
		}

		public String getTransactionId() {
			return transactionId;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Properties {
			@JsonProperty
			private String mountpoint;

			@JsonProperty
			private String appserver;

			public String getMountPoint() {
				return mountpoint;
			}

			public String getAppServer() {
				return appserver;
			}
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Version {
		@JsonProperty
		private String href;

		@JsonProperty
		private Copy copy;

		public String getHref() {
			return href;
		}

		public Copy getCopy() {
			return copy;
		}
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Metadata {
		@JsonProperty
		private String name;

		public String getName() {
			return name;
		}
	}

	/**
	 * Distinct from SubPolicySource.Copy; this one carries a copy href and a priority string.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Copy {
		@JsonProperty
		private String href;
		
		@JsonProperty
		private String latestcopyPriority;

		public String getHref() {
			return href;
		}

		public String getlatestcopyPriority() {
			return latestcopyPriority;
		}
	}
	
	// Primary and Secondary Sources of a sub policy
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SubPolicySource {
		/**
		 * A primitive, so a missing JSON value reads as false.
		 */
		@JsonProperty
		private boolean primarysource;

		@JsonProperty
		private Copy copy;
		
		/**
		 * Kept as a String here, while Source stores its point in time as a Long.
		 */
		@JsonProperty
		private String pointInTime;

		public boolean getPrimarySource() {
			return primarysource;
		}

		public Copy getCopy() {
			return copy;
		}
		
		public String getPointInTime() {
			return pointInTime;
		}

		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Copy {
			@JsonProperty
			private Site site;

			@JsonProperty
			private Offload offload;

			/**
			 * Boxed, so it stays null when absent from the JSON.
			 */
			@JsonProperty
			private Boolean isOffload;
			
			@JsonProperty
			private String priority;

			public Site getSite() {
				return site;
			}

			public Offload getOffload() {
				return offload;
			}

			public Boolean getIsOffload() {
				return isOffload;
			}
			
			public String getPriority() {
				return priority;
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Site {
				@JsonProperty
				private String href;

				public String getHref() {
					return href;
				}
			}

			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Offload {
				@JsonProperty
				private String href;

				@JsonProperty
				private String type;
				
				/**
				 * isValid compares against these ignoring case, so "cloud" and "CLOUD" both pass.
				 */
				public static final String TYPE_CLOUD = "CLOUD",
						TYPE_ARCHIVE = "ARCHIVE",
						TYPE_REPOSITORY = "REPOSITORY",
						TYPE_TAPE = "TAPE";

				public String getHref() {
					return href;
				}

				public String geType() {
					return type;
				}
				
				/** 
				 * @return true if both href and type are present and valid. 
				 */
				public boolean isValid() {
					// For example, href "a" with type "tape" gives true, type "DISK" gives false,
					// and an empty href gives false whatever the type.
					if ((href == null) || href.isEmpty()) {
						return false;
					} else if ((type == null) || 
							(!(type.equalsIgnoreCase(TYPE_CLOUD) || 
									type.equalsIgnoreCase(TYPE_ARCHIVE) || 
									type.equalsIgnoreCase(TYPE_REPOSITORY) || 
									type.equalsIgnoreCase(TYPE_TAPE)))) {
						return false;
					}
					
					return true;
				}
			}
		}
	}
}
