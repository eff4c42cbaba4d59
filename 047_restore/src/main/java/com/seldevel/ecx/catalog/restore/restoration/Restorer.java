package com.seldevel.ecx.catalog.restore.restoration;

import com.seldevel.ecx.catalog.restore.domain.RestoreOptions;
import com.seldevel.ecx.catalog.restore.domain.RestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;

/**
 * A service that is responsible for actually initiating restores of restore points.
 * 
 */
public interface Restorer {
	/**
	 * The source is passed separately because RestorePoint has no accessor for it.
	 */
	void restore(RestorePointSource source, RestorePoint restorePoint, RestoreOptions options);
}
