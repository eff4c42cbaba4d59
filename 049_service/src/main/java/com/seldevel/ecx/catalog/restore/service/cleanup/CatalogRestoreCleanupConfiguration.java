/*
 * Holds the one cleanup flag written before a restore, and gives value equality on that flag.
 */
package com.seldevel.ecx.catalog.restore.service.cleanup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * Jackson skips unknown JSON properties on deserialization instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogRestoreCleanupConfiguration {
	private boolean expireInPlaceContainerSnapshots;

	public boolean isExpireInPlaceContainerSnapshots() {
		return expireInPlaceContainerSnapshots;
	}

	public void setExpireInPlaceContainerSnapshots(boolean expireInPlaceContainerSnapshots) {
		this.expireInPlaceContainerSnapshots = expireInPlaceContainerSnapshots;
	}

	/**
	 * hashCode and equals both use only the flag, which keeps them consistent. The instanceof
	 * check also lets instances of subclasses compare equal.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(expireInPlaceContainerSnapshots);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof CatalogRestoreCleanupConfiguration)) {
			return false;
		}

		CatalogRestoreCleanupConfiguration other = (CatalogRestoreCleanupConfiguration) obj;
		return expireInPlaceContainerSnapshots == other.expireInPlaceContainerSnapshots;
	}
}
