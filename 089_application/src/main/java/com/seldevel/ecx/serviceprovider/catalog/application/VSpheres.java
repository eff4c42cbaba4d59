/*
 * Jackson model of a vspheres list, where each Vsphere has a name and a links object holding self
 * and vmWithCredentials links. The two link getters return the href, or null when either level is
 * missing. Vsphere equality and hashing use the name only.
 */
package com.seldevel.ecx.serviceprovider.catalog.application;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VSpheres
{
	/**
	 * Has no initializer, so it stays null when the JSON has no vspheres field.
	 */
	@JsonProperty private List<Vsphere> vspheres;

	public List<Vsphere> getVspheres() { return vspheres; }

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Vsphere
	{
		@JsonProperty private Links links;
		@JsonProperty private String name;

		public String getName() { return name; }

		public String getVsphereLink()
		{
			if (null != links) {
				Link selfLink = links.getSelf();
				if (null != selfLink) {
					return selfLink.getHref();
				}
			}

			return null;
		}

		public String getVmWithCredentialsLink()
		{
			if (null != links) {
				Link vmWithCreds = links.getVmWithCredentials();
				if (null != vmWithCreds) {
					return vmWithCreds.getHref();
				}
			}

			return null;
		}

		/**
		 * A Vsphere with a null name equals only itself, and hashCode then falls back to the
		 * identity hash to match.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (obj == null) {
				return false;
			}

			if (!(obj instanceof Vsphere)) {
				return false;
			}

			if (obj == this) {
				return true;
			}

			Vsphere rhs = (Vsphere) obj;
			return this.name != null && this.name.equals(rhs.getName());
		}

		@Override
		public int hashCode()
		{
			if (this.name != null) {
				return this.name.hashCode();
			}
			return super.hashCode();
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links
	{
		@JsonProperty private Link self;
		@JsonProperty private Link vmWithCredentials;

		public Link getSelf() { return self; }
		public Link getVmWithCredentials() { return vmWithCredentials; }
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link
	{
		@JsonProperty private String href;

		public String getHref() { return href; }
	}
}
