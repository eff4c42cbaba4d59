/*
 * Lookup, listing, removal and addition of OsVolume objects, with lookup by URI.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import java.util.Collection;

public interface OsVolumeRepository {
	OsVolume getOsVolume(String uri);

	Collection<OsVolume> getOsVolumes();

	void remove(OsVolume osVolume);

	OsVolume addOsVolume(OsVolume osVolume);
}
