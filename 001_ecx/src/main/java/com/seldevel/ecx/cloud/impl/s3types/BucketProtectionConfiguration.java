package com.seldevel.ecx.cloud.impl.s3types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The bucket protection (retention) configuration an S3-compatible object server returns for a
 * bucket: its status and the minimum, maximum and default retention.
 */
@XmlRootElement(name = "ProtectionConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class BucketProtectionConfiguration {

	@XmlElement(name = "Status")
	private String status;

	@XmlElement(name = "MinimumRetention")
	private Retention minimumRetention;

	@XmlElement(name = "MaximumRetention")
	private Retention maximumRetention;

	@XmlElement(name = "DefaultRetention")
	private Retention defaultRetention;

	public String getStatus() {
		return status;
	}

	public Retention getMinimumRetention() {
		return minimumRetention;
	}

	public Retention getMaximumRetention() {
		return maximumRetention;
	}

	public Retention getDefaultRetention() {
		return defaultRetention;
	}

	/** A retention period in days. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Retention {

		@XmlElement(name = "Days")
		private int days;

		public int getDays() {
			return days;
		}
	}
}
