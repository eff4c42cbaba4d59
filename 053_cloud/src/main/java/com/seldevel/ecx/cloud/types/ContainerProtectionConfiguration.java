package com.seldevel.ecx.cloud.types;

import java.util.Date;
import java.util.List;

/**
 * The Class ContainerProtectionConfiguration.
 */
public class ContainerProtectionConfiguration {
	
	/** The status. */
	ConfigurationStatus status;
	
	/** The minimum retention. */
	Long minimumRetention;
	
	/** The maximum retention. */
	Long maximumRetention;
	
	/** The default retention. */
	Long defaultRetention;
	
	/** The expiration by date. */
	Date expirationByDate;
	
	/**
	 * Elements are typed Object, so callers must cast to whatever type the provider stored. The
	 * list is null until set, like the boxed retention fields.
	 */
	List<Object> lifeCycleRules;

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller alter this
	 * configuration.
	 */
	public List<Object> getLifeCycleRules() {
		return lifeCycleRules;
	}

	public void setLifeCycleRules(List<Object> lifeCycleRules) {
		// Keeps the caller's list reference, so later changes to that list show up here.
		this.lifeCycleRules = lifeCycleRules;
	}

	/**
	 * Gets the status.
	 *
	 * @return the status
	 */
	public ConfigurationStatus getStatus() { return status; }
	
	/**
	 * Sets the status.
	 *
	 * @param status the new status
	 */
	public void setStatus(ConfigurationStatus status) { this.status = status; }
	
	/**
	 * Gets the minimum retention.
	 *
	 * @return the minimum retention
	 */
	public Long getMinimumRetention() { return minimumRetention; }
	
	/**
	 * Sets the minimum retention.
	 *
	 * @param minimumRetention the new minimum retention
	 */
	public void setMinimumRetention(Long minimumRetention) { this.minimumRetention = minimumRetention; }
	
	/**
	 * Gets the maximum retention.
	 *
	 * @return the maximum retention
	 */
	public Long getMaximumRetention() { return maximumRetention; }
	
	/**
	 * Sets the maximum retention.
	 *
	 * @param maximumRetention the new maximum retention
	 */
	public void setMaximumRetention(Long maximumRetention) { this.maximumRetention = maximumRetention; }
	
	/**
	 * Gets the default retention.
	 *
	 * @return the default retention
	 */
	public Long getDefaultRetention() { return defaultRetention; }
	
	/**
	 * Sets the default retention.
	 *
	 * @param defaultRetention the new default retention
	 */
	public void setDefaultRetention(Long defaultRetention) { this.defaultRetention = defaultRetention; }
	
	/**
	 * Gets the expiration by date.
	 *
	 * @return the expiration by date
	 */
	public Date getExpirationByDate() { return expirationByDate; }
	
	/**
	 * Sets the expiration by date.
	 *
	 * @param expirationByDate the new expiration by date
	 */
	public void setExpirationByDate(Date expirationByDate) { this.expirationByDate = expirationByDate; }
}
