/*
 * Binds a JSON object holding a vspheres array. Each Vsphere entry has a name and links, and its
 * self and vmWithCredentials hrefs are read through null-safe getters. Entries are equal by name,
 * which lets collections drop duplicate names.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VSpheres {
	@JsonProperty
	private List<Vsphere> vspheres;
	
	/**
	 * Returns null, not an empty list, when the JSON has no vspheres property.
	 */
	public List<Vsphere> getVspheres() {
		return vspheres;
	}
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Vsphere{
		@JsonProperty
		private Links links;
		@JsonProperty
		private String name;
		
		public String getName(){
			return name;
		}
		
		public String getVsphereLink(){
			// Both the links object and the self entry are checked, so a missing level gives null
			// rather than an exception.
			if (links!= null){
				Link selfLink = links.getSelf();
				if (selfLink != null)
					return selfLink.getHref();
			}
			return null;
		}
		public String getVmWithCredentialsLink(){
			if (links!= null){
				Link vmWithCreds = links.getVmWithCredentials();
				if (vmWithCreds != null)
					return vmWithCreds.getHref();
			}
			return null;
		}

		/**
		 * Two named entries are equal exactly when their names are equal, so entries with the same name
		 * count as one in sets and maps. An entry without a name equals only itself.
		 */
		@Override
		public boolean equals(Object obj){
			if (obj == null) return false;
			
			if(!(obj instanceof Vsphere))
				return false;
			if(obj == this)
				return true;
			
			Vsphere rhs = (Vsphere)obj;
			return (name != null && name.equals(rhs.getName()));
		}

		/**
		 * Hashing by name keeps equal named entries in the same bucket; a nameless entry falls
		 * back to Object's identity hash, consistent with equals matching only itself.
		 */
		@Override
		public int hashCode() {
			if(name != null)
				return name.hashCode();
			
			return super.hashCode();
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links{
		@JsonProperty
		private Link self;
		@JsonProperty
		private Link vmWithCredentials;
		
		public Link getSelf() {
			return self;
		}
		
		public Link getVmWithCredentials() {
			return vmWithCredentials;
		}
		
	}
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link{
		@JsonProperty
		private String href;
		
		public String getHref() {
			return href;
		}
	}
	
	
}
