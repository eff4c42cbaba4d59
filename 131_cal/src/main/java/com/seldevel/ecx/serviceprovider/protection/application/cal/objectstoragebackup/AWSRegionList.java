/*
 * Jackson model for a region list shaped as {regions: {region: [{displayname, systemname, service:
 * [{name, endpoint, public_endpoint, private_endpoint}]}]}}. Every level ignores unknown
 * properties, so extra fields in the document do not fail deserialisation.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.objectstoragebackup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AWSRegionList {

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class AWSRegions {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AWSRegion {

      /**
       * One service of a region; JSON keys come from the annotated field names, so the key
       * endpoint fills the field read by getEndPoint.
       */
      @JsonIgnoreProperties(ignoreUnknown = true)
      public static class Service {
        @JsonProperty
        private String name;

        @JsonProperty
        private String endpoint;

        /**
         * public_endpoint and private_endpoint are filled only through their field annotations.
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

        public String getEndPoint() {
          return endpoint;
        }

        public void setEndPoint(String endPoint) {
          this.endpoint = endPoint;
        }

      }

      /**
       * displayname and systemname are the JSON keys, while the accessors use camel-case names.
       */
      @JsonProperty
      private String displayname;

      @JsonProperty
      private String systemname;

      @JsonProperty
      private List<Service> service;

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

    /**
     * Stays null when the document has no region array.
     */
    @JsonProperty
    private List<AWSRegion> region;

    public List<AWSRegion> getRegion() {
      return region;
    }

    public void setRegion(List<AWSRegion> region) {
      this.region = region;
    }

  }

  @JsonProperty
  private AWSRegions regions;

  public AWSRegions getRegions() {
    return regions;
  }

  public void setRegions(AWSRegions regions) {
    this.regions = regions;
  }

}
