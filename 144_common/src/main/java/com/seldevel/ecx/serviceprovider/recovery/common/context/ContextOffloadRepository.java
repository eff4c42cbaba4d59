/*
 * Holds one Offload in memory behind OffloadRepository; getContext turns it into a ContextOffload
 * through ContextUtil for storage, and the one-argument constructor rebuilds the Offload from such
 * a context.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.context;

import com.seldevel.ecx.serviceprovider.recovery.common.Offload;
import com.seldevel.ecx.serviceprovider.recovery.common.OffloadRepository;

public class ContextOffloadRepository extends ContextObjectRepository<ContextOffload> implements OffloadRepository {

	private Offload offload;

	public ContextOffloadRepository() {
	}

	public ContextOffloadRepository(ContextOffload contextOffload) {
		// A null context leaves the offload null instead of failing.
		setOffload(contextOffload != null ? contextOffload.toObject() : null);
	}
	
	@Override
	public ContextOffload getContext() {
		return ContextUtil.getContextObject(offload, ContextOffload.class);
	}

	@Override
	public Offload getOffload() {
		return offload;
	}

	@Override
	public void setOffload(Offload offload) {
		this.offload = offload;
	}
}
