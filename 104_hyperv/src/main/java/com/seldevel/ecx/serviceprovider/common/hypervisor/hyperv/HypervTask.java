/*
 * Carries only a key and a name, and reports itself as having no parent, not running, not failed
 * and without progress; the constructor's type argument is not kept.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTask;

public class HypervTask extends HypervObject implements HypervisorTask {

	public HypervTask(String key, String name, String type) {
		super(key, name);
	}

	@Override
	HypervObject getParent() {
		return null;
	}

	public Object getNativeObject() {
		return null;
	}

	public boolean isRunning() {
		return false;
	}

	public void update() {

	}

	public boolean isFailed() {
		return false;

	}

	public Integer getProgress() {
		return null;
	}

}
