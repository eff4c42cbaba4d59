/*
 * Declares four Vadp state transitions, each returning the Vadp after the change.
 */
package com.seldevel.ecx.vadp.service.state.updater;

import com.seldevel.ecx.vadp.common.domain.Vadp;

public interface StateUpdater {

	Vadp toEnabled(Vadp vadp);

	Vadp toSuspended(Vadp vadp);

	Vadp toUpdating(Vadp vadp);

	Vadp toUpdateFailed(Vadp vadp);

}
